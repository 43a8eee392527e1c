package eltabex.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Observer;

import javax.swing.JButton;

import eltabex.EltaBex;
import eltabex.domain.texture.TextureInfo;

import melvotra.gui.Comm;
import melvotra.gui.Modifiable;

/**
 * Button in place of a combo box that contains the information belonging to
 * EltaBex's TextureInfo.
 */
public class TextureButton extends JButton implements Modifiable {

	/**
	 * Null means no texture. verifyTI also sets this to null when the texture is invalid.
	 */
	private TextureInfo d_ti;
	// indicates when the state has changed
	private boolean d_modified;

	/**
	 * The scaled copy is rebuilt when the painted size changes to a non-empty one, and cleared by
	 * setTexture.
	 */
	private BufferedImage d_tbImg;
	private final Comm d_comm;

	public TextureButton(TextureInfo ti) {
		d_ti = ti;
		d_modified = false;
		d_tbImg = null;
		d_comm = new Comm();
		verifyTI();
		// The text only sizes the button; paintComponent covers it with the background fill.
		super.setText("MMM"); // force the button to be
		// big enough to show its contents
	}

	// checks to see if the given texture is valid
	public void verifyTI() {
		// Dropping an invalid texture counts as a change and notifies observers. getTexture calls
		// this, so it never returns an invalid texture.
		if (d_ti != null) {
			if (!TextureInfo.getTexture(d_ti).isValid()) {
				d_ti = null;
				d_modified = true;
				d_comm.touch(this);
			}
		}
	}

	// draws the button
	public void paintComponent(Graphics g) {
		Rectangle rc = getVisibleRect();
		super.paintComponent(g); // draws the background
		final int xGap = 6, yGap = 5;
		// Insets 6 pixels horizontally and 5 vertically, less 1 so drawRect's outline fits. For
		// example, a width of 100 gives 87.
		rc.width -= 2 * xGap + 1;
		rc.height -= 2 * yGap + 1;
		// overrides background
		g.setColor(super.getBackground());
		g.fillRect(xGap, yGap, rc.width, rc.height);
		if (d_ti != null) {
			if (rc.width > 0 && rc.height > 0 && (d_tbImg == null
					|| d_tbImg.getWidth() != rc.width || d_tbImg.getHeight() != rc.height)) {
				BufferedImage origImg = EltaBex
						.getApp()
						.getMediator()
						.getTextureDB()
						.getTexture(d_ti.getTexID()).getImage();
				// The texture is stretched to fill the area exactly, without keeping its aspect
				// ratio.
				AffineTransform tform = AffineTransform.getScaleInstance(rc
						.getWidth()
						/ origImg.getWidth(), rc.getHeight()
						/ origImg.getHeight());
				d_tbImg = new BufferedImage(rc.width, rc.height,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = d_tbImg.createGraphics();
				g2d.drawImage(origImg, tform, null);
				g2d.dispose();
			}
			g.drawImage(d_tbImg, xGap, yGap, this);
			g.setColor(Color.black);
			g.drawRect(xGap, yGap, rc.width, rc.height);
		} else {
			((Graphics2D) g).drawImage(TextureDlg.NO_TEX_IMG, null, xGap
					+ rc.width / 2 - TextureDlg.NO_TEX_IMG.getWidth() / 2,
					yGap);
		}
	}

	public void setTexture(TextureInfo ti) {
		d_ti = ti;
		verifyTI();
		d_tbImg = null; // clear cached local image
		// Every call marks the button modified and notifies observers, even for the same texture.
		d_modified = true;
		d_comm.touch(this);
		this.repaint();
	}

	public TextureInfo getTexture() {
		verifyTI();
		return d_ti;
	}

	public boolean isModified() {
		return d_modified;
	}

	public void setModified(boolean mod) {
		d_modified = mod;
	}

	public void addObserver(Observer obs) {
		d_comm.addObserver(obs);
	}

	public void removeObserver(Observer obs) {
		d_comm.deleteObserver(obs);
	}
}
