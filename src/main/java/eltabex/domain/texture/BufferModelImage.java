package eltabex.domain.texture;

import java.io.IOException;
import java.io.ObjectInputStream;

import javax.vecmath.Point2d;

import melvotra.scene3d.nativebuffered.Image;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

/**
 * See ModelImage.
 * 
 * NOTE: a BufferModelImage whose backing image has no filename takes
 * its ID as the filename when it is read back in.
 */
public class BufferModelImage extends ModelImage
{
  final static long serialVersionUID = 1;
  
  private final String          d_id;
  private final Image d_baseImage;
  
  
  public BufferModelImage(String id,
                          Image natImg,
                          Point2d anchorImage,
                          UnitPoint2D anchorModel,
                          Point2d a_img,
                          Point2d b_img,
                          UnitDouble distABModel,
                          UnitDouble zLocationModel,
                          float opacity)
  {
    super(anchorImage, anchorModel, a_img, b_img, distABModel, zLocationModel, opacity);
    d_baseImage = natImg;
    d_id = id;
  }

  /**
   * Overrides serialization.
   */
  private void readObject(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException
  {
    stream.defaultReadObject();
    
    // The image may come back without a filename; put the id in the
    // filename slot.
    if (d_baseImage.getFilename() == null) d_baseImage.setFilename(d_id);
  }

  /**
   * {@inheritDoc}
   */
  public String getID() { return d_id; }
  public Image getBaseImage() { return d_baseImage; }
}
