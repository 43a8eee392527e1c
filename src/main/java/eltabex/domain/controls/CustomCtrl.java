/*
 * Holds a trip-point control with an initial logic state and a sorted set of trip values, fed by
 * one double input pin and driving one logic output pin. When the input unit changes, the pin
 * rebuilds the set with each value reinterpreted in the new unit and calls changedEvt; each setter
 * likewise replaces its field and calls changedEvt. With no trip values the control reports itself
 * a no-op, so it can be bypassed.
 */
package eltabex.domain.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jscience.physics.units.Unit;

import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.signals.AOneDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Represents custom control logic used to trip heaters, exhausts, etc.
 * 
 */
public class CustomCtrl extends AControl {

	static final long serialVersionUID = 1L;
	private boolean d_initState;
	/**
	 * Kept in a TreeSet, so values stay in UnitDouble's natural order and values that compare
	 * equal collapse to one entry.
	 */
	private SortedSet<UnitDouble> d_tripValues;
	private IInPin d_inPin;
	private IOutPin d_outPin;
	
	public CustomCtrl() {
		this(false, new ArrayList<UnitDouble>());
	}
	public CustomCtrl(boolean initState, Collection<UnitDouble> tripValues) {
		// Copies the collection into a TreeSet, so the caller's collection is not kept and
		// duplicates are dropped.
		this(initState, new TreeSet<UnitDouble>(tripValues));
	}
	/**
	 * The given sorted set is stored as is, not copied, so later changes the caller makes to it
	 * show through here.
	 */
	public CustomCtrl(boolean initState, SortedSet<UnitDouble> tripValues) {
		d_initState = initState;
		d_tripValues = tripValues;
		d_inPin = new AOneDoubleInPin(this) {
			static final long serialVersionUID = 7930361730409851012L;
			@Override
			public void updateInputUnit(Unit unit) {
				// The set is rebuilt and swapped in rather than changed while it is being
				// iterated, which a TreeSet would reject with ConcurrentModificationException.
				SortedSet<UnitDouble> updated = new TreeSet<UnitDouble>();
				for (UnitDouble dd : d_tripValues)
					updated.add(dd.reinterpret(unit));
				d_tripValues = updated;
				changedEvt();
			}
			@Override
			public void takeDepSnapshot(DepSnapshot snapshot) {
				super.takeDepSnapshot(snapshot);
			}
		};
		d_outPin = new LogicOutPin(this);
	}
	
	/** {@inheritDoc} */
	@Override public boolean isNoop() {
		return d_tripValues.isEmpty();
	}

	@Override public Object clone() {
		CustomCtrl clone = (CustomCtrl)super.clone();
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		// The trip set is copied, so the clone does not hold the same set object as this control.
		clone.d_tripValues = new TreeSet<UnitDouble>(d_tripValues);
		return clone;
	}
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof CustomCtrl))
			return false;
		CustomCtrl rhs = (CustomCtrl)obj;
		return super.equals(obj) && d_inPin.equals(rhs.d_inPin) &&
			d_initState == rhs.d_initState &&
			d_tripValues.equals(rhs.d_tripValues);
	}
	@Override public int hashCode() {
		return super.hashCode() + 53803487 + d_inPin.hashCode() + theUtil.hashCode(d_initState) + d_tripValues.hashCode();
	}
	@Override
	public IInPin getInputPin() {
		return d_inPin;
	}
	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}
	
	/** @return the initial state of this control */
	public boolean getInitialState() {
		return d_initState;
	}
	/** Changes the initial state of this control.  Original value will be clobbered.  */
	public void setInitialState(boolean b) {
		d_initState = b;
		changedEvt();
	}
	
	/** @return the trip values.  Set is unmodifiable. */
	public SortedSet<UnitDouble> getTripValues() {
		return Collections.unmodifiableSortedSet(d_tripValues);
	}
	/** Changes trip values.  Original values will be clobbered. */
	public void setTripValues(Collection<UnitDouble> tripValues) {
		d_tripValues = new TreeSet<UnitDouble>(tripValues);
		changedEvt();
	}
}
