/*
 * Builds the estimated work curve of one task-resource assignment and derives its scheduled start
 * and finish from it. setEstPattern shapes the curve for the loading pattern from the team
 * resource's availability. That availability is limited by a max-load-scaled unaltered
 * availability and, for master scheduling, by the master resource's availability, and the result
 * is handed to the subclass through setEstCurve. The recalc methods search forward or backward for
 * a start and finish that hold the work and store them in seStart and seFinish, plus a best-fit
 * window when the work does not fit. The update and remove methods subtract curves from the unused
 * availability of the resource and its master; pattern, max load and sum are cached lazily behind
 * sentinel values until reset().
 */
package com.alvanex.cse.datamodel;

import com.alvanex.cse.SchedulingFilter;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.util.DebugUtil;
import com.alvanex.cse.util.SECalendarUtil;
import com.alvanex.cse.util.SECurveUtil;
import com.alvanex.cse.util.SEDateUtil;
import com.alvanex.cse.util.SELogger;
import com.alvanex.cse.util.XMLEncoder;
import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCalendarExceptionList;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.blob.NkSegmentList;
import com.alvanex.xmlserver.core.NkTime;

/**
 * Subclasses supply the stored baseline, estimate and actual data through the abstract getters and
 * receive the computed estimate curve through setEstCurve; this class keeps only derived, cached
 * scheduling state.
 */
public abstract class SEAssignment extends SEObject implements SEConstants
{
    /**
     * defines the UNIFORM pattern
     */
    public static final int LP_UNIFORM = 0;

    /**
     * defines the FIXED pattern
     */
    public static final int LP_FIXED = 1;

    /**
     * defines the CONTOUR pattern
     */
    public static final int LP_CONTOUR = 2;

    /**
     * defines the FRONT pattern
     */
    public static final int LP_FRONT = 3;

    /**
     * defines the BACK pattern
     */
    public static final int LP_BACK = 4;


    /**
     * Cleared when a fixed-window search gives up; while it is false, recalcFixAssign and
     * recalcBackFixAssign skip the placement and return true. Only reset() or setSEAssignFits sets
     * it back.
     */
    private boolean assignFits = true;

    /**
     * A value of -1 means "not read yet". The private getSE... accessors fill these from the
     * abstract getters on first use, and reset() puts -1 back so the next pass reads them again.
     */
    private double baseMaxLoad = -1;
    private double estMaxLoad = -1;
    private int basePattern = -1;
    private int estPattern = -1;
    private NkCurve seEstCurve;
    /**
     * Squared hour shortfall of the best window tried during the last fixed-window search, or -1
     * when none was recorded; the window itself is held in bestFitStart and bestFitFinish.
     */
    private long bestFit = -1;

    private boolean isTaskBaselined = false;
    /**
     * setSEEstCurve sets this to false so that the next getSEEstCurve fetches the stored curve
     * again through getEstCurve instead of returning the cached object.
     */
    private boolean isEstCurveValid = false;
    /**
     * -99 marks the sum as not computed. getSEEstSum replaces it with -1 when there is no estimate
     * curve, or with the curve's sum otherwise.
     */
    private double estSum = -99;
    private NkTime seFinish;
    private NkTime seStart;

    private NkTime bestFitStart;
    private NkTime bestFitFinish;


    /**
     * The task is read for its baseline state and name, and for the project task handler that maps
     * the team resource to its master resource.
     */
    protected SETask task;
    protected SETeamResource teamResource;


    public SEAssignment(SETask task, SETeamResource resource)
    {
        super();
        this.task = task;
        this.teamResource = resource;
    }

    /**
     * getEstPattern, getBasePattern, getBaseMax and getEstMax are wrapped by caching accessors
     * below. getBaseSum, getActThru, getBaseCurve and getActCurve are called directly each time
     * they are needed.
     */
    public abstract short getEstPattern() throws Throwable;

    public abstract double getBaseSum() throws Throwable;

    public abstract NkTime getActThru() throws Throwable;

    public abstract short getBasePattern() throws Throwable;

    public abstract NkCurve getBaseCurve() throws Throwable;

    public abstract NkCurve getActCurve() throws Throwable;

    public abstract NkCurve getEstCurve() throws Throwable;

    public abstract double getBaseMax() throws Throwable;

    public abstract double getEstMax() throws Throwable;

    public abstract long getResourceId() throws Throwable;

    /**
     * Called only through setSEEstCurve, which also marks the cached estimate curve stale.
     */
    public abstract void setEstCurve(NkCurve curve) throws Throwable;

    public SETask getTask()
    {
        return task;
    }

    public SETeamResource getSETeamResource() throws Throwable
    {
        return teamResource;
    }

    /**
     * The master is looked up in the project task handler's cache, keyed by this assignment's team
     * resource. The update and remove methods write master unused availability back into the
     * object returned here.
     */
    protected SETeamResource getMasterResource() throws Throwable
    {
        return task.getProject().getTaskHandler().getCachedMasterResource(teamResource);
    }

    /**
     * The baseline sum comes straight from the subclass on every call, while the estimate sum goes
     * through the getSEEstSum cache and changes only after reset().
     */
    private double getWorkSum(boolean autoschedule, boolean flag) throws Throwable
    {
        // the estimate is used when either flag or autoschedule is set
        return (flag || autoschedule) ? getSEEstSum() : getBaseSum();
    }

    /**
     * Both branches go through lazy caches, so the chosen max load stays fixed until reset()
     * clears them.
     */
    private double getMaxLoad(boolean autoschedule, boolean flag) throws Throwable
    {
        // the estimate is used when either flag or autoschedule is set
        return (flag || autoschedule) ? getSEEstMaxLoad() : getSEBaseMaxLoad();
    }

    /**
     * Starts from the resource's project-specific availability from start and applies ceil with
     * the unaltered availability scaled by the chosen max load. The curve object returned is the
     * one the resource handed out, after ceil.
     */
    private NkCurve getTaskSpecificAvailability(NkTime start, boolean autoschedule, boolean flag, boolean backward) throws Throwable
    {

        NkCurve availCurve = teamResource.getProjectSpecificAvailability(
            start, true, backward);
        NkCurve maxLoad = getTaskUnalteredAvail(start, autoschedule, flag, backward);
        availCurve.ceil(maxLoad);
        return availCurve;
    }

