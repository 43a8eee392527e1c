/*
 * Replaces the given objects with the fragments produced by rasterizing them onto all of the
 * model's grids. With allowDuplicates each object is rasterized in its own pass, otherwise all are
 * rasterized together. With keepHierarchy each object is swapped for a composite of its own
 * fragments in its current parent; otherwise all fragments go into one new composite named from
 * the props under the objects' common parent, and the originals are removed. Fragments are placed
 * into new composites right away; only the removals and adds are queued.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.geom.RasterizationProps;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FDSRasterization;

import melvotra.util.CompositeTask;

public class RasterizeTask extends CompositeTask<PyroMod> 
{
  private final PyroMod                                d_pyMod ;
  private final RasterizationProps                     d_props ;
  private final Collection<? extends FDSObject> d_objs ;
  
  public RasterizeTask(
    PyroMod                       mediator,
    Collection<? extends FDSObject> objs,
    RasterizationProps            props
  ) {
    super(mediator) ;

    d_pyMod = mediator ;
    // Copied, so the caller's collection can change without affecting this task.
    d_objs = new Vector<FDSObject>(objs) ;
    d_props = props ;
  }
  
  public int getEst()
  {
    return 1 ;
  }
  
  protected void queueBeginRuntimeTasks() 
  {
    if( d_props.d_allowDuplicates )
      queueSeparateRast() ;
    else
      queueTogetherRast() ;
  }
  
  private void queueTogetherRast() 
  {
    FDSRasterization rast = new FDSRasterization(null) ;
    FDSObjectCollection<FDSObject> toRast = 
      new FDSObjectCollection<FDSObject>(d_objs, true,
                                         FDSObject.class) ;
    // Every grid from the grid manager is added as a raster.
    rast.addRasters(d_pyMod.getGridManager().toCollection()) ;
    rast.addObjects(toRast) ;
    rast.rasterizeObjects() ;
    
    if( d_props.d_keepHierarchy )
    {
      // process each of the existing objects+subobjects and add the
      // frag children into their existing parent in the right place
      for( FDSObject obj : toRast )
        queueReplaceWithFrags(obj, rast) ;
    } else {
      List<FDSObject> objs = new ArrayList<FDSObject>(toRast.size()) ;
      // Only objects that got a rasterization are removed; the rest stay in place.
      for( FDSObject obj : toRast )
        if( rast.getRasterization(obj) != null )
          objs.add(obj) ;

      queueReplaceWithFrags(
        rast.getFrags(d_props.d_mergeBlocks), objs) ;
    }
  }
  
  private void queueSeparateRast() 
  {
    FDSRasterization rast = new FDSRasterization(null) ;
    FDSObjectCollection<FDSObject> toRast = 
      new FDSObjectCollection<FDSObject>(d_objs, true,
                                         FDSObject.class) ;
    rast.addRasters(d_pyMod.getGridManager().toCollection()) ;

    if( d_props.d_keepHierarchy )
    {
      for( FDSObject obj : toRast ) {
        rast.addObject(obj) ;

        // Add, rasterize, take fragments, then clearObjs, so each pass sees only one object and
        // overlapping objects each yield their own fragments.
        rast.rasterizeObjects() ;
        queueReplaceWithFrags(obj, rast) ;
        rast.clearObjs() ;
      }
    } else {
      List<FDSObject> parents = new ArrayList<FDSObject>(toRast.size()) ;
      List<FDSObject> frags = new
        ArrayList<FDSObject>() ;

      for( FDSObject obj : toRast )
      {
        // An object that addObject refuses is skipped and not removed.
        if( !rast.addObject(obj) ) 
          continue ;
        parents.add(obj) ;

        rast.rasterizeObjects() ;
        frags.addAll(rast.getFrags(d_props.d_mergeBlocks)) ;
        rast.clearObjs() ;
      }
      queueReplaceWithFrags(frags, parents) ;
    }
  }
  
  private void queueReplaceWithFrags(
    Collection<FDSObject> frags,
    Collection<FDSObject> parents
  ) {
    FDSComposite parent = new FDSComposite(d_props.d_newParentName) ;
    // The common parent is found from all given objects, not just the ones being replaced.
    FDSComposite root =
      FDSComposite.getCommonParentFromRoot(d_objs, d_pyMod.getObstructions()) ;

    // Removals are queued before the new composite is added.
    for( FDSObject p : parents )
      super.addTask(p.getParent().taskRemove(p, null)) ;
    
    // Runs now rather than being queued, so the composite already holds its fragments when the
    // queued add puts it under root.
    parent.taskAddAll(frags).run() ;
    super.addTask(root.taskAdd(parent)) ;
  }
  
  private boolean queueReplaceWithFrags(
    FDSObject obj, FDSRasterization rast
  ) {
    FDSObjectRasterization r = rast.getRasterization(obj) ;
    // Objects without a rasterization are left untouched and false is returned.
    if( r == null )
      // object was not rasterized
      return false ;
    
    Collection<FDSObject> frags =
      r.getFrags(d_props.d_mergeBlocks) ;
      
    FDSComposite newComposite ;
    // When no fragments were produced, null goes to taskRemove as the second argument; otherwise a
    // composite named after the object and already holding its fragments.
    if( frags.isEmpty() ) {
      newComposite = null ;
    } else {
      newComposite = new FDSComposite(obj.getName()) ;
      newComposite.taskAddAll(frags).run() ;
    }

    super.addTask(obj.getParent().taskRemove(obj, newComposite)) ;
    return true ;
  }
}
