/*
 * Keeps one FDSObjRastDisplay for each FDSObjectRasterization and switches the scene between the
 * rasterized preview and the normal geometry displays. Turning preview on rasterizes all objects
 * under a wait cursor, takes the matching normal displays out of the scene and then refreshes
 * every raster display so it takes on the new enabled flag and is resent. Turning preview off puts
 * the normal displays back. While in preview, raster displays that are added or removed also
 * remove or restore their normal counterparts. Events on the rasterization channel drive
 * additions, removals, selection, visibility and general updates.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.mv.ModelScene;
import eltabex.mv.ModelView;

import melvotra.gui.Application;
import melvotra.util.EventChannel;
import melvotra.util.Events;

/**
 * Manages FDSObjRastDisplay objs.  When preview is not enabled, these
 * displays are not visible and the associated normal displays
 * are visible instead.
 */
public class FDSObjRastDisplayManager
    extends ADisplayManager<FDSObjectRasterization, FDSObjRastDisplay>
{
    private final ModelView d_mv;
    
    private final FDSObjectDisplayManager d_normalDisplays;
    private final GridDisplayManager d_gdm;
    private final SurfaceDisplayManager d_mdm;
    
    /**
     * Starts false, so displays created before preview is first turned on are built disabled.
     */
    private boolean d_previewEnabled = false;
    
    public FDSObjRastDisplayManager(PyroMod mod,
                                    ModelView mv,
                                    ModelScene scene,
                                    FDSObjectDisplayManager fdsDisplayMgr,
                                    GridDisplayManager gdm,
                                    SurfaceDisplayManager mdm)
    {
        super(mod, scene, FDSObjectRasterization.class);
        d_mv                = mv;
        d_normalDisplays    = fdsDisplayMgr;
        d_gdm               = gdm;
        d_mdm               = mdm;
    }
    
    public void setPreviewEnabled(boolean enable)
    {
        // Calling again with the current value does nothing, so there is no repeated rasterization
        // or repaint.
        if ( d_previewEnabled != enable )
        {
            d_previewEnabled = enable;

            if ( d_previewEnabled )
            { 
                Application.getApp().beginWaitCursor();
                // Rasterization runs before the normal displays are removed and the raster
                // displays are refreshed, so the refreshed displays write the newly computed
                // cells.
                getMediator().getRasterizations().rasterizeObjects();  
                Application.getApp().endWaitCursor();

                disableNormalDisplays();
            }
            else { enableNormalDisplays(); }
            
            // Every existing display goes through updateDisplay, which copies the new preview flag
            // into it and marks it dirty.
            updateDisplays( getDisplayMap().keySet() );
            d_mv.getRenderComponent().repaint();
        }
    }
    
    @Override
    public void addAll()
    {}

    @Override
    public void removeAll()
    {}
    
    @Override
    public void processEvents(Events evts, EventResult ret)
    {
        for ( EventChannel chan : evts.getAffectedChannels(FDSObjectRasterization.class) )
        {
            // Within each channel, removals are handled before additions, followed by selection,
            // visibility and general changes.
            removeDisplays( chan.getRemovedObjs() );
            addDisplays( chan.getAddedObjs() );
            updateSelected( chan.getChangedObjs(PyroMod.EVT_SEL) );
            updateVisibility( chan.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED) );
            updateDisplays( chan.getChangedObjs(EventChannel.EVT_GENERAL) );
        }
    }

    public void setCurrentFloor(Floor f)
    {
        // Only in preview are the raster displays enabled, so only then is each display's
        // visibility pushed to native again.
        if ( isPreviewMode() )
        {
            for ( FDSObjRastDisplay disp : getDisplayMap().values() )
            { disp.updateVisibility(); }
        }
    }
    
    private void printNumCellsUsed()
    {
        System.out.println("total num cells " + getTotalNumCells());
    }
    
    /**
     * Sum of getNumCells over every managed raster display.
     */
    private int getTotalNumCells()
    {
        int total = 0;
        for ( FDSObjRastDisplay rasterDisplay : getDisplayMap().values() )
        { total += rasterDisplay.getNumCells(); }
        
        return total;
    }
    
    private boolean isPreviewMode()
    { return d_previewEnabled; }
    
    public FDSObjRastDisplay getObjectDisplay(FDSObject obj)
    {
        // Returns null when the object has no rasterization, so no display lookup is attempted.
        FDSObjectRasterization rast = getMediator().getRasterizations().getRasterization(obj);
        if ( rast == null ) { return null; }
        
        return getDisplay(rast);
    }
    
    public Collection<FDSObjRastDisplay> getObjectDisplays(Collection<? extends FDSObject> objs)
    {
        // Objects without a rasterization are skipped, so the result can hold fewer entries than
        // objs.
        Collection<FDSObjRastDisplay> disps = new ArrayList<FDSObjRastDisplay>(objs.size());
        for ( FDSObject obj : objs )
        {
            FDSObjectRasterization rast = getMediator().getRasterizations().getRasterization(obj);
            if ( rast != null )
            { disps.add( getDisplay(rast) ); }
        }
        return disps;
    }
    
    @Override
    public void addToScene(Collection<FDSObjRastDisplay> objs)
    {
        // In preview, the normal displays of the incoming raster displays are taken out first, so
        // each object is not drawn twice.
        if ( isPreviewMode() ) { disableNormalDisplays(objs); }
        getScene().addSceneObjects(objs);
    }

    @Override
    public void removeFromScene(Collection<FDSObjRastDisplay> objs)
    {
        // In preview, the normal displays come back before the raster displays are removed, so the
        // object stays visible in its normal form.
        if ( isPreviewMode() ) { enableNormalDisplays(objs); }
        getScene().removeSceneObjects(objs);
    }

    private void enableNormalDisplays()
    { enableNormalDisplays( getDisplayMap().values() ); }
    
    private void enableNormalDisplays(
            Collection<? extends FDSObjRastDisplay> objDisplays)
    {
        GeomDisplay[] normalDisplays = getNormalDisplays(objDisplays);
        d_normalDisplays.addToScene(normalDisplays);
    }
    
    private void disableNormalDisplays()
    { disableNormalDisplays( getDisplayMap().values() ); }
    
    private void disableNormalDisplays(
            Collection<? extends FDSObjRastDisplay> objDisplays)
    {
        GeomDisplay[] normalDisplays = getNormalDisplays(objDisplays);
        d_normalDisplays.removeFromScene( normalDisplays );
    }
    
    private GeomDisplay<FDSObject>[] getNormalDisplays(
            Collection<? extends FDSObjRastDisplay> objDisplays)
    {
        // Filled in the collection's iteration order, with each normal display looked up through
        // the rasterization's underlying FDSObject; the generic array is created unchecked.
        GeomDisplay<FDSObject>[] normalDisplays = new GeomDisplay[objDisplays.size()];
        int i = 0;
        for ( FDSObjRastDisplay fsobj : objDisplays )
        { normalDisplays[i++] = d_normalDisplays.getDisplay( fsobj.getObject().getObject() ); }
        
        return normalDisplays;
    }
    
    private void updateSelected(Collection<FDSObjectRasterization> rasters)
    {
        for ( FDSObjectRasterization raster : rasters )
        { getDisplay(raster).updateSelected(); }
    }
    
    private void updateVisibility(Collection<FDSObjectRasterization> rasters)
    {
        for ( FDSObjectRasterization raster : rasters )
        { getDisplay(raster).updateVisibility(); }
    }
    
    @Override
    public void updateDisplay(FDSObjectRasterization newRast,
                              FDSObjRastDisplay curDisp)
    {
        final boolean enabled = isPreviewMode();
        
        //tell rast display if it's enabled or not
        curDisp.updateNormalDisplay( d_normalDisplays.getDisplay( newRast.getObject() ) );
        curDisp.updateEnabled(enabled);
        curDisp.update();   //schedule for re-send out to native, if isn't already     
    }
    
    @Override
    public FDSObjRastDisplay createDisplay(FDSObjectRasterization newRast)
    {
        // The last argument is the current preview flag, so a display created outside preview
        // begins disabled and writes only that flag.
        return new FDSObjRastDisplay(newRast,
                d_normalDisplays.getDisplay( newRast.getObject() ),
                d_gdm,
                d_mdm,
                isPreviewMode() );      //only enable initially if preview enabled
    }
}
