package com.alvanex.cse.util;

import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.core.NkDate;
import com.alvanex.xmlserver.core.NkTime;

/**
 *
 * This is a static class that wraps a NkCalendar and exposes the functionality
 * of the calendar using NkTime object.
 *
 */
public final class SECalendarUtil {

    /**
     * Constructs a NkTime date that is n workdays before a start NkDate
     */
    public static final NkTime subWorkday(NkCalendar cal, NkTime fullDate, int days) {
        // Unlike addWorkday, the date is read with dateValue(true), and the result is moved one
        // day past the date the calendar returns.
        NkDate date = fullDate.dateValue(true);
        date = cal.subWorkday(date, days);
        return new NkTime(date.add(1));
    }
    
    /**
     * The calendar's date is returned directly, with no day added.
     */
    public static final NkTime addWorkday(NkCalendar cal, NkTime fullDate, int days) {
       NkDate date = fullDate.dateValue(false);
       date = cal.addWorkday(date, days);
       return new NkTime(date);
    }
    
    

    /**
     * Compute the number of workdays between two time intervals: the workdays from the
     * day of start to the day of finish, both days counted. If finish is before start
     * the result is the negative of the number of workdays from the day of finish to
     * the day of start.
     *
     * @return int
     */
    public static final int diffWorkday(NkCalendar cal, NkTime start, NkTime finish) {
       return cal.diffWorkday(start.dateValue(false), finish.dateValue(false));
    }

    /**
     * Return the finish of the work time for a given date.
     *
     * @return NkTime
     */
    public static final NkTime finishWorktime(NkCalendar cal, NkTime fullDate) {
       return cal.finishWorktime(fullDate.dateValue(false));
    }

    /**
     * Return the start of the work time for a given date.
     *
     * @return NkTime
     */
    public static final NkTime startWorktime(NkCalendar cal, NkTime fullDate) {
        return cal.startWorktime(fullDate.dateValue(false));
    }

    /**
     * Compute the number of workdays between two time intervals.  Note that
     * this will count a partial day that has work time as a full workday.
     * If time1 is after time2 the result is negative.
     *
     * @return int
     */
    public static final int diffWorkdayOfTimes(NkCalendar cal, NkTime time1, NkTime time2) {
        // Argument order decides only the sign; the work is always counted from the earlier time
        // to the later one.
        int compare = time1.compareTo(time2);

        if (compare == 0) {
            return 0;
        }

        NkTime greater = (compare < 0) ? time2 : time1;
        NkTime lesser = (compare < 0) ? time1 : time2;
        boolean negative = (compare > 0);

        // Partial first day: counts 1 if any work falls between lesser and the following midnight.
        NkTime midnight1 = new NkTime(lesser.dateValue(false).add(1));
        int dif1 = (cal.diffWorktime(lesser, midnight1) != 0) ? 1 : 0;
        // Partial last day: counts 1 if any work falls between greater's midnight and greater.
        NkTime midnight2 = new NkTime(greater.dateValue(false));
        int dif2 = (cal.diffWorktime(midnight2, greater) != 0) ? 1 : 0;
        int retVal;

        // Equal midnights mean greater falls on the day after lesser, so only the two partial days
        // count. For example, Mon 10:00 to Tue 15:00 gives at most 2.
        if (midnight1.compareTo(midnight2) == 0) {
            retVal = dif1 + dif2;
        } else if (greater.dateValue(false).compareTo(lesser.dateValue(false)) == 0) {
            boolean hasWork = cal.diffWorktime(lesser, greater) != 0;
            retVal = (hasWork) ? 1 : 0;
        } else {
            // midnight2 steps back one day (86400 seconds) before the whole days in between are
            // counted by the calendar.
            midnight2 = midnight2.sub(86400);
            retVal = diffWorkday(cal, midnight1, midnight2) + dif1 + dif2;
        }

        return negative ? -retVal : retVal;
    }

    /**
     * Return the next work time from a given date
     */
    public static final NkTime nextWorkTime(NkCalendar cal, NkTime fullDate) {
        NkTime retTime = null;
        // A null date yields the last work time before NkTime.MAX_VALUE.
        if (fullDate == null) {
            retTime = cal.prevWorktime(NkTime.MAX_VALUE);
        } else {
            retTime = cal.nextWorktime(fullDate);
            // When no work time follows the date, the latest earlier work time is used instead.
            if (retTime == null) {
                retTime = cal.prevWorktime(fullDate);
            }
        }
        return retTime;
    }

    /**
     * Return the next work time from a given date given how to decide between
     * start and finish
     */
    public static final NkTime nextWorkTime(NkCalendar cal, NkTime fullDate, boolean isStart) {
        NkTime retTime = null;
        if (fullDate == null) {
            retTime = cal.prevWorktime(NkTime.MAX_VALUE);
            // Only fallback results are moved to the start of that day's work; a result from
            // nextWorktime is returned unchanged.
            if (isStart) {
                retTime = cal.startWorktime(retTime.dateValue(false));
            }
        } else {
            retTime = cal.nextWorktime(fullDate);
            if (retTime == null) {
                retTime = cal.prevWorktime(fullDate);
                if (isStart) {
                    retTime = cal.startWorktime(retTime.dateValue(false));
                }
            }
        }
        return retTime;
    }
}
