/*
 * Holds one team resource of a project with its own calendar, availability window and type, each
 * read through a getter. The constructor appends it to the project's team list, and MemAssignment
 * uses its calendar to spread estimate work.
 */
package com.alvanex.cse.example;

import com.alvanex.cse.datamodel.SETeamResource;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

/**
 * In-memory team resource: availability and allocation are flat curves (1.0 is one resource full
 * time) unless the caller replaces them. Adds itself to the project's team.
 */
public class MemResource extends SETeamResource {

    public long id;
    public long resourceId;
    public String name;
    /**
     * Both ends of the availability window stay null unless the caller sets them.
     */
    public NkTime availStart;
    public NkTime availFinish;
    public NkCurve availCurve = new NkCurve(1, 1.0);
    public NkCurve allocCurve = new NkCurve(1, 1.0);
    public NkCalendar calendar;
    /**
     * LABOR by default, so MemTask.getHasNonCostResource counts this resource; only the EXPENSE
     * type is left out there.
     */
    public short type = LABOR;

    public MemResource(MemProject project, long id, long resourceId, String name, NkCalendar calendar) {
        super(project);
        this.id = id;
        this.resourceId = resourceId;
        this.name = name;
        this.calendar = calendar;
        project.getTeam().add(this);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getResourceId() {
        return resourceId;
    }

    public NkTime getAvailStart() {
        return availStart;
    }

    public NkTime getAvailFinish() {
        return availFinish;
    }

    public NkCurve getAvailCurve() {
        return availCurve;
    }

    public NkCurve getAllocCurve() {
        return allocCurve;
    }

    public NkCalendar getCalendar() {
        return calendar;
    }

    public short getResourceType() {
        return type;
    }
}
