package eltabex.domain.texture;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

/**
 * The ModelImage holds the anchor point on an image together with
 * its location in the model.  Implementation will vary.
 * The two points that determine scaling are also stored on the image
 * along with their respective distance in the model coordinates.  The
 * height of the image in the model is stored as well.  This will hold
 * one image with enough information to place it on the model.
 */
public abstract class ModelImage implements Serializable, Cloneable
{
  final static long serialVersionUID = 1;
  
  private Point2d d_anchorImage;         // Anchor point in image coords
  private UnitPoint2D d_anchorModel;      // Anchor point in model coords
  private Point2d d_aImage;              // Scaling location in image coords
  private Point2d d_bImage;
  private UnitDouble d_distABModel;       // Distance between point A and B in model scale
  private UnitDouble d_zLocationModel;    // Height from floor level
  private float d_opacity = 1.0f;

  /**
   * Obtain the ID used for linking the image to another model.
   */
  public abstract String getID();
  

  /**
   * Anchor points and point A/B must all be in the same order so
   * scaling can be performed.  However, this will allow the image
   * to be mirrored to "correct" the viewpoint by flipping the A/B points.
   * 
   * @param anchorImage the location of a point on the image that
   *        will be used to anchor it (the point can have any xy
   *        coords and the image) ex bottom left
   * @param anchorModel the location of the anchorImage on the 
   *        currently loaded model
   * @param a_img a point on the image that will scale image to match
   *        model coords (points can be anywhere on the image) ex top right
   * @param b_img a second scale point, can be at any xy and should be
   *        some distance from a_img
   * @param distABModel the distances between a_img and b_img in model coords
   * @param zLocationModel the height of the image in model coords
   * @param opacity the opacity the image is drawn with
   */
  public ModelImage(Point2d anchorImage,
                    UnitPoint2D anchorModel,
                    Point2d a_img,
                    Point2d b_img,
                    UnitDouble distABModel,
                    UnitDouble zLocationModel,
                    float opacity)
  {
    d_anchorImage = new Point2d(anchorImage);
    d_anchorModel = (UnitPoint2D)anchorModel.clone();
    d_aImage = new Point2d(a_img);
    d_bImage = new Point2d(b_img);
    d_distABModel = (UnitDouble)distABModel.clone();
    d_zLocationModel = (UnitDouble)zLocationModel.clone();
    d_opacity = opacity;
  }

  /**
   * Determine an affine transformation that can be used with a
   * graphics context to draw based on model coordinates.
   * 
   * @return A configured affine transformation
   */
  public AffineTransform getTransform()
  {
    Unit geomUnits = Geometry.GEOM_LENGTH_UNIT;

    // Basic idea is that we don't care about the other points.  We're
    // going to scale by some factor, then position the background
    // image so that the anchor point in model space is correct in the
    // new scaled background image.  This lets us position the model
    // space in the same position in model coords as the anchor point.
    AffineTransform trans = new AffineTransform();
    trans.translate(d_anchorModel.x.getValue(geomUnits),
                    d_anchorModel.y.getValue(geomUnits));
    
    // Scale image pixels to model units.
    double scale = getBackgroundImageScale().getValue(geomUnits);
    trans.scale(scale, scale);

    // Move the image anchor point onto the origin, so that it ends up
    // at the model anchor point.
    trans.translate(-d_anchorImage.x, -d_anchorImage.y);

    return trans;
  }
  
  /**
   * Determine the scale of the image, which will convert the image
   * pixels to model coordinates.  This is based on how the span
   * of pixels between point A and point B corresponds to the same
   * span of actual distance.  The result is sort of a unit converter
   * per pixel.  It is used by multiplying the length of a pixel by
   * the scale factor.
   */
  public UnitDouble getBackgroundImageScale()
  {
    double dpA = d_aImage.distance(d_bImage);
    Unit geomUnits = Geometry.GEOM_LENGTH_UNIT;
    return new UnitDouble(d_distABModel.getValue(geomUnits) / dpA, geomUnits);
  }
  
  /**
   * {@inheritDoc}
   */
  public String toString()
  {
    Unit geomUnits = Geometry.GEOM_LENGTH_UNIT;
    Point2D.Double modelPt = d_anchorModel.getValue(geomUnits);
    double distAB = d_distABModel.getValue(geomUnits);
    
    // Fixed field format, fields separated by semicolons
    StringBuffer buffer = new StringBuffer();
    buffer.append(getID());
    buffer.append(";");
    
    buffer.append(d_anchorImage);
    buffer.append(";");

    buffer.append(modelPt.getX());
    buffer.append(",");
    buffer.append(modelPt.getY());

    buffer.append(";");
    buffer.append(d_aImage);
    buffer.append(";");
    
    buffer.append(d_bImage);
    buffer.append(";");
    
    buffer.append(d_zLocationModel);
    buffer.append(";");
    
    buffer.append(distAB);
    buffer.append(";");
    
    buffer.append(d_opacity);
    
    return buffer.toString();
  }
  
