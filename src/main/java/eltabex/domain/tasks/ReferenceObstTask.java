/*
 * Replaces the selection with objects reached from the selected surfaces and devices through a
 * reverse dependency snapshot. For a surface, it gathers the object that each dependent face is
 * attached to. For a device that is a signal source, it follows dependent input pins to their
 * sinks, keeping sinks of selectable types and recursing through sinks that are also sources.
 * Other selected types add nothing. Results go into one set, so an object reached by several paths
 * is selected once.
 */
package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IFace;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

import melvotra.util.AOneTimeTask;
import melvotra.util.FilteredCollection;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class ReferenceObstTask extends AOneTimeTask 
{
  private final PyroMod                               d_mediator ;
  /**
   * Held as given, not copied.
   */
  private final Collection<? extends IPyroObject>     d_selObjs ;

  public ReferenceObstTask(
    PyroMod                                  mediator, 
    Collection<? extends IPyroObject> selObjs
  ) {
    d_mediator = mediator ;
    d_selObjs = selObjs ;
  }
  
  public int getEst() 
  {
    return 1;
  }
  
  private static void getSurfObstructions(Surface s, DepSnapshot depSyst,
                              Set<IPyroObject> out)
  {
    // Only dependents that are IFace are used.
    Set deps = depSyst.getDependents(s) ;
    FilteredCollection<IFace> fc = 
      new FilteredCollection<IFace>(deps, IFace.class) ;
    Iterator<IFace> iter = fc.iterator() ;
    while(iter.hasNext())
    {
      IFace f = iter.next();
      out.add(f.getAttachedObj()) ;
    }
  }
  
   //
   // Signal sink types that may be selected when following signal links
   //
   private static final List<Class<? extends IPyroObject>> s_selectableTypes = 
      Arrays.asList(Reaction.class, Grid.class, FDSObject.class,
                    IDevice.class,  Material.class , Surface.class) ;
   /**
    * A sink matching none of these types is not selected, but getObstructions still follows it if
    * it is a signal source.
    */
   private static boolean isSelectableType(Class<?> type) 
   {
      for( Class<? extends IPyroObject> t : s_selectableTypes ) 
      {
         if( t.isAssignableFrom(type) )
            return true ;
      }
      return false ;
   }
   
  private static void getDevcObstructions(IDevice d, DepSnapshot depSyst,
                              Set<IPyroObject> out)
  {
     if( d instanceof ISignalSource )
        getObstructions((ISignalSource)d, depSyst, out) ;
  }

  private static void getObstructions(ISignalSource src, DepSnapshot depSyst,
                            Set<IPyroObject> out)
  {
    Set deps = depSyst.getDependents(src) ;
    FilteredCollection<IInPin> fc = 
      new FilteredCollection<IInPin>(deps, IInPin.class) ;
    Iterator<IInPin> iter = fc.iterator() ;
    while(iter.hasNext())
    {
      IInPin pin = iter.next();
      ISignalSink sink = pin.getAttachedSink() ;
      // Selectability is judged from the sink's runtime class.
      Class<? extends ISignalSink> cl = sink.getClass() ;
      if( isSelectableType(cl) )
        out.add(sink) ;
      if( sink instanceof ISignalSource )
        getObstructions((ISignalSource)sink, depSyst, out) ;
    }
  }
  
  public void run() 
  {
    d_mediator.pauseUpdates() ;
    // One snapshot is taken for the whole run and shared by every lookup below.
    DepSnapshot snap = d_mediator.takeDepSnapshot(DepSnapshot.COLLECT_REVERSE) ;
    
    Set<IPyroObject> out = new theHashSet<IPyroObject>(new PtrHasher()) ;
    for( IPyroObject o : d_selObjs )
    {
      if( o instanceof Surface )
      {
        getSurfObstructions((Surface)o, snap, out) ;
      } else if( o instanceof IDevice ) {
        getDevcObstructions((IDevice)o, snap, out) ;
      }
    }
    // The selection is cleared even when nothing was found, leaving nothing selected.
    d_mediator.getSelectionModel().clearSelection() ;
    d_mediator.getSelectionModel().selectAll(out) ;
    
    d_mediator.resumeUpdates() ;
  }
}
