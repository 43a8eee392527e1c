/*
 * Holds the constant right-hand operand of a numeric comparison control, with one double input pin
 * and one logic output pin, each created for this instance. When the input signal's unit changes,
 * the pin rewrites the operand in that unit through setN, so changedEvt is called. Equality and
 * hash combine the inherited control identity, the input pin and the operand.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.Unit;

import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import melvotra.units.UnitDouble;

/**
 * Operator is one of '<', '>', etc.
 * 
 * The right-hand side operand is constant and is provided by concrete subclasses.
 * 
 */
public abstract class ADblCompareOp extends AControl {

	static final long serialVersionUID = 1L;
	private UnitDouble d_n;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public ADblCompareOp(final UnitDouble n) {
		d_n = n;
		d_inPin = new AOneDoubleInPin(this) {
			static final long serialVersionUID = 8732835046670516414L;
			@Override public void updateInputUnit(Unit unit) {
				// Goes through setN rather than assigning d_n directly, so a unit change also
				// calls changedEvt.
				setN(d_n.reinterpret(unit));
			}
		};
		d_outPin = new LogicOutPin(this);
	}
	@Override public Object clone() {
		ADblCompareOp clone = (ADblCompareOp)super.clone();
		// The pins are cloned with the copy as their owner, so the copy does not reuse this
		// control's pins.
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}
	
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof ADblCompareOp)) return false;
		ADblCompareOp rhs = (ADblCompareOp)obj;
		return super.equals(obj) && d_inPin.equals(rhs.d_inPin) && d_n.equals(rhs.d_n);
	}
	
	@Override public int hashCode() {
		return super.hashCode() + 36999151 + d_inPin.hashCode() + d_n.hashCode();
	}
	
	public UnitDouble getN() {
		return d_n;
	}
	public void setN(UnitDouble n) {
		d_n = n;
		changedEvt();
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
}
