/*
 * Sends a grid's bounds, grid-line positions, optional boundary quads, outline and mesh
 * visibility, colors and active camera to its native mirror as one record. The manager calls the
 * update* setters, and setFaceData after boundary clipping, to stage state; none of these mark the
 * mirror dirty, so changes reach the native side only after update() refreshes colors and calls
 * markNativeDirty. writeNativeData then writes every field in a fixed sequence, so adding,
 * removing or reordering a write changes the record layout.
 */
package eltabex.mv.displays;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.domain.Grid;
import eltabex.geom.BoundsFunctions;
import eltabex.geom.Geometry;
import eltabex.geom.Util;
import eltabex.mv.PyroDrawProps;

import melvotra.gui.Application;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.IRenderable;

/**
 * Native display for Grids.
 */
public class GridDisplay extends IRenderable implements IObjectDisplay<Grid> {

    private final Grid d_grid;

    private PyroDrawProps d_drawProps;
    private SurfaceDisplay d_boundaryDisp;
    private boolean d_outlineVis;
    private boolean d_meshVis;
    private boolean d_boundaryVis;
    
    private Color d_outlineColor;
    private Color d_meshColor;

    private Camera d_activeCamera;

    private Collection<BoundsFunctions.Face> d_boundaryFaces;
    
    private boolean d_selected = false;

    /**
     * Creates a new GridDisplay.
     * 
     * @param grid  model object (must not be null)
     * @param boundarySurf  surface properties to apply to grid boundaries (must not be null)
     * @param drawProps  draw properties to apply (must not be null)
     */
    public GridDisplay(Grid grid, SurfaceDisplay boundarySurf, PyroDrawProps drawProps) {

        d_grid = grid;
        
        // Determine initial display settings.  Model view listens for the updates to these 
        // elements, so it must set them properly.
        d_boundaryDisp = boundarySurf;
        d_meshVis = true;
        d_outlineVis = true;
        d_boundaryFaces = new ArrayList<BoundsFunctions.Face>(0);
        d_drawProps = drawProps;

        updateColors();

        // TODO: improve by only creating these vertex arrays lazily, regenerating them whenever the actual grid data
        //       changes.  The native mirror would still be marked dirty though.        
        
        nativeConstructed(GridDisplay.class);

    }

    @Override
    public void writeNativeData(INativeStream ns) {

        // Draw properties go first, followed by the bounding box as two points in the geometry
        // length unit.
        ns.write(d_drawProps);
        
        Unit unit = Geometry.GEOM_LENGTH_UNIT;
        Point3d min = d_grid.getMinPoint().getPoint3dValue(unit);
        Point3d max = d_grid.getMaxPoint().getPoint3dValue(unit);

        ns.writeDoubles(min.x, min.y, min.z);
        ns.writeDoubles(max.x, max.y, max.z);

        // Each axis's line positions are converted to the geometry length unit and written after
        // their count, so a reader knows how many doubles follow; for example, 4 x-lines give the
        // int 4 and then 4 doubles.
        double[] xs = Util.convertArray(d_grid.getXLinePositions(), unit);
        double[] ys = Util.convertArray(d_grid.getYLinePositions(), unit);
        double[] zs = Util.convertArray(d_grid.getZLinePositions(), unit);

        ns.writeInt(xs.length);
        ns.writeDoubles(xs);

        ns.writeInt(ys.length);
        ns.writeDoubles(ys);

        ns.writeInt(zs.length);
        ns.writeDoubles(zs);

        // The boundary block is written only when boundaries are switched on and clipping produced
        // faces; with the flag on but an empty face list, only false is written, with no surface
        // and no quads.
        boolean showBoundary = d_boundaryVis && !d_boundaryFaces.isEmpty();
        ns.writeBoolean(showBoundary);

        if (showBoundary) {
    
            // Write surface properties.
            ns.write(d_boundaryDisp);
    
            // Write vertex data for quads.
            ns.writeInt(d_boundaryFaces.size());
            // Each face writes its four corner points as 12 doubles, so 3 faces give the int 3
            // followed by 36 doubles.
            for (BoundsFunctions.Face f : d_boundaryFaces) {
                writeCoord(ns, f.d_points[0]);
                writeCoord(ns, f.d_points[1]);
                writeCoord(ns, f.d_points[2]);
                writeCoord(ns, f.d_points[3]);
            }
        }

        // The outline flag is written before the mesh flag, and their colors follow in the same
        // order.
        ns.writeBooleans(d_outlineVis, d_meshVis);
        
        Color gridColor = d_grid.getColor();
        // A color set on the grid itself overrides both scheme colors, and a null grid color falls
        // back to the values loaded by updateColors.
        Color outlineColor = (gridColor != null) ? gridColor : d_outlineColor;
        Color meshColor = (gridColor != null) ? gridColor : d_meshColor;
        // getComponents fills RGBA, so each color is sent as 4 floats.
        ns.writeFloats(outlineColor.getComponents(new float[4]));
        ns.writeFloats(meshColor.getComponents(new float[4]));

        ns.write(d_activeCamera);

    }

    @Override
    public Class resolveNativeClass() {
        return GridDisplay.class;
    }

    /**
     * Writes a single corner as three doubles in x, y, z order.
     */
    private void writeCoord(INativeStream ns, Point3d coord) {
        ns.writeDoubles(coord.x, coord.y, coord.z);
    }

    /**
     * Casts the running application to EltaBex to read its color manager, and caches the
     * boundary-line and snap-to-grid colors as the outline and mesh colors.
     */
    private void updateColors() {
        // read color table
        EltaBexColors table = ((EltaBex) Application.getApp()).getColorManager();
        // grid outline color
        d_outlineColor = table.getColor(EltaBexColors.BOUNDARY_LINE_COLOR);
        // grid mesh color
        d_meshColor = table.getColor(EltaBexColors.SNAP_TO_GRID_COLOR);
    }

    /**
     * Rereads the colors before marking the mirror dirty, so a color-scheme change and any staged
     * setter values are sent together on the next write.
     */
    public void update() {
        updateColors();
        markNativeDirty();
    }
    
    public void setFaceData(Collection<BoundsFunctions.Face> boundaryFaces, 
                            Collection<BoundsFunctions.Face> okFaces) {
        // Copies the faces into a new list, so later changes to the caller's collection do not
        // affect what gets written.
        d_boundaryFaces = new ArrayList<BoundsFunctions.Face>(boundaryFaces);
    }
    
    public void updateActiveCamera(Camera activeCamera) {
        d_activeCamera = activeCamera; 
    }
    
    public void updateOutlineVisible(boolean visible) {
        d_outlineVis = visible;
    }
    
    public void updateMeshVisible(boolean visible) {
        d_meshVis = visible;
    }
    
    public void updateBoundaryVisible(boolean visible) {
        d_boundaryVis = visible;
    }
    
    public void updateSelected(boolean selected) {
        d_selected = selected;
    }
    
    public void updateBoundarySurface(SurfaceDisplay boundarySurface) {
        d_boundaryDisp = boundarySurface;
    }
    
    public Grid getObject() {
        return d_grid;
    }
    
    public Object getSelectionObject() {
        return d_grid;
    }
}
