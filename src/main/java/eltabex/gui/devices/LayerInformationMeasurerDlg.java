/*
 * Edits a layer-zoning measurer: which of layer height, upper temperature and lower temperature it
 * records, and the line segment it samples along. The constructor stacks a checkbox panel, a
 * titled Path separator and a segment panel, then loads a freshly built measurer so the controls
 * start from that measurer's values. load fills the checkboxes and segment after the base fields.
 * save copies them back into a given measurer or, when given null, returns a new one built from
 * the controls.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.gui.geom.LineSeg3DPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;

public class LayerInformationMeasurerDlg
                         extends ADeviceDlg<LayerMeasurer> {
  /**
   * Assigned in the constructor body rather than at declaration, so it is still null until the
   * line that builds it runs.
   */
  private final LayerInfoDataPanel d_dataPanel;
  private final LineSeg3DPanel d_beamLocPanel
                                = new LineSeg3DPanel();

  public LayerInformationMeasurerDlg(JFrame parent, 
                                     PyroMod pyMod)
  {
    super(parent, Intl.__("Layer Zoning Device"),
          pyMod, Intl.__("Device Name"), Intl.__("LAYER"));
    d_dataPanel = new LayerInfoDataPanel();
    guiPanel dlgPane = getDialogPane();

    GridBagUtil.add(dlgPane, d_dataPanel,
      0, 1, 2, 1, 0, 0, 6,
      12,
      0,
      0.0, 0.0,
      GridBagConstraints.WEST);

    GridBagUtil.add(dlgPane,
                    new TitleSeparator(Intl.__("Path")),
                    0, 2, 2, 1, 0, 0, 
                    6,
                    0,
                    GridBagConstraints.HORIZONTAL,
                    0.0, 0.0,
                    GridBagConstraints.WEST);

    GridBagUtil.add(dlgPane, d_beamLocPanel,
      0, 3, 2, 1, 0, 12, 
      0, 0, 0,
      0.0, 0.0,
      GridBagConstraints.WEST);

    // Loading a default measurer gives the checkboxes and segment panel that measurer's initial
    // values rather than leaving them unset. This call has to come after d_dataPanel is assigned,
    // because load writes into it.
    LayerMeasurer m = new LayerMeasurer(Intl.__("LAYER"));
    load(m);
  }
  
  
//////////////////////////////////////////////////////////////////////////
//////////////////// INNER CLASSES /////////////////////////////////
//////////////////////////////////////////////////////////////////////////

public static class LayerInfoDataPanel 
                            extends guiPanel {
    /**
     * Three independent checkboxes, one per measured quantity. Each getter and setter pair below
     * reads or writes the selected state of one box directly, and the panel keeps no other state.
     */
    private final guiCheckBox d_height;
    private final guiCheckBox d_upperTemp;
    private final guiCheckBox d_lowerTemp;
  
  public LayerInfoDataPanel()
  {
    super();
    setLayout(new GridBagLayout());

    d_height 
      = new guiCheckBox(Intl.__("Measure Layer Height"));
    d_upperTemp 
      = new guiCheckBox(Intl.__("Measure Upper Temperature"));
    d_lowerTemp 
      = new guiCheckBox(Intl.__("Measure Lower Temperature"));

    // The three checkboxes are laid out one under another in a single column, each anchored to the
    // west.
    GridBagUtil.add(this, d_height,
      0, 1, 2, 1, 0, 0, 6,
      12,
      0,
      0.0, 0.0,
      GridBagConstraints.WEST);

    GridBagUtil.add(this, d_upperTemp,
      0, 2, 2, 1, 0, 0, 6,
      12,
      0,
      0.0, 0.0,
      GridBagConstraints.WEST);
    GridBagUtil.add(this, d_lowerTemp,
      0, 3, 2, 1, 0, 0, 0,
      12,
      0,
      0.0, 0.0,
      GridBagConstraints.WEST);
  }

  public boolean isMeasHeight() { return d_height.isSelected(); }
  public void setMeasHeight(boolean b) { d_height.setSelected(b); }
  public boolean isMeasUpTemp() { return d_upperTemp.isSelected(); }
  public void setMeasUpTemp(boolean b) 
                      { d_upperTemp.setSelected(b); }
  public boolean isMeasLowTemp() { return d_lowerTemp.isSelected(); }
  public void setMeasLowTemp(boolean b) 
                      { d_lowerTemp.setSelected(b); }
}

//////////////////////////////////////////////////////////////////////////
//////////////////// PUBLIC METHODS ////////////////////////////////
//////////////////////////////////////////////////////////////////////////


@Override
public void load(LayerMeasurer m)
{
  // The base fields load first. The three flags and the beam segment are then copied one by one
  // into the controls, overwriting whatever the constructor's default load put there.
  super.load(m);
  d_dataPanel.setMeasHeight(m.measureHeight());
  d_dataPanel.setMeasUpTemp(m.measureUpperTemp());
  d_dataPanel.setMeasLowTemp(m.measureLowerTemp());
  d_beamLocPanel.load(m.getBeam());
}

/** @param m create new one if null */
@Override
public LayerMeasurer save(LayerMeasurer m)
{
  // When given null, the new measurer takes its name, all three flags and the beam segment
  // straight from the controls, and super.save is not called on this path.
  if (m == null)
    return new LayerMeasurer(getDevcName(),
                             d_dataPanel.isMeasHeight(),
                             d_dataPanel.isMeasUpTemp(),
                             d_dataPanel.isMeasLowTemp(),
                             d_beamLocPanel.getBeamLoc());

  // For an existing measurer, the base fields are saved first. Then its measurement flags and beam
  // are overwritten from the current control state.
  super.save(m);
  m.setMeasures(d_dataPanel.isMeasHeight(),
                d_dataPanel.isMeasLowTemp(),
                d_dataPanel.isMeasUpTemp());
  m.setBeam(d_beamLocPanel.getBeamLoc());
  
  return m;
}


}
