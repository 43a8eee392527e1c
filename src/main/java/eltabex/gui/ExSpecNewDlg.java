/*
 * Asks the user for a new species, either picked from a supplied list or typed as a custom name.
 * The constructor builds two radio-button rows, each next to the input it selects. After the
 * dialog closes, a caller checks isPredefined or isCustom and then reads the matching getter.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;

/**
 * Dialog for creating a new species.
 */
public class ExSpecNewDlg extends guiDialog {

    guiRadioButton d_rbPredef;
    guiRadioButton d_rbCustom;
    guiComboBox d_cbPredef;
    guiTextField d_custom;

    public ExSpecNewDlg(JDialog parent, String defaultCustomValue, List<String> predefSpec) {
        super(parent, "New", 9);
        // The widgets must exist before addWidgets places them on the pane.
        initWidgets(defaultCustomValue, predefSpec);
        addWidgets(getDialogPane());
    } /* ExSpecNewDlg() */

    private void initWidgets(String defaultCustomValue, List<String> predefSpec) {
        d_rbPredef = new guiRadioButton(Intl.__("Predefined:"));
        d_rbCustom = new guiRadioButton(Intl.__("Custom:"));
        
        d_cbPredef = new guiComboBox(predefSpec);
        d_custom = new guiTextField(defaultCustomValue);
        
        LinkStatus.link(d_rbPredef, new Component[] { d_cbPredef });
        LinkStatus.link(d_rbCustom, new Component[] { d_custom });
        
        // The group keeps the two choices exclusive. Because one of them is selected below,
        // exactly one of isPredefined and isCustom returns true.
        ButtonGroup bg = new ButtonGroup();
        bg.add(d_rbPredef);
        bg.add(d_rbCustom);
        
        // With an empty list, the predefined row is disabled and Custom is preselected. Otherwise
        // Predefined starts selected.
        if (predefSpec.size() > 0) {
            d_rbPredef.setSelected(true);
        } else {
            d_rbPredef.setEnabled(false);
            d_cbPredef.setEnabled(false);
            d_rbCustom.setSelected(true);
        }
    } /* initWidgets() */

    private void addWidgets(Container pane) {
        pane.setLayout(new GridBagLayout());
        
        // Radio buttons sit in column 0 and their inputs in column 1, with one row per choice.
        GridBagUtil.add(pane, d_rbPredef, 0, 0, 1, 1, 0, 0,
                12, 12, 0,
                0.0, 0.0, 17);
        GridBagUtil.add(pane, d_cbPredef, 1, 0, 1, 1, 0, 0,
                12, 0, 2,
                0.0, 0.0, 17);
        
        GridBagUtil.add(pane, d_rbCustom, 0, 1, 1, 1, 0, 0,
                0, 12, 0,
                0.0, 0.0, 17);
        GridBagUtil.add(pane, d_custom, 1, 1, 1, 1, 0, 0,
                0, 0, 2,
                0.0, 0.0, 17);
    } /* addWidgets() */

    public boolean isPredefined() {
        return d_rbPredef.isSelected();
    } /* isPredefined() */

    public boolean isCustom() {
        return d_rbCustom.isSelected();
    } /* isCustom() */

    /**
     * Returns the selected combo entry as text. Read it only when isPredefined is true.
     */
    public String getSpeciesPredef() {
        return d_cbPredef.getSelectedItem().toString();
    } /* getSpeciesPredef() */

    public String getSpeciesCustom() {
        return d_custom.getText();
    } /* getSpeciesCustom() */

} /* class ExSpecNewDlg */
