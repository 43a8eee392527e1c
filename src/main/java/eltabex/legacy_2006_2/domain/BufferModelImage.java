package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.Image;

/**
 * A background image whose pixels are stored in the model.
 */
public class BufferModelImage extends ModelImage {
  static final long serialVersionUID = 1L;
  private String d_id;
  private Image d_baseImage;

  public String getID() { return d_id; }
  public Image getBaseImage() { return d_baseImage; }
}
