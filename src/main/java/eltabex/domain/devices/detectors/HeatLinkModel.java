package eltabex.domain.devices.detectors;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Heat detector model holding a response time index, an optional initial link temperature and an
 * activation temperature. propEquals and propHash compare these properties apart from the name.
 */
public class HeatLinkModel extends NamedPyroObject implements IDeviceModel {
	static final long serialVersionUID = 1L;

	/**
	 * Default: the FDS defaults, RTI 100 (m s)^1/2 and activation at 74 °C, with no initial
	 * temperature.
	 */
	public HeatLinkModel(String name) {
		this(name, SIUS.newud(100.0, UnitSystem.RTI), SIUS.newud(74.0, UnitSystem.TEMP));
	}

	public HeatLinkModel(String name, UnitDouble rti, UnitDouble activationTemp) {
		this(name, rti, null, activationTemp);
	}

	/**
	 * @param initTemp may be null, meaning the link starts at the ambient temperature.
	 */
	public HeatLinkModel(String name, UnitDouble rti, UnitDouble initTemp, UnitDouble activationTemp) {
		super(name);
		d_rti = rti;
		d_initTemp = initTemp;
		d_activationTemp = activationTemp;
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

	/** Compares RTI, initial and activation temperature only; name and FYI are ignored. */
	public boolean propEquals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof HeatLinkModel)) {
			return false;
		}
		HeatLinkModel that = (HeatLinkModel)obj;
		return d_rti.equals(that.d_rti)
				&& theUtil.equal(d_initTemp, that.d_initTemp)
				&& d_activationTemp.equals(that.d_activationTemp);
	}

	/** Uses the same three fields as propEquals. */
	public int propHash() {
		return d_rti.hashCode() + theUtil.hashCode(d_initTemp) + d_activationTemp.hashCode();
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

	// Fields ----------------------------------------------------------
	private String d_fyi;
	private UnitDouble d_rti;
	private UnitDouble d_initTemp;
	private UnitDouble d_activationTemp;
}
