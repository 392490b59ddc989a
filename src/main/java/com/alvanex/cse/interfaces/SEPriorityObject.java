package com.alvanex.cse.interfaces;

/**
 * Implementations return -1, 0 or 1 so a list of them can be sorted by priority.
 */
public interface SEPriorityObject {
    
    /** compare two Priority objects so they can be sorted.
     *  @return Integer -1,0,1
     * @param comp SEPriorityObject to compare
     */
    public int comparePriority(final SEPriorityObject comp);
}