    /**
     * For cost or expense resources, the result of setCostEstPattern is returned. For other
     * resources the curve is shaped by its pattern and false is returned. LP_FIXED and any
     * unlisted value leave the stored curve as it is.
     */
    public boolean setEstPattern(boolean autoschedule, boolean resCon, NkTime start, NkTime finish, boolean flag, boolean isMaster) throws Throwable
    {
        short pattern = getSEEstPattern();
        if (! teamResource.isCostOrExpense())
        {
            switch (pattern)
            {
                case LP_CONTOUR:
                    setContourPattern(autoschedule, start, finish, isMaster, flag);
                    break;
                case LP_UNIFORM:
                    setUniformPattern(autoschedule, start, finish, isMaster, flag);
                    break;
                case LP_FRONT:
                    setFrontPattern(autoschedule, start, finish, isMaster, flag);
                    break;
                case LP_BACK:
                    setBackPattern(autoschedule, start, finish, isMaster, flag);
                    break;
                default:

            }
        }
        else
        {
            return setCostEstPattern(autoschedule, pattern, start, finish, flag);
        }

        return false;
    }

    /**
     * Work up to the actual-through date is not placed again: start moves to the later of start
     * and that date, then to the resource calendar's next worktime. For example, with start on
     * Monday, actuals through Wednesday and finish on Tuesday, start becomes Wednesday's next
     * worktime. Because that is past the finish, finish becomes the end of work on start's day.
     */
    private void adjustStartFinishTimePerActThruDate(AdjustTimeMethodData methodData)
        throws Throwable
    {
        if (methodData.getESTSum() >= 0)
        {
            NkTime actThruDate = getActThru();
            // Without an actual-through date the window is left unchanged.
            if (actThruDate != null)
            {
                // extends/adjusts the start..
                NkTime start = methodData.getStart();
                start = SEDateUtil.nullSafeMax(start, actThruDate);
                NkCalendar pCalendar = teamResource.getSECalendar();
                start = new NkTime(pCalendar.nextWorktime(start));
                // adjust the finish as well when the start has moved onto or past it
                NkTime finish = methodData.getFinish();
                if (start.compareTo(finish) >= 0)
                {
                    finish = SECalendarUtil.finishWorktime(pCalendar, start);
                }
                methodData.setStart(start);
                methodData.setFinish(finish);
            }
        }
    }

    /**
     * contourLoad spreads estSum over the combined availability between the adjusted start and
     * finish. An unclipped copy is kept as the raw curve for updateUnusedAvailability, and the
     * clipped curve is stored as the estimate.
     */
    private void setContourPattern(boolean autoschedule, NkTime start, NkTime finish, boolean isMaster, boolean flag) throws Throwable
    {
        double estSum = getSEEstSum();
        if (estSum >= 0)
        {
            // get the availability curve...
            AdjustTimeMethodData methodData = new AdjustTimeMethodData(estSum, start, finish);
            adjustStartFinishTimePerActThruDate(methodData);

            start = methodData.getStart();
            finish = methodData.getFinish();

            NkCurve resAvailCurve = getTaskSpecificAvailability(start, autoschedule, flag, false);
            // For master scheduling the master resource's availability is applied with ceil as
            // well, so the resource and the master both limit the load.
            if (isMaster)
            {
                NkCurve masterCurve = getTaskMasterAvailability(start, autoschedule, flag, false);
                resAvailCurve.ceil(masterCurve);
            }

            NkCurve estCurve = SECurveUtil.contourLoad(resAvailCurve, estSum,
                                          teamResource.getSECalendar(), start, finish);

            // The clone goes into seEstCurve before setSEEstCurve marks it invalid. It stays there
            // only until the next getSEEstCurve call refetches the stored curve, so
            // updateUnusedAvailability has to run before that to subtract this raw curve.
            NkCurve rawEstCurve = (NkCurve) estCurve.clone();
            setRawEstCurve(rawEstCurve);

            // The stored curve is clipped to the span from its first to its last worktime.
            NkTime workStart = estCurve.getFirstWorktime();
            NkTime workFinish = estCurve.getLastWorktime();
            estCurve.clipSegment(workStart, workFinish);

            setSEEstCurve(estCurve);
        }
    }

    private void setBackPattern(boolean autoschedule, NkTime start, NkTime finish, boolean isMaster, boolean flag) throws Throwable
    {
        setFrontBackPattern(autoschedule, false, start, finish, isMaster, flag);
    }

    private void setFrontPattern(boolean autoschedule, NkTime start, NkTime finish, boolean isMaster, boolean flag) throws Throwable
    {
        setFrontBackPattern(autoschedule, true, start, finish, isMaster, flag);
    }

    /**
     * Front and back loading share this path; only the SECurveUtil call differs. No raw curve is
     * kept, so updateUnusedAvailability reads the stored estimate curve for these patterns.
     */
    private void setFrontBackPattern(boolean autoschedule, boolean front, NkTime start, NkTime finish, boolean isMaster, boolean flag) throws Throwable
    {
        double estSum = getSEEstSum();
        if (estSum >= 0)
        {
            // get the availability curve...
            AdjustTimeMethodData methodData = new AdjustTimeMethodData(estSum, start, finish);
            adjustStartFinishTimePerActThruDate(methodData);

            start = methodData.getStart();
            finish = methodData.getFinish();

            NkCurve resAvailCurve = getTaskSpecificAvailability(start, autoschedule, flag, false);
            if (isMaster)
            {
                NkCurve masterCurve = getTaskMasterAvailability(start, autoschedule, flag, false);
                resAvailCurve.ceil(masterCurve);
            }

            NkCurve estCurve = null;
            if (front)
            {
                estCurve = SECurveUtil.frontLoad(resAvailCurve, estSum,
                                          teamResource.getSECalendar(), start, finish);
            }
            else
            {
                // this is the backLoading...
                estCurve = SECurveUtil.backLoad(resAvailCurve, estSum,
                                          teamResource.getSECalendar(), start, finish);
            }

            NkTime workStart = estCurve.getFirstWorktime();
            NkTime workFinish = estCurve.getLastWorktime();
            estCurve.clipSegment(workStart, workFinish);

            setSEEstCurve(estCurve);
        }
    }

