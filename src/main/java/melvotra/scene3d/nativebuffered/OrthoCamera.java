/*
 * Orthographic camera whose only extra state is the world-space height of the view. That height is
 * written to the native stream after the Camera fields. reset fits the whole camera to a box.
 * fitClipping and ensureVisible move the eye along its view axis and set the near and far planes
 * from points transformed into camera space.
 */
package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;

public class OrthoCamera extends Camera {
	
	/**
	 * The world-space height of the view; getSubjectSize also returns it.
	 */
	private double d_height;
	
	public OrthoCamera(Point3d position, Point3d reference,
			 Vector3d upVector, double nearClip, double farClip, double height) {
		super(position, reference, upVector, nearClip, farClip);
		d_height = height;
		nativeConstructed (OrthoCamera.class);
	}
	public void writeNativeData(INativeStream stream) {
		super.writeNativeData(stream);
		// The height follows the superclass fields, and the native reader must read them in the
		// same order.
		stream.writeDouble(d_height);
	}
	public Class resolveNativeClass() {
		return OrthoCamera.class;
	}

	public void setWorldHeight(double height) {
		d_height = height;
		markDirty();
	}
	public double getWorldHeight() {
		return d_height;
	}
	/**
	 * Returns the point on the line through constraint, along the view direction, that lies at the
	 * same view depth as point. For a camera at the origin looking along +z, point (3,4,10) and
	 * constraint (1,1,2) give a delta of 8 and the result (1,1,10).
	 */
	public Point3d constrainPointToView(Point3d point, Point3d constraint) {
		Point3d origin = getPosition();
		Vector3d viewVec = getViewVector();
		viewVec.normalize();
		Vector3d point_ = new Vector3d();
		point_.sub(point, origin);
		double pointDist = viewVec.dot(point_);
		Vector3d origin_ = new Vector3d();
		origin_.sub(constraint, origin);
		double delta = pointDist-viewVec.dot(origin_);
		Point3d result = new Point3d(viewVec);
		result.scale(delta);
		result.add(constraint);
		return result;
	}

