/*
 * Models a hole: a semi-transparent object that has no surfaces. Any color set on it is rebuilt
 * with alpha 102, which is 255 × 0.4 truncated. Surface getters return null and surface setters do
 * nothing. Its face and interior fragment generators are HoleFragGenerators whose props report the
 * same fixed settings.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.rasterization.HoleFragGenerator;
import eltabex.domain.rasterization.IFDSFragGenerator;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.util.IObjectFilter;

/** A hole object. Holes have no surfaces and are drawn semi-transparent.
 */
public class Hole extends AUnalignedFDSObject
{
    static final long serialVersionUID = 1l;

    /**
     * Loaded once when the class initializes and shared by every Hole through getIcon.
     */
    private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/wall_hole16.png"));
    private static final double ALPHA = 0.4;
    /**
     * Gray with alpha (int)(255 × 0.4) = 102. Faces show this color whenever the hole's own color
     * is null.
     */
    public static final Color DEF_COLOR = new Color(
    		Color.GRAY.getRed(),
    		Color.GRAY.getGreen(),
    		Color.GRAY.getBlue(),
    		(int)(255 * ALPHA));

    /** Constructs a new Hole with default position and extents and the
     * specified name.
     */
    public Hole(String name)
    {
        // No surface is passed, which matches getSurface always returning null.
        super(name, null);
    }

    public Hole(UnitPoint2D posn, UnitPoint2D size,
    		UnitDouble centerX, UnitDouble centerY,
    		UnitDouble angle)
    {
        super(posn, size, centerX, centerY, angle, null);
    }

    @Override
	public boolean isHole()
    {
        return true;
    }

    /**
     * Clearing the set leaves none of the given surfaces marked as invalid.
     */
    @Override
	public void removeInvalidSurfs(Set<Surface> result)
    {
        // all surfs are ok
        result.clear();
    }

    public static IObjectFilter<Surface> getSurfaceFilter()
    {
        // The returned filter answers true for every surface, whatever its value.
        return new IObjectFilter<Surface>()
        {
            @Override
			public boolean shouldFilter(Surface s)
            {
                return true;
            }
        };
    }

    @Override
	public boolean equals(Object o)
    {
        // Only the type and the superclass state are checked, so two holes that differ only in
        // color compare equal.
        if(!(o instanceof Hole))
            return false;

        // don't bother test for anything else since don't care about
        // Holes' appearance
        return super.equals(o);
    }

    @Override
	public void imprint(Object src)
    {
        if(!(src instanceof Hole))
            return;

        // The copy is bracketed by pauseUpdates/resumeUpdates and followed by a single changedEvt.
        // Listeners therefore hear of the imprint only after both the base state and the color are
        // in place.
        pauseUpdates(false);

        super.imprint(src);
        // The color goes through setColor, so the source color's alpha is reapplied as 102.
        setColor(((Hole)src).getColor());

        resumeUpdates();

        changedEvt();
    }

    @Override
	public boolean isSolid()
    {
        return true;
    }

    @Override
	protected IFDSFragGenerator getFaceFragGenerator(IFace face)
    {
        // Face props are fixed: not thickened, holes permitted, not sawtoothed, default world
        // texture origin. These are the same values the interior generator uses.
        return new HoleFragGenerator(new AFDSFaceProps(face)
        {
            @Override
			public boolean isThickened()
            { return false; }

            @Override
			public boolean permitsHoles()
            { return true; }

            @Override
			public boolean isSawtoothed()
            { return false; }

            @Override
			public TexOrigin getTextureOrigin()
            { return TexOrigin.defaultWorld(); }
        });
    }

    @Override
	public IFDSFragGenerator getInteriorFragGenerator()
    {
        // Carries the same fixed settings as the face generator, but takes them from the whole
        // object instead of one face.
        return new HoleFragGenerator(new AFDSObjectProps(this)
        {
            @Override
			public boolean isThickened()
            { return false; }

            @Override
			public boolean permitsHoles()
            { return true; }

            @Override
			public boolean isSawtoothed()
            { return false; }

            @Override
			public TexOrigin getTextureOrigin()
            { return TexOrigin.defaultWorld(); }
        });
    }

    @Override
	public void setColor(Color color)
    {
    	// For example, (255, 0, 0, 255) is stored as (255, 0, 0, 102). A null color is kept as
    	// null, which makes BlockFace fall back to DEF_COLOR.
    	if(color!=null)
    		super.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)(255 * ALPHA)));
    	else
    		super.setColor(null);
    }

    @Override
	public void setSurface(int index, Surface surf)
    {
        // do nothing
    }

    @Override
	public Surface getSurface(int index)
    {
        return null;
    }

    @Override
	public Icon getIcon()
    {
        return ICON;
    }

    @Override
	protected IFace createFace(byte normal, Surface surface)
    {
        // Faces are built as Hole.BlockFace so that their geometry color falls back to DEF_COLOR.
        return new BlockFace(this, normal, surface);
    }

    public static class BlockFace extends AUnalignedFDSObject.BlockFace implements Serializable
    {
        static final long serialVersionUID = 1l;

        public BlockFace(Hole parent, byte normal, Surface surface)
        {
            super(parent, normal, surface);
        }

        @Override
		protected Color getGeometryColor()
        {
            // Uses the owning block's color if it has one; otherwise DEF_COLOR.
            return getBlock().getColor() != null ? getBlock().getColor() : DEF_COLOR;
        }
    }
}
