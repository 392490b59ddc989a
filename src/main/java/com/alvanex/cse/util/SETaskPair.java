package com.alvanex.cse.util;

import com.alvanex.cse.datamodel.SETask;

/**
 * A SETaskPair serves as a adapter for joining a predecessor and successor
 * link.
 */
public class SETaskPair {           

    /** The first task (use for predecessor) */
    private SETask m_first;

    /** The second task (use for successor) */
    private SETask m_second;

    /**
     * Create a new object for a predecessor/successor pair.
     *
     * @param       first the predecessor task
     * @param       second the successor task
     */
    public SETaskPair( SETask first, SETask second ) {
        // Stores the references as given; neither task is copied or checked for null.
        m_first = first;
        m_second = second;
    }

    /**
     * Return the predecessor task
     *
     * @return      The predecessor task
     */
    public SETask getFirst() {
        return m_first;
    }

    /**
     * Return the successor task
     *
     * @return      The successor task
     */
    public SETask getSecond() {
        return m_second;
    }
}
