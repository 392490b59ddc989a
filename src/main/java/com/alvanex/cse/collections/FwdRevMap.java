package com.alvanex.cse.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>
 * Description: java.util.TreeMap with forward and reverse (LIFO style) iterators.
 * </p>
 * Elements are keyed by long IDs.
 */

public class FwdRevMap extends TreeMap
{
  //To hold the cached copies of the underlying list, and iterator
  private List reverseList_ = null;
  private Iterator reverseIterator_ = null;
  private List list_ = null;
  private Iterator iterator_ = null;

  //Note Integer and TreeMap don't mix!!
  public Object put(int key, Object value)
  {
    // Keys must all be Long: TreeMap compares keys with each other, and comparing a Long with an
    // Integer throws ClassCastException. The int overloads widen to Long for that reason.
    return super.put(new Long(key), value);
  }

  //Note Integer and TreeMap don't mix!!
  public Object put(long key, Object value)
  {
    return super.put(new Long(key), value);
  }

  //Note Integer and TreeMap don't mix!!
  public Object get(int key)
  {
    return super.get(new Long(key));
  }

  //Note Integer and TreeMap don't mix!!
  public Object get(long key)
  {
    return super.get(new Long(key));
  }

  //Note Integer and TreeMap don't mix!!
  public Object remove(int key)
  {
    return super.remove(new Long(key));
  }

  //Note Integer and TreeMap don't mix!!
  public Object remove(long key)
  {
    return super.remove(new Long(key));
  }

  //Note Integer and TreeMap don't mix!!
  public boolean containsKey(int key)
  {
    return super.containsKey(new Long(key));
  }

  //Note Integer and TreeMap don't mix!!
  public boolean containsKey(long key)
  {
    return super.containsKey(new Long(key));
  }

  //Use rewind to force a refresh of the Collection and it's iterator becaus a
  //get or put may have been called that will invalidate the Iterator
  public void rewind()
  {
    // Copies the values in ascending key order into a snapshot, so a put or remove during the walk
    // cannot break the cursor; changes made after rewind are not seen.
    list_ = new ArrayList(this.values());
    iterator_ = list_.iterator();
  }

  //Use reverseRewind to force a reverse traversal Collection and iterator
  //because a get or put may have been called that will invalidate the Iterator
  public void reverseRewind()
  {
    reverseList_ = new ArrayList(this.values());
    // Same snapshot, reversed into descending key order.
    Collections.reverse(reverseList_);
    reverseIterator_ = reverseList_.iterator();
  }

  //Use iterator to force a traversal Collection and iterator
  //because a get or put may have been called that will invalidate the Iterator
  public Iterator iterator()
  {
    // Restarts the shared forward cursor used by hasNext and fwdNext; calling it again mid-walk
    // resets any walk in progress.
    rewind();
    return this.iterator_;
  }

  //Use reverseIterator to force a reverse traversal Collection and iterator
  //because a get or put may have been called that will invalidate the Iterator
  public Iterator reverseIterator()
  {
    reverseRewind();
    return this.reverseIterator_;
  }



  // Is there another one to process?
  public boolean hasPrevious()
  {
    boolean result = false;

    if (reverseIterator_ != null)
    {
      result = reverseIterator_.hasNext();
      // Once exhausted the snapshot is dropped, so later calls return false until reverseRewind.
      if (!result)
      {
        reverseIterator_ = null;
        reverseList_ = null;
      }
    }
    return result;
  }

  // Is there another one to process?
  public boolean hasNext()
  {
    boolean result = false;

    if (iterator_ != null)
    {
      result = iterator_.hasNext();
      // Once exhausted the snapshot is dropped, so later calls return false until rewind.
      if (!result)
      {
        iterator_ = null;
        list_ = null;
      }
    }
    return result;
  }

  //  Return the next Object or null
  protected Object revNext()
  {
    Object result = null;

    // Null when no reverse walk is active or it has ended.
    if (reverseIterator_ != null)
    {
      if (reverseIterator_.hasNext())
      {
        result = reverseIterator_.next();
      }
    }
    return result;
  }


  //  Return the next Object or null
  protected Object fwdNext()
  {
    Object result = null;

    if (iterator_ != null)
    {
      if (iterator_.hasNext())
      {
        result = iterator_.next();
      }
    }
    return result;
  }

}
