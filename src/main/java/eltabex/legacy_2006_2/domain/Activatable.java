package eltabex.legacy_2006_2.domain;

/**
 * An object that events switch on (action 0) and off (action 1): time events (type 0) and heat
 * detector events (type 1).
 */
public interface Activatable {
  public boolean getCanBeTriggeredByAnyHeatDetector(int action);

  /**
   * A TimeActivationEventList for type 0, a HeatActivationEventList for type 1, or null.
   */
  public Object getEventsOfType(int type);
}
