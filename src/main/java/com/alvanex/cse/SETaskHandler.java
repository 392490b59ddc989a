/*
 * Keeps the scheduler's cached views of the project's schedulable tasks: a map keyed by task id
 * with one entry per id, start and finish maps keyed by WBS sequence, a topological order, a
 * priority order and the grouping of tasks into subnets. Each view is built lazily behind a
 * validity flag, and the accessors that check taskListValid rebuild everything through initialize
 * once it is cleared. The topological sort is an iterative depth-first search from every start
 * task that records back edges as cycles and throws when any are found. detectCycles tests a new
 * dependency against the current order and, when it is allowed, reorders only the affected slice
 * of the sort.
 */
package com.alvanex.cse;

import com.alvanex.cse.collections.SEPriorityQueue;
import com.alvanex.cse.collections.SESubnetList;
import com.alvanex.cse.collections.SETaskList;
import com.alvanex.cse.collections.SETaskMap;
import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.cse.datamodel.SETeamResource;
import com.alvanex.cse.exceptions.SECyclesDetectedException;
import com.alvanex.cse.exceptions.SEInvalidCycleState;
import com.alvanex.cse.exceptions.SEInvalidCycleStateException;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.util.SEDateUtil;
import com.alvanex.cse.util.SETaskPair;
import com.alvanex.xmlserver.core.NkTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class SETaskHandler implements SEConstants {

    /**
     * Supplies the project whose tasks are loaded and the cached master resources; all project
     * access goes through it.
     */
    private SEAutoScheduler scheduler;

    /**
     * uniqueTaskMap is keyed by task id, while startTaskMap and finishTaskMap are keyed by WBS
     * sequence, so lookups must use the matching key.
     */
    private SETaskMap uniqueTaskMap;
    private SETaskMap startTaskMap;
    private SETaskMap finishTaskMap;
    /**
     * Keyed by position starting at 1; each task's setOrder value equals its key here, and
     * updateOrder relies on that match.
     */
    private SETaskMap topologicalSort;
    private SETaskMap prioritySort;
    private SETaskList taskList;
    private SESubnetList subnets;
    /**
     * Holds one SETaskPair per back edge found by the last topological sort.
     */
    private ArrayList cyclesList;
    private boolean subnetsValid;
    private boolean topologicalSortValid;
    private boolean prioritySortValid;
    private boolean taskListValid;
    /**
     * Gates the priority sort; while false, getPrioritySort builds nothing.
     */
    private boolean priorityOkay;
    private boolean autoscheduling;

    public SETaskHandler(SEAutoScheduler scheduler) {
        this.scheduler = scheduler;
    }
    /**
     * Clearing this also invalidates the topological sort and subnets, but not the priority sort,
     * which checks taskListValid itself when rebuilt.
     */
    public void setTaskListValid(boolean bVal)
    {
        taskListValid = bVal;
        if(!taskListValid)
        {
            topologicalSortValid = false;
            subnetsValid = false;
        }
    }
    /**
     * Order matters: loadStartFinishTasks iterates uniqueTaskMap and keys by the WBS sequences
     * that loadTasks assigns.
     */
    private void initialize() throws Throwable {
        // clear all
        startTaskMap = null;
        finishTaskMap = null;
        uniqueTaskMap = null;
        cyclesList = null;
        subnets = null;
        taskList = null;
        this.clearPrioritySort();
        this.clearTopologicalSort();
        loadTasks();
        loadStartFinishTasks();
    }
    /**
     * Initializes only when uniqueTaskMap is null, so after setTaskListValid(false) it still
     * counts the previously loaded tasks.
     */
    public int getTaskCount() throws Throwable
    {
        if(uniqueTaskMap == null)
        {
            initialize();
        }
        return uniqueTaskMap.size();
    }
    private void loadTasks() throws Throwable {
        taskList = new SETaskList();
        uniqueTaskMap = new SETaskMap();
        SETaskList tasks = this.getProject().getTasks();
        int count = tasks.size();
        int i;
        // The WBS sequence is the index in the project's full list, skipped entries included, so
        // values can have gaps; for example, if entry 1 is a proxy, the tasks at 0 and 2 keep
        // sequences 0 and 2. The sequence is set before the duplicate-id check, so a later entry
        // with a seen id still gets its index but is not added.
        for(i = 0; i < count; i++) // skip non-tasks and proxies
        {
            SETask task = tasks.getTask(i);
            if(task.getIsTask()&& !task.isProxy())
            {
                task.setSEWBSSequence(i);
                if(!uniqueTaskMap.containsKey(task.getId()))
                {
                    taskList.add(task);
                    uniqueTaskMap.put(task.getId(), task);
                }
            }
        }
        this.setTaskListValid(true);
    }


    private void loadStartFinishTasks() throws Throwable {
        startTaskMap = new SETaskMap();
        finishTaskMap = new SETaskMap();
        // Both maps are rebuilt from scratch, so dependencies already removed or added are
        // reflected through the REFRESH_ALWAYS counts.
        Iterator i =  uniqueTaskMap.iterator();
        while(i.hasNext())
        {
            SETask task = (SETask)i.next();
            long id = task.getSEWBSSequence();
            // Keyed by WBS sequence. A task without predecessors is a start and one without
            // successors is a finish; an isolated task is in both maps.
            if(0 == task.getPredCount(REFRESH_ALWAYS))
            {
                startTaskMap.put(id, task);
            }
            if(0 == task.getSuccCount(REFRESH_ALWAYS))
            {
                finishTaskMap.put(id, task);
            }
        }
    }
    /**
     * Returns the cached map while it is valid; doingAutoschedule only chooses the refresh policy
     * for the successor walk when a rebuild is needed.
     */
    public SETaskMap getTopologicalSort(boolean doingAutoschedule) throws Throwable
    {
        if(!this.topologicalSortValid) {
            initTopologicalSort(doingAutoschedule);
        }
        return topologicalSort;
    }
    /**
     * When priorityOkay is false the field is returned as is, which is null after
     * setPriorityOkay(false) or clearPrioritySort.
     */
    public SETaskMap getPrioritySort() throws Throwable
    {
        if(!prioritySortValid && priorityOkay) {
            initPrioritySort();
        }
        return this.prioritySort;
    }
    private void initPrioritySort() throws Throwable
    {
        if(!taskListValid)
        {
            initialize();
        }
        else
        {
            clearPrioritySort();
        }
        prioritySort = new SETaskMap();

        // Each task's buoyancy is a counter that decrementBuoyancy lowers once per finished
        // predecessor, so a task becomes ready only at zero.
        initBuoyancy();
        initFloatForPriority();
        SEPriorityQueue priorQ = new SEPriorityQueue();
        // With no start tasks the queue is never filled and prioritySort stays empty but is still
        // marked valid.
        if(startTaskMap.size() != 0)
        {
            Iterator i = startTaskMap.iterator();
            while(i.hasNext())
            {
                SETask pTask =  (SETask)i.next();
                priorQ.push(pTask);
            }
            int position = 0;
            while(!priorQ.isEmpty())
            {
                SETask currTask = (SETask)priorQ.pop();
                // Positions start at 1 and follow pop order, so among ready tasks the queue's
                // ordering decides who comes first.
                prioritySort.put(++position, currTask);
                // Repeated getNextSucc calls step through the successors until null; the walk
                // starts fresh because initBuoyancy called setSuccReference(-1) on every task.
                SETask childTask = currTask.getNextSucc(DO_NOT_REFRESH);
                while(childTask != null)
                {
                    // Pushing only when the counter reaches exactly zero means a task with three
                    // predecessors enters the queue once, after the third is popped.
                    if(childTask.decrementBuoyancy() == 0)
                        priorQ.push(childTask);
                    childTask = currTask.getNextSucc(DO_NOT_REFRESH);
                }
            }
        }
        prioritySortValid = true;
    }
    private void initTopologicalSort(boolean doingAutoschedule) throws Throwable
    {
        if(!taskListValid)
        {
            initialize();
        }
        else
        {
            clearTopologicalSort();
        }

        // Tasks exist, but every task has predecessors, so there is no start task to search from.
        if(startTaskMap.size() == 0 && uniqueTaskMap.size() != 0) {
            throw new SEInvalidCycleStateException();
        }
        topologicalSort = new SETaskMap();
        cyclesList = new ArrayList(25);
        // During autoscheduling, dependencies are refreshed only when invalid; otherwise every
        // successor lookup refreshes them.
        int refresh = doingAutoschedule ? REFRESH_IF_INVALID : REFRESH_ALWAYS;
        Stack pathStack = new Stack();
        Stack topoStack = new Stack();
        // Resets visited, in-stack and successor cursors but leaves subnet assignment and PERT
        // types untouched.
        this.initVisit(false);
        Iterator i = startTaskMap.iterator();
        while(i.hasNext())
        {
            SETask startTask = (SETask)i.next();
            // pathStack is the current depth-first path, and the in-stack flag marks exactly the
            // tasks on it.
            pathStack.push(startTask);
            startTask.setVisited(true);
            startTask.setInStack(true);

            while(!pathStack.isEmpty())
            {
                SETask topTask = (SETask)pathStack.peek();
                SETask nextTask = topTask.getNextSucc(refresh);
                if(nextTask == null)
                {
                    // A task is moved to topoStack only after all its successors are finished, so
                    // popping topoStack later yields predecessors before successors.
                    topoStack.push(topTask);
                    pathStack.pop();
                    topTask.setInStack(false);
                }
                else
                {
                    if (nextTask.isVisited())
                    {
                        // An edge to a task still on the path is a back edge and means a cycle; an
                        // edge to a task that is visited but finished is ignored.
                        if(nextTask.isInStack())
                        {
                            this.addToCycles(topTask, nextTask);
                        }
                    }
                    else
                    {
                        pathStack.push(nextTask);
                        nextTask.setVisited(true);
                        nextTask.setInStack(true);
                    }
                } // end else
            } // end while not done
        } // end for all start nodes
        // For a chain A to B to C, C is pushed to topoStack first and A last, so popping gives
        // A=1, B=2, C=3, and setOrder stores that position for detectCycles.
        int position = 0;
        while(!topoStack.isEmpty())
        {
            SETask topTask =(SETask) topoStack.pop();
            topologicalSort.put(++position, topTask);
            topTask.setOrder(position);
        }
        // The map and task orders are filled before the cycle check, so they exist even when the
        // exception is thrown, but the sort is left invalid.
        topologicalSortValid = cyclesList.isEmpty();
        if(!topologicalSortValid)
        {
            throw new SECyclesDetectedException(cyclesList);
        }
    }
    private void clearTopologicalSort()
    {
        topologicalSort = null;
        topologicalSortValid = false;
    }
    private void clearPrioritySort()
    {
        prioritySort = null;
        prioritySortValid = false;
    }
    /**
     * With initSubnet set, it also clears subnet links, resequences dependencies and recomputes
     * PERT types, which SESubnet.addTask reads to find its starts.
     */
    private void initVisit(boolean initSubnet) throws Throwable
    {
        int count = taskList.size();
        for(int i = 0; i < count; i++)
        {
            SETask task = taskList.getTask(i);
            task.setSuccReference(-1);
            task.setInStack(false);
            task.setVisited(false);

            if(initSubnet)
            {
                task.setSubnet(null);
                task.sequenceDependencies();
                task.setPERTType();
            }
        }
    } // end initVisit(boolean initSubnet)

    private void addToCycles(SETask predNode, SETask succNode) {
        SETaskPair pair = new SETaskPair(predNode, succNode);
        cyclesList.add(pair);
    }
    /**
     * Resets the successor cursor along with buoyancy so initPrioritySort's getNextSucc walk
     * begins at the first successor.
     */
    private void initBuoyancy() throws Throwable
    {
        int count = taskList.size();
        int i;
        for(i = 0; i < count; i++)
        {
            SETask task =  taskList.getTask(i);
            if(task != null)
            {
                task.initBuoyancy();
                task.setSuccReference(-1);
            }
        }
    }
    /**
     * Takes the earliest switchStart over start tasks only; it reads startTaskMap without calling
     * initialize, so the maps must already be loaded.
     */
    public NkTime calculateStart(boolean autoschedule, int flagMask) throws Throwable
    {
        // Use null object for absent fields
        NkTime calculatedStart = null;
        Iterator i = startTaskMap.iterator();
        while(i.hasNext())
        {
            SETask task = (SETask)i.next();
            NkTime tmpDate = task.switchStart(autoschedule, flagMask);
            calculatedStart = SEDateUtil.nullSafeMin(calculatedStart, tmpDate);
        }
        return calculatedStart;
    }
    /**
     * Unlike calculateStart, this scans every unique task, because the earliest late start can
     * belong to any task.
     */
    public NkTime calculateLateStart()
    {
        // Use null value for absent fields
        NkTime calculatedLateStart = null;
        // Scan all tasks
        Iterator i = uniqueTaskMap.iterator();
        while(i.hasNext())
        {
            SETask task = (SETask)i.next();
            calculatedLateStart = SEDateUtil.nullSafeMin(calculatedLateStart, task.getSELateStart());
        }
        return calculatedLateStart;
    }
    /**
     * Takes the latest switchFinish over finish tasks only; like calculateStart it expects the
     * maps to be loaded.
     */
    public NkTime calculateFinish(boolean autoschedule, int flagMask) throws Throwable
    {
        // Use null value for absent dates
        NkTime calculatedFinish = null;
        Iterator i = finishTaskMap.iterator();
        while(i.hasNext())
        {
            SETask task = (SETask)i.next();
            NkTime tmpDate = task.switchFinish(autoschedule, flagMask);
            calculatedFinish = SEDateUtil.nullSafeMax(calculatedFinish, tmpDate);
        }
        return calculatedFinish;
    }
    public NkTime calculateEarlyFinish()
    {
        // Use null value for absent dates
        NkTime calculatedEarlyFinish = null;
        Iterator i = uniqueTaskMap.iterator();
        while(i.hasNext())
        {
            SETask task = (SETask)i.next();
            // Determine latest early finish date
            calculatedEarlyFinish = SEDateUtil.nullSafeMax(calculatedEarlyFinish, task.getSEEarlyFinish());
        }
        return calculatedEarlyFinish;
    }
    /**
     * Float is reset for every unique task before the priority queue is filled, since the queue's
     * ordering is built from these values.
     */
    private void initFloatForPriority() throws Throwable {
        Iterator i = uniqueTaskMap.iterator();
        while(i.hasNext()) {
            SETask task = (SETask)i.next();
            task.initSEFloat();
        }
    }
    /**
     * detectCycles treats a null result from this lookup as an unknown task.
     */
    public SETask getTaskFromID(long id) throws Throwable {
        if(!taskListValid) {
            initialize();
        }
        return (SETask)uniqueTaskMap.get(id);
    }
    public SESubnetList getSubnets() throws Throwable
    {
        if(!subnetsValid)
        {
            initSubnets();
        }
        return subnets;
    }

    /**
     * Start tasks are walked in descending WBS order and each new subnet is inserted at index 0,
     * so the finished list runs in ascending WBS order of the start that opened each subnet.
     */
    private void initSubnets() throws Throwable {
        if(!taskListValid)
        {
            initialize();
        }
        subnets = new SESubnetList();
        this.initVisit(true);
        this.initBuoyancy();

        Stack stack = new Stack();
        SETaskMap pStartTasks = getWBSSortedStartTasks();
        Iterator i =  pStartTasks.reverseIterator();
        while(i.hasNext())
        {
            SETask task = (SETask)i.next();
            if(!task.isVisited())
            {
                // not visted so add
                task.setVisited(true);
                stack.push(task);
                SESubnet currSubnet = new SESubnet();
                subnets.add(0, currSubnet);

                while(!stack.empty())
                {
                    SETask top = (SETask)stack.peek();
                    // A task is added to the current subnet only when its successors are
                    // exhausted, so each task is added after all its successors.
                    SETask next = top.getNextSucc(REFRESH_IF_INVALID);
                    if(next == null)
                    {
                        // The subnet link is set before addTask, so the task already points to its
                        // subnet when its successors' buoyancy is lowered.
                        top.setSubnet(currSubnet);
                        currSubnet.addTask(top);
                        stack.pop();
                        // Pushing the predecessors of a finished task climbs back toward other
                        // start tasks that share successors with it, so tasks reached from several
                        // starts end up in one subnet.
                        SETask pred =
                                top.getNextPred(REFRESH_IF_INVALID);
                        while(pred != null) // push down the stack
                            // the next pred so we keep
                            // traversing back up the stack
                            // to the start nodes
                        {
                            pred.setVisited(true);
                            stack.push(pred); // down the stack
                            // next time around
                            pred = top.getNextPred(REFRESH_IF_INVALID);
                        }
                    }
                    else
                    {
                        // Push down the stack on each list
                        // until the finish node is reached
                        // then pop each node from the stack
                        // adding it to the current subnet
                        if(!next.isVisited())
                        {
                            next.setVisited(true);
                            stack.push(next); // down the stack
                        }
                    }
                }
            }
        }
        for(int i1 = 0; i1 < subnets.size(); i1++)
        {
            SESubnet pSubnet = subnets.getSubnet(i1);
            pSubnet.checkSubnet();
        }
        subnetsValid = true;
    }
    /**
     * Drops only the cached dates in each subnet; membership and subnetsValid stay as they are,
     * and the dates are recomputed lazily on the next access.
     */
    public void clearSubnetValues()
    {
        if(subnets != null)
        {
            int count = subnets.size();	
            for(int i = 0; i < count; i++)
            {
                SESubnet pSub = subnets.getSubnet(i);
                pSub.clearSubnetValues();
            }
        }
    }
    // Organize start tasks by wbs sequence
    private SETaskMap getWBSSortedStartTasks()
    {
        SETaskMap sortedStarts = new SETaskMap();
        Iterator i = startTaskMap.iterator();
        while(i.hasNext()) {
            SETask pTask = (SETask)i.next();
            int wbs = pTask.getSEWBSSequence();
            sortedStarts.put(wbs, pTask);
        }
        return sortedStarts;
    }
    public void setAutoscheduling(boolean bVal) {
        autoscheduling = bVal;
    }
    public boolean isAutoscheduling() {
        return autoscheduling;
    }
    public SEAutoScheduler getScheduler() {
        return scheduler;
    }
    public SETeamResource getCachedMasterResource(SETeamResource tRes) throws Throwable {
        return scheduler.getCachedMasterResource(tRes);
    }
    private SEProject getProject() {
        return scheduler.getProject();
    }

    public void setPriorityOkay(boolean bVal)
    {
        priorityOkay = bVal;
        if(!priorityOkay) {
            clearPrioritySort();
        }
    }
    /**
     * setTaskListValid(false) also invalidates the topological sort and subnets, so the next
     * access rebuilds every view; always returns true.
     */
    private boolean resetAll() {
        priorityOkay = false;
        autoscheduling = false;
        setTaskListValid(false);
        prioritySortValid = false;
        return true;
    }

    private SETaskList getSchedulableTask() throws Throwable {
        if(!taskListValid)
        {
            initialize();
        }
        return taskList;
    }
    // When the last predecessor dependency of a task
    // is deleted this function adds the task back on
    // the startTaskMap
    private void modifyStartList(SETask pTask, boolean IsDepAdd) throws Throwable
    {
        // Ignored while the task list is invalid, since the next initialize rebuilds both maps
        // from the project anyway.
        if(taskListValid)
        {
            if(IsDepAdd)
            {
                if(startTaskMap != null)
                {
                    startTaskMap.remove(pTask.getSEWBSSequence());
                }
            }
            else
            {
                int count = pTask.getPredCount(REFRESH_ALWAYS);
                if(0 == count)
                {
                    if(startTaskMap != null)
                    {
                        startTaskMap.put(pTask.getSEWBSSequence(), pTask);
                    }
                }
            }
        }
    }
    /**
     * Marks as visited every task reachable from pSucc whose order is at most predOrd; tasks
     * ordered after the predecessor cannot reach it in a valid order, so they are pruned. If pSucc
     * itself is ordered after predOrd, nothing is visited.
     */
    private void insertionSearch(SETask pSucc, int predOrd) throws Throwable{
        Stack pathStack = new Stack();
        if(pSucc.getOrder() <= predOrd)
        {
            pSucc.setVisited(true);
            pathStack.push(pSucc);
        }
        while(!pathStack.empty())
        {
            SETask topTask = (SETask)pathStack.peek();
            SETask nextTask = topTask.getNextSucc(REFRESH_IF_INVALID);
            if(nextTask == null)
            {
                pathStack.pop();
            }
            else
            {
                if(nextTask.getOrder() <= predOrd)
                {
                    pathStack.push(nextTask);
                    nextTask.setVisited(true);
                }
                // else do nothing
            }
        }
    }
    /**
     * Unpruned search used when no valid order exists: returns false when pPred is reachable from
     * pSucc, which means the new dependency would close a cycle, and true otherwise.
     */
    private boolean insertionSearch(SETask pPred, SETask pSucc) throws Throwable{
        Stack pathStack = new Stack();
        pSucc.setVisited(true);
        pathStack.push(pSucc);
        while(!pathStack.empty())
        {
            SETask topTask = (SETask)pathStack.peek();
            if(topTask.getId() == pPred.getId())
                return false;
            else
            {
                SETask nextTask = topTask.getNextSucc(REFRESH_IF_INVALID);
                if(nextTask == null)
                {
                    pathStack.pop();
                }
                else
                {
                    pathStack.push(nextTask);
                    nextTask.setVisited(true);
                }
            }
        }
        return true;
    }
    private SETask getProxyLink(SETask task)
    {
        return null;
    }
    private void modifyFinishList(SETask pTask, boolean IsDepAdd) throws Throwable {
        // Acts only while the task list is valid and the map exists. Adding a dependency always
        // removes the task from the finishes, and removing one re-adds it only when no
        // successors remain.
        if(taskListValid) {
            if(IsDepAdd) {
                if(finishTaskMap != null) {
                    finishTaskMap.remove(pTask.getSEWBSSequence());
                }
            } else {
                int count = pTask.getSuccCount(REFRESH_ALWAYS);
                if(count == 0) {
                    if(finishTaskMap != null)
                        finishTaskMap.put(pTask.getSEWBSSequence(), pTask);
                }
            }
        }
    }
    /**
     * Returns true when the dependency from predTask to succTask can be added and false when it
     * would create a cycle; tasks not found by id return true. For example, with pred at order 5
     * and succ at order 2, the search runs through orders up to 5, and reaching pred gives false.
     */
    public boolean detectCycles(SETask predTask, SETask succTask) throws Throwable
    {
        if(!taskListValid) {
            this.initialize();
        }
        SETask pPred = this.getTaskFromID(predTask.getId());
        SETask pSucc = this.getTaskFromID(succTask.getId());
        if(pPred == null || pSucc == null) {
            return true;
        } else {
            this.initVisit(false);
            // With a valid sort, the pruned search is used, and on success the order is repaired
            // in place instead of rebuilding the whole sort.
            if(topologicalSortValid) {
                insertionSearch(pSucc, pPred.getOrder());
                if(pPred.isVisited()) {
                    return false;
                } else {
                    updateOrder(pPred, pSucc);
                    return true;
                }
            } else {
                return insertionSearch(pPred, pSucc);
            }
        }
    }
    /**
     * Moves the tasks in the slice from succ's order to pred's order that the search visited to
     * just after pred, keeping their relative order, and shifts the others down. With orders 2 to
     * 5 holding S (visited), X, Y (visited) and P, X becomes 2, P 3, S (5-2)+1=4 and Y 5.
     */
    private void updateOrder(SETask pred, SETask succ) throws Throwable {
        SETaskList tmpList = new SETaskList();
        int shift = 0;
        int i = succ.getOrder();
        int j = pred.getOrder();
        int position = 0;
        for(; i <= j; i++)
        {
            SETask loopTask = (SETask)topologicalSort.get(i);
            // A gap in positions means the sort no longer matches the task orders.
            if(loopTask == null) {
                throw new SEInvalidCycleState(); 
            } else {	
                if(loopTask.isVisited())
                {	
                    // The visited flag is cleared here so the tasks moved in this pass start clean
                    // for the next search.
                    loopTask.setVisited(false);
                    tmpList.add(loopTask);
                    loopTask.setInList(++position);
                    topologicalSort.remove(i);
                    shift++;
                } else {
                    loopTask.setOrder(i - shift);
                    topologicalSort.remove(i);
                    topologicalSort.put(loopTask.getOrder(), loopTask);
                }
            }
        }
        // Continue adding previously removed tasks
        for(int m = 0; m < tmpList.size(); m++)
        {
            SETask listTask = tmpList.getTask(m);
            int calcOrd = (j - shift)+ listTask.getInList();
            listTask.setOrder(calcOrd);
            topologicalSort.put(calcOrd, listTask);
        }
        // pred now has a successor and succ a predecessor, so they leave the finish and start
        // maps.
        finishTaskMap.remove(pred.getSEWBSSequence());
        startTaskMap.remove(succ.getSEWBSSequence());
    }
}
