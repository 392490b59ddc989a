package com.alvanex.xmlserver.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A moment: a Julian day number and the seconds into that day. Immutable. new NkTime(0, 0) is the
 * engine's "unset" marker, so no real moment has day 0.
 */
public final class NkTime implements Comparable<NkTime> {

    /** The open ends of windows, far outside any plan. */
    public static final NkTime MIN_VALUE = new NkTime(1, 0);
    public static final NkTime MAX_VALUE = new NkTime(5373484, 0);

    private final int day;
    private final int seconds;

    public NkTime(int day) {
        this(day, 0);
    }

    /**
     * Seconds outside 0..86399 carry into the day.
     */
    public NkTime(int day, int seconds) {
        this.day = day + Math.floorDiv(seconds, 86400);
        this.seconds = Math.floorMod(seconds, 86400);
    }

    public NkTime(NkDate date) {
        this(date.getJulian(), 0);
    }

    public NkTime(NkDate date, int seconds) {
        this(date.getJulian(), seconds);
    }

    public NkTime(NkTime time) {
        this(time.day, time.seconds);
    }

    /**
     * Local date and time of the default time zone.
     */
    public NkTime(Date date) {
        this(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
    }

    private NkTime(LocalDateTime ldt) {
        this((int) (ldt.toLocalDate().toEpochDay() + NkDate.EPOCH_JULIAN), ldt.toLocalTime().toSecondOfDay());
    }

    public static NkTime now() {
        return new NkTime(LocalDateTime.now());
    }

    /**
     * The moment as seconds from Julian day 0, for arithmetic.
     */
    public long toSeconds() {
        return day * 86400L + seconds;
    }

    public static NkTime ofSeconds(long seconds) {
        return new NkTime((int) Math.floorDiv(seconds, 86400L), (int) Math.floorMod(seconds, 86400L));
    }

    /**
     * The day plus the fraction of it gone: 0.0 only for the unset marker.
     */
    public double getJulian() {
        return day + seconds / 86400.0;
    }

    /**
     * The day number of dateValue(endOfDay).
     */
    public int getJulian(boolean endOfDay) {
        return dateValue(endOfDay).getJulian();
    }

    /**
     * The day of the moment. With endOfDay a moment at exactly 00:00 belongs to the day before, so
     * a finish at midnight ends the previous day.
     */
    public NkDate dateValue(boolean endOfDay) {
        return new NkDate((endOfDay && seconds == 0) ? day - 1 : day);
    }

    public int getSeconds() {
        return seconds;
    }

    public NkTime add(int secs) {
        return new NkTime(day, seconds + secs);
    }

    public NkTime sub(int secs) {
        return new NkTime(day, seconds - secs);
    }

    public int compareTo(NkTime other) {
        return Long.compare(toSeconds(), other.toSeconds());
    }

    /**
     * yyyy-MM-dd HH:mm.
     */
    public String toString() {
        return LocalDate.ofEpochDay((long) day - NkDate.EPOCH_JULIAN)
                + String.format(" %02d:%02d", seconds / 3600, (seconds / 60) % 60);
    }
}
