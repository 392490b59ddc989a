/*
 * An ArrayList whose getSubnet casts the indexed element to SESubnet, failing on any other type.
 */
package com.alvanex.cse.collections;

import com.alvanex.cse.SESubnet;

import java.util.ArrayList;

/**
 * <p>
 * Description: Collection of Subnets</p>
 */

public class SESubnetList extends ArrayList
{
	public SESubnet getSubnet(int index)
	{
		return (SESubnet)get(index);
	}
}
