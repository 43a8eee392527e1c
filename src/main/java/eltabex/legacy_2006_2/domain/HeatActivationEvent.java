package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

/**
 * Switches an object when a heat detector activates.
 */
public class HeatActivationEvent implements Serializable {
  static final long serialVersionUID = 1L;
  private int d_action;
  private HeatDetector d_detector;

  public int getAction() { return d_action; }
  public Object getCriteria() { return d_detector; }
}
