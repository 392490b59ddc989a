/*
 * Checks the text the engine writes: a scheduled project's XML with escaped names and all four
 * task dates, the DebugUtil outline of a master project with and without its sub-project, and the
 * messages sent through a replaced SELogger.
 */
package com.alvanex.cse;

import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.example.MemAssignment;
import com.alvanex.cse.example.MemProject;
import com.alvanex.cse.example.MemResource;
import com.alvanex.cse.example.MemSubProjectLink;
import com.alvanex.cse.example.MemTask;
import com.alvanex.cse.util.DebugUtil;
import com.alvanex.cse.util.SELogger;
import com.alvanex.xmlserver.blob.NkCalendar;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.alvanex.cse.Fixture.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OutputTest {

    @Test
    void projectAsXmlEscapesNames() throws Throwable {
        // Between them the project, task, resource and second task names hold each character that
        // needs an XML entity: & as &amp;, ' as &apos; and " as &quot;.
        MemProject project = new MemProject(1, "R&&D", at(0, 8));
        MemTask task = new MemTask(project, 1, "'Phase 1'", 2);
        MemResource res = new MemResource(project, 1, 1, "Ann & \"Bob\"", new NkCalendar());
        // 57600 seconds is two 8-hour days, which is why Phase 1 runs Monday to Tuesday 17:00 in
        // the expected XML.
        new MemAssignment(1, task, res, SEAssignment.LP_UNIFORM, 57600, at(0, 8));
        new MemTask(project, 2, "\"&\"", 1);
        Fixture.autoschedule(project, new NkCalendar());
        // The second task has one day and no links, so it starts Monday, but its late dates fall
        // on Tuesday, the project's last day set by Phase 1; a task with no assignment is written
        // as a self-closing element.
        assertEquals("\n<project name=\"R&amp;&amp;D\" start=\"2026-03-02 08:00\">"
                + "\n  <task name=\"&apos;Phase 1&apos;\" start=\"2026-03-02 08:00\" finish=\"2026-03-03 17:00\""
                + " earlystart=\"2026-03-02 08:00\" earlyfinish=\"2026-03-03 17:00\""
                + " latestart=\"2026-03-02 08:00\" latefinish=\"2026-03-03 17:00\">"
                + "\n    <assignment name=\"Ann &amp; &quot;Bob&quot;\" start=\"2026-03-02 08:00\" finish=\"2026-03-03 17:00\"/>"
                + "\n  </task>"
                + "\n  <task name=\"&quot;&amp;&quot;\" start=\"2026-03-02 08:00\" finish=\"2026-03-02 17:00\""
                + " earlystart=\"2026-03-02 08:00\" earlyfinish=\"2026-03-02 17:00\""
                + " latestart=\"2026-03-03 08:00\" latefinish=\"2026-03-03 17:00\"/>"
                + "\n</project>", project.toXML(""));
    }

    @Test
    void formatProjectShowsSubProjectsWhenRecursing() throws Throwable {
        MemProject master = new MemProject(1, "Master", at(0, 8));
        MemProject sub = new MemProject(2, "Sub", at(1, 8));
        new MemTask(master, 1, "M1", 1);
        // A task of zero days marked proxy; the expected outline lists only M1 under the master,
        // so the proxy does not appear.
        MemTask proxy = new MemTask(master, 2, "Proxy", 0);
        proxy.proxy = true;
        new MemTask(sub, 3, "S1", 1);
        new MemSubProjectLink(1, master, sub, 2);
        String text = "Project[Master(2026-03-02 08:00,null)]\n"
                + "  Task[Master.M1(2026-03-02 08:00,2026-03-02 08:00)]\n";
        // Without the flags only the master and its own tasks appear; with both set the
        // sub-project follows, one level deeper, with its own start of Tuesday 03-03 and no
        // finish.
        assertEquals(text, DebugUtil.formatProject(master, false, false));
        assertEquals(text + "    Project[Sub(2026-03-03 08:00,null)]\n"
                + "      Task[Sub.S1(2026-03-03 08:00,2026-03-03 08:00)]\n",
                DebugUtil.formatProject(master, true, true));
    }

    @Test
    void loggerRoutesTheEngineMessages() throws Throwable {
        List<Object> messages = new ArrayList<>();
        // Replaces the engine's logger globally with one that collects the messages of every level
        // and reports debug as enabled.
        SELogger.setLogger(new SELogger.SELoggerInterface() {
            public boolean isDebugEnabled() {
                return true;
            }

            public void debug(Object msg) {
                messages.add(msg);
            }

            public void warn(Object msg) {
                messages.add(msg);
            }

            public void error(Object msg) {
                messages.add(msg);
            }

            public void error(Object msg, Throwable t) {
                messages.add(msg);
            }
        });
        try {
            MemProject project = Fixture.project();
            new MemTask(project, 1, "A", 1);
            Fixture.autoschedule(project, new NkCalendar());
        } finally {
            // Restores the console logger in finally so a failing run does not leave later tests
            // writing into this list.
            SELogger.setLogger(new SELogger.SysOutLogger());
        }
        // The first message of an autoschedule run is expected to be "Starting autoschedule", with
        // "Done autoschedule" somewhere after it.
        assertEquals("Starting autoschedule", messages.get(0));
        assertTrue(messages.contains("Done autoschedule"));
    }
}
