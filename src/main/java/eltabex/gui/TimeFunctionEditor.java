package eltabex.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.Ramp;
import eltabex.domain.TimeFunction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.Modifiable;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.theUtil;

/**
 * This class is a component for editing the environment time functions.
 */
public class TimeFunctionEditor {
    // Enumeration type
    public final int IX_DEFAULT;
    /**
     * Combo index of each option, in the order the options were added, or -1 when the option is
     * not included in parts.
     */
    public final int IX_AUTO;
    public final int IX_TANH;
    public final int IX_TSQUARED;
    public final int IX_FROM_TABLE;

    /**
     * Bit flags combined into the constructor's parts argument. For example, DEFAULT | TANH = 5
     * gives the items Default and Tanh, with IX_DEFAULT 0 and IX_TANH 1.
     */
    public static final int DEFAULT = 1;
    public static final int AUTO = 2;
    public static final int TANH = 4;
    public static final int TSQUARED = 8;
    public static final int CUSTOM = 16;

    // String type
    public static final String STR_DEFAULT = Intl.__("Default");
    public static final String STR_AUTO = Intl.__("Automatic");
    public static final String STR_TANH = Intl.__("Tanh");
    public static final String STR_TSQUARED = Intl.__("<html>T<sup>2</sup></html>");
    public static final String STR_CUSTOM = Intl.__("Custom");

    //----------------------------------------------------------------------------
    //  Instance data members.
    //----------------------------------------------------------------------------
    private guiComboBox<String>               d_combo;
    private guiLabel                      d_rampLab;
    private guiLabel                      d_unitsLab;
    private guiConstUnitDoubleField       d_tanhFld;
    private guiConstUnitDoubleField       d_tsquaredFld;
    private guiConstUnitDoubleField       d_defaultFld;
    private guiConstUnitDoubleField       d_autoFld;
    private JButton                     d_button;
    private Box                         d_box;
    private guiPanel                      d_panel;
    private Hashtable                   d_tipTable = null;
    private RampAction                  d_rampAction;

    /**
     * Creates a new TimeFunctionEditor.
     *
     * @param  name the name of the new time function editor.
     */
    public TimeFunctionEditor(String name, int parts) {
        // PreFireComboBox runs updateComponents before listeners get the action event, so they see
        // the editor for the new choice already shown.
        d_combo = new PreFireComboBox();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;

        int ix = 0;
        // i is never changed, so every option left out of parts gets the index -1.
        int i = 1;

        UnitSystem us = EltaBex.getApp().getUnitSystem();

        d_rampLab = new guiLabel(name + ":");
        d_unitsLab = new guiLabel(us.getTimeUnit().toString());
        d_tanhFld = new guiConstUnitDoubleField(us.getTimeUnit());
        d_tsquaredFld = new guiConstUnitDoubleField(us.getTimeUnit());
        d_defaultFld = new guiConstUnitDoubleField(us.getTimeUnit());
        d_autoFld = new guiConstUnitDoubleField(us.getTimeUnit());
        d_defaultFld.setEditable(false);
        d_autoFld.setEditable(false);
        d_button =  new JButton(Intl.__("Edit Values") + "...");

        // The Tanh and T² values are limited to values above 0 s.
        d_tanhFld.setValueRange(UnitDoubleVR.above(0.0, SI.SECOND, true));
        d_tsquaredFld.setValueRange(UnitDoubleVR.above(0.0, SI.SECOND, true));

        // These fields start with the values of a default, TanH and TSquared function.
        d_defaultFld.setValue((UnitDouble) TimeFunction.newDefault().val);
        d_tanhFld.setValue(new TimeFunction.TanH().val);
        d_tsquaredFld.setValue(new TimeFunction.TSquared().val);

        // Fix the sizes of the fields.
        Dimension dim = d_defaultFld.getPreferredSize();
        // Every field and the button get the default field's height and the button's width, so
        // switching options keeps the same size.
        dim.width = d_button.getPreferredSize().width;

        d_tanhFld.setPreferredSize(dim);
        d_tsquaredFld.setPreferredSize(dim);
        d_defaultFld.setPreferredSize(dim);
        d_autoFld.setPreferredSize(dim);
        d_button.setPreferredSize(dim);

        d_panel = new guiPanel(gbl);
        d_rampAction = new RampAction(d_panel);
        d_button.addActionListener(d_rampAction);

        // The order of these blocks sets the order of the combo items and their IX_ values. Only
        // the first included option's editor starts visible.
        if ((parts & DEFAULT) != 0) {
            d_defaultFld.setVisible(ix == 0);
            d_combo.addItem(STR_DEFAULT);
            IX_DEFAULT = ix++;
            
            d_panel.add(d_defaultFld, gbc);
        } else {
            IX_DEFAULT = -i;
        }
        if ((parts & AUTO) != 0) {
            d_autoFld.setVisible(ix == 0);
            d_combo.addItem(STR_AUTO);
            IX_AUTO = ix++;
            
            d_panel.add(d_autoFld, gbc);
        } else {
            IX_AUTO = -i;
        }
        if ((parts & TANH) != 0) {
            d_tanhFld.setVisible(ix == 0);
            d_combo.addItem(STR_TANH);
            IX_TANH = ix++;
            
            d_panel.add(d_tanhFld, gbc);
        } else {
            IX_TANH = -i;
        }
        if ((parts & TSQUARED) != 0) {
            d_tsquaredFld.setVisible(ix == 0);
            d_combo.addItem(STR_TSQUARED);
            IX_TSQUARED = ix++;
            
            d_panel.add(d_tsquaredFld, gbc);
        } else {
            IX_TSQUARED = -i;
        }
        if ((parts & CUSTOM) != 0) {
            d_button.setVisible(ix == 0);
            d_combo.addItem(STR_CUSTOM);
            IX_FROM_TABLE = ix++;
            
            d_panel.add(d_button, gbc);
        } else {
            IX_FROM_TABLE = -i;
        }
        
        // Keeps the combo from shrinking below the width of its longest item.
        d_combo.setMinimumSize(d_combo.getPreferredSize());
        loadFunction(TimeFunction.newDefault());
        updateComponents();
    }

