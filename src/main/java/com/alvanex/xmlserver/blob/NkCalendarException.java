package com.alvanex.xmlserver.blob;

import com.alvanex.xmlserver.core.NkDate;
import com.alvanex.xmlserver.core.NkTime;

/**
 * Whole non-working days, from first to last inclusive.
 */
public class NkCalendarException {

    private final NkDate first;
    private final NkDate last;

    public NkCalendarException(NkDate first, NkDate last) {
        this.first = first;
        this.last = last;
    }

    /**
     * Midnight at the start of the first day.
     */
    public NkTime getStart() {
        return new NkTime(first);
    }

    /**
     * Midnight after the last day.
     */
    public NkTime getFinish() {
        return new NkTime(last.add(1));
    }

    boolean contains(int day) {
        return first.getJulian() <= day && day <= last.getJulian();
    }
}
