/*
 * Edits a nozzle: its spray model, its point location and the events that activate it. The
 * constructor puts the spray selector and location panel on a Specification tab and an
 * ActivationPanel on an Activation Events tab. load copies the spray model, location and input pin
 * into those controls. save writes them back, or builds a new nozzle when given null, and then
 * passes the nozzle's input pin to the activation panel. It calls changedEvt only when that panel
 * reports a change.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.gui.ActivationPanel;
import eltabex.gui.comboboxes.SprayModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class NozzleDlg extends ADeviceDlg<Nozzle>
{
  private final NozzleDataPanel d_dataPanel;
  private final FreePointLocPanel d_pointLocPanel;
  private final ActivationPanel d_eventPanel;
  
  private UnitSystem d_currentUS = ((EltaBex)Application.getApp()).
                                      getUnitSystem();
  
public NozzleDlg(JFrame parent, PyroMod mod)
{
  super(parent, Intl.__("Nozzle"), mod, 
        Intl.__("Nozzle Name"), Intl.__("NOZZLE"));
    
  d_dataPanel = new NozzleDataPanel(mod);
  d_pointLocPanel = new FreePointLocPanel();
  
  // The specification controls share one inner panel, which becomes the first tab; the activation
  // events get a tab of their own.
  guiPanel panel = new guiPanel(new GridBagLayout());
  
  GridBagUtil.add(panel, d_dataPanel,
    0, 1, 3, 1, 12,
    12, 6, 12, 
    0, 0.0, 0.0, GridBagConstraints.WEST);

  GridBagUtil.add(panel, new JSeparator(), 
                  0, 2, 3, 1, 0, 12, 
                  12, 12, 2, 
                  0.0, 0.0,
                  GridBagConstraints.WEST);
  
  GridBagUtil.add(panel, d_pointLocPanel, 
                  0, 3, 3, 1, 0, 12, 
                  0, 12, 0, 0.0, 0.0,
                  GridBagConstraints.WEST);

  GridBagUtil.addGlue(panel);
  

  d_eventPanel = new ActivationPanel(mod);
  
  JTabbedPane tab = new JTabbedPane();
  tab.add(Intl.__("Specification"), panel);
  tab.add(Intl.__("Activation Events"), d_eventPanel);
  
  guiPanel dlgPane = getDialogPane();
  
  GridBagUtil.add(dlgPane, tab,
      0, 1, 10, 1, 0, 0, 0, 0, 1, 1.0, 1.0,
      GridBagConstraints.WEST);
}

//////////////////////////////////////////////////////////////////////////
//////////////////// METHODS ///////////////////////////////////////
//////////////////////////////////////////////////////////////////////////


@Override
public void load(Nozzle n)
{
  super.load(n);
  d_dataPanel.setSprayModel(n.getSprayModel());
  d_pointLocPanel.load(n.getLocation());  
  
  // The nozzle's input pin is cast to OneLogicInPin and wrapped as a one-element list, the form
  // the activation panel loads and saves. The cast throws ClassCastException if the pin is any
  // other type.
  List<OneLogicInPin> l = Arrays.asList((OneLogicInPin)
                                        n.getInputPin());
  d_eventPanel.load(l);
}

/** @param n create new one if null */
@Override
public Nozzle save(Nozzle n)
{
  // When given null, a new nozzle is built from the controls and super.save is skipped. Both
  // branches continue below, so activation events are always saved onto the resulting nozzle, new
  // or existing.
  if (n == null)
    n = new Nozzle(getDevcName(),
                   d_dataPanel.getSprayModel(),
                   d_pointLocPanel.getFreePointLoc());
  else {
    super.save(n);
    n.setSprayModel(d_dataPanel.getSprayModel());
    n.setLocation(d_pointLocPanel.getFreePointLoc());
  }
  
  // Arrays.asList holds the same pin reference rather than a copy of the pin, so changes made
  // through the event panel apply to the nozzle's own pin.
  List<OneLogicInPin> l
    = Arrays.asList((OneLogicInPin) n.getInputPin());
  
  // changedEvt is raised only when the activation panel reports that it changed something. A save
  // with untouched events does not fire it.
  if (d_eventPanel.save(l))
    n.changedEvt();
  
  return n;
}


//////////////////////////////////////////////////////////////////////////
//////////////////// INNER CLASSES ///////////////////////////////
//////////////////////////////////////////////////////////////////////////

public static class NozzleDataPanel extends guiPanel {
  /**
   * The panel is a single row: a label, the spray model combo and an Edit button that acts on the
   * current selection.
   */
  private final SprayModelComboBox d_sprayCombo;

  public NozzleDataPanel(PyroMod mod)
  {
    super();
    setLayout(new GridBagLayout());
    
    guiLabel sprayLbl = 
      new guiLabel(Intl.__("Spray Type") + ":");

    d_sprayCombo
      = new SprayModelComboBox(mod.getSprayModels());
    // Pinning the minimum size to the preferred size keeps the combo from shrinking, because
    // GridBagLayout falls back to minimum sizes when space runs short.
    d_sprayCombo.setMinimumSize(d_sprayCombo 
                                .getPreferredSize());

    JButton sprayEdit = new JButton(Intl.__("Edit") + "...");
    sprayEdit.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) { 
          // After the edit action returns, a selection that was lost is restored to the first
          // entry of type WaterPartDesc. This happens only if the combo still has items; an empty
          // combo is left with no selection.
          Actions.editSprayModel(d_sprayCombo
                                    .getSelectedItem());
          if (d_sprayCombo.getSelectedItem() == null
              && d_sprayCombo.getItemCount() > 0)
            d_sprayCombo.selectFirstOfType(WaterPartDesc.class);
        }
      });

    // This default selection applies to a new nozzle. load replaces it through setSprayModel when
    // an existing nozzle is shown.
    d_sprayCombo.selectFirstOfType(WaterPartDesc.class);

    GridBagUtil.add(this, sprayLbl,
                    0, 0, 1, 1, 0, 0, 0, 12,
                    0,
                    0.0, 0.0,
                    GridBagConstraints.WEST);

    GridBagUtil.add(this, d_sprayCombo, 
                    1, 0, 1, 1, 0, 0, 0, 12,
                    0, 0.0, 0.0,
                    GridBagConstraints.WEST);
    GridBagUtil.add(this, sprayEdit,  
                    2, 0, 1, 1, 0, 0, 0, 0, 0,
                    0.0, 0.0, GridBagConstraints.WEST);
  }
  
  public SprayModel getSprayModel() 
  { return d_sprayCombo.getSelectedItem(); }
  public void setSprayModel(SprayModel sprayMod)
  { d_sprayCombo.setSelectedItem(sprayMod); }

  @Override
  public boolean validateData() {
    if (!super.validateData())
      return false;

    // A nozzle needs a spray model. With nothing selected, the panel shows a message, focuses the
    // combo and fails validation before the base dialog saves.
    if (d_sprayCombo.getSelectedItem() == null) {
      guiDialog.showInvalidEntryMessage(this,
                            Intl.__("Please choose a spray type."));
      d_sprayCombo.requestFocus();
      return false;
    }      
    return true;
  }
}

}
