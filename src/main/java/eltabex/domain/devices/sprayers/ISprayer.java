package eltabex.domain.devices.sprayers;

import eltabex.domain.devices.IDevice;

/**
 * A device that sprays particles as described by a spray model.
 */
public interface ISprayer extends IDevice {
}
