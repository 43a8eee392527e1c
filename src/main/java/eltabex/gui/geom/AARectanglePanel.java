/*
 * Edits an axis-aligned rectangle. A combo picks the plane (X, Y or Z), one field holds the
 * plane's location, and six min/max fields hold the bounds, all in the length unit of the
 * application's unit system. Choosing a plane, through the combo listener or selectPlane, disables
 * the min/max pair of the axis normal to that plane, so only the two in-plane axes stay editable.
 * load spreads an AARectangle's two in-plane coordinates onto the matching axis fields,
 * validateData checks min < max on the enabled axes, and saveData builds a rectangle from the
 * plane location and those axes. A nested focus policy tabs through only the enabled fields.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.geom.AARectangle;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class AARectanglePanel extends guiPanel {
    /**
     * Plane codes 0 to 2 match the combo's item order X, Y, Z, so a selected index can be passed
     * straight to selectPlane, and saveData casts these codes to the rectangle's plane byte;
     * NO_PLANE has no combo item.
     */
    public static final int X_PLANE = 0;
    public static final int Y_PLANE = 1;
    public static final int Z_PLANE = 2;
    public static final int NO_PLANE = 3;
    /**
     * Fetched once in the constructor; the unit label, load and saveData all use this captured
     * unit system's length unit.
     */
    private UnitSystem d_currentUS;
    private guiComboBox<String> d_planeCombo;
    private guiDoubleField d_planeLoc;
    private guiDoubleField d_minX;
    private guiDoubleField d_minY;
    private guiDoubleField d_minZ;
    private guiDoubleField d_maxX;
    private guiDoubleField d_maxY;
    private guiDoubleField d_maxZ;
    /**
     * Owner component for the invalid-entry dialogs shown by validateData.
     */
    private Component d_parent;

    public AARectanglePanel(Component parent) {
        d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
        setLayout(new GridBagLayout());
        d_parent = parent;
        guiLabel planeLabel = new guiLabel(Intl.__("Plane"));
        d_planeCombo = new guiComboBox<>(" X ", " Y ", " Z ");
        // Maps the new combo index to a plane code; any index other than 0 to 2, such as -1 with
        // nothing selected, falls to NO_PLANE, which disables all six bound fields.
        d_planeCombo.addItemListener(new ItemListener(){ 
            @Override
            public void itemStateChanged(ItemEvent e) {
                int index = d_planeCombo.getSelectedIndex();
                if (index == 0) {
                    selectPlane(X_PLANE);
                } else if (index == 1) {
                    selectPlane(Y_PLANE);
                } else if (index == 2) {
                    selectPlane(Z_PLANE);
                } else {
                    selectPlane(NO_PLANE);
                }
            }
        });
        guiLabel equalsLabel = new guiLabel("=");
        d_planeLoc = new guiDoubleField();
        // The unit text is read once here and does not change if the unit system changes later.
        guiLabel unitLabel = new guiLabel(d_currentUS.getLengthUnit().toString());
        guiPanel planePanel = new guiPanel(new GridBagLayout());
        GridBagUtil.add(planePanel, planeLabel, 0, 0, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, d_planeCombo, 1, 0, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, equalsLabel, 2, 0, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, d_planeLoc, 3, 0, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, unitLabel, 4, 0, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        // The plane row spans all six columns used by the two bounds rows below it.
        GridBagUtil.add(this, planePanel, 0, 0, 6, 1, 0, 0, 0, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, new TitleSeparator(Intl.__("Bounds")), 0, 1, 6, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
        guiLabel minXLabel = new guiLabel(Intl.__("Min X")+":");
        guiLabel minYLabel = new guiLabel(Intl.__("Min Y")+":");
        guiLabel minZLabel = new guiLabel(Intl.__("Min Z")+":");
        guiLabel maxXLabel = new guiLabel(Intl.__("Max X")+":");
        guiLabel maxYLabel = new guiLabel(Intl.__("Max Y")+":");
        guiLabel maxZLabel = new guiLabel(Intl.__("Max Z")+":");
        // Defaults of 0 and 1 give min < max on every axis, so validateData passes before anything
        // has been loaded.
        d_minX = new guiDoubleField(0.0);
        d_minY = new guiDoubleField(0.0);
        d_minZ = new guiDoubleField(0.0);
        d_maxX = new guiDoubleField(1.0);
        d_maxY = new guiDoubleField(1.0);
        d_maxZ = new guiDoubleField(1.0);
        // Each bounds row alternates label and field across columns 0 to 5 for X, Y and Z; the
        // last field of each row has no right inset.
        GridBagUtil.add(this, minXLabel, 0, 2, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_minX, 1, 2, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, minYLabel, 2, 2, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_minY, 3, 2, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, minZLabel, 4, 2, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_minZ, 5, 2, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, maxXLabel, 0, 3, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_maxX, 1, 3, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, maxYLabel, 2, 3, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_maxY, 3, 3, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, maxZLabel, 4, 3, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_maxZ, 5, 3, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        // The combo starts on its first item, X, so the matching field state is applied directly
        // here.
        selectPlane(X_PLANE);
        // As a policy provider, this panel supplies its own traversal order while staying inside
        // its parent's focus cycle, without becoming a cycle root.
        setFocusTraversalPolicy(new BoxTraversalPolicy());
        setFocusTraversalPolicyProvider(true);
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Enabling the panel runs selectPlane again with the combo's index, so the fields match
        // the selected plane once the panel is enabled.
        if (b) {
            selectPlane(d_planeCombo.getSelectedIndex());
        }
    }

    /**
     * Enables the bound fields for the two in-plane axes and disables the pair for the normal
     * axis; for example, Y_PLANE leaves X and Z editable. Any code outside 0 to 3 matches no case
     * and leaves every field as it was. It does not change the combo selection.
     */
    public void selectPlane(int plane) {
        switch (plane) {
            case 0: {
                d_minX.setEnabled(false);
                d_maxX.setEnabled(false);
                d_minY.setEnabled(true);
                d_maxY.setEnabled(true);
                d_minZ.setEnabled(true);
                d_maxZ.setEnabled(true);
                break;
            }
            case 1: {
                d_minX.setEnabled(true);
                d_maxX.setEnabled(true);
                d_minY.setEnabled(false);
                d_maxY.setEnabled(false);
                d_minZ.setEnabled(true);
                d_maxZ.setEnabled(true);
                break;
            }
            case 2: {
                d_minX.setEnabled(true);
                d_maxX.setEnabled(true);
                d_minY.setEnabled(true);
                d_maxY.setEnabled(true);
                d_minZ.setEnabled(false);
                d_maxZ.setEnabled(false);
                break;
            }
            // NO_PLANE disables all six fields; as the last case it needs no break.
            case 3: {
                d_minX.setEnabled(false);
                d_maxX.setEnabled(false);
                d_minY.setEnabled(false);
                d_maxY.setEnabled(false);
                d_minZ.setEnabled(false);
                d_maxZ.setEnabled(false);
            }
        }
        // Relayout is requested after the enabled states change, whichever case ran.
        this.revalidate();
    }

    @Override
    public boolean validateData() {
        if (!super.validateData()) {
            return false;
        }
        double minX = d_minX.getValue();
        double maxX = d_maxX.getValue();
        double minZ = d_minZ.getValue();
        double maxZ = d_maxZ.getValue();
        double minY = d_minY.getValue();
        double maxY = d_maxY.getValue();
        int planeCombo = d_planeCombo.getSelectedIndex();
        // An axis is checked only when it lies in the selected plane; with no selection (index -1)
        // all three flags are false and the method returns true.
        boolean validX = planeCombo == 1 || planeCombo == 2;
        boolean validY = planeCombo == 0 || planeCombo == 2;
        boolean validZ = planeCombo == 0 || planeCombo == 1;
        if (validX && minX >= maxX) {
            d_minX.requestFocus();
            guiDialog.showInvalidEntryMessage(d_parent, Intl.__("Min X must be less than Max X."));
            return false;
        }
        if (validY && minY >= maxY) {
            d_minY.requestFocus();
            guiDialog.showInvalidEntryMessage(d_parent, Intl.__("Min Y must be less than Max Y."));
            return false;
        }
        if (validZ && minZ >= maxZ) {
            d_minZ.requestFocus();
            guiDialog.showInvalidEntryMessage(d_parent, Intl.__("Min Z must be less than Max Z."));
            return false;
        }
        return true;
    }

    /**
     * Reads the rectangle's plane location and its two in-plane min/max coordinates in the current
     * length unit. The normal axis gets the plane location as both min and max; those fields are
     * disabled and saveData ignores them. Example: an X-plane rectangle with min (2, 3) and max
     * (4, 5) shows Y from 2 to 4 and Z from 3 to 5.
     */
    public void load(AARectangle aarect) {
        double planeLoc = aarect.getPlaneValue(d_currentUS.getLengthUnit());
        d_planeLoc.setValue(planeLoc);
        double min1 = aarect.getMin().x.getValue(d_currentUS.getLengthUnit());
        double max1 = aarect.getMax().x.getValue(d_currentUS.getLengthUnit());
        double min2 = aarect.getMin().y.getValue(d_currentUS.getLengthUnit());
        double max2 = aarect.getMax().y.getValue(d_currentUS.getLengthUnit());
        // Any plane value that is neither X nor Y is loaded as a Z plane; the field states follow
        // the new combo selection only through the item listener.
        if (aarect.getPlane() == AARectangle.X) {
            d_planeCombo.setSelectedIndex(0);
            d_minX.setValue(planeLoc);
            d_maxX.setValue(planeLoc);
            d_minY.setValue(min1);
            d_maxY.setValue(max1);
            d_minZ.setValue(min2);
            d_maxZ.setValue(max2);
        } else if (aarect.getPlane() == AARectangle.Y) {
            d_planeCombo.setSelectedIndex(1);
            d_minX.setValue(min1);
            d_maxX.setValue(max1);
            d_minY.setValue(planeLoc);
            d_maxY.setValue(planeLoc);
            d_minZ.setValue(min2);
            d_maxZ.setValue(max2);
        } else {
            d_planeCombo.setSelectedIndex(2);
            d_minX.setValue(min1);
            d_maxX.setValue(max1);
            d_minY.setValue(min2);
            d_maxY.setValue(max2);
            d_minZ.setValue(planeLoc);
            d_maxZ.setValue(planeLoc);
        }
    }

    /**
     * No ordering check is made here, so min >= max is caught only by validateData. The in-plane
     * axes go to the constructor in the same order load reads them back: Y then Z for the X plane,
     * X then Z for Y, and X then Y for Z.
     */
    public AARectangle saveData() {
        int planeCombo = d_planeCombo.getSelectedIndex();
        boolean validX = planeCombo == 1 || planeCombo == 2;
        boolean validY = planeCombo == 0 || planeCombo == 2;
        boolean validZ = planeCombo == 0 || planeCombo == 1;
        // X and Y are both enabled only for combo index 2, the Z plane.
        if (validX && validY) {
            return new AARectangle((byte)Z_PLANE, d_planeLoc.getValue(), d_minX.getValue(), d_minY.getValue(), d_maxX.getValue(), d_maxY.getValue(), d_currentUS.getLengthUnit());
        }
        if (validY && validZ) {
            return new AARectangle((byte)X_PLANE, d_planeLoc.getValue(), d_minY.getValue(), d_minZ.getValue(), d_maxY.getValue(), d_maxZ.getValue(), d_currentUS.getLengthUnit());
        }
        // Reached for index 1 and for any index outside 0 to 2, which therefore saves as a Y-plane
        // rectangle.
        return new AARectangle((byte)Y_PLANE, d_planeLoc.getValue(), d_minX.getValue(), d_minZ.getValue(), d_maxX.getValue(), d_maxZ.getValue(), d_currentUS.getLengthUnit());
    }

    /**
     * Forward order is combo, plane location, then min and max of each enabled axis in X, Y, Z
     * order, and null after the last field. For the Y plane that is combo, location, min X, max X,
     * min Z, max Z.
     */
    private class BoxTraversalPolicy extends FocusTraversalPolicy {
        private BoxTraversalPolicy() {
        }

        @Override
        public Component getComponentAfter(Container cont, Component comp) {
            if (comp.equals(d_planeCombo)) {
                return d_planeLoc;
            }
            if (comp.equals(d_planeLoc) && d_minX.isEnabled()) {
                return d_minX;
            }
            if (comp.equals(d_planeLoc)) {
                return d_minY;
            }
            if (comp.equals(d_minX)) {
                return d_maxX;
            }
            if (comp.equals(d_maxX) && d_minY.isEnabled()) {
                return d_minY;
            }
            if (comp.equals(d_maxX)) {
                return d_minZ;
            }
            if (comp.equals(d_minY)) {
                return d_maxY;
            }
            if (comp.equals(d_maxY) && d_minZ.isEnabled()) {
                return d_minZ;
            }
            if (comp.equals(d_maxY)) {
                return null;
            }
            if (comp.equals(d_minZ)) {
                return d_maxZ;
            }
            if (comp.equals(d_maxZ)) {
                return null;
            }
            // Components not matched above, such as labels or the panel itself, lead to the first
            // enabled bound field.
            if (d_minX.isEnabled()) {
                return d_minX;
            }
            return d_minY;
        }

        @Override
        public Component getComponentBefore(Container cont, Component comp) {
            if (comp.equals(d_planeCombo)) {
                return null;
            }
            if (comp.equals(d_planeLoc)) {
                return d_planeCombo;
            }
            if (comp.equals(d_minX)) {
                return d_planeLoc;
            }
            if (comp.equals(d_maxX)) {
                return d_minX;
            }
            if (comp.equals(d_minY) && d_maxX.isEnabled()) {
                return d_maxX;
            }
            if (comp.equals(d_minY)) {
                return d_planeLoc;
            }
            if (comp.equals(d_maxY)) {
                return d_minY;
            }
            if (comp.equals(d_minZ) && d_maxY.isEnabled()) {
                return d_maxY;
            }
            // Only reached when the Y pair is disabled (Y plane), so the step goes back over it to
            // max X.
            if (comp.equals(d_minZ)) {
                return d_maxX;
            }
            if (comp.equals(d_maxZ)) {
                return d_minZ;
            }
            if (d_minX.isEnabled()) {
                return d_minX;
            }
            return d_minY;
        }

        @Override
        public Component getDefaultComponent(Container cont) {
            return d_planeCombo;
        }

        @Override
        public Component getFirstComponent(Container cont) {
            return d_planeCombo;
        }

        @Override
        public Component getLastComponent(Container cont) {
            if (d_maxZ.isEnabled()) {
                return d_maxZ;
            }
            return d_maxY;
        }
    }

}
