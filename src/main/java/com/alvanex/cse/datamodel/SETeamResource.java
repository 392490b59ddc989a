/*
 * Builds a resource's availability curves for scheduling. Each curve starts at 1.0 over a date
 * window on the resource calendar and is then scaled by the resource's availability curve and by
 * an allocation curve. Project curves use the resource's own allocation and a window that depends
 * on the pass direction. Master curves use the scheduler project's allocation and an unbounded
 * window. Curves and defaults are built lazily and cached; resetResource and clone drop caches,
 * and the setters let callers swap a cached curve.
 */
package com.alvanex.cse.datamodel;

import com.alvanex.cse.SETaskHandler;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

public abstract class SETeamResource extends SEObject implements Cloneable {

    //Resource types
    public static final int LABOR = 0;
    /**
     * Resource type codes, with LABOR as the field default; only EXPENSE is tested, by
     * isCostOrExpense.
     */
    public static final int EQUIPMENT = 1;
    public static final int MATERIAL = 2;
    public static final int EXPENSE = 3;

    /**
     * Each constructor sets only one of these fields; getTaskHandler uses the project's handler
     * whenever a project is present.
     */
    protected SEProject project;
    protected SETaskHandler taskHandler;

    //Calendars
    protected NkCalendar seCalendar;

    //Curves
    private NkCurve seUnusedAvailability;
    private NkCurve unalteredAvailability;
    private NkCurve masterAvailability;
    private NkCurve unalteredMaster;
    private NkCurve masterAllocCurve;
    /**
     * A value of -1.0 marks a default not yet read, and the getters read it again whenever the
     * field holds -1.0.
     */
    private double defaultAvailability = -1.0;
    private double defaultAllocation = -1.0;

    //Misc
    private short resourceType = SETeamResource.LABOR; //= labor as default

    //=================================
    // Constructor
    //=================================
    public SETeamResource(SEProject project) {
        this.project = project;
    }

