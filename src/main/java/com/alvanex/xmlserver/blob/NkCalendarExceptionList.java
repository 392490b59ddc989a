package com.alvanex.xmlserver.blob;

import java.util.ArrayList;

/**
 * The exception days of a calendar, in ascending order.
 */
public class NkCalendarExceptionList extends ArrayList<NkCalendarException> {

    public NkCalendarException getException(int index) {
        return get(index);
    }
}
