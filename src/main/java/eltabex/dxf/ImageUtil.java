/*
 * Renders a 2D DXF image provider into an RGB BufferedImage whose size is the provider's bounds
 * times a scale factor. getPreferredRes picks a scale that brings the bounds width into the 512 to
 * 4096 pixel range, suitable to pass to toImage. main shows one rendered file in a Swing window.
 */
package eltabex.dxf;

import de.caff.dxf.image.DxfImageProvider2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class ImageUtil
{
	// TODO: make these customizable
	private static final int MIN_RES = 512, MAX_RES = 4096;
	public static BufferedImage toImage(DxfImageProvider2D img, java.awt.Color bg, float scale)
	{
		Rectangle2D bbox = img.getBounds();
		
		// The pixel size is truncated toward zero, e.g. a width of 300.7 at scale 4 gives 1202; a
		// result of 0 makes the BufferedImage constructor throw.
		int resX = (int) (bbox.getWidth() * scale);
		int resY = (int) (bbox.getHeight() * scale);
		
		BufferedImage out = new BufferedImage(resX, resY, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) out.getGraphics();
		
		// set hints
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		img.paint(g2, resX, resY, bg);
		return out;
	}
	
	/**
	 * Example: width 256 gives 512/256 = 2.0, width 8192 gives 4096/8192 = 0.5, and any width from
	 * 512 to 4096 keeps scale 1.
	 */
	public static float getPreferredRes(Rectangle2D bbox)
	{
		if(bbox.getWidth() < MIN_RES)
			return (float) (MIN_RES / bbox.getWidth());
		if(bbox.getWidth() > MAX_RES)
			return (float) (MAX_RES / bbox.getWidth());
		return 1;
	}
	
	public static void main(String[] args) throws Exception
	{
		javax.swing.JFrame jf = new javax.swing.JFrame();
		
		// Renders at a fixed scale of 4 on a black background, ignoring getPreferredRes.
		BufferedImage bi = toImage(new DxfImageProvider2D("C:/Documents and Settings/user/Desktop/dxf/kitchen.dxf"), Color.BLACK, 4);
		
		javax.swing.JLabel lab = new javax.swing.JLabel(new javax.swing.ImageIcon(bi));
		jf.getContentPane().add(lab);
		jf.pack();
		jf.setLocationRelativeTo(null);
		jf.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		jf.setVisible(true);
	}
	
}
