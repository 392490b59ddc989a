/*
 * Casts results from the FwdRevMap cursors to SEDependency; each step returns null once the cursor
 * is exhausted or before any rewind.
 */
package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SEDependency;

/**
 * <p>
 * Description: Map of Dependencies</p>
 */

public class SEDepMap extends FwdRevMap
{
	public SEDependency Reverse_Next()
	{
		return (SEDependency)super.revNext();
	}

	public SEDependency Next()
	{
		return (SEDependency)super.fwdNext();
	}
}
