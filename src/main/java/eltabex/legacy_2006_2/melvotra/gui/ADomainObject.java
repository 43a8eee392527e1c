package eltabex.legacy_2006_2.melvotra.gui;

import java.io.Serializable;
import java.util.EventObject;

/**
 * Base of the 2006.2 domain objects. These objects are only read from old files and converted;
 * no view observes them, so their change events have no receiver and are dropped.
 */
public abstract class ADomainObject implements Serializable {
  static final long serialVersionUID = 1L;

  public void pauseUpdates(boolean fireOnResume) {}
  public void resumeUpdates(EventObject evt) {}
  public void fireDomainEvent(EventObject evt) {}

  public static void pauseUpdates(Object obj, boolean fireOnResume) {
    ((ADomainObject) obj).pauseUpdates(fireOnResume);
  }

  public static void resumeUpdates(Object obj, EventObject evt) {
    ((ADomainObject) obj).resumeUpdates(evt);
  }

  public static void fireDomainEvent(Object obj, EventObject evt) {
    ((ADomainObject) obj).fireDomainEvent(evt);
  }
}
