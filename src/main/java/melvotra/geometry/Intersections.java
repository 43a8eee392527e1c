package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public class Intersections
{
   /**
    * Default tolerance for floating-point comparisons; filters only very
    * small noise.
    */
   public static final double DBL_EPSILON = 1.0E-9;
   public static final Vector3d VEC_ZERO = new Vector3d(0,0,0);
   public static final Point3d PNT_ZERO = new Point3d(0,0,0);
   
   public static int compare(double d1, double d2)
   {
      return compare(d1, d2, DBL_EPSILON);
   }

   
   public static int compare(double d1, double d2, double epsilon)
   {
      // Values closer than epsilon compare equal. The exact check keeps equal infinities at 0,
      // because their difference is NaN.
      if(Math.abs(d1 - d2) < epsilon) return 0;
      if(d1 == d2) return 0;
      if(d1 > d2) return 1;
      return -1;
   }
   
    /**
    * @param intersection This is the point at which the line through p1 and
    *                     p2 intersects with the plane
    * @param p1           The point that defines the beginning of the line 
    *                     segment
    * @param p2           The point that defines the end of the line segment
    * @param planeEq      In the form ax+by+cz+w=0
    * @param epsilon      Tolerance used for comparing floating-point 
    * 
    * @return             True if the line is not parallel to the plane
    */
   public static boolean linePlaneIntersection(
         Point3d intersection, 
         Point3d p1, Point3d p2, 
         Vector4d planeEq, 
         double epsilon)
   {
      /* get the segment's parameters */
      Vector3d u = new Vector3d(); 
      u.sub(p2, p1);
      // Normalized so that the epsilon used by the parallel test applies to a cosine, not to the
      // segment's length.
      u.normalize();  
      return linePlaneIntersection(intersection, p1, u, planeEq, epsilon);
   }
   
   
   public static boolean linePlaneIntersection(
         Point3d intersection, 
         Point3d p0, Vector3d u, 
         Vector4d planeEq, 
         double epsilon)
   {
      Vector3d pn = new Vector3d(planeEq.x, planeEq.y, planeEq.z);
      double    D = planeEq.w;
      
      double     den;
      // n·u; near zero means the line runs parallel to the plane.
      den = u.x*pn.x + u.y*pn.y + u.z*pn.z;
   
      //check to see if the plane and the seg are parallel
      double compResult = compare(den, 0, epsilon);
      if(compResult == 0) return false; 
      
      double num;
      num =  D+pn.x*p0.x+planeEq.y*p0.y+planeEq.z*p0.z;

      // Solves plane(p0 + s·u) = 0, giving s = -(n·p0 + D)/(n·u). Example: plane (0,0,1,0), p0
      // (0,0,2), u (0,0,-1) give num 2, den -1, s 2, and the point (0,0,0).
      double     sI = -num / den; 
      
      intersection.x = p0.x +sI*u.x;
      intersection.y = p0.y +sI*u.y;
      intersection.z = p0.z +sI*u.z;
      return true;
   }
   
   
   public static boolean lineSegPolyIntersection(Point3d result, 
         Point3d pointA, Point3d pointB, 
         Vector3d planeNorm, Vector4d licPlane, 
         Point3d... polyPoints)
   {
      assert(polyPoints.length>=3);
      
      double crossPlaneA = Util.distance(pointA, licPlane);
      double crossPlaneB = Util.distance(pointB, licPlane);
      int signA = compare(crossPlaneA, 0);
      int signB = compare(crossPlaneB, 0);
      // A and B must lie on opposite sides. A point within DBL_EPSILON of the plane counts as the
      // non-negative side. planeNorm, not B-A, is the line direction passed on.
      if(signA >= 0 && signB >=0) return false;
      if(signA < 0 && signB < 0) return false;
      return linePolyIntersection(result, pointA, planeNorm, licPlane, polyPoints);
   }   
   
   /**
    * @param result The point at which the line intersects with plane
    * @param pointA Pt on line
    * @param planeNorm the line's direction
    * @param licPlane Plane equation in the form ax+by+cz+w=0
    * @param polyPoints
    * @return true if the line intersects the plane inside the polygon
    */
   public static boolean linePolyIntersection(
         Point3d result,
         Point3d pointA,
         Vector3d planeNorm,
         Vector4d licPlane,
         Point3d... polyPoints)
   {
      assert(polyPoints.length>=3);
      if(!linePlaneIntersection(result, pointA, planeNorm, licPlane, DBL_EPSILON)) return false;
      

      Vector3d vectorAC = new Vector3d();
      Vector3d vectorAB = new Vector3d();
      Vector3d liA = new Vector3d();
      Vector3d liB = new Vector3d();
      
      
      vectorAC.sub(result, polyPoints[0]); // vectorAC = vector from the first polygon point to the intersection point
      vectorAB.sub(polyPoints[1], polyPoints[0]); // vectorAB = first polygon edge
      
      // Inside test for a convex polygon: the cross product of each edge with the vector to the
      // point must keep one direction all the way round.
      liA.cross(vectorAB, vectorAC);
      //NOTE: if liA is ZERO, the intersection point lies on the edge's line
      if(isVecZero(liA)) return false;
      liA.normalize();
            
      // Starts at edge 1 because edge 0 seeded liA.
      for(int i=1; i<polyPoints.length; i++)
      {
         // Wraps the last edge back to point 0.
         int iPlusOne = (i+1)%polyPoints.length;
         
         vectorAC.sub(result, polyPoints[i]); // vectorAC = vector from polygon point i to the intersection point
         vectorAB.sub(polyPoints[iPlusOne], polyPoints[i]); // vectorAB = polygon edge starting at point i
         
         liB.cross(vectorAB, vectorAC);
         //NOTE: if liB is ZERO, the intersection point lies on the edge's line
         if(isVecZero(liB)) return false;
         liB.normalize();

         // A direction flip between consecutive edges means the point lies outside.
         if(liA.dot(liB) < 0) return false;
         
         liA.set(liB);
      }
            
      return true;
      
   }
   
   private static boolean isVecZero(Vector3d that)
   {
      // Componentwise test against DBL_EPSILON on unnormalized cross products, so the threshold
      // depends on edge lengths.
      return that.epsilonEquals(VEC_ZERO, DBL_EPSILON);
   }
   
   /**
    * 
    * @param pointA - Pt on line
    * @param vector - Vector parallel to Line
    * @param point - Pt to test
    * @param tol - maximum squared distance from the line
    * @return true if the point lies within tol of the line
    */
   public static boolean linePointIntersect(
         Point3d pointA,
         Vector3d vector,
         Point3d point,
         double tol)
   {
      Point3d closestPt = linePointProximity(pointA, vector, point);
      Vector3d between = new Vector3d();
      between.sub(point, closestPt);
      // tol is a squared distance; to allow a distance of 0.01, pass 1e-4.
      return (between.lengthSquared() <= tol);
   }
   
   /**
    * 
    * @param pointA - Pt on line
    * @param vector - Vector parallel to Line
    * @param pointC - Pt to test
    * @return the point on the line closest to pointC
    */
   public static Point3d linePointProximity(
         Point3d pointA,
         Vector3d vector,
         Point3d pointC)
   {
      Vector3d vectorAB = new Vector3d(vector);
      Vector3d vectorAC = new Vector3d();
      vectorAC.sub(pointC, pointA);
      
      // Scalar projection along the line, divided by the vector's squared length so any non-zero
      // vector works. Example: A (0,0,0), vector (1,0,0), C (3,4,0) give r 3 and the point (3,0,0).
      double r = vectorAB.dot(vectorAC) / vectorAB.lengthSquared();

      vectorAB.scale(r);
      Point3d linePoint = new Point3d();
      linePoint.add(pointA, vectorAB);

      return linePoint;
   }
   
   
   public static Point3d lineLineSegIntersection(
         Point3d pointA,
         Vector3d vecU,
         Point3d pointB,
         Point3d pointC,
         Vector3d vecV,
         double tol)
   {
      Point3d linePt = new Point3d();
      Point3d segPt = new Point3d();
      
      boolean noIntersection = !lineLineSegProximity(linePt, segPt, pointA, vecU, pointB, pointC, vecV);
      
      // Returns null for parallel lines, and below for closest points farther apart than
      // sqrt(tol).
      if(noIntersection) return null;
      
      //ok. so their is an intersection. make sure the linePt lies within tol range of the segPt
      
      Vector3d between = new Vector3d();
      between.sub(segPt, linePt);
      
      if(between.lengthSquared() <= tol)
      {
         return linePt;
      }else return null;
      
      
   }
   
   /**
    * closestLinePt = pointA + sCurve*vecU;
    * segLinePt = pointB + tCurve*V; 
    * 
    * @param closestLinePt -- return pass a null to ignore
    * @param closestSegPt -- return pass a null to ignore
    * @param lineA
    * @param vecU
    * @param pointB This is the point beginning of the Line Segment
    * @param pointC This is the point at the end of the line segment.
    *                B--->C marks the direction of the line segment
    * @param vecv
    * @return false if the lines are parallel
    */
   public static boolean lineLineSegProximity(Point3d closestLinePt
         , Point3d closestSegPt
         , Point3d lineA
         , Vector3d vecU
         , Point3d pointB
         , Point3d pointC
         , Vector3d vecv)
   {
      
      if(!lineLineProximity(closestLinePt, closestSegPt, lineA, vecU, pointB, vecv)) return false;
      if(closestSegPt != null) constrainPoint(closestSegPt, pointB, pointC, vecv);
            
      return true;
   }
   
   public static boolean lineLineProximity(Point3d closestLinePt
         , Point3d closestSegPt
         , Point3d lineA
         , Vector3d vecU
         , Point3d pointB
         , Vector3d vecV)
   {
      /* Finds the closest points between two 3D lines.
       * 
       * Input:  two 3D lines L1 (lineA, vecU) and L2 (pointB, vecV)
       *     
       * Return: false if the lines are parallel
       *
       */  
      Vector3d planeNormal = new Vector3d();
      Vector4d plane = null;
      
      planeNormal.cross(vecU, vecV);
      double mag = planeNormal.dot(planeNormal);
      // Parallel test on the squared length of U×V, using DBL_EPSILON.
      if(compare(mag, 0) == 0) return false; //lines are parallel
      
      if(closestLinePt!= null)
      {
         planeNormal.cross(vecU, vecV);
         // (U×V)×V is normal to the plane that holds line 2 and the common perpendicular; line 1
         // meets that plane at its closest point.
         planeNormal.cross(planeNormal, vecV);
         planeNormal.normalize();
         plane = Util.getPlane(planeNormal, pointB);
         linePlaneIntersection(closestLinePt, lineA, vecU, plane, DBL_EPSILON);
      }
      
      if(closestSegPt != null)
      {
         planeNormal.cross(vecU, vecV);
         // Same construction the other way round: this plane holds line 1, and line 2 meets it at
         // its closest point.
         planeNormal.cross(planeNormal, vecU);
         planeNormal.normalize();
         plane = Util.getPlane(planeNormal, lineA); 
         linePlaneIntersection(closestSegPt, pointB, vecV, plane, DBL_EPSILON);
      }
      
      return true;
   }
   
   // for a point P on a plane through V0 with normal n:
   // dot( n, (P - V0) ) = 0
   private static double dot(Vector3d n, Point3d p)
   {
      return (n.x * p.x + n.y * p.y + n.z * p.z);
   }
   
   public static void constrainPoint(Point3d pointToConstrain, Point3d Q, Point3d R, Vector3d v)
   {
      double dQ = dot(v, pointToConstrain);
      double dR0 = dot(v, Q);
      double dR1 = dot(v, R);

      // Compares positions projected on v. A point between the two ends is left unchanged;
      // otherwise it snaps to the nearer end.
      if (dQ < dR0 && dQ < dR1)
      {
         // point lies before both ends; snap to the nearer one
         if ((dR0 - dQ) < (dR1 - dQ))
         {
            pointToConstrain.set(Q);
         }
         else
         {
            pointToConstrain.set(R);
         }
      }
      else if (dQ > dR0 && dQ > dR1)
      {
         // point lies beyond both ends; snap to the nearer one
         if ((dQ - dR1) < (dQ - dR0))
         {
            pointToConstrain.set(R);
         }
         else
         {
            pointToConstrain.set(Q);
         }
      }
   }
}
