package eltabex.domain.controls;

import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/**
 * Represents any pyrogenic device that manipulates or controls signals don't pertain to the physical model
 * but the simulation logic
 * 
 */
public interface IControl extends ISignalSource, ISignalSink {
	
	/** @return true if this control is redundant and can be deleted and bypassed (i.e. acts like a feed-through) */
	public boolean isNoop();
	
	/** @return true if no control is attached or all attached (non-signal input) controls are incomplete */
	public boolean isIncomplete();
}
