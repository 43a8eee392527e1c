/*
 * Edits a SprinklerLink through an ADeviceDlg. A link model selector panel and a location panel
 * are placed below the base rows. load copies a link's model and location into them, and save
 * either creates a new SprinklerLink or updates the given one. SprinklerLinkDataPanel wraps one
 * combo of the model's sprinkler link models with an Edit button and rejects an empty selection on
 * validation.
 */
package eltabex.gui.devices;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.gui.comboboxes.SprinklerLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class SprinklerLinkDlg extends ADeviceDlg<SprinklerLink> {
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
    private final SprinklerLinkDataPanel d_dataPanel;
    private final FreePointLocPanel d_pointLocPanel;

    public SprinklerLinkDlg(JFrame par, PyroMod mod) {
        super(par, Intl.__("Sprinkler Link"), mod, Intl.__("Link Name"),Intl.__("SLINK"));
        d_dataPanel = new SprinklerLinkDataPanel(mod);
        d_pointLocPanel = new FreePointLocPanel();

        guiPanel pnl = getDialogPane();
        // Fixed rows 1 to 3 hold the data panel, a separator and the location panel, each spanning
        // three columns.
        GridBagUtil.add(pnl, d_dataPanel, 0, 1, 3, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pnl, new JSeparator(), 0, 2, 3, 1,
            6, 0, 12, 0, 2, 0.0, 0.0, 17);
        GridBagUtil.add(pnl, d_pointLocPanel, 0, 3, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
    }

    public void load(SprinklerLink link) {
        super.load(link);
        d_dataPanel.setSprinklerLinkModel(link.getModel());
        d_pointLocPanel.load(link.getLocation());
    }

    public SprinklerLink save(SprinklerLink link) {
        // With no existing link, a new one is built from the dialog's name and the panels, and
        // super.save is skipped. Otherwise the base fields, the model and the location are updated
        // on the same object, which is returned.
        if(link == null)
            return new SprinklerLink(getDevcName(),
                d_dataPanel.getSprinklerLinkModel(),
                d_pointLocPanel.getFreePointLoc());
        else {
            super.save(link);
            link.setModel(d_dataPanel.getSprinklerLinkModel());
            link.setLocation(d_pointLocPanel.getFreePointLoc());
            return link;
        }
    }

    public static class SprinklerLinkDataPanel extends guiPanel {
        private final guiComboBox<SprinklerLinkModel> d_typeCombo;

        public SprinklerLinkDataPanel(PyroMod mod) {
            // lay out components
            setLayout(new GridBagLayout());

            int y = 0;
            guiLabel lbl = new guiLabel(Intl.__("Type") + ":");
            d_typeCombo = new SprinklerLinkModelComboBox(mod
                .getSprinklerLinkModels());
            // Pins the minimum size to the preferred size computed from the initial items, so
            // GridBagLayout does not shrink the combo when space is short.
            d_typeCombo.setMinimumSize(d_typeCombo.getPreferredSize());
            JButton eb = new JButton(Intl.__("Edit") + "...");
            eb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    Actions.editSprinklerLinkModels(d_typeCombo.getSelectedItem());
                    // If editing leaves the combo without a selection while models remain, the
                    // first one is selected, so the combo does not stay empty.
                    if(d_typeCombo.getSelectedItem() == null
                        && d_typeCombo.getItemCount() > 0)
                        d_typeCombo.setSelectedIndex(0);
                }
            });
            GridBagUtil.add(this, lbl, 0, y, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_typeCombo, 1, y, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
            GridBagUtil.add(this, eb, 2, y, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
        }

        public SprinklerLinkModel getSprinklerLinkModel() {
            return d_typeCombo.getSelectedItem();
        }

        public void setSprinklerLinkModel(SprinklerLinkModel linkModel) {
            d_typeCombo.setSelectedItem(linkModel);
        }

        /**
         * Runs the superclass check first, then requires a chosen link model type, focusing the
         * combo on failure.
         */
        public boolean validateData() {
            if(!super.validateData())
                return false;

            if(d_typeCombo.getSelectedItem() == null) {
                guiDialog.showInvalidEntryMessage(this,
                    Intl.__("Please choose a type."));
                d_typeCombo.requestFocus();
                return false;
            }

            return true;
        }
    }
}
