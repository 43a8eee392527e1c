package eltabex.domain.devices.detectors;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Sprinkler link model holding a response time index, an optional initial link temperature, an
 * activation temperature and the conduction factor (C factor) to the pipe. propEquals and
 * propHash compare these properties apart from the name.
 */
public class SprinklerLinkModel extends NamedPyroObject implements IDeviceModel {
	static final long serialVersionUID = 1L;

	/**
	 * Default: the FDS defaults, RTI 100 (m s)^1/2, activation at 74 °C and a C factor of 0, with
	 * no initial temperature.
	 */
	public SprinklerLinkModel(String name) {
		this(name, SIUS.newud(100.0, UnitSystem.RTI), null, SIUS.newud(74.0, UnitSystem.TEMP), SIUS.newud(0.0, UnitSystem.C_FACTOR));
	}

	/**
	 * @param initTemp may be null, meaning the link starts at the ambient temperature.
	 */
	public SprinklerLinkModel(String name, UnitDouble rti, UnitDouble initTemp,
			UnitDouble activationTemp, UnitDouble cFactor) {
		super(name);
		d_rti = rti;
		d_initTemp = initTemp;
		d_activationTemp = activationTemp;
		d_cFactor = cFactor;
	}

	// FYI -------------------------------------------------------------
	/** Returns the FYI comment for this model, "" when unset. */
	public String getFYI() {
		return d_fyi == null ? "" : d_fyi;
	}

	public void setFYI(String fyi) {
		d_fyi = fyi;
		changedEvt();
	}

	// IPyroObject -----------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return super.equals(obj) && propEquals(obj);
	}

	/** Compares RTI, temperatures and C factor only; name and FYI are ignored. */
	public boolean propEquals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SprinklerLinkModel)) {
			return false;
		}
		SprinklerLinkModel that = (SprinklerLinkModel)obj;
		return d_rti.equals(that.d_rti)
				&& theUtil.equal(d_initTemp, that.d_initTemp)
				&& d_activationTemp.equals(that.d_activationTemp)
				&& d_cFactor.equals(that.d_cFactor);
	}

	/** Uses the same four fields as propEquals. */
	public int propHash() {
		return d_rti.hashCode() + theUtil.hashCode(d_initTemp) + d_activationTemp.hashCode()
				+ d_cFactor.hashCode();
	}

	// Own methods -----------------------------------------------------
	/** Returns the response time index of the link */
	public UnitDouble getRti() {
		return d_rti;
	}

	public void setRti(UnitDouble rti) {
		d_rti = rti;
		changedEvt();
	}

	/** Returns the initial link temperature, or null for the ambient temperature */
	public UnitDouble getInitialTemp() {
		return d_initTemp;
	}

	public void setInitialTemp(UnitDouble initTemp) {
		d_initTemp = initTemp;
		changedEvt();
	}

	/** Returns the temperature at which the link activates */
	public UnitDouble getActivationTemp() {
		return d_activationTemp;
	}

	public void setActivationTemp(UnitDouble activationTemp) {
		d_activationTemp = activationTemp;
		changedEvt();
	}

	/** Returns the conduction factor of the link */
	public UnitDouble getCFactor() {
		return d_cFactor;
	}

	public void setCFactor(UnitDouble cFactor) {
		d_cFactor = cFactor;
		changedEvt();
	}

	// Fields ----------------------------------------------------------
	private String d_fyi;
	private UnitDouble d_rti;
	private UnitDouble d_initTemp;
	private UnitDouble d_activationTemp;
	private UnitDouble d_cFactor;
}
