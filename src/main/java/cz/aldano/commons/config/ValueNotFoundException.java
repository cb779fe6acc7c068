/*
 * Checked exception thrown by ConfigManager.get when no source supplies the requested option.
 */
package cz.aldano.commons.config;

public class ValueNotFoundException extends Exception {
  public ValueNotFoundException(String msg) {
    super(msg);
  }
}
