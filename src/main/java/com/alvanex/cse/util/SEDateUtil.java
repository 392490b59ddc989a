package com.alvanex.cse.util;

import com.alvanex.xmlserver.core.NkTime;

public final class SEDateUtil {

    /**
     * Performs max with nulls as MIN values.
     *
     * @param date1 NkTime
     * @param date2 NkTime
     * @return NkTime
     */
    public static final NkTime nullSafeMax(final NkTime date1, final NkTime date2) {
        // Returns null when both dates are null.
        if (date1 == null && date2 == null) {
            return date2;
        }
        else if (date1 == null) {
            // With one side null, the other is returned by comparing it with MAX_VALUE. The
            // recursion ends there because both arguments are then non-null.
            return nullSafeMin(NkTime.MAX_VALUE, date2);
        }
        else if (date2 == null) {
            return nullSafeMin(NkTime.MAX_VALUE, date1);
        }
        else if (date1.compareTo(date2) >= 0) {
            // Ties return date1.
            return date1;
        }
        return date2;
    }

    /**
     * Performs min with nulls as MAX values.
     *
     * @param date1 NkTime
     * @param date2 NkTime
     * @return NkTime
     */
    public static final NkTime nullSafeMin(final NkTime date1, final NkTime date2) {
        if (date1 == null && date2 == null) {
            return date2;
        }
        else if (date1 == null) {
            // Mirror of nullSafeMax: the non-null side is returned by comparing it with MIN_VALUE.
            return nullSafeMax(NkTime.MIN_VALUE, date2);
        }
        else if (date2 == null) {
            return nullSafeMax(NkTime.MIN_VALUE, date1);
        }
        else if (date1.compareTo(date2) <= 0) {
            return date1;
        }
        return date2;
    }

    public static final NkTime stripTime(final NkTime dt) {
        // Keeps only the date part and sets the time value to 0.
        return new NkTime(dt.dateValue(false),0);
    }

}
