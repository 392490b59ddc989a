package com.alvanex.xmlserver.blob;

import com.alvanex.xmlserver.core.NkTime;

/**
 * One span [start, finish) of a curve: its rate applies in the calendar's work time and is 0
 * outside it; with no calendar every second counts.
 */
public class NkSegment {

    final long start;
    final long finish;
    final double rate;
    final NkCalendar cal;

    NkSegment(long start, long finish, double rate, NkCalendar cal) {
        this.start = start;
        this.finish = finish;
        this.rate = rate;
        this.cal = cal;
    }

    public NkTime getStart() {
        return NkTime.ofSeconds(start);
    }

    public NkTime getFinish() {
        return NkTime.ofSeconds(finish);
    }

    /**
     * Seconds of work time in [a, b).
     */
    static long work(NkCalendar cal, long a, long b) {
        return (cal == null) ? b - a : cal.workBefore(b) - cal.workBefore(a);
    }

    /**
     * The total the segment holds in [a, b).
     */
    double total(long a, long b) {
        return rate * work(cal, a, b);
    }
}
