package com.alvanex.cse;

import com.alvanex.cse.collections.SEDependencyList;
import com.alvanex.cse.collections.SETaskList;
import com.alvanex.cse.datamodel.SEDependency;
import com.alvanex.cse.datamodel.SETask;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.util.SEDateUtil;
import com.alvanex.xmlserver.core.NkTime;

public class SESubnet {
    private int m_nMinWBS;
    private NkTime m_dtBaseFinish;
    private NkTime m_dtBaseStart;
    private NkTime m_dtLateStart;
    private NkTime m_dtEarlyFinish;
    private NkTime m_dtFinish;
    private NkTime m_dtStart;
    private SETaskList m_tmpList;
    private SETaskList m_pStartsList;
    private SETaskList m_pSubnetList;
    SESubnet()
    {
        m_nMinWBS = -1;
        m_dtStart = null;
        m_dtFinish = null;
        m_dtLateStart = null;
        m_dtEarlyFinish = null;
        m_dtBaseStart = null;
        m_dtBaseFinish = null;
                       
        m_pSubnetList = new SETaskList();
        m_pStartsList = new SETaskList();
        m_tmpList = new SETaskList(); 
    }
    void addTask(SETask pTask) throws Throwable
    {
        // A task joins the subnet only when its buoyancy is zero; otherwise it is parked in
        // m_tmpList until enough of its predecessors have been added.
        if(pTask.getBuoyancy() == 0)
        {
            this.m_pSubnetList.add(pTask);
            SEDependencyList pDeps = 
                pTask.getSuccDependencies(SETask.REFRESH_ALWAYS);
            for(int i = 0; i < pDeps.size(); i++)
            {
                SEDependency pDep = pDeps.getDependency(i);
                SETask pSucc = pDep.getSuccTask();
                // Each added task lowers the buoyancy of its successors, which is what lets parked
                // tasks become eligible.
                pSucc.decrementBuoyancy();
            }
            int j = 0;
            int k = 0;
            // Drains parked tasks whose buoyancy has reached zero. Moving one lowers its
            // successors' buoyancy, so a task skipped earlier may now be zero, and both indices
            // reset to 0 to rescan from the start. When a pass finds none, k and j reach the size
            // together and the loop ends.
            while(j < m_tmpList.size())
            {
                while(k < m_tmpList.size())
                {
                    SETask tmpTask = m_tmpList.getTask(k);
                    if(tmpTask.getBuoyancy() == 0)
                    {
                        this.m_pSubnetList.add(tmpTask);
                        pDeps = tmpTask.getSuccDependencies(SETask.REFRESH_ALWAYS);
                        for(int i = 0; i < pDeps.size(); i++)
                        {
                            SEDependency pDep = pDeps.getDependency(i);
                            SETask pSucc = pDep.getSuccTask();
                            pSucc.decrementBuoyancy();
                        }
                        this.m_tmpList.remove(k);	
                        //Must start over to recalc buoyancy
                        j = k = 0;
                        break;
                    }
                    k++;
                    j++;
                }
            }
        }
        else
        {
            this.m_tmpList.add(pTask);
        }
        // Look For Starts
        int type = pTask.getPERTType();
        // Root and single PERT types count as starts. Each is inserted at index 0, so the starts
        // list holds them in reverse order of arrival, and the lowest WBS sequence among them is
        // kept.
        if(type == SETask.PERT_SINGLE || type == SETask.PERT_ROOT)
        {
            this.setMinWBS(pTask.getSEWBSSequence());
            this.m_pStartsList.add(0, pTask);
        }
    }
    public void calcStartFinish() throws Throwable
    {
        // Resets first so repeated calls recompute from the current tasks instead of folding into
        // stale values. Root tasks feed only the start, leaf tasks only the finish and single tasks
        // both; interior tasks are ignored.
        m_dtStart = null;
        m_dtFinish = null;
        m_dtBaseStart = null;
        m_dtBaseFinish = null;
        for(int i = 0; i < m_pSubnetList.size(); i++)
        {
            // Set Default Start and Finish 
            SETask pTask = m_pSubnetList.getTask(i);
            switch(pTask.getPERTType())
            {
                case SETask.PERT_ROOT:
                    m_dtStart = SEDateUtil.nullSafeMin(m_dtStart, pTask.getStart());
                    m_dtBaseStart = SEDateUtil.nullSafeMin(m_dtBaseStart, pTask.getBaseStart());
                    break;
                case SETask.PERT_LEAF:
                    m_dtFinish = SEDateUtil.nullSafeMax(m_dtFinish,pTask.getFinish());
                    m_dtBaseFinish = SEDateUtil.nullSafeMax(m_dtBaseFinish, pTask.getBaseFinish());
                    break;
                case SETask.PERT_SINGLE:
                    m_dtStart = SEDateUtil.nullSafeMin(m_dtStart, pTask.getStart());
                    m_dtFinish = SEDateUtil.nullSafeMax(m_dtFinish, pTask.getFinish());
                    m_dtBaseStart = SEDateUtil.nullSafeMin(m_dtBaseStart, pTask.getBaseStart());
                    m_dtBaseFinish = SEDateUtil.nullSafeMax(m_dtBaseFinish, pTask.getBaseFinish());
                    break;
                default:
                    break;
            }
        }
        // When no task supplied a baseline date, the current start or finish stands in for it.
        if(m_dtBaseStart == null)
            m_dtBaseStart = m_dtStart;
        if(m_dtBaseFinish == null)
            m_dtBaseFinish = m_dtFinish;
    }
    /**
     * Folds into m_dtEarlyFinish without resetting it. It is only called while that field is null,
     * and clearSubnetValues is what returns it to null.
     */
    private void calcEarlyFinish() throws Throwable
    {
        for(int i = 0; i < m_pSubnetList.size(); i++)
        {
            SETask pTask = m_pSubnetList.getTask(i);
            m_dtEarlyFinish = SEDateUtil.nullSafeMax(m_dtEarlyFinish, pTask.getEarlyFinish());
        }
    }
    private void calcLateStart() throws Throwable
    {
        for(int i = 0; i < m_pSubnetList.size(); i++)
        {
            SETask pTask = m_pSubnetList.getTask(i);
            m_dtLateStart = SEDateUtil.nullSafeMin(m_dtLateStart, pTask.getLateStart());
        }
    }
    /**
     * Lazily computed. If no root or single task exists, the value stays null and every call
     * recomputes.
     */
    private NkTime getStart() throws Throwable
    {
        if(m_dtStart == null)
            calcStartFinish();
        return m_dtStart;
    }
    private NkTime getFinish() throws Throwable
    {
        if(m_dtFinish == null)
            calcStartFinish();
        return m_dtFinish;
    }
    public NkTime getEarlyFinish() throws Throwable
    {
        if(m_dtEarlyFinish == null)
            calcEarlyFinish();
        return m_dtEarlyFinish;
    }
    public NkTime getLateStart() throws Throwable
    {
        if(m_dtLateStart == null)
            calcLateStart();
        return m_dtLateStart;
    }
    public void setOriginalDates() throws Throwable
    {
        calcStartFinish();
    }
    /**
     * The base start is returned only when PROGRESS is clear in flagMask and autoscheduling is off.
     * For flagMask SPLIT with autoscheduling false, PROGRESS is clear, so the base start is used;
     * SPLIT | PROGRESS returns the current start.
     */
    public NkTime switchOriginalStart(boolean autoscheduling, int flagMask) throws Throwable
    {
        if((flagMask & SEConstants.PROGRESS) == 0 && !autoscheduling)
            return getBaseStart();
        else
            return getStart();
    }
    public NkTime switchOriginalFinish(boolean autoschedule, int nFlagMask) throws Throwable
    {
        if((nFlagMask & SEConstants.PROGRESS) == 0 && !autoschedule)
            return getBaseFinish();
        else
            return getFinish();
    }
    private NkTime getBaseStart() throws Throwable
    {
        if(m_dtBaseStart == null)
            calcStartFinish();
        return m_dtBaseStart;
    }
    private NkTime getBaseFinish() throws Throwable
    {
        if(m_dtBaseFinish == null)
            calcStartFinish();
        return m_dtBaseFinish;
    }

    /**
     * Clears only the cached dates. The task lists and min WBS stay, so the next getter recomputes
     * from the same tasks.
     */
    public void clearSubnetValues()
    {
        m_dtBaseFinish = m_dtBaseStart= m_dtEarlyFinish =m_dtLateStart = m_dtStart= m_dtFinish = null;
    }
    public void checkSubnet()
    {
        if(!m_tmpList.isEmpty())
        {
        }
    }
    private void setMinWBS(int nVal)
    {
        // -1 means no start has been recorded yet. Any real value replaces it, and after that only
        // smaller ones do.
        if(m_nMinWBS == -1 || nVal < m_nMinWBS)
            m_nMinWBS = nVal;
    }
    private int getMinWBS()
    {
        return m_nMinWBS;
    }
    private int size()
    {
        return m_pSubnetList.size();
    }
    private SETaskList getSubnetTasks()
    {
        return m_pSubnetList;
    }

    public String toString() {
        return "Subnet:[" + m_pSubnetList + "]"; 
    }
}
// EOF class SESubnet
