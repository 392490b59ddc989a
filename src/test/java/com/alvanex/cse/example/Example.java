/*
 * Builds a three-task chain in which Build follows Design and Test follows Build, gives Build one
 * engineer with 16 hours of work, then runs the critical path pass and the autoscheduler and
 * prints the project XML and each task's float. The filter is set against the project before the
 * scheduler is built from it, and cpm runs before autoschedule.
 */
package com.alvanex.cse.example;

import com.alvanex.cse.SEAutoScheduler;
import com.alvanex.cse.SchedulingFilter;
import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.core.NkTime;

import java.util.Iterator;
import java.util.Properties;

/**
 * Builds a small project in the in-memory model, runs the critical path and then the
 * autoscheduler, and prints the project and each task's float.
 */
public class Example {

    public static void main(String[] args) throws Throwable {
        NkCalendar calendar = new NkCalendar();
        // The second argument is seconds since midnight, so 8 * 3600 = 28800 puts the start at
        // 08:00.
        NkTime monday = new NkTime(2461102, 8 * 3600); // 2026-03-02 08:00
        MemProject project = new MemProject(1, "Example", monday);

        MemTask design = new MemTask(project, 1, "Design", 3);
        MemTask build = new MemTask(project, 2, "Build", 2);
        MemTask test = new MemTask(project, 3, "Test", 1);
        new MemDependency(1, design, build, SEDependency.FS, 0, SEDependency.DAYS);
        new MemDependency(2, build, test, SEDependency.FS, 0, SEDependency.DAYS);
        MemResource engineer = new MemResource(project, 1, 1, "Engineer", calendar);
        // 16 * 3600 = 57600 seconds of work; creating the assignment also unsets Build's dates, so
        // they span its curve from then on.
        new MemAssignment(1, build, engineer, SEAssignment.LP_UNIFORM, 16 * 3600, monday);

        SchedulingFilter filter = new SchedulingFilter();
        filter.setFilter(new Properties(), project);
        SEAutoScheduler scheduler = new SEAutoScheduler(project, calendar, filter);
        MemProgress progress = new MemProgress();
        progress.print = true;
        scheduler.cpm(progress, true, false);
        scheduler.autoschedule(progress);

        System.out.println(project.toXML(""));
        // getTasks returns the list each MemTask appended itself to, so the raw iterator's items
        // are cast to SETask.
        for (Iterator i = project.getTasks().iterator(); i.hasNext();) {
            SETask task = (SETask) i.next();
            System.out.println(task.getName() + " float " + task.getSEFloat());
        }
    }
}
