/*
 * Mutable box around one value, letting a callee replace a value the caller still holds.
 */
package cz.aldano.commons.common;

public class ReferencingHelper<E> {

  E m_value;

  public ReferencingHelper(E e) {
    m_value = e;
  }

  public void setValue(E e) {
    m_value = e;
  }

  public E getValue() {
    return m_value;
  }
}
