package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * The sprinkler pipe (PIPE): its pressure and the delay of water after activation.
 */
public class PipeRecord implements Serializable {
  static final long serialVersionUID = 1L;
  private UnitDouble d_pressure = new UnitDouble(0.0, SI.PASCAL);
  private UnitDouble d_delay = new UnitDouble(0.0, SI.SECOND);

  public UnitDouble getPressure() { return d_pressure; }
  public UnitDouble getDelay() { return d_delay; }
}
