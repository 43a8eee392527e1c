/*
 * Models one flat polygon, given as an ordered ring of points, with one face that carries its
 * surface and three rasterization flags (thicken, permit hole, sawtooth). The face reads the
 * points and flags live from its owning polygon. It draws them as a triangle, a quad or a triangle
 * fan, and turns them into FDS cells through a block fragment generator. Every point or flag
 * setter fires a change event. Undo snapshots deep-copy the points. Deserialization restores the
 * flag defaults for streams that lack those fields.
 */
package eltabex.domain.geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.IDOG;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.BlockFragGenerator;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.geom.Triangle;

import melvotra.units.UnitPoint3D;
import melvotra.util.ATask;
import melvotra.util.Task;

/**
 * Represents a single, non-concave polygon that is defined by an arbitrary
 * number of <em>coplanar</em> points.
 * <p>
 */
public class FDSConvexPoly extends AbstractFDSObject implements
	Serializable, ISolid
{
	static final long serialVersionUID = 1L;
	
	private UnitPoint3D[] d_points;
	
	private boolean d_thicken = false;
	
	private boolean d_permitHole = true;
	
	private boolean d_sawtooth = false;
	
	public FDSConvexPoly( Surface surf, UnitPoint3D... points )
	{
		super( "Convex Polygon" );
		// The given array is kept as is, not copied, so later changes to it by the caller show up
		// in this polygon.
		d_points = points;
		
		ConvexPolyFace face = new ConvexPolyFace(this);
		face.setSurface(surf);
		d_faces = new Vector<IFace>(1);
		d_faces.add(face);
	}
	
	/* (non-Javadoc)
	 * @see eltabex.domain.geom.FDSObject#isHole()
	 */
	public boolean isHole() { return false; }
	
	/**
	 * @return true if both objects have the same flags and contain the same
	 * points in the same cyclic order.
	 */
	public boolean equals( Object obj )
	{
		// Points count as equal under rotation but not under reversal. For example [A,B,C] equals
		// [B,C,A] but not [C,B,A].
		if ( obj == this )
			return true;
		else if ( !(obj instanceof FDSConvexPoly) )
			return false;
		
		FDSConvexPoly other = (FDSConvexPoly) obj;
		
		if ((d_permitHole != other.d_permitHole)
			|| (d_sawtooth != other.d_sawtooth)
			|| (d_thicken  != other.d_thicken))
			return false;
		
		if (d_points.length != other.d_points.length)
			return false;
		else if (d_points.length == 0)
			return true;

		// find a starting point in obj
		int i;
		// Only the first point in the other polygon that equals point 0 is used as the start. No
		// later match is tried.
		int offset = -1;
		for ( i=0; i < d_points.length; i++ )
			if ( d_points[0].equals(other.d_points[i]) )
			{
				offset = i;
				break;
			}
		
		if ( offset == -1 )
			return false;
		
		// increment offset to the next point
		offset += 1;
		// point 0 is already matched, so start comparing at point 1.
		for ( i=1; i < d_points.length; i++, offset++ )
		{
			// Trace for this [A,B,C] against other [B,C,A]: A is found at index 2, so offset is 3.
			// At i=1, B is compared with other[3%3=0]=B. At i=2, C is compared with
			// other[4%3=1]=C, so the result is true.
			if ( ! d_points[i].equals(other.d_points[offset % d_points.length]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * @return a hash built from the flags and the number of points, which
	 * equal polygons always share.
	 */
	public int hashCode()
	{
		// Only the length and the flags are hashed, so rotated point orders hash alike, as equals
		// requires. For 3 points with only permitHole set: h=3, then 94, then 2914, then 90334.
		int h = d_points.length;
		h = 31 * h + (d_permitHole ? 1 : 0);
		h = 31 * h + (d_sawtooth ? 1 : 0);
		h = 31 * h + (d_thicken ? 1 : 0);
		return h;
	}
	
	public void setPoints( UnitPoint3D... points )
	{
		d_points = points;
		fireChangeEvt();
	}
	
	public UnitPoint3D[] getPoints() { return d_points; }
	
	public int getNumPoints() { return d_points.length; }
	
	/**
	 * Convenience method to get a point by index.
	 */
	public UnitPoint3D getPoint( int index )
	{
		assert (index >= 0) && (index < d_points.length);
		
		return d_points[index];
	}
	
	/**
	 * Convenience method to set a point by index.
	 */
	public void setPoint( int index, UnitPoint3D point )
	{
		assert (index >= 0) && (index < d_points.length);
		
		// Replaces the element inside the shared array, so arrays that getPoints already returned
		// see the change too.
		d_points[index] = point;
		fireChangeEvt();
	}
	
	private ConvexPolyFace getFace()
	{
		return (ConvexPolyFace) getFace(0);
	}
	
	@Override
	protected void imprint(Object copy)
	{
		if (!(copy instanceof FDSConvexPoly))
			return;
		
		// Updates stay paused until every field is copied, so listeners see one consistent change
		// and not a half-imprinted polygon.
		pauseUpdates();
		super.imprint(copy);
		
		// The face reads its points and flags through d_obj, so after the imprint it must point at
		// this polygon.
		getFace().d_obj = this;
		
		FDSConvexPoly ref = (FDSConvexPoly)copy;
		
		d_permitHole = ref.d_permitHole;
		d_sawtooth = ref.d_sawtooth;
		d_thicken = ref.d_thicken;
		
		// The points are deep-copied, so later edits to either polygon do not reach the other.
		d_points = clonePoints(ref.d_points);

		fireChangeEvt();
		resumeUpdates();
	}
	
	private static UnitPoint3D[] clonePoints(UnitPoint3D[] arr)
	{
		UnitPoint3D[] out = new UnitPoint3D[arr.length];
		for (int i=0; i < arr.length; i++)
			out[i] = (UnitPoint3D)arr[i].clone();
		
		return out;
	}
	
	@Override
	protected Task taskSaveGeometry()
	{
		return new SaveGeomTask(0);
	}
	
	/**
	 * @return IDOG.FREE;
	 */
	public IDOG getDOG() { return IDOG.FREE; }

	@Override
	protected void transform(Matrix4d transform)
	{
		// Each point is replaced by a new transformed point rather than changed in place.
		for (int i=0; i < d_points.length; i++)
			d_points[i] = Geometry.xform(transform, d_points[i]);
		
		fireChangeEvt();
	}
	
	public int getNumFaces() { return 1; }
	
	public void setSurface(int faceIndex, Surface surf)
	{ getFace().setSurface(surf); }
	
	public Surface getSurface( int faceIndex )
	{ return getFace().getSurface(); }
	
	public boolean isRasterizable() { return true; }
	
	public boolean isSolid() { return false; }
	
	public IFDSFragGenerator getInteriorFragGenerator() { return null; }
	
	public boolean isSawtoothed() { return d_sawtooth; }
	
	public boolean isThickened() { return d_thicken; }
	
	public boolean permitsHole() { return d_permitHole; }

	public void setIsSawtoothed( boolean isSawtoothed )
	{
		d_sawtooth = isSawtoothed;
		changedEvt();
	}

	public void setIsThickened( boolean isThickened )
	{
		d_thicken = isThickened;
		changedEvt();
	}

	public void setPermitsHole( boolean permitsHole )
	{
		d_permitHole = permitsHole;
		changedEvt();
	}
	
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// defaults for streams that do not contain these fields.
		d_sawtooth = false;
		// Field initializers do not run on deserialization. Without these lines, a stream lacking
		// these fields would leave d_permitHole false instead of its default true.
		d_permitHole = true;
		d_thicken = false;
		
		in.defaultReadObject();
	}
	
	private static class ConvexPolyFace extends AbstractFace
	{
		static final long serialVersionUID = 1L;
		
		private FDSConvexPoly d_obj;

		public ConvexPolyFace( FDSConvexPoly obj)
		{
			super();
			d_obj = obj;
		}

		@Override
		public String getName()
		{
			// The name is the same for every point count.
			return "Triangle Face";
		}

		@Override
		public void getGeometry(Geometry geom)
		{
			PrimProps props = new PrimProps(getSurface(), d_obj.getColor());

			Unit lenUnit = Geometry.GEOM_LENGTH_UNIT;
			
			// triangles and quads are added directly; larger polygons are split into a triangle fan.
			if (d_obj.d_points.length == 3)
			{
				Point3d pnt0 = d_obj.d_points[0].getPoint3dValue(lenUnit);
				Point3d pnt1 = d_obj.d_points[1].getPoint3dValue(lenUnit);
				Point3d pnt2 = d_obj.d_points[2].getPoint3dValue(lenUnit);
				
				// With fewer than 3 points no branch matches and no primitive is added.
				geom.add(new Triangle(props, pnt0, pnt1, pnt2));
			}
			else if (d_obj.d_points.length == 4)
			{
				Point3d pnt0 = d_obj.d_points[0].getPoint3dValue(lenUnit);
				Point3d pnt1 = d_obj.d_points[1].getPoint3dValue(lenUnit);
				Point3d pnt2 = d_obj.d_points[2].getPoint3dValue(lenUnit);
				Point3d pnt3 = d_obj.d_points[3].getPoint3dValue(lenUnit);

				geom.add(new Quad(props, pnt0, pnt1, pnt2, pnt3));
			}
			else if (d_obj.d_points.length > 4)
			{
				Point3d pnt0 = d_obj.d_points[0].getPoint3dValue(lenUnit);
				// Fan from point 0. Five points give the triangles (0,1,2), (0,2,3) and (0,3,4),
				// which cover the polygon only because it is not concave.
				for (int i = 1; i < d_obj.d_points.length - 1; i++)
					geom.add(new Triangle(props, pnt0,
						d_obj.d_points[i].getPoint3dValue(lenUnit),
						d_obj.d_points[i+1].getPoint3dValue(lenUnit)));
			}
		}

		public UnitPoint3D[] getVerts() { return d_obj.d_points; }

		public IFDSFragGenerator getFDSFragGenerator()
		{
			// The flags are read from the owner on each call rather than copied, so setter changes
			// made after creation still apply.
			AFDSFaceProps props = new AFDSFaceProps(this)
			{
				public boolean isThickened() { return ConvexPolyFace.this.d_obj.d_thicken; }

				public boolean permitsHoles()
				{ return ConvexPolyFace.this.d_obj.d_permitHole; }

				public boolean isSawtoothed()
				{ return ConvexPolyFace.this.d_obj.d_sawtooth; }

				public TexOrigin getTextureOrigin()
				{
					return ConvexPolyFace.this.getAttachedObj()
									.getTextureOrigin()
									.toWorld(
										ConvexPolyFace.this.getAttachedObj());
				}
			};
			return new BlockFragGenerator(props, FDSRasterization
				.getCellPriority(false, true, true));
		}
		
		public FDSObject getAttachedObj() { return d_obj; }
	}
	
	private class SaveGeomTask extends ATask
	{
		private UnitPoint3D[] d_points;
		private Surface d_surf;
		
		public SaveGeomTask(int id) { super(id, true); }
		
		@Override
		public void undo()
		{
			// setPoints and setSurface each raise updates, so they are grouped into one paused
			// block.
			pauseUpdates();
			setPoints(d_points);
			setSurface(d_surf);
			resumeUpdates();
		}
		
		@Override
		public void run()
		{
			// run takes the snapshot. Cloning keeps later point edits from changing what undo
			// restores.
			d_points = FDSConvexPoly.clonePoints(FDSConvexPoly.this.d_points);
			d_surf = getSurface();
		}
	}
}
