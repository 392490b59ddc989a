package com.alvanex.cse.datamodel;

import com.alvanex.cse.SEAutoScheduler;
import com.alvanex.cse.SESubnet;
import com.alvanex.cse.SETaskHandler;
import com.alvanex.cse.SchedulingFilter;
import com.alvanex.cse.collections.PriorityComparator;
import com.alvanex.cse.collections.SEAssignmentList;
import com.alvanex.cse.collections.SEConstraintList;
import com.alvanex.cse.collections.SEDependencyList;
import com.alvanex.cse.exceptions.SEInvalidDateException;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.interfaces.SEPriorityObject;
import com.alvanex.cse.util.DebugUtil;
import com.alvanex.cse.util.SECalendarUtil;
import com.alvanex.cse.util.SEDateUtil;
import com.alvanex.cse.util.SELogger;
import com.alvanex.cse.util.XMLEncoder;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.core.NkTime;

import java.util.Collections;
import java.util.Iterator;

/**
 * Abstract task used by the scheduling engine. Calculates the early and
 * late start/finish dates, the total float and the priority of a task
 * for recalculation and autoscheduling.
 */

public abstract class SETask
    extends SEObject
    implements SEPriorityObject, SEConstants {


    protected SEProject project;

    /**
     * Is this task in scheduling filter? If not, then autoscheduling
     * algorithms will not touch the task.
     */
    private boolean isTaskInFilter = true;

    //list of dependencies
    private SEDependencyList predDependencies = null, succDependencies = null;
    private boolean succDepsValid, predDepsValid;

    // storage for Scheduling Dates and values
    // Start and finish times for the task to be used by autoscheduling
    // early and late start and finish times
    private NkTime seStart, seFinish, seEarlyStart, seEarlyFinish, seLateStart,
        seLateFinish;
    private NkTime bestStart, bestFinish, remainingStart;

    private boolean startConstrained, finishConstrained;
    // set when the task's start or finish has been constrained;
    // used by comparePriority
    private boolean priorityStartConstrained, priorityFinishConstrained;

    //other task flags for auto scheduling - init in reset()
    private boolean hasFixedAssignment, isTask, isInStack, isVisited;
    private boolean hasNonCostResource;
    //these determine whether or not to autoschedule this task
    private boolean isLocked, isMilestone, isFixed;

    /**
     * null until hasETC() first computes it.
     */
    private Boolean hasETC; //cache
    private int pertType; //PERT type of the Task
    private int sePriority;
    private int seWBSSequence = -1; //used for tie-breaking of priority index
    /**
     * Stays -1 until initBuoyancy sets it.
     */
    private int buoyancy = -1;
    /**
     * succRef -1 means getNextSucc has not started a walk.
     */
    private int inList = 0, succRef = -1, order = -1;
    private int seDuration;
    private int seStatus;
    private long bestFit;
    private double seFloat;
    private NkCalendar calendar;

    public static final int
                        PERT_ROOT = 0, PERT_INTERIOR = 1, PERT_LEAF = 2,
                        PERT_SINGLE = 3;

    public static final int
        NOT_STARTED = 0,
        STARTED = 1,
        COMPLETED = 2;

    /**
     * Used when you only want to return values calculated from the database.
     **/
    public static final int  DO_NOT_REFRESH = 0;

    /**
     * Used when you want to re-calculate ALL values from the database.
     **/
    public static final int REFRESH_ALWAYS = 1;

    /**
     * Used to value ONLY if it has not already been refreshed.
     **/
    public static final int REFRESH_IF_INVALID = 2;

    /**
     * null until isExternalTask() computes it or setIsExternal sets it.
     */
    protected Boolean isExternal; //cache whether we're external

        // subnet the task belongs to
        private SESubnet subnet;

        public SETask(SEProject project) {
            this.project = project;
            // Julian 0 marks the dates as unset until getSEStart or getSEFinish loads them.
            seStart = new NkTime(0, 0);
            seFinish = new NkTime(0, 0);
        }

        public abstract String getName() throws Throwable;

        public abstract long getProjectId() throws Throwable;

        public abstract SEDependencyList getDependencies() throws Throwable;

        public abstract SEAssignmentList getAssignments() throws Throwable;

        public abstract SEConstraintList getConstraints() throws Throwable;

        // Start and Finish  dates - extracts from related objects when required
        public abstract NkTime getBaseStart() throws Throwable;

        public abstract NkTime getBaseFinish() throws Throwable;

        public abstract NkTime getStart() throws Throwable;

        public abstract NkTime getFinish() throws Throwable;

        public abstract NkTime getEarlyFinish() throws Throwable;

        public abstract NkTime getEarlyStart() throws Throwable;

        public abstract NkTime getLateStart() throws Throwable;

        public abstract NkTime getLateFinish() throws Throwable;

        public abstract double getBaseDuration() throws Throwable;

        public abstract double getDuration() throws Throwable;

        // other convenience methods
        public abstract boolean getBaseIsFixed() throws Throwable;

        public abstract boolean getIsFixed() throws Throwable;

        public abstract boolean getIsLocked() throws Throwable;

        public abstract boolean isProxy() throws Throwable;

        public abstract boolean getIsTask() throws Throwable;

        public abstract boolean getIsMilestone() throws Throwable;

        public abstract int getPriority() throws Throwable;

        // status of the task, values 0-2
        public abstract short getStatus() throws Throwable;

        protected abstract void setStart(NkTime d) throws Throwable;

        protected abstract void setFinish(NkTime d) throws Throwable;

        protected abstract void setEarlyStart(NkTime d) throws Throwable;

        protected abstract void setEarlyFinish(NkTime d) throws Throwable;

        protected abstract void setLateStart(NkTime d) throws Throwable;

        protected abstract void setLateFinish(NkTime d) throws Throwable;

        // returns true to indicate a fixed assignment
        protected abstract boolean getHasFixedAssign() throws Throwable;

        protected abstract boolean getHasNonCostResource() throws Throwable;

    /**
     * Returns the project that the task is part of.
     **/
    public SEProject getProject() {
        return project;
    }

    /**
     * provides an interface to the task-handler that is administering
     * this task.
     **/
    public SETaskHandler getTaskHandler() {
        return project.getTaskHandler();
    }

    /**
     * Sets the buoyancy to the number of predecessors of the task.
     **/
    public void initBuoyancy() throws Throwable {
        // Buoyancy starts as the number of resolvable predecessors and stays -1 until this is
        // called.
        setBuoyancy(getPredCount(REFRESH_ALWAYS));
    }

    /**
     * Sets the SEDuration to the task's duration, rounded to whole days.
     **/
    public void initSEDuration() throws Throwable {
        // Rounds half up. For example, 2.5 days gives 3 and 2.4 gives 2.
        seDuration = (int) (getDuration() + 0.5);
    }

    /**
     * Sets the Total Float for the task (in working days): the working
     * days between early start and late finish, less the working days
     * between early start and early finish, using the scheduling calendar.
     **/
    public void initSEFloat() throws Throwable {
        NkCalendar pCal = getSECalendar();

        // Without an early start or a late finish the float is 0. When they are equal, the float
        // is minus the early span. Otherwise it is the span to the late finish less the early
        // span; for example, 10 - 4 = 6.
        if(seEarlyStart == null || seLateFinish == null) {
            setTotalFloat(0.0);
            return;
        }
        int duration = SECalendarUtil.diffWorkday(pCal, seEarlyStart,
            seEarlyFinish);
        if(seEarlyStart.compareTo(seLateFinish) == 0) {
             setTotalFloat(-duration);
        }else {
            setTotalFloat(
                SECalendarUtil.diffWorkdayOfTimes(pCal, seEarlyStart,
                    seLateFinish) - duration);
        }
    }

    protected void setTotalFloat(double ttl) throws Throwable {
        seFloat = ttl;
    }

    /**
     * Retrieves and reduces the task buoyancy by 1.
     **/
    public int decrementBuoyancy() {
        // Returns the new value. For example, 2 predecessors give 1 and then 0.
        int iVal = getBuoyancy();
        iVal = iVal - 1;
        setBuoyancy(iVal);
        return iVal;
    }

    /**
     * Retrieves and increases the task buoyancy by 1
     **/
    public int incrementBuoyancy() {
        int iVal = getBuoyancy();
        iVal = iVal + 1;
        setBuoyancy(iVal);
        return iVal;
    }

    /**
     * Returns the SESubnet object.
     */
    public SESubnet getSubnet() {
        return subnet;
    }

    public void setSubnet(SESubnet pSubnet) {
        subnet = pSubnet;
    }

    protected NkTime getSubnetEarlyFinish() throws Throwable {
        // Returns null when the task belongs to no subnet.
        return(subnet != null) ? subnet.getEarlyFinish() : null;
    }

    protected NkTime getSubnetLateStart() throws Throwable {
        return(subnet != null) ? subnet.getLateStart() : null;
    }

    protected NkTime getSubnetFinish(boolean autoscheduling, int flagMask) throws Throwable {
        return(subnet != null) ?subnet.switchOriginalFinish(autoscheduling, flagMask) : null;
    }

    protected NkTime getSubnetStart(boolean autoscheduling, int flagMask) throws Throwable {
        return(subnet != null) ? subnet.switchOriginalStart(autoscheduling, flagMask) : null;
    }

    /**
     * Removes actuals from availability.
     **/
    public void removeActualsFromAvail(boolean isMaster,
        boolean backward) throws Throwable {

        SEAssignmentList assignments = getAssignments();
        for(int j = 0; j < assignments.size(); j++) {
            SEAssignment assign = assignments.getAssignment(j);
            assign.removeActualsFromAvail(isMaster, backward);
        }
    }

    /**
     * ReAdd unused availability
     **/
    private void updateUnusedAvailability(boolean isMaster,
        boolean backward) throws Throwable {

        SEAssignmentList assignments = getAssignments();
        for(int j = 0; j < assignments.size(); j++) {
            SEAssignment assign = assignments.getAssignment(j);
            assign.updateUnusedAvailability(isMaster, backward);
        }
    }

    /**
     * Method to update availability for locked tasks
     **/
    public void updateForLockedTasks(boolean isMaster,
        boolean backward) throws Throwable {

        SEAssignmentList assignments = getAssignments();
        for(int j = 0; j < assignments.size(); j++) {
            SEAssignment assign = assignments.getAssignment(j);
            assign.updateForLockedTasks(isMaster, backward);
        }
    }

    private boolean switchFixed(boolean autoscheduling,
                    int flagMask) throws Throwable {

        // Current values are used when PROGRESS is set in flagMask, when autoscheduling, or when
        // the task has no baseline.
        boolean progress = ((flagMask & PROGRESS) != 0) ||
            autoscheduling;

        return(progress || !this.isBaselined()) ? isFixed : (getBaseIsFixed());
    }

    public NkTime switchFinish(boolean autoscheduling,
                                    int flagMask) throws Throwable {

        boolean progress = ((flagMask & PROGRESS) != 0) ||
            autoscheduling;
        NkTime tmpDate;

        if(progress || !this.isBaselined()) {
            tmpDate = getSEFinish();
        } else {
            tmpDate = getBaseFinish();
            // A baselined task without a baseline finish falls back to the current finish.
            if(tmpDate == null) {
                tmpDate = getSEFinish();
            }
        }
        return tmpDate;
    }

    public NkTime switchStart(boolean autoscheduling,
                                   int flagMask) throws Throwable {

        boolean progress = ((flagMask & PROGRESS) != 0) ||
            autoscheduling;
        NkTime tmpDate;

        if(progress || !this.isBaselined()) {
            tmpDate = getSEStart();
        } else {
            tmpDate = getBaseStart();
            if(tmpDate == null) {
                tmpDate = getSEStart();
            }
        }
        return tmpDate;
    }

    /**
     * Provides a switch between SEDuration, and Baseline Duration
     * to return a relevant duration being used to calculate the
     * relevant start/finish times displayed by autoscheduling
     **/
    protected int switchDuration(boolean autoscheduling,
                                       int flagMask) throws Throwable {
        int result;
        boolean progress = ((flagMask & PROGRESS) != 0) ||
            autoscheduling;

        if(progress || !this.isBaselined()) {
            result = seDuration;
        } else {
            // A baseline duration is rounded half up, like initSEDuration.
            result = (int) (getBaseDuration() + 0.5);
        }
        return result;
    }

    /**
     * Get the next task that is not visited
     *
     *@param  refresh  (DO_NOT_REFRESH, REFRESH_ALWAYS, REFRESH_IF_INVALID)
     */
    public SETask getNextPred(int refresh) throws Throwable {
        // Does not advance. It returns the first predecessor not yet visited, so the caller has to
        // mark it visited or the same task comes back. Predecessors the task handler cannot
        // resolve are skipped.
        SEDependencyList pDependencies = getPredDependencies(refresh);
        int count = pDependencies.size();
        for(int i = 0; i < count; i++) {
            SEDependency depend = pDependencies.getDependency(i);
            SETask predTask = getTaskHandler().getTaskFromID(depend.
                getPredTaskId());
            if(predTask == null || predTask.isVisited()) {
                continue;
            }
            return predTask;
        }
        return null;
     }

    /**
     * Get the next Successor Task, advancing the successor reference
     *
     *@param  refresh  (DO_NOT_REFRESH, REFRESH_ALWAYS, REFRESH_IF_INVALID)
     */
    public SETask getNextSucc(int refresh) throws Throwable {
        SEDependencyList depList = getSuccDependencies(refresh);
        int count = depList.size();
        if(count == 0) {
            return null;
        }
        // succRef -1 means the walk has not started. The index is kept between calls and is not
        // reset here, so a new walk needs setSuccReference(-1).
        int sRef = getSuccReference();
        if(sRef == -1) {
            sRef = 0;
        }
        // Once every successor has been returned, each later call returns null.
        if(sRef == count) {
            return null;
        }
        // Reads by position, so the list must not be rebuilt in a different order during a walk.
        SEDependency dep = depList.getDependency(sRef);
        SETask succTask = dep.getSuccTask();
        sRef += 1;
        setSuccReference(sRef);
        return succTask;
    }

    /**
     * Calculates the late finish date for the task from the finish-on
     * constraint, the successor dependencies, the finish-not-later
     * constraint, the scheduling window, the imposed finish and the
     * subnet or deadend arc finish.
     *
     *@param  filter                       the (autoscheduling) filter for the session
     *
     **/
    public void calcLateFinish(SchedulingFilter filter,
                               boolean autoscheduling,
                               NkTime dangEF, //deadend arc end EarlyFinish date
                               int flagMask) throws Throwable {

        // Cleared first so that every return path leaves a value from this pass.
        seLateFinish = null;

        // Current dates are kept when PROGRESS is set in flagMask or when autoscheduling. Otherwise
        // completed tasks are recalculated like the rest.
        if((((flagMask & PROGRESS) != 0) || autoscheduling) &&
           seStatus == COMPLETED) {
            //the date doesnt change on a completed task
            seLateFinish = switchFinish(autoscheduling, flagMask);
            finishConstrained = true;
            priorityFinishConstrained = true;
            return;
        } else if(isLocked || !this.isTaskInFilter()) {
            //locked tasks and tasks outside the filter keep their dates
            seLateFinish = switchFinish(autoscheduling, flagMask);
            finishConstrained = true;
            priorityFinishConstrained = true;
            return;
        }

        NkCalendar pCal = getSECalendar();
        SEConstraintList constraints = getConstraints();
        //apply finish-on constraint regardless of started status
        NkTime minLF = constraints.getMinFON();
        // A finish-on constraint overrides the dependencies, the window and the imposed dates, and
        // stops the calculation here.
        if(minLF != null) {
            seLateFinish = new NkTime(pCal.prevWorktime(minLF));
            finishConstrained = true;
            priorityFinishConstrained = true;
            return;
        }
        SEDependencyList deps = this.getSuccDependencies(REFRESH_ALWAYS);
        int numDeps = deps.size();
        for(int j = 0; j < numDeps; j++) {
            SEDependency tmpDep = deps.getDependency(j);
            // Only FF and FS links bound the late finish. SS and SF links bound the late start.
            if(tmpDep.getSELinkType() == SEDependency.FF ||
               tmpDep.getSELinkType() == SEDependency.FS) {
                //by relationship
                NkTime tmpDate = tmpDep.calcLagTo(false, false);
                minLF = SEDateUtil.nullSafeMin(minLF, tmpDate);
            }
        }
        //apply finish-not-later constraint regardless of started status
        minLF = SEDateUtil.nullSafeMin(minLF, constraints.getMinFNL());

        // The window finish is applied only on passes that are not forward-first.
        boolean backward = (((flagMask & FORWARD) == 0) &&
                            !filter.isFirstPass());

        if(autoscheduling && backward) {
            //from scheduling window
            NkTime finish = filter.getFinishDate();
            if(finish != null) {
                NkTime finishWork = SECalendarUtil.finishWorktime(pCal, finish);
                // When finishWorktime gives null, the date is stripped to its day and moved to the
                // previous work time.
                if(finishWork == null) {
                    finishWork = SEDateUtil.stripTime(finish);
                    finishWork = new NkTime(pCal.prevWorktime(finishWork));
                }
                finish = finishWork;
                minLF = SEDateUtil.nullSafeMin(minLF, finish);
            }
        }

        SEAutoScheduler pScheduler = getTaskHandler().getScheduler();
        // An imposed project finish replaces the subnet and deadend arc bounds. Those bounds apply
        // only on forward-first passes, and SUBNETS chooses the subnet over dangEF.
        if(pScheduler.isFinishImposed()) {
            //from Project conditions
            minLF = SEDateUtil.nullSafeMin(minLF, pScheduler.getImposedFinish());
        } else if(((flagMask & FORWARD) != 0) || filter.isFirstPass()) {
            //from subnet or deadend arc
            if((flagMask & SUBNETS) != 0) { //task is in subnet
                minLF = SEDateUtil.nullSafeMin(minLF, getSubnetEarlyFinish());
            } else {
                minLF = SEDateUtil.nullSafeMin(minLF, dangEF);
            }
        }

        // Zero-duration tasks keep their exact time.
        if(minLF != null && switchDuration(autoscheduling, flagMask) > 0) {
            minLF = pCal.prevWorktime(minLF);
        }
        seLateFinish = minLF;

    }

    /**
     * Calculates the late start date for the task.
     * <pre>
     * Uses the LF calculated in calcLateFinish and sets the start as
     * LF - duration, limited by the successor dependencies and the
     * start-not-later constraint.
     *
     * LS is set independent of LF for:
     * 1. started and completed tasks
     * 2. locked tasks and tasks outside the filter
     * 3. start on constraints
     *
     *@param  filter                    the scheduling filter for this run
     *
     * </pre>
     **/
    public void calcLateStart(SchedulingFilter filter,
                              boolean autoscheduling,
                              int flagMask) throws Throwable {

        seLateStart = null;
        // A started task counts as start-constrained for scheduling, but only a completed task
        // counts as start-constrained for priority.
        if((((flagMask & PROGRESS) != 0) || autoscheduling) &&
            ((seStatus == STARTED) || (seStatus == COMPLETED))) {
            //started tasks do not change start date
            seLateStart = switchStart(autoscheduling, flagMask);
            startConstrained = true;
            if(seStatus == COMPLETED) {
                priorityStartConstrained = true;
            }
            return;
        } else if(isLocked || !this.isTaskInFilter()) {
            //locked tasks and tasks outside the filter keep their dates
            seLateStart = switchStart(autoscheduling, flagMask);
            startConstrained = true;
            priorityStartConstrained = true;
            return;
        }

        NkCalendar pCal = getSECalendar();
        SEConstraintList constraints = getConstraints();
        NkTime minLS = constraints.getMinSON();
        if(minLS != null) { //start on
            seLateStart = new NkTime(pCal.nextWorktime(minLS));
            startConstrained = true;
            priorityStartConstrained = true;
            return;
        }

        // The late start is late finish minus duration. If the late finish is null, only the
        // successor links and the start-not-later constraint bound it.
        int dayDur = switchDuration(autoscheduling, flagMask);
        if(seLateFinish != null) {
            if(dayDur > 0) {
                if(!autoscheduling) {
                    minLS = SECalendarUtil.subWorkday(pCal, seLateFinish, dayDur);
                } else if(isFixed) {
                    minLS = SECalendarUtil.subWorkday(pCal, seLateFinish, dayDur);
                } else {
                    //autoscheduling a variable task: on a backward pass a task
                    //with non-cost resources only reserves one day before LF
                    boolean isVariable = hasNonCostResource;
                    boolean backward = ((flagMask & FORWARD) == 0) && !filter.isFirstPass();
                    if(isVariable && backward) {
                        minLS = SECalendarUtil.subWorkday(pCal, seLateFinish, 1);
                    }else {
                        minLS = SECalendarUtil.subWorkday(pCal, seLateFinish, dayDur);
                    }
                }
            } else {
                // Zero duration: the late start equals the late finish.
                minLS = seLateFinish;
            }
        }

        SEDependencyList deps = this.getSuccDependencies(REFRESH_ALWAYS);
        int numDeps = deps.size();
        for(int j = 0; j < numDeps; j++) {
            SEDependency dep = deps.getDependency(j);
            int type = dep.getSELinkType();
            // Only SS and SF links bound the late start.
            if(type == SEDependency.SS ||type == SEDependency.SF ) {
                NkTime tmpDate = dep.calcLagTo(false, false);
                minLS = SEDateUtil.nullSafeMin(minLS, tmpDate);
            }
        }
        //apply start-not-later constraint
        minLS = SEDateUtil.nullSafeMin(minLS, constraints.getMinSNL());
        // Zero-duration tasks keep their exact time. All others are moved to the next work time.
        if(minLS != null && dayDur > 0) {
            minLS = new NkTime(pCal.nextWorktime(minLS));
        }
        seLateStart = minLS;
    }

    /**
     * Calculates the early start for the task.
     * <pre>
     * Started and completed tasks keep their start; for a started task with
     * non-cost resources the remaining start is calculated when autoscheduling
     * forward. Otherwise the early start comes from the start-on constraint,
     * the predecessor dependencies, the start-not-earlier constraint, the
     * as-of date, the scheduling window, the imposed start and the subnet
     * or deadend arc start.
     *</pre>
     **/
    public void calcEarlyStart(SchedulingFilter filter,
                               boolean autoscheduling,
                               NkTime dangLS, //deadend arc LS date
                               int flagMask) throws Throwable {

        SEAutoScheduler scheduler = getTaskHandler().getScheduler();
        boolean imposeStart = scheduler.isStartImposed();
        boolean isFirstPass = filter.isFirstPass();
        // isBackward is exactly the opposite of forward-first.
        boolean isBackward = (((flagMask & FORWARD) == 0) && !isFirstPass);

        seEarlyStart = null;
        NkTime maxES = null;

        NkCalendar calendar = this.getSECalendar();
        if((((flagMask & PROGRESS) != 0) || autoscheduling) &&
            ((seStatus == STARTED) || (seStatus == COMPLETED))) {
            maxES = switchStart(autoscheduling, flagMask);
            seEarlyStart = maxES;
            startConstrained = true;
            if(seStatus == COMPLETED) {
                priorityStartConstrained = true;
            }
            //started task with effort: calculate where the remaining work can start
            if(autoscheduling && !isBackward && seStatus == STARTED && hasNonCostResource) {
                // The remaining start is the latest of the current start, the window start, the
                // as-of date and, if imposed, the project start.
                NkTime remStart = maxES;
                remStart = SEDateUtil.nullSafeMax(remStart, filter.getStartDate());
                remStart = SEDateUtil.nullSafeMax(remStart, scheduler.getAsOfDate());
                if(imposeStart) {
                    remStart = SEDateUtil.nullSafeMax(remStart, scheduler.getImposedStart());
                }
                // Only when the filter honours constraints and dependencies on started tasks, and
                // work is still estimated, do all predecessor links (whatever their type) and the
                // start-on, start-not-earlier and start-not-later constraints raise the remaining
                // start.
                if(filter.honorConstraintsDepsOnStarted() && hasETC()) {
                    SEDependencyList deps = this.getPredDependencies(REFRESH_ALWAYS);
                    int numDeps = deps.size();
                    for(int i = 0; i < numDeps; i++) {
                        SEDependency tmpDep = deps.getDependency(i);
                        NkTime tmpDate = tmpDep.calcLagTo(true, false);
                        remStart = SEDateUtil.nullSafeMax(tmpDate, remStart);
                    }
                    SEConstraintList constraints = getConstraints();
                    remStart = SEDateUtil.nullSafeMax(constraints.getMinSON(), remStart);
                    remStart = SEDateUtil.nullSafeMax(constraints.getMaxSNE(), remStart);
                    remStart = SEDateUtil.nullSafeMax(constraints.getMinSNL(), remStart);
                }
                // remainingStart is written only when a value was found, and reset() clears it.
                if(remStart != null) {
                    remStart = new NkTime(calendar.nextWorktime(remStart));
                    remainingStart = remStart;
                }
            }
            return;
        } else if(isLocked || !this.isTaskInFilter()) {
            //locked tasks and tasks outside the filter keep their dates
            maxES = switchStart(autoscheduling, flagMask);
            seEarlyStart = maxES;
            startConstrained = true;
            priorityStartConstrained = true;
            return;
        }

        SEConstraintList constraints = getConstraints();
        maxES = constraints.getMinSON();
        // For an unstarted task a start-on constraint sets the early start directly.
        if(maxES != null) {
            maxES = new NkTime(calendar.nextWorktime(maxES));
            seEarlyStart = maxES;
            startConstrained = true;
            priorityStartConstrained = true;
            return;
        }

        // get ES for relationship
        SEDependencyList deps = this.getPredDependencies(REFRESH_ALWAYS);
        int numDeps = deps.size();
        for(int j = 0; j < numDeps; j++) {
            SEDependency dep = deps.getDependency(j);
            int type = dep.getSELinkType();
            // Only SS and FS links bound the early start.
            if(type == SEDependency.SS ||type == SEDependency.FS ) {
                NkTime tmpDate = dep.calcLagTo(true, false);
                maxES = SEDateUtil.nullSafeMax(maxES, tmpDate);
            }
        }

        // get from start-not-earlier constraint
        maxES = SEDateUtil.nullSafeMax(maxES, constraints.getMaxSNE());
        // get from as of date
        maxES = SEDateUtil.nullSafeMax(maxES, scheduler.getAsOfDate());

        // if autoscheduling forwards only
        if(autoscheduling && !isBackward) {
            //from scheduling window
            NkTime start = filter.getStartDate();
            if(start != null) {
                start = new NkTime(calendar.nextWorktime(start));
                maxES = SEDateUtil.nullSafeMax(maxES, start);
            }
        }

        // An imposed start replaces the subnet and deadend arc bounds. Those apply here only on
        // passes that are not forward-first, the opposite of calcLateFinish.
        if(imposeStart) {
            //Project conditions
            maxES = SEDateUtil.nullSafeMax(maxES, scheduler.getImposedStart());
        } else if(((flagMask & FORWARD) == 0) && !isFirstPass) {
            //from subnet or deadend arc
            if((flagMask & SUBNETS) != 0) { //task is in subnet
                maxES = SEDateUtil.nullSafeMax(maxES, getSubnetLateStart());
            } else {
                maxES = SEDateUtil.nullSafeMax(maxES, dangLS);
            }
        }

        // Zero-duration tasks keep their exact time.
        if(maxES != null && switchDuration(autoscheduling, flagMask) > 0) {
            //days of effort in task
            maxES = new NkTime(SECalendarUtil.nextWorkTime(calendar,
                                                           maxES, true));
        }
        seEarlyStart = maxES;
    }

    /**
     * Calculates the Early Finish for the task from the finish-on
     * constraint, the (remaining) early start plus duration, the
     * predecessor dependencies and the finish-not-earlier constraint.
     *
     *@param  filter                      the scheduling filter for this run
     **/
    public void calcEarlyFinish(SchedulingFilter filter,
                                boolean autoscheduling,
                                int flagMask) throws Throwable {

        seEarlyFinish = null;
        NkTime maxEF = null;
        // Only completed tasks keep their finish. A started task's early finish is still
        // recalculated.
        if((((flagMask & PROGRESS) != 0) || autoscheduling) &&
            (seStatus == COMPLETED)) {
            //completed tasks do not change finish date
            maxEF = switchFinish(autoscheduling, flagMask);
            seEarlyFinish = maxEF;
            finishConstrained = true;
            priorityFinishConstrained = true;
            return;
        } else if(isLocked || !this.isTaskInFilter()) {
            //locked tasks and tasks outside the filter keep their dates
            maxEF = switchFinish(autoscheduling, flagMask);
            seEarlyFinish = maxEF;
            finishConstrained = true;
            priorityFinishConstrained = true;
            return;
        }

        NkCalendar pCal = getSECalendar();
        SEConstraintList constraints = getConstraints();
        //apply finish-on constraint regardless of started status
        maxEF = constraints.getMinFON();
        if(maxEF != null) {
            maxEF = new NkTime(pCal.prevWorktime(maxEF));
            seEarlyFinish = maxEF;
            finishConstrained = true;
            priorityFinishConstrained = true;
            return;
        }

        // for variable tasks we need to calculate with the remaining start date.
        int durDelta = 0;
        // A remaining start, when set, replaces the early start as the base for the finish.
        NkTime minES = remainingStart;
        if(minES == null){
                minES = seEarlyStart;
        }else {
            durDelta =SECalendarUtil.diffWorkday(pCal, seEarlyStart, minES) - 1;
            if (durDelta < 0) {
                durDelta = 0;
            }
        }

        int dayDur = this.switchDuration(autoscheduling, flagMask);
        if(minES != null) {
            if(dayDur > 0) {
                if(!autoscheduling) {
                    maxEF = SECalendarUtil.addWorkday(pCal, minES, dayDur);
                } else if(isFixed) {
                    // Only fixed tasks under autoscheduling subtract durDelta. Outside
                    // autoscheduling the full duration runs from minES, even when that is the
                    // remaining start.
                    maxEF = SECalendarUtil.addWorkday(pCal, minES, dayDur - durDelta);
                } else {
                    //autoscheduling a variable task: on a forward pass a task
                    //with non-cost resources only reserves one day after ES
                    boolean isVariable = hasNonCostResource;
                    boolean backward = (((flagMask & FORWARD) == 0) && !filter.isFirstPass());
                    if(isVariable && !backward) {
                        maxEF = SECalendarUtil.addWorkday(pCal, minES, 1);
                    }else {
                        maxEF = SECalendarUtil.addWorkday(pCal, minES, dayDur);
                    }
                }
            } else {
                maxEF = minES;
            }
        }

        SEDependencyList deps = this.getPredDependencies(REFRESH_ALWAYS);
        int numDeps = deps.size();
        for(int j = 0; j < numDeps; j++) {
            SEDependency tmpDep = deps.getDependency(j);
            int type = tmpDep.getSELinkType();
            // SF and FF links bound the early finish. SS and FS links bound the early start in
            // calcEarlyStart.
            if(type == SEDependency.SF ||type == SEDependency.FF){
                //by relationship
                NkTime tmpDate = tmpDep.calcLagTo(true, false);
                maxEF = SEDateUtil.nullSafeMax(tmpDate, maxEF);
            }
        }
        //apply finish-not-earlier constraint regardless of started status
        maxEF = SEDateUtil.nullSafeMax(maxEF, constraints.getMaxFNE());
        // Zero-duration tasks keep their exact time.
        if(maxEF != null && dayDur > 0){
             maxEF = new NkTime(pCal.prevWorktime(maxEF));
        }
        seEarlyFinish = maxEF;
    }

    /**
     * Apply dates to a task after early start/early finish have been
     * calculated during autoschedule, depending on whether the start
     * and/or finish are constrained and whether the task is fixed.
     **/
    public void pullEarlyStart(NkTime initStart, // dangling arc early start
                               NkTime initLateStart,
                               SchedulingFilter filter,
                               boolean autoscheduling,
                               int flagMask,
                               boolean isMaster) throws Throwable {

        // forwardFirst is true when FORWARD is set in flagMask or on the filter's first pass. It
        // decides where a missing start is taken from, and autoRecalculate runs only when it is
        // true.
        boolean forwardFirst = (((flagMask & FORWARD) != 0) ||
                                filter.isFirstPass());
        boolean subnets = (flagMask & SUBNETS) != 0;
        int durDelta = 0;

        NkCalendar pCal = this.getSECalendar();
        NkTime earlyFinish = seEarlyFinish;

        // for variable tasks, we need to check the remaining start date.
        NkTime earlyStart = remainingStart;
        if(earlyStart == null){
            earlyStart = seEarlyStart;
        }else{
            // durDelta counts the working days already behind the remaining start, less one, and
            // never below 0. For example, if diffWorkday gives 4, durDelta is 3 and a 10-day fixed
            // task gets 10 - 3 = 7 days from the remaining start.
            durDelta = SECalendarUtil.diffWorkday(pCal, seEarlyStart, earlyStart) - 1;
            if (durDelta < 0) {
                durDelta = 0;
            }
        }
        NkTime tmpDate = null;
        NkTime eFinish = null;

        // task duration, can be zero
        int dayDur = switchDuration(autoscheduling, flagMask);
        // With a positive duration the start comes from the constrained side. With zero duration
        // the early finish is also used as the start.
        if(dayDur >0){
            if(startConstrained && finishConstrained) {
                //constrained by both start & finish
                tmpDate = earlyStart;
                eFinish = earlyFinish;
            } else if(startConstrained) {
                tmpDate = earlyStart;
                if(!isFixed && (autoscheduling)) {
                    eFinish = earlyFinish;
                } else {
                    // A fixed task, or any task outside autoscheduling, gets a finish of start
                    // plus the days still to run, moved back into work time and written straight
                    // to seEarlyFinish.
                    eFinish = SECalendarUtil.addWorkday(pCal, tmpDate, dayDur - durDelta);
                    if (dayDur > 0) {
                        eFinish = new NkTime(pCal.prevWorktime(eFinish));
                    }
                    seEarlyFinish = eFinish;
                }
            } else {
                if(!isFixed && autoscheduling) {
                     //variable duration: keep the early dates
                     tmpDate = earlyStart;
                     eFinish = earlyFinish;
                }else if(earlyFinish != null) {
                    //fixed duration: derive the start from the finish, but not
                    //earlier than the early start unless the finish is constrained
                    tmpDate = SECalendarUtil.subWorkday(pCal, earlyFinish, dayDur);
                    if(!finishConstrained) {
                        // When only the early dates bound the task, the start derived from the
                        // finish may not fall before the early start. A constrained finish may
                        // pull it earlier.
                        tmpDate = SEDateUtil.nullSafeMax(tmpDate, earlyStart);
                    }
                }
            }
        }else if(earlyFinish != null){
            tmpDate = earlyFinish;
        }

        // No early date bounded the task. Forward-first passes take the subnet start, initStart or
        // the scheduling window start. Other passes take the subnet late start or initLateStart.
        if(tmpDate == null) {
            if(forwardFirst) {
                if(subnets) {
                    tmpDate = getSubnetStart(autoscheduling, flagMask);
                } else if(hasNonCostResource) {
                        // A task with non-cost resources takes initStart even when the scheduling
                        // window has a start.
                        tmpDate = initStart;
                } else {  //Fall back to the scheduling window start
                    NkTime schedStart = filter.getStartDate();
                    if(schedStart == null) {
                        tmpDate = initStart;
                    } else {
                        tmpDate = new NkTime(pCal.nextWorktime(schedStart));
                    }
                }
            } else  if(subnets) {
                tmpDate = getSubnetLateStart();
            } else {
                //deadend arc
                tmpDate = initLateStart;
            }
            // Only fixed tasks, and tasks outside autoscheduling, get a finish derived from this
            // start. A variable task starts with finish equal to start until its assignments are
            // recalculated.
            if(isFixed || !autoscheduling) {
                if(dayDur > 0) {
                    eFinish = SECalendarUtil.addWorkday(pCal, tmpDate, dayDur);
                    eFinish = new NkTime(pCal.prevWorktime(eFinish));
                } else {
                    eFinish = tmpDate;
                }
            }
            if(eFinish == null) {
                eFinish = tmpDate;
            }
            seEarlyFinish = eFinish;
        }

        // Zero-duration tasks keep their exact time. All others are moved to the next work time.
        if(dayDur > 0) {
            tmpDate = SECalendarUtil.nextWorkTime(pCal, tmpDate, true);
        }

        // While a remaining start is set, seEarlyStart keeps the original start, and the remaining
        // start drives the checks below.
        if(remainingStart == null ) {
            seEarlyStart = tmpDate;
        }

        earlyFinish = seEarlyFinish;
        earlyStart = remainingStart;
        if(earlyStart == null) {
            earlyStart = seEarlyStart;
        }
        // A positive-duration task whose finish ended up before its start gets the working finish
        // of its start day.
        if(dayDur > 0 && earlyFinish.compareTo(earlyStart) < 0) {
            earlyFinish = SECalendarUtil.finishWorktime(pCal, earlyStart);
            seEarlyFinish = earlyFinish;
        }

        // Assignment-based recalculation runs only on forward-first passes and only for tasks in
        // the filter.
        if(autoscheduling && forwardFirst && this.isTaskInFilter()) {
            //recalculate variable and fixed if required
            autoRecalculate(filter, earlyStart, flagMask, isMaster);
        }

        // Runs last so that the spans of fixed assignments override the dates set above.
        if(!isMilestone) {
            earlyMustContainConstraints(autoscheduling, flagMask);
        }
    }

    /**
     * Apply dates to a task after late start/late finish have been
     * calculated during autoscheduling.
     **/
    public void pullLateFinish(NkTime maxDangFin, // deadend arc finish date
                               NkTime maxDangEF,
                               SchedulingFilter filter,
                               boolean autoschedule,
                               int flagMask,
                               boolean isMaster) throws Throwable {

        // Same test as in pullEarlyStart. Here it picks the late-finish fallback, and
        // backwardRecalculate runs only when it is false.
        boolean forwardFirst = (((flagMask & FORWARD) != 0) ||
                                filter.isFirstPass());
        boolean subnets = (flagMask & SUBNETS) != 0;
        NkCalendar pCal = getSECalendar();
        NkTime tmpDate = null;
        // task duration, can be zero
        int dayDur = switchDuration(autoschedule, flagMask);
        if(dayDur > 0){
            NkTime lStart = null;
            if(startConstrained && finishConstrained) {
                tmpDate = seLateFinish;
                lStart = seLateStart;
            }else if(finishConstrained) {
                tmpDate = seLateFinish;
                if(!isFixed && (autoschedule)) {
                    lStart = seLateStart;
                }else{
                    // For a fixed task, or outside autoscheduling, the late start is late finish
                    // minus duration, moved into work time and stored directly.
                    lStart = SECalendarUtil.subWorkday(pCal, tmpDate, dayDur);
                    if(dayDur > 0) {
                        lStart = new NkTime(pCal.nextWorktime(lStart));
                    }
                    seLateStart = lStart;
                }
            }else{
                if(!isFixed && (autoschedule)){
                    tmpDate = seLateFinish;
                    lStart = seLateStart;
                } else if(seLateStart != null) {
                    tmpDate = SECalendarUtil.addWorkday(pCal, seLateStart, dayDur);
                    // Unless the start is constrained, the finish derived from the late start may
                    // not pass the late finish.
                    if(!startConstrained) {
                        tmpDate = SEDateUtil.nullSafeMin(tmpDate, seLateFinish);
                    }
                }
            }
        } else if(seLateStart != null) {
            tmpDate = seLateStart;
        }

        // No late date bounded the task. Forward-first passes take the subnet early finish or
        // maxDangEF. Other passes take the subnet finish or maxDangFin. The late start is then
        // derived from it for fixed and variable tasks alike.
        if(tmpDate == null) {
            if(forwardFirst) {
                if(subnets) {
                    tmpDate = getSubnetEarlyFinish();
                } else {
                    tmpDate = maxDangEF;
                }
            }else if(subnets) {
                tmpDate = getSubnetFinish(autoschedule, flagMask);
            } else {
                tmpDate = maxDangFin;
            }
            NkTime minLS;
            if(dayDur > 0){
                minLS = SECalendarUtil.subWorkday(pCal, tmpDate, dayDur);
                minLS = new NkTime(pCal.nextWorktime(minLS));//shift into work time
            }else{
                minLS= tmpDate;
            }
            seLateStart = minLS;
        }

       // Zero-duration tasks keep their exact time. All others are moved back to the previous work
       // time.
       if (dayDur > 0) {
            tmpDate = new NkTime(pCal.prevWorktime(tmpDate));
       }
       seLateFinish = tmpDate;
       // A positive-duration task whose late start is after its late finish gets the working start
       // of the finish day.
       if (dayDur > 0 && seLateFinish.compareTo(seLateStart ) < 0) {
           seLateStart = SECalendarUtil.startWorktime(pCal, seLateFinish);
       }
       // Backward recalculation runs only when the pass is not forward-first, and only for tasks
       // in the filter.
       if(autoschedule && !forwardFirst && this.isTaskInFilter()) {
           backwardRecalculate(filter,seLateFinish, flagMask, isMaster);
       }

       if(!isMilestone) {
           lateMustContainConstraints(autoschedule, flagMask);
       }
    }

    private void lateMustContainConstraints(boolean autoscheduling,
                                                   int nFlagMask) throws Throwable {
        // Only tasks with a fixed assignment are adjusted.
        if(getSEHasFixedAssign()) {
            SEAssignmentList assignments = getAssignments();
            int count = assignments.size();
            if(count != 0) {
                boolean isFixed = switchFixed(autoscheduling, nFlagMask);
                int duration = switchDuration(autoscheduling, nFlagMask);
                NkTime tmpStart = seLateStart;
                NkTime tmpDate = seLateFinish;
                NkCalendar pCal = getSECalendar();
                NkTime assignStart = null, assignFinish = null;
                for(int i = 0; i < count; i++) {
                    SEAssignment assign = assignments.getAssignment(i);
                    int load = assign.switchPattern(autoscheduling, nFlagMask);
                    // Only assignments whose switched pattern is fixed count toward the span.
                    if(load == SEAssignment.LP_FIXED) {
                        assignStart = SEDateUtil.nullSafeMin(assign.switchStart(
                            autoscheduling, nFlagMask), assignStart);
                        assignFinish = SEDateUtil.nullSafeMax(assign.
                            switchFinish(autoscheduling, nFlagMask),
                                                              assignFinish);
                    }
                }
                // Only one side is adjusted. If the late finish moves, the start check is skipped.
                if(assignFinish != null && tmpDate.compareTo(assignFinish) < 0) {
                    seLateFinish = assignFinish;
                    if(isFixed || !autoscheduling) { //fixed duration: pull the start along
                        NkTime lateStart = SECalendarUtil.subWorkday(pCal,
                            assignFinish, duration);
                        lateStart = new NkTime(pCal.nextWorktime(lateStart));
                        seLateStart = lateStart;
                    }
                } else if(assignStart != null && tmpStart.compareTo(assignStart) > 0) {
                    seLateStart = assignStart;
                    if(isFixed || !autoscheduling) { //push back the finish
                        tmpDate = SECalendarUtil.addWorkday(pCal, assignStart,
                            duration);
                        tmpDate = new NkTime(pCal.prevWorktime(tmpDate));
                        seLateFinish = tmpDate;
                    }
                }
            }
        }
    }

    private void earlyMustContainConstraints(boolean autoscheduling,
                                             int flagMask) throws Throwable {
        if(getSEHasFixedAssign()) {
            NkCalendar pCal = getSECalendar();
            SEAssignmentList assignments = getAssignments();
            NkTime tmpDate = seEarlyStart;
            NkTime tmpFinish = seEarlyFinish;

            boolean isFixed = switchFixed(autoscheduling, flagMask);
            int dayDur;

            // A variable task being autoscheduled uses its current early span as its duration.
            if(autoscheduling && !isFixed) {
                dayDur = SECalendarUtil.diffWorkday(pCal, tmpDate, tmpFinish);
            } else {
                dayDur = switchDuration(autoscheduling, flagMask);
            }

            int count = assignments.size();
            if(count != 0) {
                NkTime assignStart = null, assignFinish = null;
                for(int i = 0; i < count; i++) {
                    SEAssignment assign = assignments.getAssignment(i);
                    if(assign.switchPattern(autoscheduling, flagMask) ==
                       SEAssignment.LP_FIXED) {
                        assignStart = SEDateUtil.nullSafeMin(assign.switchStart(
                            autoscheduling, flagMask), assignStart);
                        assignFinish = SEDateUtil.nullSafeMax(assign.
                            switchFinish(autoscheduling, flagMask),
                            assignFinish);
                    }
                }
                if(assignStart != null && tmpDate.compareTo(assignStart) > 0) {
                    seEarlyStart = assignStart;
                    if(isFixed || !autoscheduling) {
                        NkTime earlyFinish = SECalendarUtil.addWorkday(pCal,
                            assignStart, dayDur);
                        earlyFinish = new NkTime(pCal.prevWorktime(earlyFinish));
                        seEarlyFinish = earlyFinish;
                    }
                }
                // Both checks apply. If both fire on a fixed task, the start derived from the
                // finish check wins.
                if(assignFinish != null && tmpFinish.compareTo(assignFinish) < 0) {
                    seEarlyFinish = assignFinish;
                    if(isFixed || !autoscheduling) { //constraining start
                        tmpDate = SECalendarUtil.subWorkday(pCal, assignFinish,
                            dayDur);
                        tmpDate = new NkTime(pCal.nextWorktime(tmpDate));
                        seEarlyStart = tmpDate;
                    }
                }
            }
        }
    }

    private void autoRecalculate(SchedulingFilter filter,
                                 NkTime earlyStart,
                                 int flagMask,
                                 boolean isMaster) throws Throwable {

        // Milestones take earlyStart as their early finish and skip assignment recalculation.
        if(!isMilestone) { //not a milestone
            if(startConstrained || finishConstrained) { //if start or finish are constrained
                recalcConstrainedTask(filter, earlyStart, flagMask, isMaster);
            } else {
                if(isFixed) { //fixed duration
                    recalcFixedDurTask(filter, earlyStart, flagMask, isMaster);
                } else { //variable duration
                    recalcVarDurTask(filter, earlyStart, isMaster, (flagMask & PROGRESS) != 0);
                }
            }
        } else { // milestone
            seEarlyFinish = earlyStart;
        }
    }

    private void recalcVarDurTask(SchedulingFilter filter,
                                     NkTime earlyStart,
                                     boolean isMaster,
                                     boolean flag) throws Throwable {

        NkTime eStart = null;
        NkTime eFinish = null;
        NkCalendar pCal = getSECalendar();
        NkTime taskEFinish = seEarlyFinish;
        boolean notDone = true;

        // Each round recalculates every assignment from earlyStart and takes the earliest
        // assignment start and the latest assignment finish.
        while(notDone) {
            eStart = null;
            eFinish = null;

            SEAssignmentList assignments = getAssignments();
            for(int i = 0; i < assignments.size(); i++) {
                SEAssignment assign = assignments.getAssignment(i);
                assign.recalcVarAssign(filter, earlyStart, isMaster, flag, taskEFinish);
                eStart = SEDateUtil.nullSafeMin(assign.getSEStart(), eStart);
                eFinish = SEDateUtil.nullSafeMax(assign.getSEFinish(),
                                                 eFinish);
            }

            // The comparison uses dates only. The loop ends when no assignment has dates, when the
            // finish reaches the task's early-finish date, or when the start passes
            // NkTime.MAX_VALUE, in which case the result is discarded.
            if(eStart == null && eFinish == null) {
                notDone = false;
            }else if(eFinish != null  && eFinish.dateValue(false).compareTo(taskEFinish.dateValue(false))  < 0 ) {
                //move the early start one working day later and retry
                earlyStart =
                    new NkTime(pCal.nextWorktime(SECalendarUtil.addWorkday(pCal,
                    earlyStart, 1)));
                if(earlyStart.compareTo(NkTime.MAX_VALUE) > 0) {
                    eStart = null;
                    eFinish = null;
                    notDone = false;
                }
            } else {
                notDone = false;
            }
        }

        // Both dates are needed to change the task. Otherwise the early dates stay as they were.
        if(eStart != null && eFinish != null) {
            seEarlyStart = eStart;
            seEarlyFinish = eFinish;
        }
    }

    private void recalcFixedDurTask(SchedulingFilter filter,
                                    NkTime earlyStart,
                                    int flagMask,
                                    boolean isMaster) throws Throwable {

        // Every assignment is marked as fitting before the search starts.
        initSEAssignFits(); //set all fits to true
        NkTime eStart = earlyStart;
        NkTime eFinish = seEarlyFinish;
        // A task with a fixed assignment skips the search and keeps earlyStart and its current
        // early finish.
        if(!getSEHasFixedAssign()) {
            SEAssignmentList assignments = getAssignments();
            NkCalendar pCal = getSECalendar();
            int count = assignments.size();

            bestStart = null;
            bestFinish = null;
            // -1 means no best fit has been recorded yet.
            bestFit = -1;
            boolean flag = (flagMask & PROGRESS) != 0;
            boolean somethingFits = false;
            for(int i = 0; i < count; i++) {
                SEAssignment assign = assignments.getAssignment(i);
                boolean itFits = assign.recalcFixAssign(filter,
                    eStart, eFinish, seDuration, pCal, isMaster, flag);
                if(itFits) { //does the assignment span entire range?
                    somethingFits = true;
                    continue;
                } else {
                    NkTime sTime = assign.getSEStart();
                    NkTime fTime = assign.getSEFinish();
                    if(sTime == null || fTime == null) { //Does the assignment fit?
                        //No: remember the best fit found so far
                        calcBestFit(assign.getBestFit(),
                            assign.getBestStart(),
                            assign.getBestFinish());
                        continue;
                    } else { //Yes
                             //Extend the dates if necessary
                        eStart = sTime;
                        eFinish = fTime;
                        somethingFits = true;
                    }
                }
                // After the dates are extended, the search starts again so that every assignment
                // is checked against the wider range. A single assignment has nothing left to
                // check.
                if(count == 1) { //stop searching if only 1
                    break;
                }
                //restart the search with the extended dates
                i = -1;
            }

            // If none of the assignments fit, the best-fit dates are used. If no best fit was
            // recorded they are null, and the task dates stay unchanged.
            if(!somethingFits) {
                //If nothing fits, then use the best fit dates
                eStart = bestStart;
                eFinish = bestFinish;
            }
        }

        if(eStart != null && eFinish != null) {
            seEarlyStart = eStart;
            seEarlyFinish = eFinish;
        }
    }

    /**
     * Set the start and finish dates for a task that is being auto-scheduled.
     * Only for fixed task
     */
    public void setAutoDates(boolean backward) throws Throwable {

        // Only fixed non-milestones are written. A backward pass writes the late dates, any other
        // pass the early dates.
        if(isFixed && !isMilestone) {
            NkTime nStart = (!backward) ? seEarlyStart : seLateStart;
            NkTime nFinish = (!backward) ? seEarlyFinish : seLateFinish;
            // A hook called before the setters. It does nothing here.
            setStartChangeDuration(true);
            if(nStart != null){
                 setSEStart(nStart);
            }
            if(nFinish != null){
                 setSEFinish(nFinish);
            }
        }
    }

    /**
     * Sets the assignment estimate patterns between the (remaining) early
     * start and the early finish, or sets the task dates when there is no
     * effort to allocate.
     **/
    public void setEstCurvePatterns(boolean autoschedule,
                                    boolean resConstraints,
                                    boolean forceUseEst,
                                    boolean isMaster,
                                    boolean schedAssgnOnLockedTasks) throws
        Throwable {

        // Skips completed tasks, tasks outside the filter, and locked tasks. A locked task is
        // still handled when assignments on locked tasks may be scheduled and it is not external.
        if((isLocked && ((!schedAssgnOnLockedTasks) || isExternalTask())) ||
           seStatus == COMPLETED || !(isTaskInFilter)) {
            //don't touch completed tasks
            return;
        }

        // Patterns run from the remaining start when one is set.
        NkTime start = (remainingStart != null) ? remainingStart : seEarlyStart;
        // Reversed early dates stop the whole run with an exception, not just this task.
        if(start.compareTo(seEarlyFinish) > 0) {
            //task has reversed early dates
            throw new SEInvalidDateException("IDR_DATE_ERROR_IN_AUTOSCHEDULE");
        }

        if(!isMilestone) { //milestones don't assign resources

            SEAssignmentList assignments = getAssignments();
            int count = assignments.size();
            if(count != 0 && this.hasNonCostResource) {

                    for(int j = 0; j < count; j++) {
                        SEAssignment assign = assignments.getAssignment(j);
                        assign.setEstPattern(autoschedule, resConstraints, start, seEarlyFinish,
                                forceUseEst, isMaster);
                        // Availability is updated right after each assignment's pattern, before
                        // the next assignment is handled.
                        if(autoschedule && resConstraints) {
                            assign.updateUnusedAvailability(isMaster, false);
                        }
                    }
                    // Marks the start and finish as unset, so the next getSEStart or getSEFinish
                    // reloads them from the task.
                    setStartFinishInvalid();

            } else if(count != 0) {// cost (and expense) resources
                    boolean costAssign = false;
                    for(int k = 0; k < count; k++) {
                        SEAssignment assign = assignments.getAssignment(k);
                        SETeamResource pTeamResource = assign.getSETeamResource();
                        if(pTeamResource.isCostOrExpense()) { //then it IS a cost resource
                            costAssign = assign.setEstPattern(autoschedule, resConstraints,
                                    start, seEarlyFinish, forceUseEst, isMaster) || costAssign;
                        }
                    }
                    // Dates are set directly only when no cost assignment set a pattern and the
                    // task is not started.
                    if(!costAssign && seStatus != STARTED) {
                        //don't set dates on started tasks
                        setStartChangeDuration(true);
                        setSEStart(start);
                        setSEFinish(seEarlyFinish);
                    }
            } else { //no effort allocation
                // A started task without assignments keeps its dates.
                if(seStatus != STARTED) {
                    setStartChangeDuration(true);
                    setSEStart(start);
                    setSEFinish(seEarlyFinish);
                }
            }
        } else { //this is a milestone
            setStartChangeDuration(true);
            setSEStart(start);
            setSEFinish(seEarlyFinish);
        }
    }

    public void setBackCurvePatterns(boolean autoschedule,
                                     SchedulingFilter filter,
                                     boolean flag,
                                     boolean isMaster) throws Throwable {

        // don't touch completed tasks
        boolean schedLockedTaskAssns = filter.schedAssignOnLockedTasks();
        // Same skip rules as setEstCurvePatterns, using the filter's setting for locked tasks.
        if((isLocked && ((!schedLockedTaskAssns) || isExternalTask())) ||
           seStatus == COMPLETED || !(isTaskInFilter)) {
            return;
        }

        if(seLateStart.compareTo(seLateFinish) > 0) {
            throw new SEInvalidDateException("IDR_DATE_ERROR_IN_AUTOSCHEDULE");
        }

        if(!isMilestone) { //milestones don't assign resources
            SEAssignmentList assignments = getAssignments();
            int count = assignments.size();
            if(count != 0 && this.hasNonCostResource) {
                boolean resConstraints = filter.getUseResourceConstraints();
                NkTime finish = filter.getFinishDate();
                NkCalendar cal = getSECalendar();
                for(int j = 0; j < count; j++) {
                    SEAssignment assign = assignments.getAssignment(j);
                    NkTime dtStart = seLateStart;
                    NkTime dtFinish = seLateFinish;
                    // For a locked task, each assignment runs from after its actuals to the window
                    // finish, and never before its own start.
                    if(isLocked && schedLockedTaskAssns) {
                        // start after the actuals
                        NkTime dtActThru = assign.getActThru();
                        if (dtActThru != null) {
                            dtStart = SEDateUtil.nullSafeMax(dtStart, cal.nextWorktime(dtActThru));
                        }
                        // not later than the scheduling window finish
                        dtFinish = SEDateUtil.nullSafeMin(finish, seLateFinish);
                        // but not earlier than the start we just calculated
                        dtFinish = SEDateUtil.nullSafeMax(dtStart, dtFinish);
                        // shift earlier into work time
                        NkTime dtTemp = SECalendarUtil.finishWorktime(cal, dtFinish);
                        if(dtTemp ==  null) {
                            dtTemp = SEDateUtil.stripTime(dtFinish);
                            dtTemp = cal.prevWorktime(dtTemp);
                        }
                        dtFinish = dtTemp;
                    }
                    assign.setEstPattern(autoschedule, resConstraints, dtStart, dtFinish, flag, isMaster);
                    if(autoschedule && resConstraints) {
                        assign.updateUnusedAvailability(isMaster, true);
                    }
                }
                setStartFinishInvalid(); //force start/finish refresh next time
            } else if(seStatus != STARTED || this.hasNonCostResource) {
                setStartChangeDuration(true);
                setSEStart(seLateStart);
                setSEFinish(seLateFinish);
            }
        } else { // milestone
            setStartChangeDuration(true);
            setSEStart(seLateStart);
            setSEFinish(seLateFinish);
        }
    }

    private SEDependencyList getSEDependencies(int depRelation) throws
        Throwable {

        SEDependencyList deps = new SEDependencyList();
        long id = this.getId();
        for(Iterator i = this.getDependencies().iterator(); i.hasNext();) {
            SEDependency dependency = (SEDependency) i.next();
            //create a list of dependencies for the relation requested
            if(
            //get all dependencies
            (depRelation == SEDependency.UNKNOWN) ||
            //get only immediate predecessors
                ((depRelation == SEDependency.PREDECESSOR) && (dependency.getSuccTaskId() == id)) ||
            //get only immediate successors
                ((depRelation == SEDependency.SUCCESSOR) && (dependency.getPredTaskId() == id))) {
                SETask predTask = dependency.getPredTask();
                SETask succTask = dependency.getSuccTask();

                // A dependency with an end that cannot be resolved is marked external and left
                // out, so pred and succ counts, and therefore buoyancy and PERT type, ignore it.
                if(predTask != null && succTask != null) {
                    deps.add(dependency);
                }else {
                    //setting external flag
                     dependency.setExternal(true);
                }
            }
        }
        return deps;
    }

    private SEDependencyList getPredDependencies(int refresh) throws
        Throwable {

        // The list is rebuilt when none is cached, on REFRESH_ALWAYS, or on REFRESH_IF_INVALID
        // while marked invalid. reset() drops the cache.
        if(predDependencies == null ||
           refresh == REFRESH_ALWAYS ||
           (refresh == REFRESH_IF_INVALID && !predDepsValid)) {
            predDependencies = getSEDependencies(SEDependency.PREDECESSOR);
            predDepsValid = true;
        }
        return predDependencies;
    }

    public SEDependencyList getSuccDependencies(int refresh) throws
        Throwable {

        if(succDependencies == null ||
           refresh == REFRESH_ALWAYS ||
           (refresh == REFRESH_IF_INVALID && !succDepsValid)) {
            succDependencies = getSEDependencies(SEDependency.SUCCESSOR);
            succDepsValid = true;
        }
        return succDependencies;
    }

    public void removeFixedAssignments(boolean isMaster,
                                       boolean backward) throws Throwable {

        if(getSEHasFixedAssign()) {
            SEAssignmentList assignments = getAssignments();
            for(int j = 0; j < assignments.size(); j++) {
                SEAssignment assign = assignments.getAssignment(j);
                if(assign.getEstPattern() == SEAssignment.LP_FIXED) {
                    assign.removeFixedAssignments(isMaster, backward);
                }
            }
        }
    }

    protected void setStartChangeDuration(boolean bVal) throws Throwable{
    //no-op by default
    }

    public void setEarlySchedule() throws Throwable {
        this.setEarlyStart(seEarlyStart);
        this.setEarlyFinish(seEarlyFinish);
    }

    public void setLateSchedule() throws Throwable {
        this.setLateStart(seLateStart);
        this.setLateFinish(seLateFinish);
    }

    /**
     * Retrieves the standard calendar of the scheduler.
     **/
    public NkCalendar getSECalendar() {
        // The calendar is cached until reset() clears it.
        if(calendar == null) {
            calendar =
                getTaskHandler().getScheduler().getStandardCalendar();
        }
        return calendar;
    }

    private void initSEAssignFits() throws Throwable {
        SEAssignmentList assignments = getAssignments();
        for(int i=0; i<assignments.size(); i++) {
            SEAssignment assign = assignments.getAssignment(i);
            assign.setSEAssignFits(true);
        }
    }

    public int getPredCount(int refresh) throws Throwable{
        SEDependencyList pDeps = getPredDependencies(refresh);
        return pDeps.size();
    }

    public int getSuccCount(int refresh) throws Throwable{
        SEDependencyList pDeps = getSuccDependencies(refresh);
        return pDeps.size();
    }


    /**
     * Recalculates an unlocked task from its assignments. When the
     * assignments yield a finish, the estimate patterns are reset to it,
     * and a fixed task gets the new finish date.
     * */
    public void recalculate(boolean autoschedule) throws Throwable{

       // Locked tasks are not recalculated.
       if(!getIsLocked()){

          NkTime currFinish = getFinish();
          NkTime start = getStart();
          if(start == null){
                throw new SEInvalidDateException("IDR_INVALID_TASK_START");
          }

          // Runs after start and finish are read, so the cached flags are refreshed before the
          // assignments are recalculated.
          reset();

          NkTime finish = null;
          boolean flag = getTaskHandler().getScheduler().isFlagSet(PROGRESS);

          SEAssignmentList assignments = getAssignments();
          int count = assignments.size();
          for(int i=0; i<count; i++) {
               SEAssignment assign = assignments.getAssignment(i);
               // The new finish is the latest finish returned by any assignment.
               finish = SEDateUtil.nullSafeMax(finish,
                         assign.recalculate(autoschedule, flag, start, currFinish));
          }

          boolean durChanged = true;
          // If no assignment returns a finish, the current finish is kept and the patterns are not
          // reset.
          if(finish == null) {
               finish = currFinish;
               durChanged = false;
          }
          if(durChanged) {
               for(int i=0; i<count; i++) {
                    SEAssignment assign = assignments.getAssignment(i);
                    assign.setEstPattern(autoschedule, false, start, finish, flag, false);
               }
          }

          // Only fixed tasks get the new finish written to the task.
          if(getIsFixed() && finish != null) {
            setStartChangeDuration(true);
            setFinish(finish);
          }
       }
    }

    /**
     * Resets the cached scheduling state from the task's values.
     **/

    public void reset() throws Throwable {
        // The cached lists and calendar are dropped so they are rebuilt from current data.
        predDependencies = null;
        succDependencies = null;
        calendar = null;
        setSEIsLocked();
        hasFixedAssignment = getHasFixedAssign();
        hasNonCostResource = getHasNonCostResource();
        seStatus = getStatus();
        isFixed = getIsFixed();
        isMilestone = getIsMilestone();
        isTask = getIsTask();
        sePriority = getPriority();
        // Clears the scheduling constraint flags only. The priority flags, buoyancy, visited state
        // and the hasETC and isExternal caches are left as they are.
        startConstrained = false;
        finishConstrained = false;
        // Julian 0 marks the start and finish as unset for getSEStart and getSEFinish.
        seStart = new NkTime(0, 0);
        seFinish = new NkTime(0, 0);
        remainingStart = null;
    }

    public void setIsTaskInFilter(boolean bVal) {
        isTaskInFilter = bVal;
    }

    public boolean isTaskInFilter() throws Throwable {
        return isTaskInFilter;
    }

    private void recalcConstrainedTask(SchedulingFilter filter,
                                       NkTime dTime,
                                       int nFlagMask,
                                       boolean isMaster) throws Throwable {

        // Nothing to do when both ends are constrained or the task is fixed.
        if(startConstrained && finishConstrained || isFixed) {
            return;
        }

        boolean flag = (nFlagMask & PROGRESS) != 0;
        if(startConstrained) { //if start constrained
            SEAssignmentList assignments = getAssignments();
            // The early finish can only move later, to the latest assignment finish.
            NkTime eFinish = seEarlyFinish;

            for(int i = 0; i < assignments.size(); i++) {
                SEAssignment pAssign = assignments.getAssignment(i);
                pAssign.recalcVarAssign(filter, dTime, isMaster, flag, eFinish);
                eFinish = SEDateUtil.nullSafeMax(pAssign.getSEFinish(), eFinish);
            }
            seEarlyFinish = eFinish;
        }else{ // if finish constrained
            recalcVarDurTask(filter, dTime , isMaster, flag);
        }
    }

    public void setIsLocked(boolean bVal) {
        isLocked = bVal;
    }

    public boolean isConstrained() {
         // Constrained means both ends are constrained, or one end is constrained and the task is
         // fixed.
         return(startConstrained && finishConstrained) || ((startConstrained ||
            finishConstrained) && isFixed);
    }

    // an unset start (julian 0) is loaded from getStart()
    public NkTime getSEStart() throws Throwable {
        if(seStart.getJulian() == 0.0) {
            seStart = getStart();
        }
        return seStart;
    }
    // an unset finish (julian 0) is loaded from getFinish()
    private NkTime getSEFinish() throws Throwable {
        if(seFinish.getJulian() == 0.0) {
            seFinish = getFinish();
        }
        return seFinish;
    }

    private void setSEStart(NkTime start) throws Throwable {
        seStart = start;
        setStart(seStart);
    }

    private void setSEFinish(NkTime finish) throws Throwable {
        seFinish = finish;
        setFinish(seFinish);
    }

    private void setStartFinishInvalid() {
        seStart = new NkTime(0,0);
        seFinish = new NkTime(0,0);
    }

    public void calcSEDuration() {
        // Unlike initSEDuration, this counts the working days between the current early dates.
        seDuration = SECalendarUtil.diffWorkday(getSECalendar(), seEarlyStart, seEarlyFinish);
    }

    private void calcBestFit(long best, NkTime start, NkTime finish) {
        // A lower fit value wins, and the first candidate is always taken. For example, fits 5
        // then 3 keep 3. A second 3 replaces it only if its finish is earlier.
        if(bestFit >= 0 && best >= bestFit){
            if(best == bestFit && finish.compareTo(bestFinish) < 0){
                // this is a tie break if their best fits are identical,
                // choose the earliest
                bestFit = best;
                bestStart = start;
                bestFinish = finish;
            }
        }else{
            bestFit = best;
            bestStart= start;
            bestFinish = finish;
        }
    }

    /**
     * Returns the PERT type of the task.
     */
    public int getPERTType() {
        return pertType;
    }

    /**
     * Sets the PERT type to the task based on its position in the
     * task dependency hierarchy
     **/
    public void setPERTType() throws Throwable {
        // No predecessors and no successors gives SINGLE. No predecessors gives ROOT, no
        // successors gives LEAF, otherwise INTERIOR.
        pertType = PERT_INTERIOR;
        int predCount = getPredCount(REFRESH_ALWAYS);
        int succCount = getSuccCount(REFRESH_ALWAYS);
        if(predCount == 0 && succCount == 0) {
            pertType  = PERT_SINGLE;
        } else if(predCount == 0) {
            pertType  = PERT_ROOT;
        } else if(succCount == 0) {
            pertType  = PERT_LEAF;
        }
    }

    /**
     * Sorts the task's successors and predecessors in descending order
     * of priority.
     **/
    public void sequenceDependencies() throws Throwable {
        getSuccDependencies(REFRESH_ALWAYS);
        getPredDependencies(REFRESH_ALWAYS);

        // Sorting ascending and then reversing gives descending order. The sort acts on the cached
        // lists, so a later REFRESH_ALWAYS fetch, as in the calc methods, rebuilds them unsorted.
        Collections.sort(succDependencies, new PriorityComparator());
        Collections.reverse(succDependencies);
        Collections.sort(predDependencies, new PriorityComparator());
        Collections.reverse(predDependencies);
    }

    private void backwardRecalculate(SchedulingFilter filter,
                                     NkTime dTime,
                                     int flagMask,
                                     boolean isMaster) throws Throwable {

        boolean flag = (flagMask & PROGRESS) != 0;

        // if this is not a milestone
        if(!isMilestone) {
            if(startConstrained || finishConstrained) {// if start or finish are constrained
                recalcBackConstrainedTask(filter, dTime, flagMask, isMaster);
            } else { // not a constrained task
                if(isFixed) { //fixed duration
                    recalcBackFixedDurTask(filter, dTime, flagMask, isMaster);
                } else { //variable duration
                    recalcBackVarDurTask(filter, dTime, isMaster, flag);
                }
            }
        } else {
            // milestones
            seLateStart = dTime;
        }
    }

    private void recalcBackConstrainedTask(SchedulingFilter filter,
                                           NkTime dTime,
                                           int nFlagMask,
                                           boolean isMaster) throws Throwable {

        // Also returns when both ends are constrained, because that case includes
        // startConstrained.
        if(startConstrained || isFixed) {
            return;
        }

        //if finish constrained
        boolean flag = (nFlagMask & PROGRESS) != 0;
        recalcBackVarDurTask(filter, dTime, isMaster, flag);
    }

    private void recalcBackFixedDurTask(SchedulingFilter filter,
                                        NkTime dTime,
                                        int nFlagMask,
                                        boolean isMaster) throws Throwable {

        initSEAssignFits();

        // The search starts from dTime as the late finish, not from seLateFinish.
        NkTime lFinish = dTime;
        NkTime lStart = seLateStart;
        boolean somethingFits = false ;

        if(!getSEHasFixedAssign()) {
            boolean flag = (nFlagMask & PROGRESS) != 0;
            SEAssignmentList assignments = getAssignments();
            NkCalendar pCal = getSECalendar();
            int count = assignments.size();

            // Loop through the list of assignments to calculate
            // the late dates of the task.

            bestStart = null;
            bestFinish = null;
            bestFit = -1;

            for(int i = 0; i < count; i++) {
                SEAssignment assign = assignments.getAssignment(i);
                boolean itFits = assign.recalcBackFixAssign(filter,
                                              lStart, lFinish, seDuration, pCal, isMaster, flag);
                if(itFits) {// does the assignment span entire range?
                    somethingFits = true;
                    continue;
                } else {
                    NkTime sTime = assign.getSEStart();
                    NkTime fTime = assign.getSEFinish();
                    if(sTime == null || fTime == null) { // Does the assignment fit?
                        // No: remember the best fit found so far
                        calcBestFit(assign.getBestFit(),
                                    assign.getBestStart(),
                                    assign.getBestFinish());
                        continue;
                    } else {
                        // Yes
                        // Extend the dates if necessary
                        lStart = sTime;
                        lFinish = fTime;
                        somethingFits = true;
                    }
                }
                if(count == 1) {
                    // only 1 assignment, stop processing assignments here
                    break;
                }
                // restart the search with the extended dates
                i = -1;
            }
        }

        //If a date range has not been found
        if(!somethingFits) {
            lStart = bestStart;
            lFinish = bestFinish;
        }

        if(lStart != null && lFinish != null) {
            seLateStart = lStart;
            seLateFinish = lFinish;
        }
    }

    private void recalcBackVarDurTask(SchedulingFilter filter,
                                         NkTime dTime,
                                         boolean isMaster,
                                         boolean flag) throws Throwable {

        NkTime lStart = null;
        NkTime lFinish = null;
        SEAssignmentList assignments = getAssignments();

        NkCalendar pCal = getSECalendar();
        boolean notDone = true;
        // Mirror of recalcVarDurTask. While the earliest assignment start falls on a day after the
        // late start, the late finish steps one working day earlier. Past NkTime.MIN_VALUE the
        // result is discarded.
        while(notDone) {
            lStart = null;
            lFinish = null;

            for(Iterator i = assignments.iterator(); i.hasNext();) {
                SEAssignment assign = (SEAssignment) i.next();
                assign.recalcBackVarAssign(filter, dTime, isMaster, flag, seLateStart);
                //extend the date range to the assignment dates

                lStart = SEDateUtil.nullSafeMin(assign.getSEStart(), lStart);
                lFinish = SEDateUtil.nullSafeMax(assign.getSEFinish(),
                                                 lFinish);
            }
            if(lStart == null && lFinish == null) {
                notDone = false;
            }else if(lStart != null  &&
                     lStart.dateValue(false).compareTo(seLateStart.dateValue(false)) > 0 ) {
                //move the late finish one working day earlier and retry
                dTime =
                    new NkTime(pCal.prevWorktime(
                        new NkTime(
                        SECalendarUtil.subWorkday(pCal, dTime, 1).dateValue(false))));
                if(dTime.compareTo(NkTime.MIN_VALUE) < 0) {
                    lStart = null;
                    lFinish = null;
                    notDone = false;
                }
            } else {
                notDone = false;
            }
        }
        if(lStart != null && lFinish != null) {
            seLateStart = lStart;
            seLateFinish = lFinish;
        }
    }

    /**
     * Set whether or not the task is locked. A task is locked if it is
     * locked itself or if it is external.
     **/
    public void setSEIsLocked() throws Throwable {
        isLocked = getIsLocked() || isExternalTask();
    }

    /**
     * Clears the start and finish constrained flags of the task.
     */
    public void clearStartFinishConstraints() {
        startConstrained = false;
        finishConstrained = false;
    }

    public void setRemainingStart(NkTime date){
        remainingStart = date;
    }

    public boolean getSEHasFixedAssign() {
        return hasFixedAssignment;
    }

    public boolean getSEIsLocked() {
        return isLocked;
    }

    public boolean isExternalTask() throws Throwable {
        if(isExternal == null) {
            // A task with no project is treated as external. Otherwise it is internal only when
            // the scheduler schedules its project. The result is cached, and setIsExternal
            // overrides it.
            isExternal = Boolean.TRUE;   // default: external
            SEProject project = this.getProject();
            if(project != null){
                SEAutoScheduler sched = getTaskHandler().getScheduler();
                if(sched.isScheduled(project.getId())){
                    // project is scheduled
                    isExternal = Boolean.FALSE;
                }
            }
        }
        return isExternal.booleanValue(); // cached value
    }

    public void setInStack(boolean bVal) {
        isInStack = bVal;
    }

    public void setVisited(boolean bVal) {
        isVisited = bVal;
    }

    public void setOrder(int iVal) {
        order = iVal;
    }

    public void setSEWBSSequence(int index) {
        seWBSSequence = index;
    }

    public void setInList(int iVal) {
        inList = iVal;
    }

    public void setSuccReference(int iVal) {
        succRef = iVal;
    }

    protected void setBuoyancy(int iVal) {
        buoyancy = iVal;
    }

    public boolean isInStack() {
        return isInStack;
    }

    public boolean isVisited() {
        return isVisited;
    }

    public int getOrder() {
        return order;
    }

    public int getSEWBSSequence(){
        return(seWBSSequence);
    }

    public int getInList() {
        return inList;
    }

    private int getSuccReference() {
        return succRef;
    }

    public int getBuoyancy() {
        return buoyancy;
    }

    public int getSEDuration() {
        return seDuration;
    }

    public boolean isBaselined() throws Throwable {
        // A task counts as baselined only when it has a baseline start.
        return (getBaseStart() !=  null);
    }

    public NkTime getSELateFinish() {
        return seLateFinish;
    }

    public NkTime getSELateStart() {
        return seLateStart;
    }

    public NkTime getSEEarlyFinish() {
        return seEarlyFinish;
    }

    public NkTime getSEEarlyStart() {
        return seEarlyStart;
    }

    public double getSEFloat() {
        return seFloat;
    }

    private boolean hasETC() throws Throwable {
        boolean hasWork = false;
        // Cached after the first call and not cleared by reset(). Always false when the task has
        // no non-cost resources.
        if(hasETC != null) {// cache test
            hasWork = hasETC.booleanValue();
        }else{
            SEAssignmentList assignments = getAssignments();
            int count = assignments.size();
            if(count != 0 && this.hasNonCostResource) {
                for(int j=0; j< count; j++) {
                    SEAssignment assign = assignments.getAssignment(j);
                    if(assign.getSEEstSum() > 0) {
                        hasWork = true;
                        break;
                    }
                }
            }
            hasETC = Boolean.valueOf(hasWork);
        }
        return hasWork;
    }


    public void pullEarlyAssgnStartLocked(SchedulingFilter filter,
                                          int flagMask,
                                          boolean isMaster) throws Throwable{
        if(!isLocked || !(filter.schedAssignOnLockedTasks())){
            return; //to save the work of getting the calendar etc.
        }
        boolean flag = (flagMask & PROGRESS) != 0;
        initSEAssignFits();
        NkTime eStart = getSEStart();
        NkTime eFinish = getSEFinish();
        int duration = getSEDuration();
        NkCalendar pCal = getSECalendar();

        NkTime dtFinishTimeStripped = SEDateUtil.stripTime(getSEFinish());
        // The remaining start is the later of the task start and the window start, capped at
        // nextWorktime of the finish day. For example, start Mon, window Wed, finish Fri gives
        // Wed.
        NkTime dtLockedRemStart =
                        SEDateUtil.nullSafeMax(getSEStart(), filter.getStartDate());
        dtLockedRemStart =
                        SEDateUtil.nullSafeMin(pCal.nextWorktime(dtFinishTimeStripped), dtLockedRemStart);


        // tell the scheduler how far down the task start road we were able to go
        remainingStart = dtLockedRemStart;

        SEAssignmentList assignments = getAssignments();
        int count = assignments.size();
        for(int i = 0; i < count; i++) {
            SEAssignment assign = assignments.getAssignment(i);
            //shift early start past any curve actuals
            NkTime dtStart =  SEDateUtil.nullSafeMax(eStart, assign.getActThru());
            dtStart =  SEDateUtil.nullSafeMax(dtStart, filter.getStartDate());
            // Each assignment starts after its actuals and the window start, but never after the
            // task finish.
            dtStart =  SEDateUtil.nullSafeMin(dtStart, eFinish);
            if(dtStart != null){
                //force back in to work time
                dtStart = pCal.nextWorktime(dtStart);
            }
            assign.recalcFixAssign(filter, dtStart, eFinish, duration, pCal, isMaster, flag);
        }
    }


    public void pullLateAssgnFinishLocked(SchedulingFilter filter, int nFlagMask, boolean isMaster) throws Throwable {

        if(!isLocked || !(filter.schedAssignOnLockedTasks())){
            return;//to save the work of getting the calendar etc.
        }

        boolean flag = (nFlagMask & PROGRESS)!=0 ;

        initSEAssignFits ();

        NkTime lFinish = getSELateFinish ();
        NkTime lStart = getSELateStart ();
        int duration = getSEDuration ();
        SEAssignmentList assignments = getAssignments ();
        NkCalendar pCal = getSECalendar ();
        int count = assignments.size ();

        bestStart = null;
        bestFinish = null;
        bestFit = -1;

        for (int i = 0; i < count; i++) {
            SEAssignment assign = assignments.getAssignment (i);
            //start after the actuals
            NkTime dtStart = lStart;
            // Each assignment starts after its actuals. Its finish is capped at the window finish,
            // is never before that start, and is moved into work time.
            NkTime dtActThru = assign.getActThru();

            if(dtActThru != null) {
                dtStart = SEDateUtil.nullSafeMax(dtStart,pCal.nextWorktime(dtActThru));
            }
            // not later than the scheduling window finish
            NkTime dtFinish = SEDateUtil.nullSafeMin(filter.getFinishDate(), lFinish);
            // but not earlier than the start we just calculated
            dtFinish = SEDateUtil.nullSafeMax(dtStart, dtFinish);
            //shift back into work time
            NkTime dtTemp = SECalendarUtil.finishWorktime(pCal, dtFinish);
            if(dtTemp ==  null) {
                dtTemp = pCal.prevWorktime(SEDateUtil.stripTime(dtFinish));
            }
            dtFinish = dtTemp;

            assign.recalcBackFixAssign(filter, dtStart, dtFinish, duration, pCal, isMaster, flag);
        }
    }


    /**
     * Compares the scheduling priority of two tasks, by these criteria in
     * order: constrained, priority, total float, status and WBS sequence.
     * @param po the other task
     * @return 1 if this task has the higher priority, otherwise -1
     **/
    public int comparePriority(SEPriorityObject po){
        // A po that is not an SETask throws ClassCastException.
        SETask otherTask = (SETask)po;
        int result;

        // Uses the priority flags, which the calc methods set and neither reset() nor
        // clearStartFinishConstraints() clears, so they persist across passes.
        boolean thisConstrained =  priorityStartConstrained || priorityFinishConstrained;
        boolean otherConstrained = otherTask.priorityStartConstrained || otherTask.priorityFinishConstrained;

        // A constrained task comes first. Otherwise compare by priority,
        // then by float time, then by status of task, then by WBS sequence.
        if(thisConstrained && !otherConstrained) {
            result = 1;
        }else if(!thisConstrained && otherConstrained) {
            result = -1;
        }else if(sePriority < otherTask.sePriority) {
            result = 1;
        } else if(sePriority > otherTask.sePriority ) {
            result = -1;
        } else {
            // Less float ranks higher, then a higher status (COMPLETED before STARTED before
            // NOT_STARTED), then a lower WBS sequence.
            if(seFloat < otherTask.seFloat) {
                result = 1;
            } else if(seFloat > otherTask.seFloat) {
                result = -1;
            } else if(seStatus > otherTask.seStatus) {
                result = 1;
            } else if (seStatus < otherTask.seStatus) {
                result = -1;
            } else if(seWBSSequence < otherTask.seWBSSequence) {
                result = 1;
            }else {
                // Never returns 0. A full tie gives -1 in both directions.
                result = -1;
            }
        }
        return result;
    }

    public String toXML(String indent) {
        StringBuffer sb = new StringBuffer("\n");
        try {
            sb.append(indent).append("<task");
            DebugUtil.appendAttribute("name", XMLEncoder.encode(getName()), sb);
            DebugUtil.appendAttribute("start", getStart(), sb);
            DebugUtil.appendAttribute("finish", getFinish(), sb);
            DebugUtil.appendAttribute("earlystart", getEarlyStart(), sb);
            DebugUtil.appendAttribute("earlyfinish", getEarlyFinish(), sb);
            DebugUtil.appendAttribute("latestart", getLateStart(), sb);
            DebugUtil.appendAttribute("latefinish", getLateFinish(), sb);

            if(getAssignments().size()>0) {
                sb.append(">");
                for(Iterator i = getAssignments().iterator(); i.hasNext();) {
                    sb.append(((SEAssignment)i.next()).toXML(indent+"  "));
                }
                sb.append("\n").append(indent).append("</task>");
            } else
                sb.append("/>");

        } catch(Throwable t) {
            // On failure, the exception text is returned in place of the XML.
            SELogger.out.error(t);
            return t.toString();
        }
        return(sb.toString());
    }

    @Override
    public String toString() {
        try {
            return("Task[" + project.getName() + "." + getName() + "(" + getStart() + "," + getFinish() + ")]");
        }catch(Throwable t) {
            return(t.toString());
        }
    }

    public void setIsExternal(boolean flag) {
        this.isExternal = flag;
    }
}
