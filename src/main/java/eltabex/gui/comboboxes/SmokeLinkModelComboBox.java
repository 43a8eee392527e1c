package eltabex.gui.comboboxes;

import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;

/**
 * Combo box for selecting a smoke detector link model.
 */
@SuppressWarnings("serial")
public class SmokeLinkModelComboBox extends PyroComboBox<SmokeLinkModel> {

    /** Construct combo box. */
    public SmokeLinkModelComboBox(SmokeLinkModelMgr manager) {
        super(manager, SmokeLinkModel.class);
    }
}
