/*
 * Asks for the name of a new spray model, shown over the application's active frame. The name
 * field is seeded by Util.getUniqueName from the given SprayModelMgr and a base label.
 * validateData rejects an empty name or a name already used by a model in that manager. Once it
 * passes, the caller reads the name with getSprayModelName.
 */
package eltabex.gui.devices;

import java.awt.GridLayout;

import eltabex.Intl;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.managers.Util;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewSprayModelDlg extends guiDialog {
  private final guiTextField d_name;
  private final SprayModelMgr d_sprayModels;
  
public NewSprayModelDlg(SprayModelMgr sprayMods)
{
  super(Application.getApp().getActiveFrame(),
        Intl.__("New Spray Model"), 
        9);

  // The manager is kept so that validateData can iterate it directly when it checks for name
  // clashes.
  d_sprayModels = sprayMods;
  
  d_name = new guiTextField(
    Util.getUniqueName(d_sprayModels,
                       Intl.__("SPRAY_MOD") ));
  
  guiLabel nameLbl = 
    new guiLabel(Intl.__("Spray Model Name")
                             + ":   ");
  guiPanel pane = getDialogPane();
  pane.setLayout(new GridLayout(1,2));
                 
  pane.add(nameLbl);
  pane.add(d_name);
}

public String getSprayModelName()
{
  return d_name.getValue();
}

@Override
public boolean validateData() {
  if (!super.validateData())
    return false;
  // Only a zero-length entry fails; a name made only of blanks is accepted by this check.
  if (d_name.getText().length() < 1) {
    showInvalidEntryMessage(this, 
                Intl.__("Please enter a name."));
    d_name.requestFocus();
    return false;
  }

  // Iterates the manager's models and compares names with case-sensitive equals. Validation stops
  // at the first duplicate after showing a message and returning focus to the field.
  for(SprayModel m : d_sprayModels)
    if (m.getName().equals(d_name.getText())) {
      showInvalidEntryMessage(this, 
        String.format(
          Intl.__("There is already a spray model named %s." +
               "\nPlease choose another name."),
        d_name.getText()));
      d_name.requestFocus();
      return false;
    }
  
  return true;
}


}
