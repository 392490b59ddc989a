package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SETask;

/**
 * <p>
 * Description: Map of Tasks</p>
 * TreeMap with previous() which iterates through the collection in reverse
 * order.
 */

public class SETaskMap extends FwdRevMap
{
	/**
	 * Null unless reverseIterator or reverseRewind started a reverse walk; next() likewise needs
	 * iterator or rewind.
	 */
	public SETask previous()
	{
		return (SETask)super.revNext();
	}

	public SETask next()
	{
		return (SETask)super.fwdNext();
	}
}
