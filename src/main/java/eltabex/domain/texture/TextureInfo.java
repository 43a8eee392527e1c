package eltabex.domain.texture;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.EltaBex;

import melvotra.units.UnitDouble;

/**
 * Referenced texture metadata.  Each texture must be referenced
 * so it can be serialized and managed between applicaton uses.
 */
public class TextureInfo implements Serializable
{
  private static final long serialVersionUID = 1;

  private UnitDouble d_wid;
  private UnitDouble d_ht;
  
  private final String d_texID;
  
  
  public TextureInfo(String texID,
                     UnitDouble wid,
                     UnitDouble ht
                    )
  {
    d_texID = texID;
    d_wid = wid;
    d_ht = ht;
  }
  
  public TextureInfo(String texID)
  {
    this(texID,
         new UnitDouble(1, SI.METER),
         new UnitDouble(1, SI.METER)
        );
  }
  
  public TextureInfo(TextureInfo src)
  {
    this(src.d_texID, src.d_wid, src.d_ht);
  }
  
  
  /**
   * Id of the Texture this info references.
   */
  public String getTexID()
  {
    return d_texID;
  }
  
  public static Texture getTexture(TextureInfo texInfo)
  {
    return EltaBex.getApp().getMediator().getTextureDB().getTexture(texInfo.getTexID());
  }

  public UnitDouble getWidth() { return d_wid; }
  public void setWidth(UnitDouble wid) { d_wid = wid; }

  public UnitDouble getHeight() { return d_ht; }
  public void setHeight(UnitDouble ht) { d_ht = ht; }
  
  /**
   * Consider the width, the height and the texture id to test for equality.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof TextureInfo)) return false;
    TextureInfo ti = (TextureInfo)o;
    
    return (d_wid == null ? ti.d_wid == null : d_wid.equals(ti.d_wid)) &&
      (d_ht == null ? ti.d_ht == null : d_ht.equals(ti.d_ht)) &&
      (
        d_texID == null ? ti.d_texID == null : d_texID.equals(ti.d_texID)
      );
  }

  public int hashCode()
  {
    return d_texID == null ? 0 : d_texID.hashCode();
  }
}
