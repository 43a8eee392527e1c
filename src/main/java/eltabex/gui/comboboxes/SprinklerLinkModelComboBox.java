package eltabex.gui.comboboxes;

import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;

/**
 * Combo box for selecting a sprinkler link model.
 */
@SuppressWarnings("serial")
public class SprinklerLinkModelComboBox extends PyroComboBox<SprinklerLinkModel> {

    /** Construct combo box. */
    public SprinklerLinkModelComboBox(SprinklerLinkModelMgr manager) {
        super(manager, SprinklerLinkModel.class);
    }
}
