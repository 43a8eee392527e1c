/*
 * Shows a modal dialog that collects a name and a type for a new particle, and turns them into a
 * Particle for the caller to add. The constructor fills the name field with a name from
 * Util.getUniqueName for the prefix "PART" and lays out two label and field rows. The caller opens
 * the dialog with doModal and calls create only after OK, once validateData has accepted the name.
 */
package eltabex.gui.particle;

import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewParticleDlg extends guiDialog {

    /**
     * The list that the name is checked against. It is also passed to Util.getUniqueName for the
     * default name.
     */
    private ParticleList d_partMgr = null;
    private guiTextField d_name = null;
    private PartDescCombo d_partType = null;

    public NewParticleDlg(ParticleList partMgr) {
        super(Application.getApp().getActiveFrame(), Intl.__("New Particle"), 9);

        d_partMgr = partMgr;

        d_name = new guiTextField(Util.getUniqueName(d_partMgr, "PART"));
        d_partType = new PartDescCombo();
        guiPanel parent = this.getDialogPane();
        parent.setLayout(new GridBagLayout());
        // Each row puts its label in column 0 and its field in column 1. The post-increment after
        // each field moves the next pair down one row.
        int yRow = 0;
        GridBagUtil.add(parent, new guiLabel(Intl.__("Particle Name") + ":"),
                0, yRow, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                17);
        GridBagUtil.add(parent, d_name, 1, yRow++, 1, 1, 0, 0,
                6, 0);

        GridBagUtil.add(parent, new guiLabel(Intl.__("Particle Type") + ":"),
                0, yRow, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                17);
        GridBagUtil.add(parent, d_partType, 1, yRow++, 1, 1, 0, 0,
                6, 0);
    }

    @Override
    public boolean validateData() {
        if (!super.validateData()) {
            return false;
        }

        // Trimming here and again in create means the checked name is the stored name. For
        // example, "  P1 " is checked and saved as "P1".
        String name = d_name.getText().trim();

        if (name.length() < 1) {
            showMessageBox(Intl.__("You must name the particle."));
            this.requestFocusHack();
            return false;
        }

        //check the namespace
        if (d_partMgr.get(name) != null) {
            showMessageBox(Intl.__("Particle name is already in use.")
                    + "\n" + Intl.__("Each particle must have a unique name."));
            this.requestFocusHack();
            return false;
        }

        return true;
    }

    /**
     * Turns the chosen label into a descriptor by comparing identity with the PartDescCombo
     * constants. Any label that matches none of them, GENERIC included, falls through to
     * GenericPartDesc.
     */
    public Particle create() {
        IParticleDesc desc;
        String selectedType = d_partType.getSelectedItem();
        if (selectedType == PartDescCombo.MASSLESS_TRACER) {
            desc = new TracerPartDesc();
        } else if (selectedType == PartDescCombo.FUEL) {
            desc = new FuelPartDesc();
        } else if (selectedType == PartDescCombo.WATER) {
            desc = new WaterPartDesc();
        } else {
            desc = new GenericPartDesc();
        }
        Particle part = new Particle(d_name.getText().trim(), desc);
        return part;
    }
}
