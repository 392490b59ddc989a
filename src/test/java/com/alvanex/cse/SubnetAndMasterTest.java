/*
 * Checks scheduling split into subnets, where each chain of linked tasks is handled on its own,
 * and a master project sharing a resource with a sub-project. The master case is built by one
 * helper with flags for the sub-project link's ipd setting and for a backward run on fixed tasks.
 */
package com.alvanex.cse;

import com.alvanex.cse.collections.SESubnetList;
import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.example.MemAssignment;
import com.alvanex.cse.example.MemDependency;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemResource;
import com.alvanex.cse.example.MemSubProjectLink;
import com.alvanex.cse.example.MemTask;
import com.alvanex.xmlserver.blob.NkCalendar;
import org.junit.jupiter.api.Test;

import static com.alvanex.cse.Fixture.at;
import static com.alvanex.cse.Fixture.cpm;
import static com.alvanex.cse.Fixture.dates;
import static com.alvanex.cse.Fixture.late;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SubnetAndMasterTest {

    NkCalendar cal = new NkCalendar();

    @Test
    void eachChainIsScheduledWithinItsSubnet() throws Throwable {
        MemProject project = Fixture.project();
        MemTask a = new MemTask(project, 1, "A", 2);
        MemTask b = new MemTask(project, 2, "B", 1);
        MemTask c = new MemTask(project, 3, "C", 1);
        MemTask d = new MemTask(project, 4, "D", 3);
        // Two unconnected chains, A (2 days) then B (1 day), and C (1 day) then D (3 days); the
        // longer one, C then D, ends Thursday 03-05.
        new MemDependency(1, a, b, SEDependency.FS, 0, SEDependency.DAYS);
        new MemDependency(2, c, d, SEDependency.FS, 0, SEDependency.DAYS);
        cpm(project, cal);
        // Without subnets B may finish as late as the whole project, on Thursday.
        assertEquals("2026-03-05 08:00 - 2026-03-05 17:00", late(b));

        SESubnetList subnets = cpm(project, cal, "subnets", "true").getTaskHandler().getSubnets();
        // One subnet per chain; with them B's late day is Wednesday, the end of its own chain,
        // while D keeps Tue–Thu.
        assertEquals(2, subnets.size());
        assertTrue(subnets.getSubnet(0).toString().contains("P.A("));
        assertTrue(subnets.getSubnet(1).toString().contains("P.D("));
        assertEquals("2026-03-04 08:00 - 2026-03-04 17:00", late(b));
        assertEquals("2026-03-03 08:00 - 2026-03-05 17:00", late(d));
    }

    /**
     * Master task A and sub-project task B, each 16 hours on its project's team resource for
     * resource 7; the master's task list holds both. Returns A and B after autoschedule; with
     * fixedBackward both are fixed and scheduled back from the master's finish, Fri 17:00.
     */
    MemTask[] masterAndSub(boolean ipd, boolean fixedBackward) throws Throwable {
        MemProject master = new MemProject(1, "M", at(0, 8));
        MemProject sub = new MemProject(2, "S", at(0, 8));
        master.finish = at(4, 17);
        master.finishImposed = fixedBackward;
        MemTask a = new MemTask(master, 1, "A", 2);
        MemTask b = new MemTask(sub, 2, "B", 2);
        a.fixed = fixedBackward;
        b.fixed = fixedBackward;
        // B is added to the master's list as well, so the master run sees both tasks.
        master.getTasks().add(b);
        // Both resources are created with 7 as their second argument, and the master team is
        // expected to hold the two of them; 57600 seconds gives each task two 8-hour days.
        new MemAssignment(1, a, new MemResource(master, 1, 7, "R", cal), SEAssignment.LP_UNIFORM, 57600, at(0, 8));
        new MemAssignment(2, b, new MemResource(sub, 2, 7, "R", cal), SEAssignment.LP_UNIFORM, 57600, at(0, 8));
        new MemSubProjectLink(1, master, sub, 0).ipd = ipd;
        assertEquals(2, master.getMasterTeam().size());

        // forward is the negation of fixedBackward, so the backward case schedules from the
        // master's imposed finish.
        Fixture.autoschedule(master, cal, "forward", String.valueOf(!fixedBackward));
        return new MemTask[] {a, b};
    }

    @Test
    void masterResourceIsSharedWithTheSubProject() throws Throwable {
        MemTask[] tasks = masterAndSub(false, false);
        // With ipd false B waits for A on the shared resource, taking Wed–Thu after A's Mon–Tue;
        // with ipd true B starts Monday alongside A.
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", dates(tasks[0]));
        assertEquals("2026-03-04 08:00 - 2026-03-05 17:00", dates(tasks[1]));

        tasks = masterAndSub(true, false);
        assertEquals("2026-03-02 08:00 - 2026-03-03 17:00", dates(tasks[0]));
        assertEquals("2026-03-02 08:00 - 2026-03-02 17:00", dates(tasks[1]));

        tasks = masterAndSub(false, true);
        // Backward from Friday 17:00, B takes Thu–Fri and A the two days before it, Tue–Wed.
        assertEquals("2026-03-03 08:00 - 2026-03-04 17:00", dates(tasks[0]));
        assertEquals("2026-03-05 08:00 - 2026-03-06 17:00", dates(tasks[1]));
    }
}
