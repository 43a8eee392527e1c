/*
 * For each grid, builds six hidden vents, one on each face of the grid's box, all using the
 * surface registered as "OPEN". Face corners come from the grid's min and max points in geometry
 * length units. The vents are grouped by grid in a map for AddGridBoundaryVentsTask and gathered
 * in one list for SelectTask, and those two tasks are queued in that order.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;

import melvotra.units.UnitPoint3D;
import melvotra.util.CompositeTask;
import melvotra.util.PtrHasher;
import melvotra.util.theLinkedHashMap;

/**
 * Creates an OPEN boundary vent on each of the six faces of every grid.
 */
public class OpenGridsTask extends CompositeTask 
{
  private static final String GRID_BOUNDARY_VENT_PARENT = "Grid Boundary Vents" ;
  
  private final Collection<? extends Grid> d_grids ;
  private final PyroMod             d_mediator ;

  public OpenGridsTask(PyroMod mediator,
                       Collection<? extends Grid> grids)
  {
    super(mediator) ;
    d_grids = grids ;
    d_mediator = mediator ;
  }

  protected void queueBeginRuntimeTasks()
  {
    // With no grids nothing is queued, not even the selection.
    if( d_grids.isEmpty() )
      return ;
  
    Unit unit = Geometry.GEOM_LENGTH_UNIT ;
    // One Surface looked up by the name "OPEN" is shared by all vents.
    Surface open = d_mediator.getSurfaceMgr().get((Object) "OPEN") ;

    Collection<Vent> cv = new ArrayList<Vent>() ;
    Map gb = new theLinkedHashMap<>(new PtrHasher()) ;
    for( Grid g : d_grids )
    {
      Point3d pt0 = g.getMinPoint().getPoint3dValue(unit) ;
      Point3d pt1 = g.getMaxPoint().getPoint3dValue(unit) ;

      // Each vent is a flat box whose two corners share the face's fixed coordinate. Example: a
      // grid from (0,0,0) to (2,3,4) gives Min X from (0,0,0) to (0,3,4) and Max Z from (0,0,4) to
      // (2,3,4).
      Vent minX = new Vent(new UnitPoint3D(pt0.x, pt0.y, pt0.z, unit),
                           new UnitPoint3D(pt0.x, pt1.y, pt1.z, unit),
                           "Vent Min X for " + g.getName(), open) ;
      Vent maxX = new Vent(new UnitPoint3D(pt1.x, pt0.y, pt0.z, unit),
                           new UnitPoint3D(pt1.x, pt1.y, pt1.z, unit),
                           "Vent Max X for " + g.getName(), open) ;
      Vent minY = new Vent(new UnitPoint3D(pt0.x, pt0.y, pt0.z, unit),
                           new UnitPoint3D(pt1.x, pt0.y, pt1.z, unit),
                           "Vent Min Y for " + g.getName(), open) ;
      Vent maxY = new Vent(new UnitPoint3D(pt0.x, pt1.y, pt0.z, unit),
                           new UnitPoint3D(pt1.x, pt1.y, pt1.z, unit),
                           "Vent Max Y for " + g.getName(), open) ;
      Vent minZ = new Vent(new UnitPoint3D(pt0.x, pt0.y, pt0.z, unit),
                           new UnitPoint3D(pt1.x, pt1.y, pt0.z, unit),
                           "Vent Min Z for " + g.getName(), open) ;
      Vent maxZ = new Vent(new UnitPoint3D(pt0.x, pt0.y, pt1.z, unit),
                           new UnitPoint3D(pt1.x, pt1.y, pt1.z, unit),
                           "Vent Max Z for " + g.getName(), open) ;
      
      // The vents start hidden
      minX.setVisible(false) ; 
      maxX.setVisible(false) ;
      minY.setVisible(false) ;
      maxY.setVisible(false) ;
      minZ.setVisible(false) ;
      maxZ.setVisible(false) ;
      
      // Listed in the order minX, maxX, minY, maxY, minZ, maxZ.
      List<Vent> ventsForGrid = 
        Arrays.asList(minX, maxX, minY, maxY, minZ, maxZ) ;
      gb.put(g, ventsForGrid) ;
      cv.addAll(ventsForGrid) ;
    }

    // Adding is queued before selecting, so the selection covers vents put in place by the first
    // task.
    super.addTask(new AddGridBoundaryVentsTask(d_mediator, gb)) ;
    super.addTask(new SelectTask(d_mediator, cv)) ;
  }
}
