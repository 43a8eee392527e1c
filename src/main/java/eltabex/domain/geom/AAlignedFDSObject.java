/*
 * An axis-aligned box described by a minimum and a maximum corner point, with six faces that each
 * carry their own surface. The constructor builds one AAlignedFDSObjectFace per face constant, in
 * index order, so a face constant is also the position of that face in d_faces, s_faceDirs and
 * FACE_NAMES. transform maps both corners through a matrix and then moves each face's surface to
 * the face its outward direction now points along. SaveGeomTask captures the corners and the six
 * surfaces when run, and its undo puts them back. Multi-step changes are wrapped in
 * pauseUpdates/resumeUpdates.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.IDOG;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.domain.tasks.FireEventTask;
import eltabex.geom.AABox;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.geom.Util;
import eltabex.util.Rectifier;

import melvotra.gui.Application;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.ATask;
import melvotra.util.Global;
import melvotra.util.Task;

/**
 * Superclass for objects that are aligned to one of three cartesian axes.
 */
public abstract class AAlignedFDSObject extends AbstractFDSObject implements Serializable, Cloneable {
	static final long serialVersionUID = 1L;

	private UnitPoint3D d_minPoint;
	private UnitPoint3D d_maxPoint;
	
	/**
	 * Face indices 0 to 5; the constructor's loop runs up to MAX_Z, so any new face constant must
	 * stay in this contiguous range.
	 */
	public static final byte MIN_X = 0;
	public static final byte MAX_X = 1;
	public static final byte MIN_Y = 2;
	public static final byte MAX_Y = 3;
	public static final byte MIN_Z = 4;
	public static final byte MAX_Z = 5;
	
	public static final int NUM_FACES = 6;

	/**
	 * Ordered to match the face constants, because a face's name is looked up by its index.
	 */
	private static final String[] FACE_NAMES = {
		Intl.__("Min X"),
		Intl.__("Max X"),
		Intl.__("Min Y"),
		Intl.__("Max Y"),
		Intl.__("Min Z"),
		Intl.__("Max Z")
	};
	
	private static final byte X = 0;
	private static final byte Y = 1;
	private static final byte Z = 2;
	private static final int NUM_ROT_AXES = Z + 1;
	private static final byte[][] FACE_INDEX_ROT_LU = new byte[NUM_ROT_AXES][6];	
	static {
		{
			byte[] arr = FACE_INDEX_ROT_LU[X];
			arr[0] = MIN_X;
			arr[1] = MAX_X;
			arr[2] = MIN_Z;
			arr[3] = MAX_Z;
			arr[4] = MAX_Y;
			arr[5] = MIN_Y;
		}
		
		{
			byte[] arr = FACE_INDEX_ROT_LU[Y];
			arr[0] = MAX_Z;			
			arr[1] = MIN_Z;
			arr[2] = MIN_Y;
			arr[3] = MAX_Y;
			arr[4] = MIN_X;
			arr[5] = MAX_X;
		}
		
		{
			byte[] arr = FACE_INDEX_ROT_LU[Z];
			arr[0] = MIN_Y;
			arr[1] = MAX_Y;
			arr[2] = MAX_X;
			arr[3] = MIN_X;
			arr[4] = MIN_Z;
			arr[5] = MAX_Z;
		}
	}
	
	
	/**
	 * Outward direction of each face, indexed by face index.
	 */
	private static final Vector3d[] s_faceDirs;
	static {
		s_faceDirs = new Vector3d[6];
		s_faceDirs[MIN_X] = Geometry.VEC3D_XNEG;
		s_faceDirs[MAX_X] = Geometry.VEC3D_XPOS;
		s_faceDirs[MIN_Y] = Geometry.VEC3D_YNEG;
		s_faceDirs[MAX_Y] = Geometry.VEC3D_YPOS;
		s_faceDirs[MIN_Z] = Geometry.VEC3D_ZNEG;
		s_faceDirs[MAX_Z] = Geometry.VEC3D_ZPOS;
	}

	
	
