package eltabex.domain.devices;

import eltabex.domain.INamed;

/**
 * A named model that devices share, such as a link or spray model.
 */
public interface IDeviceModel extends INamed {
}
