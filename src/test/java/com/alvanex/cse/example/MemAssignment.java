package com.alvanex.cse.example;

import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

/**
 * In-memory assignment. The estimate curve holds the work in seconds; with no baseline the base
 * values are the estimate's. Writing a curve marks the task's dates unset, so they span the
 * curves again.
 */
public class MemAssignment extends SEAssignment {

    public long id;
    public short pattern;
    public NkCurve estCurve;
    public NkCurve baseCurve;
    public NkCurve actCurve;
    public NkTime actThru;
    public double estMax = 1.0;

    /**
     * Adds the assignment to the task; work seconds are spread over the workday of start, and the
     * task's dates span the curves from now on.
     */
    public MemAssignment(long id, MemTask task, MemResource resource, int pattern, double work, NkTime start) {
        super(task, resource);
        this.id = id;
        this.pattern = (short) pattern;
        estCurve = new NkCurve(2, 0.0);
        estCurve.setSegment(start, start.add(86400), work, resource.calendar);
        task.assignments.add(this);
        task.unsetDates();
    }

    public long getId() {
        return id;
    }

    public short getEstPattern() {
        return pattern;
    }

    public double getBaseSum() {
        return getBaseCurve().getSum();
    }

    public NkTime getActThru() {
        return actThru;
    }

    public short getBasePattern() {
        return pattern;
    }

    public NkCurve getBaseCurve() {
        return (baseCurve != null) ? baseCurve : estCurve;
    }

    public NkCurve getActCurve() {
        return actCurve;
    }

    public NkCurve getEstCurve() {
        return estCurve;
    }

    public double getBaseMax() {
        return estMax;
    }

    public double getEstMax() {
        return estMax;
    }

    public long getResourceId() throws Throwable {
        return teamResource.getResourceId();
    }

    public void setEstCurve(NkCurve curve) {
        estCurve = curve;
        ((MemTask) task).unsetDates();
    }
}
