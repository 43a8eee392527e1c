/*
 * Edits a box-shaped measurer that records heat release rate, built on the generic device dialog.
 * The constructor adds a titled Bounds section that holds a box panel. load copies a measurer's
 * box into that panel after the base fields are loaded. save either writes the panel back into the
 * given measurer or, when given null, builds a new one tagged Measurements.HRR.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.measure.Measurements;
import eltabex.gui.geom.AABoxPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;

public class HeatReleaseRateMeasurerDlg
                         extends ADeviceDlg<AABoxMeasurer> {
  /**
   * The box panel is a field initializer, so it is built after the super constructor returns and
   * before the constructor body places it on the dialog pane.
   */
  private final AABoxPanel d_aaBoxPanel
                             = new AABoxPanel(this);

  public HeatReleaseRateMeasurerDlg(JFrame parent, 
                           PyroMod pyMod)
  {
    super(parent, Intl.__("Heat Release Rate Device"),
         pyMod, Intl.__("Device Name"), Intl.__("HRR"));

    guiPanel dlgPane = getDialogPane();

    GridBagUtil.add(dlgPane,
                    new TitleSeparator(Intl.__("Bounds")),
                    0, 1, 2, 1, 0, 0, 
                    6,
                    0,
                    GridBagConstraints.HORIZONTAL,
                    0.0, 0.0,
                    GridBagConstraints.WEST);

    // The box panel goes directly under the Bounds separator, so the separator reads as its
    // heading.
    GridBagUtil.add(dlgPane,
                    d_aaBoxPanel,
                    0, 2, 2, 1, 0,
                    12, 
                    0, 0, 0, 0.0, 0.0,
                    GridBagConstraints.WEST);
  }
  
//////////////////////////////////////////////////////////////////////////
//////////////////// METHODS ///////////////////////////////////////
//////////////////////////////////////////////////////////////////////////

@Override
public void load(AABoxMeasurer m)
{
  super.load(m);
  d_aaBoxPanel.load(m.getBox());
}

/** @param m create new one if null */
@Override
public AABoxMeasurer save(AABoxMeasurer m)
{
  // When given null, the new measurer takes only the name field, the fixed HRR measurement and the
  // panel's box, and super.save is not called on this path. An existing measurer instead gets the
  // base fields first and then its box replaced.
  if (m == null)
    return new AABoxMeasurer(getDevcName(),
                        Measurements.HRR,
                        d_aaBoxPanel.save());

  super.save(m);
  m.setBox(d_aaBoxPanel.save());
  return m;
}

}
