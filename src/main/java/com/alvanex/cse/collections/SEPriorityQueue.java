package com.alvanex.cse.collections;

import com.alvanex.cse.interfaces.SEPriorityObject;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * <p>
 * Description: Priority Queue</p>
 * A queue that orders its objects by priority; pop() returns the
 * highest-ordered object.
 */

public class SEPriorityQueue
{
	private TreeSet set = new TreeSet(new PriorityComparator());

	public boolean isEmpty()
	{
		return set.isEmpty();
	}

	public void push(SEPriorityObject po)
	{
		// TreeSet drops an object that compares equal to one already queued, so equal priorities
		// collapse to one entry.
		set.add(po);
	}

	public Object pop()
	{
		// An empty queue throws NoSuchElementException here; check isEmpty first.
		Object top = set.last();
		set.remove(top);
		return top;
	}

	public Iterator iterator()
	{
		return set.iterator();
	}
}
