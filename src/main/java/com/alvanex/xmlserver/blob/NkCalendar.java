package com.alvanex.xmlserver.blob;

import com.alvanex.xmlserver.core.NkDate;
import com.alvanex.xmlserver.core.NkTime;

/**
 * Work time: Monday to Friday, 08:00-12:00 and 13:00-17:00. Saturday, Sunday and the exception
 * days have none. A moment t is work time when start <= t < end of a work period.
 *
 * Days are counted with arithmetic on the week (and the exception list), so answers at
 * NkTime.MIN_VALUE and MAX_VALUE take a few steps, never a walk from day to day.
 */
public class NkCalendar {

    /** Start and end of each work period, in seconds into the day. */
    private static final int[] PERIODS = {8 * 3600, 12 * 3600, 13 * 3600, 17 * 3600};
    private static final int DAY_WORK = 8 * 3600;

    private final NkCalendarExceptionList exceptions = new NkCalendarExceptionList();

    public NkCalendar() {
    }

    public NkCalendarExceptionList getExceptions() {
        return exceptions;
    }

    public boolean isWorkday(NkDate date) {
        return isWorkday(date.getJulian());
    }

    /**
     * Start of the first work period of the day; null when the day has no work time.
     */
    public NkTime startWorktime(NkDate date) {
        return isWorkday(date) ? new NkTime(date, PERIODS[0]) : null;
    }

    /**
     * End of the last work period of the day; null when the day has no work time.
     */
    public NkTime finishWorktime(NkDate date) {
        return isWorkday(date) ? new NkTime(date, PERIODS[PERIODS.length - 1]) : null;
    }

    /**
     * t itself when it is work time, else the start of the next work period; null when none.
     */
    public NkTime nextWorktime(NkTime t) {
        int day = t.dateValue(false).getJulian();
        int sec = t.getSeconds();
        if (isWorkday(day)) {
            for (int i = 0; i < PERIODS.length; i += 2) {
                if (sec < PERIODS[i]) {
                    return new NkTime(day, PERIODS[i]);
                }
                if (sec < PERIODS[i + 1]) {
                    return t;
                }
            }
        }
        NkDate next = addWorkday(new NkDate(day), 1);
        return (next.getJulian() > NkTime.MAX_VALUE.dateValue(false).getJulian())
                ? null
                : startWorktime(next);
    }

    /**
     * t itself when start < t <= end of a work period, else the end of the previous work period;
     * null when none.
     */
    public NkTime prevWorktime(NkTime t) {
        int day = t.dateValue(false).getJulian();
        int sec = t.getSeconds();
        if (isWorkday(day)) {
            for (int i = PERIODS.length - 1; i > 0; i -= 2) {
                if (sec > PERIODS[i]) {
                    return new NkTime(day, PERIODS[i]);
                }
                if (sec > PERIODS[i - 1]) {
                    return t;
                }
            }
        }
        NkDate prev = subWorkday(new NkDate(day), 1);
        return (prev.getJulian() < NkTime.MIN_VALUE.dateValue(false).getJulian())
                ? null
                : finishWorktime(prev);
    }

    /**
     * The n-th workday after date; n = 0 gives date.
     */
    public NkDate addWorkday(NkDate date, int n) {
        if (n == 0) {
            return date;
        }
        return new NkDate((int) nthWorkday(workdaysBefore(date.getJulian() + 1) + n - 1));
    }

    /**
     * The n-th workday before date; n = 0 gives date.
     */
    public NkDate subWorkday(NkDate date, int n) {
        if (n == 0) {
            return date;
        }
        return new NkDate((int) nthWorkday(workdaysBefore(date.getJulian()) - n));
    }

    /**
     * The number of workdays x with a <= x <= b; when b < a, minus the number with b <= x <= a.
     */
    public int diffWorkday(NkDate a, NkDate b) {
        int from = a.getJulian();
        int to = b.getJulian();
        if (to < from) {
            return -(int) (workdaysBefore(from + 1) - workdaysBefore(to));
        }
        return (int) (workdaysBefore(to + 1) - workdaysBefore(from));
    }

