package eltabex.mv.manipulators;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import eltabex.domain.geom.IManipulatable;

import melvotra.geometry.Intersections;
import melvotra.geometry.Util;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;
import melvotra.util.theUtil;

/**
 * A grip that moves on a circle in the plane normal to the axis, centred at the handle location.
 * The arm length always equals the distance from the handle.
 */
public class RotationalHandleGrip<T extends IManipulatable> extends AbstractHandleGrip<T> {
	private final Vector3d d_rotAxis;
	private final Vector3d d_armature;
	private final Set<IArmModifiedListener<T>> d_listeners;

	public RotationalHandleGrip(IHandle<T> attachObj, Vector3d rotAxis, Vector3d armature,
			double distFromAttachedObject) {
		super(attachObj);
		d_rotAxis = new Vector3d(rotAxis);
		d_armature = new Vector3d(armature);
		this.setDistFromHandle(distFromAttachedObject);
		d_listeners = new theHashSet<IArmModifiedListener<T>>(new PtrHasher());
	}

	public void addArmModifiedListener(IArmModifiedListener<T> l) {
		d_listeners.add(l);
	}

	@Override
	public double getPixelDistFromHandle() {
		return 50;
	}

	@Override
	public void setDistFromHandle(double distFromHandle) {
		super.setDistFromHandle(distFromHandle);
		// Keeps the arm's direction and rescales it to the new length.
		d_armature.normalize();
		d_armature.scale(distFromHandle);
	}

	@Override
	public Point3d getLocation() {
		final Point3d loc = new Point3d();
		loc.add(this.getAttachedHandle().getLocation(), d_armature);
		return loc;
	}

	/**
	 * Returns the current grip location relative to the attached object
	 */
	public Vector3d getArm() {
		// Returns the live vector, not a copy. Callers that keep it must copy it.
		return d_armature;
	}

	public void setArm(Vector3d arm) {
		// Only the direction is taken. For example, arm (3,4,0) with distance 1 becomes
		// (0.6,0.8,0).
		d_armature.set(arm);
		d_armature.normalize();
		d_armature.scale(getDistFromHandle());
	}

	public Vector3d getAxis() {
		return d_rotAxis;
	}

	/**
	 * Also rotates the current arm so that the new rotation is around the same point on the object(arm will rotate
	 * around the object)
	 */
	public void setAxis(Vector3d rotAxis) {
		//axis-angle from old to new rot
		final Vector3d crossAxis = new Vector3d();
		// The arm is turned by the rotation that carries the old axis onto the new one. If the
		// axes are parallel or opposite, the cross product is zero and vecmath builds an identity
		// matrix, so the arm is left as is.
		crossAxis.cross(d_rotAxis, rotAxis);

		final double rotAngle = theUtil.angleBetweenNPIToPPI(crossAxis, d_rotAxis, rotAxis);
		final AxisAngle4d aa = new AxisAngle4d(crossAxis, rotAngle);
		final Matrix3d xform = new Matrix3d();
		xform.set(aa);
		xform.transform(d_armature); //apply the rotation to the arm, which will move the grip

		d_rotAxis.set(rotAxis);
	}

	@Override
	public Collection<Vector3d> getConstrainingDirections() {
		final Vector3d dir = new Vector3d();
		// Tangent of the circle at the grip.
		dir.cross(d_rotAxis, d_armature);
		dir.normalize();
		return Arrays.asList(dir);
	}

	private Vector4d getPlane() {
		// The plane passes through the handle location with the axis as its normal.
		return Util.getPlane(d_rotAxis, this.getAttachedHandle().getLocation()); //plane on top of the attached object
	}

	/**
	 * This constrains WITHOUT snapping
	 */
	@Override
	public Point3d constrainPoint(Vector3d approxDragVec, Point3d mousePos) {
		// At the handle itself there is no direction for the arm.
		if (mousePos.equals(this.getAttachedHandle().getLocation()))
			return null;

		final Vector4d plane = getPlane();
		final Point3d interPlane = new Point3d();

		// Returns null when the drag ray does not meet the plane, for example when it runs
		// parallel to it.
		if (Intersections.linePlaneIntersection(interPlane, mousePos, approxDragVec, plane, 1e-9)) {
			//we've intersected with the rotational plane... now constrain to distance from current attached object:
			final Point3d attObjLoc = this.getAttachedHandle().getLocation();
			Vector3d objToMouse = new Vector3d(); //vector from attached obj to mouse position... use it as the arm
			// Pushes the hit point radially onto the circle. With the handle at the origin and
			// distance 1, a hit at (0,3,0) gives (0,1,0).
			objToMouse.sub(interPlane, attObjLoc);
			objToMouse.normalize();
			objToMouse.scale(this.getDistFromHandle());

			final Point3d rotPoint = new Point3d();
			rotPoint.add(attObjLoc, objToMouse);

			return rotPoint;
		}
		return null;
	}

	@Override
	public boolean modifyHandleLocation(Vector3d approxDragVec, Point3d mousePos) {
		return false; //handle may not modify
	}

	@Override
	public boolean modifyGripLocation(Vector3d approxDragVec, Point3d mousePos) {
		final Point3d rotPoint = this.constrainPoint(approxDragVec, mousePos);
		if(rotPoint == null)
			return false;

		final Point3d objPoint = this.getAttachedHandle().getLocation();

		// The constrained point already lies on the circle, so the arm keeps its length. Listeners
		// run only after the arm is updated.
		d_armature.sub(rotPoint, objPoint);
		for(IArmModifiedListener<T> l : d_listeners) {
			l.armatureChanged(this);
		}
		return true;
	}

	public interface IArmModifiedListener<T2 extends IManipulatable> {
		public void armatureChanged(RotationalHandleGrip<T2> c);
	}
}
