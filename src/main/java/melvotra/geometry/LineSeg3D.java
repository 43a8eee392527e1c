/*
 * A 3D segment running from a first to a second endpoint, held as six final doubles. The
 * constructors copy coordinates from raw values, from two points or from another segment, and
 * getP1 and getP2 build a new Point3d on each call.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.util.theUtil;

/**
 * 3D Line Segment
 * 
 */
public class LineSeg3D implements Serializable
{
   static final long serialVersionUID = 1L;
   
   public final double p1x;   
   public final double p1y;
   public final double p1z;
   
   public final double p2x;
   public final double p2y;
   public final double p2z;
   
   public LineSeg3D(double xp1, double yp1, double zp1, double xp2, double yp2, double zp2)
   {
      p1x=xp1;
      p1y=yp1;
      p1z=zp1;
      p2x=xp2;
      p2y=yp2;
      p2z=zp2;
   }
   
   public LineSeg3D(Point3d pointp1, Point3d pointp2)
   {
      this(pointp1.x, pointp1.y, pointp1.z, pointp2.x, pointp2.y, pointp2.z);
   }
   
   public LineSeg3D(LineSeg3D that)
   {
      this(that.p1x, that.p1y, that.p1z, that.p2x, that.p2y, that.p2z);
   }

   public Point3d getP1(Unit uOut) 
   {
      return new Point3d(p1x, p1y, p1z);
   }
   
   public Point3d getP2(Unit uOut) 
   {
      return new Point3d(p2x, p2y, p2z);
   }
   

   @Override
   public boolean equals(Object obj)
   {
      if(!(obj instanceof LineSeg3D)) return false;
      LineSeg3D that = (LineSeg3D)obj;
      
      // Exact per-coordinate comparison that includes endpoint order, so a segment and its reverse
      // are not equal.
      return (this.p1x == that.p1x)
            && (this.p1y == that.p1y)
            && (this.p1z == that.p1z)
            && (this.p2x == that.p2x)
            && (this.p2y == that.p2y)
            && (this.p2z == that.p2z);
   }
   
   @Override
   public int hashCode()
   {
      // Sums all six coordinates, so a reversed segment hashes the same even though equals rejects
      // it; equal segments always share a hash.
      return theUtil.hashCode(p1x + p1y + p1z + p2x + p2y + p2z);
   }
}
