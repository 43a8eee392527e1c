/*
 * Edits a 3D grid in two parts: a header of six bound fields (min and max per axis) in the
 * application's length unit, and two switchable creator panels, regular and FDS meshmaker, handed
 * to the superclass through setPanels. Text edits in the bound fields and change notices from
 * either creator all go to one Comm, so observers added through addObserver hear of any
 * modification. validateData checks super.validateData(), then that each minimum is strictly below
 * its maximum, then asks the selected creator. getGrid packs the bounds into two UnitPoint3D
 * values for the selected creator to build the grid. setValues runs the other way: it picks the
 * creator from the grid's shape, fills the bounds and passes null to the other creator.
 */
package eltabex.gui.grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.util.Observer;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.Grid;

import melvotra.gui.Application;
import melvotra.gui.Comm;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

public class GridPanel extends CreateGridPanel {

    /**
     * Index 0 is the regular creator and index 1 the FDS meshmaker creator. The superclass
     * selection index is used directly as an index here, so the order must match the panels passed
     * to setPanels.
     */
    private GridCreator[] d_creators;

    private guiDoubleField d_minX;
    private guiDoubleField d_minY;
    private guiDoubleField d_minZ;
    private guiDoubleField d_maxX;
    private guiDoubleField d_maxY;
    private guiDoubleField d_maxZ;

    /**
     * Axis indices accepted by getMin and getMax.
     */
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;

    // forwards modification events to observers
    private final Comm d_comm = new Comm();

    /**
     * The bound fields are built and wired to d_comm before the creators, which receive this
     * panel, and before getHeaderPanel lays them out. The loop also subscribes d_comm to each
     * creator, so creator changes reach this panel's observers.
     */
    public GridPanel() {
        d_creators = new GridCreator[2];

        d_minX = new guiDoubleField();
        d_minY = new guiDoubleField();
        d_minZ = new guiDoubleField();
        d_maxX = new guiDoubleField();
        d_maxY = new guiDoubleField();
        d_maxZ = new guiDoubleField();

        // d_comm is the document listener, so every text change in a bound field reaches it.
        d_minX.getDocument().addDocumentListener(d_comm);
        d_minY.getDocument().addDocumentListener(d_comm);
        d_minZ.getDocument().addDocumentListener(d_comm);
        d_maxX.getDocument().addDocumentListener(d_comm);
        d_maxY.getDocument().addDocumentListener(d_comm);
        d_maxZ.getDocument().addDocumentListener(d_comm);

        d_creators[0] = new RegularGridCreator(this);
        d_creators[1] = new MeshmakerGridCreatorFDS(this);

        guiPanel[] panels = new guiPanel[2];
        String[] panelNames = new String[2];
        for (int i = 0; i < 2; ++i) {
            d_creators[i].addObserver(d_comm);
            panels[i] = d_creators[i].getPanel();
            panelNames[i] = d_creators[i].getPanelName();
        }

        // Names are passed in creator order, so selection i always refers to d_creators[i].
        setPanels(panels, getHeaderPanel(), panelNames);
    }

    public void addObserver(Observer obs) {
        d_comm.addObserver(obs);
    }

    public void deleteObserver(Observer obs) {
        d_comm.deleteObserver(obs);
    }

    /**
     * Checks stop at the first failure and put focus on the offending min field. Equal bounds also
     * fail: Min X 2.0 with Max X 2.0 is rejected. The selected creator's own checks run only after
     * all three axes pass.
     */
    public boolean validateData() {
        if (!super.validateData()) {
            return false;
        }

        if (d_minX.getValue().doubleValue() >= d_maxX.getValue().doubleValue()) {
            d_minX.requestFocus();
            guiDialog.showInvalidEntryMessage(this, Intl.__("Min X must be less than Max X."));
            return false;
        }

        if (d_minY.getValue().doubleValue() >= d_maxY.getValue().doubleValue()) {
            d_minY.requestFocus();
            guiDialog.showInvalidEntryMessage(this, Intl.__("Min Y must be less than Max Y."));
            return false;
        }

        if (d_minZ.getValue().doubleValue() >= d_maxZ.getValue().doubleValue()) {
            d_minZ.requestFocus();
            guiDialog.showInvalidEntryMessage(this, Intl.__("Min Z must be less than Max Z."));
            return false;
        }

        return d_creators[super.getSelection()].validateData();
    }

