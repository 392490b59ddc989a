/*
 * Keeps a task's data for the scheduler: fields the caller sets, dates the engine writes through
 * the protected setters, and lists that the dependency, assignment and constraint classes append
 * to. getStart and getFinish return the written date when there is one. Once unsetDates has
 * cleared them, they take the earliest first worktime and latest last worktime over the curves
 * that curves collects, and fall back to the dates saved at the last unset. A later setter call
 * fixes the date again until the next unset.
 */
package com.alvanex.cse.example;

import com.alvanex.cse.collections.SEAssignmentList;
import com.alvanex.cse.collections.SEConstraintList;
import com.alvanex.cse.collections.SEDependencyList;
import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.cse.datamodel.SETeamResource;
import com.alvanex.cse.util.SEDateUtil;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * In-memory task. Start and finish are what the engine last wrote; while they are unset (null)
 * they span the estimate and actual curves of the assignments, or, where those hold no work, are
 * the dates the task last had.
 */
public class MemTask extends SETask {

    public long id;
    public String name;
    public double duration;
    public NkTime start;
    public NkTime finish;
    public NkTime earlyStart;
    public NkTime earlyFinish;
    public NkTime lateStart;
    public NkTime lateFinish;
    public NkTime baseStart;
    public NkTime baseFinish;
    public boolean fixed;
    public boolean locked;
    public boolean proxy;
    public boolean isTask = true;
    public boolean milestone;
    public int priority;
    public short status = NOT_STARTED;
    public final SEDependencyList dependencies = new SEDependencyList();
    public final SEAssignmentList assignments = new SEAssignmentList();
    public final SEConstraintList constraints = new SEConstraintList();
    /**
     * The dates held just before the last unsetDates, used when no curve yields a worktime.
     */
    private NkTime lastStart;
    private NkTime lastFinish;

    /**
     * Adds the task to the project's task list; start and finish begin at the project start.
     */
    public MemTask(MemProject project, long id, String name, double duration) {
        super(project);
        this.id = id;
        this.name = name;
        this.duration = duration;
        // Both dates begin at the project start, so a task with no assignment reports that instant
        // for both until the engine writes new ones.
        start = project.start;
        finish = project.start;
        project.getTasks().add(this);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getProjectId() throws Throwable {
        return project.getId();
    }

    public SEDependencyList getDependencies() {
        return dependencies;
    }

    public SEAssignmentList getAssignments() {
        return assignments;
    }

    public SEConstraintList getConstraints() {
        return constraints;
    }

    public NkTime getBaseStart() {
        return baseStart;
    }

    public NkTime getBaseFinish() {
        return baseFinish;
    }

    public NkTime getStart() throws Throwable {
        if (start != null) {
            return start;
        }
        NkTime first = null;
        for (Iterator i = curves().iterator(); i.hasNext();) {
            // first begins null and is combined with each curve's first worktime through
            // nullSafeMin, so the order of the curves does not matter.
            first = SEDateUtil.nullSafeMin(first, ((NkCurve) i.next()).getFirstWorktime());
        }
        // Example: an estimate curve first working at day 1 08:00 and an actual curve first
        // working at day 0 13:00 give day 0 13:00; with no assignments lastStart is returned.
        return (first != null) ? first : lastStart;
    }

    public NkTime getFinish() throws Throwable {
        if (finish != null) {
            return finish;
        }
        NkTime last = null;
        for (Iterator i = curves().iterator(); i.hasNext();) {
            last = SEDateUtil.nullSafeMax(last, ((NkCurve) i.next()).getLastWorktime());
        }
        // Null only when no curve yields a last worktime and lastFinish was never saved.
        return (last != null) ? last : lastFinish;
    }

    /**
     * Marks the dates unset, so that they span the curves; keeps the dates they had.
     */
    void unsetDates() {
        // Keeping the saved value when start is already null lets a second unset, such as
        // setEstCurve after the constructor's unset, keep the old dates rather than overwrite them
        // with null.
        lastStart = (start != null) ? start : lastStart;
        lastFinish = (finish != null) ? finish : lastFinish;
        start = null;
        finish = null;
    }

    /**
     * The estimate and actual curves of the assignments.
     */
    private List curves() throws Throwable {
        // Base curves are left out and null estimate or actual curves are skipped, so an
        // assignment with neither adds nothing.
        List list = new ArrayList();
        for (Iterator i = assignments.iterator(); i.hasNext();) {
            SEAssignment assign = (SEAssignment) i.next();
            for (NkCurve curve : new NkCurve[] {assign.getEstCurve(), assign.getActCurve()}) {
                if (curve != null) {
                    list.add(curve);
                }
            }
        }
        return list;
    }

    public NkTime getEarlyStart() {
        return earlyStart;
    }

    public NkTime getEarlyFinish() {
        return earlyFinish;
    }

    public NkTime getLateStart() {
        return lateStart;
    }

    public NkTime getLateFinish() {
        return lateFinish;
    }

    public double getBaseDuration() {
        return duration;
    }

    public double getDuration() {
        return duration;
    }

    public boolean getBaseIsFixed() {
        return fixed;
    }

    public boolean getIsFixed() {
        return fixed;
    }

    public boolean getIsLocked() {
        return locked;
    }

    public boolean isProxy() {
        return proxy;
    }

    public boolean getIsTask() {
        return isTask;
    }

    public boolean getIsMilestone() {
        return milestone;
    }

    public int getPriority() {
        return priority;
    }

    public short getStatus() {
        return status;
    }

    /**
     * A non-null value written here overrides the curve span until unsetDates runs again.
     */
    protected void setStart(NkTime d) {
        start = d;
    }

    protected void setFinish(NkTime d) {
        finish = d;
    }

    /**
     * Early and late dates are only stored; their getters have no fallback and return null until
     * written.
     */
    protected void setEarlyStart(NkTime d) {
        earlyStart = d;
    }

    protected void setEarlyFinish(NkTime d) {
        earlyFinish = d;
    }

    protected void setLateStart(NkTime d) {
        lateStart = d;
    }

    protected void setLateFinish(NkTime d) {
        lateFinish = d;
    }

    protected boolean getHasFixedAssign() throws Throwable {
        for (Iterator i = assignments.iterator(); i.hasNext();) {
            // Returns on the first assignment whose estimate pattern is LP_FIXED; an empty list
            // gives false.
            if (((SEAssignment) i.next()).getEstPattern() == SEAssignment.LP_FIXED) {
                return true;
            }
        }
        return false;
    }

    protected boolean getHasNonCostResource() throws Throwable {
        for (Iterator i = assignments.iterator(); i.hasNext();) {
            if (((SEAssignment) i.next()).getSETeamResource().getResourceType() != SETeamResource.EXPENSE) {
                return true;
            }
        }
        return false;
    }
}
