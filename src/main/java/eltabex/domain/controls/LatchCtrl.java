/*
 * Latch control with one logic input pin and one logic output pin, both created for this instance.
 * It keeps AControl's default of never being a no-op. Equality and hash depend only on the
 * inherited control identity and the input pin, so the output pin plays no part.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * Represents a control that remains activated once trigged until reset.
 * 
 *
 */
public class LatchCtrl extends AControl {
	static final long serialVersionUID = 1L;

	private IInPin d_inPin;
	private IOutPin d_outPin;

	public LatchCtrl() {
		d_inPin = new OneLogicInPin(this);
		d_outPin = new LogicOutPin(this);
	}

	/** {@inheritDoc} */
	@Override public Object clone() {
		LatchCtrl clone = (LatchCtrl)super.clone();
		// The pins are cloned with the copy as their owner, so the copy does not reuse this
		// control's pins.
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}
	
	/** {@inheritDoc} */
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof LatchCtrl))
			return false;
		LatchCtrl rhs = (LatchCtrl)obj;
		return super.equals(obj) && d_inPin.equals(rhs.d_inPin);
	}
	/** {@inheritDoc} */
	@Override public int hashCode() {
		return super.hashCode() + 210174 + d_inPin.hashCode();
	}
	/** {@inheritDoc} */
	@Override public IInPin getInputPin() {
		return d_inPin;
	}
	/** {@inheritDoc} */
	@Override public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}
}
