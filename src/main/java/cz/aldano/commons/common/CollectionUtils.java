/*
 * Copies the elements of a set or any collection into a new raw LinkedList, keeping the source's
 * iteration order.
 */
package cz.aldano.commons.common;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

public class CollectionUtils {

  /**
   * Does the same as Collection2LinkedList for sets; each call returns a new list.
   */
  public static LinkedList Set2LinkedList(Set<?> set) {

    LinkedList ll = new LinkedList();

    for (Object o : set) {

      ll.add(o);
    }

    return ll;
  }

  public static LinkedList Collection2LinkedList(Collection<?> collection) {

    LinkedList ll = new LinkedList();

    for (Object o : collection) {

      ll.add(o);
    }

    return ll;
  }
}
