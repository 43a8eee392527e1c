package eltabex.geom;

import java.util.Collection;

import javax.vecmath.Point3d;

/**
 * Works out which parts of the boundaries of axis-aligned boxes (the meshes) lie inside or on
 * another box and which are on the outside of them all.
 */
public class BoundsFunctions
{
   /**
    * An axis-aligned rectangle on a box boundary. Its four corners wind so that the normal of
    * d_points[0..2] points into its box.
    */
   public static class Face
   {
      public final Point3d[] d_points;
      private final int d_axis, d_sign;
      private final double d_c, d_u0, d_u1, d_v0, d_v1;

      /**
       * @param axis the axis normal to the face
       * @param sign +1 or -1, the direction of the normal along that axis
       * @param c the face's coordinate on that axis
       * @param u0 .. v1 its extent along the next two axes in cyclic order
       */
      public Face( int axis, int sign, double c, double u0, double u1, double v0, double v1 )
      {
         d_axis = axis;
         d_sign = sign;
         d_c = c;
         d_u0 = u0;
         d_u1 = u1;
         d_v0 = v0;
         d_v1 = v1;
         if( sign > 0 )
            d_points = new Point3d[]{ pt( u0, v0 ), pt( u1, v0 ), pt( u1, v1 ), pt( u0, v1 ) };
         else
            d_points = new Point3d[]{ pt( u0, v0 ), pt( u0, v1 ), pt( u1, v1 ), pt( u1, v0 ) };
      }

      private Point3d pt( double u, double v )
      {
         double[] p = new double[3];
         p[d_axis] = d_c;
         p[( d_axis + 1 ) % 3] = u;
         p[( d_axis + 2 ) % 3] = v;
         return new Point3d( p );
      }

      private Face part( double u0, double u1, double v0, double v1 )
      {
         return new Face( d_axis, d_sign, d_c, u0, u1, v0, v1 );
      }

      /**
       * Adds the part of this face that lies inside or on b to inside, and the rest, as up to
       * four rectangles, to outside.
       */
      void split( Bounds3D b, Collection<Face> inside, Collection<Face> outside )
      {
         int ua = ( d_axis + 1 ) % 3, va = ( d_axis + 2 ) % 3;
         double iu0 = Math.max( d_u0, b.d_min[ua] ), iu1 = Math.min( d_u1, b.d_max[ua] );
         double iv0 = Math.max( d_v0, b.d_min[va] ), iv1 = Math.min( d_v1, b.d_max[va] );
         if( d_c < b.d_min[d_axis] || d_c > b.d_max[d_axis] || iu0 >= iu1 || iv0 >= iv1 )
         {
            outside.add( this );
            return;
         }
         inside.add( part( iu0, iu1, iv0, iv1 ) );
         if( d_u0 < iu0 ) outside.add( part( d_u0, iu0, d_v0, d_v1 ) );
         if( iu1 < d_u1 ) outside.add( part( iu1, d_u1, d_v0, d_v1 ) );
         if( d_v0 < iv0 ) outside.add( part( iu0, iu1, d_v0, iv0 ) );
         if( iv1 < d_v1 ) outside.add( part( iu0, iu1, iv1, d_v1 ) );
      }
   }

   /**
    * An axis-aligned box and its six faces, in the order min x, max x, min y, max y, min z,
    * max z.
    */
   public static class Bounds3D
   {
      public final double[] d_min, d_max;
      public final Face[] d_faces = new Face[6];

      /**
       * The extents of each axis may come in either order.
       */
      public Bounds3D( double x0, double x1, double y0, double y1, double z0, double z1 )
      {
         d_min = new double[]{ Math.min( x0, x1 ), Math.min( y0, y1 ), Math.min( z0, z1 ) };
         d_max = new double[]{ Math.max( x0, x1 ), Math.max( y0, y1 ), Math.max( z0, z1 ) };
         for( int a = 0; a < 3; a++ )
         {
            int ua = ( a + 1 ) % 3, va = ( a + 2 ) % 3;
            d_faces[2 * a] = new Face( a, 1, d_min[a], d_min[ua], d_max[ua], d_min[va], d_max[va] );
            d_faces[2 * a + 1] = new Face( a, -1, d_max[a], d_min[ua], d_max[ua], d_min[va], d_max[va] );
         }
      }

      private boolean contains( Bounds3D b )
      {
         for( int a = 0; a < 3; a++ )
            if( b.d_min[a] < d_min[a] || b.d_max[a] > d_max[a] ) return false;
         return true;
      }
   }

   /**
    * @return 1 if the boxes are apart, 2 if b1 is inside b0, 3 if b0 is inside b1, and 0 if they
    *         overlap or touch otherwise
    */
   public static int categorizeBoundaries( Bounds3D b0, Bounds3D b1 )
   {
      for( int a = 0; a < 3; a++ )
         if( b0.d_max[a] < b1.d_min[a] || b1.d_max[a] < b0.d_min[a] ) return 1;
      if( b0.contains( b1 ) ) return 2;
      if( b1.contains( b0 ) ) return 3;
      return 0;
   }

   /**
    * Splits faces0 (of b0) by b1 and faces1 (of b1) by b0: the parts inside or on the other box go
    * to inside0 / inside1, the rest to outside0 / outside1.
    */
   public static void divideBoundaries( Collection<Face> inside0, Collection<Face> inside1,
                                        Collection<Face> outside0, Collection<Face> outside1,
                                        Collection<Face> faces0, Collection<Face> faces1,
                                        Bounds3D b0, Bounds3D b1 )
   {
      for( Face f : faces0 )
         f.split( b1, inside0, outside0 );
      for( Face f : faces1 )
         f.split( b0, inside1, outside1 );
   }
}
