package eltabex.legacy_2006_2.domain;

import java.awt.Color;

import eltabex.legacy_2006_2.UnitPoint3D;

/**
 * An object drawn as a point.
 */
public interface DisplayablePointObject {
  public UnitPoint3D getLocation();
  public Color getColor();
  public int getPointSize();
}
