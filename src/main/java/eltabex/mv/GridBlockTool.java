/*
 * Supplies the block-specific hooks of a grid-aligned drawing tool: the task and properties
 * labels, the edit options, the surface filter, and how a block is built from two corner points.
 * createAlignedObject wraps both corners in the geometry length unit and builds the block with the
 * chosen surface. It then hands the block to updateAlignedObject, so a newly created block
 * receives the same settings as one updated later.
 */
package eltabex.mv;

import java.awt.Component;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.AlignedBlock;
import eltabex.geom.Geometry;
import eltabex.mv.displays.FDSObjectDisplayManager;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;

public class GridBlockTool extends AGridAlignedFDSObjectTool<AlignedBlock>
{
    
    /**
     * Class constructor
     */
    public GridBlockTool(Component parent, ColorMgr cMgr, guiStatusMessage status, FDSObjectDisplayManager dispMgr,
            ModelView mv)
    {
        super(parent, cMgr, status, dispMgr, mv);
    }

    
    
    @Override
    protected String getTaskDesc()
    {
        return Intl.__("Add Blocks");
    }



    @Override
    protected AlignedBlock createAlignedObject(Point3d p1, Point3d p2, FDSObjectProps props)
    {
        // The raw corner coordinates are taken to be in the geometry length unit, the same unit
        // the grid snapper reads grid positions in.
        Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
        UnitPoint3D up1 = new UnitPoint3D(p1, lengthUnit);
        UnitPoint3D up2 = new UnitPoint3D(p2, lengthUnit);
        AlignedBlock obj = new AlignedBlock(up1, up2, props.getSurface());
        
        // The surface given to the constructor is set again here, together with color, thickening,
        // sawtooth and hole permission.
        updateAlignedObject(obj, props);
        
        return obj;
    }



    @Override
    protected void updateAlignedObject(AlignedBlock obj, FDSObjectProps props)
    {
        obj.setSurface(props.getSurface());
        obj.setColor(props.getColor());
        obj.setIsThickened(props.isThicken());
        obj.setIsSawtoothed(props.isSawtooth());
        obj.setPermitsHole(props.permitsHoles());
    }



    @Override
    protected int getEditOptions()
    {
        return FDSObjectProps.BLOCK_OPTIONS;
    }



    @Override
    protected IObjectFilter<Surface> getSurfFilter()
    {
        return AlignedBlock.getSurfaceFilter();
    }



    @Override
    protected String getPropsDescription()
    {
        return Intl.__("New Block Properties");
    }

}
