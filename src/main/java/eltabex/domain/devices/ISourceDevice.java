package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSource;

/**
 * A device with output pins, such as a detector or a measurer.
 */
public interface ISourceDevice extends IDevice, ISignalSource {
}
