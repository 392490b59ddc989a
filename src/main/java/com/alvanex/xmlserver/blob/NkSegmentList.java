package com.alvanex.xmlserver.blob;

import java.util.ArrayList;

/**
 * The segments of a curve, in order.
 */
public class NkSegmentList extends ArrayList<NkSegment> {

    public NkSegment getSegment(int index) {
        return get(index);
    }
}
