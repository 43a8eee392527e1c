/*
 * Four surface-description kinds that have no fields of their own share one abstract base, so a
 * kind is known only by its class.
 */
package eltabex.domain.boundcond.surf;

import eltabex.domain.APyroObject;

/** For Inert, Open, Mirror, and Adiabatic surface descriptions */
public abstract class SurfDescStatic extends APyroObject implements ISurfDesc {

	static final long serialVersionUID = 1L;	

	/** Inert surface description */
	public static class Inert extends SurfDescStatic {

		static final long serialVersionUID = 1L;
		
		/**
		 * Equality goes by type alone: two separately built Inert objects compare equal, and so
		 * does any subclass instance; the other three kinds below follow the same rule.
		 */
		public boolean equals(Object o) {
			return (o instanceof Inert);
		}
	}
	
	/** Adiabatic surface description */
	public static class Adiabatic extends SurfDescStatic {

		static final long serialVersionUID = 1L;
		
		public boolean equals(Object o) {
			return (o instanceof Adiabatic);
		}
	}
	
	/** Open surface description */
	public static class Open extends SurfDescStatic {

		static final long serialVersionUID = 1L;
		
		public boolean equals(Object o) {
			return (o instanceof Open);
		}
	}

	/** Mirror surface description */
	public static class Mirror extends SurfDescStatic {

		static final long serialVersionUID = 1L;
		
		public boolean equals(Object o) {
			return (o instanceof Mirror);
		}
	}

}
