/*
 * An ArrayList of dependencies; getDependency casts the indexed element, so any other element type
 * throws ClassCastException.
 */
package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SEDependency;

import java.util.ArrayList;

/**
 * <p>
 * Description: Collection of Dependencies</p>
 */

public class SEDependencyList extends ArrayList
{
  public SEDependency getDependency(int index)
  {
    return (SEDependency)get(index);
  }
}
