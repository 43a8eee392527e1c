/*
 * Delay control with a stored time delay, one logic input pin and one logic output pin. It reports
 * itself a no-op when the delay converts to exactly zero seconds, so a zero-delay control can be
 * bypassed. setTimeDelay replaces the value and calls changedEvt. Equality and hash include the
 * delay along with the input pin.
 */
package eltabex.domain.controls;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;

import melvotra.units.UnitDouble;

/**
 * Represents a control in logic that delays the signal by a certain period.
 * 
 *
 */
public class TimeDelayCtrl extends AControl {
	static final long serialVersionUID = 1L;

	private UnitDouble d_timeDelay;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public TimeDelayCtrl(UnitDouble timeDelay) {
		d_timeDelay = timeDelay;
		d_inPin = new OneLogicInPin(this);
		d_outPin = new LogicOutPin(this);		
	}

	/** {@inheritDoc} */
	@Override public Object clone() {
		TimeDelayCtrl clone = (TimeDelayCtrl)super.clone();
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}
	
	/** {@inheritDoc} */
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof TimeDelayCtrl))
			return false;
		TimeDelayCtrl rhs = (TimeDelayCtrl)obj;
		return super.equals(obj) && d_timeDelay.equals(rhs.d_timeDelay) && d_inPin.equals(rhs.d_inPin);
	}
	/** {@inheritDoc} */
	@Override public int hashCode() {
		return super.hashCode() + 141726698 + d_inPin.hashCode() + d_timeDelay.hashCode();
	}
	
	/** @return true if a zero time delay is specified */
	@Override
	public boolean isNoop() {
		// Converting to seconds first lets a zero given in any time unit count; the test is exact,
		// so a 1 ns delay, 1e-9 s, is not a no-op.
		return d_timeDelay.getValue(SI.SECOND)==0;
	}

	/** {@inheritDoc} */
	@Override public IInPin getInputPin() {
		return d_inPin;
	}
	/** {@inheritDoc} */
	@Override public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}

	/** Changes the time delay */
	public void setTimeDelay(UnitDouble timeDelay) {
		d_timeDelay = timeDelay;
		changedEvt();
	}
	/** @return the time delay */
	public UnitDouble getTimeDelay() {
		return d_timeDelay;
	}
}
