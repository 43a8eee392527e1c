package eltabex.legacy_2006_2.geom;

import java.awt.Color;

import javax.vecmath.Point3d;

/**
 * An axis-aligned box to draw, with its color.
 */
public class Prism {
  private final Point3d d_min;
  private final Point3d d_max;
  private Color d_color;

  public Prism(Point3d min, Point3d max) {
    d_min = min;
    d_max = max;
  }

  public void setColor(Color color) { d_color = color; }
}
