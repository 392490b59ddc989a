/*
 * Keeps a list of constraints and finds the earliest or latest constraint time for one constraint
 * type by scanning the whole list. The six public getters each fix the type and the direction,
 * then hand off to the one private scan.
 */
package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SEConstraint;
import com.alvanex.cse.interfaces.SEConstants;
import com.alvanex.cse.util.SEDateUtil;
import com.alvanex.xmlserver.core.NkTime;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Description: Collection of Constraints on a Task</p>
 */

public class SEConstraintList extends ArrayList implements SEConstants
{
	public SEConstraintList()
	{
	}

	public SEConstraintList(Collection c)
	{
		super(c);
	}

	public SEConstraint getConstraint(int index)
	{
		return (SEConstraint)get(index);
	}

	/**
	 * Walks every element in index order and casts each to SEConstraint. Only elements whose type
	 * equals constraintType are folded into tmpDate through SEDateUtil. tmpDate starts as null, so
	 * the result stays null when no element matches.
	 */
	private NkTime getConstraintMinMax(boolean min, int constraintType) throws Throwable
	{
		NkTime tmpDate = null;

		for (int j = 0, numConstraints = this.size(); (j < numConstraints); j++)
		{
			SEConstraint constraint = getConstraint(j);

			if (constraint.getConstraintType() == constraintType)
			{
				if (min)
				{
					tmpDate = SEDateUtil.nullSafeMin(tmpDate, constraint.getTime());
				}
				else
				{
					tmpDate = SEDateUtil.nullSafeMax(tmpDate, constraint.getTime());
				}
			}
		}

		return tmpDate;
	}

	/**
	 * The other getters follow this pattern: the earliest time for the start and finish kinds, the
	 * latest for the two maximum kinds.
	 */
	public NkTime getMinSON() throws Throwable
	{
		return getConstraintMinMax(true, SEConstraint.SON);
	}

	public NkTime getMinFON() throws Throwable
	{
		return getConstraintMinMax(true, SEConstraint.FON);
	}

	public NkTime getMinFNL() throws Throwable
	{
		return getConstraintMinMax(true, SEConstraint.FNL);
	}

	public NkTime getMinSNL() throws Throwable
	{
		return getConstraintMinMax(true, SEConstraint.SNL);
	}

	public NkTime getMaxFNE() throws Throwable
	{
		return getConstraintMinMax(false, SEConstraint.FNE);
	}

	public NkTime getMaxSNE() throws Throwable
	{
		return getConstraintMinMax(false, SEConstraint.SNE);
	}
}
