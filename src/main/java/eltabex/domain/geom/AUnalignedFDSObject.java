package eltabex.domain.geom;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.IDOG;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.domain.tasks.FireEventTask;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.geom.Util;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;
import melvotra.util.ATask;
import melvotra.util.Task;

/**
 * Aggregates logic necessary for representing a contiguous volume in 3D space with one rectilinear face adjacent to the ground surface.
 * This class assumes that all vertical sides are planar.
 */
public abstract class AUnalignedFDSObject extends AbstractFDSObject
		implements Serializable, Cloneable {
	static final long serialVersionUID = 1L;

	public static final int NUM_FACES = 6;

	// Names (i18n)
	private static final String[] FDS_FACE_NAMES = { Intl.__("Min X"),
			Intl.__("Max X"), Intl.__("Min Y"), Intl.__("Max Y"), Intl.__("Min Z"), Intl.__("Max Z") };

	// FDS face Ids
	public static final byte FACE_XMIN = 0;

	public static final byte FACE_XMAX = 1;

	public static final byte FACE_YMIN = 2;

	public static final byte FACE_YMAX = 3;

	public static final byte FACE_ZMIN = 4;

	public static final byte FACE_ZMAX = 5;

	// Internal face indices
	public static final byte FACE_AB = 0;

	public static final byte FACE_ABP = 1;

	public static final byte FACE_A = 2;

	public static final byte FACE_B = 3;

	public static final byte FACE_BOTTOM = 4;

	public static final byte FACE_TOP = 5;

	// Fields
	private UnitPoint2D d_a;

	private UnitPoint2D d_b;

	private UnitDouble d_top;

	private UnitDouble d_bottom;

	private UnitDouble d_thickness;

	private transient Vector2d d_lastThicknessVector = null;

	// Static Data
	private static final IDOG s_dog = new IDOG() {
		public int getAllowedRotation(int axis) {
			// Only index 2 allows rotation
			if (axis == IDOG.Z) {
				return IDOG.ROT_FREE;
			} else {
				return IDOG.ROT_NONE;
			}
		}
	};

	/**
	 * Constructs an unaligned object
	 * 
	 * @param surf
	 *            Surface Surface to apply to all faces
	 */
	public AUnalignedFDSObject(Surface surf) {
		this(null, surf);
	}

	/**
	 * Constructs an unaligned object
	 * 
	 * @param namePrefix
	 *            String Prefix for naming objects
	 * @param surf
	 *            Surface Surface to apply to all faces
	 */
	public AUnalignedFDSObject(String namePrefix, Surface surf) {
		this(new UnitPoint2D(0.0, 0.0, SI.METER), new UnitPoint2D(0.0, 0.0, SI.METER),
				new UnitDouble(0.0, SI.METER), new UnitDouble(0.0, SI.METER),
				new UnitDouble(0.0, SI.METER), namePrefix, surf);
	}

	/**
	 * Constructs an unaligned object
	 * 
	 * @param a
	 *            UnitPoint2D side A of prism
	 * @param b
	 *            UnitPoint2D side B of prism
	 * @param bottom
	 *            UnitDouble bottom of block
	 * @param top
	 *          UnitDouble top of block
	 * @param thickness
	 *          UnitDouble obstruction thickness
	 * @param surf Surface Surface to apply to all faces
	 */
	public AUnalignedFDSObject(UnitPoint2D a, UnitPoint2D b,
			UnitDouble bottom, UnitDouble top, UnitDouble thickness,
			Surface surf) {
		this(a, b, bottom, top, thickness, Intl.__("Obstruction"), surf);
	}

	/**
	 * Constructs an unaligned object
	 * 
	 * @param a UnitPoint2D side A of prism
	 * @param b UnitPoint2D side B of prism
	 * @param bottom UnitDouble bottom of block
	 * @param top UnitDouble top of block
	 * @param thickness UnitDouble obstruction thickness
	 * @param namePrefix String Prefix for naming objects
	 * @param surf Surface Surface to apply to all faces
	 */
	public AUnalignedFDSObject(UnitPoint2D a, UnitPoint2D b,
			UnitDouble bottom, UnitDouble top, UnitDouble thickness,
			String namePrefix, Surface surf) {
		super(namePrefix);

		// Bottom must not lie above top (either may be null)
		assert bottom == null || top == null
				|| bottom.compareTo(top) <= 0;

		d_a = a;
		d_b = b;
		d_bottom = bottom;
		d_top = top;
		d_thickness = thickness;
		
		Surface[] surs = { surf, surf, surf, surf, surf, surf };
		// The fields must be assigned before this call, because the face mapping reads d_a, d_b
		// and d_thickness; a null thickness fails here. With the default zero geometry A equals B,
		// the axis falls back to +X, and zero thickness selects case 0.
		initFaces(surs);
	}

	/**
	 * Constructs block face list
	 * 
	 * @param surfs
	 *          Surface[] All surfaces to apply, indexed by FDS face index
	 */
	private void initFaces(Surface[] surfs) {
		d_faces = new Vector<IFace>(NUM_FACES);

		for (byte faceId = 0; faceId < NUM_FACES; faceId++) {
			// Get surface from FDS index
			int fdsIdx = internalFaceIndexToFDSIndex(faceId);
			// surfs is indexed by FDS face, so it needs six entries. Each internal face gets the
			// surface of the FDS face it maps to at construction.
			Surface surf = surfs[fdsIdx];
			d_faces.add(createFace(faceId, surf));
		}
	}

	/**
	 * Constructs a block face. Can be overridden by derived classes.
	 * @param faceId internal face index
	 * @param surf surface of the face
	 * @return the new face
	 */
	protected IFace createFace(byte faceId, Surface surf) {
		// Called from the base constructor, so an override runs before the subclass's own fields
		// are initialized.
		return new BlockFace(this, faceId, surf);
	}

	/**
	 * Copies the relevant block fields and BlockFace fields into this instance.
	 * To be called by all the cloning constructors of derived classes.
	 * 
	 * @param src
	 *          Object Block to clone
	 */
	protected void imprint(Object src) {
		// Block fldRs
		if (!(src instanceof AUnalignedFDSObject)) {
			// A source of another type is ignored, with no update pause and no event.
			return;
		}

		pauseUpdates(false);

		super.imprint(src);

		AUnalignedFDSObject blockSrc = (AUnalignedFDSObject) src;

		// Block fldRs
		Iterator<?> it = getFaceIterator();
		while (it.hasNext()) {
			BlockFace face = (BlockFace) it.next();
			// Points every face in this object's list back at this object, so face vertices and
			// events use this copy's fields rather than the source's.
			face.d_block = this;
		}
		// Requires all five fields of src to be non-null. The constructor accepts null heights,
		// but the clone calls here would throw on them.
		d_a = (UnitPoint2D) blockSrc.d_a.clone();
		d_b = (UnitPoint2D) blockSrc.d_b.clone();
		d_top = (UnitDouble) blockSrc.d_top.clone();
		d_bottom = (UnitDouble) blockSrc.d_bottom.clone();
		d_thickness = (UnitDouble) blockSrc.d_thickness.clone();
		resumeUpdates();

		changedEvt();
	}

	/**
	 * Defines equality
	 * 
	 * @param obj2
	 *          Object Object to compare with
	 * @return boolean True if equal
	 */
	public boolean equals(Object obj2) {
		boolean equal = super.equals(obj2);

		if (equal && (obj2 instanceof AUnalignedFDSObject)) {
			AUnalignedFDSObject blk2 = (AUnalignedFDSObject) obj2;
			// All five fields must be non-null on this object. Face-level comparison is left to
			// super.equals.
			return d_a.equals(blk2.d_a)
					&& d_b.equals(blk2.d_b)
					&& d_top.equals(blk2.d_top)
					&& d_bottom.equals(blk2.d_bottom)
					&& d_thickness.equals(blk2.d_thickness);
		} else {
			return false;
		}
	}

	/**
	 * Gets block side A endpoint
	 * 
	 * @return UnitPoint2D Side A endpoint
	 */
	public UnitPoint2D getStartPoint() {
		return d_a;
	}

	/**
	 * Sets block start point
	 * 
	 * @param a UnitPoint2D Start point
	 */
	public void setStartPoint(UnitPoint2D a) {
		d_a = a;
		changedEvt();
	}

	/**
	 * Gets block side B endpoint.
	 * 
	 * @return UnitPoint2D Side B endpoint
	 */
	public UnitPoint2D getEndPoint() {
		return d_b;
	}

	/**
	 * Sets block end point
	 * 
	 * @param b UnitPoint2D End point
	 */
	public void setEndPoint(UnitPoint2D b) {
		d_b = b;
		changedEvt();
	}

	/**
	 * Gets block bottom height.
	 * 
	 * @return UnitDouble Bottom
	 */
	public UnitDouble getBottom() {
		return d_bottom;
	}

	/**
	 * Sets block bottom.
	 * 
	 * @param bottom UnitDouble Bottom height
	 */
	public void setBottom(UnitDouble bottom) {
		d_bottom = bottom;
		changedEvt();
	}

	/**
	 * Gets block top height.
	 * 
	 * @return UnitDouble Top
	 */
	public UnitDouble getTop() {
		return d_top;
	}

	/**
	 * Sets block top.
	 * 
	 * @param top UnitDouble Top height
	 */
	public void setTop(UnitDouble top) {
		d_top = top;
		changedEvt();
	}

	/**
	 * Gets shaft thickness
	 * 
	 * @return UnitDouble Thickness
	 */
	public UnitDouble getThickness() {
		return d_thickness;
	}

	/**
	 * Sets shaft thickness
	 * 
	 * @param thickness UnitDouble Thickness
	 */
	public void setThickness(UnitDouble thickness) {
		d_thickness = thickness;
		changedEvt();
	}

	/**
	 * Accumulates state for undo
	 * 
	 * @return Task Generated task
	 */
	protected Task taskSaveGeometry() {
		return new SaveGeomTask(0);
	}

	/**
	 * Gets object's degree of symmetry
	 * 
	 * @return IDOG DoS
	 */
	public IDOG getDOG() {
		return s_dog;
	}

	/**
	 * Transform block
	 * 
	 * @param xform
	 *          Matrix4d Transformation matrix
	 */
	protected void transform(Matrix4d xform) {
		// Real world units
		Unit worldUnit = Geometry.GEOM_LENGTH_UNIT;

		// Project original thickness vector (without affine)
		UnitPoint2D tMin = getThicknessVector();
		// Taken before d_a and d_b are replaced, since the vector is derived from the old
		// endpoints.
		Vector3d thickVec = new Vector3d(tMin.x.getValue(worldUnit),
				tMin.y.getValue(worldUnit), 0.0);

		// Transform points of interest
		UnitPoint3D unbottomA = new UnitPoint3D(d_a.x, d_a.y, d_bottom);
		UnitPoint3D unbottomB = new UnitPoint3D(d_b.x, d_b.y, d_bottom);
		UnitPoint3D untopA = new UnitPoint3D(d_a.x, d_a.y, d_top);
		UnitPoint3D unbottomAX = Geometry.xform(xform, unbottomA);
		UnitPoint3D unbottomBX = Geometry.xform(xform, unbottomB);
		UnitPoint3D untopAX = Geometry.xform(xform, untopA);
		Vector3d thickVecX = Geometry.xform(xform, thickVec);
		d_a = new UnitPoint2D(unbottomAX.xu(), unbottomAX.yu());
		d_b = new UnitPoint2D(unbottomBX.xu(), unbottomBX.yu());

		// If the top is now below the bottom, we need to swap surfaces
		if (unbottomAX.zu().compareTo(untopAX.zu()) <= 0) {
			d_bottom = unbottomAX.zu();
			d_top = untopAX.zu();
		} else {
			d_bottom = untopAX.zu();
			d_top = unbottomAX.zu();

			// Swap surfaces
			Surface topSur = d_faces.get(FACE_TOP).getSurface();
			Surface botSur = d_faces.get(FACE_BOTTOM).getSurface();
			d_faces.get(FACE_TOP).setSurface(botSur);
			d_faces.get(FACE_BOTTOM).setSurface(topSur);
		}

		// Convert XLATED thickness vector length into block units
		UnitDouble newThick = new UnitDouble(
				worldUnit.getConverterTo(d_thickness.getUnit()).convert(
						thickVecX.length()), d_thickness.getUnit());

		// Determine direction by testing dot product of after-pre vectors
		Vector3d normal = new Vector3d();
		Vector3d ab = new Vector3d(unbottomBX.x(worldUnit)
				- unbottomAX.x(worldUnit), unbottomBX.y(worldUnit)
				- unbottomAX.y(worldUnit), 0.0);
		normal.cross(ab, new Vector3d(0.0, 0.0, 1.0));

		// If on wrong side, negate thickness
		if (normal.dot(thickVecX) >= 0) {
			newThick = newThick.negate();
		}
		// The transformed length is never negative, so the sign comes only from the side test
		// above. The value is kept in d_thickness's existing unit.
		d_thickness = newThick;		

		changedEvt();
	}

	/**
	 * Projects the thickness vector based on endpoints
	 * 
	 * @return UnitPoint2D Projected thickness vector
	 */
	public UnitPoint2D getThicknessVector() {
		Unit worldUnit = Geometry.GEOM_LENGTH_UNIT;
		Vector2d projVec = getThicknessVector(d_thickness
				.getValue(worldUnit), worldUnit);
		return new UnitPoint2D(projVec.x, projVec.y, worldUnit);
	}

	/**
	 * Projects the thickness vector based on endpoints
	 * 
	 * @param absThickness Signed thickness
	 * @param worldUnit Real world units to use
	 * @return Vector2D Projected thickness vector
	 */
	private Vector2d getThicknessVector(double absThickness,
			Unit worldUnit) {
		// Side A->B vector
		double abx = d_b.x.getValue(worldUnit) - d_a.x.getValue(worldUnit);
		double aby = d_b.y.getValue(worldUnit) - d_a.y.getValue(worldUnit);

		Vector2d abVec;
		// A and B count as coincident when both differences are below 1e-15 world units, so there
		// is no direction to rotate. In that case the cached vector is returned as is. It keeps
		// the thickness it was scaled with, and it is the cached instance itself.
		if (Math.abs(abx) < 1e-15 && Math.abs(aby) < 1e-15
				&& d_lastThicknessVector != null) {
			// If the endpoints coincide, use last good projection
			abVec = d_lastThicknessVector;
		} else {
			// A->B rotated 90 degrees counterclockwise, so positive thickness extrudes to the left
			// of A->B and negative thickness to the right. Example: A=(0,0), B=(2,0), thickness
			// 0.5 gives (0,0.5), and -0.5 gives (0,-0.5). With no cached vector, coincident
			// endpoints extrude along +X. The cache is transient, so this fallback applies again
			// after deserialization.
			if (Math.abs(abx) < 1e-15
					&& Math.abs(aby) < 1e-15) {
				// If the endpoints coincide, no choice
				abVec = new Vector2d(1, 0);
			} else {
				// Extrude at 90deg from side A->B
				abVec = new Vector2d(-aby, abx);

				// Normalize to UNIT length
				abVec.normalize();
			}

			// Scale by thickness
			// Save for next time if we find ourselves on a bad regen day
			abVec.scale(absThickness);
			// Stored as a copy, so the returned vector and the cache are separate objects on this
			// path.
			d_lastThicknessVector = new Vector2d(abVec);
		}

		return abVec;
	}

	/**
	 * Returns whether the block is aligned on an axis
	 * 
	 * @return boolean True if aligned
	 */
	public boolean isAligned() {
		if (EltaBex.getApp() != null) {
			UnitDouble alignTol = EltaBex.getApp().getMediator()
					.getAlignTol();
			UnitDouble difX = d_a.x.diff(d_b.x);
			UnitDouble difY = d_a.y.diff(d_b.y);

			// If either distance is below tolerance, the block is
			// aligned
			boolean alignX = difX.compareTo(alignTol) <= 0;
			boolean alignY = difY.compareTo(alignTol) <= 0;
			if (alignX || alignY) {
				return true;
			} else {
				return false;
			}
		} else {
			return d_a.x.tolEquals(d_b.x) || d_a.y.tolEquals(d_b.y);
		}
	}

	/**
	 * Returns whether the object is to be rasterized
	 * 
	 * @return boolean True if the object is not aligned
	 */
	public boolean isRasterizable() {
		// Only blocks that are not aligned are rasterized.
		return !isAligned();
	}

	/**
	 * Gets the fragment generator for the given face
	 * @param face IFace specified face
	 * @return IFDSFragGenerator Matching fragment generator
	 */
	protected abstract IFDSFragGenerator getFaceFragGenerator(IFace face);

	// /////// Face interface //////

	/**
	 * Gets number of FDS faces for given block.
	 * 
	 * @return int Number of faces
	 */
	public int getNumFaces() {
		return NUM_FACES;
	}

	/**
	 * Given an FDS face index, return an internal index. This class' internal
	 * indices are based on the unaligned faces, so the FDS indices must be
	 * mapped accordingly.
	 * 
	 * @param fdsIdx
	 *          int FDS index
	 * @return int Internal face index, or -1 if none matches
	 */
	protected int fdsFaceIndexToInternalIndex(int fdsIdx) {
		// Every index 0..5 finds a match, because each case maps the four sides onto a permutation
		// of X and Y min/max. Any other index gives -1.
		for (int faceIdx = 0; faceIdx < d_faces.size(); faceIdx++) {
			if (fdsIdx == internalFaceIndexToFDSIndex(faceIdx)) {
				return faceIdx;
			}
		}
		return -1;
	}

	/**
	 * Finds the axis-aligned unit vector closest to the direction A->B.
	 * 
	 * @return Vector3d Closest axis vector
	 */
	private Vector3d getClosestAlignedAxisAB() {
		// Assume AB projects into XY plane for visualization
		Unit unit = Geometry.GEOM_LENGTH_UNIT;
		Point2D a = d_a.getValue(unit);
		Point2D b = d_b.getValue(unit);
		Point3d p1 = new Point3d(a.getX(), a.getY(), 0);
		Point3d p2 = new Point3d(b.getX(), b.getY(), 0);

		Vector3d abVec = new Vector3d();
		abVec.sub(p2, p1);
		// When A and B coincide, normalizing the zero vector gives NaN components. Every
		// comparison below then fails and the result stays VEC3D_XPOS.
		abVec.normalize();

		// Take dot product against axis-aligned vectors
		Vector3d fdsAxis = Geometry.VEC3D_XPOS;
		double minAbsDif = Double.MAX_VALUE;
		// Picks the axis with the largest dot product against the unit A->B. Z candidates give a
		// difference of 1, while the best of the X and Y axes gives at most about 0.29, so a Z
		// axis never wins. Ties keep the earlier entry: for A->B along (1,1), XPOS wins over YPOS.
		for (Vector3d testVec : new Vector3d[] { Geometry.VEC3D_XNEG,
				Geometry.VEC3D_XPOS, Geometry.VEC3D_YNEG, Geometry.VEC3D_YPOS,
				Geometry.VEC3D_ZNEG, Geometry.VEC3D_ZPOS }) {
			// Match vector closest to AB
			double absDif = Math.abs(abVec.dot(testVec) - 1);
			if (absDif < minAbsDif) {
				minAbsDif = absDif;
				fdsAxis = testVec;
			}
		}

		return fdsAxis;
	}
	
	/**
	 * Given a face index arrayed according to the internal FACE_* constants,
	 * return the matching FDS face index, based on the axis closest to AB and
	 * the sign of the thickness.
	 * 
	 * @param faceIdx
	 *          int Internal face index
	 * @return int FDS index
	 */
	protected int internalFaceIndexToFDSIndex(int faceIdx) {
		// Maps an internal face to an FDS face from the axis nearest A->B and the sign of the
		// thickness. Example: A=(0,0), B=(3,1) is nearest +X, and thickness 0.2 extrudes toward
		// +Y, so FACE_AB is Y min and FACE_ABP is Y max. Because it reads the live endpoints and
		// thickness, the same FDS index can name a different internal face after any edit.
		Unit unit = Geometry.GEOM_LENGTH_UNIT;
		double thickness = getThickness().getValue(unit);
		// Determine closest FDS axis relative to AB; assume that ABPR extrudes 90deg (in XY
		// plane) from AB
		Vector3d fdsAxis = getClosestAlignedAxisAB();
		
		int fdsVecIdx = 0;
		// Compared by identity, which works because getClosestAlignedAxisAB returns one of the
		// Geometry constants themselves. With AB in the XY plane a Z axis is never returned, so
		// the last branch only sees YNEG.
		if (fdsAxis == Geometry.VEC3D_XPOS) {
			fdsVecIdx = thickness >= 0.0 ? 0 : 1;
		} else if (fdsAxis == Geometry.VEC3D_XNEG) {
			fdsVecIdx = thickness >= 0.0 ? 2 : 3;
		} else if (fdsAxis == Geometry.VEC3D_YPOS) {
			fdsVecIdx = thickness >= 0.0 ? 4 : 5;			
		} else {
			// Should be Y_NEG
			fdsVecIdx = thickness >= 0.0 ? 6 : 7;
		}
		
		switch (fdsVecIdx) {
		case 0: // AB along +x, positive thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_YMIN;
			case FACE_ABP: return FACE_YMAX;
			case FACE_A: return FACE_XMIN;
			case FACE_B: return FACE_XMAX;
			}
			break;
		case 1: // AB along +x, negative thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_YMAX;
			case FACE_ABP: return FACE_YMIN;
			case FACE_A: return FACE_XMIN;
			case FACE_B: return FACE_XMAX;
			}			
			break;
		case 2: // AB along -x, positive thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_YMAX;
			case FACE_ABP: return FACE_YMIN;
			case FACE_A: return FACE_XMAX;
			case FACE_B: return FACE_XMIN;
			}			
			break;
		case 3: // AB along -x, negative thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_YMIN;
			case FACE_ABP: return FACE_YMAX;
			case FACE_A: return FACE_XMAX;
			case FACE_B: return FACE_XMIN;
			}			
			break;
		case 4: // AB along +y, positive thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_XMAX;
			case FACE_ABP: return FACE_XMIN;
			case FACE_A: return FACE_YMIN;
			case FACE_B: return FACE_YMAX;
			}			
			break;
		case 5: // AB along +y, negative thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_XMIN;
			case FACE_ABP: return FACE_XMAX;
			case FACE_A: return FACE_YMIN;
			case FACE_B: return FACE_YMAX;
			}			
			break;
		case 6: // AB along -y, positive thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_XMIN;
			case FACE_ABP: return FACE_XMAX;
			case FACE_A: return FACE_YMAX;
			case FACE_B: return FACE_YMIN;
			}			
			break;
		case 7: // AB along -y, negative thickness
			switch (faceIdx) {
			case FACE_AB: return FACE_XMAX;
			case FACE_ABP: return FACE_XMIN;
			case FACE_A: return FACE_YMAX;
			case FACE_B: return FACE_YMIN;
			}			
			break;
		}
		
		// FACE_BOTTOM and FACE_TOP fall through every inner switch and come back unchanged. Their
		// values equal FACE_ZMIN and FACE_ZMAX, so the Z faces always map to themselves.
		return faceIdx;
	}

	/**
	 * Sets the face's surface Use of this method implies wall is aligned on
	 * some axis
	 * 
	 * @param fdsIndex
	 *          int FDS face index
	 * @param surf
	 *          Surface Surface to apply
	 */
	public void setSurface(int fdsIndex, Surface surf) {
		// fdsIndex must be 0..5; a -1 from the lookup makes d_faces.get throw.
		int faceIdx = fdsFaceIndexToInternalIndex(fdsIndex);
		d_faces.get(faceIdx).setSurface(surf);
	}
	
	/**
	 * Gets the surface stored for a given FDS face index.
	 * @param fdsIndex FDS face index
	 * @return Surface of the matching face
	 */
	public Surface getSurface(int fdsIndex) {
		int faceIdx = fdsFaceIndexToInternalIndex(fdsIndex);
		return d_faces.get(faceIdx).getSurface();
	}

	// //////// Face subclass ////////

	/**
	 * Block face class.
	 * 
	 */
	public static class BlockFace extends AbstractFace implements
			Serializable {
		static final long serialVersionUID = 1L;

		// Fields
		private AUnalignedFDSObject d_block;

		private byte d_index;

		/**
		 * Constructs a face
		 * 
		 * @param block
		 *          AUnalignedFDSObject Owning block
		 * @param index
		 *          byte Index of this face in block
		 * @param surf
		 *          Surface Surface over face
		 */
		public BlockFace(AUnalignedFDSObject block, byte index,
				Surface surf) {
			super(surf);

			d_block = block;
			d_index = index;
		}

		/**
		 * Gets name of this face.
		 * 
		 * @return String Face name
		 */
		public String getName() {
			return FDS_FACE_NAMES[d_block.internalFaceIndexToFDSIndex(d_index)];
		}

		/**
		 * Computes the vertices in geom units.
		 * 
		 * @return Point3d[] Points associated with face
		 */
		private Point3d[] getGeomVerts() {
			Unit wUnit = Geometry.GEOM_LENGTH_UNIT;
			Point2D a = d_block.d_a.getValue(wUnit);
			Point2D b = d_block.d_b.getValue(wUnit);
			double thickness = d_block.d_thickness.getValue(wUnit);
			Vector2d projVec = d_block.getThicknessVector(thickness,
					wUnit);

			Point3d p0, p1, p2, p3;
			// Depending on face, return different base quad
			switch (d_index) {
			case FACE_AB: // AB
				p0 = new Point3d(a.getX(), a.getY(), d_block.d_top
						.getValue(wUnit));
				p1 = new Point3d(a.getX(), a.getY(), d_block.d_bottom
						.getValue(wUnit));
				p2 = new Point3d(b.getX(), b.getY(), d_block.d_bottom
						.getValue(wUnit));
				p3 = new Point3d(b.getX(), b.getY(), d_block.d_top
						.getValue(wUnit));
				break;
			case FACE_ABP: // ABP
				p0 = new Point3d(a.getX() + projVec.x, a.getY()
						+ projVec.y, d_block.d_bottom.getValue(wUnit));
				p1 = new Point3d(a.getX() + projVec.x, a.getY()
						+ projVec.y, d_block.d_top.getValue(wUnit));
				p2 = new Point3d(b.getX() + projVec.x, b.getY()
						+ projVec.y, d_block.d_top.getValue(wUnit));
				p3 = new Point3d(b.getX() + projVec.x, b.getY()
						+ projVec.y, d_block.d_bottom.getValue(wUnit));
				break;
			case FACE_A: // A
				p0 = new Point3d(a.getX(), a.getY(), d_block.d_bottom
						.getValue(wUnit));
				p1 = new Point3d(a.getX(), a.getY(), d_block.d_top
						.getValue(wUnit));
				p2 = new Point3d(a.getX() + projVec.x, a.getY()
						+ projVec.y, d_block.d_top.getValue(wUnit));
				p3 = new Point3d(a.getX() + projVec.x, a.getY()
						+ projVec.y, d_block.d_bottom.getValue(wUnit));
				break;
			case FACE_B: // B
				p0 = new Point3d(b.getX(), b.getY(), d_block.d_top
						.getValue(wUnit));
				p1 = new Point3d(b.getX(), b.getY(), d_block.d_bottom
						.getValue(wUnit));
				p2 = new Point3d(b.getX() + projVec.x, b.getY()
						+ projVec.y, d_block.d_bottom.getValue(wUnit));
				p3 = new Point3d(b.getX() + projVec.x, b.getY()
						+ projVec.y, d_block.d_top.getValue(wUnit));
				break;
			case FACE_BOTTOM: // Bottom
				p0 = new Point3d(a.getX(), a.getY(), d_block.d_bottom
						.getValue(wUnit));
				p1 = new Point3d(a.getX() + projVec.x, a.getY()
						+ projVec.y, d_block.d_bottom.getValue(wUnit));
				p2 = new Point3d(b.getX() + projVec.x, b.getY()
						+ projVec.y, d_block.d_bottom.getValue(wUnit));
				p3 = new Point3d(b.getX(), b.getY(), d_block.d_bottom
						.getValue(wUnit));
				break;
			case FACE_TOP: // Top
				p0 = new Point3d(a.getX(), a.getY(), d_block.d_top
						.getValue(wUnit));
				p1 = new Point3d(b.getX(), b.getY(), d_block.d_top
						.getValue(wUnit));
				p2 = new Point3d(b.getX() + projVec.x, b.getY()
						+ projVec.y, d_block.d_top.getValue(wUnit));
				p3 = new Point3d(a.getX() + projVec.x, a.getY()
						+ projVec.y, d_block.d_top.getValue(wUnit));
				break;
			default:
				assert false; // Invalid face index
				p0 = p1 = p2 = p3 = null;
				break;
			}

			// Flip sides of block if thickness is negative to maintain FDS
			// normals (such that manifold fix would actually fix problems!)
			if (thickness >= 0) {
				return new Point3d[] { p0, p1, p2, p3 };
			} else {
				return new Point3d[] { p3, p2, p1, p0 };
			}
		}

		/**
		 * Returns Geometry describing object
		 * 
		 * @param proxyGeometry
		 *          Geometry Geometry for object, that should be filled in
		 */
		public void getGeometry(Geometry proxyGeometry) {
			Point3d[] vertsGeom = getGeomVerts();

			// Supply exact normals for bottom and top
			Vector3d normal;
			// Top and bottom get exact normals; side faces pass null.
			switch (d_index) {
			case FACE_BOTTOM:
				normal = Geometry.VEC3D_ZNEG; // Bottom
				break;
			case FACE_TOP:
				normal = Geometry.VEC3D_ZPOS; // Top
				break;
			default:
				normal = null;
			}
			PrimProps props = new PrimProps(getSurface(),
					getGeometryColor());
			Quad face = new Quad(props, normal, vertsGeom);

			proxyGeometry.add(face);
		}

		/**
		 * Gets the geometry color. Derived classes can override this method to mimic
		 * FDS object's surface colors.
		 */
		protected Color getGeometryColor() {
			return d_block.getColor();
		}

		/**
		 * Gets parent block
		 * 
		 * @return Block Parent block
		 */
		protected AUnalignedFDSObject getBlock() {
			return d_block;
		}

		/**
		 * Defines equality
		 * 
		 * @param obj
		 *          Object Object to compare with
		 * @return boolean True if equal
		 */
		public boolean equals(Object obj) {
			boolean equal = super.equals(obj);

			if (equal && (obj instanceof BlockFace)) {
				BlockFace f2 = (BlockFace) obj;

				// Same block index
				if (d_index != f2.d_index) {
					return false;
				}
			} else {
				return false;
			}

			return true;
		}

		/**
		 * Gets face vertices
		 * 
		 * @return UnitPoint3D[] Face vertices
		 */
		public UnitPoint3D[] getVerts() {
			// Convert to unit points
			return Util.convertArray(Geometry.GEOM_LENGTH_UNIT,
					getGeomVerts());
		}

		/**
		 * Gets object to which this face is attached
		 * 
		 * @return FDSObject Attached object
		 */
		public FDSObject getAttachedObj() {
			return d_block;
		}

		/**
		 * Gets the given face's FDS fragment generator.
		 * 
		 * @return IFDSFragGenerator Matching fragment generator
		 */
		public IFDSFragGenerator getFDSFragGenerator() {
			return d_block.getFaceFragGenerator(this);
		}

		/**
		 * Fires a change event on the owning block.
		 */
		protected void fireChangeEvt() {
			// Face's block has changed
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

	// ============== Undo Classes ===================

	/**
	 * Store surfaces, endpoints.
	 * 
	 */
	private class SaveGeomTask extends ATask {
		// Fields
		private UnitPoint2D d_pa;

		private UnitPoint2D d_pb;

		private UnitDouble d_top;

		private UnitDouble d_bottom;

		private UnitDouble d_thickness;

		private Surface d_topSurf;

		private Surface d_bottomSurf;

		/**
		 * Constructs a SaveGeomTask
		 * 
		 * @param priority
		 *          int Priority for keeping tasks ordered
		 */
		public SaveGeomTask(int priority) {
			super(priority, true);
		}

		/**
		 * Restores the saved geometry
		 */
		public void undo() {
			// Each setter calls changedEvt. They run between pauseUpdates and resumeUpdates, and
			// one changedEvt follows at the end.
			pauseUpdates(false);
			setTop(d_top);
			setBottom(d_bottom);
			setStartPoint(d_pa);
			setEndPoint(d_pb);
			setThickness(d_thickness);
			// FACE_TOP and FACE_BOTTOM are internal indices used here as FDS indices. Their values
			// equal FACE_ZMAX and FACE_ZMIN, which map to themselves, so these calls reach the top
			// and bottom faces.
			setSurface(FACE_TOP, d_topSurf);
			setSurface(FACE_BOTTOM, d_bottomSurf);
			resumeUpdates();
			
			changedEvt();
		}

		/**
		 * Saves the current geometry
		 */
		public void run() {
			// Values are cloned rather than referenced. Only the top and bottom surfaces are
			// saved, so undo does not restore side surfaces.
			d_pa = (UnitPoint2D) AUnalignedFDSObject.this.getStartPoint().clone();
			d_pb = (UnitPoint2D) AUnalignedFDSObject.this.getEndPoint().clone();
			d_top = (UnitDouble) AUnalignedFDSObject.this.getTop().clone();
			d_bottom = (UnitDouble) AUnalignedFDSObject.this.getBottom().clone();
			d_thickness = (UnitDouble) AUnalignedFDSObject.this.getThickness().clone();
			d_topSurf = AUnalignedFDSObject.this.getSurface(FACE_TOP);
			d_bottomSurf = AUnalignedFDSObject.this.getSurface(FACE_BOTTOM);
		}
	}
}
