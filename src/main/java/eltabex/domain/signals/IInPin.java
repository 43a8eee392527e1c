package eltabex.domain.signals;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.IDirectDependent;

/**
 * An input of a signal sink, connected to one or more output pins.
 */
public interface IInPin extends IPyroObject, IDirectDependent {
	/** @return true if the pin is of a type this input accepts. */
	public boolean isCompatible(IOutPin pin);

	/** @return true if the pin is compatible and there is room for it. */
	public boolean canConnect(IOutPin pin);

	public void connect(IOutPin pin);

	/** @return false if the pin was not connected. */
	public boolean disconnect(IOutPin pin);

	/** @return the output pins connected to this input. */
	public <T extends IOutPin> Set<T> getConnections();

	/** @return the sources of the connected output pins. */
	public Set<ISignalSource> getConnectedSources();

	public ISignalSink getAttachedSink();

	public void setSink(ISignalSink attachedSink);

	/** Clones this pin and binds the copy to the given sink. */
	public Object clone(ISignalSink attachedSink);
}
