/*
 * Names a texture image by file name inside TextureDB's texture directory; equality and hashCode
 * use only that name. getImage reads the file through ImageIO and copies it into a plain RGB
 * image, and usedIn looks for materials that refer to the name.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.TextureDB;
import eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.Image;

public class Texture implements Serializable {
	static final long serialVersionUID = 1L;
	private final String d_texName;
	/**
	 * Transient, so it is not written out when the object is serialized. isHeavy reports whether
	 * it is set.
	 */
	private transient Image d_natImage;

	public Texture(String imageFileName) {
		this.d_texName = imageFileName;
	}

	public String getImageID() {
		return this.d_texName;
	}

	public boolean isValid() {
		return this.getFile().isFile();
	}

	public File getFile() {
		return new File(TextureDB.getTexDir(), this.getImageID());
	}

	public void createNativeImage() {
		throw new UnsupportedOperationException();
	}

	public boolean isHeavy() {
		return this.d_natImage != null;
	}

	public void releaseNativeImage() {
		if (this.isHeavy()) {
			throw new UnsupportedOperationException();
		}
	}

	public static BufferedImage makeSafe(BufferedImage img) {
		if (img == null) {
			//Cannot make safe if no img supplied.
			return null;
		} else {
			//Create a safe buffered image into which to copy the data.
			BufferedImage dst = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(img, null, 0, 0);
			g.dispose();
			return dst;
		}
	}

	public BufferedImage getImage() {
		if (!this.isValid()) {
			return null;
		} else {
			try {
				// ImageIO.read returns null for a format it cannot read, and makeSafe passes that
				// null on. A missing file or a read error also gives null.
				return makeSafe(ImageIO.read(this.getFile()));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("[[TextureInfo]");
		buf.append("filename=");
		buf.append(this.getImageID());
		buf.append("]");
		return buf.toString();
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Texture)) {
			return false;
		} else {
			return ((Texture) o).getImageID().equals(this.getImageID());
		}
	}

	public int hashCode() {
		return this.getImageID().hashCode();
	}

	public boolean usedIn(PyroMod mod) {
		// Linear scan; true as soon as any material's TextureInfo has this image ID.
		for (Material mat : mod.getMaterials()) {
			TextureInfo texInfo = mat.getTextureInfo();
			if (texInfo != null && texInfo.getTexID().equals(this.getImageID())) {
				return true;
			}
		}
		return false;
	}
}
