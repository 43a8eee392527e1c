/*
 * Axis-aligned bounding box kept as six doubles and widened by adding points or other boxes. The
 * no-argument constructor starts inverted, with min at Double.MAX_VALUE and max at
 * -Double.MAX_VALUE, so the first add sets both bounds and isValid stays false until then.
 * ensureValidSize turns leftover sentinel sides and a zero-size box into a box with volume, and
 * cull tests whether a point is strictly inside.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.theUtil;

public class AABox implements Serializable
{
   static final long serialVersionUID = 1L;


   private double d_minx;
   private double d_miny;
   private double d_minz;
   private double d_maxx;
   private double d_maxy;
   private double d_maxz;
   

   /**
    * Every real coordinate is below these mins and above these maxes, so one added point makes the
    * box exactly that point.
    */
   public AABox()
   {
      this(
         Double.MAX_VALUE,
         Double.MAX_VALUE,
         Double.MAX_VALUE,
         -Double.MAX_VALUE,
         -Double.MAX_VALUE,
         -Double.MAX_VALUE);
   }
   
   /**
    * Copies the coordinates with no ordering check; a min above the max on any axis leaves isValid
    * false.
    */
   public AABox(Point3d min, Point3d max)
   {
      set(min, max);
   }
   
   public AABox(double minx, double miny, double minz, double maxx, double maxy, double maxz)
   {
      d_minx = minx;
      d_miny = miny;
      d_minz = minz;
      d_maxx = maxx;
      d_maxy = maxy;
      d_maxz = maxz;
   }
   
   public boolean isValid()
   {
      return (d_minx <= d_maxx && d_miny <= d_maxy && d_minz <= d_maxz);
   }
   
   public void set(Point3d p0, Point3d p1)
   {
      d_minx = p0.x;
      d_miny = p0.y;
      d_minz = p0.z;
      d_maxx = p1.x;
      d_maxy = p1.y;
      d_maxz = p1.z;
   }
   
   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer("AABox{");
      buf.append(getMin().toString() + " --> ");
      buf.append(getMax().toString() + "}");
      return buf.toString();
   }
   
   public Point3d getMin()
   {
      return new Point3d(d_minx, d_miny, d_minz); 
   }
   
   public Point3d getMax()
   {
      return new Point3d(d_maxx, d_maxy, d_maxz);
   }
   
   public double getMinX()
   {
      return d_minx;
   }
   
   public double getMinY()
   {
      return d_miny;
   }
   
   public double getMinZ()
   {
      return d_minz;
   }
   
   public double getMaxX()
   {
      return d_maxx;
   }
   
   public double getMaxY()
   {
      return d_maxy;
   }
   
   public double getMaxZ()
   {
      return d_maxz;
   }
   
   /**
    * Componentwise union; merging a default box that was never added to changes nothing, because
    * its sentinels never win a comparison.
    */
   public void add(AABox box)
   {
      if(box.d_minx < d_minx) d_minx = box.d_minx;
      if(box.d_maxx > d_maxx) d_maxx = box.d_maxx;
      
      if(box.d_miny < d_miny) d_miny = box.d_miny;
      if(box.d_maxy > d_maxy) d_maxy = box.d_maxy;
      
      if(box.d_minz < d_minz) d_minz = box.d_minz;
      if(box.d_maxz > d_maxz) d_maxz = box.d_maxz;
   }
   
   public void add(Point3d... points)
   {
      for (Point3d p : points) add(p);
   }
   
   /**
    * Each axis can move one bound, or both bounds for the very first point. Example: adding
    * (1,2,3) and then (-1,5,0) to a default box gives min (-1,2,0) and max (1,5,3).
    */
   public void add(Point3d p)
   {
      if(p.x < d_minx)
         d_minx = p.x;
      if(p.x > d_maxx)
         d_maxx = p.x;
      
      if(p.y < d_miny)
         d_miny = p.y;
      if(p.y > d_maxy)
         d_maxy = p.y;
      
      if(p.z < d_minz)
         d_minz = p.z;
      if(p.z > d_maxz)
         d_maxz = p.z;      
   }
   
   /**
    * Lowers only the min corner, so on a default box the max corner stays at its sentinel.
    */
   public void addForMin(Point3d p)
   {
      if(p.x < d_minx)
         d_minx = p.x;
      
      if(p.y < d_miny)
         d_miny = p.y;
      
      if(p.z < d_minz)
         d_minz = p.z;      
   }
   
   /**
    * Raises only the max corner; it is the counterpart of addForMin.
    */
   public void addForMax(Point3d p)
   {
      if(p.x > d_maxx)
         d_maxx = p.x;
      
      if(p.y > d_maxy)
         d_maxy = p.y;
      
      if(p.z > d_maxz)
         d_maxz = p.z;      
   }
   
   /**
    * Modifies this box and returns it. A side still at its sentinel becomes -minThickness or
    * +minThickness, so a default box given 0.5 becomes -0.5 to 0.5 on each axis.
    */
   public AABox ensureValidSize(double minThickness)
   {
      // first fill in any 'infinite' sides
      Point3d pmin = getMin();
      Point3d pmax = getMax();
         
      if(pmin.x == Double.MAX_VALUE)
         pmin.x = -minThickness;

      if(pmax.x == -Double.MAX_VALUE)
         pmax.x = minThickness;
      
      if(pmin.y == Double.MAX_VALUE)
         pmin.y = -minThickness;

      if(pmax.y == -Double.MAX_VALUE)
         pmax.y = minThickness;
      
      if(pmin.z == Double.MAX_VALUE)
         pmin.z = -minThickness;

      if(pmax.z == -Double.MAX_VALUE)
         pmax.z = minThickness;        
      
      // then make sure box has volume       
      Vector3d p2s = new Vector3d();
      p2s.sub(pmax, pmin);
   
      // Padding applies only when all three extents are zero: a point box at (2,2,2) with
      // thickness 1 grows to (1,1,1)-(3,3,3), while a flat box with one zero extent is kept as it
      // is.
      if (p2s.x == 0 && p2s.y == 0 && p2s.z == 0)
      {
         pmin.sub(new Point3d(minThickness, minThickness, minThickness));
         pmax.add(new Point3d(minThickness, minThickness, minThickness));
      }
      
      this.set(pmin, pmax);
      return this;
   }
   
   /**
    * Performs AABB culling.
    * 
    * @param point
    * 
    * @return true if the point lies strictly inside the box.
    */
   public boolean cull(Point3d point)
   {
      // The comparisons include equality, so a point on a face counts as outside.
      if (point.x <= d_minx || point.x >= d_maxx) return false;
      if (point.y <= d_miny || point.y >= d_maxy) return false;
      if (point.z <= d_minz || point.z >= d_maxz) return false;
      
      return true;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if(!(obj instanceof AABox)) return false;
      AABox box = (AABox)obj;
      return (d_minx == box.d_minx)
            && (d_miny == box.d_miny)
            && (d_minz == box.d_minz)
            && (d_maxx == box.d_maxx)
            && (d_maxy == box.d_maxy)
            && (d_maxz == box.d_maxz);
   }
   
   @Override
   public int hashCode()
   {
      // Hashes the sum of the six coordinates, so equal boxes hash alike, and different boxes with
      // the same sum collide.
      return theUtil.hashCode(d_minx + d_miny + d_minz + d_maxx + d_maxy + d_maxz);
   }

}
