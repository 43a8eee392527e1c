package eltabex.domain.signals;

import eltabex.domain.INamed;

/**
 * An output of a signal source. Input pins connect to output pins.
 */
public interface IOutPin extends INamed {
	/** @return the source this pin belongs to. */
	public ISignalSource getAttachedSource();

	/** Clones this pin and binds the copy to the given source. */
	public Object clone(ISignalSource attachedSource);

	public void setSource(ISignalSource source);
}
