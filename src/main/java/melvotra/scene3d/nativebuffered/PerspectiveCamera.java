package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;

public class PerspectiveCamera extends Camera
{
   private static final double s_maxFOVRad = 2.9845130209103035;
   private static final double s_minFarClip = 10000;
   private static final double s_maxNearClip = 0.1;
   private double d_resetFovRad;
   private double d_fovRad;
   
   public PerspectiveCamera(Point3d position, Point3d reference, Vector3d up,
                            double nearClip, double farClip, double fovDeg) {
      super(position, reference, up, nearClip, farClip);
      // The constructor takes degrees, but everything stored after this is in radians. For
      // example, 90 degrees becomes about 1.5708.
      d_resetFovRad = Math.PI*fovDeg/180d;
      d_fovRad = d_resetFovRad;
      nativeConstructed(PerspectiveCamera.class);
   }
   
   public void writeNativeData(INativeStream stream) {
      super.writeNativeData(stream);
      // The field of view is written after the base camera fields, so it is the last value in this
      // object's stream.
      stream.writeDouble(d_fovRad);
   }
   
   public Class resolveNativeClass() {
      return PerspectiveCamera.class;
   }
   
   public void setFOV(double fovRad) {
      // This also replaces the reset value, so a later reset() keeps this angle.
      d_fovRad = d_resetFovRad = fovRad;
      markDirty();
   }
   
   public double getFOV() {
      return d_fovRad;
   }
   
   protected double getMinZoom() {
      return 0.25;
   }
   
   // calculates a new point for 'p' such that it is perspective correct when viewed
   // through the camera.  the view-z value of 'p' is preserved
   public Point3d constrainPointToView(Point3d p, Point3d x) {
      // Only p's view depth is used. x keeps its own view x and y and is moved to p's z.
      Point3d viewp = worldToView(p);
      Point3d viewx = worldToView(x);
      viewx.z = viewp.z;
      return viewToWorld(viewx);
   }
   
   public double calcScreenZValue(double viewZ) {
      // This maps viewZ = 2n to 0 and viewZ = n + f to 1. With n = 1 and f = 100, viewZ 2 gives 0
      // and 101 gives 1. A viewZ equal to n divides by zero and gives an infinite result.
      double n                    = getNearClip();
      double f                    = getFarClip();
      // get delta (negative) from near clip for origin plane of mapping transform
      double negDeltaFromNearClip = -(viewZ - n);
      
      // mapping from view Z range [-N,-F] to screen Z range [-1,1]
      // calculate the mapping transform components
      double m01 = -(-(n + f)/(f - n));
      double m11 = -2.0*n*f/(n - f);
      // apply the mapping transform to view Z
      double mappedViewZ = m01 + m11/negDeltaFromNearClip;
      
      
      
      // map to the range [0,1] and return that
      double result = 0.5*mappedViewZ + 0.5;
      
      return result;
   }
   
   public double getSubjectSize() {
      // This is the arc spanned by the field of view at the camera distance. For example, distance
      // 10 and 0.5 rad give 5.
      return  getDistance()*d_fovRad;
   }
   
   public void reset(AABox bbox, int w, int h) {
      
      super.reset(bbox, w, h);
      // The field of view is restored before the distance below, because that calculation reads
      // getFOV().
      d_fovRad = d_resetFovRad;
      
      // half the diagonal of the bbox is used as the subject size
      Vector3d c = new Vector3d();
      c.sub(bbox.getMax(), bbox.getMin());
      double subjectSize = c.length()*0.5;
      
      Point3d center = new Point3d();
      center.add(bbox.getMin(), bbox.getMax());
      center.scale(0.5);
      
      // This is the distance at which a sphere of radius subjectSize fits the view angle. A half
      // diagonal of 5 with a 60 degree FOV gives 5/sin(30°) = 10. A box whose min equals its max
      // gives 0, which puts the camera at its center.
      double viewDistance = subjectSize/Math.sin(getFOV()*0.5);
      
      Point3d pos = new Point3d();
      pos.add(center, new Point3d(0,0,viewDistance));
      setPosition(pos);
      setReference(center);
      
      setUpVector(0,1,0);
      
      // Near clip is capped at 0.1 and far clip is raised to at least 10000, so neither plane cuts
      // the bounding sphere along the view axis.
      double nearClip = viewDistance - subjectSize;
      if (s_maxNearClip < nearClip) nearClip = s_maxNearClip;
      double farClip = viewDistance + subjectSize;
      if (s_minFarClip > farClip) farClip = s_minFarClip;
      setNearClip(nearClip);
      setFarClip(farClip);
      
      markDirty();
   }

   public Vector3d getViewVector(Point3d pointOfInterest) {
      Vector3d result = new Vector3d();
      result.sub(pointOfInterest, getPosition());
      return result;
   }
}
