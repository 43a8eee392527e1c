package de.caff.dxf.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import de.caff.dxf.file.DxfBoundingBox;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfException;
import de.caff.dxf.file.DxfFile;

/**
 * Small stand-in for the DXF reading library: draws the model space of a DXF file seen from
 * above (z dropped) into an image of a given size.
 */
public class DxfImageProvider2D
{
	private final DxfFile d_dxf;
	private final Rectangle2D d_bounds;

	public DxfImageProvider2D(String path) throws DxfException
	{
		d_dxf = new DxfFile(path);
		DxfBoundingBox box = d_dxf.getEntities().getBoundingBox(d_dxf);
		if(box.getMin() == null)
			throw new DxfException(path + ": the drawing is empty");
		d_bounds = new Rectangle2D.Double(box.getMin().x, box.getMin().y,
			box.getMax().x - box.getMin().x, box.getMax().y - box.getMin().y);
	}

	/** The drawing's extent in x and y, in drawing units. */
	public Rectangle2D getBounds()
	{
		return d_bounds;
	}

	/**
	 * Fills width x height with the background and draws each entity in its colour (in the
	 * opposite of the background where the two are the same), the bounds filling the image
	 * from the first to the last pixel, y up.
	 */
	public void paint(Graphics2D g, int width, int height, Color background)
	{
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		double sx = (width - 1) / d_bounds.getWidth(), sy = (height - 1) / d_bounds.getHeight();
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		for(DxfEntity e : d_dxf.getEntities().getModelSpaceEntitySet())
		{
			List<Point3d[]> out = new ArrayList<Point3d[]>();
			e.outline(m, d_dxf, out);
			Color c = e.getColor();
			g.setColor(c.equals(background) ? new Color(~c.getRGB() & 0xffffff) : c);
			for(Point3d[] line : out)
			{
				Path2D.Double path = new Path2D.Double();
				for(int i = 0; i < line.length; i++)
				{
					double x = (line[i].x - d_bounds.getMinX()) * sx, y = height - 1 - (line[i].y - d_bounds.getMinY()) * sy;
					if(i == 0)
						path.moveTo(x, y);
					else
						path.lineTo(x, y);
				}
				g.draw(path);
			}
		}
	}
}
