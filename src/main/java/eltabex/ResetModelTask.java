/*
 * Non-undoable task that resets the PyroMod model between paired pauseUpdates and resumeUpdates
 * calls; undo only asserts canUndo, which fails when assertions are enabled.
 */
package eltabex;

import melvotra.util.Task;

public class ResetModelTask implements Task{

  private final PyroMod d_pyMod;
  
  public ResetModelTask( PyroMod pyMod ){
    d_pyMod = pyMod;
  }
  
   
  public boolean canUndo(){
    return false;
  }
  public void undo(){
    assert canUndo();
  }
  
  public int getEst(){
    return 1;
  }
  
  public void run(){
    d_pyMod.pauseUpdates();
    d_pyMod.resetModel();
    d_pyMod.resumeUpdates();
  }

}
