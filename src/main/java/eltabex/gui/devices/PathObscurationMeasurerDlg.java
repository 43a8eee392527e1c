/*
 * Edits a beam obscuration measurer defined by one line segment, its beam path. The constructor
 * adds a titled Path section that holds a segment panel. load copies the beam into that panel
 * after the base fields. save either updates a given measurer's beam or, when given null, returns
 * a new measurer built from the name field and the segment.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.gui.geom.LineSeg3DPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;

public class PathObscurationMeasurerDlg
                         extends ADeviceDlg<PathObscurationMeasurer> {
  /**
   * The field initializer runs right after the super constructor, so the segment panel exists
   * before the constructor body adds it under the Path separator.
   */
  private final LineSeg3DPanel d_beamLocPanel
                                = new LineSeg3DPanel();
  
  public PathObscurationMeasurerDlg(JFrame parent, 
                           PyroMod pyMod)
  {
    super(parent, Intl.__("Beam Detector Device"),
         pyMod, Intl.__("Device Name"), Intl.__("BEAM"));

    guiPanel dlgPane = getDialogPane();
    GridBagUtil.add(dlgPane,
                    new TitleSeparator(Intl.__("Path")),
                    0, 1, 2, 1, 0, 0, 
                    6,
                    0,
                    GridBagConstraints.HORIZONTAL,
                    0.0, 0.0,
                    GridBagConstraints.WEST);

    GridBagUtil.add(dlgPane, d_beamLocPanel,
      0, 2, 2, 1, 0, 12, 
      0, 0, 0,
      0.0, 0.0,
      GridBagConstraints.WEST);
  }
  
//////////////////////////////////////////////////////////////////////////
//////////////////// METHODS ///////////////////////////////////////
//////////////////////////////////////////////////////////////////////////

@Override
public void load(PathObscurationMeasurer m)
{
  super.load(m);
  d_beamLocPanel.load(m.getBeam());
}

/** @param m new one if null */
@Override
public PathObscurationMeasurer save(PathObscurationMeasurer m)
{
  // For null a new measurer is built from only the name field and the segment panel, and
  // super.save is not called on this path.
  if (m == null)
    return new PathObscurationMeasurer(getDevcName(),
                            d_beamLocPanel.getBeamLoc());

  // An existing measurer gets its base fields saved first and then its beam replaced with the
  // segment currently in the panel.
  super.save(m);
  m.setBeam(d_beamLocPanel.getBeamLoc());
  return m;
}

}
