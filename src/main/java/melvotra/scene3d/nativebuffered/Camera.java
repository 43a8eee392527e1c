/*
 * Keeps a camera's eye position, reference (look-at) point, up vector, near and far clip distances
 * and a 2D zoom factor and centre, and mirrors them to a native counterpart. Every mutator edits
 * these fields and then calls markDirty, which flags the native copy for resending and notifies
 * registered observers. Orbit, rotate and eye-relative moves build a local frame from (pos − ref)
 * and the up vector. Projections between world, view, camera and screen spaces run natively: each
 * queues a call by a numeric id with the point's coordinates, then flushes and reads the doubles
 * the native side returned.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Observer;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.util.ObservableMediator;
import melvotra.util.theUtil;

public abstract class Camera extends ANativelyMirrored {
	
	/**
	 * Selectors for the axis argument of vecToPointAlongLocalAxis.
	 */
	public final static int LOCALAXIS_FORWARD = 0;
	public final static int LOCALAXIS_RIGHT = 1;
	public final static int LOCALAXIS_UP = 2;
	
	private final ObservableMediator d_observable = new ObservableMediator();
	private Point3d d_pos, d_ref;
	private Vector3d d_up;
	private double d_near, d_far, d_zoom;
	private Point2d d_zoomLoc;
	
	/**
	 * Subclasses override these bounds; zoom and zoomAboutPoint drop any request whose resulting
	 * factor falls outside [min, max].
	 */
	protected double getMinZoom() {
		return 0.0;
	}

	protected double getMaxZoom() {
		return Double.MAX_VALUE;
	}
	
	/**
	 * The points and vector are copied, so later changes to the caller's objects do not move the
	 * camera; zoom starts at 1 with its centre at the origin.
	 */
	public Camera(final Point3d pos, final Point3d ref, final Vector3d up,
			final double near, final double far) {
		d_pos = new Point3d(pos);
		d_ref = new Point3d(ref);
		d_up = new Vector3d(up);
		d_near = near;
		d_far = far;
		d_zoom = 1D;
		d_zoomLoc = new Point2d(0D, 0D);
		super.nativeConstructed(Camera.class);
	}
	
	@Override
	public void writeNativeData(final INativeStream into) {
		into.writeDoubles(d_pos.x, d_pos.y, d_pos.z);
		into.writeDoubles(d_ref.x, d_ref.y, d_ref.z);
		into.writeDoubles(d_up.x, d_up.y, d_up.z);
		into.writeDoubles(d_near, d_far);
		into.writeDoubles(d_zoom,  d_zoomLoc.x, d_zoomLoc.y);
	}

	@Override
	public Class resolveNativeClass() {
		return Camera.class;
	}
	

	public void addObserver(final Observer toAdd) {
		d_observable.addObserver(toAdd);
	}
	
	public void removeObserver(final Observer toRemove) {
		d_observable.deleteObserver(toRemove);
	}
	
	/**
	 * Keeps the eye where it is but faces +Y with +Z up: an eye at (2,3,4) ends with ref (2,4,4)
	 * and up (0,0,1).
	 */
	public void resetRotation() {
		final Vector3d eye = new Vector3d(d_pos);
		d_up.set(0D, 0D, 1D);
		d_ref.set(0D, 1D, 0D);
		d_pos.set(0D, 0D, 0D);
		d_ref.add(eye);
		d_pos.add(eye);
		markDirty();
	}
	
	/**
	 * Only the zoom factor and centre are reset here; the box and screen size are not read.
	 */
	public void reset(final AABox centerToBox, final int screenWidth,
			final int screenHeight) {
		d_zoom = 1D;
		d_zoomLoc.set(0D, 0D);
		markDirty();
	}
	
	/**
	 * Moves the eye around the reference point. The rotation axis mixes the camera's right, up and
	 * backward (ref-to-eye) unit directions weighted by dx, dy and dz, and dAngle is in degrees.
	 * The eye's offset from ref and the up vector are both rotated, so the distance to ref stays
	 * the same.
	 */
	public void orbit(final double dAngle, final double dx, final double dy,
			final double dz) {
		final Vector3d rightVec = new Vector3d();
		final Vector3d upVec = new Vector3d();
		final Vector3d viewVec = new Vector3d();
		viewVec.sub(d_pos, d_ref);
		upVec.set(d_up);
		// up × (pos − ref) equals (ref − pos) × up, the same right direction getRightVector
		// returns.
		rightVec.cross(upVec, viewVec);
		rightVec.normalize();
		upVec.normalize();
		viewVec.normalize();
		rightVec.scale(dx);
		upVec.scale(dy);
		viewVec.scale(dz);
		
		final Vector3d axisVec = new Vector3d(rightVec);
		axisVec.add(upVec);
		axisVec.add(viewVec);
		final AxisAngle4d aa = new AxisAngle4d(axisVec,
				dAngle * Math.PI / 180D);
		
		final Matrix3d rotMtx = new Matrix3d();
		rotMtx.set(aa);
		
		final Vector3d refVec = new Vector3d();
		refVec.sub(d_pos, d_ref);
		rotMtx.transform(refVec);
		d_pos.add(d_ref, refVec);
		rotMtx.transform(d_up);
		
		markDirty();
	}
	
	public void orbit(final double dAngle, final Vector3d dOrbit) {
		orbit(dAngle, dOrbit.x, dOrbit.y, dOrbit.z);
	}
	
	/**
	 * Turns the view direction about the eye: ref's offset from pos is rotated about the
	 * world-space axis dRot by dAngle degrees, and up turns with it.
	 */
	public void rotate(final double dAngle, final Vector3d dRot) {
		final AxisAngle4d aa = new AxisAngle4d(dRot, dAngle * Math.PI / 180D);
		final Matrix3d rotMtx = new Matrix3d();
		rotMtx.set(aa);
		final Vector3d refVec = new Vector3d();
		refVec.sub(d_ref, d_pos);
		rotMtx.transform(refVec);
		d_ref.add(d_pos, refVec);
		rotMtx.transform(d_up);
		markDirty();
	}
	
	public void rotate(final double dAngle, final double dx, final double dy,
			final double dz) {
		rotate(dAngle, new Vector3d(dx, dy, dz));
	}
	
	/**
	 * The offset is in world coordinates; with moveReference false only the eye moves, which
	 * changes the view direction.
	 */
	public void translateWorld(final Vector3d offset,
			final boolean moveReference) {
		d_pos.add(offset);
		if (moveReference)
			d_ref.add(offset);
		markDirty();
	}
	
	public void translateWorld(final double dx, final double dy,
			final double dz, final boolean moveReference) {
		translateWorld(new Vector3d(dx, dy, dz), moveReference);
	}
	
	/**
	 * Converts a camera-local offset (x right, y up, z back toward the eye, away from ref) to
	 * world space and adds it to the given point in place. The camera is not changed, so markDirty
	 * is not called. Example: offset (0,0,1) moves the point one unit along ref → eye.
	 */
	public void translateEye(final Point3d point, final Vector3d offset) {
		final Vector3d rightVec = new Vector3d();
		final Vector3d upVec = new Vector3d();
		final Vector3d viewVec = new Vector3d();
		viewVec.sub(d_pos, d_ref);
		upVec.set(d_up);
		rightVec.cross(upVec, viewVec);
		rightVec.normalize();
		upVec.normalize();
		viewVec.normalize();
		rightVec.scale(offset.x);
		upVec.scale(offset.y);
		viewVec.scale(offset.z);
		
		final Vector3d newOff = new Vector3d(0D, 0D, 0D);
		newOff.add(rightVec);
		newOff.add(upVec);
		newOff.add(viewVec);
		
		point.add(newOff);
	}

	/**
	 * Same conversion as the point form, applied to the eye and optionally to ref; moving both
	 * keeps the view direction.
	 */
	public void translateEye(final Vector3d offset,
			final boolean moveReference) {
		final Vector3d rightVec = new Vector3d();
		final Vector3d upVec = new Vector3d();
		final Vector3d viewVec = new Vector3d();
		viewVec.sub(d_pos, d_ref);
		upVec.set(d_up);
		rightVec.cross(upVec, viewVec);
		rightVec.normalize();
		upVec.normalize();
		viewVec.normalize();
		rightVec.scale(offset.x);
		upVec.scale(offset.y);
		viewVec.scale(offset.z);
		
		final Vector3d newOff = new Vector3d(0D, 0D, 0D);
		newOff.add(rightVec);
		newOff.add(upVec);
		newOff.add(viewVec);
		
		d_pos.add(newOff);
		if (moveReference)
			d_ref.add(newOff);
		
		markDirty();
	}
	
	public void translateEye(final double dx, final double dy,
			final double dz, final boolean moveReference) {
		translateEye(new Vector3d(dx, dy, dz), moveReference);
	}
	
	/**
	 * Scales zoom by amt and moves the zoom centre toward the given point: new centre = point −
	 * (point − old centre) / amt. Example: old centre (0,0), point (10,0), amt 2 gives (10,0) −
	 * (5,0) = (5,0).
	 */
	public void zoomAboutPoint(double amt, Point2d zoomLoc) {
		double tmpZoom = d_zoom * amt;
		if (tmpZoom < getMinZoom() || tmpZoom > getMaxZoom())
			return;
		d_zoom = tmpZoom;
		amt = 1D / amt;
		final Vector2d tmpVal = new Vector2d();
		tmpVal.sub(zoomLoc, d_zoomLoc);
		tmpVal.scale(amt);
		d_zoomLoc.sub(zoomLoc, tmpVal);
		markDirty();
	}
	
	/**
	 * Unlike zoomAboutPoint, the centre jumps straight to zoomLoc.
	 */
	public void zoom(final double amt, final Point2d zoomLoc) {
		double tmpZoom = d_zoom * amt;
		if (tmpZoom < getMinZoom() || tmpZoom > getMaxZoom())
			return;
		d_zoom = tmpZoom;
		d_zoomLoc.set(zoomLoc);
		markDirty();
	}
	
	public double getZoom() {
		return d_zoom;
	}
	
	/**
	 * Returns the internal point, not a copy; editing it changes the camera without calling
	 * markDirty.
	 */
	public Point2d getZoomLoc() {
		return d_zoomLoc;
	}
	
	public void setPosition(final Point3d a_pos) {
		d_pos.set(a_pos);
		markDirty();
	}
	
	public void setPosition(final double x, final double y, final double z) {
		d_pos.set(x, y, z);
		markDirty();
	}
	
	/**
	 * The position, reference and up getters return copies, so changes to them never reach the
	 * camera.
	 */
	public Point3d getPosition() {
		return new Point3d(d_pos);
	}
	
	public void setReference(final Point3d a_ref) {
		d_ref.set(a_ref);
		markDirty();
	}
	
	public void setReference(final double x, final double y, final double z) {
		d_ref.set(x, y, z);
		markDirty();
	}

	public Point3d getReference() {
		return new Point3d(d_ref);
	}	
	
	public void setUpVector(final Vector3d a_up) {
		d_up.set(a_up);
		markDirty();
	}
	
	public void setUpVector(final double x, final double y, final double z) {
		d_up.set(x, y, z);
		markDirty();
	}
	
	public Vector3d getUpVector() {
		return new Vector3d(d_up);
	}
	
	public void setNearClip(final double clip) {
		d_near = clip;
		markDirty();
	}
	
	public double getNearClip() {
		return d_near;
	}
	
	public void setFarClip(final double clip) {
		d_far = clip;
		markDirty();
	}	
	
	public double getFarClip() {
		return d_far;
	}
	
	public Vector3d getViewVector() {
		final Vector3d view = new Vector3d();
		view.sub(d_ref, d_pos);
		return view;
	}
	
	/**
	 * view × up with view = ref − pos; the result is not normalized.
	 */
	public Vector3d getRightVector() {
		final Vector3d up = getUpVector();
		final Vector3d view = getViewVector();
		final Vector3d right = new Vector3d();
		right.cross(view, up);
		return right;
	}
	
	public double getDistance() {
		return getViewVector().length();
	}
	
	/**
	 * Plane through the eye whose normal is the unit view direction, as (a,b,c,d) with d = −pos·n.
	 * Example: eye (0,0,5) looking at the origin gives n (0,0,−1) and d 5, so −z + 5 = 0.
	 */
	public Vector4d getViewPlane() {
		final Vector3d viewVec = getViewVector();
		viewVec.normalize();
		final Point3d pos = getPosition();
		final double offset = (-1D * pos.x * viewVec.x) +
				(-1D * pos.y * viewVec.y) +
				(-1D * pos.z * viewVec.z);
		return new Vector4d(viewVec.x, viewVec.y, viewVec.z, offset);
	}
	
	/**
	 * Projects (dest − eye) onto the chosen unit axis. Example: forward axis (0,0,−1), eye at
	 * origin, dest (1,2,−3) gives dot 3 and result (0,0,−3). An unknown axis fails the assertion;
	 * with assertions off the axis stays zero, so the result is the zero vector.
	 */
	public Vector3d vecToPointAlongLocalAxis(final Point3d dest,
			final int axis) {
		final Vector3d axisVec = new Vector3d();
		switch (axis) {
		case LOCALAXIS_FORWARD:
			axisVec.normalize(getViewVector());
			break;
			
		case LOCALAXIS_RIGHT:
			axisVec.normalize(getRightVector());
			break;
			
		case LOCALAXIS_UP:
			axisVec.normalize(getUpVector());
			break;
			
		default:
			assert false;
		}
		final Vector3d tmp = new Vector3d();
		tmp.sub(dest, getPosition());
		axisVec.scale(tmp.dot(axisVec));
		return axisVec;
	}
	
	/**
	 * Rows are unit right, up and view vectors, so multiplying a direction yields its components
	 * along them. Up is normalized but not re-orthogonalized against the view.
	 */
	public Matrix3d getLocalTransformLHR() {
		final Vector3d upVec = getUpVector();
		upVec.normalize();
		final Vector3d rtVec = getRightVector();
		rtVec.normalize();
		final Vector3d viewVec = getViewVector();
		viewVec.normalize();
		return new Matrix3d(
				rtVec.x, rtVec.y, rtVec.z,
				upVec.x, upVec.y, upVec.z,
				viewVec.x, viewVec.y, viewVec.z
				);
	}
	
	/**
	 * Negates the third row so local z points backward, away from ref.
	 */
	public Matrix3d getLocalTransformRHR() {
		final Matrix3d tmp = getLocalTransformLHR();
		tmp.m20 = -tmp.m20;
		tmp.m21 = -tmp.m21;
		tmp.m22 = -tmp.m22;
		return tmp;
	}
	
	public abstract Point3d constrainPointToView(Point3d point, Point3d dest);
	
	public abstract Vector3d getViewVector(Point3d dest);
	
	/**
	 * setChanged has to come before notifyObservers for observers to be told.
	 */
	protected void markDirty() {
		super.markNativeDirty();
		d_observable.setChanged();
		d_observable.notifyObservers();
	}
	
	public abstract double calcScreenZValue(double screenPixelError);
	
	public abstract double getSubjectSize();
	
	/**
	 * Only rotates the point into the local axes; the eye position is not subtracted first.
	 */
	public Point3d worldToLocal(final Point3d point) {
		final Matrix3d mtx = getLocalTransformRHR();
		final Point3d ret = new Point3d(point);
		mtx.transform(ret);
		return ret;
	}
	
	private final static int method_worldToView = 0;
	/**
	 * The point is lifted to w = 1, sent natively and converted back with theUtil.p4dTo3d.
	 */
	public Point3d worldToView(final Point3d point) {
		return theUtil.p4dTo3d(worldToView(new Point4d(point.x, point.y, point.z, 1D)));
	}
	public Point4d worldToView(final Point4d homoPoint) {
		Native.manager.execMethod(Camera.class, this, method_worldToView,
				homoPoint.x, homoPoint.y, homoPoint.z, homoPoint.w);
		return readP4d();
	}
	
	private final static int method_viewToWorld = 1;
	public Point3d viewToWorld(final Point3d point) {
		return theUtil.p4dTo3d(viewToWorld(new Point4d(point.x, point.y, point.z, 1D)));
	}
	public Point4d viewToWorld(final Point4d homoPoint) {
		Native.manager.execMethod(Camera.class, this, method_viewToWorld,
				homoPoint.x, homoPoint.y, homoPoint.z, homoPoint.w);
		return readP4d();
	}
	
	private final static int method_worldToScreen = 2;
	public Point3d worldToScreen(final Point3d point) {
		return worldToScreen(new Point4d(point.x, point.y, point.z, 1D));
	}
	public Point3d worldToScreen(final Point4d homoPoint) {
		Native.manager.execMethod(Camera.class, this, method_worldToScreen,
				homoPoint.x, homoPoint.y, homoPoint.z, homoPoint.w);
		return readP3d();
	}
	
	private final static int method_screenToWorld = 3;
	public Point3d screenToWorld(final Point3d point) {
		Native.manager.execMethod(Camera.class, this, method_screenToWorld,
				point.x, point.y, point.z);
		return readP3d();
	}
	/**
	 * Uses dest's screen depth as the depth for the pixel-span measurement below.
	 */
	public double screenToWorld(final double pixelError,
			final Point3d dest) {
		return screenToWorld(pixelError, worldToScreen(dest).z);
	}
	/**
	 * Unprojects two screen points pixelError apart in x at the same depth and returns their world
	 * distance: how large that many pixels are in world units at that depth.
	 */
	public double screenToWorld(final double pixelError,
			final double zScreen) {
		final Point3d tmp1 = new Point3d(pixelError, 0D, zScreen);
		final Point3d tmp2 = new Point3d(0D, 0D, zScreen);
		return screenToWorld(tmp1).distance(screenToWorld(tmp2));
	}
	
	private final static int method_viewToScreen = 4;
	public Point3d viewToScreen(final Point4d homoPoint) {
		Native.manager.execMethod(Camera.class, this, method_viewToScreen,
				homoPoint.x, homoPoint.y, homoPoint.z, homoPoint.w);
		return readP3d();
	}
	public Point3d viewToScreen(final Point3d point) {
		return viewToScreen(new Point4d(point.x, point.y, point.z, 1D));
	}
	
	private final static int method_screenToView = 5;
	public Point3d screenToView(final Point3d point) {
		Native.manager.execMethod(Camera.class, this, method_screenToView,
				point.x, point.y, point.z);
		return readP3d();
	}
	/**
	 * Same two-point measure in view space, at screen depth 0.
	 */
	public double screenToView(final double pixelSize) {
		return screenToView(new Point3d(pixelSize, 0D, 0D)).distance(
				screenToView(new Point3d(0D, 0D, 0D)));
	}
	
	private final static int method_worldToCamera = 6;
	public Point3d worldToCamera(final Point3d homoPoint) {
		return theUtil.p4dTo3d(worldToCamera(new Point4d(homoPoint.x,
				homoPoint.y, homoPoint.z, 1D)));
	}
	public Point4d worldToCamera(final Point4d homoPoint) {
		Native.manager.execMethod(Camera.class, this, method_worldToCamera,
				homoPoint.x, homoPoint.y, homoPoint.z, homoPoint.w);
		return readP4d();
	}
	
	private final static int method_screenToCamera = 7;
	public Point3d screenToCamera(final Point3d point) {
		Native.manager.execMethod(Camera.class, this, method_screenToCamera,
				point.x, point.y, point.z);
		return readP3d();
	}
	
	// Reads the result of the last native call as a 3D point
	private static Point3d readP3d() {
		// Flushes queued native calls so the result of the preceding execMethod is ready before
		// reading.
		Native.manager.flush();
		final double[] buf = new double[3];
		Native.manager.readDoubles(buf);
		return new Point3d(buf);
	}
	
	// Reads the result of the last native call as a homogeneous point
	private static Point4d readP4d() {
		Native.manager.flush();
		final double[] buf = new double[4];
		Native.manager.readDoubles(buf);
		return new Point4d(buf);
	}
	
	private final static int method_reset = 8;
}
