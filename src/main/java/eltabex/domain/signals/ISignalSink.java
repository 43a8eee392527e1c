package eltabex.domain.signals;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.IDependent;

/**
 * Class for things that can accept signals, such as controls.
 * This is in support of the IOutPin/InPin signal system.
 */
public interface ISignalSink extends IPyroObject, IDependent {
	/**
	 * @precondition The parent object has singular input. (That is, the InPin is invariant.)
	 */
	public IInPin getInputPin();
}
