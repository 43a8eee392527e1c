package eltabex.legacy_2006_2.melvotra.gui;

import java.io.Serializable;
import java.util.EventObject;

/**
 * Base of the 2006.2 domain objects: change events and paused updates. The legacy objects are only
 * read and converted, so no view observes them and an event is only counted.
 */
public abstract class ADomainObject implements Serializable {
  static final long serialVersionUID = 1L;
  private transient int d_pauseDepth;
  private transient int d_eventCount;

  public void pauseUpdates(boolean fireOnResume) { d_pauseDepth++; }

  /**
   * Ends one pause; the event is fired when no pause is left.
   */
  public void resumeUpdates(EventObject evt) {
    if (d_pauseDepth > 0) { d_pauseDepth--; }
    fireDomainEvent(evt);
  }

  public void fireDomainEvent(EventObject evt) {
    if (d_pauseDepth == 0) { d_eventCount++; }
  }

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
