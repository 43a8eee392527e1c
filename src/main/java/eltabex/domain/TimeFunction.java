package eltabex.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

/**
 * Time functions, of which there are many types. Each time function has a
 * `val' object associated with it which determines what actual behavior
 * the function exhibits or parameters it uses.
 */
abstract public class TimeFunction<ValType> 
	implements Serializable
{
	static final long serialVersionUID = 1;
	/**
	 * Must not be null, since equals and hashCode dereference it.
	 */
	public final ValType val;

	/**
	 * The default is a TanH with a 1 s value.
	 */
	public static TimeFunction newDefault() {
		return new TanH();
	}
	public TimeFunction(ValType $val) {
		super();
		val = $val;
	}
	/**
	 * @return True if `o' is a TimeFunction and their `val' members are
	 * {@link Object#equals(Object)} as well.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof TimeFunction))
			return false;
		TimeFunction rhs = (TimeFunction) o;
		// This check accepts any subclass. Subclasses add their own instanceof test so that a TanH
		// and a TSquared with equal vals stay unequal.
		return this.val.equals(rhs.val);
	}
	@Override
	public int hashCode() { return 9581714 + val.hashCode(); }

	/**
	 * Hyperbolic tangent function.
	 */
	public static class TanH extends TimeFunction<UnitDouble> {
		static final long serialVersionUID = 1;
		public TanH() { this(new UnitDouble(1, SI.SECOND)); }
		public TanH(UnitDouble val) { super(val); }
		@Override
		public boolean equals(Object o) {
			return (o instanceof TanH) && super.equals(o);
		}
		/**
		 * Each subclass adds its own constant, so equal vals of different types usually hash
		 * apart.
		 */
		@Override
		public int hashCode() { return super.hashCode() + 337972; }
	}
	
	/**
	 * Quadratic function. 
	 */
	public static class TSquared extends TimeFunction<UnitDouble> {
		static final long serialVersionUID = 1;
		public TSquared() { this(new UnitDouble(1, SI.SECOND)); }
		public TSquared(UnitDouble val) { super(val); }
		@Override
		public boolean equals(Object o) {
			return (o instanceof TSquared) && super.equals(o);
		}
		@Override
		public int hashCode() { return super.hashCode() + 36999738; }
	}
	
	/**
	 * Custom defined linear ramp. 
	 */
	public static class Custom extends TimeFunction<Ramp> {
		static final long serialVersionUID = 1;
		public Custom(Ramp val) {
			super(val);
			// An invalid ramp is still accepted; it is only reported on stderr.
			if(!isRampValid(val))
				System.err.println("Invalid ramp.  Detected but not fixed.");
		}
		/**
		 * Valid only with unit type codes 2 and 28, some entry at exactly 0 s, and no negative f
		 * value. An empty ramp is invalid.
		 */
		public static boolean isRampValid(Ramp r) {
			if(r.getTUnitType() != UnitSystem.TIME || r.getFUnitType() != UnitSystem.UNITLESS)
				return false;
			UnitDouble zero = new UnitDouble(0, SI.SECOND);
			boolean hasZero = false;
			for(Ramp.Entry entry : r.getRecords()) {
				if(entry.t.equals(zero)) hasZero = true;
				if(entry.f.getValueNoUnit() < 0)
					return false;
			}
			return hasZero;
		}
		@Override
		public boolean equals(Object o) {
			return (o instanceof Custom) && super.equals(o);
		}
		@Override
		public int hashCode() { return super.hashCode() + 374809418; }
	}
	
}
