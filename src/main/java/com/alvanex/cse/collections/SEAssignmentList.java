package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SEAssignment;

import java.util.ArrayList;

/**
 * <p>
 * Description: Collection of Assignments </p>
 */

public class SEAssignmentList extends ArrayList
{
	public SEAssignment getAssignment(int index)
	{
		// Throws ClassCastException if the element is not an SEAssignment.
		return (SEAssignment)get(index);
	}
}
