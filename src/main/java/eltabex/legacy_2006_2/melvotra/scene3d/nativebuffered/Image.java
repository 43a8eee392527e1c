package eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered;

import java.io.Serializable;

/**
 * Pixel buffer of a background image as the 2006.2 files store it.
 */
public class Image implements Serializable {
  static final long serialVersionUID = 1L;
  public byte[] d_bytes;
  public int d_width;
  public int d_height;
  public int d_pitch;
  public byte d_redOffset;
  public byte d_greenOffset;
  public byte d_blueOffset;
}
