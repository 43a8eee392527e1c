package eltabex.domain.geom;

import java.awt.Color;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.IDOG;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.geom.AABox;
import eltabex.geom.Geometry;
import eltabex.geom.LineSeg;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.util.Rectifier;

import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;
import melvotra.util.ATask;
import melvotra.util.AcceptAllFilter;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Description of a vent
 */
public class Vent extends AbstractFDSObject
{
	static final long serialVersionUID = 1L;

	// ventFace geometry
	private Quad d_quad;





	/**
	 * Null means the vent has no normal. The setter and getter copy it, so callers never share
	 * this vector.
	 */
	private Vector3d d_normal = null;

	public static final int NUM_FACES = 1;

	// fire spread attached to this vent
	private FireSpread d_fireSpread;

	// ------------------------- Constructors

	/**
	 * Constructs a vent with the specified surface and no name
	 * @param s the vent's surface.
	 */
	public Vent(Surface s)
	{
		// Min and max are the same point at the origin. Because x is tested first below, this
		// makes a zero-size vent on face 0.
		this(new UnitPoint3D(0, 0, 0, Geometry.GEOM_LENGTH_UNIT),
		     new UnitPoint3D(0, 0, 0, Geometry.GEOM_LENGTH_UNIT),
		     null,
		     s);
	}



	/**
	 * Constructs a vent with the specified name and surface
	 * @param name the name
	 * @param s the vent's surface.
	 */
	public Vent(String name, Surface s)
	{
		this(new UnitPoint3D(0, 0, 0, Geometry.GEOM_LENGTH_UNIT),
		     new UnitPoint3D(0, 0, 0, Geometry.GEOM_LENGTH_UNIT),
		     name,
		     s);
	}



	/**
	 * Constructs a vent with the specified surface and name and minimum and maximum coordinates.
	 * @param min the minimum coordinates
	 * @param max the maximum coordinates
	 * @param name the name
	 * @param surf the surface.
	 */
	public Vent(UnitPoint3D min, UnitPoint3D max, String name, Surface surf)
	{
		super(name);

		// actual mins and maxes must obey min<=max
		assert min.xu().compareTo(max.xu())<=0 &&
			min.yu().compareTo(max.yu())<=0 &&
			min.zu().compareTo(max.zu())<=0;

		Unit u = Geometry.GEOM_LENGTH_UNIT;
		// The tests run x, then y, then z. A vent that is flat in more than one axis takes the
		// first one that matches. The face index is 0, 2 or 4, the same mapping setActualGeometry
		// uses.
		if (min.xu().equals(max.xu()))
		{

			d_quad = AABox.getFace(0,
			                       null,
			                       min.getValue(u),
			                       max.getValue(u));
		}
		else if (min.yu().equals(max.yu()))
		{

			d_quad = AABox.getFace(2,
			                       null,
			                       min.getValue(u),
			                       max.getValue(u));
		}
		else if (min.zu().equals(max.zu()))
		{

			d_quad = AABox.getFace(4,
			                       null,
			                       min.getValue(u),
			                       max.getValue(u));
		}
		else
		{
			// A vent with thickness in all three axes is rejected, not collapsed. Only
			// setActualGeometry collapses a box.
			throw new IllegalArgumentException("Vent must be flat (i.e minX=maxX" +
			                                   " or minY=maxY or minZ=maxZ");
		}
		// A vent always has exactly NUM_FACES (one) face, and every per-face accessor reads face
		// 0.
		d_faces = new Vector<IFace>(NUM_FACES);
		d_faces.add(new VentFace(this));


		setSurface(surf);
	}




	public boolean isHole()
	{
		return false;
	}



	/**
	 * Any surface is allowed on a vent, so there is nothing to remove. This matches
	 * getSurfaceFilter accepting all surfaces.
	 */
	public void removeInvalidSurfs(Set<Surface> s)
	{
	}




	public static IObjectFilter<Surface> getSurfaceFilter()
	{
		return new AcceptAllFilter<Surface>();
	}







	/**
	 * Constructs a vent with the specified quad geometry, name and surface
	 * @param orig the vent's geometry
	 * @param name the name
	 * @param surf the surface
	 */
	public Vent(Quad orig, String name, Surface surf)
	{
		super(name);
		d_quad = orig;
		d_faces = new Vector<IFace>(NUM_FACES);
		d_faces.add(new VentFace(this));

		setSurface(surf);
	}


