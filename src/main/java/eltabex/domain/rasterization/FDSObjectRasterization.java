/*
 * Keeps one per-grid rasterization for a single object in a map built with a PtrHasher, and passes
 * the object-level calls (rasterize, unrasterize, object changed) to every grid entry. Change
 * notices from the grid entries come up through fireChanged and reach the owning FDSRasterization
 * as a changed event that names this object and carries no parameters.
 */
package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import eltabex.domain.Grid;
import eltabex.domain.geom.FDSObject;

import melvotra.rasterization.Raster3D;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

/**
 * Rasterization of a single FDSObject, holding one FDSObjGridRasterization per grid.
 * Grids are added and removed one-by-one.
 */
public class FDSObjectRasterization {
  private final Map<Grid, FDSObjGridRasterization> d_gridRasts;
  private final FDSRasterization d_parentRast;
  private final FDSObject d_obj;
  
  public FDSObjectRasterization(FDSObject obj, Map<Grid, Raster3D<FDSObject>> rasterMap, FDSRasterization parentRast) {
    d_parentRast = parentRast;
    d_gridRasts = new theHashMap<>(new PtrHasher());
    d_obj = obj;
    // Each grid the owner already knows gets an entry at once, so a new object starts with one
    // dirty, unrasterized entry per grid.
    for (Map.Entry<Grid, Raster3D<FDSObject>> entry : rasterMap.entrySet()) {
      addGrid(entry.getKey(), entry.getValue());
    }
  }

  public FDSObject getObject() {
    return d_obj;
  }

  protected void addGrid(Grid grid, Raster3D<FDSObject> raster) {
    FDSObjGridRasterization newGridRast = new FDSObjGridRasterization(d_obj, grid, this, raster);
    // Adding a grid that is already present replaces its entry, and unlike removeGrid this fires
    // no change event.
    d_gridRasts.put(grid, newGridRast);
  }

  protected void removeGrid(Grid grid) {
    d_gridRasts.remove(grid);
    // Fires even when the grid had no entry.
    fireChanged();
  }

  protected void gridChanged(Grid grid) {
    // tell the correct grid rast that it's grid changed:
    d_gridRasts.get(grid).gridChanged();
  }

  protected void objChanged() {
    for (FDSObjGridRasterization gridRast : d_gridRasts.values()) {
      gridRast.objChanged();
    }
  }

  protected void fireChanged() {
    d_parentRast.changedEvt(Arrays.asList(this), new Object[0]); // no params
  }

  protected void rasterize() {
    for (FDSObjGridRasterization gridRast : d_gridRasts.values()) {
      gridRast.rasterize();
    }
  }

  protected void unrasterize() {
    for (FDSObjGridRasterization gridRast : d_gridRasts.values()) {
      gridRast.unrasterize();
    }
  }

  public Map<Grid, FDSObjGridRasterization> getObjGridRasterizations() {
    return d_gridRasts;
  }

//<editor-fold defaultstate="collapsed" desc="Get Fragment Methods">

  public Collection<FDSObject> getFrags(Grid grid, boolean merged) {
    // get the rasterization for the passed grid:
    FDSObjGridRasterization rast = d_gridRasts.get(grid);

    // The same precondition holds here, because an unknown grid makes rast null.
    return rast.getFrags(merged);
  }

  public Collection<FDSObject> getFrags(boolean merged) {
    Collection<FDSObject> frags = new ArrayList<>();

    // Fragments are appended grid by grid in the map's iteration order, and with merged set they
    // are merged only within each grid.
    for (Grid grid : d_gridRasts.keySet()) {
      frags.addAll(getFrags(grid, merged));
    }

    return frags;
  }
//</editor-fold>
}
