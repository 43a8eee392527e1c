package eltabex.geom;

import java.util.Collection;

import javax.vecmath.Point3d;

/**
 * An axis-aligned box.
 * 
 */
public class AABox extends Geom3D
{
   private static final long serialVersionUID = 1L;
   
   // d_points[0] is the minimums, and d_points[1] is the maximums.
   // these specify the extents of the primitives in this explosion.

   public static final int MIN_X = 0;
   public static final int MAX_X = 1;
   public static final int MIN_Y = 2;
   public static final int MAX_Y = 3;
   public static final int MIN_Z = 4;
   public static final int MAX_Z = 5;

   /**
    * Indexed by the face constants above: MIN_X, MAX_X, MIN_Y, MAX_Y, MIN_Z, MAX_Z.
    */
   public final PrimProps[] d_faceProps;
   
   public AABox( Point3d loExt, Point3d hiExt,
                 PrimProps... props )
   {
      super( loExt, hiExt );
      // A single PrimProps is used for all six faces. Otherwise exactly six are expected, in
      // face-constant order. A six-element array passed in is kept as is, not copied. With
      // assertions off, fewer than six props makes explode throw ArrayIndexOutOfBoundsException.
      if( props.length == 1 )
         d_faceProps = new PrimProps[]{ props[0], props[0], props[0],
                                        props[0], props[0], props[0] };
      else
      {
         assert( props.length == 6 );
         d_faceProps = props;
      }
   }
   /**
    * Corner helpers: one letter per axis in x, y, z order, with lowercase taking loPt and
    * uppercase taking hiPt. For example, mMM returns (lo.x, hi.y, hi.z). Each call returns a new
    * Point3d.
    */
   public static Point3d mmm( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( loPt.x, loPt.y, loPt.z );
   }
   public static Point3d mmM( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( loPt.x, loPt.y, hiPt.z );
   }
   public static Point3d mMm( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( loPt.x, hiPt.y, loPt.z );
   }
   public static Point3d mMM( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( loPt.x, hiPt.y, hiPt.z );
   }
   public static Point3d Mmm( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( hiPt.x, loPt.y, loPt.z );
   }
   public static Point3d MmM( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( hiPt.x, loPt.y, hiPt.z );
   }
   public static Point3d MMm( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( hiPt.x, hiPt.y, loPt.z );
   }
   public static Point3d MMM( Point3d loPt, Point3d hiPt )
   {
      return new Point3d( hiPt.x, hiPt.y, hiPt.z );
   }
   
   /**
    * Adds the six faces of this box as primitives.
    */
   @Override
   public void explode( Collection<IPrimitive> dest )
   {
      // getPoints() holds the low corner at index 0 and the high corner at index 1.
      final Point3d[] box = getPoints();
      final Point3d loPt = box[0];
      final Point3d hiPt = box[1];
      final Point3d mmm = mmm(loPt,hiPt);
      final Point3d mmM = mmM(loPt,hiPt);
      final Point3d mMm = mMm(loPt,hiPt);
      final Point3d mMM = mMM(loPt,hiPt);
      final Point3d Mmm = Mmm(loPt,hiPt);
      final Point3d MmM = MmM(loPt,hiPt);
      final Point3d MMm = MMm(loPt,hiPt);
      final Point3d MMM = MMM(loPt,hiPt);

      /*
       * These rules are coded to result in normals pointing outward.
       * From -x to +x,
       *  mmm is lowerLeft  when looking side-on, facing up +y
       *  mmM is lowerRight when looking side-on, facing up +y
       *  MmM is upperRight when looking side-on, facing up +y
       *  Mmm is upperLeft  when looking side-on, facing up +y
       */
      Quad quadLo = new Quad( d_faceProps[MIN_X],
         Geometry.VEC3D_XNEG,
         mMm, mmm, mmM, mMM
      );
      Quad quadHi = new Quad( d_faceProps[MAX_X],
         Geometry.VEC3D_XPOS,
         Mmm, MMm, MMM, MmM
      );
      // Faces are added in face-constant order, two per axis, always six quads.
      dest.add( quadLo );
      dest.add( quadHi );

      // from +x to -x, mmm is lower left (swap M/m in x)
      quadLo = new Quad( d_faceProps[MIN_Y],
         Geometry.VEC3D_YNEG,
         mmm, Mmm, MmM, mmM
      );
      quadHi = new Quad( d_faceProps[MAX_Y],
         Geometry.VEC3D_YPOS,
         MMm, mMm, mMM, MMM
      );
      dest.add( quadLo );
      dest.add( quadHi );

      // from -y to +y, mmm is lower left  (swap M/m in y)
      quadLo = new Quad( d_faceProps[MIN_Z],
         Geometry.VEC3D_ZNEG,
         mmm, mMm, MMm, Mmm
      );
      quadHi = new Quad( d_faceProps[MAX_Z],
         Geometry.VEC3D_ZPOS,
         MmM, MMM, mMM, mmM
      );
      dest.add( quadLo );
      dest.add( quadHi );
   }
   
   /**
    * Builds one face with the same vertex order and normal that explode uses for it, so the two
    * must change together. An unknown dir fails the assert, or returns null with assertions off.
    */
   public static Quad getFace( int dir, PrimProps props, Point3d loPt, Point3d hiPt )
   {
      Quad quad = null;
      switch(dir)
      {
         case MIN_X:
         {
            quad = new Quad( props,
               Geometry.VEC3D_XNEG,
               mMm(loPt,hiPt), mmm(loPt,hiPt), mmM(loPt,hiPt), mMM(loPt,hiPt)
            );
            break;
         }
         case MAX_X:
         {
            quad = new Quad( props,
               Geometry.VEC3D_XPOS,
               Mmm(loPt,hiPt), MMm(loPt,hiPt), MMM(loPt,hiPt), MmM(loPt,hiPt)
            );
            break;
         }
         case MIN_Y:
         {
            quad = new Quad( props,
               Geometry.VEC3D_YNEG,
               mmm(loPt,hiPt), Mmm(loPt,hiPt), MmM(loPt,hiPt), mmM(loPt,hiPt)
            );
            break;
         }
         case MAX_Y:
         {
            quad = new Quad( props,
               Geometry.VEC3D_YPOS,
               MMm(loPt,hiPt), mMm(loPt,hiPt), mMM(loPt,hiPt), MMM(loPt,hiPt)
            );
            break;
         }
         case MIN_Z:
         {
            quad = new Quad( props,
               Geometry.VEC3D_ZNEG,
               mmm(loPt,hiPt), mMm(loPt,hiPt), MMm(loPt,hiPt), Mmm(loPt,hiPt)
            );
            break;
         }
         case MAX_Z:
         {
            quad = new Quad( props,
               Geometry.VEC3D_ZPOS,
               MmM(loPt,hiPt), MMM(loPt,hiPt), mMM(loPt,hiPt), mmM(loPt,hiPt)
            );
            break;
         }
         default:
         {
            assert(false);
         }
      }
      return quad;
   }
}