	public void setActualGeometry(UnitPoint3D l, UnitPoint3D u)
	{
		setActualGeometry(l, u, true);
	}


	/**
	 * Collapses the thinnest axis to its midpoint instead of requiring a flat box. For example,
	 * min (0,0,1) and max (2,3,1.2) give extents 2, 3 and 0.2, so z becomes 1.1 and the face index
	 * is 4. On a tie, x wins over y and y wins over z.
	 */
	private void setActualGeometry(UnitPoint3D l, UnitPoint3D u, boolean clampFireSpread)
	{
		// get mins and maxes
		Unit units = Geometry.GEOM_LENGTH_UNIT;
		double minX = l.x(units);
		double maxX = u.x(units);
		double minY = l.y(units);
		double maxY = u.y(units);
		double minZ = l.z(units);
		double maxZ = u.z(units);

		assert minX <= maxX &&
			minY <= maxY &&
			minZ <= maxZ : "Vent mins and maxes must be correctly specified";

		// collapse the smallest dimension to the midpoint of its min and max
		double xd = maxX - minX; // must be >= 0
		double yd = maxY - minY; // must be >= 0
		double zd = maxZ - minZ; // must be >= 0
		assert xd >= 0.0 && yd >= 0.0 && zd >= 0.0;

		int axis;
		double minD = xd;
		if (yd < minD)
		{
			minD = yd;
		}
		if (zd < minD)
		{
			minD = zd;
		}
		if (minD == xd)
		{
			minX = maxX = (maxX + minX) * 0.5;
			axis = 0;
		}
		else if (minD == yd)
		{
			minY = maxY = (maxY + minY) * 0.5;
			axis = 2;
		}
		else
		{
			minZ = maxZ = (maxZ + minZ) * 0.5;
			axis = 4;
		}
		d_quad = AABox.getFace(axis,
		                       null,
		                       new Point3d(minX, minY, minZ),
		                       new Point3d(maxX, maxY, maxZ));


		// Updates are paused so the clamp's own change event and the one below go out together.
		pauseUpdates();
		// This must come after d_quad is replaced, because clampFireSpread reads the new bounds
		// through getBounds.
		if (clampFireSpread)
		{
			clampFireSpread();
		}
		fireChangeEvt();
		resumeUpdates();

	}







	public void setNormal(Vector3d normal)
	{
		d_normal = (normal != null ? new Vector3d(normal) : null);
		fireChangeEvt();
	}


	public Vector3d getNormal()
	{
		return (d_normal != null ? new Vector3d(d_normal) : null);
	}



	/**
	 * Returns a quarter of the largest extent, for example 1.0 for a 4 by 2 vent. Starting from
	 * Double.MIN_VALUE means a zero-size vent gives a tiny positive value, not 0.
	 */
	public double getNormalDistFromCenter()
	{
		final Unit units = Geometry.GEOM_LENGTH_UNIT;
		UnitAABox box = getBounds();
		Point3d min = box.getMin(units);
		Point3d max = box.getMax(units);
		double xLen = Math.abs(max.x - min.x);
		double yLen = Math.abs(max.y - min.y);
		double zLen = Math.abs(max.z - min.z);

		double len = Double.MIN_VALUE;
		if (xLen > len)
		{
			len = xLen;
		}
		if (yLen > len)
		{
			len = yLen;
		}
		if (zLen > len)
		{
			if (zLen > 0.0)
			{
				len = zLen;
			}
		}
		return 0.25 * len; // return 1/4 the largest dimension
	}



	/**
	 * The constructor builds the quad and face; imprint then copies the colour, normal, fire
	 * spread and controller link.
	 */
	public Object clone()
	{
		Vent v = null;

		v = new Vent((Quad)d_quad.clone(),
		             super.getName(),
		             super.getSurface());
		v.imprint(this);

		return v;

	}


	protected void imprint(Object o)
	{
		if (!(o instanceof Vent))
		{
			return;
		}
		// The FireSpread reference is shared with the source vent, not copied. This works because
		// this class replaces FireSpread objects through setFireSpread and never changes their
		// fields.
		pauseUpdates(false);
		Vent that = (Vent)o;
		d_quad = (Quad)that.d_quad.clone();

		setSurface(that.getSurface());


		setColor(that.getColor());
		setTextureOrigin(that.getTextureOrigin());
		setVisible(that.isVisible());

		if (that.d_normal != null)
		{
			d_normal = (Vector3d)that.d_normal.clone();
		}
		else
		{
			d_normal = null;
		}

		d_faces = new Vector<IFace>(NUM_FACES);
		// The cloned face still points at the source vent, so its owner is reassigned to this
		// vent.
		d_faces.add((VentFace)that.getFace(0).clone());
		((VentFace)d_faces.get(0)).d_vent = this;

		d_fireSpread = that.d_fireSpread;

		// connect the cloned vent up to the same  controller as that (if any)
		if (!that.getInputPin().getConnections().isEmpty())
		{
			// Only the first controller connection of the source is copied.
			getInputPin().connect(that.getInputPin().getConnections().iterator().next());
		}

		resumeUpdates();
		changedEvt();
	}


