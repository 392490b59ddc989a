/*
 * Holds one date constraint, its type narrowed to short and its time, and appends itself to the
 * given task's list, where MemTask.getConstraints hands it to the engine.
 */
package com.alvanex.cse.example;

import com.alvanex.cse.datamodel.SEConstraint;
import com.alvanex.xmlserver.core.NkTime;

/**
 * In-memory date constraint; adds itself to the task.
 */
public class MemConstraint extends SEConstraint {

    public long id;
    public short type;
    public NkTime time;

    public MemConstraint(long id, MemTask task, int type, NkTime time) {
        this.id = id;
        this.type = (short) type;
        this.time = time;
        task.constraints.add(this);
    }

    public long getId() {
        return id;
    }

    public short getConstraintType() {
        return type;
    }

    public NkTime getTime() {
        return time;
    }
}
