/*
 * An abstract control with one multi-connection logic input pin and one logic output pin. Cloning
 * rebinds both pins to the copy, and equality and hashing go through the inherited state and the
 * input pin only.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.MultiLogicInPin;

/**
 * Logical operator combining any number of logic inputs into one logic output.
 *
 */
public abstract class ALogicOp extends AControl {

	static final long serialVersionUID = 1L;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public ALogicOp() {
		// Integer.MAX_VALUE is given as the second argument, so the pin is not held to a small
		// number of connections.
		d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
		d_outPin = new LogicOutPin(this);
	}

	/** {@inheritDoc} */
	@Override public Object clone() {
		ALogicOp clone = (ALogicOp)super.clone();
		// Each pin is cloned and bound to the copy so that the two controls never share a pin.
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}

	/** {@inheritDoc} */
	@Override public boolean equals(Object obj) {
		// The instanceof test comes first, so a foreign object is rejected before the cast.
		return obj instanceof ALogicOp && super.equals(obj) && d_inPin.equals(((ALogicOp)obj).d_inPin);
	}
	/** {@inheritDoc} */
	@Override public int hashCode() {
		// Built from the same parts as equals, so equal operators hash alike.
		return super.hashCode() + 76044451 + d_inPin.hashCode();
	}

	/** {@inheritDoc} */
	@Override public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	/** {@inheritDoc} */
	@Override public IInPin getInputPin() {
		return d_inPin;
	}
}