	protected Task taskSaveGeometry()
	{
		return new SaveGeomTask(0);
	}


	public IDOG getDOG()
	{
		return IDOG.ALIGNED;
	}


	/**
	 * Transforms the bounding corners, then reorders them with Rectifier so each min stays at or
	 * below its max.
	 */
	protected void transform(Matrix4d xform)
	{
		UnitAABox bounds = getBounds();
		UnitPoint3D min = bounds.getMin();
		UnitPoint3D max = bounds.getMax();
		min = Geometry.xform(xform, min);
		max = Geometry.xform(xform, max);
		Rectifier.rectify(min, max);

		pauseUpdates();
		// No clamp here, because the fire-spread source is moved by the same transform below.
		setActualGeometry(min, max, false); // don't clamp fire spread

		Vector3d normal = getNormal();
		if (normal != null)
		{
			normal = Geometry.xform(xform, normal);
			// The normal is normalized again because the transform may scale it.
			normal.normalize();
			setNormal(normal);
		}

		if (d_fireSpread != null)
		{
			UnitPoint3D loc = Geometry.xform(xform, d_fireSpread.d_source);
			setFireSpread(new FireSpread(loc, d_fireSpread.d_spreadRate));
		}


		resumeUpdates();

	}


	/**
	 * The bounds come from the quad's points, so they are always flat along at least one axis.
	 */
	public UnitAABox getBounds()
	{
		melvotra.geometry.AABox aabb = new melvotra.geometry.AABox();
		aabb.add(d_quad.getPoints());

		return new UnitAABox(aabb, Geometry.GEOM_LENGTH_UNIT);
	}


	public Iterator getVentIterator()
	{
		Vector<Vent> v = new Vector<Vent>();
		v.add(this);
		return v.iterator();
	}

	/**
	 * This returns the internal quad, not a copy.
	 */
	public Quad getActualGeometry()
	{
		return d_quad;
	}


	public int getNumFaces()
	{
		return NUM_FACES;
	}

	/**
	 * faceNum is ignored because a vent has a single face.
	 */
	public void setSurface(int faceNum, Surface s)
	{
		setSurface(s);
	}


	public boolean isUniformSurface()
	{
		return true;
	}








	public Icon getIcon()
	{
		return new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/vent16.gif"));
	}

	public Surface getSurface(int i)
	{
		return (getFace(0)).getSurface();
	}



	/**
	 * Returns true if o is a vent and has the same actual geometry, surface, name, normal and fire spread as this vent
	 * @param o the object to compare
	 * @return true if o is a vent and has the same actual geometry, surface, name, normal and fire spread as this vent
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof Vent))
		{
			return false;
		}
		Vent that = (Vent)o;

		return d_quad.equals(that.d_quad) &&
			this.getSurface().equals(that.getSurface()) &&
			this.getName().equals(that.getName()) &&
			theUtil.equal(d_normal, that.d_normal) &&
			theUtil.equal(d_fireSpread, that.d_fireSpread);
	}


	public boolean isRasterizable()
	{
		return false;
	}


	public boolean isSolid()
	{
		return false;
	}


	public IFDSFragGenerator getInteriorFragGenerator()
	{
		return null;
	}





	/**
	 * Moves the fire-spread source onto the nearest point of the vent's bounds, one axis at a
	 * time, in the source's own unit. For example, x = 3 with bounds [0, 2] becomes 2.
	 */
	private void clampFireSpread()
	{
		if (d_fireSpread == null)
		{
			return;
		}
		Unit u = d_fireSpread.d_source.getUnit();
		Point3d p = d_fireSpread.d_source.getPoint3dValue(u);
		melvotra.geometry.AABox b = getBounds().getValue(u);

		// "clamp" the fire spreader to the given AABox
		Point3d cornerLow = b.getMin();
		Point3d cornerHigh = b.getMax();
		if (p.x < cornerLow.x)
		{
			p.x = cornerLow.x;
		}
		else if (p.x > cornerHigh.x)
		{
			p.x = cornerHigh.x;
		}
		if (p.y < cornerLow.y)
		{
			p.y = cornerLow.y;
		}
		else if (p.y > cornerHigh.y)
		{
			p.y = cornerHigh.y;
		}
		if (p.z < cornerLow.z)
		{
			p.z = cornerLow.z;
		}
		else if (p.z > cornerHigh.z)
		{
			p.z = cornerHigh.z;
		}
		// A new FireSpread is built instead of changing the old one, because clones and undo
		// records may hold the old instance.
		setFireSpread(new FireSpread(new UnitPoint3D(p, u), d_fireSpread.d_spreadRate));


	}


