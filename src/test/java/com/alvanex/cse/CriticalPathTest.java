/*
 * Runs the critical-path pass on small in-memory projects and checks each task's early and late
 * start–finish strings against hand-worked dates. Every test starts from a fresh project whose day
 * 0 is Monday 2026-03-02 at 08:00, with tasks A, B, C and D of 3, 2, 1 and 1 days. The expected
 * strings assume the default calendar works 08:00–17:00 on weekdays, as the jumps from Friday to
 * Monday show. The cases cover forward and backward passes, link types with day and percent lags,
 * date constraints, imposed project dates with an as-of time, and a calendar exception day.
 */
package com.alvanex.cse;

import com.alvanex.cse.datamodel.SEConstraint;
import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.example.MemAssignment;
import com.alvanex.cse.example.MemConstraint;
import com.alvanex.cse.example.MemDependency;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemResource;
import com.alvanex.cse.example.MemTask;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCalendarException;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkDate;
import org.junit.jupiter.api.Test;

import static com.alvanex.cse.Fixture.at;
import static com.alvanex.cse.Fixture.cpm;
import static com.alvanex.cse.Fixture.early;
import static com.alvanex.cse.Fixture.late;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CriticalPathTest {

    MemProject project = Fixture.project();
    MemTask a = new MemTask(project, 1, "A", 3);
    MemTask b = new MemTask(project, 2, "B", 2);
    MemTask c = new MemTask(project, 3, "C", 1);
    MemTask d = new MemTask(project, 4, "D", 1);

    /**
     * Links A to B and C, and both of them to D, all finish-to-start with no lag, so D waits for
     * the longer branch through B (2 days) while C has one day of slack.
     */
    void diamond() {
        new MemDependency(1, a, b, SEDependency.FS, 0, SEDependency.DAYS);
        new MemDependency(2, a, c, SEDependency.FS, 0, SEDependency.DAYS);
        new MemDependency(3, b, d, SEDependency.FS, 0, SEDependency.DAYS);
        new MemDependency(4, c, d, SEDependency.FS, 0, SEDependency.DAYS);
    }

    @Test
    void forwardCriticalPath() throws Throwable {
        diamond();
        // Runs once with a null progress object before the Fixture run, showing the pass works
        // without progress reporting; D already lands on Monday 03-09 and C's late day on Friday.
        Fixture.scheduler(project, new NkCalendar()).cpm(null, true, false);
        assertEquals("2026-03-09 08:00 - 2026-03-09 17:00", early(d));
        assertEquals("2026-03-06 08:00 - 2026-03-06 17:00", late(c));
        cpm(project, new NkCalendar());
        // Trace: A takes Mon–Wed, B Thu–Fri and C Thu only, and D starts after the weekend on
        // Monday; C may finish as late as Friday because D needs it only by then.
        assertEquals("2026-03-02 08:00 - 2026-03-04 17:00", early(a));
        assertEquals("2026-03-05 08:00 - 2026-03-06 17:00", early(b));
        assertEquals("2026-03-05 08:00 - 2026-03-05 17:00", early(c));
        assertEquals("2026-03-06 08:00 - 2026-03-06 17:00", late(c));
        assertEquals("2026-03-09 08:00 - 2026-03-09 17:00", early(d));
        // Early equals late for A, B and D because they lie on the longest chain; C is the one
        // task left off it.
        assertEquals(early(a), late(a));
        assertEquals(early(b), late(b));
        assertEquals(early(d), late(d));

        // A baselined task's assignment gives its baseline dates unless the estimate is asked for.
        NkCalendar cal = new NkCalendar();
        MemAssignment work = new MemAssignment(1, a, new MemResource(project, 1, 1, "R", cal), SEAssignment.LP_UNIFORM, 28800, at(0, 8));
        work.baseCurve = new NkCurve(2, 0.0);
        work.baseCurve.setSegment(at(1, 0), at(2, 0), 28800, cal);
        a.baseStart = at(1, 8);
        // The baseline curve puts the 28800 seconds, one 8-hour day, on Tuesday, so the baseline
        // finish is Tuesday 17:00, while the estimate from Monday 08:00 ends Monday 17:00.
        assertEquals("2026-03-03 17:00", work.switchFinish(false, 0).toString());
        assertEquals("2026-03-02 17:00", work.switchFinish(false, SEConstants.PROGRESS).toString());
    }

    @Test
    void backwardCriticalPathFromTheImposedFinish() throws Throwable {
        diamond();
        // The imposed finish of Friday 03-13 17:00, with forward set to false, makes the pass
        // schedule back from that date, so D takes the last day and the rest are placed before it.
        project.finish = at(11, 17);
        project.finishImposed = true;
        cpm(project, new NkCalendar(), "forward", "false");
        assertEquals("2026-03-13 08:00 - 2026-03-13 17:00", late(d));
        assertEquals("2026-03-11 08:00 - 2026-03-12 17:00", late(b));
        assertEquals("2026-03-12 08:00 - 2026-03-12 17:00", late(c));
        // In this backward run C's early day is Wednesday, one day before its late Thursday and
        // the same day B starts.
        assertEquals("2026-03-11 08:00 - 2026-03-11 17:00", early(c));
        // A's three days must end Tuesday 03-10 before B starts Wednesday, so they reach back over
        // the weekend to Friday 03-06; its early dates are expected to match these.
        assertEquals("2026-03-06 08:00 - 2026-03-10 17:00", late(a));
        assertEquals(late(a), early(a));
    }

    @Test
    void linkTypesAndLags() throws Throwable {
        // Four runs Mon–Thu (03-02 to 03-05) and drives five successors, one per link kind and
        // lag; B, C and A are reset to 1, 2 and 1 days so each lag shows in the dates.
        MemTask four = new MemTask(project, 5, "Four", 4);
        MemTask f = new MemTask(project, 6, "F", 1);
        b.duration = 1;
        c.duration = 2;
        a.duration = 1;
        new MemDependency(1, four, b, SEDependency.SS, 30, SEDependency.PERCENT);
        new MemDependency(2, four, c, SEDependency.FF, -1, SEDependency.DAYS);
        new MemDependency(3, four, d, SEDependency.SF, 2, SEDependency.DAYS);
        new MemDependency(4, four, a, SEDependency.FS, -25, SEDependency.PERCENT);
        new MemDependency(5, four, f, SEDependency.FS, 1, SEDependency.DAYS);
        cpm(project, new NkCalendar());
        assertEquals("2026-03-02 08:00 - 2026-03-05 17:00", early(four));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", early(b));
        // Trace of the day lags: the finish-to-finish link with −1 day ends C on Wednesday 17:00,
        // a day before Four, so its two days start Tuesday; the start-to-finish link with 2 days
        // ends D two working days after Four's Monday 08:00 start, on Tuesday 17:00.
        assertEquals("2026-03-03 08:00 - 2026-03-04 17:00", early(c));
        assertEquals("2026-03-03 08:00 - 2026-03-03 17:00", early(d));
        // The −25 percent lag is one of Four's four days, pulling A's start from Friday back to
        // Thursday; the +1 day lag pushes F past Friday and the weekend to Monday 03-09.
        assertEquals("2026-03-05 08:00 - 2026-03-05 17:00", early(a));
        assertEquals("2026-03-09 08:00 - 2026-03-09 17:00", early(f));
    }

    @Test
    void dateConstraints() throws Throwable {
        MemTask e = new MemTask(project, 5, "E", 1);
        MemTask f = new MemTask(project, 6, "F", 1);
        // at(n, 0) and at(n, 17) put each constraint at midnight or 17:00 of day n; A's constraint
        // on Wednesday 00:00 moves its three days to Wed–Fri, and B's at Friday 17:00 sets its two
        // days to Thu–Fri.
        new MemConstraint(1, a, SEConstraint.SON, at(2, 0));
        new MemConstraint(2, b, SEConstraint.FON, at(4, 17));
        new MemConstraint(3, c, SEConstraint.SNE, at(1, 0));
        new MemConstraint(4, d, SEConstraint.FNE, at(2, 17));
        new MemConstraint(5, e, SEConstraint.SNL, at(0, 0));
        new MemConstraint(6, f, SEConstraint.FNL, at(1, 17));
        new MemDependency(1, a, e, SEDependency.FS, 0, SEDependency.DAYS);
        new MemDependency(2, c, f, SEDependency.FS, 0, SEDependency.DAYS);
        cpm(project, new NkCalendar());
        assertEquals("2026-03-04 08:00 - 2026-03-06 17:00", early(a));
        assertEquals("2026-03-05 08:00 - 2026-03-06 17:00", early(b));
        assertEquals("2026-03-03 08:00 - 2026-03-03 17:00", early(c));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", early(d));
        // E cannot start until A finishes Friday, so its early day is Monday 03-09, yet its
        // constraint at Monday 03-02 keeps its late day there, before the early one; F likewise
        // has early Wednesday after C but late Tuesday from its constraint.
        assertEquals("2026-03-09 08:00 - 2026-03-09 17:00", early(e));
        assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", late(e));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", early(f));
        assertEquals("2026-03-03 08:00 - 2026-03-03 17:00", late(f));
    }

    @Test
    void imposedStartFinishAndAsOfDate() throws Throwable {
        // With no links, an imposed start of Wednesday 08:00 and finish of Friday 03-13 17:00 give
        // A early dates Wed–Fri of the first week and late dates Wed–Fri of the next.
        project.start = at(2, 8);
        project.startImposed = true;
        project.finish = at(11, 17);
        project.finishImposed = true;
        cpm(project, new NkCalendar());
        assertEquals("2026-03-04 08:00 - 2026-03-06 17:00", early(a));
        assertEquals("2026-03-11 08:00 - 2026-03-13 17:00", late(a));

        project.startImposed = false;
        // With the start no longer imposed, the as-of time of Thursday 10:00 becomes B's earliest
        // start, and its two days still end Friday 17:00.
        project.asOfDate = at(3, 10);
        cpm(project, new NkCalendar());
        assertEquals("2026-03-05 10:00 - 2026-03-06 17:00", early(b));
    }

    @Test
    void exceptionDayMovesTheDates() throws Throwable {
        diamond();
        NkCalendar cal = new NkCalendar();
        // Marks Tuesday 03-03, day 1, as non-working, so A's three days become Mon, Wed and Thu, B
        // runs Friday and Monday, and D moves to Tuesday 03-10.
        cal.getExceptions().add(new NkCalendarException(new NkDate(Fixture.MONDAY + 1), new NkDate(Fixture.MONDAY + 1)));
        cpm(project, cal);
        assertEquals("2026-03-02 08:00 - 2026-03-05 17:00", early(a));
        assertEquals("2026-03-06 08:00 - 2026-03-09 17:00", early(b));
        assertEquals("2026-03-10 08:00 - 2026-03-10 17:00", early(d));
    }
}