    /**
     * No checks run here, so validateData should pass first. Field values are read as plain
     * doubles and tagged with the current length unit, the same unit the header label shows.
     */
    public Grid getGrid() {
        Unit lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
        UnitPoint3D minPoint = new UnitPoint3D(
            d_minX.getValue().doubleValue(),
            d_minY.getValue().doubleValue(),
            d_minZ.getValue().doubleValue(),
            lengthUnit);
        UnitPoint3D maxPoint = new UnitPoint3D(
            d_maxX.getValue().doubleValue(),
            d_maxY.getValue().doubleValue(),
            d_maxZ.getValue().doubleValue(),
            lengthUnit);
        return d_creators[super.getSelection()].createGrid(minPoint, maxPoint);
    }

    /**
     * A non-null grid selects creator 0 when RegularGridCreator.isGridRegular accepts it,
     * otherwise creator 1, and its bounds are converted into the current length unit. A null grid
     * gives the regular creator and a unit cube from 0.0 to 1.0 on each axis.
     */
    public void setValues(Grid grid) {
        if (grid != null) {
            // choose panel
            if (RegularGridCreator.isGridRegular(grid)) {
                super.setSelection(0);
            }
            else {
                super.setSelection(1);
            }

            Unit lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();

            d_minX.setValue(grid.getMinPoint().x(lengthUnit));
            d_minY.setValue(grid.getMinPoint().y(lengthUnit));
            d_minZ.setValue(grid.getMinPoint().z(lengthUnit));

            d_maxX.setValue(grid.getMaxPoint().x(lengthUnit));
            d_maxY.setValue(grid.getMaxPoint().y(lengthUnit));
            d_maxZ.setValue(grid.getMaxPoint().z(lengthUnit));
        }
        else {
            super.setSelection(0);

            d_minX.setValue(0.0);
            d_minY.setValue(0.0);
            d_minZ.setValue(0.0);

            d_maxX.setValue(1.0);
            d_maxY.setValue(1.0);
            d_maxZ.setValue(1.0);
        }

        // The selected creator gets the grid, which may be null. The loop below then passes null
        // to the other creator so it holds no stale values.
        d_creators[super.getSelection()].setValues(grid);

        // clear values that weren't set
        for (int i = 0; i < 2; ++i) {
            if (i != super.getSelection()) {
                d_creators[i].setValues(null);
            }
        }
    }

    /**
     * Only the six bound fields get the listener; the panel itself and the creator panels do not.
     */
    public void addKeyListener(KeyListener l) {
        d_minX.addKeyListener(l);
        d_minY.addKeyListener(l);
        d_minZ.addKeyListener(l);

        d_maxX.addKeyListener(l);
        d_maxY.addKeyListener(l);
        d_maxZ.addKeyListener(l);
    }

