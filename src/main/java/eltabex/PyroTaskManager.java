/*
 * Runs tasks, undo and redo of the base TaskManager while holding PyroMod's lock object, so each
 * step cannot interleave with other code that synchronizes on that same object.
 */
package eltabex;

import melvotra.util.Task;
import melvotra.util.TaskManager;

public class PyroTaskManager extends TaskManager
{
  private final PyroMod d_pyMod;
  
  public PyroTaskManager( PyroMod mod )
  {
    d_pyMod = mod;
  }
  
  public void exec( Task task )
  {
    synchronized( d_pyMod.getLockObj() )
    {
      super.exec( task );
    }
  }
  
  public void exec( Task task, String undoText )
  {
    synchronized( d_pyMod.getLockObj() )
    {
      super.exec( task, undoText );
    }
  }
  
  public void redo()
  {
    synchronized( d_pyMod.getLockObj() )
    {
      super.redo();
    }
  }
  
  public void undo()
  {
    synchronized( d_pyMod.getLockObj() )
    {
      super.undo();
    }
  }
  
  
}
