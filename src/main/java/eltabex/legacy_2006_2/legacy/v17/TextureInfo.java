package eltabex.legacy_2006_2.legacy.v17;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * A texture as files of version 17 and before store it: its file name and image bytes.
 */
public class TextureInfo implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_fileName;
  private byte[] d_imageBytes;

  public String getFileName() { return d_fileName; }

  /** The image, or null when the bytes cannot be read. */
  public BufferedImage getImage() {
    try {
      return ImageIO.read(new ByteArrayInputStream(d_imageBytes));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
