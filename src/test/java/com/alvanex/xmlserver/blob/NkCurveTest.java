/*
 * Checks NkCurve segment setting, sums, worktime stepping, water filling and whole-curve
 * operations against the default NkCalendar, using NkCalendarTest.at for times. Every expected sum
 * counts only working seconds, 28800 per workday.
 */
package com.alvanex.xmlserver.blob;

import com.alvanex.xmlserver.core.NkTime;
import org.junit.jupiter.api.Test;

import static com.alvanex.xmlserver.blob.NkCalendarTest.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NkCurveTest {

    @Test
    void setSegmentRatesAndAmounts() {
        NkCalendar cal = new NkCalendar();
        NkCurve rates = new NkCurve(1, 0.0);
        rates.setSegment(at(0, 0, 0), at(5, 0, 0), 0.5, cal);
        // 0.5 acts as a rate per working second: five workdays give 5 * 28800 * 0.5 = 72000, and
        // day 0 10:00 to day 1 09:00 holds 2 + 4 + 1 = 7 working hours.
        assertEquals(5 * 14400, rates.getSum(), 1e-6);
        assertEquals(0.5 * 7 * 3600, rates.getSum(at(0, 10, 0), at(1, 9, 0)), 1e-6);

        NkCurve amounts = new NkCurve(2, 0.0);
        amounts.setSegment(at(0, 8, 0), at(1, 17, 0), 57600, cal);
        assertEquals(57600, amounts.getSum(), 1e-6);
        // 57600 is spread over two workdays, so day 1 alone holds 28800.
        assertEquals(28800, amounts.getSum(at(1, 0, 0), at(7, 0, 0)), 1e-6);
        assertEquals("2026-03-02 08:00", amounts.getFirstWorktime().toString());
        assertEquals("2026-03-03 17:00", amounts.getLastWorktime().toString());
    }

    @Test
    void addAndSubWorktime() {
        NkCalendar cal = new NkCalendar();
        NkCurve avail = new NkCurve(1, 0.0);
        avail.setSegment(NkTime.MIN_VALUE, NkTime.MAX_VALUE, 1.0, cal);
        // At full availability 86400 seconds is three workdays, ending at day 2 17:00.
        assertEquals("2026-03-04 17:00", avail.addWorktime(at(0, 8, 0), 86400).toString());
        assertEquals("2026-03-02 15:00", avail.addWorktime(at(0, 10, 0), 4 * 3600).toString());
        assertEquals("2026-03-05 08:00", avail.subWorktime(at(4, 17, 0), 57600).toString());

        NkCurve week = new NkCurve(1, 0.0);
        week.setSegment(at(0, 0, 0), at(5, 0, 0), 1.0, cal);
        // This curve stops after day 4, so it cannot supply three workdays from day 3 or back from
        // day 1 17:00, and both calls return null.
        assertNull(week.addWorktime(at(3, 8, 0), 3 * 28800));
        assertNull(week.subWorktime(at(1, 17, 0), 3 * 28800));
    }

    @Test
    void waterFillsToALevelOrScalesUp() {
        NkCalendar cal = new NkCalendar();
        NkCurve avail = new NkCurve(1, 0.0);
        avail.setSegment(at(0, 0, 0), at(1, 0, 0), 1.0, cal);
        avail.setSegment(at(1, 0, 0), at(2, 0, 0), 0.25, cal);
        // The fill rises to a level capped by availability: at 0.75, day 0 gives 21600 and day 1,
        // capped at 0.25, gives 7200, for 28800.
        NkCurve room = avail.water(at(0, 0, 0), at(2, 0, 0), 28800, cal);
        assertEquals(28800, room.getSum(), 1e-6);
        assertEquals(0.25 * 28800, room.getSum(at(1, 0, 0), at(2, 0, 0)), 1e-6);
        assertEquals(0.75 * 28800, room.getSum(at(0, 0, 0), at(1, 0, 0)), 1e-6);

        // 72000 exceeds the 36000 available, so the fill is scaled by 2, giving 57600 on day 0 and
        // 14400 on day 1.
        NkCurve short_ = avail.water(at(0, 0, 0), at(2, 0, 0), 72000, cal);
        assertEquals(72000, short_.getSum(), 1e-6);
        assertEquals(57600, short_.getSum(at(0, 0, 0), at(1, 0, 0)), 1e-6);
    }

    @Test
    void unboundedWindowStaysOneSegment() {
        NkCalendar cal = new NkCalendar();
        NkCurve avail = new NkCurve(1, 0.0);
        avail.setSegment(NkTime.MIN_VALUE, NkTime.MAX_VALUE, 1.0, cal);
        avail.scaleCurve(new NkCurve(1, 0.5));
        avail.ceil(new NkCurve(1, 0.8));
        avail.resetSegment(null, at(0, 0, 0));
        assertEquals(1, avail.getSegments().size());
        assertEquals("2026-03-02 00:00", avail.getSegments().getSegment(0).getStart().toString());
        // Five workdays at the scaled rate of 0.5 give 5 * 28800 * 0.5 = 72000.
        assertEquals(0.5 * 28800 * 5, avail.getSum(at(0, 0, 0), at(7, 0, 0)), 1e-6);

        NkCurve booked = new NkCurve(2, 0.0);
        booked.setSegment(at(0, 8, 0), at(0, 17, 0), 14400, cal);
        // The 14400 booked on day 0 matches its 0.5 rate, so after subtracting and flooring at 0
        // the first worktime left is day 1 08:00.
        avail.subCurve(booked);
        avail.floor(0);
        assertEquals(2, avail.getSegments().size());
        assertEquals("2026-03-03 08:00", avail.getFirstWorktime().toString());
    }
}