    /**
     * Adds the components of this time function editor to the given panel.
     *
     * @param  panel  panel to add components.
     * @param  col    column position to start components.
     * @param  row    row position to start components.
     * @param  top    top insets.
     * @param  left   left insets.
     * @param  bottom bottom insets.
     * @param  right  right insets.
     */
    public void addToPanel(guiPanel panel, int col, int row, int top, int left, int bottom, int right) {
        // Four columns from col: label, combo, editor panel and units. The gaps to the right of
        // the inner columns are 6, 6 and 12.
        GridBagUtil.add(panel, getLabel(),  col+0, row, 1, 1, top, left, bottom, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(panel, getCombo(),  col+1, row, 1, 1, top, 0,    bottom, 6, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(panel, getEditor(), col+2, row, 1, 1, top, 0,    bottom, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(panel, getUnits(),  col+3, row, 1, 1, top, 0,    bottom, right, 0, 0.0, 0.0, GridBagConstraints.WEST);
    }

    /**
     * Reacts to selection changes in the combo box to show/hide
     * appropriate components.
     */
    public void updateComponents() {
        // Only one of these can be true, so at most one editor is visible at a time.
        boolean defAct = d_combo.getSelectedIndex() == IX_DEFAULT;
        boolean autAct = d_combo.getSelectedIndex() == IX_AUTO;
        boolean tanAct = d_combo.getSelectedIndex() == IX_TANH;
        boolean tsqAct = d_combo.getSelectedIndex() == IX_TSQUARED;
        boolean table = d_combo.getSelectedIndex() == IX_FROM_TABLE;

        d_defaultFld.setVisible(defAct);
        d_autoFld.setVisible(autAct);
        d_tanhFld.setVisible(tanAct);
        d_tsquaredFld.setVisible(tsqAct);
        d_button.setVisible(table);
        
        // The units label stays hidden for Automatic and Custom.
        if (defAct || tanAct || tsqAct)
            d_unitsLab.setVisible(true);
        else
            d_unitsLab.setVisible(false);

        // Update the tooltip text.
        if (d_tipTable != null && d_tipTable.containsKey(new Integer(d_combo.getSelectedIndex())))
            d_rampLab.setToolTipText((String) d_tipTable.get(new Integer(d_combo.getSelectedIndex())));
        else
            d_rampLab.setToolTipText(null);

        // Re-layout is needed because the visible child of the panel has changed.
        d_panel.revalidate();
    }

    /**
     * Gets the current time function based on the state of the editing components.
     *
     * @return the selected time function, or null if none applies.
     */
    public TimeFunction<?> saveFunction() {
        TimeFunction<?> f = null;
        Object sel = d_combo.getSelectedItem();

        // Compares by reference to the static strings, which works because the combo holds these
        // same instances. Automatic matches no branch, so it returns null.
        if (sel == STR_CUSTOM)
            f = new TimeFunction.Custom(d_rampAction.d_ramp);
        else if (sel == STR_TSQUARED)
            f = new TimeFunction.TSquared(d_tsquaredFld.getValue());
        else if(sel == STR_TANH)
            f = new TimeFunction.TanH(d_tanhFld.getValue());
        else if(sel == STR_DEFAULT)
            f = TimeFunction.newDefault();

        return f;
    }

    /**
     * Loads the given time function into the components of this editor.
     *
     * @param  val time function value to load.
     */
    public void loadFunction(TimeFunction val) {
        // Default is tested first, so a TanH or TSquared function equal to the default shows as
        // Default. A type matching no branch leaves the combo unchanged.
        if(val.equals(TimeFunction.newDefault()))
            d_combo.setSelectedItem(STR_DEFAULT);
        else if(val instanceof TimeFunction.TanH) {
            d_tanhFld.setValue((UnitDouble) val.val);
            d_combo.setSelectedItem(STR_TANH);
        }
        else if(val instanceof TimeFunction.TSquared) {
            d_tsquaredFld.setValue((UnitDouble) val.val);
            d_combo.setSelectedItem(STR_TSQUARED);
        }
        else if(val instanceof TimeFunction.Custom) {
            // The Custom ramp is kept in the action so that the dialog edits it and saveFunction
            // reads it back.
            d_rampAction.d_ramp = (Ramp) val.val;
            d_combo.setSelectedItem(STR_CUSTOM);
        }
    }

    /**
     * Gets the label for the time function.
     *
     * @return the label of the time function.
     */
    public guiLabel getLabel() {
        return d_rampLab;
    }

    /**
     * Gets the combo box of the time function.
     *
     * @return the combo box of the time function.
     */
    public guiComboBox getCombo() {
        return d_combo;
    }

    /**
     * Gets the units label of the time function.
     *
     * @return the units label of the time function.
     */
    public guiLabel getUnits() {
        return d_unitsLab;
    }

    /**
     * Gets the actual editor for the time function.
     *
     * @return the actual editor for the time function.
     */
    public guiPanel getEditor() {
        return d_panel;
    }
    /**
     * Gets the actual edit button for the time function.  May be invisible.
     *
     * @return the actual edit button for the time function.
     */
    public JButton getButton() {
        return d_button;
    }

    /**
     * Gets the actual tanh field for the time function.  May be invisible.
     *
     * @return the actual tanh field for the time function.
     */
    public guiConstUnitDoubleField getTanhField() {
        return d_tanhFld;
    }

    /**
     * Gets the actual t squared field for the time function.  May be invisible.
     *
     * @return the actual t squared field for the time function.
     */
    public guiConstUnitDoubleField getTsquaredField() {
        return d_tsquaredFld;
    }

    /**
     * Gets the actual auto field for the time function.  May be invisible.
     *
     * @return the actual auto field for the time function.
     */
    public guiConstUnitDoubleField getAutoField() {
        return d_autoFld;
    }

    /**
     * Sets the table mapping the combo item index (see, e.g., #IX_AUTO) to the
     * corresponding tooltip text string.  NULL removes all tooltip text.
     */
    public void setToolTipLookUp(Hashtable t) {
        // Keys are Integer combo indices. A null table clears the label tooltip on the next
        // update.
        d_tipTable = t;
    }

    /**
     * A simple class to activate a ramp montage edit dialog box.
     */
    public static class RampAction implements ActionListener {
        /**
         * The owner gets marked as modified when the dialog returns a different ramp. In this
         * editor the owner is the editor panel.
         */
        private Modifiable d_owner;
        private Ramp d_ramp;

        /**
         * Creates a new RampAction.
         *
         * @param  owner the component that owns this ramp action.
         */
        public RampAction(Modifiable owner) {
            // Initialize.
            d_owner = owner;
            d_ramp = new Ramp(new ArrayList<>(0), UnitSystem.TIME, UnitSystem.UNITLESS);
        }

        /**
         * Gets the ramp associated with this ramp action.
         *
         * @return the ramp associated with this ramp action.
         */
        public Ramp getRamp() {
            return d_ramp;
        }

        /**
         * Sets the ramp associated with this ramp action.
         *
         * @param  ramp new ramp to associate with this ramp action.
         */
        public void setRamp(Ramp ramp) {
            d_ramp = ramp;
        }
        
        public void actionPerformed(ActionEvent evt) {
            // Use the Ramp Time dialog.
            RampTimeDlg dlg = new RampTimeDlg(d_ramp);

            // Only a dialog result of 1 is applied. Any other result keeps the old ramp.
            if(dlg.doModal() == guiDialog.OK) {
                Ramp newramp = dlg.getRamp();

                // Check for modification.
                if(!theUtil.equal(d_ramp, newramp)) {
                    d_ramp = newramp;
                    d_owner.setModified(true);
                }
            }
        }
    }

    /**
     * Refreshes the visible editor before any registered action listener runs.
     */
    private class PreFireComboBox extends guiComboBox {
        /**
         * Called for every selection change, including the setSelectedItem calls in loadFunction.
         */
        protected void fireActionEvent() {
            updateComponents();
            super.fireActionEvent();
        }
    }
}
