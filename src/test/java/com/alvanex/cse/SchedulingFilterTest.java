/*
 * Checks how SchedulingFilter reads its properties and how ignoreBefore and ignoreAfter limit
 * which tasks autoschedule moves. Dates are given as strings from Fixture.day, midnight of a day
 * counted from Monday 2026-03-02.
 */
package com.alvanex.cse;

import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemTask;
import com.alvanex.xmlserver.blob.NkCalendar;
import org.junit.jupiter.api.Test;

import java.text.ParseException;

import static com.alvanex.cse.Fixture.at;
import static com.alvanex.cse.Fixture.dates;
import static com.alvanex.cse.Fixture.day;
import static com.alvanex.cse.Fixture.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SchedulingFilterTest {

    MemProject project = Fixture.project();

    @Test
    void everyKeyIsRead() throws Throwable {
        SchedulingFilter filter = new SchedulingFilter();
        // day(2), day(1) and day(9) read back as Wednesday 03-04, Tuesday 03-03 and Wednesday
        // 03-11; the forward run takes "date" as its start and leaves the finish null.
        filter.setFilter(props("forward", "true", "date", day(2), "ignoreBefore", day(1), "ignoreAfter", day(9),
                "subnets", "true", "constraints", "false", "succNextDay", "false", "schedLocked", "true",
                "constrOnStarted", "true"), project);
        assertEquals("SchedulingFilter[forward=true, start=2026-03-04 00:00, finish=null, ignoreBefore=2026-03-03 00:00,"
                + " ignoreAfter=2026-03-11 00:00, constraints=false, subnets=true, startSuccessorsOnNextDay=false,"
                + " schedAssignOnLockedTasks=true, honorConstraintsDepsOnStarted=true]", filter.toString());
        // Of all the settings only the start date is written to XML.
        assertEquals("<SchedulingFilter>\n  <start value=\"2026-03-04 00:00\"/>\n</SchedulingFilter>", filter.toXML(""));

        filter = new SchedulingFilter();
        // An empty date with forward false takes the project's finish as the filter finish, so it
        // stays null until the project has one.
        filter.setFilter(props("date", "", "forward", "false"), project);
        assertEquals(null, filter.getFinishDate());
        project.finish = at(11, 17);
        filter.setFilter(props("date", "", "forward", "false"), project);
        // The project finish of Friday 03-13 17:00 comes back as midnight of that day, and the
        // next check gets the project's Monday 08:00 start the same way.
        assertEquals("2026-03-13 00:00", filter.getFinishDate().toString());
        filter = new SchedulingFilter();
        filter.setFilter(props("date", ""), project);
        assertEquals("2026-03-02 00:00", filter.getStartDate().toString());

        // Text the date formatter cannot parse surfaces as ParseException from setFilter.
        assertThrows(ParseException.class, () -> new SchedulingFilter().setFilter(props("date", "next week"), project));
    }

    @Test
    void tasksOutsideIgnoreBeforeAndAfterKeepTheirDates() throws Throwable {
        // One-day tasks placed around the window from Tuesday 00:00 (day 1) to Thursday 00:00 (day
        // 3): Before ends Monday, Inside is Wednesday, Last Thursday, After Friday, and the fixed
        // Weekend runs from Saturday 10:00.
        MemTask before = new MemTask(project, 1, "Before", 1);
        MemTask inside = new MemTask(project, 2, "Inside", 1);
        MemTask after = new MemTask(project, 3, "After", 1);
        before.finish = at(0, 17);
        inside.start = at(2, 8);
        inside.finish = at(2, 17);
        after.start = at(4, 8);
        after.finish = at(4, 17);
        MemTask last = new MemTask(project, 4, "Last", 1);
        last.start = at(3, 8);
        last.finish = at(3, 17);
        MemTask weekend = new MemTask(project, 5, "Weekend", 2);
        weekend.fixed = true;
        weekend.start = at(5, 10);
        weekend.finish = at(7, 17);
        SEAutoScheduler scheduler = Fixture.scheduler(project, new NkCalendar(), "ignoreBefore", day(1), "ignoreAfter", day(3));
        // Runs autoschedule twice on one scheduler with null progress, so the second run must land
        // on the same dates as the first.
        for (int run = 0; run < 2; run++) {
            scheduler.autoschedule(null);
            // Inside and Last move to Monday with Before, even though Last starts on the
            // ignoreAfter day itself, while After and Weekend keep their dates past it.
            assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", dates(before));
            assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", dates(inside));
            assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", dates(last));
            assertEquals("2026-03-06 08:00 - 2026-03-06 17:00", dates(after));
            assertEquals("2026-03-07 10:00 - 2026-03-09 17:00", dates(weekend));
        }
    }
}
