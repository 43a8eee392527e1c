/*
 * Shows only the chosen geometry: run records every object's visibility, hides them all, then
 * shows the selected ones, and undo restores the recorded flags. Both bracket their changes with
 * pauseUpdates and resumeUpdates. undo relies on the lists that run fills.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeom;

import melvotra.util.AUndoableTask;

public class FilterGeomTask extends AUndoableTask 
{
  private final PyroMod                d_mediator ;
  private final List<? extends IGeom> d_selObjs ;
  private       List<? extends IGeom> d_allObjs ;
  private       boolean[]           d_oldVisible ;
  
  public FilterGeomTask(PyroMod mediator, 
                        Collection<? extends IGeom> selObjs) 
  {
    d_mediator = mediator ;
    // Copied, so later changes to the caller's collection do not change what run shows.
    d_selObjs = new ArrayList<IGeom>(selObjs) ;
  }

  public boolean canUndo() 
  {
    return true ;
  }

  public void undo() 
  {
    d_mediator.pauseUpdates() ;
    int i = 0 ;
    for( IGeom g : d_allObjs )
      g.setVisible(d_oldVisible[i++]) ;
    d_oldVisible = null ;
    d_allObjs = null ;
    d_mediator.resumeUpdates() ;
  }

  public int getEst() 
  {
    return 0;
  }
  
  public void run() 
  {
    // d_oldVisible[i] belongs to the object at position i of this list; undo walks the list in the
    // same order and then drops both.
    d_allObjs = new ArrayList<IGeom>(d_mediator.getAllGeom(true)) ;
    d_oldVisible = new boolean[d_allObjs.size()] ;
    d_mediator.pauseUpdates() ;
    int i = 0 ;
    for( IGeom g : d_allObjs )
    {
      d_oldVisible[i++] = g.isVisible() ;
      g.setVisible(false) ;
    }
    for( IGeom g : d_selObjs )
      g.setVisible(true) ;
    d_mediator.resumeUpdates();
  }
}
