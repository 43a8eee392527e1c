package eltabex.domain.geom;

import java.io.Serializable;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * A fire that spreads over a vent from a source point at a given rate. It is never changed once
 * made; a vent gets a new one instead.
 */
public class FireSpread implements Serializable
{
	static final long serialVersionUID = 1L;

	public final UnitPoint3D d_source;
	public final UnitDouble d_spreadRate;

	public FireSpread(UnitPoint3D source, UnitDouble spreadRate)
	{
		d_source = source;
		d_spreadRate = spreadRate;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof FireSpread)) return false;
		FireSpread that = (FireSpread) o;
		return d_source.equals(that.d_source) && d_spreadRate.equals(that.d_spreadRate);
	}

	public int hashCode()
	{
		return d_source.hashCode() * 31 + d_spreadRate.hashCode();
	}
}
