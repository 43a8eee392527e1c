/*
 * Places an image on the model and identifies it by a filename: the constructor hands the
 * placement data to ModelImage, and getID returns the filename, which ModelImage uses in equals,
 * compareTo and toString.
 */
package eltabex.domain.texture;

import javax.vecmath.Point2d;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

/**
 * See ModelImage.
 */
public class FileModelImage extends ModelImage
{
  final static long serialVersionUID = 1;
  
  private final String          d_filename;
  
  public FileModelImage(String filename,
                        Point2d anchorImage,
                        UnitPoint2D anchorModel,
                        Point2d a_img,
                        Point2d b_img,
                        UnitDouble distABModel,
                        UnitDouble zLocationModel,
                        float opacity)
  {
    // ModelImage copies the points and clones the unit values, so later changes to the caller's
    // arguments leave this image unchanged.
    super(anchorImage, anchorModel, a_img, b_img, distABModel, zLocationModel, opacity);
    d_filename = filename;
  }
  
  /**
   * {@inheritDoc}
   */
  public String getID() { return d_filename; }
  
}
