package com.alvanex.cse.datamodel;

import com.alvanex.cse.SETaskHandler;
import com.alvanex.cse.collections.SESubProjectLinkList;
import com.alvanex.cse.collections.SETaskList;
import com.alvanex.cse.collections.SETeamResourceList;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.util.DebugUtil;
import com.alvanex.cse.util.SELogger;
import com.alvanex.cse.util.XMLEncoder;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Project being scheduled. It holds its tasks, team and sub project links; the task handler must
 * be set through setTaskHandler.
 */
public abstract class SEProject extends SEObject implements SEConstants {

    public void setTaskHandler(SETaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    public SETaskHandler getTaskHandler() {
        return taskHandler;
    }

    protected SETaskHandler taskHandler;

    //=====================
    // Members
    //=====================
    protected SETeamResourceList masterTeamList;
    protected SETeamResourceList teamList;
    protected SESubProjectLinkList subprojectList;

    protected SETaskList taskList;

    //========================
    // Abstract methods
    //========================
    /**
     * Get the project name.
     *
     * @return The name of this project
     */
    public abstract String getName() throws Throwable;

    public abstract NkCurve getAllocCurve(SETeamResource teamNode) throws Throwable;

    /**
     * Get the finish date for this project.
     *
     * @return The finish date
     */
    public abstract NkTime getFinish() throws Throwable;

    /**
     * Get the start date for this project.
     *
     * @return The start date
     */
    public abstract NkTime getStart() throws Throwable;

    public abstract boolean isStartImposed() throws Throwable;

    public abstract boolean isFinishImposed() throws Throwable;

    public abstract short getCPMType() throws Throwable;

    public abstract NkTime getAsOfDate() throws Throwable;

    /**
     * Build the list of sub project links.
     *
     * @return The sub project links object
     */
    public abstract SESubProjectLinkList getSubProjectLinks() throws Throwable;

    /**
     * Build the list of tasks for this project.
     *
     * @return The task list
     */
    public abstract SETaskList getTasks() throws Throwable;

    /**
     * Build the team list for this project.
     *
     * @return The team list
     */
    public abstract SETeamResourceList getTeam() throws Throwable;

    /**
     * Built once and then cached: this project's team plus the master team of every sub project,
     * recursively. The HashSet drops duplicates and does not keep the list order. Later team
     * changes are not reflected.
     */
    public SETeamResourceList getMasterTeam() throws Throwable {
        if (masterTeamList == null) {
            HashSet set = new HashSet();
            set.addAll(getTeam());
            for (Iterator i = getSubProjectLinks().iterator(); i.hasNext();) {
                SESubProjectLink link = (SESubProjectLink) i.next();
                set.addAll(link.getSubProject().getMasterTeam());
            }

            masterTeamList = new SETeamResourceList();
            masterTeamList.addAll(set);
        }

        return masterTeamList;
    }

    public abstract Map getMasterResources() throws Throwable;

    /**
     * Looks the id up under a Long key. A missing resource throws an Exception instead of
     * returning null.
     */
    public SETeamResource getResource(long id) throws Throwable {
        SETeamResource pureResource = (SETeamResource) getMasterResources().get(new Long(id));
        if (pureResource == null) {
            throw new Exception("Pure resource " + id + " not found in project " + getId());
        }
        return pureResource;
    }

    /**
     * Finds the team resource with the given id in this project's team.
     */
    public SETeamResource getTeamResource(long id) throws Throwable {
        SETeamResourceList list = getTeam();
        SETeamResource tr;

        for (int i = 0; i < list.size(); i++) {
            tr = list.getTeamResource(i);
            if (tr.getId() == id)
                return tr;
        }
        throw new Exception("Team " + id + " not found in project " + getId());
    }

    /**
     * A project counts as a master as soon as it has at least one sub project link.
     */
    public boolean isMasterProject() throws Throwable {
        return (getSubProjectLinks().size() > 0);
    }

    /**
     * SE_SPLIT_ON, SE_HOLD_FINISHES, SE_HOLD_STARTS and any unlisted option give false.
     * SE_PROGRESS_ON is true only when the CPM type is 0. SE_FORWARD_ON is false only when the
     * finish is imposed and the start is not.
     */
    public boolean isSEFlagSet(int opt) throws Throwable {
        boolean retVal = false;

        switch (opt) {
        case SE_SPLIT_ON:
        {
            retVal = false;
            break;
        }

        case SE_PROGRESS_ON:
        {
            retVal = (getCPMType() == 0);
            break;
        }

        case SE_FORWARD_ON:
        {
            if (isStartImposed()) {
                retVal = true;
            }
            else if (isFinishImposed()) {
                retVal = false;
            }
            else
                retVal = true;

            break;
        }

        case SE_HOLD_FINISHES:
        {
            retVal = false;
            break;
        }

        case SE_HOLD_STARTS:
        {
            retVal = false;
            break;
        }

        default:
            break;
        }

        return retVal;
    }

    /**
     * Proxy tasks are left out. On any failure the exception text is returned instead of partial
     * XML.
     */
    public String toXML(String indent) {
        StringBuffer sb = new StringBuffer("\n");
        try {
            sb.append(indent).append("<project");
            DebugUtil.appendAttribute("name", XMLEncoder.encode(getName()), sb);

            DebugUtil.appendAttribute("start", getStart(), sb);
            DebugUtil.appendAttribute("finish", getFinish(), sb);
            sb.append(">");

            for (Iterator i = getTasks().iterator(); i.hasNext();) {
                SETask task = (SETask) i.next();
                if (!task.isProxy())
                    sb.append(task.toXML(indent + "  "));
            }

            sb.append("\n").append(indent).append("</project>");

        }
        catch (Throwable t) {
            SELogger.out.error(t);
            return t.toString();
        }
        return sb.toString();
    }

    /**
     * Never throws; a failure is logged and its text returned.
     */
    public String toString() {
        try {
            return "Project[" + getName()
                    + "(" + getStart()
                    + "," + getFinish()
                    + ")]";
        } catch (Throwable t) {
            SELogger.out.error(t);
            return t.toString();
        }
    }
}
