/*
 * Logical 'not' control with a single logic input pin and a logic output pin, both created for
 * this instance. It keeps AControl's default of never being a no-op, unlike the and and or
 * controls. Equality and hash use the inherited control identity and the input pin only.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * Represents a single ended logical 'not' operator
 * 
 *
 */
public class NotOp extends AControl {

	static final long serialVersionUID = 1L;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public NotOp() {
		d_inPin = new OneLogicInPin(this);
		d_outPin = new LogicOutPin(this);
	}
	
	/** {@inheritDoc} */
	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	/** {@inheritDoc} */
	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}

	/** {@inheritDoc} */
	@Override public Object clone() {
		NotOp clone = (NotOp)super.clone();
		// The pins are cloned with the copy as their owner, so the copy does not reuse this
		// control's pins.
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}
	/** {@inheritDoc} */
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof NotOp))
			return false;
		NotOp rhs = (NotOp)obj;
		return super.equals(obj) && d_inPin.equals(rhs.d_inPin);
	}
	/** {@inheritDoc} */
	@Override public int hashCode() {
		return super.hashCode() + 5517967 + d_inPin.hashCode();
	}

}