	@Override
	public double calcScreenZValue(double zInCameraSpace) {
		// Despite its name, this holds 1/(far−near). The depth (−2z−(far+near))/(far−near) is
		// mapped from [−1,1] to [0,1]. With near 5 and far 15, z=−5 gives 0 and z=−15 gives 1, so
		// visible camera-space z is negative.
		double farMinusNear = 1.0 / (getFarClip() - getNearClip());
		double viewDepth = ((-2. * zInCameraSpace * farMinusNear + -(getFarClip() + getNearClip()) * farMinusNear));
		return 0.5*viewDepth+.5;
	}
	@Override
	public double getSubjectSize() {
		return d_height;
	}
	public void reset(AABox subjectBounds, int width, int height) {
		super.reset(subjectBounds, width, height);
		Point3d min = subjectBounds.getMin(), max = subjectBounds.getMax();
		Point3d points[] = new Point3d[8];
		points[0]=new Point3d(min.x, min.y, min.z);
		points[1]=new Point3d(min.x, min.y, max.z);
		points[2]=new Point3d(min.x, max.y, min.z);
		points[3]=new Point3d(min.x, max.y, max.z);
		points[4]=new Point3d(max.x, min.y, min.z);
		points[5]=new Point3d(max.x, min.y, max.z);
		points[6]=new Point3d(max.x, max.y, min.z);
		points[7]=new Point3d(max.x, max.y, max.z);
		// Matrix3d.transform changes each corner in place, taking it into camera-local axes.
		// Negating z makes larger values lie farther from the eye.
		final Matrix3d localTransform = getLocalTransformLHR();
		Point3d rectMin = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE),
				rectMax = new Point3d(-Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE);
		for (int i = 0; i < 8; ++i) { // step through points and determine max/min x, y, and z
			// transform each point
			localTransform.transform(points[i]);
			// z will have opposite sign, so min negative z is always max znear
			if (points[i].x < rectMin.x)
				rectMin.x = points[i].x;
			if (points[i].x > rectMax.x)
				rectMax.x = points[i].x;
			
			if (points[i].y < rectMin.y)
				rectMin.y = points[i].y;
			if (points[i].y > rectMax.y)
				rectMax.y = points[i].y;

			if (-points[i].z < rectMin.z)
				rectMin.z = -points[i].z;
			if (-points[i].z > rectMax.z)
				rectMax.z = -points[i].z;
		}
		Vector3d diff = new Vector3d();
		diff.sub(rectMax,rectMin);
		double worldHeight;
		// The height is chosen so the box fits the pixel aspect ratio. For example, extents 10 by
		// 4 at 800 by 600 give 4/10 < 0.75, so the height is 10*0.75=7.5, and the 10% margin makes
		// it 8.25.
		if (diff.y/diff.x >= height/(double)width)
			worldHeight = diff.y;
		else
			worldHeight = diff.x * (height/(double)width);
		worldHeight *= 1.1;
		Point3d adjRef = new Point3d();
		adjRef.add(min, max);
		adjRef.scale(.5); 
		Point3d projectedRef = adjRef;
		Point3d camPos = new Point3d();
		Vector3d viewVec = getViewVector();
		viewVec.normalize();
		// The eye sits diff.z/2+10 back from the box center along the view vector. With a depth of
		// 20 it is 20 back, so the box spans 10 to 30 from the eye, inside near 5 and far 35.
		camPos.scale(diff.z*.5+10, viewVec);
		camPos.sub(projectedRef, camPos);
		setWorldHeight(worldHeight);
		setPosition(camPos);
		setReference(adjRef);
		setNearClip(5);
		setFarClip(diff.z+15);
	}
	/**
	 * The corners are in the same order as in reset.
	 */
	private Point3d[] getBBPoints (AABox box) {
		Point3d points[] = new Point3d[8];
		Point3d min = box.getMin(), max = box.getMax();
		points[0]=new Point3d(min.x, min.y, min.z);
		points[1]=new Point3d(min.x, min.y, max.z);
		points[2]=new Point3d(min.x, max.y, min.z);
		points[3]=new Point3d(min.x, max.y, max.z);
		points[4]=new Point3d(max.x, min.y, min.z);
		points[5]=new Point3d(max.x, min.y, max.z);
		points[6]=new Point3d(max.x, max.y, min.z);
		points[7]=new Point3d(max.x, max.y, max.z);
		return points;
	}
	public void fitClipping (AABox box) {
		fitClipping (getBBPoints(box));
	}
	public void fitClipping(Point3d ... points) {
		// Inverted extremes let the points alone define the depth range.
		fitClipping (Double.MAX_VALUE, -Double.MAX_VALUE, points);
	}
	public void ensureVisible (AABox box) {
		ensureVisible (getBBPoints(box));
	}
	public void ensureVisible(Point3d ... points) {
		// Only need to make RHR transform
		final Matrix3d localTransform = super.getLocalTransformRHR();
		Point3d camPos = getPosition();
		localTransform.transform(camPos);
		double rectMax = camPos.z - 10; // back up 10
		// retain the same zrange as previously fit
		double rectMin = rectMax - (getFarClip() - getNearClip());
		fitClipping (rectMin, rectMax, points);
	}
	
	/**
	 * Points are transformed in place, so the caller's Point3d objects are left in camera
	 * coordinates. With assertions disabled an empty array just keeps the seeded range.
	 */
	protected void fitClipping (double rectMin, double rectMax, Point3d ... points) {
		assert (points.length > 0);
		Matrix3d localTransform = super.getLocalTransformRHR();
		for (Point3d point : points) {
			localTransform.transform(point); // now a RHR point in camera coords
			if (point.z < rectMin)
				rectMin = point.z;
			if (point.z > rectMax)
				rectMax = point.z;
		}
		Point3d camPos = getPosition();
		localTransform.transform(camPos);
		
		// We know the most negative z position (rectMin) of all points, camera needs to backup AT LEAST as far, but give a margin
		final double zrange = rectMax - rectMin;
		// The offset passed is minus the gap between the eye's z and rectMax+10. For example, an
		// eye z of 50 and a rectMax of 20 give −20.
		translateEye(0, 0, -(camPos.z-rectMax-10), true); // back up the distance from the closest point + margin
		setNearClip(5);
		// With near fixed at 5, a z range of 30 gives far 45.
		setFarClip(zrange+15); // set to zrange plus margin
	}
	public Vector3d getViewVector(Point3d pointOnPlane) {
		return getViewVector();
	}
}
