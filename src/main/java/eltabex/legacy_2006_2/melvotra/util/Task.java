package eltabex.legacy_2006_2.melvotra.util;

/**
 * A change that is run.
 */
public interface Task {
  public void run();
}
