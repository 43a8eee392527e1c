package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.melvotra.util.Task;

/**
 * Undoable rename.
 */
public abstract class ASetNameTask implements Task {
  private final String d_newName;
  private String d_oldName;

  public ASetNameTask(String newName) { d_newName = newName; }

  public abstract void setName(String name);
  protected abstract String getName();

  public void run() {
    d_oldName = getName();
    setName(d_newName);
  }

  public void undo() { setName(d_oldName); }
  public boolean canUndo() { return true; }
  public int getEst() { return 1; }
}
