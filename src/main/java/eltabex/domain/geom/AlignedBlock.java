/*
 * Axis-aligned solid block defined by two corner points and a surface. It adds three flags on top
 * of the aligned base: thicken, permit hole and sawtooth. Those flags are copied in imprint and
 * compared in equals, and each setter fires a change event. The block reports itself as solid, not
 * a hole and not rasterizable, with no interior fragment generator.
 */
package eltabex.domain.geom;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.IFDSFragGenerator;

import melvotra.units.UnitPoint3D;

public final class AlignedBlock extends AAlignedFDSObject implements ISolid
{
   static final long serialVersionUID = 1L;
      
   private boolean         d_thicken    = false;
   private boolean         d_permitHole = true;
   private boolean         d_sawtooth   = true;

   /**
    * Loaded once, when the class initializes, from the system class path.
    */
   private static Icon ICON = new ImageIcon(ClassLoader
      .getSystemResource("eltabex/icons/cube16.png"));

   /**
    * Both corners are at the origin, giving a zero-size block.
    */
   public AlignedBlock(Surface surf)
   {
      this(new UnitPoint3D(0, 0, 0, SI.METER),
           new UnitPoint3D(0, 0, 0, SI.METER),
           surf);
   }

   public AlignedBlock(String name, Surface surf)
   {
      super(name, surf);
   }

   /**
    * The default name is the localized "Obstruction" text from Intl.
    */
   public AlignedBlock(UnitPoint3D minp, UnitPoint3D maxp, Surface surf)
   {
      this(minp, maxp, Intl.__("Obstruction"), surf);
   }

   public AlignedBlock(UnitPoint3D minp, UnitPoint3D maxp, String name, Surface surf)
   {
      super(minp, maxp, name, surf);
   }

   public AlignedBlock(UnitPoint3D minp,
                       UnitPoint3D maxp,
                       String name,
                       Color color,
                       Surface surf)
   {
      super(minp, maxp, name, color, surf);
   }

   public boolean isHole()
   {
      return false;
   }

   /**
    * A non-block argument returns before pausing, so pause and resume stay paired. The pair
    * brackets both the base copy and the flag copy, followed by one change event.
    */
   protected void imprint(Object clone)
   {
      if (!(clone instanceof AlignedBlock))
         return;
      pauseUpdates(false);

      super.imprint(clone);

      AlignedBlock srcObj = (AlignedBlock) clone;

      d_thicken = srcObj.d_thicken;
      d_permitHole = srcObj.d_permitHole;
      d_sawtooth = srcObj.d_sawtooth;

      resumeUpdates();
      changedEvt();
   }

   /**
    * Base equality is checked first, then the three flags.
    */
   public boolean equals(Object obj)
   {
      if (!super.equals(obj))
         return false;
      if (!(obj instanceof AlignedBlock))
         return false;
      AlignedBlock obj2 = (AlignedBlock) obj;

      return d_thicken == obj2.d_thicken
          && d_permitHole == obj2.d_permitHole
          && d_sawtooth == obj2.d_sawtooth;
   }

   public Icon getIcon()
   {
      return ICON;
   }

   public boolean permitsHole()
   {
      return d_permitHole;
   }

   public boolean isSawtoothed()
   {
      return d_sawtooth;
   }

   public boolean isThickened()
   {
      return d_thicken;
   }

   public void setPermitsHole(boolean permits)
   {
      d_permitHole = permits;
      fireChangeEvt();
   }

   public void setIsSawtoothed(boolean sawtooth)
   {
      d_sawtooth = sawtooth;
      fireChangeEvt();
   }

   public void setIsThickened(boolean thicken)
   {
      d_thicken = thicken;
      fireChangeEvt();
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
      return null;
   }
}