    /**
     * Seconds of work time between a and b, negative when b < a.
     */
    public int diffWorktime(NkTime a, NkTime b) {
        return (int) (workBefore(b.toSeconds()) - workBefore(a.toSeconds()));
    }

    //------------------------------------------------------------------------------------------
    //
    //                  Work time as a count from day 0
    //
    //------------------------------------------------------------------------------------------

    /**
     * Seconds of work time before the moment t (seconds from day 0).
     */
    long workBefore(long t) {
        int day = (int) Math.floorDiv(t, 86400L);
        int sec = (int) Math.floorMod(t, 86400L);
        long work = workdaysBefore(day) * DAY_WORK;
        if (isWorkday(day)) {
            for (int i = 0; i < PERIODS.length; i += 2) {
                work += Math.max(0, Math.min(sec, PERIODS[i + 1]) - PERIODS[i]);
            }
        }
        return work;
    }

    /**
     * The moment at which workBefore reaches work: the earliest such moment (the end of a period)
     * or, with latest, the latest (the start of the next one).
     */
    long momentOfWork(long work, boolean latest) {
        long whole = Math.floorDiv(work, (long) DAY_WORK);
        int rest = (int) (work - whole * DAY_WORK);
        if (rest == 0 && !latest) {
            return nthWorkday(whole - 1) * 86400L + PERIODS[PERIODS.length - 1];
        }
        long day = nthWorkday(whole);
        for (int i = 0; i < PERIODS.length; i += 2) {
            int len = PERIODS[i + 1] - PERIODS[i];
            if (rest < len || (rest == len && !latest)) {
                return day * 86400L + PERIODS[i] + rest;
            }
            rest -= len;
        }
        return day * 86400L + PERIODS[PERIODS.length - 1];
    }

    private boolean isWorkday(int day) {
        int dow = Math.floorMod(day + 1, 7); // 0 is Sunday
        if (dow == 0 || dow == 6) {
            return false;
        }
        for (int i = 0; i < exceptions.size(); i++) {
            if (exceptions.getException(i).contains(day)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Number of Monday to Friday days before day (from day 0, negative before it).
     */
    private static long weekdaysBefore(long day) {
        long m = day + 1;
        return 5 * Math.floorDiv(m, 7L) + Math.min(5, Math.max(0, Math.floorMod(m, 7L) - 1));
    }

    /**
     * Number of workdays before day: weekdays less the weekdays of the exceptions. The list is in
     * ascending order, so the days an earlier exception already holds are counted once.
     */
    private long workdaysBefore(long day) {
        long count = weekdaysBefore(day);
        long held = Long.MIN_VALUE;
        for (int i = 0; i < exceptions.size(); i++) {
            NkCalendarException ex = exceptions.getException(i);
            long first = Math.max(ex.getStart().dateValue(false).getJulian(), held);
            long end = ex.getFinish().dateValue(false).getJulian();
            long last = Math.min(end, day);
            if (last > first) {
                count -= weekdaysBefore(last) - weekdaysBefore(first);
            }
            held = Math.max(held, end);
        }
        return count;
    }

    /**
     * The workday with exactly n workdays before it, found by halving the range of days.
     */
    private long nthWorkday(long n) {
        long lo = n * 7 / 5 - 7;
        long hi = n * 7 / 5 + 7;
        while (workdaysBefore(lo) > n) {
            lo -= (hi - lo);
        }
        while (workdaysBefore(hi + 1) <= n) {
            hi += (hi - lo);
        }
        // the last day with workdaysBefore(day) <= n ... first day with workdaysBefore(day + 1) > n
        while (lo < hi) {
            long mid = Math.floorDiv(lo + hi, 2L);
            if (workdaysBefore(mid + 1) > n) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        return lo;
    }
}
