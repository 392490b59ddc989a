package com.alvanex.xmlserver.core;

import java.time.LocalDate;

/**
 * A day, held as its Julian day number (2 461 102 is 2026-03-02). Immutable.
 */
public final class NkDate implements Comparable<NkDate> {

    /** Julian day number of 1970-01-01, the epoch day 0 of java.time. */
    static final int EPOCH_JULIAN = 2440588;

    private final int julian;

    public NkDate(int julian) {
        this.julian = julian;
    }

    public int getJulian() {
        return julian;
    }

    /**
     * The day n days later (earlier when n is negative).
     */
    public NkDate add(int days) {
        return new NkDate(julian + days);
    }

    public int compareTo(NkDate other) {
        return Integer.compare(julian, other.julian);
    }

    /**
     * yyyy-MM-dd.
     */
    public String toString() {
        return LocalDate.ofEpochDay((long) julian - EPOCH_JULIAN).toString();
    }
}
