package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SETask;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Description: Sortable Collection of Tasks</p>
 */

public class SETaskList extends ArrayList
{
  public SETaskList()
  {
    super();
  }

  /**
   * Copies the elements in the collection's iteration order; later additions or removals in either
   * do not affect the other.
   */
  public SETaskList(Collection c)
  {
    super(c); //gives the ArrayList (this!) this collection
  }

  public SETask getTask(int index)
  {
    return (SETask)get(index);
  }
}
