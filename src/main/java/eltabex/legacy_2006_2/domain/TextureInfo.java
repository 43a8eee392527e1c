/*
 * Pairs a texture ID, fixed at construction, with the width and height one tile covers.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A texture file and the size one copy of it covers, 1 m by 1 m unless set.
 */
public class TextureInfo implements Serializable {
  static final long serialVersionUID = 1L;
  private final String d_texID;
  private UnitDouble d_width = new UnitDouble(1.0, SI.METER);
  private UnitDouble d_height = new UnitDouble(1.0, SI.METER);

  public TextureInfo(String texID) { d_texID = texID; }

  /**
   * The copy shares the width and height objects with info; UnitDouble's fields are final, so a
   * later setWidth on either copy only replaces that copy's reference.
   */
  public TextureInfo(TextureInfo info) {
    d_texID = info.d_texID;
    d_width = info.d_width;
    d_height = info.d_height;
  }

  public String getTexID() { return d_texID; }
  public UnitDouble getWidth() { return d_width; }
  public UnitDouble getHeight() { return d_height; }
  public void setWidth(UnitDouble w) { d_width = w; }
  public void setHeight(UnitDouble h) { d_height = h; }
}