  /**
   * {@inheritDoc}
   */
  public Object clone()
  {
    try
    {
      ModelImage img = (ModelImage)super.clone();
      img.d_anchorImage = new Point2d(d_anchorImage);
      img.d_anchorModel = (UnitPoint2D)d_anchorModel.clone();
      img.d_aImage = new Point2d(d_aImage);
      img.d_bImage = new Point2d(d_bImage);
      img.d_distABModel = (UnitDouble)d_distABModel.clone();
      img.d_zLocationModel = (UnitDouble)d_zLocationModel.clone();
      img.d_opacity = d_opacity;
      return img;
    }
    catch (CloneNotSupportedException e) { return null; }
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof ModelImage)) return false;
    ModelImage img = (ModelImage)o;
    return (img.getID() != null ? img.getID().equals(getID()) : getID() == null)
      && (img.d_anchorModel != null ? img.d_anchorModel.equals(d_anchorModel) : d_anchorModel == null)
      && (img.d_distABModel != null ? img.d_distABModel.equals(d_distABModel) : d_distABModel == null)
      && (img.d_anchorImage.equals(d_anchorImage))
      && (img.d_aImage.equals(d_aImage))
      && (img.d_bImage.equals(d_bImage))
      && (img.d_zLocationModel.equals(d_zLocationModel))
      && (img.d_opacity == d_opacity)
      ;
  }
  
  public int compareTo(Object o)
  {
    if (!(o instanceof ModelImage)) return 1;
    ModelImage img = (ModelImage)o;
    return img.getID().compareTo(getID());
  }
  

  /********
   Property Access
   *******/

  /**
   * Location where the image anchor point should placed on the model
   * window.  The exact point on the image should be the location of
   * anchorImage
   * 
   * @return location on the model
   */
  public UnitPoint2D getAnchorModel() { return d_anchorModel; }
  /** @see getAnchorModel */
  public void setAnchorModel(UnitPoint2D anchor)
  {
    d_anchorModel = (UnitPoint2D)anchor.clone();
  }
  
  /**
   * Location on image that will be used to anchor the model coords.
   * The anchorModel coordinates will be where this point will be
   * placed while keeping the image at its current angle and location.
   * This anchor point can be placed anywhere in image coordinates
   * where bottom left corner of the image is the origin.
   * 
   * @return a point in image-based coordinates
   */
  public Point2d getAnchorImage() { return d_anchorImage; }
  /** @see getAnchorImage */
  public void setAnchorImage(Point2d anchor)
  {
    d_anchorImage = new Point2d(anchor);
  }

  /**
   * Distance from point A to point B in the model coords, which
   * correspond to the distance between points A and B in the
   * image coordinates
   * 
   * @return distance on the model
   */
  public UnitDouble getDistABModel() { return d_distABModel; }
  /** @see getDistABModel */
  public void setDistABModel(UnitDouble distab)
  {
    d_distABModel = (UnitDouble)distab.clone();
  }
  
  /**
   * Point on image that corresponds to point A in model coords.
   * This point can be anywhere on the image in image coordinates
   * where bottom left corner of the image is the origin.
   * 
   * @return point in image pixels
   */
  public Point2d getAImage() { return d_aImage; }
  /** @see getAImage */
  public void setAImage(Point2d a)
  {
    d_aImage = new Point2d(a);
  }
  
  /**
   * Point on image that corresponds to point B in model coords.
   * This point can be anywhere on the image in image coordinates
   * where bottom left corner of the image is the origin.
   * 
   * @return point in image pixels
   */
  public Point2d getBImage() { return d_bImage; }
  /** @see getBImage */
  public void setBImage(Point2d b)
  {
    d_bImage = new Point2d(b);
  }
  
  /**
   * Location in the model that this image should be drawn at.
   * This corresponds to the height in model coords of the top
   * surface.
   * 
   * @return model location on the z axis
   */
  public UnitDouble getZLocationModel() { return d_zLocationModel; }
  /** @see getZLocationModel */
  public void setZLocationModel(UnitDouble location)
  {
    d_zLocationModel = (UnitDouble)location.clone();
  }
  
  /**
   * How opaque this image should be drawn.  Opacity is set from
   * 0 to 1 where 0 is completely transparent and 1 is completely
   * opaque.
   * 
   * @return the opacity
   */
  public float getOpacity() { return d_opacity; }
  /** @see getOpacity() */
  public void setOpacity(float op) { d_opacity = op; }
  
}
