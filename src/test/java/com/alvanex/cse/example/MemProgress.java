package com.alvanex.cse.example;

import com.alvanex.cse.interfaces.SEProgressInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A progress bar that keeps what the engine reports, prints it when asked, and reports a cancel
 * once canceled is set.
 */
public class MemProgress implements SEProgressInterface {

    public final List<String> captions = new ArrayList<>();
    public final List<Integer> values = new ArrayList<>();
    public int endRange;
    public boolean canceled;
    public boolean print;
    private int progress;

    public void setCaption(String caption) {
        captions.add(caption);
        if (print) {
            System.out.println("progress: " + caption);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        values.add(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setEndRange(int endRange) {
        this.endRange = endRange;
        if (print) {
            System.out.println("progress: range " + endRange);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
