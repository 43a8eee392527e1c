/*
 * Manipulates one axis-aligned box through eight corner handles, each given a bit mask that picks
 * one face per axis. A handle reads its position from the min and max points of its representative
 * object and writes new min and max points back to that same object. Each handle owns one
 * DirectionalHandleGrip per face normal plus a CompositeHandleGrip over them. A grip projects the
 * dragged point onto its direction and then calls the handle's modifyHandleLocation, whose true
 * result means an undo action should be queued.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.geom.AAlignedFDSObject;
import eltabex.geom.Geometry;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class AlignedFDSObjectManipulator extends AbstractManipulator<AAlignedFDSObject, PyroMod> {
	/**
	 * Face bit flags, each a distinct power of two, so a mask can combine one flag per axis and
	 * each test (mask & flag) > 0 checks a single face.
	 */
	private final static int X_POS = 1;
	private final static int X_NEG = 2;
	private final static int Y_POS = 4;
	private final static int Y_NEG = 8;
	private final static int Z_POS = 16;
	private final static int Z_NEG = 32;

	private final Collection<IHandle<AAlignedFDSObject>> d_handles = new ArrayList<IHandle<AAlignedFDSObject>>(18);

	public AlignedFDSObjectManipulator(AAlignedFDSObject obj) {
		super(obj, AAlignedFDSObject.class);

		// Every choice of a positive or negative face on each of the three axes gives the eight
		// box corners, and getHandles returns them in this order.
		d_handles.add(new AlignedBlockFaceHandle(X_POS | Z_POS | Y_POS));
		d_handles.add(new AlignedBlockFaceHandle(X_POS | Z_NEG | Y_POS));
		d_handles.add(new AlignedBlockFaceHandle(X_POS | Z_POS | Y_NEG));
		d_handles.add(new AlignedBlockFaceHandle(X_POS | Z_NEG | Y_NEG));

		d_handles.add(new AlignedBlockFaceHandle(X_NEG | Z_POS | Y_POS));
		d_handles.add(new AlignedBlockFaceHandle(X_NEG | Z_NEG | Y_POS));
		d_handles.add(new AlignedBlockFaceHandle(X_NEG | Z_POS | Y_NEG));
		d_handles.add(new AlignedBlockFaceHandle(X_NEG | Z_NEG | Y_NEG));
	}

	public Collection<IHandle<AAlignedFDSObject>> getHandles() {
		return d_handles;
	}

	private class AlignedBlockFaceHandle extends AbstractHandle<AAlignedFDSObject> {
		private int d_affectedFacesMask;
		private Collection<IHandleGrip<AAlignedFDSObject>> d_grips;
		private Collection<Vector3d> d_faceNormals;

		/**
		 * Normals are added in the fixed order X, Y, Z for the set bits, so a corner mask yields
		 * three normals, three directional grips and one composite grip that moves along all three
		 * at once.
		 */
		public AlignedBlockFaceHandle(int affectedFaces) {
			super(AlignedFDSObjectManipulator.this);
			d_affectedFacesMask = affectedFaces;
			d_grips = new ArrayList<IHandleGrip<AAlignedFDSObject>>();
			d_faceNormals = new ArrayList<Vector3d>();

			final Collection<IHandleGrip<AAlignedFDSObject>> directionalGrips = new ArrayList<IHandleGrip<AAlignedFDSObject>>();
			if((d_affectedFacesMask & X_POS) > 0) {
				d_faceNormals.add(new Vector3d(1, 0, 0));
			}
			if((d_affectedFacesMask & X_NEG) > 0) {
				d_faceNormals.add(new Vector3d(-1, 0, 0));
			}
			if((d_affectedFacesMask & Y_POS) > 0) {
				d_faceNormals.add(new Vector3d(0, 1, 0));
			}
			if((d_affectedFacesMask & Y_NEG) > 0) {
				d_faceNormals.add(new Vector3d(0, -1, 0));
			}
			if((d_affectedFacesMask & Z_POS) > 0) {
				d_faceNormals.add(new Vector3d(0, 0, 1));
			}
			if((d_affectedFacesMask & Z_NEG) > 0) {
				d_faceNormals.add(new Vector3d(0, 0, -1));
			}

			for(Vector3d normal : d_faceNormals) {
				directionalGrips.add(new DirectionalHandleGrip<AAlignedFDSObject>(this, normal));
			}
			d_grips.addAll(directionalGrips);
			d_grips.add(new CompositeHandleGrip<AAlignedFDSObject>(this, directionalGrips));
		}

		public Collection<IHandleGrip<AAlignedFDSObject>> getGrips() {
			return d_grips;
		}

		public Collection<Vector3d> getAttachedFaceNormals() {
			return d_faceNormals;
		}
		
		/**
		 * Each axis starts as the min/max pair and collapses onto one side when the mask has that
		 * face, so the midpoint equals the face coordinate; with neither flag it stays at the box
		 * centre on that axis. Example: min (0,0,0), max (2,4,6) and mask X_POS|Y_POS|Z_NEG give
		 * (2,4,0).
		 */
		public Point3d getLocation() {
			final Unit unit = Geometry.GEOM_LENGTH_UNIT;
			AAlignedFDSObject obj = getRepresentativeObject();

			double xcoord = obj.getMinPoint().x(unit);
			double xCoordMax = obj.getMaxPoint().x(unit);
			double ycoord = obj.getMinPoint().y(unit);
			double yCoordMax = obj.getMaxPoint().y(unit);
			double zcoord = obj.getMinPoint().z(unit);
			double zCoordMax = obj.getMaxPoint().z(unit);

			if((d_affectedFacesMask & X_POS) > 0) {
				xcoord = obj.getMaxPoint().x(unit);
			} else if((d_affectedFacesMask & X_NEG) > 0) {
				xCoordMax = obj.getMinPoint().x(unit);
			}

			if((d_affectedFacesMask & Y_POS) > 0) {
				ycoord = obj.getMaxPoint().y(unit);
			} else if((d_affectedFacesMask & Y_NEG) > 0) {
				yCoordMax = obj.getMinPoint().y(unit);
			}

			if((d_affectedFacesMask & Z_POS) > 0) {
				zcoord = obj.getMaxPoint().z(unit);
			} else if((d_affectedFacesMask & Z_NEG) > 0) {
				zCoordMax = obj.getMinPoint().z(unit);
			}

			return new Point3d(0.5 * (xcoord + xCoordMax), 0.5 * (ycoord + yCoordMax), 0.5 * (zcoord + zCoordMax));
		}
		
		/**
		 * Only coordinates whose face is in the mask take values from newPoint; the others keep
		 * their original UnitDouble.
		 */
		public boolean modifyHandleLocation(Vector3d def, Point3d newPoint) {
			final Unit unit = Geometry.GEOM_LENGTH_UNIT;
			AAlignedFDSObject obj = getRepresentativeObject();

			final UnitPoint3D min = obj.getMinPoint();
			final UnitPoint3D max = obj.getMaxPoint();
			final UnitPoint3D newMin = new UnitPoint3D(unit);
			final UnitPoint3D newMax = new UnitPoint3D(unit);

			// Min takes a new value only through a negative face and max only through a positive
			// face, each clamped against the opposite bound.
			newMin.setX(getNewCoordinateL(min.xu(), max.xu(), newPoint.x, X_NEG));
			newMax.setX(getNewCoordinateG(max.xu(), min.xu(), newPoint.x, X_POS));
			newMin.setY(getNewCoordinateL(min.yu(), max.yu(), newPoint.y, Y_NEG));
			newMax.setY(getNewCoordinateG(max.yu(), min.yu(), newPoint.y, Y_POS));
			newMin.setZ(getNewCoordinateL(min.zu(), max.zu(), newPoint.z, Z_NEG));
			newMax.setZ(getNewCoordinateG(max.zu(), min.zu(), newPoint.z, Z_POS));

			// check for differences
			if(newMin.equals(min) && newMax.equals(max)) {
				// Nothing changed, so the object is left untouched and no undo action is needed.
				return false;
			}

			// Freshly built points are written in place of the ones read above, which the equality
			// check compared against.
			obj.setMinPoint(newMin);
			obj.setMaxPoint(newMax);
			return true;
		}

		/**
		 * Used to compute specified coordinates.  The computed coordinate is clamped to the coupled coordinate,
		 * so the min/max points do not flip.
		 */
		private UnitDouble getNewCoordinateL(UnitDouble origCoord, UnitDouble coupledCoord, double newCoord, int negMask) {
			// Example: max.x is 2 and the mask has X_NEG; dragging to x=1 gives 1, but dragging to
			// x=3 gives max.x itself, a zero-width box, so min never passes max.
			UnitDouble val = origCoord;
			if((d_affectedFacesMask & negMask) > 0) {
				final Unit unit = Geometry.GEOM_LENGTH_UNIT;
				val = (newCoord < coupledCoord.getValue(unit) ? new UnitDouble(newCoord, unit) : coupledCoord);
			}
			return val;
		}
		
		/**
		 * Used to compute specified coordinates.  The computed coordinate is clamped to the coupled coordinate,
		 * so the min/max points do not flip.
		 */
		private UnitDouble getNewCoordinateG(UnitDouble origCoord, UnitDouble coupledCoord, double newCoord, int posMask) {
			// Mirror of getNewCoordinateL: with min.x at 0 and X_POS set, x=5 gives 5 while x=-1
			// gives min.x.
			UnitDouble val = origCoord;
			if((d_affectedFacesMask & posMask) > 0) {
				final Unit unit = Geometry.GEOM_LENGTH_UNIT;
				val = (newCoord > coupledCoord.getValue(unit) ? new UnitDouble(newCoord, unit) : coupledCoord);
			}
			return val;
		}
	}

	/**
	 * The manipulator is built with one object, so this is that object: the original, or its
	 * temporary clone while a modifying grip is active. With no objects the iterator throws
	 * NoSuchElementException.
	 */
	public AAlignedFDSObject getRepresentativeObject() {
		return getRepresentativeObjects().iterator().next();
	}
}
