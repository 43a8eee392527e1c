/*
 * Edits an axis-aligned box as six length fields, min and max for x, y and z, all in the current
 * unit system's length unit, starting as a box from 0 to 1 on each axis. load copies a UnitAABox's
 * bounds into the fields using the box's unit, and save builds a new UnitAABox from the field
 * values. validateData checks the axes in X, Y, Z order and stops at the first failure, showing a
 * message and focusing that axis's min field. The equalAllowed flag decides whether a min equal to
 * its max passes. A private focus policy moves keyboard focus axis by axis, min then max, instead
 * of across the grid's rows.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Lets the user enter the min and max x, y and z values of an axis-aligned box.
 */
public class AABoxPanel extends guiPanel {

    private UnitSystem d_currentUS;
    /* Component fields */
    private guiConstUnitDoubleField d_minX, d_minY, d_minZ, d_maxX, d_maxY, d_maxZ;
    /**
     * Used only as the owner of the invalid-entry messages shown by validate.
     */
    private Component d_parent;
    /**
     * With false, min must be strictly below max: min 2 and max 2 fails, while min 2 and max 2.5
     * passes.
     */
    private boolean d_equalAllowed;

    /**
     * Constructs an AABoxPanel.
     *
     * @param parent The parent Component.
     */
    public AABoxPanel(Component parent) {
        // The one-argument form rejects equal min and max.
        this(parent, false);
    }

