/*
 * Shared helpers for the tests: times as day offsets from the fixed Monday, a fresh project, a
 * scheduler whose SchedulingFilter is read from key/value pairs, one-call runs of cpm or
 * autoschedule, and strings of a task's dates to compare with expected text. The project and
 * scheduler helpers build new objects on each call, so tests share no state through them.
 */
package com.alvanex.cse;

import com.alvanex.cse.example.MemProgress;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemTask;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.core.NkTime;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Properties;

/**
 * Dates and runs the tests share: day 0 is Monday 2026-03-02.
 */
class Fixture {

    /**
     * Day number of the fixture's Monday in the count NkTime takes; at() and day() add offsets to
     * it.
     */
    static final int MONDAY = 2461102;

    static NkTime at(int day, int hour) {
        // The second NkTime argument is seconds into the day, so at(2, 17) is Wednesday 2026-03-04
        // at 61200 seconds, 17:00.
        return new NkTime(MONDAY + day, hour * 3600);
    }

    /**
     * The day as the filter's date properties read it.
     */
    static String day(int day) {
        // Subtracting 2440588 turns the day count into days since 1970-01-01 for
        // LocalDate.ofEpochDay; midnight in the system zone is then formatted with the filter's
        // own formatter, so day(2) reads back as 2026-03-04 00:00.
        LocalDate date = LocalDate.ofEpochDay(MONDAY - 2440588 + day);
        return SchedulingFilter.dateFormatter.format(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    static MemProject project() {
        return new MemProject(1, "P", at(0, 8));
    }

    /**
     * A scheduler whose filter is read from the properties (key, value, ...).
     */
    static Properties props(String... pairs) {
        Properties p = new Properties();
        // Arguments go in key, value order; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    static SEAutoScheduler scheduler(MemProject project, NkCalendar cal, String... props) throws Throwable {
        SchedulingFilter filter = new SchedulingFilter();
        filter.setFilter(props(props), project);
        return new SEAutoScheduler(project, cal, filter);
    }

    static SEAutoScheduler cpm(MemProject project, NkCalendar cal, String... props) throws Throwable {
        SEAutoScheduler scheduler = scheduler(project, cal, props);
        // Runs with a fresh MemProgress and the flags true, false, the same flags the tests pass
        // when they call cpm directly.
        scheduler.cpm(new MemProgress(), true, false);
        return scheduler;
    }

    static SEAutoScheduler autoschedule(MemProject project, NkCalendar cal, String... props) throws Throwable {
        SEAutoScheduler scheduler = scheduler(project, cal, props);
        scheduler.autoschedule(new MemProgress());
        return scheduler;
    }

    static String early(MemTask t) {
        // Both ends print through string concatenation, so an unset date shows as "null".
        return t.earlyStart + " - " + t.earlyFinish;
    }

    static String late(MemTask t) {
        return t.lateStart + " - " + t.lateFinish;
    }

    static String dates(MemTask t) throws Throwable {
        return t.getStart() + " - " + t.getFinish();
    }
}
