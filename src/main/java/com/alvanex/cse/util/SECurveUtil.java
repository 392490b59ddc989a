package com.alvanex.cse.util;

import com.alvanex.xmlserver.blob.NkCalendar;
import com.alvanex.xmlserver.blob.NkCurve;
import com.alvanex.xmlserver.core.NkTime;

import java.util.Vector;

/**
 *
 * This class is a static class that has a set simple fill methods The following
 * fill methods are supported: 1.Back Load 2.Front Load 3.Water Load 4.Uniform
 * Dist
 *
 */
public final class SECurveUtil {

    public static final double ZERO_THRESHHOLD = 1.0e-6;

    /**
     * Contour load implementation, this will cause the amount to be spread out uniformly.
     * However the forced shape is respected, so long as the forced shape is not zero across the interval.
     * 
     * Arguments:
     * NkCurve curve
     * The curve whose shape is respected.
     * double Target
     * The amount to spread.
     * NkCalendar pCalendar
     * Calendar to fill by.
     * NkTime start
     * Start, inclusive, of the fill region.
     * NkTime finish
     * Finish, exclusive, of the fill region.
     *
     *
     */
    public static final NkCurve contourLoad(NkCurve curve, double Target, NkCalendar pCalendar, NkTime start, NkTime finish) {
        NkCurve retCurve = new NkCurve(2, 0.0);

        //Get the current area for the target object.

        double sum = curve.getSum(start, finish);
        // Only a positive sum over the range keeps the curve's shape. A zero or negative sum falls
        // back to a flat segment holding Target.
        if (sum > 0) {
            retCurve = curve.water(start, finish, Target, pCalendar);
        } else {
            retCurve.setSegment(start, finish, Target, pCalendar);
        }
        return retCurve;
    }

    /**
     * This is used when the constraint is late finish while the start is natural.
     * 
     * Arguments:
     * NkCurve curve
     * double targetSum
     * NkCalendar pCalendar
     * NkTime start
     * NkTime finish
     *    
     */
    public static final NkCurve backLoad(NkCurve curve, double targetSum, NkCalendar pCalendar, NkTime start, NkTime finish) {
        NkCurve retCurve = new NkCurve(2, 0.0);
        // Clipping and scaling below are called on the caller's curve before it is copied into the
        // result.
        double rangeSum = curve.getSum(start, finish);
        if (rangeSum > targetSum) {
            // When the range holds more than targetSum, the start moves later so the span ending
            // at finish holds targetSum of work.
            NkTime newStart = new NkTime(curve.subWorktime(finish, targetSum));
            curve.clipSegment(newStart, finish);
            double newSum = curve.getSum();
            if (newSum > targetSum) {

                //scale the first day so the total matches the target...
                NkTime mid = new NkTime(newStart.dateValue(false).add(1));
                // The first day, from newStart to the next midnight, absorbs the excess. For
                // example, with targetSum 10, the rest of the range at 8 and the first day at 4,
                // scaleBy is (10-8)/4 = 0.5, so the first day becomes 2.
                double firstSum = curve.getSum(newStart, mid);

                //this prevents Div/0
                if (firstSum != 0.) {
                    double scaleBy = (targetSum - curve.getSum(mid, finish)) / firstSum;
                    curve.scaleSegment(newStart, mid, scaleBy, pCalendar);
                } //else min set might be affecting us badly we might just
                //be in a bad set... leave as is.

            }
            retCurve.setCurve(curve);
        } //Case to veriy if the Curve Sum matches the Target Cost ...
        //if not then add the difference to the last element of the fillmask...
        else if (rangeSum < targetSum) {
            // When there is too little work, the shortfall goes on the last workday before finish.
            // For example, targetSum 10 and rangeSum 7 add 3 there.
            double diff = targetSum - rangeSum;
            curve.clipSegment(start, finish);
            NkTime subFinish = SECalendarUtil.subWorkday(pCalendar, finish, 1);
            retCurve.setCurve(curve);
            retCurve.addSegment(subFinish, finish, diff, pCalendar);
            return retCurve;
        } //matches so just copy in, this case fits nicely if nothing fits.
        else {
            // With equal sums the curve is only clipped to start..finish.
            curve.clipSegment(start, finish);
            retCurve.setCurve(curve);
        }
        return retCurve;
    }

