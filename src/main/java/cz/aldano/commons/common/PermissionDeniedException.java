/*
 * Checked exception for a refused permission, built from a message or by wrapping another
 * exception.
 */
package cz.aldano.commons.common;

public class PermissionDeniedException extends Exception {

  public PermissionDeniedException(String string) {
    super(string);
  }

  public PermissionDeniedException(Exception ex) {
    super(ex);
  }
}
