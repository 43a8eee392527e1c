package eltabex.domain.texture;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;

import melvotra.scene3d.nativebuffered.Image;
import melvotra.scene3d.nativebuffered.ImageManager;

/**
 * A Texture reference is used for surfaces and sculptures.
 * The default geometry and scaling the image should be
 * saved in a preferences file for repeated use.  The UnitDouble
 * classes should allow automatic conversions.
 */
public class Texture implements Serializable
{
  final static long serialVersionUID = 1;

  
  private final String d_texName;
  private transient Image d_natImage;
  
  public Texture(String texName)
  {
    d_texName = texName;
  }

  public String getImageID()
  {
    return d_texName;
  }
  
  /**
   * Discover whether the texture has a valid file ready to load.
   */
  public boolean isValid()
  {
    return getFile().isFile();
  }

  /**
   * Find the file for this texture.
   */
  public File getFile()
  {
    // A texture is held in the textures dir of the current database.
    return new File(TextureDB.getTexDir(), getImageID());
  }
  
  /**
   * Add the heavy image information.
   */
  public void createNativeImage()
  {
    if (isHeavy()) return;
    d_natImage = ImageManager.getImage(getImageID(),
                                       new ImageManager.Creator()
      {
        public Image create(String id)
        {
          return Image.fromBufferedImage(id, Texture.this.getImage());
        }
      });
    if (d_natImage == null) System.out.println("...unable to create texture " + getImageID());
  }
  
  /**
   * Does this texture reference have the heavy info cached?  This
   * is to spare from reloading a texref every time it's viewed.
   */
  public boolean isHeavy()
  {
    return d_natImage != null;
  }
  
  /**
   * Unload the heavy information to save some memory, re-load with
   * createNativeImage().
   */
  public void releaseNativeImage()
  {
    if (!isHeavy()) return;
    System.out.println("releasing texture image " + getImageID());
    d_natImage = null;
  }
  
  /**
   * Create an image whose type is compatible with the OpenGL
   * library.
   */
  public static BufferedImage makeSafe(BufferedImage src)
  {
    if (src == null) return null;
    
    BufferedImage safe = new BufferedImage(src.getWidth(),
                                             src.getHeight(),
                                             BufferedImage.TYPE_INT_RGB);
    
    Graphics2D g = safe.createGraphics();
    g.drawImage(src, null, 0, 0);	
    g.dispose();		
    
    return safe;		
  }
  
  /**
   * Unlikely use.  This will load an image without first creating a
   * shared instance.
   */
  public BufferedImage getImage()
  {
    if (!isValid()) return null;

    try
    {
      return makeSafe(ImageIO.read(getFile()));
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  public String toString()
  {
    StringBuffer buff = new StringBuffer("[[TextureInfo]");
    buff.append("filename=");
    buff.append(getImageID());
    buff.append("]");
    
    return buff.toString();
  }
  
  public boolean equals(Object o)
  {
    if (o == null || !(o instanceof Texture)) return false;
    Texture tr = (Texture)o;
    return tr.getImageID().equals(getImageID());
  }
  
  public int hashCode()
  {
    return getImageID().hashCode();
  }
  
  /**
   * Identify whether this texture is being used by the surfaces on
   * the given mod.
   */
  public boolean usedIn(PyroMod mod)
  {
    for (Surface surf : mod.getSurfaceMgr())
    {
      TextureInfo refInfo = surf.getTextureInfo();
      if (refInfo != null && refInfo.getTexID().equals(getImageID())) return true;
    }
    return false;
  }
  
}
