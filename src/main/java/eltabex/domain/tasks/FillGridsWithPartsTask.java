/*
 * Builds one particle cloud per grid, each spanning that grid's box, and queues adding them under
 * a "Particle Clouds" folder in the object tree. queueBeginRuntimeTasks gets the clouds from the
 * static createGridClouds, records them in d_addedObjects, and queues adding the folder only if it
 * is missing, then adding all clouds into it. A constant droplet count is split between grids by
 * volume share; any other count object is given unchanged to every cloud. getAddedObjects exposes
 * what was queued.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;

public class FillGridsWithPartsTask extends CompositeTask<PyroMod> 
{
  private final FDSComposite     d_root ;
  private final Collection<? extends Grid>     d_grids ;
  private final Particle         d_particle ;
  private final PartCloud.IDropletCount d_initDropCount ;
  private final UnitDouble       d_density ;
  private final boolean          d_isStatic ;
  /**
   * Filled only when queueBeginRuntimeTasks runs; stays empty before that, or if there are no
   * grids or no clouds.
   */
  private       List<IPyroObject>        d_addedObjects ;
  
  public FillGridsWithPartsTask(
    PyroMod                       mediator,
    FDSComposite                  root,
    Collection<? extends Grid>           grids,
    Particle                      p,
    PartCloud.IDropletCount       initDropCount,
    UnitDouble                    density,
    boolean                       isStatic
  ) {
    super(mediator) ;
    d_root = root ;
    d_grids = grids ;
    d_particle = p ;
    d_initDropCount = initDropCount ;
    d_density = density ;
    d_isStatic = isStatic ;

    d_addedObjects = new ArrayList<IPyroObject>() ;
  }
  
  public FillGridsWithPartsTask(
    PyroMod                       mediator,
    Collection<? extends Grid>           grids,
    Particle                      p,
    PartCloud.IDropletCount       initDropCount,
    UnitDouble                    density,
    boolean                       isStatic
  ) {
    // Uses the mediator's obstruction tree as the root where the cloud folder is looked up or
    // created.
    this(mediator, mediator.getObstructions(), grids,
         p, initDropCount, density, isStatic) ;
  }

  protected void queueBeginRuntimeTasks() 
  {
    // With no grids nothing is queued, which also keeps the volume split below from dividing by a
    // zero total.
    if( d_grids.isEmpty() )
      return ;

    List<PartCloud> clouds =
      createGridClouds(d_grids, d_particle, d_initDropCount,
                       d_density, d_isStatic) ;
    // Empty when every grid's share rounds to zero drops.
    if( clouds.isEmpty() )
      return ;

    // add clouds, creating folder if necessary
    d_addedObjects.addAll(clouds) ;
    String pcName = Intl.__("Particle Clouds") ;
    // An existing folder of the translated name is reused; a new one has its add queued ahead of
    // the clouds' add, and only a new folder is recorded as added.
    FDSComposite cloudParent = d_root.findComposite(pcName) ;
    if( cloudParent == null ) {
      cloudParent = new FDSComposite(pcName) ;
      super.addTask(d_root.taskAdd(cloudParent)) ;
      d_addedObjects.add(cloudParent) ;
    }
    super.addTask(cloudParent.taskAddAll(clouds)) ;
  }

  public List<IPyroObject> getAddedObjects() 
  {
    return d_addedObjects ;
  }
  
  public static List<PartCloud> createGridClouds(
    Collection<? extends Grid>           grids,
    Particle                      p,
    PartCloud.IDropletCount       initDropCount,
    UnitDouble                    density, 
    boolean                       isStatic 
  ) {
    List<PartCloud> out = new ArrayList<PartCloud>() ;
    if( initDropCount instanceof PartCloud.ConstDropletCount ) 
    {
      Unit volUnit = SIUS.unit(UnitSystem.VOLUME) ;
      // The total count is read once and shared out over all grids.
      int N = initDropCount.getNumDrops(null) ;
      UnitDouble totalVol = new UnitDouble(0.0, volUnit) ;
      List<UnitDouble> vols = new ArrayList<UnitDouble>() ;
      // Volumes are stored in iteration order, and the second loop pairs index i with the same
      // grid, so the collection must iterate in the same order both times.
      for( Grid g : grids )
      {
        UnitDouble gv = g.getVolume() ;
        totalVol = totalVol.add(gv) ;
        vols.add(gv) ;
      }
      int i = 0 ;
      for( Grid g : grids ) 
      {
        // Example: grids of 2 and 6 m³ with N=100 give ratios 0.25 and 0.75, hence 25 and 75
        // drops; three equal grids with N=100 get 33 each, so rounding can make the sum differ
        // from N.
        Double volRatio = vols.get(i++).getValue(volUnit)/
                          totalVol.getValue(volUnit) ;
        int dropsThisCloud = (int)Math.round(N*volRatio);
        // A grid whose share rounds to zero gets no cloud, e.g. N=1 over three equal grids gives
        // round(0.33)=0 for each, so the list comes back empty.
        if( dropsThisCloud == 0 )
          continue ;
        String cloudName = getCloudName(g, p) ;
        PartCloud pc = new PartCloud(cloudName, p, g.getMinPoint(), 
                                                   g.getMaxPoint()) ;
        pc.setInitDrops(new PartCloud.ConstDropletCount(dropsThisCloud)) ;
        out.add(pc) ;
      }
    } else {
      for( Grid g : grids )
      {
        String cloudName = getCloudName(g, p) ;
        PartCloud pc = new PartCloud(cloudName, p, g.getMinPoint(),
                                                   g.getMaxPoint()) ;
        // The same count object is set on every cloud.
        pc.setInitDrops(initDropCount) ;
        out.add(pc) ;
      }
    }
    // Applies to clouds from both branches.
    for( PartCloud pc : out )
    {
      // clouds start hidden
      pc.setDensity(density) ;
      pc.setStatic(isStatic) ;
      pc.setVisible(false) ;
    }
    return out ;
  }

  private static String getCloudName(Grid g, Particle p)
  {
    // The pattern is translated; its first argument is the grid name, its second the particle
    // name.
    return String.format(Intl.__("%1$s %2$s cloud"), 
                         g.getName(), p.getName()) ;
  }
}
