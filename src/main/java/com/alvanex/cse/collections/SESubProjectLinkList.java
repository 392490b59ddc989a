package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SESubProjectLink;

import java.util.ArrayList;

/**
 * <p>
 * Description: Collection of SubProject Objects </p>
 */

public class SESubProjectLinkList extends ArrayList
{
	public SESubProjectLink getSubProjectLink(int index)
	{
		// Throws ClassCastException if the element is not an SESubProjectLink.
		return (SESubProjectLink)get(index);
	}
}
