/*
 * Callback through which a task reports its progress as a single int value.
 */
package cz.aldano.commons.common;

public interface ProgressSignalizerInterface {
  void setProgress(int progress);
}
