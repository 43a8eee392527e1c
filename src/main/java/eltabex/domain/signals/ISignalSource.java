package eltabex.domain.signals;

import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * Class for things that produce signals, such as controls and devices.
 * This is in support of the IOutPin/InPin signal system.
 */
public interface ISignalSource extends IPyroObject {
	public List<? extends IOutPin> getOutputPins();
}
