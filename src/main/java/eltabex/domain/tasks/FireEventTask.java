/*
 * Task whose run and undo both just call fireEvent, so the event is raised on doing and on
 * undoing.
 */
package eltabex.domain.tasks;

import melvotra.util.Task;

public abstract class FireEventTask implements Task
{
  protected abstract void fireEvent() ;
  
  public boolean canUndo() 
  {
    return true ;
  }

  public int getEst() 
  {
    return 0;
  }

  public void undo() 
  {
    fireEvent() ;
  }
  
  public void run() 
  {
    fireEvent() ;
  }
}
