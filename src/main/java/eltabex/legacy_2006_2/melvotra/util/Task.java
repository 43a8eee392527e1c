package eltabex.legacy_2006_2.melvotra.util;

/**
 * A change that is run and may be undone.
 */
public interface Task {
  public void run();
  public void undo();
  public boolean canUndo();
  public int getEst();
}
