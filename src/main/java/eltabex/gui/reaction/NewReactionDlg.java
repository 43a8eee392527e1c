/*
 * Modal dialog that asks for a new reaction's name and, when reactions already exist, a template
 * reaction to copy from. The name field starts with a unique "REAC" name. The combo from
 * ReactionComboBox is given the caller's selected reaction. The caller reads getName and
 * getBaseReac after doModal returns OK.
 */
package eltabex.gui.reaction;

import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.gui.comboboxes.ReactionComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewReactionDlg extends guiDialog {

    private ReactionList d_reacList = null;
    private guiTextField d_name = null;
    private guiComboBox<Reaction> d_baseReac = null;

    public NewReactionDlg(ReactionList reacList, Reaction selectedReac) {
        super(Application.getApp().getActiveFrame(), Intl.__("New Reaction"), 9);

        d_reacList = reacList;

        d_baseReac = getReacCombo(d_reacList, selectedReac);
        d_name = new guiTextField(generateUniqueName());

        guiPanel dialogPane = this.getDialogPane();
        dialogPane.setLayout(new GridBagLayout());
        guiLabel nameLabel = new guiLabel(Intl.__("Reaction Name") + ":");
        GridBagUtil.add(dialogPane, nameLabel, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                        17);
        GridBagUtil.add(dialogPane, d_name, 1, 0, 1, 1, 0, 0, 6, 0);

        // With an empty list, neither the template row nor the Default entry is added. getBaseReac
        // then returns null.
        if (d_reacList.size() > 0) {
            //add a special entry for default.
            d_baseReac.addItem(new Reaction(Intl.__("Default")));

            guiLabel baseLabel = new guiLabel(Intl.__("Template Reaction") + ":");
            GridBagUtil.add(dialogPane, baseLabel, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0,
                            17);
            GridBagUtil.add(dialogPane, d_baseReac, 1, 1, 1, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public boolean validateData() {
        boolean ret = super.validateData();
        if (!ret) {
            return ret;
        }

        String name = d_name.getText();
        if (d_reacList.get(name) != null) {
            showMessageBox(Intl.__("Reaction name already in use.\nEach reaction must have a unique name."));
            this.requestFocusHack();
            return false;
        }
        if (d_name.getText().length() < 1) {
            showMessageBox(Intl.__("You must name the reaction."));
            this.requestFocusHack();
            return false;
        }
        return true;
    }

    private guiComboBox<Reaction> getReacCombo(ReactionList reacList, Reaction selectedReac) {
        guiComboBox<Reaction> retCombo = null;
        retCombo = new ReactionComboBox(reacList, selectedReac);
        return retCombo;
    }

    @Override
    public int doModal() {
        return super.doModal();
    }

    @Override
    public String getName() {
        return d_name.getValue();
    }

    /**
     * Returns null when the list was empty at construction, because no template row was shown
     * then. Otherwise it returns the selected combo item, which may be the Default entry.
     */
    public Reaction getBaseReac() {
        if (d_reacList.size() == 0) {
            return null;
        }
        return d_baseReac.getSelectedItem();
    }

    private String generateUniqueName() {
        String prefix = "REAC";
        return Util.getUniqueName(d_reacList, prefix);
    }

    private boolean nameInUse(String name) {
        if (d_reacList.get(name) != null) {
            return true;
        }
        return false;
    }
}
