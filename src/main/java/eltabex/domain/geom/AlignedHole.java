/*
 * Axis-aligned hole: a box region drawn in a translucent colour that carries no surfaces. It
 * empties candidate sets, filters every surface, ignores per-face sets and returns null per face.
 * It also skips face rotation and mirroring, and forces any colour it is given to the fixed
 * translucency ALPHA. Its geometry is built from its min and max points as a six-sided box rather
 * than from faces.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.geom.AABox;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;

public final class AlignedHole extends AAlignedFDSObject
{
   static final long             serialVersionUID  = 1L;

   /**
    * Opacity fraction; 255 * 0.4 truncates to an alpha channel of 102.
    */
   private static final double   ALPHA             = 0.4;
   private static Icon           ICON            = new ImageIcon(ClassLoader
         .getSystemResource("eltabex/icons/hole16.gif"));

   /**
    * Gray's RGB with alpha 102, used whenever no colour is stored.
    */
   public static final Color DEF_COLOR       = new Color(Color.GRAY.getRed(), Color.GRAY
         .getGreen(), Color.GRAY.getBlue(), (int) (255 * ALPHA));

   public AlignedHole()
   {
      this(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(0, 0, 0, SI.METER));
   }

   public AlignedHole(UnitPoint3D minp, UnitPoint3D maxp)
   {
      this(minp, maxp, "Hole");
   }

   public AlignedHole(UnitPoint3D minp, UnitPoint3D maxp, String name)
   {
      super(minp, maxp, name, null);

      // Leaves the stored colour null, so getGeometry falls back to DEF_COLOR.
      setColor(null);
   }

   public boolean isHole()
   {
      return true;
   }

   /**
    * Every surface is invalid for a hole, so the set is emptied.
    */
   public void removeInvalidSurfs(Set<Surface> surfs)
   {
      surfs.clear();
   }

   /**
    * Static method with the same signature as the base one; its filter returns true for every
    * surface.
    */
   public static IObjectFilter<Surface> getSurfaceFilter()
   {
      return new IObjectFilter<Surface>()
      {
         public boolean shouldFilter(Surface surf)
         {
            return true;
         }
      };
   }

   /**
    * Rotation and mirroring of faces do nothing for holes.
    */
   protected void rotateFaces(Vector3d vOfRotation, UnitDouble amount)
   {
   }

   protected void mirrorFaces(int axisOfRotation, UnitDouble amount)
   {
   }

   public void imprint(Object clone)
   {
      if (!(clone instanceof AlignedHole))
         return;
      pauseUpdates(false);

      super.imprint(clone);

      // Goes through this class's setColor, so the source colour is stored with alpha 102.
      setColor(((FDSObject) clone).getColor());

      resumeUpdates();
      changedEvt();
   }

   public boolean equals(Object obj)
   {
      if (!(obj instanceof AlignedHole))
         return false;
      if (!super.equals(obj))
         return false;

      return true;
   }

   /**
    * Keeps the RGB values and replaces the alpha. For example, opaque red (255,0,0,255) is stored
    * as (255,0,0,102); null stays null.
    */
   public void setColor(Color color)
   {
      if (color != null)
         super.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(),
               (int) (255 * ALPHA)));
      else
         super.setColor(null);
   }

   public void setSurface(int whichFace, Surface surf)
   {
   }

   public Surface getSurface(int face)
   {
      return null;
   }

   public Icon getIcon()
   {
      return ICON;
   }

   /**
    * Converts the min and max points to GEOM_LENGTH_UNIT, gives all six sides the same properties,
    * explodes the box into primitives and adds them to g.
    */
   public void getGeometry(Geometry g)
   {
      Color col = (getColor() != null ? getColor() : DEF_COLOR);
      PrimProps faceProps = new PrimProps(null, col);
      AABox aabox = new AABox(getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
                              getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
                              faceProps,
                              faceProps,
                              faceProps,
                              faceProps,
                              faceProps,
                              faceProps);
      final ArrayList prims = new ArrayList(6);

      aabox.explode(prims);
      g.add(prims);
   }
   
   public boolean isRasterizable()
   {
      return false;
   }

   public boolean isSolid()
   {
      return true;
   }

   public IFDSFragGenerator getInteriorFragGenerator()
   {
      // holes don't rasterize
      return null;
   }
}