    /**
     * Constructs an AABoxPanel.
     *
     * @param parent The parent Component.
     * @param equalAllowed Whether to allow min Value to be equal to max Value.
     */
    public AABoxPanel(Component parent, boolean equalAllowed) {
        // The cast assumes the running application is an EltaBex; any other Application type fails
        // here with a ClassCastException.
        d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
        d_parent = parent;

        /* Parameters */
        setLayout(new GridBagLayout());

        Unit length = d_currentUS.getLengthUnit();
        d_equalAllowed = equalAllowed;

        /* Labels */
        guiLabel minXLabel = new guiLabel(Intl.__("Min X") + ":");
        guiLabel minYLabel = new guiLabel(Intl.__("Min Y") + ":");
        guiLabel minZLabel = new guiLabel(Intl.__("Min Z") + ":");
        guiLabel maxXLabel = new guiLabel(Intl.__("Max X") + ":");
        guiLabel maxYLabel = new guiLabel(Intl.__("Max Y") + ":");
        guiLabel maxZLabel = new guiLabel(Intl.__("Max Z") + ":");

        /* Fields */
        d_minX = new guiConstUnitDoubleField(length, 0.0);
        d_minY = new guiConstUnitDoubleField(length, 0.0);
        d_minZ = new guiConstUnitDoubleField(length, 0.0);
        // Min fields start at 0.0 and max fields at 1.0, so an untouched panel passes validation
        // with or without equalAllowed.
        d_maxX = new guiConstUnitDoubleField(length, 1.0);
        d_maxY = new guiConstUnitDoubleField(length, 1.0);
        d_maxZ = new guiConstUnitDoubleField(length, 1.0);

        /* Layout */
        GridBagUtil.add(this, minXLabel,
                0, 0, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, d_minX,
                1, 0, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, minYLabel,
                2, 0, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, d_minY,
                3, 0, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, minZLabel,
                4, 0, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, d_minZ,
                5, 0, 1, 1, 0, 0, 6,
                0,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, maxXLabel,
                0, 1, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, d_maxX,
                1, 1, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, maxYLabel,
                2, 1, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, d_maxY,
                3, 1, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, maxZLabel,
                4, 1, 1, 1, 0, 0, 6,
                12,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(this, d_maxZ,
                5, 1, 1, 1, 0, 0, 6,
                0,
                GridBagConstraints.NONE,
                0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.addGlue(this);

        BoxTraversalPolicy btp = new BoxTraversalPolicy();
        setFocusTraversalPolicy(btp);
        // As a focus traversal policy provider, the panel's own policy orders focus among its
        // fields without making the panel a separate focus cycle root.
        setFocusTraversalPolicyProvider(true);
    }

    /**
     * Loads the values and units of the given UnitAABox.
     * @param box The UnitAABox object with the values and units to load.
     */
    public void load(UnitAABox box) {
        UnitDouble ud;

        // Each bound is a plain number on the box, and all six are paired with the box's single
        // unit.
        ud = new UnitDouble(box.minx, box.unit);
        d_minX.setValue(ud);

        ud = new UnitDouble(box.miny, box.unit);
        d_minY.setValue(ud);

        ud = new UnitDouble(box.minz, box.unit);
        d_minZ.setValue(ud);

        ud = new UnitDouble(box.maxx, box.unit);
        d_maxX.setValue(ud);

        ud = new UnitDouble(box.maxy, box.unit);
        d_maxY.setValue(ud);

        ud = new UnitDouble(box.maxz, box.unit);
        d_maxZ.setValue(ud);
    }

    /**
     * Returns a UnitAABox object with the values and unit specified in the dialog.
     * @return The UnitAABox representation of all fields of this panel.
     */
    public UnitAABox save() {
        // save does not compare min and max; that check exists only in validateData, which must
        // run first if an ordered box is needed.
        UnitPoint3D min = new UnitPoint3D(
                d_minX.getValue(),
                d_minY.getValue(),
                d_minZ.getValue());

        UnitPoint3D max = new UnitPoint3D(
                d_maxX.getValue(),
                d_maxY.getValue(),
                d_maxZ.getValue());

        return new UnitAABox(min, max);
    }

    @Override
    /**
     * Validates data in this panel such that each min value is less than
     * (or, if allowed, equal to) its max value.
     */
    public boolean validateData() {
        //Require valid fields
        if (!super.validateData()) {
            return false;
        }
        //Axis minimums must be below maximums (or equal, if allowed)
        if (!validate(d_minX, d_maxX, Intl.__("X"))) {
            return false;
        }
        if (!validate(d_minY, d_maxY, Intl.__("Y"))) {
            return false;
        }
        if (!validate(d_minZ, d_maxZ, Intl.__("Z"))) {
            return false;
        }
        return true;
    }

    private boolean validate(guiConstUnitDoubleField minField, guiConstUnitDoubleField maxField, String axis) {
        if (d_equalAllowed) {
            // Compares the raw d_value numbers of the two values directly, with no unit
            // conversion. For example, min 3 and max 3 passes in this branch but fails the >= test
            // below.
            if (minField.getValue().d_value > maxField.getValue().d_value) {
                // %1$s is used twice, so the axis name fills both places, giving for example "Min
                // X ... Max X"; the two literals join into one string before Intl.__ receives it.
                guiDialog.showInvalidEntryMessage(d_parent, String.format(Intl.__("Min %1$s must be less than " + "or equal to Max %1$s."), axis));
                // Focus always goes to the min field of the failing axis, not the max field.
                minField.requestFocus();
                return false;
            }
        } else {
            if (minField.getValue().d_value >= maxField.getValue().d_value) {
                guiDialog.showInvalidEntryMessage(d_parent, String.format(Intl.__("Min %1$s must be less than Max %1$s."), axis));
                minField.requestFocus();
                return false;
            }
        }
        return true;
    }

    private class BoxTraversalPolicy extends FocusTraversalPolicy {

        @Override
        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            // Forward order is minX, maxX, minY, maxY, minZ, maxZ. maxZ has no successor, and any
            // other component leads to minX.
            if (aComponent.equals(d_minX)) {
                return d_maxX;
            } else if (aComponent.equals(d_maxX)) {
                return d_minY;
            } else if (aComponent.equals(d_minY)) {
                return d_maxY;
            } else if (aComponent.equals(d_maxY)) {
                return d_minZ;
            } else if (aComponent.equals(d_minZ)) {
                return d_maxZ;
            } else if (aComponent.equals(d_maxZ)) {
                return null;
            } else {
                return d_minX;
            }
        }

        @Override
        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            // Mirrors getComponentAfter in reverse: minX has no predecessor, and any component
            // outside the six leads to minX.
            if (aComponent.equals(d_minX)) {
                return null;
            } else if (aComponent.equals(d_maxX)) {
                return d_minX;
            } else if (aComponent.equals(d_minY)) {
                return d_maxX;
            } else if (aComponent.equals(d_maxY)) {
                return d_minY;
            } else if (aComponent.equals(d_minZ)) {
                return d_maxY;
            } else if (aComponent.equals(d_maxZ)) {
                return d_minZ;
            } else {
                return d_minX;
            }
        }

        @Override
        public Component getDefaultComponent(Container focusCycleRoot) {
            // Focus entering the panel lands on minX, the start of the min/max sequence.
            return d_minX;
        }

        @Override
        public Component getFirstComponent(Container focusCycleRoot) {
            return d_minX;
        }

        @Override
        public Component getLastComponent(Container focusCycleRoot) {
            // maxZ is last, matching the null successor returned for it in getComponentAfter.
            return d_maxZ;
        }
    }
}
