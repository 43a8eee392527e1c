/*
 * Dialog that mirrors selected geometry across up to three axis-aligned planes, each turned on by
 * a checkbox with a coordinate in the application's length unit. The constructor builds the
 * checkboxes and fields, places them under the mode panel from TransformDialog, disables the
 * fields, and only then calls super.init(). taskTransform turns each checked axis into a
 * UnitDouble, passes null for unchecked ones, and builds a MirrorTask with the mode and one copy.
 * setBase fills all three coordinates from a point without touching the checkboxes.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeom;
import eltabex.domain.tasks.MirrorTask;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

/**
 * Mirror dialog.
 */
public class MirrorDialog extends TransformDialog
{

    private final guiCheckBox d_cbX;
    private final guiCheckBox d_cbY;
    private final guiCheckBox d_cbZ;
    private final guiDoubleField d_valueX;
    private final guiDoubleField d_valueY;
    private final guiDoubleField d_valueZ;
    /**
     * The length unit is read once when the dialog is built; the separator title shows it, and
     * every plane coordinate is read and written in it.
     */
    private final Unit d_lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
    private final guiPanel d_dlgPane;

    public MirrorDialog(PyroMod mediator, Collection<? extends IGeom> geoms)
    {
        super(Intl.__("Mirror"), mediator, geoms, false, true);

        TitleSeparator sep = new TitleSeparator(Intl.__("Mirror Plane") + " (" + d_lengthUnit + ")");

        d_cbX = new guiCheckBox(" X");
        d_cbY = new guiCheckBox(" Y");
        d_cbZ = new guiCheckBox(" Z");
        d_valueX = new guiDoubleField();
        d_valueY = new guiDoubleField();
        d_valueZ = new guiDoubleField();

        // Each checkbox toggles its field's enabled state and moves focus into the field when
        // turned on, so the coordinate can be typed at once; the Y and Z listeners repeat this for
        // their own pair.
        d_cbX.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                d_valueX.setEnabled(d_cbX.isSelected());
                if(d_valueX.isEnabled())
                    d_valueX.grabFocus();
            }
        });

        d_cbY.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                d_valueY.setEnabled(d_cbY.isSelected());
                if(d_valueY.isEnabled())
                    d_valueY.grabFocus();
            }
        });

        d_cbZ.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                d_valueZ.setEnabled(d_cbZ.isSelected());
                if(d_valueZ.isEnabled())
                    d_valueZ.grabFocus();
            }
        });

        guiPanel origPnl = new guiPanel();
        origPnl.setLayout(new GridBagLayout());
        int row = 0;
        GridBagUtil.add(origPnl, sep, 0, row++, 3, 1, 0, 0, 6, 0, 2, 1, 0, GridBagConstraints.WEST);

        GridBagUtil.add(origPnl, d_cbX, 0, row, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(origPnl, new guiLabel("="), 1, row, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(origPnl, d_valueX, 2, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

        GridBagUtil.add(origPnl, d_cbY, 0, row, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(origPnl, new guiLabel("="), 1, row, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(origPnl, d_valueY, 2, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
        
        GridBagUtil.add(origPnl, d_cbZ, 0, row, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(origPnl, new guiLabel("="), 1, row, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(origPnl, d_valueZ, 2, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

        // The base-center button spans two columns on the row below the Z plane.
        GridBagUtil.add(origPnl, getCenterForBaseButton(), 0, row++, 2, 1, 0, 12, 0, 0, 0, 0, 0, GridBagConstraints.WEST);

        d_dlgPane = super.getDialogPane();
        d_dlgPane.setLayout(new GridBagLayout());
        row = 0;
        GridBagUtil.add(d_dlgPane, getModePanel(), 0, row++, 1, 1, 0, 0, 6, 0, 2, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(d_dlgPane, origPnl, 0, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.addGlue(d_dlgPane);

        // The fields start disabled to match the unchecked checkboxes; they stay in step only
        // through the listeners above.
        d_valueX.setEnabled(false);
        d_valueY.setEnabled(false);
        d_valueZ.setEnabled(false);

        // init runs only after all fields exist and the dialog pane has been laid out.
        super.init();
    }

    protected String getTaskDesc()
    {
        // mode 1 copies the objects
        if(getMode() == 1)
            return Intl.__("Copy/Mirror Objects");
        else
            return Intl.__("Mirror Objects");
    }

    /**
     * Always one copy whatever the mode; taskTransform passes this count to MirrorTask.
     */
    public int getNumCopies()
    {
        return 1;
    }


    /**
     * Returns null while the X checkbox is off, so only checked axes give MirrorTask a value.
     * Otherwise the field's number is wrapped in d_lengthUnit, e.g. 2.5 in the field becomes 2.5
     * of the length unit; getYVal and getZVal follow the same rule.
     */
    private UnitDouble getXVal()
    {
        if(!d_cbX.isSelected())
            return null;
        return new UnitDouble(d_valueX.getValue().doubleValue(), d_lengthUnit);
    }

    private UnitDouble getYVal()
    {
        if(!d_cbY.isSelected())
            return null;
        return new UnitDouble(d_valueY.getValue().doubleValue(), d_lengthUnit);
    }

    private UnitDouble getZVal()
    {
        if(!d_cbZ.isSelected())
            return null;
        return new UnitDouble(d_valueZ.getValue().doubleValue(), d_lengthUnit);
    }

    /**
     * Writes the point's coordinates, converted to the length unit, into all three fields but
     * leaves the checkboxes and enabled state alone. A coordinate therefore reaches taskTransform
     * only if its checkbox is checked.
     */
    protected void setBase(UnitPoint3D pt)
    {
        d_valueX.setValue(pt.x(d_lengthUnit));
        d_valueY.setValue(pt.y(d_lengthUnit));
        d_valueZ.setValue(pt.z(d_lengthUnit));
    }

    /**
     * The plane values are read when the task is built, so the task uses the checkbox and field
     * state from that moment.
     */
    protected Task taskTransform(Collection<? extends IGeom> selected)
    {
        UnitDouble x = getXVal();
        UnitDouble y = getYVal();
        UnitDouble z = getZVal();
        return new MirrorTask(getMediator(), selected,
                getMode(), getNumCopies(),
                x, y, z);
    }

}
