package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/*
 * Notes:
 * 
 * Plane is represented by an equation:
 *    Ax + By + Cz + D = 0
 * where:
 *    A, B, C are the normal components.
 *    D is the plane's offset
 *    x, y, and z are coordinates on the plane.   
 *   
 * Plane's components are arranged in this Vector4d order:
 *    [x, y, z, w]  // w is where we store D
 */

public class Plane3d implements Serializable
{
   static final long serialVersionUID = 1L;

   /**
    * Public and mutable. The normal is unit length only when built from points or by transformBy.
    */
   public double x; 
   public double y;
   public double z; 
   public double w; // w is where we store D

   public Plane3d()
   {  }
   
   public Plane3d( Plane3d that )
   {
      this( that.x, that.y, that.z, that.w );
   }
   
   /**
    * @param X
    * @param Y
    * @param Z
    * @param W
    */
   public Plane3d( double X, double Y, double Z, double W)
   {
      set(X, Y, Z, W);
   }
   
   /**
    * 
    * @param normal
    * @param pt
    */
   public Plane3d( Vector3d normal, Point3d pt )
   {
      x = normal.x;
      y = normal.y;
      z = normal.z;
      // The normal is used as given, without normalizing; D = -(n·pt). Example: normal (0,0,2) and
      // pt (0,0,3) give w = -6.
      w = calcD(normal, pt);
   }
   

   
   /**
    * The normal is (p1 - p0) x (p2 - p0), normalized.
    * @param p0
    * @param p1
    * @param p2
    */
   public Plane3d( Point3d p0, Point3d p1, Point3d p2 )
   {
      set( p0, p1, p2 );
   }
   
   /**
    * Uses the first three points; the normal is
    * (points[1] - points[0]) x (points[2] - points[0]), normalized.
    * @param points
    */  
   public Plane3d(Point3d... points)
   {
      assert(points.length >= 3);
      this.set(points[0], points[1], points[2]);
   }
   
   /**
    * Calculate the plane through three points. The normal is
    * u x v with u = p1 - p0 and v = p2 - p0, normalized, and
    * D = -(normal . p0).
    *    
    * @param p0
    * @param p1
    * @param p2
    */
   public void set( Point3d p0, Point3d p1, Point3d p2 )
   {
      Vector3d vecU = new Vector3d();
      vecU.sub(p1, p0);
      
      Vector3d vecV = new Vector3d();
      vecV.sub(p2, p0);
      
      Vector3d vecUcrossV = new Vector3d();
      vecUcrossV.cross(vecU, vecV);
      // Point order sets the side of the normal: swapping p1 and p2 negates all four components.
      vecUcrossV.normalize();

      x = vecUcrossV.x; 
      y = vecUcrossV.y;
      z = vecUcrossV.z;
           
      w = calcD(vecUcrossV, p0);
   }
   
   public void set(Vector4d that)
   {
      this.set(that.x, that.y, that.z, that.w);
   }
   
   public void set(Plane3d that)
   {
      this.set( that.x, that.y, that.z, that.w);
   }
   
   public void set( double X, double Y, double Z, double W)
   {
      x = X;
      y = Y;
      z = Z;
      w = W;
   }
   
   public Vector4d toVec4d()
   {
      return new Vector4d(x, y, z, w);
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if(!(obj instanceof Plane3d)) return false;
      Plane3d that = (Plane3d)obj;
      // Checked after instanceof, so a null argument returns false.
      if(this == that) return true;
                        
      return this.x == that.x 
         && this.y == that.y
         && this.z == that.z
         && this.w == that.w;
   }
   
   @Override
   public int hashCode()
   {
      // Adding 0.0 maps -0.0 to 0.0, matching equals, which compares with ==.
      return java.util.Arrays.hashCode(new double[] { x + 0.0, y + 0.0, z + 0.0, w + 0.0 });
   }
   
   /**
    * 
    * @param that
    * @param tol
    * @return true if equal
    */
   public boolean epsilonEquals(Plane3d that, double tol)
   {
      if(this == that) return true;
      
      //get substractions 
      double xDiff = Math.abs(this.x - that.x);
      double yDiff = Math.abs(this.y - that.y);
      double zDiff = Math.abs(this.z - that.z);
      double wDiff = Math.abs(this.w - that.w);
      
      //get the largest
      double largest = xDiff; 
      if(yDiff > largest) largest = yDiff;
      if(zDiff > largest) largest = zDiff;
      if(wDiff > largest) largest = wDiff;
      
      // The largest component difference must not exceed tol. A plane and its negation describe
      // one plane yet compare unequal.
      if(largest <= tol) return true;
      else return false;
   }
   
   /* look at element values */
   
   // - just returns the 1st three of the four
   //   components as a Vector3d
   public Vector3d getNormal()
   {
      return new Vector3d(x, y, z);
   }
   
   // - just copies the 1st three of the four
   //   components into the passed in Vector3d
   public void getNormal(Vector3d output)
   {
      output.x=x;
      output.y=y;
      output.z=z;
   }
   
   private static double calcD(Vector3d normal, Point3d p0)
   {
      return -(normal.x*p0.x) - (normal.y*p0.y) - (normal.z*p0.z);
   }
   
   public double distance( Point3d pnt )
   {
      // Divides by the normal's length, so it also works with unnormalized normals and never
      // returns a negative value. Example: plane (0,0,2,-6) and point (0,0,5) give |10-6|/2 = 2.
      double numerator = java.lang.Math.abs( dot( pnt.x, pnt.y, pnt.z ) );
      double denominator = java.lang.Math.sqrt(x*x + y*y + z*z);
      return numerator/denominator;
   }
   
   public Point3d projectOntoPlane(Point3d point)
   {
      double d = dot(point);
      Point3d result = new Point3d(point);
      // Subtracts n·d with no division, so the result lies on the plane only for a unit normal.
      result.x -= (x*d);
      result.y -= (y*d);
      result.z -= (z*d);
      return result;
   }
   
   public double dot( Point3d pnt )
   {
      return (x*pnt.x) + (y*pnt.y) + (z*pnt.z) + w;
   }
   
   public double dot( double fX, double fY, double fZ )
   {
      return (x*fX) + (y*fY) + (z*fZ) + w;
   }
   
   @Override
   public String toString()
   {
      return "(" + x + ", " + y + ", " + z + ", " + w + ")";
   }
   
   public Plane3d transformBy(Matrix4d transform)
   {
      // For a unit normal, -w·n is the plane point nearest the origin. The normal is transformed
      // as a direction, so translation moves only the point.
      Point3d p = new Point3d(-x*w, -y*w, -z*w);
      Vector3d n = new Vector3d(x, y, z);
      transform.transform(p);
      transform.transform(n);
      n.normalize();
      return new Plane3d(n, p);
   }
}
