package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.geom.Geometry;
import eltabex.geom.Util;

import melvotra.gui.ADomainObject;
import melvotra.rasterization.Raster3D;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;
import melvotra.util.theHashSet;

/**
 * Holds one Raster3D per grid and one FDSObjectRasterization per rasterizable object. Objects that
 * are not rasterizable wait in d_unrastObjs. An object is never in both d_objRasters and
 * d_unrastObjs.
 */
public class FDSRasterization extends ADomainObject<PyroMod> {
  private final Map<Grid, Raster3D<FDSObject>> d_gridRasterMap;
  private final Map<FDSObject, FDSObjectRasterization> d_objRasters;

  // Unrasterized objects: either they're rasterizable, but haven't been added yet or they're not a rasterizable object
  private final Set<FDSObject> d_unrastObjs;


  public FDSRasterization(PyroMod doc) {
    d_gridRasterMap = new theHashMap<>(new PtrHasher());
    d_objRasters = new theHashMap<>(new PtrHasher());
    d_unrastObjs = new theHashSet<>(new PtrHasher());

    setDomain(doc);
  }

  /**
   * Values: any hole gives 2. Closed and blocking gives 0, closed and not blocking gives 1. Open
   * and blocking gives 3, open and not blocking gives 4. HoleFragGenerator always reports 2.
   */
  public static int getCellPriority(boolean isHole, boolean isBlocking, boolean isOpen) {
    // maps to a priority: must be careful about consistency between fragments
    // holes get 2, open cells get 3 or 4, closed cells get 0 or 1; blocking cells get the lower value
    int cellPriority = 0;
    if (isHole) {
      cellPriority = 2;
    } else {
      if (!isOpen) {
        if (isBlocking) {
          cellPriority = 0;
        } else {
          cellPriority = 1;
        }
      } else {
        if (isBlocking) {
          cellPriority = 3;
        } else {
          cellPriority = 4;
        }
      }
    }

    return cellPriority;
  }
  
  // dispatches each channel to the grid, object or model handler
  public void respondToEvents(Events evts, Collection<EventChannel> chans) {

    // Paused across all channels, so listeners see the whole batch at once.
    pauseUpdates();

    for (EventChannel c : chans) {
      // Only the first matching branch handles a channel, with grids checked first.
      if (c.handlesSubType(Grid.class)) {
        respondToGridEvent(c);
      } else if (c.handlesSubType(FDSObject.class)) { // handles any subtype of FDSObject (including FDSComposite etc)
        respondToFDSObjEvent(c);
      } else if (c.handlesSubType(PyroMod.class)) {
        respondToPyroModEvent(c);
      }
    }

    resumeUpdates();
  }

  private void respondToPyroModEvent(EventChannel chan) {
    // we only care about model changed events: these indicate that we need to be "reset".

    if (chan.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
      reset();
    }
  }

  /**
   * Order matters: additions go first, so an update never looks up a grid before its raster
   * exists. Enabled-state changes count as updates, which re-marks each object's rasterization on
   * that grid.
   */
  private void respondToGridEvent(final EventChannel chan) {
    addRasters(chan.getAddedObjs());
    removeRasters(chan.getRemovedObjs());
    updateRasters(chan.getChangedObjs(EventChannel.EVT_GENERAL, PyroMod.EVT_ENABLED_CHANGED));
  }

  /**
   * View restricted to FDSObject instances, with a filter that flags FDSComposite ones.
   */
  private Collection<FDSObject> getShallowObjs(Collection<FDSObject> objs) {
    return new FilteredCollection<FDSObject>(objs, FDSObject.class, new IObjectFilter<FDSObject>() {
      public boolean shouldFilter(FDSObject s) {
        return s instanceof FDSComposite;
      }
    });
  }

