package eltabex.domain.devices.simctrl;

import eltabex.domain.devices.ISinkDevice;

/**
 * A device that controls the simulation run itself rather than the physical model.
 */
public interface ISimCtrlDevice extends ISinkDevice {
}
