/*
 * Tests of the autoscheduler on a small in-memory project: each test builds tasks, resources,
 * assignments and dependencies through the example model, runs Fixture.autoschedule, and checks
 * the resulting dates and per-day work totals. The work amounts are seconds of NkCalendar work
 * time, so 28800 is one full 8-hour workday and 57600 is two. Each test starts from fresh fields:
 * one calendar, one resource R and two tasks P and Q of duration 2.
 */
package com.alvanex.cse;

import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.datamodel.SEConstraint;
import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.cse.datamodel.SETeamResource;
import com.alvanex.cse.example.MemAssignment;
import com.alvanex.cse.example.MemConstraint;
import com.alvanex.cse.example.MemDependency;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemResource;
import com.alvanex.cse.example.MemTask;
import com.alvanex.cse.exceptions.SEInvalidDateException;
import com.alvanex.cse.util.SECurveUtil;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCurve;
import org.junit.jupiter.api.Test;

import static com.alvanex.cse.Fixture.at;
import static com.alvanex.cse.Fixture.autoschedule;
import static com.alvanex.cse.Fixture.dates;
import static com.alvanex.cse.Fixture.early;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AutoscheduleTest {

    NkCalendar cal = new NkCalendar();
    MemProject project = Fixture.project();
    MemResource r = new MemResource(project, 1, 1, "R", cal);
    MemTask p = new MemTask(project, 1, "P", 2);
    MemTask q = new MemTask(project, 2, "Q", 2);

    /**
     * Sums the assignment's estimated curve from one midnight to the next, so the default rate
     * counts wherever no segment covers the day.
     */
    static double day(MemAssignment a, int day) {
        return a.estCurve.getSum(at(day, 0), at(day + 1, 0));
    }

    static MemAssignment work(long id, MemTask task, MemResource res, int pattern, double seconds) {
        return new MemAssignment(id, task, res, pattern, seconds, at(0, 8));
    }

    /**
     * A curve of the resource holding the amount in [from, to).
     */
    NkCurve booked(int from, int to, double amount) {
        // Type 2 spreads the amount evenly over cal's work time in the window; for a single
        // workday, 28800 over its 28800 work seconds gives rate 1.0.
        NkCurve curve = new NkCurve(2, 0.0);
        curve.setSegment(at(from, 0), at(to, 0), amount, cal);
        return curve;
    }

    @Test
    void forwardLevellingByPriority() throws Throwable {
        MemAssignment ap = work(1, p, r, SEAssignment.LP_UNIFORM, 57600);
        MemAssignment aq = work(2, q, r, SEAssignment.LP_UNIFORM, 57600);
        MemTask fixed = new MemTask(project, 3, "Fixed", 3);
        fixed.fixed = true;
        // The assertions below expect Q ahead of P on the shared resource R, with P moved to the
        // two days after Q.
        q.priority = -1;
        MemTask noWork = new MemTask(project, 4, "NoWork", 2);
        MemTask next = new MemTask(project, 5, "Next", 1);
        // A zero-work assignment: NoWork's early dates must come through the run unchanged, and
        // Next must stay one day after it through the FS link.
        work(3, noWork, r, SEAssignment.LP_UNIFORM, 0);
        new MemDependency(1, noWork, next, SEDependency.FS, 0, SEDependency.DAYS);
        Fixture.cpm(project, cal);
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", early(noWork));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", early(next));
        autoschedule(project, cal);
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", early(noWork));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", early(next));
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", dates(q));
        assertEquals("2026-03-04 08:00 - 2026-03-05 17:00", dates(p));
        assertEquals(57600, ap.estCurve.getSum(), 1e-6);
        assertEquals(57600, aq.estCurve.getSum(), 1e-6);
        // R can give at most 28800 a day, so the two assignments together may never exceed one
        // workday on any of the first seven days.
        for (int d = 0; d < 7; d++) {
            assertTrue(day(ap, d) + day(aq, d) <= 28800 + 1e-6);
        }
        assertEquals("2026-03-02 08:00 - 2026-03-04 17:00", dates(fixed));
        assertEquals(0.0, fixed.getSEFloat());
        assertEquals(1.0, q.getSEFloat());
    }

    @Test
    void backwardLevellingFromTheFinishDate() throws Throwable {
        MemAssignment ap = work(1, p, r, SEAssignment.LP_UNIFORM, 57600);
        work(2, q, r, SEAssignment.LP_UNIFORM, 57600);
        autoschedule(project, cal, "forward", "false", "date", Fixture.day(11));
        assertEquals("2026-03-12 08:00 - 2026-03-13 17:00", dates(q));
        assertEquals("2026-03-10 08:00 - 2026-03-11 17:00", dates(p));
        // P's two asserted days each hold one full workday, 57600 split as 28800 and 28800.
        assertEquals(28800, day(ap, 8), 1e-6);
        assertEquals(28800, day(ap, 9), 1e-6);
    }

    @Test
    void loadingPatterns() throws Throwable {
        project.getTasks().clear();
        project.getTeam().clear();
        int[] patterns = {SEAssignment.LP_UNIFORM, SEAssignment.LP_CONTOUR, SEAssignment.LP_FRONT, SEAssignment.LP_BACK};
        MemAssignment[] assigns = new MemAssignment[4];
        for (int i = 0; i < 4; i++) {
            MemResource res = new MemResource(project, i + 1, i + 1, "R" + i, cal);
            // Half availability on day 0 and double on day 1; each row of expected shows how one
            // pattern places its 57600 against that shape.
            res.availCurve.setSegment(at(0, 0), at(1, 0), 0.5, cal);
            res.availCurve.setSegment(at(1, 0), at(2, 0), 2.0, cal);
            assigns[i] = work(i + 1, new MemTask(project, i + 1, "T" + i, 2), res, patterns[i], 57600);
        }
        MemResource shared = new MemResource(project, 5, 5, "Shared", cal);
        MemTask x = new MemTask(project, 5, "X", 1);
        MemTask y = new MemTask(project, 6, "Y", 1);
        MemAssignment fixed = work(5, x, shared, SEAssignment.LP_FIXED, 28800);
        // X's curve is fixed on day 0, so Y on the same resource is expected on day 1.
        fixed.estCurve = booked(0, 1, 28800);
        work(6, y, shared, SEAssignment.LP_UNIFORM, 28800);
        MemResource expense = new MemResource(project, 7, 7, "Expense", cal);
        expense.type = SETeamResource.EXPENSE;
        MemTask z = new MemTask(project, 7, "Z", 3);
        MemAssignment front = work(7, z, expense, SEAssignment.LP_FRONT, 3000);
        MemAssignment uniform = work(8, z, expense, SEAssignment.LP_UNIFORM, 3000);
        MemAssignment back = work(9, z, expense, SEAssignment.LP_BACK, 3000);
        autoschedule(project, cal);

        // Every row sums to 57600; 14400 on day 0 is half of 28800, matching the 0.5 availability
        // there.
        double[][] expected = {{14400, 21600, 21600}, {14400, 43200, 0}, {14400, 43200, 0}, {0, 57600, 0}};
        for (int i = 0; i < 4; i++) {
            for (int d = 0; d < 3; d++) {
                assertEquals(expected[i][d], day(assigns[i], d), 1e-6);
            }
        }
        assertEquals("2026-03-02 08:00 - 2026-03-04 17:00", dates((MemTask) project.getTasks().get(0)));
        assertEquals("2026-03-02 08:00 - 2026-03-03 15:00", dates((MemTask) project.getTasks().get(2)));
        assertEquals("2026-03-03 08:00 - 2026-03-03 17:00", dates((MemTask) project.getTasks().get(3)));
        assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", dates(x));
        assertEquals("2026-03-03 08:00 - 2026-03-03 17:00", dates(y));
        assertEquals(3000, day(front, 0), 1e-6);
        // Uniform cost over Z's three days: 3000 / 3 = 1000 per day.
        assertEquals(1000, day(uniform, 1), 1e-6);
        assertEquals(3000, day(back, 2), 1e-6);
        NkCurve toMidnight = new NkCurve(2, 0.0);
        // The window ends at midnight after day 1, so 3000 spreads over two workdays and day 1
        // gets 1500.
        SECurveUtil.UniformCostLoad(toMidnight, 3000, cal, at(0, 8), at(2, 0));
        assertEquals(1500, toMidnight.getSum(at(1, 0), at(2, 0)), 1e-6);
        assertEquals("2026-03-02 08:00 - 2026-03-04 17:00", dates(z));
    }

    @Test
    void lockedStartedAndCompletedTasks() throws Throwable {
        MemAssignment locked = work(1, p, r, SEAssignment.LP_UNIFORM, 28800);
        // The locked task's curve is booked on day 1, and P is asserted to stay on exactly that
        // day.
        locked.estCurve = booked(1, 2, 28800);
        p.locked = true;
        MemResource r2 = new MemResource(project, 2, 2, "R2", cal);
        MemAssignment started = work(2, q, r2, SEAssignment.LP_UNIFORM, 28800);
        // Actual work covers day 0 through 17:00, so the remaining 28800 of the started assignment
        // is expected on day 1.
        started.actCurve = booked(0, 1, 28800);
        started.actThru = at(0, 17);
        q.status = SETask.STARTED;
        MemTask w = new MemTask(project, 3, "W", 1);
        MemAssignment wait = work(3, w, r, SEAssignment.LP_UNIFORM, 28800);
        MemTask w2 = new MemTask(project, 4, "W2", 1);
        w2.priority = 1;
        work(4, w2, r2, SEAssignment.LP_UNIFORM, 28800);
        MemTask done = new MemTask(project, 5, "Done", 2);
        done.status = SETask.COMPLETED;
        // A completed task with set dates; the assertion expects them kept as given.
        done.start = at(2, 8);
        done.finish = at(3, 17);
        // The as-of date is day 1 at 08:00, after the started task's actual work and before W's
        // earliest possible slot.
        project.asOfDate = at(1, 8);
        autoschedule(project, cal);
        assertEquals("2026-03-03 08:00 - 2026-03-03 17:00", dates(p));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", dates(w));
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", dates(q));
        assertEquals(28800, day(started, 1), 1e-6);
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", dates(w2));
        assertEquals("2026-03-04 08:00 - 2026-03-05 17:00", dates(done));
    }

    @Test
    void schedLockedAndConstrOnStartedOptions() throws Throwable {
        MemAssignment locked = work(1, p, r, SEAssignment.LP_UNIFORM, 28800);
        p.locked = true;
        p.start = at(0, 8);
        p.finish = at(2, 17);
        MemResource r2 = new MemResource(project, 2, 2, "R2", cal);
        MemTask pred = new MemTask(project, 3, "Pred", 1);
        new MemDependency(1, pred, q, SEDependency.FS, 0, SEDependency.DAYS);
        MemAssignment started = work(2, q, r2, SEAssignment.LP_UNIFORM, 28800);
        q.status = SETask.STARTED;
        q.start = at(0, 8);
        autoschedule(project, cal);
        assertEquals(28800, day(locked, 0), 1e-6);
        assertEquals(28800, day(started, 0), 1e-6);

        // Set again so the second run starts Q from the same start as the first.
        q.start = at(0, 8);
        autoschedule(project, cal, "schedLocked", "true", "constrOnStarted", "true");
        // With locked tasks scheduled, P's 28800 spreads over its three locked days, 28800 / 3 =
        // 9600 per day.
        assertEquals(9600, day(locked, 0), 1e-6);
        assertEquals(9600, day(locked, 2), 1e-6);
        // Under constrOnStarted the started task follows its predecessor Pred, so its work moves
        // to day 1.
        assertEquals(28800, day(started, 1), 1e-6);
    }

    @Test
    void reversedEarlyDatesStopTheRun() {
        project.getTasks().remove(q);
        p.duration = 0;
        p.status = SETask.STARTED;
        work(1, p, r, SEAssignment.LP_UNIFORM, 28800);
        // The must-finish time lies before the as-of date, and the run is expected to throw with
        // this message instead of returning.
        new MemConstraint(1, p, SEConstraint.FON, at(0, 17));
        project.asOfDate = at(2, 8);
        SEInvalidDateException e = assertThrows(SEInvalidDateException.class, () -> autoschedule(project, cal));
        assertEquals("IDR_DATE_ERROR_IN_AUTOSCHEDULE", e.getMessage());
    }

    @Test
    void fixedTaskWithNoRoomKeepsItsBestFit() throws Throwable {
        // Availability 0.5 at every second gives R only 14400 per workday, half of what a two-day
        // task with 57600 needs.
        r.availCurve = new NkCurve(1, 0.5);
        p.fixed = true;
        MemAssignment a = work(1, p, r, SEAssignment.LP_UNIFORM, 57600);
        project.getTasks().remove(q);
        autoschedule(project, cal);
        // The fixed task keeps its early dates and still holds its full 57600 of work.
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", early(p));
        assertEquals(57600, a.estCurve.getSum(), 1e-6);
    }
}
