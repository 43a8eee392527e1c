package eltabex.mv.displays;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.geom.Geometry;
import eltabex.mv.ModelScene;
import eltabex.mv.ModelView;
import eltabex.mv.PyroDrawProps;

import melvotra.geometry.Util;
import melvotra.gui.colorscheme.ColorChangedEvent;
import melvotra.gui.colorscheme.ColorChangedListener;
import melvotra.scene3d.nativebuffered.BoundsCalculator;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.util.EventChannel;
import melvotra.util.Events;

/**
 * Manages grid displays.
 */
public class GridDisplayManager extends ADisplayManager<Grid, GridDisplay> 
                                implements ColorChangedListener {

    private final ModelView d_mv;
    private final SurfaceDisplayManager d_surfDispMgr;
    
    /**
     * Creates a new GridDisplayManager.
     * 
     * @param mediator  model mediator providing access to other managers (must not be null)
     * @param scene  scene where displays should appear (must not be null)
     * @param surfDispMgr  display manager for surfaces (must not be null)
     * @param mv  model view from which we obtain required app state (must not be null)
     */
    public GridDisplayManager(PyroMod mediator, ModelScene scene, 
                              SurfaceDisplayManager surfDispMgr, ModelView mv) {
        super(mediator, scene, Grid.class);
        d_mv = mv;
        // Registers for color scheme changes so that colorChanged can refresh every grid.
        d_mv.getColors().addColorChangedListener(this);
        d_surfDispMgr = surfDispMgr;
    }
    
    /**
     * Update objects that change color when color scheme changes.
     * 
     * @param evt  color changed event
     */
    @Override 
    public void colorChanged(ColorChangedEvent evt) {
        // Refreshes every grid's display; GridDisplay.update re-reads the scheme colors.
        updateDisplays(getMediator().getGridManager().toCollection());
    }
    
    // Gets surface to use when creating grid boundary displays.
    private SurfaceDisplay getBoundarySurf() {
        // Grid boundaries use the simulation's default surface. Its display comes from the surface
        // manager, so every grid refers to that same object.
        Surface bs = getMediator().getSimParams().getMisc().getSurfDefault();
        return d_surfDispMgr.getDisplay(bs);
    }
    
    @Override
    public GridDisplay createDisplay(Grid grid) {
        PyroDrawProps drawProps = d_mv.getMainScene().getDrawProps(); 
        return new GridDisplay(grid, getBoundarySurf(), drawProps);
    }

    @Override
    public void addToScene(Collection<GridDisplay> gridDisplays) {
        getScene().addRenderableObjects(gridDisplays);
    }

    @Override
    public void removeFromScene(Collection<GridDisplay> gridDisplays) {
        getScene().removeRenderableObjects(gridDisplays);
    }
    
    @Override
    public void addAll() {
        addDisplays(getMediator().getGridManager().toCollection());
        updateBoundaries(); // not done automatically when displays are added
    }
 
    /**
     * Flags are collected over all channels, so boundaries, clipping and the boundary surface are
     * each redone at most once per call.
     */
    @Override
    public void processEvents(Events events, EventResult evtResult) {

        boolean updateBoundaries = false;
        boolean updateClipping = false;
        boolean updateBoundarySurf = false;
            
        for (EventChannel chan : events.getAffectedChannels(Grid.class)) {

            evtResult.eventProcessed();

            // Boundaries depend on the combined bounds of all grids, so adding a grid recomputes
            // them for every grid, not only the new one.
            if (!chan.getAddedObjs().isEmpty()) {
                addDisplays(chan.getAddedObjs());
                updateBoundaries = true;
                updateClipping = true;
            }

            Set<Grid> sel = chan.getChangedObjs(EventChannel.EVT_GENERAL, PyroMod.EVT_SEL);
            if (!sel.isEmpty()) {
                updateDisplays(sel);
                updateBoundaries = true;
                updateClipping = true;
            }
            
            Set<Grid> visChanged = chan.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED,
                                                       PyroMod.EVT_ENABLED_CHANGED);
            if (!visChanged.isEmpty()) {
                updateDisplays(visChanged);
                updateClipping = true;
            }
            
            // Removal changes the combined bounds and so the boundaries, but the clipping range is
            // not refit here.
            if (!chan.getRemovedObjs().isEmpty()) {
                removeDisplays(chan.getRemovedObjs());
                updateBoundaries = true;
            }
        }
    
        // Consider default surface changed. 
        for (EventChannel chan : events.getAffectedChannels(SimParams.Misc.class)) {
            // Any change to the misc parameters is treated as a possible change of the default
            // surface.
            updateBoundarySurf = true;
        }

        // Consider surface change (for default grid surface).
        for (EventChannel chan : events.getAffectedChannels(Surface.class)) {
            Surface defaultSurf = getMediator().getSimParams().getMisc().getSurfDefault();
            Set<Surface> surfs = chan.getChangedObjs(Surface.EVT_COLOR, Surface.EVT_TEXTURE);
            for (Surface s : surfs) {
                // This is an identity check against the current default surface. Only color or
                // texture changes on that surface count.
                if (s == defaultSurf) {
                    updateBoundarySurf = true;
                    break;
                }
            }
        }

        // Update grid displays as current grid boundary surface must be copied to grids.
        if (updateBoundarySurf) {
            SurfaceDisplay boundarySurf = getBoundarySurf();
            for (GridDisplay disp : getDisplayMap().values()) {
                disp.updateBoundarySurface(boundarySurf);
                disp.update();
            }
        }
        
        if (updateBoundaries) {
            updateBoundaries();
        }
    
        if (updateClipping) {
            // changes to grid visibility may need a new clipping range
            d_mv.fitClippingToLayout();
        }
    }
    
    @Override
    public void addDisplays(Collection<? extends Grid> grids) {
        super.addDisplays(grids);
        updateDisplays(grids); // to handle case where grid updated before being added
    }

    @Override
    public void updateDisplay(Grid grid, GridDisplay disp) {

        // With an orthographic camera, the mesh shows only for the grid that is the current
        // snapper, and outline and boundary are hidden. With a perspective camera, the mesh
        // follows the Show Grid action. A disabled grid shows none of the three.
        Camera activeCamera = getScene().getCamera();
        boolean ortho = activeCamera instanceof OrthoCamera;
        
        boolean meshVisible;
        if (ortho) {
            meshVisible = d_mv.getShowSnapToGridAction().isSelected() && 
                          d_mv.isGridCurrentSnapper(grid);
        }
        else {
            meshVisible = d_mv.getShowGridAction().isSelected();
        }
        
        disp.updateMeshVisible(meshVisible && grid.isEnabled());
        disp.updateOutlineVisible(!ortho && d_mv.getShowBoundaryLinesAction().isSelected() && 
                                  grid.isEnabled());
        disp.updateBoundaryVisible(!ortho && d_mv.getShowBoundaryAction().isSelected() && 
                                   grid.isEnabled());

        disp.updateActiveCamera(activeCamera);
        disp.updateBoundarySurface(getBoundarySurf());
        disp.updateSelected(getMediator().getSelectionModel().isSelected(grid)); 
        
        disp.update();
    }

    /**
     * One shared transform is used for all grids, so the faces of every grid are clipped against
     * the same expanded box.
     */
    private void updateBoundaries() {
        // boundaries are relative to grid xform, which happens to be an
        // inflated, centered version of bounds of all grids
        GridList gridList = getMediator().getGridManager(); 
        final Matrix4d gridXform = getExpandGridXform(gridList.toCollection());
        Grid.IGridXformer xformer = new Grid.IGridXformer() {
            public Matrix4d getXform(Grid g) {
                return gridXform;
            }
        };
        
        Map<Grid, Grid.GridClipResult> boundaries = 
            Grid.generateGridBoundaries(gridList.toCollection(), xformer, false);
        
        assert gridList.size() == boundaries.size();
        
        for (Map.Entry<Grid, Grid.GridClipResult> boundEntry : boundaries.entrySet()) {
            // This assumes every grid in the list already has a display.
            GridDisplay disp = getDisplay(boundEntry.getKey());
            disp.setFaceData(boundEntry.getValue().d_facesOutside, 
                             boundEntry.getValue().d_facesInside);
            disp.update();
        }
    }
    
    private static Matrix4d getExpandGridXform(Collection<? extends Grid> grids) {
        Point3d gridCenter = new Point3d();
        double gridExpand = getGridExpansion(grids, gridCenter);
        return getExpandXform(gridCenter, gridExpand);
    }
    
    // based on particular origin, expands and translates everything about it
    private static Matrix4d getExpandXform(Point3d origin, double expand) {
        Matrix4d result = new Matrix4d();
        result.setIdentity();
        result.mul(Util.translateMat(origin.x, origin.y, origin.z));
        result.mul(Util.scaleMat(expand, expand, expand));
        result.mul(Util.translateMat(-origin.x, -origin.y, -origin.z));
        return result;
    }
    
    // generates expansion factor and center for a list of grids
    // the factor is a fixed 1.009 about the center of the bounds
    private static double getGridExpansion(Collection<? extends Grid> grids, Point3d origin) {
        // origin.add(a, b) overwrites origin with a+b, so its earlier value does not matter. With
        // min (0,0,0) and max (4,2,6) the center is (2,1,3).
        BoundsCalculator bounds = getBounds(grids);
        origin.add(bounds.getMin(), bounds.getMax());
        origin.scale(0.5);
        return 1.009;
    }
        
    // dumb brute-force calculation of bounds
    private static BoundsCalculator getBounds(Collection<? extends Grid> grids) {
        // Both corners of each grid are added, so the result spans every grid's box.
        BoundsCalculator boundsCalc = new BoundsCalculator();
        for (Grid g : grids) {
            boundsCalc.add(g.getMinPoint().getPoint3dValue(Geometry.GEOM_LENGTH_UNIT));
            boundsCalc.add(g.getMaxPoint().getPoint3dValue(Geometry.GEOM_LENGTH_UNIT));
        }
        return boundsCalc;
    }
}
