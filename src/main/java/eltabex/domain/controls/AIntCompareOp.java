/*
 * An abstract control that compares one integer input with a constant n and offers one logic
 * output. The constant comes in through the constructor and is read back with getN. Each instance
 * owns its two pins, and clone, equals and hashCode handle those pins explicitly.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.AOneInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.IntOutPin;
import eltabex.domain.signals.LogicOutPin;

/**
 * Operator is one of '<', '>', '=', '!=' on an integer input, such as the output of a SumOp.
 * 
 * The right-hand side operand is constant and is provided by concrete subclasses.
 * 
 */
public abstract class AIntCompareOp extends AControl {

	static final long serialVersionUID = 1L;
	private int d_n;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public AIntCompareOp(int n) {
		d_n = n;
		// The anonymous input accepts only IntOutPin outputs, so a logic or real-valued output can
		// never be wired into this comparison.
		d_inPin = new AOneInPin(this) {
			static final long serialVersionUID = 1L;
			public boolean isCompatible(IOutPin pin) { return pin instanceof IntOutPin; }
		};
		d_outPin = new LogicOutPin(this);
	}

	@Override public Object clone() {
		AIntCompareOp clone = (AIntCompareOp)super.clone();
		// Both pins are cloned and bound to the copy, so the copy does not share pins that still
		// point back to this control.
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}

	@Override public boolean equals(Object obj) {
		if (!(obj instanceof AIntCompareOp)) return false;
		AIntCompareOp rhs = (AIntCompareOp)obj;
		// Equality needs the inherited state, an equal input pin and the same n; the output pin
		// takes no part.
		return super.equals(obj) && d_inPin.equals(rhs.d_inPin) && d_n == rhs.d_n;
	}

	@Override public int hashCode() {
		// Sums the same parts equals compares, so equal controls hash alike; int overflow simply
		// wraps.
		return super.hashCode() + 94385113 + d_inPin.hashCode() + d_n;
	}

	public int getN() {
		return d_n;
	}

	/** {@inheritDoc} */
	@Override
	public List<? extends IOutPin> getOutputPins() {
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove output pins
		// through it.
		return Arrays.asList(d_outPin);
	}

	/** {@inheritDoc} */
	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}
}
