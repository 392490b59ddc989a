package com.alvanex.cse.util;

import com.alvanex.cse.collections.SEAssignmentList;
import com.alvanex.cse.datamodel.SEAssignment;
import com.alvanex.cse.datamodel.SEProject;
import com.alvanex.cse.datamodel.SESubProjectLink;
import com.alvanex.cse.datamodel.SETask;

import java.util.Iterator;

/**
 * Utility methods for debugging and elemental formatting that are 
 * easier to maintain in a central location than they are in the model 
 * classes.  
 */
public class DebugUtil {
    
    /**
     * Format a project.
     * @param project Object
     * @param recurse Boolean
     * @param showAssignments Boolean
     * @return String
     * @throws Throwable
     */	
    public static String formatProject(final SEProject project, final boolean recurse, final boolean showAssignments) throws Throwable{
        // Starts with a fresh buffer and no indent. Throwables from the model calls pass straight
        // through.
        return formatProject(null, project, "", recurse, showAssignments).toString();
    }
    
    /**
     * Format a project object
     * @param sb StringBuffer
     * @param project Object
     * @param indent String
     * @param recurse Boolean
     * @param assignments Boolean
     * @throws Throwable
     * @return StringBuffer
     */	
    protected static StringBuffer formatProject(StringBuffer sb, final SEProject project, String indent, final boolean recurse, final boolean assignments) throws Throwable {
        // Only the top-level call passes null here; recursive calls append to the same buffer.
        if (sb == null) sb = new StringBuffer();
        sb.append(indent).append(project.toString()).append("\n");
        // Tasks are indented two spaces under their project line and sub-projects four, so nesting
        // stays visible.
        indent += "  ";
        for(final Iterator i = project.getTasks().iterator(); i.hasNext();) {
            final SETask task = (SETask) i.next();
            // A proxy task is never printed itself. It stands for its sub-project, which is
            // printed only when recurse is set, so without recurse proxies leave no line at all.
            if(task.isProxy()) {
                // The sub-project links are scanned again for every proxy task.
                final SEProject sub = getSubProject( task.getId(), project.getSubProjectLinks().iterator());
                if (sub != null && recurse)
                    formatProject(sb, sub, indent+"  ", recurse, assignments);
            } else {
                sb.append(indent).append(task).append("\n");
                if (assignments)
                    formatAssignments(sb, task.getAssignments(), indent+"  ");
            }
        }
        return sb;
    }
    
    /**
     * Find a sub-project from its project proxy id
     * @param proxyId
     * @param subs
     * @throws Throwable
     * @return SEProject
     */
    protected static SEProject getSubProject(final long proxyId, Iterator subs) throws Throwable {
        // Returns the first link whose reference task id matches, or null when none does.
        for (final Iterator i = subs; i.hasNext();) {
            final SESubProjectLink sub = (SESubProjectLink) i.next();
            if (sub.getRefTaskId() == proxyId) {
                return sub.getSubProject();
            }
        }
        return null;
    }
    
    /**
     * An internal function used to append formated assignment data
     * to a StringBuffer.
     * @param sb Object
     * @param list SEAssignmentList
     * @param indent Object
     */
    protected static void formatAssignments(final StringBuffer sb, final SEAssignmentList list, final String indent) {
        for(final Iterator i = list.iterator(); i.hasNext();) {
            final SEAssignment assign = (SEAssignment) i.next();
            sb.append(indent).append(assign).append("\n");
        }
    }
    
    /**
     * Helper function for attribute serialization.  Appends the attribute
     * and value to the given StringBuffer. If the value is null then
     * append nothing.
     * @param name Object
     * @param value Object
     * @param sb Object
     * @return StringBuffer
     */
    public static StringBuffer appendAttribute(final String name, final Object value, final StringBuffer sb) {
        // Writes a leading space, for example name "id" and value 7 give  id="7"; a null value
        // leaves the buffer unchanged.
        return value != null? sb.append(" ").append(name).append("=\"").append(value).append("\"") : sb;
    }
}
