package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;

/**
 * What lies behind the last layer of a surface: an air gap at a temperature, the gas on the other
 * side (exposed) or nothing that takes heat (insulated).
 */
public abstract class Backing implements Serializable {

	static final long serialVersionUID = 1L;

	public static final Backing EXPOSED = new Exposed();
	public static final Backing INSULATED = new Insulated();

	/** An air gap at 20 C. */
	public static Backing newDefault() {
		return new AirGap();
	}

	public static class AirGap extends Backing {

		static final long serialVersionUID = 1L;

		public final UnitDouble d_airTemp;

		public AirGap() {
			this(new UnitDouble(20.0, SI.CELSIUS));
		}

		public AirGap(UnitDouble airTemp) {
			d_airTemp = airTemp;
		}

		public boolean equals(Object o) {
			return o instanceof AirGap && d_airTemp.equals(((AirGap)o).d_airTemp);
		}

		public int hashCode() {
			return d_airTemp.hashCode();
		}
	}

	public static class Exposed extends Backing {

		static final long serialVersionUID = 1L;

		public boolean equals(Object o) {
			return o instanceof Exposed;
		}

		public int hashCode() {
			return 1;
		}
	}

	public static class Insulated extends Backing {

		static final long serialVersionUID = 1L;

		public boolean equals(Object o) {
			return o instanceof Insulated;
		}

		public int hashCode() {
			return 2;
		}
	}
}
