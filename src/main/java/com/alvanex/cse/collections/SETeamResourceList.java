/*
 * An ArrayList of team resources; getTeamResource casts the indexed element and throws
 * ClassCastException for any other type.
 */
package com.alvanex.cse.collections;

import com.alvanex.cse.datamodel.SETeamResource;

import java.util.ArrayList;

/**
 * <p>
 * Description: Collection of Resources</p>
 */

public class SETeamResourceList extends ArrayList
{
  public SETeamResource getTeamResource(int index)
  {
    return (SETeamResource)get(index);
  }
}