    /**
     * Cost resources ignore availability and place the whole work sum on the calendar. Unlike the
     * labor patterns, the sum comes from getWorkSum, so the baseline sum is used when neither
     * autoschedule nor flag is set. The return value is true only for a positive sum, so a zero
     * sum returns false even when a curve was stored.
     */
    private boolean setCostEstPattern(boolean autoschedule, int eLoad, NkTime start, NkTime finish, boolean flag) throws Throwable
    {
        double estSum = getWorkSum(autoschedule, flag);

        if (estSum >= 0)
        {
            // check to see if the start needs to be adjusted...
            AdjustTimeMethodData methodData = new AdjustTimeMethodData(estSum, start, finish);
            adjustStartFinishTimePerActThruDate(methodData);

            start = methodData.getStart();
            finish = methodData.getFinish();

            NkCurve estCurve = new NkCurve(2, 0.0);
            NkCalendar pCalendar = teamResource.getSECalendar();
            NkTime stub;
            switch (eLoad)
            {
                // FRONT puts the whole sum in one segment from start to the previous worktime
                // before the date one step after start's date value. BACK puts it in one segment
                // from the next worktime of finish's date value to finish.
                case LP_FRONT:
                    stub = new NkTime(start.dateValue(false).add(1));
                    stub = new NkTime(pCalendar.prevWorktime(stub));
                    estCurve.setSegment(start, stub, estSum, pCalendar);
                    setSEEstCurve(estCurve);
                    break;
                case LP_BACK:
                    stub = new NkTime(pCalendar.nextWorktime(new NkTime(finish.dateValue(false))));
                    estCurve.setSegment(stub, finish, estSum, pCalendar);
                    setSEEstCurve(estCurve);
                    break;
                // UNIFORM and CONTOUR both spread the cost through UniformCostLoad. Any other
                // pattern, such as LP_FIXED, leaves the new curve unused and the stored curve
                // unchanged.
                case LP_UNIFORM:
                case LP_CONTOUR:
                    SECurveUtil.UniformCostLoad(estCurve, estSum, pCalendar, start, finish);
                    setSEEstCurve(estCurve);
                    break;
                default:
                    break;
            }
        }

        return (estSum > 0);
    }

    /**
     * Uniform loading clamps start to the actual-through date directly, without the next-worktime
     * move or the finish adjustment the other patterns use. It filters the availability with
     * getFilterMaxLoad and then uses water to spread estSum between start and finish.
     */
    private void setUniformPattern(boolean autoschedule, NkTime start, NkTime finish, boolean isMaster, boolean flag) throws Throwable
    {

        double estSum = getSEEstSum();
        if (estSum >= 0)
        {
            // get the availability curve...
            NkTime actThruDate = getActThru();

            start = SEDateUtil.nullSafeMax(start, actThruDate);

            NkCurve resAvailCurve = getTaskSpecificAvailability(start, autoschedule, flag, false);

            if (isMaster)
            {
                NkCurve masterCurve = getTaskMasterAvailability(start, autoschedule, flag, false);
                resAvailCurve.ceil(masterCurve);
            }

            // REVISIT: Do I need to do this again???
            double max = getFilterMaxLoad(teamResource, autoschedule, flag);
            resAvailCurve.filterCurve(max);

            NkCurve estCurve = null;
            NkCalendar pCal = teamResource.getSECalendar();

            // When the window has no availability, for example 0 hours between start and finish,
            // water is not called. One flat segment holding the whole sum is laid from start to
            // finish instead.
            if (null != resAvailCurve && resAvailCurve.getSum(start, finish) > 0)
            {
                estCurve = resAvailCurve.water(start, finish, estSum,
                                                     pCal);
            }
            else
            {
                estCurve = new NkCurve(2, 0.0);
                estCurve.setSegment(start, finish, estSum, pCal);
            }

            NkCurve rawEstCurve = (NkCurve) estCurve.clone();
            setRawEstCurve(rawEstCurve);

            NkTime workStart = estCurve.getFirstWorktime();
            NkTime workFinish = estCurve.getLastWorktime();
            estCurve.clipSegment(workStart, workFinish);

            setSEEstCurve(estCurve);
        }
    }

    /**
     * The pattern getters are called directly here, bypassing the pattern cache, and the baselined
     * state is read from the task on each call.
     */
    public int switchPattern(boolean autoschedule, int flagMask) throws Throwable
    {
        // PROGRESS in flagMask forces the estimate. The baseline is used only when that bit is
        // clear, autoschedule is off and the task is baselined.
        if (((flagMask & PROGRESS) == 0) && ! autoschedule &&
            isBaselined())
        {
            return getBasePattern();
        }
        else
        {
            return getEstPattern();
        }
    }

    public NkTime switchStart(boolean autoschedule, int nFlagMask) throws Throwable
    {
        return switchStartFinish(true, autoschedule, nFlagMask);
    }

    public NkTime switchFinish(boolean autoschedule, int nFlagMask) throws Throwable
    {
        return switchStartFinish(false, autoschedule, nFlagMask);
    }

    /**
     * Uses the same baseline-or-estimate rule as switchPattern. The date is the first or last
     * worktime of the chosen curve, copied into a new NkTime, or null when there is no curve or it
     * has no worktime.
     */
    private NkTime switchStartFinish(boolean start, boolean autoschedule, int flagMask) throws Throwable
    {
        NkTime tmpDate = null;
        NkCurve pCurve = null;

        if (((flagMask & PROGRESS) == 0) && ! autoschedule &&
            isBaselined())
        {
            pCurve = getBaseCurve();
        }
        else
        {
            pCurve = getSEEstCurve();
        }

        if (pCurve != null)
        {
            NkTime workTime = (start) ? pCurve.getFirstWorktime() :
                              pCurve.getLastWorktime();
            tmpDate = (workTime == null) ? null : new NkTime(workTime);
        }

        return tmpDate;
    }

