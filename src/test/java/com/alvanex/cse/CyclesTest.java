/*
 * Checks how the scheduler reports loops of dependency links. A loop reachable from a start task
 * raises SECyclesDetectedException naming the pair that closes it, and a project whose tasks all
 * sit in a loop raises SEInvalidCycleStateException. The task handler can also test a candidate
 * link and give a topological order. Each test builds its own links among tasks S, A, B and C.
 */
package com.alvanex.cse;

import com.alvanex.cse.collections.SETaskMap;
import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.example.MemDependency;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemTask;
import com.alvanex.cse.exceptions.SECyclesDetectedException;
import com.alvanex.cse.exceptions.SEInvalidCycleStateException;
import com.alvanex.cse.util.SETaskPair;
import com.alvanex.xmlserver.blob.NkCalendar;
import org.junit.jupiter.api.Test;

import static com.alvanex.cse.Fixture.cpm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CyclesTest {

    MemProject project = Fixture.project();
    MemTask s = new MemTask(project, 1, "S", 1);
    MemTask a = new MemTask(project, 2, "A", 1);
    MemTask b = new MemTask(project, 3, "B", 1);
    MemTask c = new MemTask(project, 4, "C", 1);

    /**
     * Every link is finish-to-start with zero lag, so only the shape of the graph matters.
     */
    void link(long id, MemTask pred, MemTask succ) {
        new MemDependency(id, pred, succ, SEDependency.FS, 0, SEDependency.DAYS);
    }

    @Test
    void loopOfLinksNamesEachPair() {
        link(1, s, a);
        link(2, a, b);
        link(3, b, c);
        // C back to A closes the loop A, B, C, A, while S stays outside it as an entry point.
        link(4, c, a);
        SECyclesDetectedException e = assertThrows(SECyclesDetectedException.class,
                () -> cpm(project, new NkCalendar()));
        assertEquals(1, e.getCycles().size());
        SETaskPair pair = (SETaskPair) e.getCycles().get(0);
        // The one reported pair is the closing link, C first and A second.
        assertSame(c, pair.getFirst());
        assertSame(a, pair.getSecond());
    }

    @Test
    void everyTaskInALoopHasNoStart() {
        // Clearing the list drops S and C, so A and B, linked both ways, are the only tasks and
        // none lies outside the loop; adding C after B still gives the same error.
        project.getTasks().clear();
        project.getTasks().add(a);
        project.getTasks().add(b);
        link(1, a, b);
        link(2, b, a);
        assertThrows(SEInvalidCycleStateException.class, () -> cpm(project, new NkCalendar()));
        project.getTasks().add(c);
        link(3, b, c);
        assertThrows(SEInvalidCycleStateException.class, () -> cpm(project, new NkCalendar()));
    }

    @Test
    void detectCyclesForANewLink() throws Throwable {
        link(1, s, a);
        link(2, a, b);
        link(3, b, c);
        SETaskHandler unsorted = Fixture.scheduler(project, new NkCalendar()).getTaskHandler();
        // On the chain S, A, B, C the handler answers false for (C, A) and true for (A, C), and
        // the same pattern holds once cpm has sorted the tasks.
        assertFalse(unsorted.detectCycles(c, a));
        assertTrue(unsorted.detectCycles(a, c));
        SETaskHandler sorted = cpm(project, new NkCalendar()).getTaskHandler();
        assertFalse(sorted.detectCycles(c, s));
        assertTrue(sorted.detectCycles(s, c));
        SETaskMap order = sorted.getTopologicalSort(false);
        order.rewind();
        // After sorting, S comes first going forward and C first going backward from the end.
        assertSame(s, order.next());
        order.reverseRewind();
        assertSame(c, order.previous());
    }
}
