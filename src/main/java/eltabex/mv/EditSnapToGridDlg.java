package eltabex.mv;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.geom.Geometry;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;

/******************************************************************************
Name: 		EditSnapToGridDlg

Description:	Dialog for Snap To Grid editing.
******************************************************************************/
public class EditSnapToGridDlg
  extends
    guiDialog
{

  // Fields
  private guiDoubleField			d_snapSpacing;			// Spacing for snap-to grid

  /**************************************************************************
  Constructor.

  @param parent Parent owning frame.
  @param spacing Initial grid spacing.
  **************************************************************************/
  public EditSnapToGridDlg(JFrame parent,double spacing)
  {
    // Construct base
    super(parent, Intl.__("Snap-to Grid"),9);

    // Create gui components
    Unit displayLengthUnit=((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
    // The field holds the spacing in the user's length unit; getSpacing converts it back to
    // geometry units.
    double dispSpacing=UnitDouble.convert(spacing,Geometry.GEOM_LENGTH_UNIT,displayLengthUnit);
    // The field's range is bounded from below at zero by DoubleVR.above(0.0,false).
    d_snapSpacing = new guiDoubleField(dispSpacing,DoubleVR.above(0.0,false));

    // Layout dialog
    guiPanel dPane=getDialogPane();
    dPane.setLayout(new GridBagLayout());
    // The label shows the display unit so the typed value is read in that unit.
    GridBagUtil.add(dPane, new guiLabel(Intl.__("Snap Spacing")+" ("+displayLengthUnit+"): "),0,0,1,1,0,0,0,12,0,0.0,0.0,GridBagConstraints.WEST);
    GridBagUtil.add(dPane, d_snapSpacing,1,0,1,1,0,0,0,0);
  }

  /**************************************************************************
  Gets the specified grid display spacing in geometric units.

  @return Grid display spacing in geometric units.
  **************************************************************************/
  public double getSpacing()
  {
      // The unit is looked up again here. The value round-trips correctly only while it equals the
      // unit the constructor used for the label and field.
      Unit displayLengthUnit=((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
System.out.println(UnitDouble.convert(d_snapSpacing.getValue().doubleValue(), displayLengthUnit, Geometry.GEOM_LENGTH_UNIT));
      return UnitDouble.convert(d_snapSpacing.getValue().doubleValue(), displayLengthUnit, Geometry.GEOM_LENGTH_UNIT);
  }
}
