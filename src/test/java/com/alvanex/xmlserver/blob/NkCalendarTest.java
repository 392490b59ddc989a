/*
 * Checks the default NkCalendar, with one or two exception days, through worktime stepping,
 * workday arithmetic and the SECalendarUtil helpers. Going by the expected values, a workday runs
 * 08:00 to 12:00 and 13:00 to 17:00, and MONDAY + 5, MONDAY + 6 and each exception day have no
 * work. The at helper builds every time checked here and is imported by NkCurveTest too.
 */
package com.alvanex.xmlserver.blob;

import com.alvanex.cse.util.SECalendarUtil;
import com.alvanex.xmlserver.core.NkDate;
import com.alvanex.xmlserver.core.NkTime;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NkCalendarTest {

    static final int MONDAY = 2461102; // 2026-03-02

    static NkTime at(int day, int hour, int minute) {
        // Seconds since midnight, so at(8, 17, 30) is day MONDAY + 8 at 17 * 3600 + 30 * 60 =
        // 63000.
        return new NkTime(MONDAY + day, hour * 3600 + minute * 60);
    }

    @Test
    void workTimeBoundaries() {
        NkCalendar cal = new NkCalendar();
        cal.getExceptions().add(new NkCalendarException(new NkDate(MONDAY + 9), new NkDate(MONDAY + 9)));
        assertEquals("2026-03-02 08:00", cal.nextWorktime(at(0, 8, 0)).toString());
        assertEquals("2026-03-02 08:00", cal.nextWorktime(at(0, 6, 30)).toString());
        // Going forward, 12:00 and 13:00 both map to 13:00 and 17:00 rolls to the next day's
        // 08:00, so the end of a work block is not itself worktime.
        assertEquals("2026-03-02 13:00", cal.nextWorktime(at(0, 12, 0)).toString());
        assertEquals("2026-03-02 13:00", cal.nextWorktime(at(0, 13, 0)).toString());
        assertEquals("2026-03-03 08:00", cal.nextWorktime(at(0, 17, 0)).toString());
        assertEquals("2026-03-09 08:00", cal.nextWorktime(at(4, 17, 0)).toString());
        // From day 8 at 17:30 the next worktime skips the exception on day 9 and lands on day 10.
        assertEquals("2026-03-12 08:00", cal.nextWorktime(at(8, 17, 30)).toString());

        assertEquals("2026-02-27 17:00", cal.prevWorktime(at(0, 8, 0)).toString());
        assertEquals("2026-03-02 12:00", cal.prevWorktime(at(0, 12, 0)).toString());
        assertEquals("2026-03-02 12:00", cal.prevWorktime(at(0, 13, 0)).toString());
        // Going backward, block ends count: 13:00 goes to 12:00 and 17:00 stays.
        assertEquals("2026-03-02 17:00", cal.prevWorktime(at(0, 17, 0)).toString());
        assertEquals("2026-03-06 17:00", cal.prevWorktime(at(7, 8, 0)).toString());
        assertEquals("2026-03-10 17:00", cal.prevWorktime(at(10, 8, 0)).toString());

        assertNull(cal.startWorktime(new NkDate(MONDAY + 5)));
        assertNull(cal.finishWorktime(new NkDate(MONDAY + 9)));
        // 10:00 to 12:00 plus 13:00 to 15:00 is 2 + 2 = 4 hours; reversed, day 10 08:00 back to
        // day 8 08:00 covers only day 8 because day 9 is off, giving -28800.
        assertEquals(4 * 3600, cal.diffWorktime(at(0, 10, 0), at(0, 15, 0)));
        assertEquals(-8 * 3600, cal.diffWorktime(at(10, 8, 0), at(8, 8, 0)));
    }

    @Test
    void workdayCounting() {
        NkCalendar cal = new NkCalendar();
        cal.getExceptions().add(new NkCalendarException(new NkDate(MONDAY + 9), new NkDate(MONDAY + 9)));
        NkDate monday = new NkDate(MONDAY);
        assertEquals("2026-03-02", cal.addWorkday(monday, 0).toString());
        assertEquals("2026-03-05", cal.addWorkday(monday, 3).toString());
        // Seven workdays from MONDAY count days 1, 2, 3, 4, 7, 8 and 10, so the result is day 10.
        assertEquals("2026-03-12", cal.addWorkday(monday, 7).toString());
        assertEquals("2026-02-27", cal.subWorkday(monday, 1).toString());
        assertEquals("2026-03-10", cal.subWorkday(new NkDate(MONDAY + 10), 1).toString());
        // Both ends count: MONDAY to day 2 is 3, one day is 1, reversed is negative, and MONDAY to
        // day 10 covers days 0 to 4, 7, 8 and 10 for 8.
        assertEquals(3, cal.diffWorkday(monday, new NkDate(MONDAY + 2)));
        assertEquals(1, cal.diffWorkday(monday, monday));
        assertEquals(-3, cal.diffWorkday(new NkDate(MONDAY + 2), monday));
        assertEquals(8, cal.diffWorkday(monday, new NkDate(MONDAY + 10)));
        // With true a midnight time belongs to the day that just ended; with false it belongs to
        // the day it opens.
        assertEquals("2026-03-02", at(1, 0, 0).dateValue(true).toString());
        assertEquals("2026-03-03", at(1, 0, 0).dateValue(false).toString());
        assertEquals("2026-03-02", at(0, 17, 0).dateValue(true).toString());
    }

    @Test
    void overlappingExceptionDaysCountOnce() {
        NkCalendar cal = new NkCalendar();
        // The two exceptions share day 2, and the checks expect days 2 and 3 each skipped once, so
        // one workday after day 1 is day 4.
        cal.getExceptions().add(new NkCalendarException(new NkDate(MONDAY + 2), new NkDate(MONDAY + 2)));
        cal.getExceptions().add(new NkCalendarException(new NkDate(MONDAY + 2), new NkDate(MONDAY + 3)));
        assertEquals("2026-03-06", cal.addWorkday(new NkDate(MONDAY + 1), 1).toString());
        assertEquals("2026-03-06 08:00", cal.nextWorktime(at(3, 9, 0)).toString());
        assertEquals("2026-03-06 17:00", cal.prevWorktime(SECalendarUtil.addWorkday(cal, at(0, 8, 0), 3)).toString());
    }

    @Test
    void criticalTaskDatesThroughCalendarUtil() {
        NkCalendar cal = new NkCalendar();
        NkTime aStart = cal.nextWorktime(new NkTime(MONDAY));
        NkTime aFinish = cal.prevWorktime(SECalendarUtil.addWorkday(cal, aStart, 3));
        assertEquals("2026-03-04 17:00", aFinish.toString());
        NkTime bStart = SECalendarUtil.nextWorkTime(cal, aFinish, true);
        NkTime bFinish = cal.prevWorktime(SECalendarUtil.addWorkday(cal, bStart, 2));
        assertEquals("2026-03-05 08:00", bStart.toString());
        assertEquals("2026-03-06 17:00", bFinish.toString());
        assertEquals("2026-03-05 08:00", cal.nextWorktime(SECalendarUtil.subWorkday(cal, bFinish, 2)).toString());
        assertEquals(3, SECalendarUtil.diffWorkday(cal, aStart, aFinish));
        assertEquals(2, SECalendarUtil.diffWorkdayOfTimes(cal, bStart, bFinish));
    }
}
