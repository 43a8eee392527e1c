/*
 * Plan-view point of two UnitDouble coordinates, each keeping its own unit. getP2dValue converts
 * both to the requested unit and returns a Point2d.
 */
package eltabex.legacy_2006_2;

import java.io.Serializable;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A point in the plan view.
 */
public class UnitPoint2D implements Serializable {
  static final long serialVersionUID = 1L;
  public UnitDouble x;
  public UnitDouble y;

  public UnitPoint2D(UnitDouble x, UnitDouble y) {
    this.x = x;
    this.y = y;
  }

  public Point2d getP2dValue(Unit unit) {
    return new Point2d(x.getValue(unit), y.getValue(unit));
  }
}
