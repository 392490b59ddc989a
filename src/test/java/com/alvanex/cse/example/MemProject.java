package com.alvanex.cse.example;

import com.alvanex.cse.SETaskHandler;
import com.alvanex.cse.collections.SESubProjectLinkList;
import com.alvanex.cse.collections.SETaskList;
import com.alvanex.cse.collections.SETeamResourceList;
import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SETeamResource;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * In-memory project: the caller fills the fields and the task, team and link lists.
 */
public class MemProject extends SEProject {

    public long id;
    public String name;
    public NkTime start;
    public NkTime finish;
    public boolean startImposed;
    public boolean finishImposed;
    public NkTime asOfDate;
    public short cpmType = 0;

    public MemProject(long id, String name, NkTime start) {
        this.id = id;
        this.name = name;
        this.start = start;
        taskList = new SETaskList();
        teamList = new SETeamResourceList();
        subprojectList = new SESubProjectLinkList();
    }

    /**
     * The linked sub-projects get the handler too, so that their tasks reach it.
     */
    public void setTaskHandler(SETaskHandler taskHandler) {
        super.setTaskHandler(taskHandler);
        for (Iterator i = subprojectList.iterator(); i.hasNext();) {
            ((MemSubProjectLink) i.next()).subProject.setTaskHandler(taskHandler);
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The allocation this project gives a resource is the resource's own allocation curve.
     */
    public NkCurve getAllocCurve(SETeamResource teamNode) throws Throwable {
        return teamNode.getAllocCurve();
    }

    public NkTime getFinish() {
        return finish;
    }

    public NkTime getStart() {
        return start;
    }

    public boolean isStartImposed() {
        return startImposed;
    }

    public boolean isFinishImposed() {
        return finishImposed;
    }

    public short getCPMType() {
        return cpmType;
    }

    public NkTime getAsOfDate() {
        return asOfDate;
    }

    public SESubProjectLinkList getSubProjectLinks() {
        return subprojectList;
    }

    public SETaskList getTasks() {
        return taskList;
    }

    public SETeamResourceList getTeam() {
        return teamList;
    }

    /**
     * The master resources by resource id: the first team resource of the master team with it.
     */
    public Map getMasterResources() throws Throwable {
        Map map = new HashMap();
        for (Iterator i = getMasterTeam().iterator(); i.hasNext();) {
            SETeamResource res = (SETeamResource) i.next();
            map.putIfAbsent(Long.valueOf(res.getResourceId()), res);
        }
        return map;
    }
}
