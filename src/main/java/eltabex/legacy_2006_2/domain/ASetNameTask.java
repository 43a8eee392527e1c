/*
 * Task that stores a new name when it is built and passes it to the subclass's setName when run.
 */
package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.melvotra.util.Task;

/**
 * A rename.
 */
public abstract class ASetNameTask implements Task {
  private final String d_newName;

  public ASetNameTask(String newName) { d_newName = newName; }

  public abstract void setName(String name);

  public void run() {
    setName(d_newName);
  }
}
