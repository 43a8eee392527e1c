/*
 * Asks for the name of a new heat detector model, shown over the application's active frame. The
 * text field starts with a name that Util.getUniqueName derives from the existing heat link models
 * and a base label. validateData rejects an empty name or one equal to an existing model's name.
 * The caller then reads the accepted text with getHeatLinkName.
 */
package eltabex.gui.devices;

import java.awt.GridLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.managers.Util;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewHeatLinkModelDlg extends guiDialog {
  private final guiTextField d_name;
  private final PyroMod d_pyMod;
  
public NewHeatLinkModelDlg(PyroMod pyMod)
{
  super(Application.getApp().getActiveFrame(),
        Intl.__("New Heat Detector Model"), 
        9);

  d_pyMod = pyMod;
  
  d_name = new guiTextField(
    Util.getUniqueName(pyMod.getHeatLinkModels(),
                       Intl.__("HD_MOD") ));
  
  guiLabel nameLbl = 
    new guiLabel(Intl.__("Heat Detector Model Name")
                             + ":   ");
  guiPanel pane = getDialogPane();
  pane.setLayout(new GridLayout(1,2));
                 
  pane.add(nameLbl);
  pane.add(d_name);
}

public String getHeatLinkName()
{
  return d_name.getValue();
}

@Override
public boolean validateData() {
  if (!super.validateData())
    return false;
  // Only a completely empty field is rejected here; text made only of spaces has a length of at
  // least 1 and passes.
  if (d_name.getText().length() < 1) {
    showInvalidEntryMessage(this, 
                Intl.__("Please enter a name."));
    d_name.requestFocus();
    return false;
  }

  // Scans every existing heat link model. The comparison is exact and case-sensitive, so "hd_mod"
  // does not clash with "HD_MOD". The first match shows the message, refocuses the field and fails
  // validation.
  for(HeatLinkModel m : d_pyMod.getHeatLinkModels())
    if (m.getName().equals(d_name.getText())) {
      showInvalidEntryMessage(this, 
        String.format(
          Intl.__("There is already a heat link model named %s." +
               "\nPlease choose another name."),
        d_name.getText()));
      d_name.requestFocus();
      return false;
    }
  
  return true;
}


}
