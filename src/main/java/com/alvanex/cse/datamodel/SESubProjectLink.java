/*
 * Ties a parent project, fixed at construction, to a referenced subproject; subclasses supply the
 * reference ids and the subproject itself.
 */
package com.alvanex.cse.datamodel;

abstract public class SESubProjectLink extends SEObject {

    protected SEProject project;

    public SESubProjectLink(SEProject project) {
        this.project = project;
    }

    public abstract boolean isIPD() throws Throwable;

    public abstract long getRefProjectId() throws Throwable;

    public abstract long getRefTaskId() throws Throwable;

    public abstract SEProject getSubProject() throws Throwable;

    public SEProject getProject() {
        return project;
    }

}
