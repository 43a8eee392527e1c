package eltabex.gui.comboboxes;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;

/**
 * Combo box for selecting a material.
 */
@SuppressWarnings("serial")
public class MaterialComboBox extends PyroComboBox<Material> {

    /** Construct combo box. */
    public MaterialComboBox(MaterialManager manager) {
        super(manager, Material.class);
    }
}