    /**
     * Forward placement of variable-duration work: dTime is clamped to the actual-through date,
     * availability is built as in autoscheduling, and addWorktime walks forward from curveStart
     * until workSum is used up. The start and finish are stored at the end. Both are null when the
     * pattern is LP_FIXED, the resource is a cost, or workSum is not positive.
     */
    public void recalcVarAssign(SchedulingFilter filter, NkTime dTime, boolean isMaster, boolean flag, NkTime finish) throws Throwable
    {
        NkTime aStart = null;
        NkTime aFinish = null;

        double workSum = getWorkSum(true, flag);
        if (workSum > 0)
        {
            NkCalendar resCal = teamResource.getSECalendar();
            int pattern = getSEEstPattern();
            dTime = SEDateUtil.nullSafeMax(dTime, getActThru());
            NkTime curveStart = null;

            // we need to check to see if this logic is correct...
            if (pattern != LP_FIXED && ! teamResource.isCostOrExpense())
            {
                aStart = dTime;
                NkCurve availCurve = getTaskSpecificAvailability(
                    dTime, true, flag, false);

                if (isMaster)
                {
                    NkCurve masterCurve = getTaskMasterAvailability(dTime, true, flag, false);
                    availCurve.ceil(masterCurve);
                }

                // Only uniform loading filters the availability by the per-period limit from
                // getFilterMaxLoad.
                if (pattern == LP_UNIFORM)
                {
                    double max = getFilterMaxLoad(teamResource, true, flag);
                    availCurve.filterCurve(max);
                }

                if (availCurve != null)
                {
                    // curveStart is the later of dTime and the first available worktime, so the
                    // search does not begin in a stretch with no availability.
                    curveStart = new NkTime(SEDateUtil.nullSafeMax(dTime, availCurve.getFirstWorktime()));
                    NkTime workTime = availCurve.addWorktime(curveStart, workSum);
                    aFinish = (workTime == null) ? null : new NkTime(workTime);
                }
                NkTime finishWork = null;

                // Fallback chain for the end of the workday: first the end of aFinish's workday,
                // then the last worktime of the availability when the work could not be placed.
                // Failing that, the end of the next working day after aFinish's date, and finally
                // the caller's finish.
                if (aFinish != null)
                {
                    // find the end of the workday on the resource calendar
                    finishWork = SECalendarUtil.finishWorktime(resCal, aFinish);
                }
                else
                {
                    //If the load was not met, just finish at the last work.
                    NkTime workTime = availCurve.getLastWorktime();
                    finishWork = (workTime == null) ? null : new NkTime(
                        workTime);
                }

                if (finishWork == null && aFinish != null)
                {
                    finishWork = new NkTime(aFinish.dateValue(false));
                    finishWork = SECalendarUtil.nextWorkTime(resCal, finishWork);
                    finishWork = resCal.finishWorktime(finishWork.dateValue(false));
                }
                else if (finishWork == null)
                {
                    finishWork = finish;
                }

                // move the finish to the end of the workday when successors start
                // on the next day, or on a forward pass unless back loaded
                if (filter.startSuccessorsOnNextDay() ||
                    (filter.isForward() && pattern != LP_FRONT))
                {
                    aFinish = finishWork;
                }

                // only move the start to the curve start when there is whole work to place
                if (((int) workSum) != 0)
                {
                    if (aFinish != null)
                    {
                        aStart = curveStart;
                    }
                }

            }
        }

        setSEStart(aStart);
        setSEFinish(aFinish);
    }

