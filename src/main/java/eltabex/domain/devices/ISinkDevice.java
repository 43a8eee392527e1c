package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSink;

/**
 * A device driven through its input pin, such as a nozzle.
 */
public interface ISinkDevice extends IDevice, ISignalSink {
}
