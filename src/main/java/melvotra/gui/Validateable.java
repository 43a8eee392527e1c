/*
 * A single data check, validateData, which reports its outcome as a boolean.
 */
package melvotra.gui;

public interface Validateable {
  public boolean validateData();
}
