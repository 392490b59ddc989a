/*
 * Models one predecessor-successor link and computes where its lag ends in the forward and
 * backward scheduling passes. calcLagTo picks an anchor date from the link type and the direction.
 * It then turns the lag into whole days and moves that many workdays along the chosen task
 * calendar. Lag amount, lag type and link type are read once from the subclass and cached until
 * setInitialized(false). The two tasks are resolved by id through the task handler on first use.
 */
package com.alvanex.cse.datamodel;

import com.alvanex.cse.SETaskHandler;
import com.alvanex.cse.exceptions.SEInvalidDepTypeException;
import com.alvanex.cse.interfaces.SEPriorityObject;
import com.alvanex.cse.util.SECalendarUtil;
import com.alvanex.cse.util.SELogger;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.core.NkTime;

public abstract class SEDependency extends SEObject implements SEPriorityObject {

    public static final int PREDECESSOR = 0;
    public static final int SUCCESSOR = 1;
    public static final int UNKNOWN = 2;

    /**
     * Lag-type codes compared with getAmountType(): a PERCENT lag is a share of a task duration,
     * and any other type is taken as a day count.
     */
    public static final int DAYS = 0;
    public static final int PERCENT = 1;

    /**
     * Link-type codes; they select the anchor date in calcLagTo, the duration behind percent lags
     * and the lag calendar.
     */
    public static final int FS = 0;
    public static final int SS = 1;
    public static final int FF = 2;
    public static final int SF = 3;

    /**
     * Cached copies of the subclass values, filled by initialize(); read them through the private
     * getters so the cache is loaded first.
     */
    private double amount = 0.0;
    private short lagType = 0;
    private short linkType = 0;

    protected SETask predTask;
    protected SETask succTask;
    private boolean isInitialized = false;
    private boolean isExternal = false;
    protected SETaskHandler taskHandler;

