/*
 * When run, saves the floor dialog's values and then disposes the dialog; it cannot be undone, so
 * undo does nothing.
 */
package eltabex.domain.tasks;

import eltabex.gui.ManageFloorsDlg;

import melvotra.util.Task;

public class ManageFloorsTask implements Task 
{
  private final ManageFloorsDlg d_dlg ;
  public ManageFloorsTask(ManageFloorsDlg dlg)
  {
    d_dlg = dlg ;
  }
  
  public boolean canUndo() 
  {
    return false;
  }

  public void undo() 
  {
  }

  public int getEst() 
  {
    return 0;
  }

  public void run() 
  {
    d_dlg.saveValues() ;
    d_dlg.dispose() ;
  }
}
