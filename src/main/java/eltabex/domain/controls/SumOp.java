/*
 * Takes logic signals on a multi-input logic pin and offers its result on an integer output pin,
 * one of each per instance. Cloning re-creates both pins around the copy. Equality and hash
 * combine the control identity with the input pin only, so the output pin plays no part.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.IntOutPin;
import eltabex.domain.signals.MultiLogicInPin;

/**
 * Represents an arithmetic sum operator for logic
 * 
 *
 */
public class SumOp extends AControl {

	static final long serialVersionUID = 1L;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public SumOp() {
		d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
		// An integer output pin, unlike the logic outputs of the other controls here, since a sum
		// of inputs is a count rather than a truth value.
		d_outPin = new IntOutPin(this);
	}

	/** {@inheritDoc} */
	@Override public Object clone() {
		SumOp clone = (SumOp)super.clone();
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}

	/** {@inheritDoc} */
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof SumOp))
			return false;
		SumOp rhs = (SumOp)obj;
		return super.equals(obj) && d_inPin.equals(rhs.d_inPin);
	}
	/** {@inheritDoc} */
	@Override public int hashCode() {
		return super.hashCode() + 19412815 + d_inPin.hashCode();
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