    public SEDependency(SETaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    public abstract long getPredTaskId() throws Throwable;

    public abstract long getSuccTaskId() throws Throwable;

    public abstract double getAmount() throws Throwable;

    public abstract short getAmountType() throws Throwable;

    public abstract short getLinkType() throws Throwable;

    /**
     * Link codes outside 0 to 3 throw SEInvalidDepTypeException before any lag is computed.
     */
    public NkTime calcLagTo(boolean forward, boolean bFFLagInPred) throws Throwable {
        NkTime timeFrom = null;
        NkTime lagTo = null;

        switch (getSELinkType()) {
        case SEDependency.FS:
            timeFrom = calcLagFromFS(forward);
            break;
        case SEDependency.SS:
            timeFrom = calcLagFromSS(forward);
            break;
        case SEDependency.FF:
            timeFrom = calcLagFromFF(forward);
            break;
        case SEDependency.SF:
            timeFrom = calcLagFromSF(forward);
            break;
        default:
            throw new SEInvalidDepTypeException();
        }

        // A positive lag moves the result later in the forward pass and earlier in the backward
        // pass; a zero lag returns the anchor itself.
        lagTo = (forward)
                ? calcLagToForward(timeFrom, bFFLagInPred)
                : calcLagToBackward(timeFrom, bFFLagInPred);

        return lagTo;
    }

    /**
     * In these four anchor methods, forward uses the predecessor's early dates and backward uses
     * the successor's late dates; the link type only chooses start or finish.
     */
    private NkTime calcLagFromSS(boolean forward) throws Throwable {
        return (forward)
                ? getPredTask().getSEEarlyStart()
                : getSuccTask().getSELateStart();
    }

    private NkTime calcLagFromSF(boolean forward) throws Throwable {
        return (forward)
                ? getPredTask().getSEEarlyStart()
                : getSuccTask().getSELateFinish();
    }

    private NkTime calcLagFromFS(boolean forward) throws Throwable {
        return (forward)
                ? getPredTask().getSEEarlyFinish()
                : getSuccTask().getSELateStart();
    }

    private NkTime calcLagFromFF(boolean forward) throws Throwable {
        return (forward)
                ? getPredTask().getSEEarlyFinish()
                : getSuccTask().getSELateFinish();
    }

    /**
     * For a positive lag, snaps the anchor to the next work time, adds whole workdays, then steps
     * back to the previous work time. A null from either step is replaced by NkTime.MAX_VALUE
     * before that final step.
     */
    private NkTime calcLagToForward(NkTime timeFrom, boolean bFFLagInPred) throws Throwable {

        int lagAmountInDays = calcSELagAmountInDays(bFFLagInPred);

        NkCalendar lagCal = getLagCalendar(true, bFFLagInPred);

        NkTime lagTo = timeFrom;

        if (lagAmountInDays > 0) {
            lagTo = lagCal.nextWorktime(timeFrom);
            if (lagTo != null)
                lagTo = SECalendarUtil.addWorkday(lagCal, lagTo, lagAmountInDays);
            if (lagTo == null)
                lagTo = NkTime.MAX_VALUE;
            lagTo = lagCal.prevWorktime(lagTo);
        }
        else if (lagAmountInDays < 0) {
            // For a negative lag, snaps back and subtracts the day count; a null becomes
            // NkTime.MIN_VALUE and is returned without a final snap.
            lagTo = lagCal.prevWorktime(timeFrom);
            if (lagTo != null)
                lagTo = SECalendarUtil.subWorkday(lagCal, lagTo, -1 * lagAmountInDays);
            if (lagTo == null)
                lagTo = NkTime.MIN_VALUE;
            else
                lagTo = lagCal.prevWorktime(lagTo);
        }
        return lagTo;
    }

    /**
     * Mirrors calcLagToForward with the directions swapped. Positive lags subtract workdays and
     * clamp to NkTime.MIN_VALUE, negative lags add them and clamp to NkTime.MAX_VALUE, and each
     * non-zero result ends on nextWorktime.
     */
    private NkTime calcLagToBackward(NkTime timeFrom, boolean bFFLagInPred) throws Throwable {
        int lagAmountInDays = calcSELagAmountInDays(bFFLagInPred);
        NkCalendar lagCal = getLagCalendar(false, bFFLagInPred);
        NkTime lagTo = timeFrom;

        if (lagAmountInDays > 0) {
            lagTo = lagCal.prevWorktime(timeFrom);
            if (lagTo != null)
                lagTo = SECalendarUtil.subWorkday(lagCal, lagTo, lagAmountInDays);
            if (lagTo == null)
                lagTo = NkTime.MIN_VALUE;
            lagTo = lagCal.nextWorktime(lagTo);
        }
        else if (lagAmountInDays < 0) {
            lagTo = lagCal.nextWorktime(timeFrom);
            if (lagTo != null)
                lagTo = SECalendarUtil.addWorkday(lagCal, lagTo, -1 * lagAmountInDays);
            if (lagTo == null)
                lagTo = NkTime.MAX_VALUE;
            lagTo = lagCal.nextWorktime(lagTo);
        }
        return lagTo;
    }

    /**
     * Returns true forward only for FS and SS links, and backward only for FS and FF links; every
     * other code gives false.
     */
    private boolean isDriven(boolean forward) throws Throwable {

        if (forward) {
            switch (getSELinkType()) {
            case FS:
            case SS: {
                return true;
            }

            default:
                return false;
            }
        }
        else {
            switch (getSELinkType()) {
            case FS:
            case FF: {
                return true;
            }
            default:
                return false;
            }
        }
    }

    /**
     * The lag is counted on the predecessor's calendar, except in the backward pass of an FF link
     * with bFFLagInPred false, which uses the successor's calendar.
     */
    private NkCalendar getLagCalendar(boolean forward, boolean bFFLagInPred) throws Throwable {

        NkCalendar pCal;

        if (!bFFLagInPred) {
            if (forward || getSELinkType() != FF)
                pCal = getPredTask().getSECalendar();
            else
                pCal = getSuccTask().getSECalendar();
        }
        else {
            pCal = getPredTask().getSECalendar();
        }
        return pCal;
    }

    private void setPertNewDep(boolean bVal) throws Throwable {
    }

    private boolean getPertNewDep() throws Throwable {
        return false;
    }

    /**
     * Turns the lag into whole days. A percent lag uses the predecessor's duration, or the
     * successor's for FF links with bFFLagInPred false. Example: duration 5 at 30% gives 1.5, so 2
     * days; at -30% it gives -1.5, so -2; a day lag of 1.2 gives 2.
     */
    private int calcSELagAmountInDays(boolean bFFLagInPred) throws Throwable {

        double lagAmount = getLagAmount();
        short lagType = getLagType();
        int lagAmountInDays = 0;

        if (lagType == PERCENT) {
            int duration;
            switch (getSELinkType()) {
            case FS:
            case SS:
            case SF:
                duration = getPredTask().getSEDuration();
                break;
            case FF:
                duration = (bFFLagInPred)
                        ? getPredTask().getSEDuration()
                        : getSuccTask().getSEDuration();
                break;
            default:
                throw new SEInvalidDepTypeException();
            }
            // round away from zero
            double tmpLag = duration * (lagAmount / 100.0);
            lagAmountInDays = (lagAmount < 0.0) ? (int) Math.floor(tmpLag) : (int) Math.ceil(tmpLag);
        }
        else {
            lagAmountInDays = (lagAmount < 0.0) ? (int) Math.floor(lagAmount) : (int) Math.ceil(lagAmount);
        }
        return lagAmountInDays;
    }

    /**
     * Loads the three cached values once; after setInitialized(false), the next getter call reads
     * them from the subclass again.
     */
    protected void initialize() throws Throwable {
        if (!isInitialized) {
            amount = getAmount();
            lagType = getAmountType();
            linkType = getLinkType();
            isInitialized = true;
        }
    }

    public int getSELinkType() throws Throwable {
        if (!isInitialized)
            initialize();
        return linkType;
    }

    private short getLagType() throws Throwable {
        if (!isInitialized)
            initialize();
        return lagType;
    }

    private double getLagAmount() throws Throwable {
        if (!isInitialized)
            initialize();
        return amount;
    }

    /**
     * An id of zero or below yields null without a task handler lookup, and the lookup is retried
     * on every call while the field stays null.
     */
    public SETask getPredTask() throws Throwable {
        if (predTask == null) {
            long id = getPredTaskId();
            predTask = (id > 0) ? taskHandler.getTaskFromID(id) : null;
        }
        return predTask;
    }

    public SETask getSuccTask() throws Throwable {
        if (succTask == null) {
            long id = getSuccTaskId();
            succTask = (id > 0) ? taskHandler.getTaskFromID(id) : null;
        }
        return succTask;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean bVal) {
        isExternal = bVal;
    }

    public void setInitialized(boolean bVal) {
        isInitialized = bVal;
    }

    /**
     * Orders by the successor's WBS sequence, and equal sequences give 1, so the result is never
     * 0. A non-SEDependency argument or any other failure is logged and also gives 1.
     */
    public int comparePriority(SEPriorityObject po) {

        try {
            return (getSuccTask().getSEWBSSequence() >= ((SEDependency) po).getSuccTask().getSEWBSSequence())
                    ? 1
                    : -1;
        } catch (Throwable t) {
            SELogger.out.error("SEDependency.comparePriority()", t);
            return 1;
        }
    }

    /**
     * Two dependencies are equal when their predecessor and successor ids match; link type and lag
     * are not compared, and any error gives false.
     */
    public boolean equals(Object o) {
        try {
            return o == this
                    || ((o instanceof SEDependency)
                            && getPredTaskId() == ((SEDependency) o).getPredTaskId()
                            && getSuccTaskId() == ((SEDependency) o).getSuccTaskId());
        } catch (Throwable t) {
            SELogger.out.error("SEDependency.equals()", t);
            return false;
        }
    }

    public String toString() {
        try {
            return "SEDependency[" + getPredTask() + "," + getSuccTask() + "," + linkType + "]";
        } catch (Throwable t) {
            SELogger.out.error("SEDependency.equals()", t);
            return null;
        }
    }
}
