/*
 * Supplies the hole-specific hooks of the same grid-aligned tool. A hole is built from two corners
 * wrapped in the geometry length unit. Unlike a block, it takes no surface, and
 * updateAlignedObject copies only the color from the properties.
 */
package eltabex.mv;

import java.awt.Component;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedHole;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;

public class GridHoleTool extends AGridAlignedFDSObjectTool<AlignedHole>
{
    
    /**
     * Class constructor
     */
    public GridHoleTool(Component parent, ColorMgr cMgr, guiStatusMessage status, FDSObjectDisplayManager dispMgr,
            ModelView mv)
    {
        super(parent, cMgr, status, dispMgr, mv);
    }

    
    
    @Override
    protected String getTaskDesc()
    {
        return Intl.__("Add Holes");
    }



    @Override
    protected AlignedHole createAlignedObject(Point3d p1, Point3d p2, FDSObjectProps props)
    {
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        UnitPoint3D up1 = new UnitPoint3D(p1, lengthUnit);
        UnitPoint3D up2 = new UnitPoint3D(p2, lengthUnit);
        // Only the two unit-tagged corners are passed here; the remaining settings come from props
        // in updateAlignedObject.
        AlignedHole obj = new AlignedHole(up1, up2);
        
        // Routing creation through the update method means a later change to what a hole copies
        // from props applies to new holes as well.
        updateAlignedObject(obj, props);
        
        return obj;
    }



    @Override
    protected void updateAlignedObject(AlignedHole obj, FDSObjectProps props)
    {
        // Color is the only property taken from props.
        obj.setColor(props.getColor());
    }



    @Override
    protected int getEditOptions()
    {
        return FDSObjectProps.HOLE_OPTIONS;
    }



    @Override
    protected IObjectFilter<Surface> getSurfFilter()
    {
        return AlignedHole.getSurfaceFilter();
    }



    @Override
    protected String getPropsDescription()
    {
        return Intl.__("New Block Hole Properties");
    }

}
