package com.alvanex.cse.collections;

import com.alvanex.cse.interfaces.SEPriorityObject;

import java.util.Comparator;

/**
 * <p>
 * Description: Orders SEPriorityObjects by priority, for priority queues
 * </p>
 */

public class PriorityComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    // The same object short-circuits to 0; all other ordering is decided by comparePriority.
    if (o1 == o2)
    {
      return 0;
    }
      
    return (((SEPriorityObject)o1).comparePriority((SEPriorityObject)o2));
  }
}