	public void setFireSpread(FireSpread fs)
	{
		d_fireSpread = fs;
		changedEvt();
	}


	public FireSpread getFireSpread()
	{
		return d_fireSpread;
	}







	/**
	 * s must be non-null. A surface is valid only if it is a burner, or a layered surface whose
	 * reaction is Fuel.ManualReac.
	 */
	public static boolean isValidFireSpreadSurf(Surface s)
	{
		if (s.getSurfDesc() instanceof BurnerSurfDesc)
		{
			return true;
		}
		else if (s.getSurfDesc() instanceof LayeredSurfDesc)
		{
			return (((LayeredSurfDesc)s.getSurfDesc()).
				        d_iReac instanceof Fuel.ManualReac);
		}
		else
		{
			return false;
		}
	}








	/**
	 * A class that represents a vent face
	 */
	private static class VentFace extends AbstractFace
	{
		static final long serialVersionUID = 1L;
		private Vent d_vent;

		public VentFace(Vent parent)
		{
			d_vent = parent;
		}


		/**
		 * Gets the vertices that define this face.
		 * @return null; a vent face has no vertices of its own.
		 */
		public UnitPoint3D[] getVerts()
		{
			return null;
		}


		public FDSObject getAttachedObj()
		{
			return d_vent;
		}


		public IFDSFragGenerator getFDSFragGenerator()
		{
			return null;
		}


		/**
		 * Draws the vent quad and, if a normal is set, a line from the centre along the normal.
		 * The line's length is the normal's length times getNormalDistFromCenter. Only transform
		 * normalizes the normal.
		 */
		public void getGeometry(Geometry geomOut)
		{

			Quad q = new Quad(new PrimProps(getSurface(), d_vent.getColor()),
			                  d_vent.d_quad.getNormal(),
			                  d_vent.d_quad.getPoints());
			geomOut.add(q);

			Vector3d normal = d_vent.getNormal();
			if (normal != null)
			{
				final Unit units = Geometry.GEOM_LENGTH_UNIT;
				UnitAABox box = d_vent.getBounds();

				Point3d min = box.getMin(units);
				Point3d max = box.getMax(units);
				Point3d center = new Point3d();

				center.add(min, max);
				center.scale(0.5);

				Point3d p2 = new Point3d(normal);
				p2.scale(d_vent.getNormalDistFromCenter());
				p2.add(center);
				geomOut.add(new LineSeg(PrimProps.linePrimProps(Color.BLACK), center, p2));
			}
		}


		public String getName()
		{
			return "Vent Face";
		}






	}



	/**
	 * Records the vent's bounds, normal and fire spread so they can be restored on undo
	 */
	private class SaveGeomTask extends ATask
	{
		private UnitAABox d_bb;
		private Vector3d d_normal;
		private FireSpread d_fs;

		public SaveGeomTask(int priority)
		{
			super(priority, true);
		}


		public void undo()
		{
			Vent.this.pauseUpdates();
			// Restores without clamping, so the saved fire spread below is applied exactly as it
			// was captured.
			Vent.this.setActualGeometry(d_bb.getMin(), d_bb.getMax(), false);
			// If no normal was set when run captured state, this clears the current normal.
			Vent.this.setNormal(d_normal);
			Vent.this.setFireSpread(d_fs);
			Vent.this.resumeUpdates();
		}

		public void run()
		{
			d_bb = (UnitAABox)Vent.this.getBounds().clone();
			if (Vent.this.getNormal() != null)
			{
				d_normal = (Vector3d)Vent.this.getNormal().clone();
			}
			d_fs = Vent.this.getFireSpread();

		}
	}
}
