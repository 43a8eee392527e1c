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
 * Represents a value-range control that trips when the input signal goes below/exceeds a certain value and remains
 * tripped until the signal goes above/below a different, pre-set value.  This is useful for control set-points that
 * may cycle too rapidly with only one set-point, e.g. for noisy signals.  Also called hysteresis.
 * 
 *
 */
public class DeadbandCtrl extends AControl {

	static final long serialVersionUID = 1L;
	
	/** Trip direction: lower bound */
	public static final int TRIP_LOWER = 0;
	/** Trip direction: upper bound */
	public static final int TRIP_UPPER = 1;

	private int d_tripDir;
	private UnitDouble d_lowerBound, d_upperBound;
	private IInPin d_inPin;
	private IOutPin d_outPin;

	public DeadbandCtrl() {
		// Both bounds start at a dimensionless zero, since equals, hashCode and a unit change
		// dereference both bounds.
		this(TRIP_LOWER, new UnitDouble(0, Unit.ONE), new UnitDouble(0, Unit.ONE));
	}

	/**
	 * No check is made that tripDirection is TRIP_LOWER or TRIP_UPPER, or that lowerBound lies
	 * below upperBound.
	 */
	public DeadbandCtrl(int tripDirection, UnitDouble lowerBound, UnitDouble upperBound) {
		d_tripDir = tripDirection;
		d_lowerBound = lowerBound;
		d_upperBound = upperBound;
		
		d_inPin = new AOneDoubleInPin(this) {
			static final long serialVersionUID = -8988340789408151109L;
			@Override
			public void updateInputUnit(Unit unit) {
				// Both bounds are reinterpreted in the new input unit before a single change event
				// is fired.
				d_lowerBound = d_lowerBound.reinterpret(unit);
				d_upperBound = d_upperBound.reinterpret(unit);				
				changedEvt();
			}
		};
		d_outPin = new LogicOutPin(this);
	}

	/** {@inheritDoc} */
	@Override public Object clone() {
		// Only the pins are recreated for the clone. Both bounds remain shared references.
		DeadbandCtrl clone = (DeadbandCtrl)super.clone();
		clone.d_inPin = (IInPin)d_inPin.clone(clone);
		clone.d_outPin = (IOutPin)d_outPin.clone(clone);
		return clone;
	}
	
	/** {@inheritDoc} */
	@Override public boolean equals(Object obj) {
		if (!(obj instanceof DeadbandCtrl))
			return false;
		DeadbandCtrl rhs = (DeadbandCtrl)obj;
		return super.equals(obj) && d_tripDir == rhs.d_tripDir && 
			d_lowerBound.equals(rhs.d_lowerBound) && d_upperBound.equals(rhs.d_upperBound) && d_inPin.equals(rhs.d_inPin);
	}
	/** {@inheritDoc} */
	@Override public int hashCode() {
		// The trip direction is added as its raw int, 0 or 1.
		return super.hashCode() + 215774 + d_inPin.hashCode() + d_tripDir + d_lowerBound.hashCode() + d_upperBound.hashCode();
	}
	/** {@inheritDoc} */
	@Override public IInPin getInputPin() {
		return d_inPin;
	}
	/** {@inheritDoc} */
	@Override public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_outPin);
	}
	/**
	 * @return the direction of the deadband control
	 * @see #TRIP_LOWER
	 * @see #TRIP_UPPER
	 */
	public int getTripDirection() {
		return d_tripDir;
	}
	
	/** @return the lower bound for control tripping */
	public UnitDouble getLowerBound() {
		return d_lowerBound;
	}
	/** @return the upper bound for control tripping */
	public UnitDouble getUpperBound() {
		return d_upperBound;
	}
}
