package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import eltabex.domain.TimeFunction;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**  Component of SurfDesc.  Represents regulated temperature behavior of surface.
 * 
 */
public class TempRegulation implements Serializable {
	
	static final long serialVersionUID = 1L;

	/** The target temperature to which this surface regulates, can be null */
	public final UnitDouble d_temperature;
	
	/** Regulated heat flux */
	public final UnitDouble d_heatFlux;
	
	/** Rampup time function for d_temperature */
	public final TimeFunction d_rampup; 
	
	/** Emissivity of this surface description */
	public final double d_emissivity;
	
	/** Default: null temperature, zero heatFlux, default rampup, and emissivity of 0.9 */
	public TempRegulation() {
		// The default has no target temperature and zero heat flux.
		this(null, SIUS.newud(0, UnitSystem.HEAT_FLUX), TimeFunction.newDefault(), 0.9);
	}
	
	public TempRegulation(UnitDouble temperature,
				          UnitDouble heatFlux,
			   	          TimeFunction rampup,
			   	          double emissivity) {		
		d_temperature = temperature;
		d_heatFlux = heatFlux;
		d_rampup = rampup;
		d_emissivity = emissivity;
	}
	
	public boolean equals(Object o) {
		if (o instanceof TempRegulation == false) {
			return false;
		}
		final TempRegulation g = (TempRegulation)o;
		// Heat flux and rampup are dereferenced, so they must be non-null. Temperature may be
		// null. Emissivity is compared exactly.
		return theUtil.equal(d_temperature, g.d_temperature)
		    && d_heatFlux.equals(g.d_heatFlux)
		    && d_rampup.equals(g.d_rampup)
			&& d_emissivity == g.d_emissivity						
			;
	}
}