    /**
     * Fixed-duration forward placement: it checks whether the availability between sTime and fTime
     * covers workSum, with 1e-06 of tolerance for rounding. If it does, the window is stored and
     * true is returned. Otherwise the window slides later a day at a time and false is returned,
     * with the best failing window recorded in bestFit.
     */
    public boolean recalcFixAssign(SchedulingFilter filter, NkTime sTime, NkTime fTime, int dur, NkCalendar pCal, boolean isMaster, boolean flag) throws Throwable
    {
        boolean retVal = true;

        double workSum = getWorkSum(true, flag);

        if (workSum >= 0)
        {
            // The best fit is cleared on each call, so getBestFit, getBestStart and getBestFinish
            // describe this search only.
            bestFitStart = null;
            bestFitFinish = null;
            bestFit = -1;

            NkCalendar pResCal = teamResource.getSECalendar();

            int lpPattern = getSEEstPattern();

            if (assignFits)
            {
                // we need to check to see if this logic is correct...
                if (lpPattern != LP_FIXED && ! teamResource.isCostOrExpense())
                {
                    NkCurve availCurve = this.getTaskSpecificAvailability(
                        sTime, true, flag, false);

                    if (isMaster)
                    {
                        NkCurve masterCurve = getTaskMasterAvailability(sTime, true, flag, false);
                        availCurve.ceil(masterCurve);
                    }

                    if (lpPattern == LP_UNIFORM)
                    {
                        double max = getFilterMaxLoad(teamResource, true, flag);
                        availCurve.filterCurve(max);
                    }

                    double workAvail = 0;
                    boolean noAvail = false;
                    if (null != availCurve)
                    {
                        workAvail = availCurve.getSum(sTime, fTime);
                    }
                    else
                    {
                        noAvail = true;
                    }

                    //case for assignment to meet
                    if (!noAvail && workAvail > workSum - 1e-06)
                    {
                        setSEStart(sTime);
                        setSEFinish(fTime);

                        assignFits = true;
                    }
                    else
                    {
                        // shift the window forward a day at a time until the work fits
                        if (!noAvail)
                        {
                            // The search limit comes from terminateSearchDate: a week past the
                            // later of the last curve segment start and the last calendar
                            // exception start.
                            NkTime term = terminateSearchDate(availCurve, false);
                            if (term == null)
                            {
                                term = NkTime.MAX_VALUE;
                            }
                            // Each failing window is scored before it moves. sTime moves 86400
                            // seconds later to the resource's next worktime, and fTime becomes dur
                            // workdays on pCal after it, moved back to the previous worktime. For
                            // example, with a dur of 3 and a weekday calendar, a Monday window
                            // becomes Tuesday to Thursday.
                            while (workAvail < workSum - 1e-06 && term.compareTo(sTime) > 0)
                            {
                                long best = calcBestFitValue(workAvail, workSum);
                                this.setBestFit(best, sTime, fTime);
                                sTime = sTime.add(86400);
                                NkTime tmp = pResCal.nextWorktime(sTime);
                                if (tmp==null)
                                {
                                    break;
                                }
                                sTime = tmp;
                                fTime = SECalendarUtil.addWorkday(pCal, sTime, dur);
                                fTime = pCal.prevWorktime(fTime);

                                workAvail = availCurve.getSum(sTime, fTime);
                            }
                            // A loop that reached the limit means no window was found: the dates
                            // become null and assignFits is cleared so later calls skip the
                            // search. In every branch here false is returned, signalling that the
                            // caller's window was not kept.
                            if (term.compareTo(sTime) <= 0)
                            {
                                sTime = null;
                                fTime = null;
                                assignFits = false;
                            }
                            setSEStart(sTime);
                            setSEFinish(fTime);
                            retVal = false;
                        }
                        else
                        {
                            // With no availability curve at all there is nothing to search, so the
                            // assignment gets no dates.
                            sTime = null;
                            fTime = null;
                            setSEStart(sTime);
                            setSEFinish(fTime);
                            assignFits = false;
                            retVal = false;
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Bounds the day-by-day window search. Forward, it takes the later of the last segment start
     * and the last calendar exception start and adds a week, for example day 100 and day 90 giving
     * day 107. Backward, it takes the earlier of the first segment finish and the first exception
     * finish minus a week. A null or zero-Julian result becomes MAX_VALUE or MIN_VALUE, so callers
     * always get a bound.
     */
    private NkTime terminateSearchDate(NkCurve curve, boolean backward) throws Throwable
    {
        NkTime retVal = null;
        NkCalendar pCal = teamResource.getSECalendar();

        NkCalendarExceptionList exceptList = pCal.getExceptions();

        int count = exceptList.size();
        NkTime lastExcept = null;
        if (count != 0)
        {
            if (!backward)
            {
                lastExcept = new NkTime(exceptList.getException(count - 1).getStart());
            }
            else
            {
                lastExcept = new NkTime(exceptList.getException(0).getFinish());
            }
        }
        NkSegmentList segList = curve.getSegments();
        NkTime lastSeg = null;
        count = segList.size();
        if (count != 0)
        {
            if (!backward)
            {
                lastSeg = segList.getSegment(count - 1).getStart();
            }
            else
            {
                lastSeg = segList.getSegment(0).getFinish();
            }
        }

        if (!backward)
        {
            retVal = SEDateUtil.nullSafeMax(lastSeg, lastExcept);
        }
        else
        {
            retVal = SEDateUtil.nullSafeMin(lastSeg, lastExcept);
        }

        if (retVal != null)
        {
            int offset = 7;
            if (backward)
            {
                offset *= -1;
            }
            retVal = retVal.add(offset * 86400);
            if (retVal != null && retVal.getJulian() == 0)
            {
                retVal = null;
            }
        }

        if (retVal == null)
        {
            retVal = !backward ? NkTime.MAX_VALUE : NkTime.MIN_VALUE;
        }

        return retVal;
    }

    /**
     * After placement, subtracts the assignment's curve from the resource's unused availability
     * and, for master scheduling, from the master's, applying floor(0) after each. Contour and
     * uniform use the raw, unclipped curve that their pattern methods left in seEstCurve; the
     * other patterns use the stored estimate. LP_FIXED is skipped.
     */
    public void updateUnusedAvailability(boolean isMaster, boolean backward) throws Throwable
    {
        // complete the estCurve manipulation per updateUnusedAvailability...
        int pattern = getSEEstPattern();
        NkCurve estCurve = null;

        estCurve = (pattern == LP_CONTOUR || pattern == LP_UNIFORM) ? getRawEstCurve() : getSEEstCurve();

        if (pattern != LP_FIXED && estCurve != null)
        {
            NkCurve availCurve = teamResource.getSEUnusedAvailability(backward);
            if (isMaster)
            {
                SETeamResource masterRes = getMasterResource();
                NkCurve masterCurve = masterRes.getMasterUnusedAvailability();
                // The master curve is written back with setSEMasterUnusedAvailability, while the
                // resource curve below is changed only through the returned object, with no
                // setter.
                masterCurve.subCurve(estCurve);
                masterCurve.floor(0);

                // update the master
                masterRes.setSEMasterUnusedAvailability(masterCurve);
            }

            availCurve.subCurve(estCurve);
            availCurve.floor(0);
        }
    }

    /**
     * Subtracts the stored estimate curve for any pattern, LP_FIXED included, from the master's
     * unused availability first and then from the resource's.
     */
    public void updateForLockedTasks(boolean isMaster, boolean backward) throws Throwable
    {
        NkCurve estCurve = this.getSEEstCurve();
        if (null != estCurve)
        {
            if (isMaster)
            {
                SETeamResource masterRes = getMasterResource();
                NkCurve masterCurve = masterRes.getMasterUnusedAvailability();
                masterCurve.subCurve(estCurve);
                masterCurve.floor(0);
                //update the master
                masterRes.setSEMasterUnusedAvailability(masterCurve);
            }
            NkCurve availCurve = teamResource.getSEUnusedAvailability(
                backward);

            availCurve.subCurve(estCurve);
            availCurve.floor(0);
        }
    }

    /**
     * Subtracts the actual-work curve from the resource's unused availability and, for master
     * scheduling, from the master's, so later placements are offered only what remains. Nothing
     * changes when there are no actuals.
     */
    public void removeActualsFromAvail(boolean isMaster, boolean backward) throws Throwable
    {
        NkCurve availCurve = teamResource.getSEUnusedAvailability(backward);
        NkCurve actCurve = getActCurve();

        if (actCurve != null)
        {
            availCurve.subCurve(actCurve);
            availCurve.floor(0);

            if (isMaster)
            {
                SETeamResource pMasterRes = getMasterResource();

                // update the master as well...
                NkCurve masterAvail = pMasterRes.getMasterUnusedAvailability();
                masterAvail.subCurve(actCurve);
                masterAvail.floor(0);
                pMasterRes.setSEMasterUnusedAvailability(masterAvail);
            }
        }
    }

    /**
     * Master counterpart of getTaskSpecificAvailability: it asks the master for project-specific
     * availability with the second argument false instead of true, then applies ceil with the
     * master's unaltered availability scaled by this assignment's max load.
     */
    private NkCurve getTaskMasterAvailability(NkTime start, boolean autoschedule, boolean flag, boolean backward) throws Throwable
    {
        NkCurve availCurve = getMasterResource().getProjectSpecificAvailability(
            start, false, backward);
        NkCurve maxLoad = getTaskUnalteredMaster(start, autoschedule, flag, backward);
        availCurve.ceil(maxLoad);

        return availCurve;
    }

    /**
     * Performs the same subtraction as updateForLockedTasks, in the same order: master first, then
     * resource.
     */
    public void removeFixedAssignments(boolean isMaster, boolean backward) throws Throwable
    {
        NkCurve estCurve = getSEEstCurve();

        if (estCurve != null)
        {
            if (isMaster)
            {
                SETeamResource masterRes = getMasterResource();
                NkCurve masterCurve = masterRes.getMasterUnusedAvailability();
                masterCurve.subCurve(estCurve);
                masterCurve.floor(0);

                //update the master
                masterRes.setSEMasterUnusedAvailability(masterCurve);
            }
            NkCurve availCurve = teamResource.getSEUnusedAvailability(backward);
            availCurve.subCurve(estCurve);
            availCurve.floor(0);
        }

    }

    /**
     * Returns the finish for the given start without storing it. For non-fixed labor, finish is
     * where the availability from start uses up workSum, moved to the end of that workday, or
     * MAX_VALUE when the work never fits. A cost finishes one workday after start, moved back to
     * the previous worktime. LP_FIXED keeps the estimate curve's last worktime or currFinish, and
     * a negative sum gives null.
     */
    public NkTime recalculate(boolean autoschedule, boolean flag, NkTime start, NkTime currFinish) throws Throwable
    {
        NkTime finish = null;

        NkTime actThru = getActThru();

        if (actThru != null)
        {
            start = SEDateUtil.nullSafeMax(actThru, start);
        }

        // reset() has to come before getWorkSum so that the sum, pattern and max load are read
        // again rather than taken from an earlier pass; it also clears seStart and seFinish.
        reset();

        NkCalendar resCal = teamResource.getSECalendar();

        teamResource.resetResource();
        double workSum = getWorkSum(autoschedule, flag);

        if (workSum >= 0)
        {
            int estPattern = getSEEstPattern();
            if (estPattern != LP_FIXED)
            {
                // check... if it is a cost, set finish days to start day + 1, else
                // use the timing peel to find finish date.
                if (! teamResource.isCostOrExpense())
                {
                    NkCurve availCurve = getTaskSpecificAvailability(start, autoschedule, flag, false);
                    finish = availCurve.addWorktime(start, workSum);
                    if (finish == null)
                    {
                        finish = NkTime.MAX_VALUE;
                    }
                    // When the end of the finish's workday cannot be found, the end of the next
                    // working day after the finish's date is used.
                    NkTime finishWork = SECalendarUtil.finishWorktime(resCal, finish);
                    if (finishWork == null)
                    {
                        finishWork = new NkTime(finish.dateValue(false));
                        finishWork = SECalendarUtil.nextWorkTime(resCal, finishWork);
                        finishWork = SECalendarUtil.finishWorktime(resCal, finishWork);
                    }
                    finish = finishWork;
                }
                else
                {
                    finish = SECalendarUtil.addWorkday(resCal, start, 1);
                    finish = resCal.prevWorktime(finish);
                }
            }
            else
            {
                // a fixed task finishes at the end of its estimate curve; without a
                // curve the current finish date is kept
                NkCurve estCurve = getSEEstCurve();
                finish = (estCurve != null) ? estCurve.getLastWorktime() : currFinish;
            }
        }
        return finish;
    }

    /**
     * Each of these four accessors reads the subclass value once and holds it until reset(). The
     * pattern fields are ints, so the -1 sentinel stays distinct from any short pattern value.
     */
    private double getSEBaseMaxLoad() throws Throwable
    {
        if (baseMaxLoad == -1)
        {
            baseMaxLoad = getBaseMax();
        }

        return baseMaxLoad;
    }

    private double getSEEstMaxLoad() throws Throwable
    {
        if (estMaxLoad == -1)
        {
            estMaxLoad = getEstMax();
        }

        return estMaxLoad;
    }

    private short getSEBasePattern() throws Throwable
    {
        if (basePattern == -1)
        {
            basePattern = getBasePattern();
        }

        return (short) basePattern;
    }

    private short getSEEstPattern() throws Throwable
    {
        if (estPattern == -1)
        {
            estPattern = getEstPattern();
        }

        return (short) estPattern;
    }

    /**
     * Clears the cached values, the estimate curve and the stored dates, and turns the
     * fixed-window search back on. bestFit, isEstCurveValid and the baselined flag are not touched
     * here.
     */
    protected void reset()
    {
        assignFits = true;
        baseMaxLoad = -1;
        estMaxLoad = -1;
        basePattern = -1;
        estPattern = -1;
        estSum = -99;
        seFinish = null;
        seStart = null;
        seEstCurve = null;
    }

    private boolean isBaselined() throws Throwable
    {
        initCacheObject();
        return isTaskBaselined;
    }

    /**
     * For example, right after reset() (-99) with a stored curve summing 28800, the sum becomes
     * 28800. With no curve it becomes -1, which the callers' estSum >= 0 checks treat as nothing
     * to place. Storing a new curve does not refresh this value; only reset() does.
     */
    public double getSEEstSum() throws Throwable
    {
        if (estSum < -1)
        {
            estSum = -1;

            NkCurve estCurve = getSEEstCurve();

            if (estCurve != null)
            {
                estSum = estCurve.getSum();
            }
        }

        return estSum;
    }

    /**
     * The cache is refetched when it is null or marked stale. A null result from getEstCurve is
     * fetched again on the next call.
     */
    private NkCurve getSEEstCurve() throws Throwable
    {
        if (seEstCurve == null || !isEstCurveValid)
        {
            seEstCurve = getEstCurve();

            isEstCurveValid = true;
        }

        return seEstCurve;
    }

    private void setSEEstCurve(NkCurve curve) throws Throwable
    {
        isEstCurveValid = false;
        setEstCurve(curve);
    }

    /**
     * The raw curve shares the seEstCurve field with the cache and survives only until the next
     * getSEEstCurve refetch, because setSEEstCurve has already marked the field stale.
     */
    private void setRawEstCurve(NkCurve curve)
    {
        seEstCurve = curve;
    }

    private NkCurve getRawEstCurve()
    {
        return seEstCurve;
    }

    /**
     * Only a strictly lower value replaces the current one, so on a tie the earliest window tried
     * is kept.
     */
    private void setBestFit(long value, NkTime start, NkTime finish)
    {
        // keep the best fit value seen so far...
        if (bestFit < 0 || value < bestFit)
        {
            bestFit = value;
            bestFitStart = start;
            bestFitFinish = finish;
        }
    }

    /**
     * Both values are truncated to whole hours before squaring. A target of 28800 and a sum of
     * 14400 give 8 - 4 = 4, scored 16; a shortfall of 5400 seconds against a target of 7200 gives
     * 2 - 1 = 1.
     */
    private long calcBestFitValue(double sum, double target)
    {
        int adjtarget = (int) (target / 3600.0);
        int adjSum = (int) (sum / 3600.0);
        long diff = adjtarget - adjSum;
        return diff * diff;
    }

    /**
     * Takes the project's unaltered availability from start and applies scaleRate with the
     * estimate or baseline max load that getMaxLoad chooses.
     */
    private NkCurve getTaskUnalteredAvail(NkTime start, boolean autoschedule, boolean flag, boolean backward) throws Throwable
    {
        NkCurve availCurve = teamResource.getProjectUnalteredAvail(
            start, true, backward);
        double maxLoad = getMaxLoad(autoschedule, flag);
        availCurve.scaleRate(maxLoad);

        return availCurve;
    }

    private NkCurve getTaskUnalteredMaster(NkTime start, boolean autoschedule, boolean flag, boolean backward) throws Throwable
    {
        SETeamResource masterRes = getMasterResource();

        NkCurve availCurve = masterRes.getProjectUnalteredAvail(start, false, backward);

        double maxLoad = getMaxLoad(autoschedule, flag);

        availCurve.scaleRate(maxLoad);

        return availCurve;
    }

    /**
     * Backward mirror of recalcVarAssign. dTime is the latest allowed finish, curveFinish is the
     * earlier of dTime and the last available worktime, and subWorktime walks back from it to find
     * the start. When workSum is not positive, the stored start and finish are left as they were.
     */
    public void recalcBackVarAssign(SchedulingFilter filter, NkTime dTime, boolean isMaster, boolean flag, NkTime start) throws Throwable
    {
        double workSum = getWorkSum(true, flag);
        NkTime aStart = null;
        NkTime aFinish = null;

        if (workSum > 0)
        {
            NkCalendar resCal = teamResource.getSECalendar();
            int pattern = getSEEstPattern();

            // we need to check to see if this logic is correct...
            if (pattern != LP_FIXED && ! teamResource.isCostOrExpense())
            {
                aFinish = dTime;
                NkCurve availCurve = this.getTaskSpecificAvailability(
                    dTime, true, flag, true);
                if (isMaster)
                {
                    NkCurve masterCurve = getTaskMasterAvailability(dTime, true, flag, true);
                    availCurve.ceil(masterCurve);
                }

                if (pattern == LP_UNIFORM)
                {
                    double max = getFilterMaxLoad(teamResource, true, flag);
                    availCurve.filterCurve(max);
                }

                NkTime curveFinish = null;

                if (availCurve != null)
                {
                    curveFinish = SEDateUtil.nullSafeMin(dTime, availCurve.getLastWorktime());
                    aStart = availCurve.subWorktime(curveFinish, workSum);
                }

                NkTime startWork = null;

                // Fallback chain for the start of the workday: first the start of aStart's
                // workday, then the first available worktime when the work could not be placed.
                // Failing that, the start of the previous working day before aStart's date, and
                // finally the caller's start.
                if (aStart != null)
                {
                    // find the start of the workday on the resource calendar
                    startWork = SECalendarUtil.startWorktime(resCal, aStart);
                }
                else
                {
                    //If the load was not met, just start at the first work.
                    startWork = availCurve.getFirstWorktime();
                }

                if (startWork == null && aStart != null)
                {
                    startWork = new NkTime(aStart.dateValue(false));
                    startWork = resCal.prevWorktime(startWork);
                    startWork = SECalendarUtil.startWorktime(resCal, startWork);
                }
                else if (startWork == null)
                {
                    startWork = start;
                }

                // move the start to the start of the workday when successors start
                // on the next day, or on a forward pass unless front loaded
                if (filter.startSuccessorsOnNextDay() ||
                    (filter.isForward() && pattern != LP_FRONT))
                {
                    aStart = startWork;
                }

                // only move the finish to the curve finish when there is whole work to place
                if (((int) workSum) != 0)
                {
                    if (aStart != null)
                    {
                        aFinish = curveFinish;
                    }
                }
            }

            setSEStart(aStart);
            setSEFinish(aFinish);
        }
    }

    /**
     * Backward mirror of recalcFixAssign: the window slides one day earlier at a time, with fTime
     * moved to the previous worktime and sTime set dur workdays before it on pCal, moved to the
     * next worktime. The search stops at the backward bound from terminateSearchDate.
     */
    public boolean recalcBackFixAssign(SchedulingFilter filter, NkTime sTime, NkTime fTime, int dur, NkCalendar pCal, boolean isMaster, boolean flag) throws Throwable
    {
        double workSum = getWorkSum(true, flag);
        boolean retVal = true;

        if (workSum >= 0)
        {
            bestFitStart = null;
            bestFitFinish = null;
            bestFit = -1;

            if (assignFits)
            {
                int lpPattern = getSEEstPattern();

                // we need to check to see if this logic is correct...
                if (lpPattern != LP_FIXED && ! teamResource.isCostOrExpense())
                {
                    NkCurve availCurve = this.getTaskSpecificAvailability(
                        fTime, true, flag, true);

                    if (isMaster)
                    {
                        NkCurve masterCurve = getTaskMasterAvailability(fTime, true, flag, true);
                        availCurve.ceil(masterCurve);
                    }

                    if (lpPattern == LP_UNIFORM)
                    {
                        double max = getFilterMaxLoad(teamResource, true, flag);
                        availCurve.filterCurve(max);
                    }

                    double workAvail = 0;
                    boolean noAvail = false;
                    if (null != availCurve)
                    {
                        workAvail = availCurve.getSum(sTime, fTime);
                    }
                    else
                    {
                        noAvail = true;
                    }

                    if (!noAvail && workAvail > workSum - 1e-06)
                    {
                        setSEStart(sTime);
                        setSEFinish(fTime);

                        assignFits = true;
                    }
                    else
                    {
                        if (!noAvail)
                        {
                            NkTime term = terminateSearchDate(availCurve, true);
                            if (term == null)
                            {
                                term = NkTime.MAX_VALUE;
                            }
                            NkCalendar pResCal = teamResource.getSECalendar();
                            while (workAvail < workSum - 1e-06 && term.compareTo(fTime) < 0)
                            {
                                long best = calcBestFitValue(workAvail, workSum);
                                this.setBestFit(best, sTime, fTime);
                                fTime = fTime.sub(86400);
                                NkTime tmp = pResCal.prevWorktime(fTime);
                                if (tmp==null)
                                {
                                    break;
                                }
                                fTime = tmp;
                                sTime = SECalendarUtil.subWorkday(pCal, fTime, dur);
                                sTime = pCal.nextWorktime(sTime);
                                workAvail = availCurve.getSum(sTime, fTime);
                            }
                            // Reaching the bound means no window was found: the dates become null
                            // and later fixed-window searches are skipped until reset.
                            if (term.compareTo(fTime) >= 0)
                            {
                                sTime = null;
                                fTime = null;
                                assignFits = false;
                            }
                            setSEStart(sTime);
                            setSEFinish(fTime);
                            retVal = false;
                        }
                        else
                        {
                            sTime = null;
                            fTime = null;
                            setSEStart(sTime);
                            setSEFinish(fTime);
                            assignFits = false;
                            retVal = false;
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Used only for uniform loading, where filterCurve applies this per-period limit to the
     * availability.
     */
    private double getFilterMaxLoad(SETeamResource pRes, boolean autoschedule, boolean flag) throws Throwable
    {
        // This is the product of max load, default availability and default allocation. For
        // example, 1.0, 8 and 0.5 give 4.
        double dRet = getMaxLoad(autoschedule, flag);
        double dAvail = pRes.getDefaultAvailability();
        double dAlloc = pRes.getDefaultAllocation();
        return dRet * dAvail * dAlloc;
    }

    public NkTime getSEStart()
    {
        return seStart;
    }

    protected void setSEStart(NkTime start)
    {
        seStart = start;
    }

    public NkTime getSEFinish()
    {
        return seFinish;
    }

    protected void setSEFinish(NkTime finish)
    {
        seFinish = finish;
    }

    public long getBestFit()
    {
        return bestFit;
    }

    public NkTime getBestFinish()
    {
        return bestFitFinish;
    }

    public NkTime getBestStart()
    {
        return bestFitStart;
    }

    /**
     * Lets a caller turn the fixed-window search on or off without clearing the other cached state
     * as reset() does.
     */
    public void setSEAssignFits(boolean bVal)
    {
        assignFits = bVal;
    }

    /**
     * Baseline state is read from the task here, each time isBaselined() is asked.
     */
    private void initCacheObject() throws Throwable
    {
        isTaskBaselined = task.isBaselined();
    }

    private void setFixedPattern(boolean autoschedule, boolean resCon) throws Throwable
    {
        NkCurve estCurve = getSEEstCurve();
        if (null != estCurve)
        {
            NkTime start = new NkTime(estCurve.getFirstWorktime());
            NkTime finish = new NkTime(estCurve.getLastWorktime());
            estCurve.clipSegment(start, finish);
            setSEEstCurve(estCurve);
        }
    }

    private short getLoadingPattern(boolean autoschedule, int nFlagMask) throws Throwable
    {
        if (((nFlagMask & PROGRESS) == 0) && ! autoschedule)
        {
            return getSEBasePattern();
        }

        return getSEEstPattern();
    }

    /**
     * Writes one self-closing assignment element with the XML-encoded resource name and the stored
     * start and finish. On an exception the error is logged and the partial text is returned with
     * the exception text appended.
     */
    public String toXML(String indent)
    {
        StringBuffer sb = new StringBuffer("\n");
        try
        {
            sb.append(indent).append("<assignment");
            DebugUtil.appendAttribute("name", XMLEncoder.encode(this.teamResource.getName()), sb);
            DebugUtil.appendAttribute("start", this.getSEStart(), sb);
            DebugUtil.appendAttribute("finish", this.getSEFinish(), sb);
            sb.append("/>");
        }
        catch (Throwable t)
        {
            SELogger.out.error(t);
            return sb.append(t.toString()).toString();
        }
        return sb.toString();
    }

    /**
     * Errors while building the text are logged, and the exception message is returned instead.
     */
    @Override
    public String toString()
    {
        try
        {
            return "SEAssignment[" + task.getName() + "," + teamResource + "(" + seStart + "," + seFinish + ")]";
        }
        catch (Throwable t)
        {
            SELogger.out.error(t);
            return t.getMessage();
        }
    }

    /**
     * Carries start and finish into and out of adjustStartFinishTimePerActThruDate. Java passes
     * references by value, so reassigning the parameters inside that method would not reach the
     * caller.
     */
    private static class AdjustTimeMethodData
    {
        private double estSum;
        private NkTime start;
        private NkTime finish;

        public AdjustTimeMethodData(double estSum, NkTime start, NkTime finish)
        {
            this.estSum = estSum;
            this.start = start;
            this.finish = finish;
        }

        public double getESTSum()
        {
            return estSum;
        }

        public NkTime getStart()
        {
            return start;
        }

        public void setStart(NkTime start)
        {
            this.start = start;
        }

        public NkTime getFinish()
        {
            return finish;
        }

        public void setFinish(NkTime finish)
        {
            this.finish = finish;
        }
    }
}
