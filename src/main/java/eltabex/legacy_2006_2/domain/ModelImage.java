package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import javax.vecmath.Point2d;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A background image placed in the model: an anchor in the image and in the model, two image
 * points A and B with their distance in the model, a height and an opacity.
 */
public abstract class ModelImage implements Serializable {
  static final long serialVersionUID = 1L;
  private Point2d d_anchorImage;
  private UnitPoint2D d_anchorModel;
  private Point2d d_aImage;
  private Point2d d_bImage;
  private UnitDouble d_distABModel;
  private UnitDouble d_zLocationModel;
  private float d_opacity;

  public Point2d getAnchorImage() { return d_anchorImage; }
  public UnitPoint2D getAnchorModel() { return d_anchorModel; }
  public Point2d getAImage() { return d_aImage; }
  public Point2d getBImage() { return d_bImage; }
  public UnitDouble getDistABModel() { return d_distABModel; }
  public UnitDouble getZLocationModel() { return d_zLocationModel; }
  public float getOpacity() { return d_opacity; }
}
