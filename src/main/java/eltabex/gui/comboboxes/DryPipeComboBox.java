package eltabex.gui.comboboxes;

import eltabex.Intl;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.sprayers.DryPipe;

/**
 * Combo box for selecting the dry pipe of a sprinkler, or none.
 */
@SuppressWarnings("serial")
public class DryPipeComboBox extends PyroComboBox<DryPipe> {

    /** Lists the dry pipes among the devices, after a leading "None" entry. */
    public DryPipeComboBox(DeviceManager devices) {
        super(devices.toManager(DryPipe.class), Intl.__("None"), DryPipe.class);
    }
}
