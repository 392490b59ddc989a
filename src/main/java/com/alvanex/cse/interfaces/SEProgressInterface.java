package com.alvanex.cse.interfaces;

/**
 * SEProgress interface is meant to enable interactivity for a long running service
 *
 *
 */
public interface SEProgressInterface {
    /**
     * sets the caption for the progress
     *
     * @param caption String
     */
    public void setCaption(String caption);

    /**
     * Once the progress is set to some number, this method
     * is used up update the status
     *
     * @param progress int
     *
     */
    public void setProgress(int progress);

    /**
     * returns the current progress status
     *
     * @return int
     */
    public int getProgress();

    /**
     * End Range of the progress
     *
     * @param endRange int
     */
    public void setEndRange(int endRange);

    /**
     * checks if a cancel request has been made
     *
     *
     * @return boolean, true is cancel has been made
     */
    public boolean isCanceled();
}