	/**
	 * Both corners start at the origin, giving a zero-volume box until the points are set.
	 */
	public AAlignedFDSObject(final String name, final Surface surface) {
		this(new UnitPoint3D(0.0, 0.0, 0.0, SI.METER), new UnitPoint3D(0.0, 0.0, 0.0, SI.METER), name, surface);
	}
	
	public AAlignedFDSObject(final UnitPoint3D minPoint, final UnitPoint3D maxPoint, final String name, final Surface surface) {
		this(minPoint, maxPoint, name, null, surface);
	}
	
	public AAlignedFDSObject(final UnitPoint3D minPoint, final UnitPoint3D maxPoint, final String name, final Color color, final Surface surface) {
		super(name);
		// The precondition is min <= max on every axis, and it is checked only when assertions are
		// enabled.
		assert minPoint.xu().compareTo(maxPoint.xu()) <= 0 && minPoint.yu().compareTo(maxPoint.yu()) <= 0 && minPoint.zu().compareTo(maxPoint.zu()) <= 0;
		d_minPoint = minPoint;
		d_maxPoint = maxPoint;
		d_faces = new Vector<>(NUM_FACES);
		// The byte loop runs 0..MAX_Z inclusive, adding exactly six faces.
		for (byte b = 0; b <= MAX_Z; b++) {
			d_faces.add(new AAlignedFDSObjectFace(this, b, surface));
		}
		setColor(color);
	}
	
	@Override
	protected void imprint(final Object src) {
		// Sources of any other type are ignored and leave this object unchanged.
		if (!(src instanceof AAlignedFDSObject)) {
			return;
		}
		pauseUpdates(false);
		super.imprint(src);
		final AAlignedFDSObject s = (AAlignedFDSObject)src;
		// Points every face's back-reference at this object, so that face geometry and face change
		// events use this object's corners and listeners rather than those of src.
		for (final Iterator iter = getFaceIterator(); iter.hasNext();) {
			((AAlignedFDSObjectFace)iter.next()).d_block = this;
		}
		
		// The corners are cloned so the two objects do not share the same point instances.
		d_minPoint = (UnitPoint3D)s.d_minPoint.clone();
		d_maxPoint = (UnitPoint3D)s.d_maxPoint.clone();
		resumeUpdates();
		changedEvt();
	}
	
	public UnitDouble getVolume() {
		return Util.calcVolume(d_minPoint, d_maxPoint);
	}
	
	protected Task taskSaveGeometry() {
		return new SaveGeomTask(0);
	}

	/**
	 * This method will only work for transformations which preserve axis alignment
	 * (eg, translation, scaling, rotations by multiples of 90)
	 */
	protected void transform(final Matrix4d xform) {
		pauseUpdates();
		
		// Points
		final UnitPoint3D min = Geometry.xform(xform, getMinPoint());
		final UnitPoint3D max = Geometry.xform(xform, getMaxPoint());
		// A rotation can swap which corner is smaller. For example, 90 degrees about Z maps (x,y)
		// to (-y,x): min (1,0,0) becomes (0,1,0) and max (2,3,0) becomes (-3,2,0), so x would be 0
		// for min and -3 for max without rectifying.
		Rectifier.rectify(min, max);
		
		setMinPoint(min);
		setMaxPoint(max);
		
		// Faces
		transformFaces(xform);		
		
		resumeUpdates();
	}
	
	public IDOG getDOG() {
		return IDOG.ALIGNED;
	}
	
