package eltabex.gui.comboboxes;

import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;

/**
 * Combo box for selecting a heat detector link model.
 */
@SuppressWarnings("serial")
public class HeatLinkModelComboBox extends PyroComboBox<HeatLinkModel> {

    /** Construct combo box. */
    public HeatLinkModelComboBox(HeatLinkModelMgr manager) {
        super(manager, HeatLinkModel.class);
    }
}
