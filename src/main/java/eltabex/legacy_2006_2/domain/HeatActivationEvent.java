package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

/**
 * Switches an object when a heat detector activates.
 */
public class HeatActivationEvent implements Serializable {
  static final long serialVersionUID = 1L;
  private final int d_action;
  private final HeatDetector d_detector;

  public HeatActivationEvent(int action, HeatDetector detector) {
    d_action = action;
    d_detector = detector;
  }

  public int getAction() { return d_action; }
  public Object getCriteria() { return d_detector; }
}
