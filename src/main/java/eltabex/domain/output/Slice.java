/*
 * A slice output that pairs a measurement with a flag for including the flow vector. Only the
 * measurement can change after construction, and equality compares the flag and the measurement by
 * value.
 */
package eltabex.domain.output;

import eltabex.domain.APyroObject;
import eltabex.domain.measure.Measurement;

/**
 * A slice.
 */
public class Slice extends APyroObject
{
//////////////////////////////////////////////////////////////////////////////
	static final long serialVersionUID = 1;
//////////////////////////////////////////////////////////////////////////////
	private Measurement d_measurement;
	private boolean d_includeFlowVector;
//////////////////////////////////////////////////////////////////////////////
	public Slice(Measurement p_measurement, boolean p_includeFlowVector)
	{
		d_measurement = p_measurement;
		d_includeFlowVector = p_includeFlowVector;
	}
//////////////////////////////////////////////////////////////////////////////
	public Measurement getMeasurement()
	{
		return d_measurement;
	}
//////////////////////////////////////////////////////////////////////////////
	public void setMeasurement(Measurement p_measurement)
	{
		// Fires changedEvt on every call, even when an equal measurement is set again.
		d_measurement = p_measurement;
		changedEvt();
	}
//////////////////////////////////////////////////////////////////////////////
	public boolean includeFlowVector()
	{
		return d_includeFlowVector;
	}
//////////////////////////////////////////////////////////////////////////////
	public boolean equals(Object p_object)
	{
		if (p_object == this) return true;
		if (p_object instanceof Slice)
		{
			Slice s = (Slice)p_object;
			// The flag is compared first; the other slice's measurement must be non-null, because
			// equals is called on it.
			return (s.d_includeFlowVector == d_includeFlowVector) &&
				s.d_measurement.equals(d_measurement);
		}
		return false;
	}
//////////////////////////////////////////////////////////////////////////////
}
