/*
 * Streams a rasterized FDS object to the native renderer as grid cells, in place of the object's
 * normal geometry display. Visibility and selection are not stored here; they are read from the
 * normal display that this one stands in for. writeNativeData writes, in order: the enabled flag,
 * the cell count, selection and visibility, an optional hole color, and then for each grid its
 * grid display, its face rasterizations and an optional interior rasterization. The manager swaps
 * in a new normal display with updateNormalDisplay, sets the enabled flag with updateEnabled and
 * then calls update(), which only marks the native data dirty so that it is sent again.
 */
package eltabex.mv.displays;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.vecmath.Point3i;

import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.rasterization.FDSObjGridRasterization;
import eltabex.domain.rasterization.FDSObjGridRasterization.ObjectRasterization;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.geom.Geometry;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.nativebuffered.ISceneObject;
import melvotra.units.UnitPoint3D;

/**
 * Use with FDSObjectRasterization objects.
 */
public class FDSObjRastDisplay
    extends ISceneObject
    implements IObjectDisplay<FDSObjectRasterization>
{
    /**
     * Identifiers passed with Native.manager.execMethod to choose which native method runs on this
     * object.
     */
    private static final int method_setSelected = 0;
    private static final int method_setVisible = 1;
    private static final int method_setEnabled = 2;
    
    private final GridDisplayManager    d_gdm;
    private final SurfaceDisplayManager d_mdm;
    
    private final FDSObjectRasterization d_rast;
    private GeomDisplay<FDSObject> d_normalDisp;        //the normal display, active when we aren't rasterizing
    
    /**
     * Changed only through the constructor and updateEnabled; while false, writeNativeData sends
     * nothing but this flag.
     */
    private boolean d_enabled = false;
    
    public FDSObjRastDisplay(FDSObjectRasterization rast,
                             GeomDisplay<FDSObject> normalDisp,
                             GridDisplayManager gdm,
                             SurfaceDisplayManager mdm,
                             boolean enabled)
    {
        d_rast = rast;
        d_normalDisp = normalDisp;
        d_gdm = gdm;
        d_mdm = mdm;
        d_enabled = enabled;
        
        nativeConstructed(FDSObjRastDisplay.class);
    }
    
    /**
     * Adds up getNumCells of every per-grid rasterization, so two grids holding 120 and 30 cells
     * give 150; an empty grid map gives 0.
     */
    public int getNumCells()
    {
        int numCells = 0;
        Map<Grid, FDSObjGridRasterization> gridRast = d_rast.getObjGridRasterizations();
        
        for ( FDSObjGridRasterization rast : gridRast.values() )
        { numCells += rast.getNumCells(); }
        
        return numCells;
    }

    @Override
    public void writeNativeData(INativeStream stream)
    {
        // The reader learns from this first boolean whether any more data follows; a disabled
        // display writes only this one value.
        stream.writeBoolean(d_enabled);
        if (!d_enabled) { return; }
        
        final int numCells = getNumCells();
        stream.writeInt(numCells);
        
        // With no cells the stream ends after the count, so no selection, visibility, color or
        // grid data is written.
        if (numCells == 0) { return; }
        
        stream.writeBoolean(isSelected());
        stream.writeBoolean(isVisible());
        
        //write the hole display color in here so we don't have to 
        //write it for every surface
        Color holeColor = d_rast.getObject().getColor();
        // A Hole with no color of its own falls back to Hole.DEF_COLOR; any other object without a
        // color leaves holeColor null, and hasHoleColor is then written as false.
        if (holeColor == null && d_rast.getObject() instanceof Hole)
        { holeColor = Hole.DEF_COLOR; }
        
        final boolean hasHoleColor = holeColor != null;
        stream.writeBoolean(hasHoleColor);
        if (hasHoleColor)
        { stream.writeFloats( holeColor.getComponents(new float[4]) ); }
        
        Map<Grid, FDSObjGridRasterization> gridRast = d_rast.getObjGridRasterizations();
        stream.writeInt(gridRast.size());
        
        // For each grid the layout is: grid display, number of face rasterizations, each face
        // rasterization, an interior-present flag and then the interior rasterization if one
        // exists.
        for ( Entry<Grid, FDSObjGridRasterization> e : gridRast.entrySet() )
        {
            //write the grid that the rasterization is associated with
            GridDisplay gridDisplay = d_gdm.getDisplay( e.getKey() );
            // The assert only runs when assertions are enabled; otherwise a missing grid display
            // is written as null.
            assert gridDisplay != null;
            stream.write( gridDisplay );
            
            {
                //write the rasterizations for each face
                ObjectRasterization[] rasters = e.getValue().getFaceRasterizations();
                stream.writeInt( rasters.length );
                
                for ( ObjectRasterization raster : rasters )
                { writeRasterization(stream, raster, holeColor); }
            }
            
            //write one interior rasterization
            ObjectRasterization interiorRast = e.getValue().getInteriorRasterization();
            stream.writeBoolean( interiorRast != null );
            if ( interiorRast != null )
            { writeRasterization(stream, interiorRast, holeColor); }
        }
    }
    
    /**
     * Writes one rasterization: the surface display or null, the local texture origin as three
     * floats in Geometry.GEOM_LENGTH_UNIT, the cell count, and then each cell's x, y and z as
     * ints.
     */
    private void writeRasterization(INativeStream stream,
                                    ObjectRasterization rast,
                                    Color objHoleColor)
    {
        IFDSFragGenerator fragRast = rast.getFDSFragGenerator();
               
        Surface surf = fragRast.getProps().getSurface();
        
        if ( surf != null )
        {
            SurfaceDisplay surfDisplay = d_mdm.getDisplay( surf );
            
            stream.write( surfDisplay );
        }
        else { stream.write( (SurfaceDisplay)null ); }
       
        UnitPoint3D txtrOrgLocal = fragRast.getProps().getTextureOrigin().getLocal();
    
        stream.writeFloats( (float)txtrOrgLocal.x(Geometry.GEOM_LENGTH_UNIT), 
                            (float)txtrOrgLocal.y(Geometry.GEOM_LENGTH_UNIT),
                            (float)txtrOrgLocal.z(Geometry.GEOM_LENGTH_UNIT) );
        
        Collection<Point3i> cells = rast.getCells();
        
        stream.writeInt(cells.size());
        for ( Point3i p : cells ) { stream.writeInts(p.x, p.y, p.z); }
    }
    
    @Override
    public Class resolveNativeClass()
    { return FDSObjRastDisplay.class; }

    /**
     * Sends only the current visibility, taken from the normal display, to the native object right
     * away, without rewriting the cell data.
     */
    public void updateVisibility()
    { Native.manager.execMethod(FDSObjRastDisplay.class, this, method_setVisible, isVisible()); }
    
    public void updateSelected()
    { Native.manager.execMethod(FDSObjRastDisplay.class, this, method_setSelected, isSelected()); }
    
    public boolean isEnabled()
    { return d_enabled; }
    
    public boolean isVisible()
    { return d_normalDisp.isVisible(); }
    
    public boolean isSelected()
    { return d_normalDisp.isSelected(); }

    /**
     * Only replaces the reference, so the native data is not resent until update() is called, as
     * FDSObjRastDisplayManager.updateDisplay does right afterwards.
     */
    public void updateNormalDisplay(GeomDisplay<FDSObject> normalDisp)
    {
        d_normalDisp = normalDisp;
    }
    
    /**
     * Called to set whether we are enabled or not.  We are not enabled when
     * we aren't in preview mode.
     */
    public void updateEnabled(boolean newEnabled)
    {
        // Does not mark the display dirty, so the new value reaches native only on the next
        // writeNativeData after update().
        d_enabled = newEnabled;
    }
    
    @Override
    public void update()
    { markNativeDirty(); }

    public GeomDisplay<FDSObject> getNormalDisplay()
    { return d_normalDisp; }

    @Override
    public FDSObjectRasterization getObject()
    { return d_rast; }

    @Override
    public Object getSelectionObject()
    { return d_rast.getObject(); }
}