	protected void transformFaces(final Matrix4d xform) {
		// Surfaces are collected into a new array before any face is changed, so that reading face
		// i never sees a surface already moved there.
		final Surface[] mats = new Surface[6];
		for (int i = 0; i < 6; i++) {
			final Vector3d dir = s_faceDirs[i];
			final Surface surf = d_faces.get(i).getSurface();
			final Vector3d newDir = Geometry.xform(xform, dir);
			// Normalised because scaling changes the vector's length, while getIndexForFaceDir
			// compares against unit vectors. For example, a 90-degree turn about Z sends +X to +Y,
			// so the old MAX_X surface lands on MAX_Y.
			newDir.normalize();
			final int idx = getIndexForFaceDir(newDir);
			// A transform that does not keep the axes aligned yields -1 here.
			assert idx >= 0;
			mats[idx] = surf;
		}
		pauseUpdates();
		for (int i = 0; i < 6; i++) {
			d_faces.get(i).setSurface(mats[i]);
		}
		resumeUpdates();		
	}
	
	/**
	 * Each component must lie within 1e-6 of the axis unit vector; any other direction returns -1.
	 */
	protected static int getIndexForFaceDir(final Vector3d dir) {
		if (dir.epsilonEquals(Geometry.VEC3D_XNEG, 1e-6)) {
			return MIN_X;
		}
		if (dir.epsilonEquals(Geometry.VEC3D_XPOS, 1e-6)) {
			return MAX_X;
		}
		if (dir.epsilonEquals(Geometry.VEC3D_YNEG, 1e-6)) {
			return MIN_Y;
		}
		if (dir.epsilonEquals(Geometry.VEC3D_YPOS, 1e-6)) {
			return MAX_Y;
		}
		if (dir.epsilonEquals(Geometry.VEC3D_ZNEG, 1e-6)) {
			return MIN_Z;
		}
		if (dir.epsilonEquals(Geometry.VEC3D_ZPOS, 1e-6)) {
			return MAX_Z;
		}
		return -1;
	}
	
	public boolean equals(final Object o) {
		// Adds a null-safe comparison of both corners to the superclass equality.
		if (super.equals(o) && o instanceof AAlignedFDSObject) {
			final AAlignedFDSObject a = (AAlignedFDSObject)o;
			return (d_minPoint == null ? a.d_minPoint == null : d_minPoint.equals(a.d_minPoint)) &&
				   (d_maxPoint == null ? a.d_maxPoint == null : d_maxPoint.equals(a.d_maxPoint));
		} else {
			return false;
		}
	}
	
	/**
	 * The point is stored as given, with no copy and no check against the max point.
	 */
	public void setMinPoint(final UnitPoint3D point) {
		d_minPoint = point;
		changedEvt();
	}
	
	public void setMaxPoint(final UnitPoint3D point) {
		d_maxPoint = point;
		changedEvt();
	}
	
	public UnitPoint3D getMinPoint() {
		return d_minPoint;
	}
	
	public UnitPoint3D getMaxPoint() {
		return d_maxPoint;
	}
	
	public String toString() {
		final StringBuffer buf;
		// If either corner is still null, only the class name is used.
		if (d_maxPoint == null || d_minPoint == null) {
			buf = new StringBuffer(getClass().getName());
		} else {
			// Coordinates are shown in the application's current length unit; the cast requires
			// the running application to be an EltaBex.
			final Unit lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
			buf = new StringBuffer(getClass().getName());
			buf.append(": (");
			buf.append(Global.format(d_minPoint.x(lengthUnit)));
			buf.append(", ");
			buf.append(Global.format(d_minPoint.y(lengthUnit)));
			buf.append(", ");
			buf.append(Global.format(d_minPoint.z(lengthUnit)));
			buf.append(") to (");
			buf.append(Global.format(d_maxPoint.x(lengthUnit)));
			buf.append(", ");
			buf.append(Global.format(d_maxPoint.y(lengthUnit)));
			buf.append(", ");
			buf.append(Global.format(d_maxPoint.z(lengthUnit)));
			buf.append(')');
		}
		String tmp = getName();
		if (tmp != null && !tmp.equals("")) {
			buf.append(" [");
			buf.append(tmp);
			buf.append("]");
		}
		return buf.toString();
	}
	
