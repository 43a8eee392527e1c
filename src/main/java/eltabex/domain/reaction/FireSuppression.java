/*
 * Holds a reaction's limiting oxygen index and critical flame temperature in final fields,
 * compared by value.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Flame extinction settings of a reaction.
 */
public class FireSuppression implements Serializable {
	static final long serialVersionUID = 1;

	final public double d_limitingOxygenIndex;
	final public UnitDouble d_criticalFlameTemp;

	/** A limiting oxygen index of 0.15 and a critical flame temperature of 1427 C. */
	public FireSuppression() {
		// The default temperature is made directly in SI.CELSIUS rather than through SIUS.
		this(0.15, new UnitDouble(1427, SI.CELSIUS));
	}

	public FireSuppression(double limitingOxygenIndex, UnitDouble criticalFlameTemp) {
		d_limitingOxygenIndex = limitingOxygenIndex;
		d_criticalFlameTemp = criticalFlameTemp;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FireSuppression)) return false;
		FireSuppression f = (FireSuppression)o;
		// The index is compared with ==, so only an exact double match counts, and a NaN index
		// equals nothing.
		return d_limitingOxygenIndex == f.d_limitingOxygenIndex &&
			theUtil.equal(d_criticalFlameTemp, f.d_criticalFlameTemp);
	}

	@Override
	public int hashCode() {
		// Only the index feeds the hash; objects differing just in temperature collide, and equals
		// still tells them apart.
		return Double.valueOf(d_limitingOxygenIndex).hashCode();
	}
}
