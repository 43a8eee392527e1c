package eltabex.domain.measure;

import eltabex.Intl;
import eltabex.domain.APyroObject;
import eltabex.unitsystem.UnitSystem;

/**
 * Base for measurements whose answers come from one MsrCaps record. Quantity type, unit type,
 * output flags, name and the mixture-fraction flag are all read from it, so every getter except
 * getID and getSource needs it non-null. The caps field is transient and is not written with the
 * object; setCaps is how it gets a value afterwards.
 */
public abstract class AMeasurement extends APyroObject implements Measurement
{
	// ------------------------------------------------------------------------
	// Constants
	
	static final long serialVersionUID = 1L;
	
	
	// ------------------------------------------------------------------------
	// Members
	
	private transient MsrCaps d_caps;
	
	
	// ------------------------------------------------------------------------
	// Constructor
	
	public AMeasurement(MsrCaps caps)
	{
		d_caps = caps;
	}
	
	
	// ------------------------------------------------------------------------
	// Overrides / Implementations
	
	/**
	 * Queries the measurement for its information and returns it.
	 * 
	 * @return The measurement information.
	 */
	protected abstract MsrCaps retrieveCaps();
	
	/**
	 * Get the measurement information. These are a reference to the original,
	 * not a copy.
	 * 
	 * @return The measurement information.
	 */
	protected MsrCaps getCaps()
	{
		return d_caps;
	}
	
	/**
	 * Set the caps. This is necessary sometimes to update the measurements
	 * caps after deprecation.
	 * 
	 * @param caps The new caps.
	 */
	protected void setCaps(MsrCaps caps)
	{
		d_caps = caps;
		assert d_caps != null : "The capabilities could not be retrieved." +
				"  Even deprecated measurements need to be able to retrieve" +
				" their caps at the time of deprecation.";
	}

	@Override
	public boolean isMixFracOnly()
	{
		return d_caps.mixFracOnly;
	}
	
	@Override
	public int getType()
	{
		return d_caps.quantityType;
	}
	
	@Override
	public int getUnitType()
	{
		return d_caps.unitType;
	}

	public String getName()
	{
		return getCaps().name;
	}
	
	@Override
	public boolean isSpecMassFraction()
	{
		// 18 is the species mass fraction unit type
		return (d_caps.unitType == UnitSystem.MASS_FRACTION);
	}
	
	@Override
	public int getID()
	{
		return -1;
	}
	
	@Override
	public int getOutputTypes()
	{
		return d_caps.outputTypes;
	}
	
	@Override
	public IMsrProducer getSource()
	{
		return null;
	}
	
	@Override
	public boolean isOneOf(int... types)
	{
		// An empty types array matches nothing and returns false.
		for (int type : types)
		{
			if (d_caps.quantityType == type) return true;
		}
		return false;
	}
	
	@Override
	public boolean canOutput(int outputFlag)
	{
		// Every bit of outputFlag must be set, not just one. With outputTypes 0x0011,
		// canOutput(0x0011) and canOutput(0x0010) are true, but canOutput(0x0003) is false. A flag
		// of 0 always passes.
		return (d_caps.outputTypes & outputFlag) == outputFlag;
	}
	
	@Override
	public String getDescription()
	{
		return isMixFracOnly() ? getName() + Intl.__(" (Mixture Fraction)") :
								 getName();
	}
	
	@Override
	public String toString()
	{
		return getDescription();
	}
	

}