  private void respondToFDSObjEvent(EventChannel chan) {
    addObjects(getShallowObjs(chan.getAddedObjs()));
    removeObjects(getShallowObjs(chan.getRemovedObjs()));
    updateObjects(getShallowObjs(chan.getChangedObjs(EventChannel.EVT_GENERAL)));

    // Selection and visibility changes only re-announce existing rasterizations. They do not
    // re-rasterize.
    Set<FDSObject> changedSel = chan.getChangedObjs(PyroMod.EVT_SEL);


    if (!changedSel.isEmpty()) {
      changedEvt(getRasterizations(getShallowObjs(changedSel)), PyroMod.EVT_SEL);
    }

    Set<FDSObject> changedVisibility = chan.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_ENABLED_CHANGED);
    if (!changedVisibility.isEmpty()) {
      changedEvt(getRasterizations(getShallowObjs(changedVisibility)), PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_ENABLED_CHANGED);
    }
  }

  /**
   * Rebuilds everything from the domain after announcing the old rasterizations as removed. With a
   * null domain, everything stays empty.
   */
  private void reset() {
    // pause raster changed events
    pauseUpdates();

    removedEvt(d_objRasters.values());
    d_gridRasterMap.clear();
    d_objRasters.clear();
    d_unrastObjs.clear();

    System.gc();

    if (getDomain() != null) {
      addRasters(getDomain().getGridManager().toCollection());
      addObjects(getDomain().getObstructions().toCollection(FDSObject.class, true));
    }

    // re-enable updates
    resumeUpdates();
  }

  // clears the objects, but leaves the rasters intact
  public void clearObjs() {
    // Grids and rasters remain but their contents are cleared. Unrasterized objects are forgotten,
    // not re-parked.
    pauseUpdates();
    removedEvt(d_objRasters.values());
    d_objRasters.clear();
    for (Raster3D<FDSObject> raster : d_gridRasterMap.values()) {
      raster.clear();
    }
    d_unrastObjs.clear();
    resumeUpdates();
  }

  /**
   * Moves objects between d_objRasters and d_unrastObjs when isRasterizable() changes, for example
   * after grid edits. It iterates over copies because both loops change the collections they walk.
   */
  private void syncRasterizableObjects() {
    for (FDSObject obj : new ArrayList<>(d_objRasters.keySet())) {
      if (!obj.isRasterizable()) {
        removeObject(obj);
        d_unrastObjs.add(obj); // add it into the list of unrasterized Objs:
      }
    }

    for (FDSObject obj : new ArrayList<>(d_unrastObjs)) {
      if (obj.isRasterizable()) {
        d_unrastObjs.remove(obj);
        addObject(obj); // has to be re-added
      }
    }
  }

