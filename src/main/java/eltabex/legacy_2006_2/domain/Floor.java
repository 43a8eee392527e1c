/*
 * Holds a floor's name, its bottom and top as unit values, and the ModelImage shown as its
 * background, each returned by a getter.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A floor and its background image.
 */
public class Floor implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_name;
  private UnitDouble d_bottom;
  private UnitDouble d_top;
  private ModelImage d_bgImage;

  public String getName() { return d_name; }
  public UnitDouble getBottom() { return d_bottom; }
  public UnitDouble getTop() { return d_top; }
  public ModelImage getBgImage() { return d_bgImage; }
}