    public SETeamResource(SETaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    public abstract String getName() throws Throwable;

    public abstract long getResourceId() throws Throwable;

    public abstract NkTime getAvailStart() throws Throwable;

    public abstract NkTime getAvailFinish() throws Throwable;

    public abstract NkCurve getAvailCurve() throws Throwable;

    public abstract NkCurve getAllocCurve() throws Throwable;

    public abstract NkCalendar getCalendar() throws Throwable;

    public abstract short getResourceType() throws Throwable;

    /**
     * After Object.clone the copy resets its own caches and drops the master curves, so it
     * rebuilds every curve lazily, while project and task handler stay shared references. Failures
     * from resetResource are rethrown wrapped in RuntimeException.
     */
    public Object clone() throws CloneNotSupportedException {
        SETeamResource tres = (SETeamResource) super.clone();
        try {
            tres.resetResource();
            tres.unalteredAvailability = null;
            tres.masterAvailability = null;
            tres.unalteredMaster = null;
            tres.masterAllocCurve = null;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        return tres;
    }

    /**
     * Reads the resource type again and clears the calendar, the project-scoped curves and both
     * defaults; the master curves and masterAllocCurve are kept.
     */
    public void resetResource() throws Throwable {
        resourceType = getResourceType();
        seCalendar = null;
        seUnusedAvailability = null;
        unalteredAvailability = null;
        defaultAllocation = -1.0;
        defaultAvailability = -1.0;
    }

    public SEProject getProject() {
        return project;
    }

    public NkCalendar getSECalendar() throws Throwable {
        if (seCalendar == null)
            seCalendar = getCalendar();

        return seCalendar;
    }

    /**
     * Clones the chosen cached curve so clipping leaves the cache alone, then clips at a whole
     * day. Backward resets from the day after clipDate, and forward resets up to clipDate, with
     * null as the other bound. Example: a julian value of 100.6 becomes 101 backward and 100
     * forward.
     */
    public NkCurve getProjectSpecificAvailability(NkTime clipDate, boolean ignoreMaster, boolean backward) throws Throwable {
        NkCurve availCurve = null;
        if (ignoreMaster)
            availCurve = getSEUnusedAvailability(backward);
        else
            availCurve = getMasterUnusedAvailability();

        NkCurve retCurve = (NkCurve) availCurve.clone();

        if (backward) {
            clipDate = new NkTime((int) clipDate.getJulian() + 1);
            retCurve.resetSegment(clipDate, null);
        }
        else {
            clipDate = new NkTime((int) clipDate.getJulian());
            retCurve.resetSegment(null, clipDate);
        }

        return retCurve;

    }

    /**
     * Forward passes start at the availability start, or NkTime.MIN_VALUE if there is none;
     * backward passes ignore it and start at NkTime.MIN_VALUE.
     */
    private NkTime getAvailStart(boolean backward) throws Throwable {
        NkTime start;
        if (!backward) {
            NkTime availStart = getAvailStart();
            start = (availStart == null)
                    ? NkTime.MIN_VALUE
                    : availStart;
        }
        else
            start = NkTime.MIN_VALUE;
        return start;
    }

    /**
     * Mirrors the start rule: only backward passes use the availability finish, and a missing
     * finish or a forward pass gives NkTime.MAX_VALUE.
     */
    private NkTime getAvailFinish(boolean backward) throws Throwable {
        NkTime finish;
        if (!backward)
            finish = NkTime.MAX_VALUE;
        else {
            NkTime availFinish = getAvailFinish();
            finish = (availFinish == null)
                    ? NkTime.MAX_VALUE
                    : availFinish;
        }
        return finish;
    }

    /**
     * The direction matters only on the first call, because the built curve is cached and returned
     * for either direction until it is reset or replaced. Example: availability 0.5 and own
     * allocation 0.8 give 0.4 inside the window.
     */
    public NkCurve getSEUnusedAvailability(boolean backward) throws Throwable {
        if (seUnusedAvailability == null) {
            seUnusedAvailability = new NkCurve(1, 0.0);

            NkTime start = getAvailStart(backward);
            NkTime finish = getAvailFinish(backward);

            seUnusedAvailability.setSegment(start, finish, 1.0, getSECalendar());

            //multiply curve by alloc factor to get avail
            NkCurve availCurve = getAvailCurve();
            seUnusedAvailability.scaleCurve(availCurve);

            NkCurve pAllocCurve = getAllocCurve(true);
            seUnusedAvailability.scaleCurve(pAllocCurve);
        }

        return seUnusedAvailability;
    }

    public void setSEUnusedAvailability(NkCurve curve) {
        this.seUnusedAvailability = curve;
    }

    /**
     * Built like the project curve, but over an unbounded window and with the scheduler project's
     * allocation for this resource.
     */
    public NkCurve getMasterUnusedAvailability() throws Throwable {
        if (masterAvailability == null) {
            masterAvailability = new NkCurve(1, 0.0);

            NkTime start = NkTime.MIN_VALUE;
            NkTime finish = NkTime.MAX_VALUE;

            masterAvailability.setSegment(start, finish, 1.0, getSECalendar());

            //multiply curve by alloc factor to get avail
            NkCurve availCurve = getAvailCurve();
            masterAvailability.scaleCurve(availCurve);
            masterAvailability.scaleCurve(getAllocCurve(false));
        }

        return masterAvailability;
    }

    public void setSEMasterUnusedAvailability(NkCurve curve) {
        this.masterAvailability = curve;
    }

    /**
     * Built the same way as getMasterUnusedAvailability but held in its own cache, so replacing
     * the master curve through its setter leaves this one unchanged.
     */
    NkCurve getUnAlteredMaster() throws Throwable {
        if (unalteredMaster == null) {
            unalteredMaster = new NkCurve(1, 0.0);

            NkTime start = NkTime.MIN_VALUE;
            NkTime finish = NkTime.MAX_VALUE;

            unalteredMaster.setSegment(start, finish, 1.0, getSECalendar());

            //multiply curve by alloc factor to get avail
            NkCurve availCurve = getAvailCurve();
            unalteredMaster.scaleCurve(availCurve);
            unalteredMaster.scaleCurve(getAllocCurve(false));
        }
        return unalteredMaster;
    }

    public void setUnalteredMaster(NkCurve curve) {
        unalteredMaster = curve;
    }

    /**
     * Fetched once from the project the scheduler holds, not from this resource's own project, and
     * kept across resetResource.
     */
    private NkCurve getMasterAllocCurve() throws Throwable {
        if (masterAllocCurve == null) {
            SEProject project = getTaskHandler().getScheduler().getProject();
            masterAllocCurve = project.getAllocCurve(this);
        }

        return masterAllocCurve;
    }

    /**
     * Also records both defaults as a side effect, and returns a clone so callers cannot change
     * the cached curve.
     */
    private NkCurve getUnalteredAvailability(boolean backward) throws Throwable {
        if (unalteredAvailability == null) {
            unalteredAvailability = new NkCurve(1, 0.0);

            NkTime start = getAvailStart(backward);
            NkTime finish = getAvailFinish(backward);

            unalteredAvailability.setSegment(start, finish, 1.0, getSECalendar());

            //multiply curve by alloc factor to get avail
            NkCurve availCurve = getAvailCurve();

            defaultAvailability = availCurve.getDefault();

            unalteredAvailability.scaleCurve(availCurve);

            NkCurve pAllocCurve = getAllocCurve(true);
            defaultAllocation = pAllocCurve.getDefault();

            unalteredAvailability.scaleCurve(pAllocCurve);
        }

        return (NkCurve) unalteredAvailability.clone();
    }

    /**
     * Applies the same whole-day clipping as getProjectSpecificAvailability to the unaltered
     * curves.
     */
    public NkCurve getProjectUnalteredAvail(NkTime start, boolean ignoreMaster, boolean backward) throws Throwable {

        NkCurve availCurve = (ignoreMaster)
                ? getUnalteredAvailability(backward)
                : getUnAlteredMaster();

        NkCurve retCurve = (NkCurve) availCurve.clone();

        if (backward) {
            start = new NkTime((int) start.getJulian() + 1);
            retCurve.resetSegment(start, null);
        }
        else {
            start = new NkTime((int) start.getJulian());
            retCurve.resetSegment(null, start);
        }

        return retCurve;
    }

    public SETaskHandler getTaskHandler() {
        return (project != null)
                ? project.getTaskHandler()
                : taskHandler;
    }

    /**
     * Reads the resource's own allocation curve, never the master one.
     */
    public double getDefaultAllocation() throws Throwable {
        if (defaultAllocation == -1.0)
            defaultAllocation = getAllocCurve(true).getDefault();

        return defaultAllocation;
    }

    public double getDefaultAvailability() throws Throwable {
        if (defaultAvailability == -1.0)
            defaultAvailability = getAvailCurve().getDefault();

        return defaultAvailability;
    }

    /**
     * resourceType starts as LABOR and changes only in resetResource, so this stays false until a
     * reset has read the type.
     */
    public boolean isCostOrExpense() {
        return (SETeamResource.EXPENSE == resourceType);
    }

    //------------------------------------------------------------------------------------------
    //
    //                  Private methods
    //
    //------------------------------------------------------------------------------------------
    private NkCurve getAllocCurve(boolean ignoreMasterSub) throws Throwable {
        // true selects the resource's own allocation curve; false selects the scheduler project's
        // allocation for this resource.
        return (ignoreMasterSub)
                ? getAllocCurve()
                : getMasterAllocCurve();
    }

    /**
     * Errors from the getters yield their text instead of propagating.
     */
    public String toString() {
        try {
            return "SETeamResource[" + getName() + "(" + getAvailStart() + "," + getAvailFinish() + ")]";
        } catch (Throwable throwable) {
            return throwable.toString();
        }
    }
}
