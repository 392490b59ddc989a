/*
 * Links a project to a sub-project by reference task id and appends itself to the project's link
 * list, which MemProject.setTaskHandler walks to pass the handler on.
 */
package com.alvanex.cse.example;

import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SESubProjectLink;

/**
 * In-memory link from a project to a sub-project; adds itself to the project.
 */
public class MemSubProjectLink extends SESubProjectLink {

    public long id;
    /**
     * MemProject.setTaskHandler casts every entry of the link list to this class, so only these
     * links may be added there.
     */
    public MemProject subProject;
    public long refTaskId;
    public boolean ipd;

    public MemSubProjectLink(long id, MemProject project, MemProject subProject, long refTaskId) {
        super(project);
        this.id = id;
        this.subProject = subProject;
        this.refTaskId = refTaskId;
        project.getSubProjectLinks().add(this);
    }

    public long getId() {
        return id;
    }

    public boolean isIPD() {
        return ipd;
    }

    public long getRefProjectId() {
        return subProject.getId();
    }

    public long getRefTaskId() {
        return refTaskId;
    }

    public SEProject getSubProject() {
        return subProject;
    }
}
