package com.alvanex.cse.util;

import com.alvanex.xmlserver.core.NkTime;

/**
 *
 * This class is used to maintain the nordinal point of the schedule when a
 * profile is spread out. Each 'point' on the schedule has an associated date,
 * height and width (in calendar units)
 *
 */
public class SEFillElement {

    /**
     * The width of the element (in normal working days
     *
     */
    private double m_dWidth;

    /**
     * The height of the element (in double precision)
     *
     */
    private double m_dHeight;

    /**
     * The height of the diffusion information
     *
     */
    private double m_dFillHeight;

    /**
     * The start date of the element
     *
     */
    private NkTime m_dtStart;

    /**
     * The finish date of the element
     *
     */
    private NkTime m_dtFinish;

    /**
     * Creates an element with zero width and heights
     *
     */
    public SEFillElement() {
        // Start and finish stay null until they are set; SetFillElements sets both, along with a
        // width of 1.
        m_dWidth = 0;
        m_dHeight = 0;
        m_dFillHeight = 0;
    }

    /**
     * Method to return the height of the element. Here this is in terms of
     * work-normalized values
     *
     * @return double
     */
    public double GetHeight() {
        return m_dHeight;
    }

    /**
     * Method to return the width of the element. Here this is in terms of
     * work-normalized values
     *
     * @return double
     */
    public double GetWidth() {
        return m_dWidth;
    }

    /**
     * Method to return the height of the element (for fill methods). Here this
     * is in terms of work-normalized values
     *
     * @return double
     */
    public double GetFillHeight() {
        return m_dFillHeight;
    }

    /**
     * Method to return the start of the element
     *
     * @return NkTime
     */
    public NkTime GetStart() {
        return m_dtStart;
    }

    /**
     * Method to return the finish of the element.
     *
     * @return NkTime
     */
    public NkTime GetFinish() {
        return m_dtFinish;
    }

    /**
     * Method to set the height of the fill element
     *
     */
    public void SetFillHeight(double dVal) {
        // Fill height is stored apart from height, so setting one never changes the other.
        m_dFillHeight = dVal;
    }

    /**
     * Method to set the height of the element
     *
     */
    public void SetHeight(double dVal) {
        m_dHeight = dVal;
    }

    /**
     * Method to set the width of the element
     *
     */
    public void SetWidth(double dVal) {
        m_dWidth = dVal;
    }

    /**
     * Method to set the start of the element
     *
     */
    public void SetStart(NkTime date) {
        // The reference is stored as given. SetFillElements shares one NkTime as one element's
        // finish and the next element's start.
        m_dtStart = date;
    }

    /**
     * Method to set the finish of the element
     *
     */
    public void SetFinish(NkTime date) {
        m_dtFinish = date;
    }
}