    /**
     * Builds a title row naming the length unit, then the min row and the max row. Labels sit in
     * even columns and fields in odd ones. The custom focus policy makes Tab move min X, max X,
     * min Y and so on, rather than the layout's row order.
     */
    private guiPanel getHeaderPanel() {
        guiPanel panel = new guiPanel(new GridBagLayout());

        panel.setFocusTraversalPolicy(new CoordsFocusTP());
        panel.setFocusTraversalPolicyProvider(true);
        int gridY = 0;

        Unit lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();

        // gridY++ leaves the title in row 0, so the min fields land in row 1 and the max fields in
        // row 2.
        GridBagUtil.add(panel, new guiLabel(Intl.__("Mesh Boundary") + " (" + lengthUnit + "):"), 0, gridY++, 2, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 17);

        GridBagUtil.add(panel, new guiLabel(Intl.__("Min X") + ":"), 0, gridY, 1, 1, 0, 18, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(panel, d_minX, 1, gridY, 1, 1, 0, 0, 6, 12);
        GridBagUtil.add(panel, new guiLabel(Intl.__("Min Y") + ":"), 2, gridY, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(panel, d_minY, 3, gridY, 1, 1, 0, 0, 6, 12);
        GridBagUtil.add(panel, new guiLabel(Intl.__("Min Z") + ":"), 4, gridY, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(panel, d_minZ, 5, gridY, 1, 1, 0, 0, 6, 0);

        gridY++;

        GridBagUtil.add(panel, new guiLabel(Intl.__("Max X") + ":"), 0, gridY, 1, 1, 0, 18, 12, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(panel, d_maxX, 1, gridY, 1, 1, 0, 0, 12, 12);
        GridBagUtil.add(panel, new guiLabel(Intl.__("Max Y") + ":"), 2, gridY, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(panel, d_maxY, 3, gridY, 1, 1, 0, 0, 12, 12);
        GridBagUtil.add(panel, new guiLabel(Intl.__("Max Z") + ":"), 4, gridY, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(panel, d_maxZ, 5, gridY, 1, 1, 0, 0, 12, 0);

        return panel;
    }

    // properties ///////////////////////////////////////////////////////////////

    public Unit getUnit() {
        // Same length unit that the header label names and that getGrid and setValues convert
        // with.
        return EltaBex.getApp().getUnitSystem().getLengthUnit();
    }

    /**
     * Returns null when the field's validateData(false, false) rejects its text, otherwise the
     * field's value. This lets the tryGet methods below report an unusable entry as null, where
     * getMin and getMax read the value directly.
     */
    private Double tryGetVal(guiDoubleField field) {
        if (!field.validateData(false, false)) return null;
        return field.getValue();
    }

    public Double tryGetMinX() {
        return tryGetVal(d_minX);
    }

    public Double tryGetMinY() {
        return tryGetVal(d_minY);
    }

    public Double tryGetMinZ() {
        return tryGetVal(d_minZ);
    }

    public Double tryGetMaxX() {
        return tryGetVal(d_maxX);
    }

    public Double tryGetMaxY() {
        return tryGetVal(d_maxY);
    }

    public Double tryGetMaxZ() {
        return tryGetVal(d_maxZ);
    }

    /**
     * Any index other than X, Y or Z gives positive infinity, and getMax gives negative infinity.
     * So getMin(3) is never below getMax(3).
     */
    public double getMin(int xyz) {
        switch (xyz) {
            case X: return d_minX.getValue().doubleValue();
            case Y: return d_minY.getValue().doubleValue();
            case Z: return d_minZ.getValue().doubleValue();
        }
        return Double.POSITIVE_INFINITY;
    }

    public double getMax(int xyz) {
        switch (xyz) {
            case X: return d_maxX.getValue().doubleValue();
            case Y: return d_maxY.getValue().doubleValue();
            case Z: return d_maxZ.getValue().doubleValue();
        }
        return Double.NEGATIVE_INFINITY;
    }

    /**
     * Starts on d_minX, matching the default component of the focus policy.
     */
    public void giveFocus() {
        d_minX.requestFocusInWindow();
    }

    // focus traversal policy ///////////////////////////////////////////////////

    private class CoordsFocusTP extends FocusTraversalPolicy {

        public Component getComponentAfter(Container aContainer, Component aComponent) {
            if (aComponent.equals(d_minX)) return d_maxX;
            if (aComponent.equals(d_maxX)) return d_minY;
            if (aComponent.equals(d_minY)) return d_maxY;
            if (aComponent.equals(d_maxY)) return d_minZ;
            if (aComponent.equals(d_minZ)) return d_maxZ;
            if (aComponent.equals(d_maxZ)) return null;
            return d_minX;
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            if (aComponent.equals(d_minX)) return null;
            if (aComponent.equals(d_maxX)) return d_minX;
            if (aComponent.equals(d_minY)) return d_maxX;
            if (aComponent.equals(d_maxY)) return d_minY;
            if (aComponent.equals(d_minZ)) return d_maxY;
            if (aComponent.equals(d_maxZ)) return d_minZ;
            return d_minX;
        }

        public Component getDefaultComponent(Container aContainer) {
            return d_minX;
        }

        public Component getLastComponent(Container aContainer) {
            return d_maxZ;
        }

        public Component getFirstComponent(Container aContainer) {
            return d_minX;
        }
    }
}
