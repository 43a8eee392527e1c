/*
 * Pairs an action code with a time; getCriteria hands the time out as Object, and nothing here
 * sets either field.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Switches an object at a time.
 */
public class TimeActivationEvent implements Serializable {
  static final long serialVersionUID = 1L;
  private int d_action;
  private UnitDouble d_time;

  public int getAction() { return d_action; }
  public Object getCriteria() { return d_time; }
}
