/*
 * Checks recalculate, which sets a task's finish and estimate curves from its assignments, and the
 * progress and cancel behavior of cpm and autoschedule. All assignments use one resource on the
 * shared calendar with a uniform profile from Monday 08:00. The MemProgress objects record
 * captions, values and the range end for the asserts.
 */
package com.alvanex.cse;

import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.example.MemAssignment;
import com.alvanex.cse.example.MemProgress;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemResource;
import com.alvanex.cse.example.MemTask;
import com.alvanex.cse.exceptions.SEInvalidDateException;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCurve;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static com.alvanex.cse.Fixture.at;
import static com.alvanex.cse.Fixture.dates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RecalculateAndProgressTest {

    NkCalendar cal = new NkCalendar();
    MemProject project = Fixture.project();
    MemResource r = new MemResource(project, 1, 1, "R", cal);

    /**
     * 86400 seconds is 24 hours of work, three 8-hour days, so a lone assignment starting Monday
     * 08:00 ends Wednesday 17:00.
     */
    MemAssignment day(MemTask task, long id) {
        return new MemAssignment(id, task, r, SEAssignment.LP_UNIFORM, 86400, at(0, 8));
    }

    @Test
    void recalculateFinishesFromTheWork() throws Throwable {
        MemTask fixed = new MemTask(project, 1, "Fixed", 1);
        fixed.fixed = true;
        MemAssignment a = day(fixed, 1);
        a.baseCurve = new NkCurve(2, 0.0);
        // The baseline puts one day, 28800 seconds, between Monday and Tuesday 08:00, yet the
        // finish comes out Wednesday 17:00, matching the three days of the assignment's 86400
        // seconds.
        a.baseCurve.setSegment(at(0, 8), at(1, 8), 28800, cal);
        Fixture.scheduler(project, cal).recalculate(null, Arrays.asList(fixed));
        assertEquals("2026-03-04 17:00", fixed.finish.toString());
        MemTask milestone = new MemTask(project, 2, "Milestone", 0);
        milestone.milestone = true;
        MemAssignment m = day(milestone, 2);
        MemTask summary = new MemTask(project, 3, "Summary", 1);
        summary.isTask = false;
        MemAssignment s = day(summary, 3);
        SEAutoScheduler scheduler = Fixture.scheduler(project, cal);
        MemProgress progress = new MemProgress();
        // A second scheduler recomputes all three tasks; the fixed task keeps Wednesday 17:00, so
        // running recalculate again does not move it.
        scheduler.recalculate(progress, Arrays.asList(fixed, milestone, summary));
        assertEquals("2026-03-04 17:00", fixed.finish.toString());
        assertEquals("2026-03-02 08:00 - 2026-03-04 17:00", dates(fixed));
        // Tuesday holds one day of the fixed task's estimate, 28800 of its 86400 seconds, while
        // the milestone and the summary (isTask false) get all 86400 seconds on Monday.
        assertEquals(28800, a.estCurve.getSum(at(1, 0), at(2, 0)), 1e-6);
        assertEquals(86400, m.estCurve.getSum(at(0, 0), at(1, 0)), 1e-6);
        assertEquals(86400, s.estCurve.getSum(at(0, 0), at(1, 0)), 1e-6);
        assertEquals("IDS_RECALCULATE_PROGRESS", progress.captions.get(0));
        // The range end of 4 comes from a run over three tasks, and the first caption names the
        // recalculate step.
        assertEquals(4, progress.endRange);

        MemTask noStart = new MemTask(project, 4, "NoStart", 1);
        // A task whose start is null makes recalculate throw instead of computing a finish.
        noStart.start = null;
        SEInvalidDateException e = assertThrows(SEInvalidDateException.class,
                () -> scheduler.recalculate(null, Arrays.asList(noStart)));
        assertEquals("IDR_INVALID_TASK_START", e.getMessage());
    }

    @Test
    void progressCaptionsRangeAndCancel() throws Throwable {
        MemTask a = new MemTask(project, 1, "A", 1);
        new MemTask(project, 2, "B", 1);
        SEAutoScheduler scheduler = Fixture.scheduler(project, cal);
        MemProgress progress = new MemProgress();
        scheduler.cpm(progress, true, false);
        assertEquals(Arrays.asList("IDS_CPM_PROGRESS"), progress.captions);
        progress = new MemProgress();
        scheduler.autoschedule(progress);
        assertEquals(Arrays.asList("IDS_AUTOSCHEDULE_PROGRESS"), progress.captions);
        // Autoschedule reports progress in nine steps from 0 up to its range end of 22.
        assertEquals(22, progress.endRange);
        assertEquals(Arrays.asList(0, 3, 6, 10, 13, 16, 19, 20, 22), progress.values);

        MemTask c = new MemTask(project, 3, "C", 1);
        scheduler = Fixture.scheduler(project, cal, "subnets", "true");
        // Canceling before the run means autoschedule leaves C without an early start.
        scheduler.cancel();
        scheduler.autoschedule(new MemProgress());
        assertNull(c.earlyStart);
        progress = new MemProgress();
        // After clearCancel the scheduler's own flag is off, but a progress object marked canceled
        // still stops cpm, so C stays without dates.
        progress.canceled = true;
        scheduler.clearCancel();
        scheduler.cpm(progress, true, false);
        assertNull(c.earlyStart);
        // With both flags clear, C is scheduled Monday, the same day as A, since neither has
        // links.
        scheduler.clearCancel();
        scheduler.cpm(new MemProgress(), true, false);
        assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", Fixture.early(c));
        assertEquals(Fixture.early(a), Fixture.early(c));
    }
}