    /**
     * 
     * This is used when the constraint is early start while the finish is natural.
     * 
     * Arguments:
     * NkCurve curve
     * double targetEstSum
     * NkCalendar pCalendar
     * NkTime start
     * NkTime finish
     *     
     */
    public static final NkCurve frontLoad(NkCurve curve, double targetEstSum, NkCalendar pCalendar, NkTime start, NkTime finish) {
        NkCurve retCurve = new NkCurve(2, 0.0);
        double rangeSum = curve.getSum(start, finish);
        if (rangeSum > targetEstSum) {
            // This mirrors backLoad: the finish moves earlier, to the point where targetEstSum of
            // work has been done from start.
            NkTime newFinish = new NkTime(curve.addWorktime(start, targetEstSum));
            if (newFinish == null) {
                newFinish = NkTime.MAX_VALUE;
            }
            curve.clipSegment(start, newFinish);
            double newSum = curve.getSum();
            if (newSum > targetEstSum) {

                //scale the last day so the total matches the target...
                NkTime midnight = new NkTime(newFinish.dateValue(false));
                // The last day, from its midnight to newFinish, is scaled so the total meets the
                // target. A zero-sum day is left alone to avoid dividing by zero.
                double lastSum = curve.getSum(midnight, newFinish);

                //this prevents Div/0
                if (lastSum != 0.) {
                    double scaleBy = (targetEstSum - curve.getSum(start, midnight)) / lastSum;
                    curve.scaleSegment(midnight, newFinish, scaleBy, pCalendar);
                } //else min set might be affecting us badly we might just
                //be in a bad set... leave as is.

            }
            retCurve.setCurve(curve);
        } //Case to verify if the Curve Sum matches the Target Cost ...
        //if not then add the difference to the first element of the fillmask...
        else if (rangeSum < targetEstSum) {
            // The shortfall is added over the first workday after start.
            double diff = targetEstSum - rangeSum;
            curve.clipSegment(start, finish);
            NkTime subStart = SECalendarUtil.addWorkday(pCalendar, start, 1);
            retCurve.setCurve(curve);
            retCurve.addSegment(start, subStart, diff, pCalendar);
            return retCurve;
        } //matches so just copy in, this case fits nicely if nothing fits.
        else {
            curve.clipSegment(start, finish);
            retCurve.setCurve(curve);
        }
        return retCurve;
    }

    /**
     * 
     * This is used to fill the requested values across the passed segment.
     * 
     * Arguments:
     * NkCurve curve
     * double Target
     * NkCalendar pCalendar
     * NkTime start
     * NkTime finish
     * 
     */
    public static final void UniformCostLoad(NkCurve curve, double Target, NkCalendar pCalendar, NkTime start, NkTime finish) {

        // Make a vector of elements to do the fill        
        Vector elements = new Vector();
        // Workdays are tried first; all calendar days are used only when there are no workdays.
        SetFillElements(elements, pCalendar, start, finish, true);
        int sCount = elements.size();

        //case where no workdays are present use all...
        if (sCount == 0) {
            // SetFillElements appends without clearing, and the vector is still empty here because
            // the first call added nothing.
            SetFillElements(elements, pCalendar, start, finish, false);
            sCount = elements.size();
        }

        double costPerDay;
        if (sCount != 0) {
            // Each element gets an equal share, partial first and last days included. For example,
            // Target 100 over 5 elements puts 20 on each.
            costPerDay = Target / sCount;
        } else {
            costPerDay = Target;
        }

        for (int i = 0; i < elements.size(); i++) {
            SEFillElement setElem = (SEFillElement) elements.get(i);
            // setSegment is called once per element, each with the same per-element amount.
            curve.setSegment(setElem.GetStart(), setElem.GetFinish(), costPerDay, pCalendar);
        }
    }

    /**
     * Used to get the collection of dates that can be used for leveling to a
     * specific pool of resource availability.
     * 
     * Arguments:
     * Vector elements
     * NkCalendar pCalendar
     * NkTime start
     * NkTime finish
     * boolean workdayOnly
     * 
     */
    public static final void SetFillElements(Vector elements, NkCalendar pCalendar, NkTime start, NkTime finish, boolean workdayOnly) {
        // Julian day numbers ignore the time of day. The loop makes one element per midnight
        // crossed, and the tail after the last midnight adds one more when it is not empty.
        int diffDays = finish.getJulian(false) - start.getJulian(false);
        NkTime subStart = start;
        NkTime subFinish = subStart;
        for (int j = 0; j < diffDays; j++) {
            //add one without time for Julian day to get to next day
            subFinish = new NkTime(subFinish.dateValue(false).add(1));
            // The workday test uses the element's start date, so a partial first day is judged by
            // the date of start.
            if ((!workdayOnly) || (pCalendar.isWorkday(subStart.dateValue(false)))) {
                SEFillElement element = new SEFillElement();
                element.SetStart(subStart);
                element.SetFinish(subFinish);
                // Every element gets width 1, whether it covers a full day or a partial one.
                element.SetWidth(1);
                elements.add(element);
            }

            //update start to finish
            subStart = subFinish;
        }

        // The last piece runs from the last midnight, or from start when both fall on one day, to
        // finish. For example, Mon 09:00 to Wed 12:00 gives Mon 09:00 to Tue, Tue to Wed, and Wed
        // to Wed 12:00. A finish at midnight leaves no last piece.
        if ((subStart.compareTo(finish) < 0) && ((!workdayOnly) || (pCalendar.isWorkday(subStart.dateValue(false))))) {
            SEFillElement element = new SEFillElement();
            element.SetStart(subStart);
            element.SetFinish(finish);
            element.SetWidth(1);
            elements.add(element);
        }
    }
}