//<editor-fold defaultstate="collapsed" desc="Grid Methods">
  public void addRasters(Collection<? extends Grid> grids) {
    Unit units = Geometry.GEOM_LENGTH_UNIT;

    for (Grid g : grids) {
      double[] xs = Util.convertArray(g.getXLinePositions(), units);
      double[] ys = Util.convertArray(g.getYLinePositions(), units);
      double[] zs = Util.convertArray(g.getZLinePositions(), units);
      
      // first add the raster after making it, then add the raster to the obstructions
      Raster3D<FDSObject> raster = new Raster3D<>(FDSObject.class, xs, ys, zs);
      // Existing object rasterizations get the new raster here. Objects added later pick it up
      // from d_gridRasterMap in their constructor.
      d_gridRasterMap.put(g, raster);
      for (FDSObjectRasterization objRaster : d_objRasters.values()) {
        objRaster.addGrid(g, raster);
      }
    }

    syncRasterizableObjects();
  }

  public void removeRasters(Collection<? extends Grid> grids) {
    for (Grid g : grids) {
      Raster3D<FDSObject> raster = d_gridRasterMap.remove(g);

      // remove the grid rasterizations from ALL obstructions
      for (FDSObjectRasterization objRast : d_objRasters.values()) {
        objRast.removeGrid(g);
      }
    }

    syncRasterizableObjects();
  }

  public void updateRasters(Collection<? extends Grid> grids) {
    if (grids.isEmpty()) {
      return;
    }

    // geometry length units
    Unit units = Geometry.GEOM_LENGTH_UNIT;

    for (Grid grid : grids) {
      // get the raster corresponding to the grid we just moved
      Raster3D<FDSObject> raster = d_gridRasterMap.get(grid);

      // Only an assertion. With assertions off, an unknown grid fails at setDivisions with a
      // NullPointerException.
      assert (raster != null);

      double[] xs = Util.convertArray(grid.getXLinePositions(), units);
      double[] ys = Util.convertArray(grid.getYLinePositions(), units);
      double[] zs = Util.convertArray(grid.getZLinePositions(), units);

      // set the new divisions
      raster.setDivisions(xs, ys, zs);

      // update the FDSObjectRasterization corresponding to this raster
      for (FDSObjectRasterization objRast : d_objRasters.values()) {
        // This only marks each object dirty on this grid. The new cells appear after
        // rasterizeObjects().
        objRast.gridChanged(grid);
      }
    }

    syncRasterizableObjects();
  }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Object Methods">
  public void addObjects(Collection<? extends FDSObject> objs) {
    for (FDSObject obj : objs) {
      addObject(obj);
    }
  }

  /**
   * Adds an FDSObject to the Rasterizer
   * @param obj the FDSObject to add
   * @return false if the object is not rasterizable
   */
  public boolean addObject(FDSObject obj) {
    // Parked so that syncRasterizableObjects() or updateObjects() can add it once it becomes
    // rasterizable.
    if (!obj.isRasterizable()) {
      d_unrastObjs.add(obj); // add it into the list of unrasterized Objs:
      return false;
    }

    FDSObjectRasterization objRast = new FDSObjectRasterization(obj, d_gridRasterMap, this);
    d_objRasters.put(obj, objRast);

    // the object has been added: it should display itself:
    addedEvt(objRast);

    return true;
  }

  public void removeObjects(Collection<? extends FDSObject> objs) {
    for (FDSObject obj : objs) {
      removeObject(obj);
    }
  }

  /**
   * Removes an FDSObject from the Rasterizer
   * @param obj the FDSObject to remove
   */
  public void removeObject(FDSObject obj) {
    // An unknown object is only dropped from d_unrastObjs, and no event is fired.
    FDSObjectRasterization objRast = d_objRasters.remove(obj);

    if (objRast != null) {
      objRast.unrasterize();
      removedEvt(objRast);
    } else {
      // if we find it in d_unrastObjs, remove it because the object has been removed.
      d_unrastObjs.remove(obj);
    }
  }

  public void updateObjects(Collection<? extends FDSObject> objs) {
    for (FDSObject obj : objs) {
      FDSObjectRasterization objRast = d_objRasters.get(obj);

      if (objRast == null) { // then its rasterization isn't in here: check if it needs to be added after the update
        if (obj.isRasterizable()) {
          // get it out of the unrasterized objs in case it's in there: it can't be there AND in d_objRasters
          d_unrastObjs.remove(obj);
          addObject(obj);
        }
      } else {  // only update it if it's a rasterized object:
        if (obj.isRasterizable()) {
          objRast.objChanged();
        } else {  // ...otherwise remove it and throw it into the unrasterized Objs
          removeObject(obj);
          d_unrastObjs.add(obj);
        }
      }
    }
  }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Rasterization Methods">
  public void rasterizeObjects() {
    // don't raise any events until we've finished rasterizing this change
    pauseUpdates();
    
    // Only grid rasterizations marked dirty do any work. Clean ones return at once.
    for (FDSObjectRasterization objRast : d_objRasters.values()) {
      objRast.rasterize();
    }
    
    // re-enable updates
    resumeUpdates();
  }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Get Fragment Methods">

  public FDSObject[] getFrags(Grid grid, boolean merged) {
    // get the raster for this grid
    Raster3D<FDSObject> raster = d_gridRasterMap.get(grid);

    assert (raster != null);  // shouldn't be asked for a grid we don't know about.

    // get us all the frags: merged is up to us.
    return raster.getFrags(merged);
  }

  public Collection<FDSObject> getFrags(boolean merged) {
    Collection<FDSObject> frags = new ArrayList<>();

    for (Grid grid : d_gridRasterMap.keySet()) {
      frags.addAll(Arrays.asList(getFrags(grid, merged)));
    }

    return frags;
  }

  public Collection<FDSObject> getFrags(Class<?> filterCls, boolean merged) {
    Collection<FDSObject> allFrags = getFrags(merged);

    return new FilteredCollection<FDSObject>(allFrags, (Class<FDSObject>) filterCls);
  }

  public Collection<Grid> getRasterGrids() {
    // Live key set of the map, so later grid additions and removals show through it.
    return d_gridRasterMap.keySet();
  }

  public Collection<FDSObject> getRasterObjects() {
    return d_objRasters.keySet();
  }

  public FDSObjectRasterization getRasterization(FDSObject g) {
    return d_objRasters.get(g);
  }

  public Collection<FDSObjectRasterization> getRasterizations(Collection<? extends FDSObject> objs) {
    Collection<FDSObjectRasterization> rasts = new ArrayList<>(objs.size());

    for (FDSObject selObj : objs) {
      FDSObjectRasterization objRast = d_objRasters.get(selObj);

      if (objRast != null) {
        rasts.add(objRast);
      }
    }

    return rasts;
  }

  // NOTE: merged == true will attempt to MERGE the specified object's fragments WITHIN a grid:
  // each grid's rasterization of the object is treated as a separate object.
  public Collection<FDSObject> getFrags(FDSObject obj, boolean merged) {
    FDSObjectRasterization objRast = getRasterization(obj);

    if (objRast == null) {
      return new ArrayList<>(0);  // no frags: the specified object isn't rasterized...
    }

    Collection<FDSObject> frags = objRast.getFrags(merged);

    return (frags != null) ? frags : new ArrayList<FDSObject>(0);
  }

//</editor-fold>
}