	public int getNumFaces() {
		return NUM_FACES;
	}
	
	public Surface getSurface(final int index) {
		return d_faces.get(index).getSurface();
	}
	
	public void setSurface(final int index, final Surface surface) {
		d_faces.get(index).setSurface(surface);
	}
	
	/**
	 * Returns the shared surface only when all six faces hold the same instance, compared by
	 * reference; otherwise it returns null. When every face has a null surface, it also returns
	 * null, so isUniformSurface reports false.
	 */
	public Surface getSurface() {
		final Surface mat = getSurface(0);
		for (int i = 0; i < NUM_FACES; i++) {
			if (mat != getSurface(i)) {
				return null;
			}
		}
		return mat;
	}
	
	public boolean isUniformSurface() {
		return getSurface() != null;
	}
	
	/**
	 * One side of the box, identified by its face index and tied to its owning box, which supplies
	 * the corners, color and change notification.
	 */
	static class AAlignedFDSObjectFace extends AbstractFace implements Serializable {
		static final long serialVersionUID = 1L;
		private AAlignedFDSObject d_block;
		private byte d_index;
		
		public AAlignedFDSObjectFace() {
		}
		
		public AAlignedFDSObjectFace(final AAlignedFDSObject block, final byte index, final Surface surface) {
			super(surface);
			d_block = block;
			d_index = index;
		}
		
		/**
		 * Equality looks at the superclass state and the face index only, not at the owning box.
		 */
		public boolean equals(final Object o) {
			if (!super.equals(o)) {
				return false;
			}
			
			if (!(o instanceof AAlignedFDSObjectFace)) {
				return false;
			}
			
			final AAlignedFDSObjectFace face = (AAlignedFDSObjectFace)o;
			if (d_index != face.d_index) {
				return false;
			}
			return true;
		}
		
		public String getName() {
			return FACE_NAMES[d_index];
		}
		
		public void getGeometry(final Geometry olist) {
			// Builds the quad for this index from the owner's current corners, converted to the
			// geometry length unit.
			final Quad face = AABox.getFace(d_index, new PrimProps(getSurface(), getGeometryColor()), d_block.getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT), d_block.getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT));
			olist.add(face);
		}
		
		protected Color getGeometryColor() {
			return d_block.getColor();
		}
		
		public UnitPoint3D[] getVerts() {
			return null;
		}
		
		public FDSObject getAttachedObj() {
			return d_block;
		}
		
		public IFDSFragGenerator getFDSFragGenerator() {
			return null;
		}
		
		/**
		 * Face changes are reported as changes of the owning box.
		 */
		protected void fireChangeEvt() {
			d_block.fireChangeEvt();
		}
		
		protected Task taskFireChangeEvt() {
			return new FireEventTask() {
				protected void fireEvent() {
					d_block.changedEvt();
				}
			};
		}
	}
	
	/**
	 * The surfaces are stored by reference, while the corners are cloned, so later changes made
	 * through the live point objects cannot alter the snapshot.
	 */
	private class SaveGeomTask extends ATask {
		private UnitPoint3D d_min;
		private UnitPoint3D d_max;
		private final Surface[] d_mats = new Surface[6];
		
		public SaveGeomTask(final int type) {
			super(type, true);
		}
		
		public void undo() {
			// Restores the corners and all six surfaces with updates paused.
			pauseUpdates();
			setMinPoint(d_min);
			setMaxPoint(d_max);
			for (int i = 0; i < 6; i++) {
				d_faces.get(i).setSurface(d_mats[i]);
			}
			resumeUpdates();
		};
		
		public void run() {
			d_min = (UnitPoint3D)getMinPoint().clone();
			d_max = (UnitPoint3D)getMaxPoint().clone();
			for (int i = 0; i < 6; i++) {
				d_mats[i] = d_faces.get(i).getSurface();
			}
		};
	}
}
