/*
 * Schedules a project's tasks by critical path: forward and backward passes over the tasks that
 * SETaskHandler supplies, in topological or priority order. autoschedule chains three cpm rounds
 * (first, second and last) and toggles filter and handler flags around each one. Those flags
 * decide the task order, which tasks are reset, pulled or locked, and whether prePass clears old
 * assignments. Shared state is the flag mask built from project SE flags and filter options, the
 * imposed dates, the set of project ids whose team resources were reset, and a cancel flag.
 * setFlagMask and setImposed must run before any pass, because the passes read both through
 * isFlagSet and the getters.
 */
package com.alvanex.cse;

import com.alvanex.cse.collections.SECache;
import com.alvanex.cse.collections.SESubProjectLinkList;
import com.alvanex.cse.collections.SESubnetList;
import com.alvanex.cse.collections.SETaskMap;
import com.alvanex.cse.collections.SETeamResourceList;
import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SESubProjectLink;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.cse.datamodel.SETeamResource;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.interfaces.SEProgressInterface;
import com.alvanex.cse.util.SELogger;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.core.NkTime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SEAutoScheduler
    implements SEConstants {
    /**
     * Created with this scheduler as its owner. It holds the autoscheduling flag and provides the
     * sorts, the dangling start and finish values and the subnets.
     */
    private SETaskHandler taskHandler;
    private SEProject project;
    /**
     * Stays null until a pass runs with SUBNETS set and calls setSubnets. autoschedule reads it
     * after the second round.
     */
    private SESubnetList subnets;
    private SchedulingFilter schedFilter;
    /**
     * Bit set of PROGRESS, SPLIT, SUBNETS and FORWARD. Every pass reads it, and setFlagMask
     * rebuilds it from scratch.
     */
    private int flagMask = 0;
    private NkTime asOfDate;
    /**
     * The constructor's setImposed call replaces both now() initial values with null or the
     * project's date before any getter can run.
     */
    private NkTime imposedFinish = NkTime.now();
    private NkTime imposedStart = NkTime.now();
    private boolean finishImposed = false;
    private boolean startImposed = false;
    private NkCalendar standardCalendar;
    /**
     * Ids of the projects whose team resources were reset by the latest initTeamResources call.
     * isScheduled answers from it.
     */
    private HashSet projectSet = new HashSet();
    /**
     * Sticky: set by cancel or by a cancelled progress bar, and cleared only by clearCancel.
     * autoschedule does not clear it.
     */
    private boolean isCancelled;
    private SECache dataCache = null;

    public SEAutoScheduler(SEProject project, NkCalendar standardCalendar, SchedulingFilter schedFilter) throws
        Throwable {
        // Created first, because getCachedProject below delegates to it.
        this.dataCache = new SECache();
        this.standardCalendar = standardCalendar;
        this.schedFilter = schedFilter;

        taskHandler = new SETaskHandler(this);
        // The handler is attached to the project argument before the cache lookup; this.project
        // then holds whatever the cache returns for it.
        project.setTaskHandler(taskHandler);

        this.project = getCachedProject(project);
        subnets = null;
        // Both calls read this.project, so they must come after the assignment above.
        setImposed();
        setFlagMask();
        // Records the project and its sub-projects as scheduled, so that a plain cpm run does not
        // take every task for an external one.
        initTeamResources();

    }

    public SchedulingFilter getFilter() {
        return schedFilter;
    }

    /**
     * Runs three cpm rounds. In the first, isFirstPass is set, so it always runs forward then
     * backward, with autoscheduling on. The second uses priority-sorted tasks and may be
     * master-aware. The last runs with autoscheduling off and isLastPass set, to fix final dates.
     */
    public void autoschedule(SEProgressInterface progressBar) throws Throwable {

        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug("Starting autoschedule");
        }
        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug("Scheduling filter=" + schedFilter);
        }
        // Master-aware resource handling applies only when this is a master project scheduled with
        // resource constraints, and it is passed only to the second round.
        boolean isMaster = project.isMasterProject() && schedFilter.getUseResourceConstraints();

        // Re-reads the imposed dates and the flags as the project and filter stand now, not as
        // they stood at construction.
        setImposed();
        setFlagMask();

        if (progressBar != null) {

            progressBar.setCaption("IDS_AUTOSCHEDULE_PROGRESS");
            progressBar.setProgress(0);
        }

        // Resets team resources for this project and its non-IPD sub-projects, rebuilding
        // projectSet before any pass.
        initTeamResources();

        if (isMaster) {
            initMasterTeam();
        }
        // Makes isAutoscheduling true, so the first two rounds take the autoschedule branches in
        // forwardPass and backwardPass.
        setIsAutoschedule(true);

        // A non-client bar is sized once here from the full task count. A client bar is sized
        // inside each pass instead. Because the bar was just set to 0, initProgressBar will act on
        // this call.
        if ( (progressBar != null) && !schedFilter.isClient()) {
            initProgressBar(progressBar, false, taskHandler.getTaskCount(), false);
        }
        schedFilter.setIsFirstPass(true);
        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug("First pass CPM");
        }

        cpm(progressBar, false, false);
        schedFilter.setIsFirstPass(false);
        // Enabled only for the second round and disabled right after it.
        taskHandler.setPriorityOkay(true);

        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug("Second pass CPM");
        }

        // Only under backward scheduling are the team and master-team resources reset again
        // between the first and second rounds. Forward scheduling keeps the state the first round
        // left.
        if (!isFlagSet(FORWARD)) {

            initTeamResources();
            if (isMaster) {
                initMasterTeam();
            }

        }
        // The second round is neither first nor last, so both passes use the priority sort. It
        // runs forward first only under FORWARD or when the filter has a start date.
        cpm(progressBar, false, isMaster);
        taskHandler.setPriorityOkay(false);
        // With SUBNETS set, the passes above filled subnets through setSubnets, unless a cancel
        // stopped them before any pass.
        if (isFlagSet(SUBNETS) && (subnets != null)) {
            for (int i = 0; i < subnets.size(); i++) {
                // Runs only after the first two rounds and before the last one.
                subnets.getSubnet(i).setOriginalDates();
            }
        }
        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug("Last pass CPM");
        }
        // Turning autoscheduling off first makes the last round use the topological sort and skip
        // curve patterns and auto dates.
        setIsAutoschedule(false);
        schedFilter.setIsLastPass(true);
        cpm(progressBar, false, false);
        // isLastPass is true only for the duration of the last cpm call.
        schedFilter.setIsLastPass(false);
        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug("Done autoschedule");
        }

    }

    /**
     * Runs the forward and backward passes; the order depends on the
     * scheduling direction and the current pass.
     */

    public void cpm(SEProgressInterface progressBar, boolean notAutoSched,
                    boolean isMaster) throws Throwable {

        boolean isAutoStart = false;
        boolean isFirstPass = false;

        // For autoscheduling, or when there is no progress bar, the ordering inputs come from the
        // filter. A plain CPM run with a bar instead refreshes the flag mask and imposed dates,
        // and leaves isAutoStart and isFirstPass false. In the other case the mask keeps the value
        // from the last setFlagMask call, at first the constructor's.
        if ( (progressBar == null) || !notAutoSched) {
            // A filter start date forces forward-first ordering even under backward scheduling.
            isAutoStart = schedFilter.getStartDate() != null;
            isFirstPass = schedFilter.isFirstPass();
        }
        else {
            progressBar.setCaption("IDS_CPM_PROGRESS");
            progressBar.setProgress(0);
            setFlagMask();
            setImposed();
        }

        // Pass order: forward scheduling (FORWARD), an auto-schedule start date, or the first
        // autoschedule pass run forward then backward. Otherwise backward runs first. Cancellation
        // is checked only between the two passes here.
        if (isFlagSet(FORWARD) || isAutoStart || isFirstPass) {
            // isCancelled also latches the flag, so a cancel seen before the forward pass skips
            // the backward pass as well.
            if (!isCancelled(progressBar)) {
                forwardPass(progressBar, notAutoSched, isMaster);
            }
            if (!isCancelled(progressBar)) {
                backwardPass(progressBar, notAutoSched, isMaster);
            }
        }
        else {
            if (!isCancelled(progressBar)) {
                backwardPass(progressBar, notAutoSched, isMaster);
            }
            if (!isCancelled(progressBar)) {
                forwardPass(progressBar, notAutoSched, isMaster);
            }
        }
    }

    /**
     * Set a request that performing calculation should stop...
     */
    public void cancel() {
        isCancelled = true;
    }

    /**
     * Folds the bar's state into the sticky field through the assignment. Once the bar reports
     * cancelled, later calls return true even if the bar stops reporting it.
     */
    private boolean isCancelled(SEProgressInterface progressBar) {
        return isCancelled = (isCancelled || ( (progressBar != null) && progressBar.isCanceled()));
    }

    /**
     * Computes early dates task by task in sorted order. Each task is prepared, then its early
     * start and finish are calculated, then pulled if it is in the filter. In forward-direction
     * autoschedule rounds after the first, curve patterns and auto dates are then applied.
     */
    private void forwardPass(SEProgressInterface progressBar,
                             boolean notAutoSched, boolean isMaster) throws Throwable {

        boolean resConstraints = schedFilter.getUseResourceConstraints();
        boolean isFirstPass = schedFilter.isFirstPass();
        boolean isLastPass = schedFilter.isLastPass();
        boolean autoschedule = isAutoscheduling();

        SETaskMap tasks;
        // The priority sort is used only in autoschedule rounds after the first; every other case
        // takes the topological sort.
        if (autoschedule && !isFirstPass) {
            tasks = taskHandler.getPrioritySort();
        }
        else {
            tasks = taskHandler.getTopologicalSort(autoschedule);
        }

        int progress = 0;
        if (progressBar != null) {
            // Client bars are sized per pass from this pass's task count. initProgressBar acts
            // only while the bar reads 0, so in practice only the first pass of a run sets the
            // range.
            if (schedFilter.isClient()) {
                initProgressBar(progressBar, notAutoSched, tasks.size(),
                                resConstraints);
            }
            // Counting resumes from the bar's current value, so consecutive passes and prePass
            // steps add up on one scale.
            progress = progressBar.getProgress();
        }

        NkTime dangStart = null;
        // Without subnets, one dangling start is computed for the whole pass. With subnets, the
        // subnet list is rebuilt and per-subnet values are cleared, and dangStart stays null.
        if (!isFlagSet(SUBNETS)) {
            // not subnet scheduling
            dangStart = taskHandler.calculateStart(autoschedule, flagMask);
        }
        else {
            setSubnets();
            taskHandler.clearSubnetValues();
        }

        NkTime dangLateStart = null;
        // True for backward scheduling after the first round. In that case the backward pass has
        // already set late dates, so a dangling late start is taken from them.
        boolean backward = !isFlagSet(FORWARD) && !isFirstPass;
        if (backward && !isFlagSet(SUBNETS)) {
            dangLateStart = taskHandler.calculateLateStart();
        }

        // handle any data that needs to be removed before the forward
        // pass
        if (autoschedule && !backward && resConstraints) {
            progress = prePass(tasks, progressBar, isMaster, progress, false);
        }

        //initialize the iteration
        Iterator iter = tasks.values().iterator();
        while (iter.hasNext()) {
            // The per-task cancel check applies only to client filters; non-client runs finish the
            // pass.
            if (schedFilter.isClient() && isCancelled(progressBar)) {
                return;
            }

            //get the next task.
            SETask task = (SETask) iter.next();
            // Tasks are reset on the first pass, and in a forward-scheduled plain CPM that is not
            // the last pass. On the last pass the remaining start is cleared, and start/finish
            // constraints are cleared too unless PROGRESS is set.
            if ( (!isFirstPass) && (autoschedule || !isFlagSet(FORWARD) || isLastPass)) {
                if (isLastPass) {
                    task.setRemainingStart(null);
                    if (!isFlagSet(PROGRESS)) {
                        task.clearStartFinishConstraints();
                    }
                }
            }
            else {
                task.reset();
            }

            // Filter membership is decided on the first round and kept afterwards. The last
            // forward-scheduled round forces every task into the filter and locks it.
            if (isFirstPass) {
                task.setIsTaskInFilter(schedFilter.isTaskInFilter(task));
            }
            else if (isLastPass && isFlagSet(FORWARD)) {
                task.setIsTaskInFilter(true);
                task.setSEIsLocked();
            }
            // Under backward scheduling, durations are initialised in backwardPass instead, except
            // on the first round.
            if (isFlagSet(FORWARD) || isFirstPass) {
                task.initSEDuration();
            }

            // assign start value
            task.calcEarlyStart(schedFilter, autoschedule, dangLateStart, flagMask);
            task.calcEarlyFinish(schedFilter, autoschedule, flagMask);

            // Unlocked in-filter tasks are pulled to their early start. Locked ones are handled
            // only when the filter assigns on locked tasks, and never on the first round.
            if (task.isTaskInFilter()) {
                if (!task.getSEIsLocked()) {
                    task.pullEarlyStart(dangStart, dangLateStart, schedFilter,
                                        autoschedule, flagMask, isMaster);
                }
                else if (schedFilter.schedAssignOnLockedTasks() && (!isFirstPass)) {
                    task.pullEarlyAssgnStartLocked(schedFilter, flagMask,
                        isMaster);
                }

            }

            task.setEarlySchedule();
            // Curve patterns and auto dates are applied only in forward-direction autoschedule
            // rounds after the first. Backward-direction rounds apply them in backwardPass.
            if (autoschedule && !isFirstPass && !backward && task.isTaskInFilter()) {
                if (!task.getSEIsLocked()) {
                    task.setEstCurvePatterns(true, resConstraints,
                                             isFlagSet(PROGRESS),
                                             isMaster, false);
                    task.setAutoDates(false);
                    task.initSEDuration();
                }
                else if (schedFilter.schedAssignOnLockedTasks()) {
                    // Here schedAssignOnLockedTasks is known to be true and
                    // getUseResourceConstraints equals resConstraints. Auto dates and duration are
                    // not touched for locked tasks.
                    task.setEstCurvePatterns(true,
                                             schedFilter.getUseResourceConstraints(),
                                             isFlagSet(PROGRESS),
                                             isMaster,
                                             schedFilter.schedAssignOnLockedTasks());

                }
            }

            if (progressBar != null) {
                progress++;
                // The bar is redrawn every tenth task: starting from 0, 25 tasks leave it showing
                // 20 until the final update below.
                if ( (progress % 10) == 0) {
                    progressBar.setProgress(progress);
                }
            }

        }
        if (progressBar != null) {
            // One extra step per pass, matching the +1 in the ranges set by initProgressBar.
            progress++;
            progressBar.setProgress(progress);
        }

    }

    /**
     * Computes late dates by walking the sorted tasks in reverse. It mirrors forwardPass: late
     * finish and start are calculated, then pulled if the task is in the filter.
     * Backward-direction autoschedule rounds after the first then apply backward curve patterns
     * and auto dates.
     */
    private void backwardPass(SEProgressInterface progressBar,
                              boolean notAutoSched,
                              boolean isMaster) throws Throwable {

        boolean autoschedule = isAutoscheduling();
        boolean isFirstPass = schedFilter.isFirstPass();
        boolean isLastPass = schedFilter.isLastPass();
        boolean resConstraints = schedFilter.getUseResourceConstraints();
        boolean backward = !isFlagSet(FORWARD) && !isFirstPass;
        // Only the middle autoschedule round uses the priority sort.
        boolean isSchedulePass = !isFirstPass && !isLastPass && autoschedule;
        SETaskMap tasks;
        if (isSchedulePass) {
            tasks = taskHandler.getPrioritySort();

        }
        else {
            tasks = taskHandler.getTopologicalSort(autoschedule);
        }

        int progress = 0;
        if (progressBar != null) {
            if (schedFilter.isClient()) {
                initProgressBar(progressBar, notAutoSched, tasks.size(), true);
            }
            progress = progressBar.getProgress();
        }

        NkTime dangFinish = null;
        if (!isFlagSet(SUBNETS)) {
            // not subnet scheduling
            dangFinish = taskHandler.calculateFinish(autoschedule, flagMask);
        }
        else {
            setSubnets();
            taskHandler.clearSubnetValues();
        }

        NkTime dangEarlyFinish = null;
        // A dangling early finish exists only when the forward pass already ran in this round,
        // that is under FORWARD or on the first round, and only without subnets.
        if ( (isFlagSet(FORWARD) || isFirstPass) && !isFlagSet(SUBNETS)) {
            dangEarlyFinish = taskHandler.calculateEarlyFinish();
        }

        // handle any data that needs to be removed before the backward pass
        if (autoschedule && backward && resConstraints) {
            progress = prePass(tasks, progressBar, isMaster, progress, true);
        }

        //initialize the iteration
        Iterator iter = tasks.reverseIterator();
        while (iter.hasNext()) {

            //get the next task.
            SETask task = (SETask) iter.next();

            // Resets tasks only in backward-scheduled plain cpm runs that are not the last pass.
            if ( (!isFlagSet(FORWARD) && !autoschedule && !isLastPass)) {
                task.reset();
            }
            // Under backward scheduling this pass initialises durations, and on the last round it
            // forces every task into the filter and locks it, mirroring forwardPass under FORWARD.
            if (!isFlagSet(FORWARD)) {
                task.initSEDuration();
                if (isLastPass) {
                    task.setIsTaskInFilter(true);
                    task.setSEIsLocked();
                }
            }

            if (isFirstPass) {
                task.calcSEDuration();
            }

            task.calcLateFinish(schedFilter, autoschedule, dangEarlyFinish,
                                flagMask);
            task.calcLateStart(schedFilter, autoschedule, flagMask);

            // Unlike forwardPass, a locked in-filter task gets its assignment pulled whenever the
            // filter allows it, the first round included.
            if (task.isTaskInFilter()) {
                if (!task.getSEIsLocked()) {
                    task.pullLateFinish(dangFinish, dangEarlyFinish, schedFilter,
                                        autoschedule, flagMask, isMaster);
                }
                else if (schedFilter.schedAssignOnLockedTasks()) {
                    task.pullLateAssgnFinishLocked(schedFilter, flagMask, isMaster);
                }
            }

            task.setLateSchedule();

            // Backward curve patterns and setAutoDates(true) are applied only when this pass
            // drives a backward-scheduled autoschedule round after the first.
            if (autoschedule && !isFirstPass && backward &&
                task.isTaskInFilter()) {
                if (!task.getSEIsLocked()) {
                    task.setBackCurvePatterns(true, schedFilter,
                                              isFlagSet(PROGRESS),
                                              isMaster);
                    task.setAutoDates(true);
                    task.initSEDuration();
                }
                else if (schedFilter.schedAssignOnLockedTasks()) {
                    task.setBackCurvePatterns(true, schedFilter,
                                              isFlagSet(PROGRESS),
                                              isMaster);

                }
            }

            if (progressBar != null) {
                progress++;
                if ( (progress % 10) == 0) {
                    progressBar.setProgress(progress);
                }
            }

        }
        if (progressBar != null) {
            progress++;
            progressBar.setProgress(progress);
        }

    }

    /**
     * Sets the bar's end range only while it still reads 0. For 10 tasks: a client autoschedule
     * gives 71 with resource constraints and 61 without, and a plain cpm gives 21. A non-client
     * autoschedule gives 3*(2+20)+20 = 86. With 0 tasks the range is 1.
     */
    private void initProgressBar(SEProgressInterface progressBar,
                                 boolean notAutoSched, int taskCount,
                                 boolean resConstraints) {

        if (progressBar == null) {
            return;
        }
        if (progressBar.getProgress() == 0) {
            if (taskCount != 0) {
                if (schedFilter.isClient()) {
                    if (!notAutoSched) {
                        if (resConstraints) {
                            progressBar.setEndRange( (taskCount * 7) + 1);
                        }
                        else {
                            progressBar.setEndRange( (taskCount * 6) + 1);
                        }
                    }
                    else {
                        progressBar.setEndRange( (taskCount * 2) + 1);
                    }
                }
                else {
                    if (!notAutoSched) {
                        int max = 3 * (2 + ( (taskCount) * 2));
                        max += taskCount * 2;
                        progressBar.setEndRange(max);
                    }
                    else {
                        progressBar.setEndRange( (taskCount * 2) + 1);
                    }
                }
            }
            else {
                progressBar.setEndRange(1);
            }

        }
    }

    /**
     *
     * Cleaning list of affects of old scheduling
     */
    private int prePass(SETaskMap tasks, SEProgressInterface progressBar,
                        boolean isMaster, int progress,
                        boolean backward) throws Throwable {

        // Walks in the same direction as the pass that called it.
        Iterator iter = backward ? tasks.reverseIterator() : tasks.iterator();
        boolean progressFlag;
        while (iter.hasNext()) {
            SETask task = (SETask) iter.next();

            // Actuals are removed for every task, external ones included.
            task.removeActualsFromAvail(isMaster, backward);

            if (!task.isExternalTask()) {
                boolean inFilter = schedFilter.isTaskInFilter(task);
                boolean locked = task.getIsLocked();
                // Non-external tasks that are in the filter and either unlocked or open to
                // assignment on locked tasks lose their fixed assignments. Every other
                // non-external task is updated as locked.
                if (inFilter &&
                    (!locked || schedFilter.schedAssignOnLockedTasks())) {
                    task.removeFixedAssignments(isMaster, backward);
                }
                else {
                    task.updateForLockedTasks(isMaster, backward);
                }
            }
            if (progressBar != null) {
                progress++;
                if ( (progress % 10) == 0) {
                    progressBar.setProgress(progress);
                }
            }

        }
        progressFlag = isFlagSet(PROGRESS);
        iter = backward ? tasks.reverseIterator() : tasks.iterator();
        // second: place constrained tasks in the filter first
        while (iter.hasNext()) {
            SETask task = (SETask) iter.next();
            boolean isExternal = task.isExternalTask();
            boolean inFilter = schedFilter.isTaskInFilter(task);
            boolean locked = task.getIsLocked();
            boolean constrained = task.isConstrained();
            // Constrained, in-filter, internal tasks are scheduled first. Unlocked ones get curve
            // patterns and auto dates and are then marked locked, so their placement precedes the
            // main loop.
            if (constrained && inFilter && !isExternal) {
                if (!locked) {
                    if (!backward) {
                        task.setEstCurvePatterns(true,
                                                 schedFilter.
                                                 getUseResourceConstraints(),
                                                 progressFlag, isMaster, false);
                    }
                    else {
                        task.setBackCurvePatterns(true, schedFilter,
                                                  progressFlag, isMaster);
                    }
                    task.setAutoDates(false);
                    task.initSEDuration();
                    task.setIsLocked(true);
                }
                else if (backward &&
                         schedFilter.schedAssignOnLockedTasks()) {
                    task.setBackCurvePatterns(true, schedFilter,
                                              progressFlag, isMaster);
                }
            }
            if (progressBar != null) {
                progress++;
                if ( (progress % 10) == 0) {
                    progressBar.setProgress(progress);
                }
            }
        }
        // Progress advances twice per task, once in each loop: 10 tasks starting at 0 return 20.
        return progress;
    }

    /**
     * Recalculates each real, non-milestone task in list order, using the current autoscheduling
     * state.
     */
    public void recalculate(SEProgressInterface progress, List tasks) throws
        Throwable {
        int count = tasks.size();
        if (progress != null) {
            progress.setCaption("IDS_RECALCULATE_PROGRESS");
            progress.setProgress(0);
            // An empty list leaves the bar's range untouched.
            if (count > 0) {
                progress.setEndRange(count + 1);
            }

            // The flag mask is refreshed only when a progress bar is given.
            setFlagMask();
        }

        boolean autoschedule = isAutoscheduling();
        for (int i = 0;
             i < count && (!schedFilter.isClient() || progress == null || !progress.isCanceled()); i++) {
            Object obj = tasks.get(i);

            SETask task = (obj instanceof SETask) ? (SETask) obj : null;
            // Entries that are not SETask, are not tasks, or are milestones are skipped, but they
            // still advance the bar.
            if (task != null && task.getIsTask() && !task.getIsMilestone()) {
                task.recalculate(autoschedule);
            }
            if (progress != null) {
                // Shows the index, so the last value set is count - 1.
                progress.setProgress(i);
            }
        }
    }

    private void setIsAutoschedule(boolean bVal) {
        taskHandler.setAutoscheduling(bVal);
    }

    /**
     * The autoscheduling state lives in the task handler, not in this class.
     */
    boolean isAutoscheduling() {
        return taskHandler.isAutoscheduling();
    }

    public void initTeamResources() throws Throwable {
        // A fresh set on each call, so isScheduled reflects only the latest reset.
        projectSet = new HashSet();
        initTeamResources(project);

    }

    /**
     * For each master-team entry, looks up the project's resource with the same id and resets it,
     * clearing its unused master availability and unaltered master data.
     */
    private void initMasterTeam() throws Throwable {
        SETeamResourceList resourceList = project.getMasterTeam();
        int count = resourceList.size();
        SETeamResource res;
        SETeamResource masterRes;

        for (int i = 0; i < count; i++) {
            res = resourceList.getTeamResource(i);
            masterRes = project.getResource(res.getResourceId());
            masterRes.resetResource();
            masterRes.setSEMasterUnusedAvailability(null);
            masterRes.setUnalteredMaster(null);
        }

    }

    /**
     * Project SE flags are remapped to different mask bits: SE_PROGRESS_ON becomes PROGRESS and
     * SE_SPLIT_ON becomes SPLIT. Subnets become SUBNETS and forward scheduling becomes FORWARD.
     * Example: SE_PROGRESS_ON set, forward, no subnets gives PROGRESS | FORWARD = 9.
     */
    void setFlagMask() throws Throwable {

        // Starts from zero, so a flag turned off in the project or filter is dropped rather than
        // kept.
        flagMask = 0;
        if (project.isSEFlagSet(SE_PROGRESS_ON)) {
            flagMask |= PROGRESS;
        }

        if (project.isSEFlagSet(SE_SPLIT_ON)) {
            flagMask |= SPLIT;
        }

        if (schedFilter.getUseSubnets()) {
            flagMask |= SUBNETS;
        }
        if (schedFilter.isForward()) {
            flagMask |= FORWARD;
        }

    }

    /**
     * True if any bit of flag is set, so a combined mask argument tests for any one of its bits.
     */
    public final boolean isFlagSet(int flag) {
        return (flagMask & flag) != 0;
    }

    public int getFlagMask() {
        return flagMask;
    }

    private void setImposed() throws Throwable {
        // Both dates are nulled first, so a date that is not imposed reads null rather than a
        // previous value. The as-of date is read either way.
        imposedFinish = null;
        imposedStart = null;
        finishImposed = project.isFinishImposed();
        if (finishImposed) {
            imposedFinish = project.getFinish();
        }
        startImposed = project.isStartImposed();
        if (startImposed) {
            imposedStart = project.getStart();
        }
        asOfDate = project.getAsOfDate();
    }

    private void initTeamResources(SEProject project) throws Throwable {

        Long id = new Long(project.getId());
        // The id check resets each project's team once per round, even if links reach it more than
        // once, and it stops recursion around a link cycle.
        if (!projectSet.contains(id)) {
            projectSet.add(id);
            SETeamResourceList team = project.getTeam();

            int count = team.size();
            SETeamResource resource;
            for (int i = 0; i < count; i++) {
                resource = team.getTeamResource(i);
                resource.resetResource();
            }
            // Only master projects recurse, and IPD sub-project links are not followed.
            if (project.isMasterProject()) {
                SESubProjectLinkList subProjects = project.getSubProjectLinks();
                count = subProjects.size();
                for (int i = 0; i < count; i++) {
                    SESubProjectLink sub = subProjects.getSubProjectLink(i);
                    if (!sub.isIPD()) {
                        initTeamResources(sub.getSubProject());
                    }
                }
            }
        }

    }

    /**
     * Resets all imposed-date state, the as-of date included, to null and false.
     */
    private void clearImposed() {
        imposedFinish = null;
        imposedStart = null;
        finishImposed = false;
        startImposed = false;
        asOfDate = null;
    }

    public SEProject getProject() {
        return project;
    }

    private void setSubnets() throws Throwable {
        // Replaces the subnet list each time a subnet pass starts; autoschedule reads the latest
        // one.
        subnets = taskHandler.getSubnets();
        if (SELogger.out.isDebugEnabled()) {
            SELogger.out.debug(subnets);
        }
    }

    public SETaskHandler getTaskHandler() {
        return taskHandler;
    }

    public NkTime getAsOfDate() {
        return asOfDate;
    }

    public NkTime getImposedStart() {
        return imposedStart;
    }

    public NkTime getImposedFinish() {
        return imposedFinish;
    }

    public boolean isStartImposed() {
        return startImposed;
    }

    public boolean isFinishImposed() {
        return finishImposed;
    }

    public NkCalendar getStandardCalendar() {
        return standardCalendar;
    }

    /**
     * True only for project ids visited by the latest initTeamResources call.
     */
    public boolean isScheduled(long id) {
        return projectSet.contains(new Long(id));
    }

    public SETeamResource getCachedMasterResource(SETeamResource res) throws
        Throwable {
        return dataCache.getCachedMasterResource(res);
    }

    /**
     * Delegates to the per-scheduler cache created in the constructor.
     */
    public SEProject getCachedProject(SEProject proj) throws Throwable {
        return dataCache.getCachedProject(proj);
    }

    /**
     * The only way to undo cancel or a latched bar cancel before starting a new run.
     */
    public void clearCancel() {
        this.isCancelled = false;
    }

}
