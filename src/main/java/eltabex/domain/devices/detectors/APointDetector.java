/*
 * Abstract base for detectors placed at a free point that expose exactly one logic output pin,
 * labelled with the localized text for ALARM. Each instance creates its own pin in the field
 * initializer, with itself as owner. Cloning keeps that one-pin-per-detector rule by giving the
 * copy a pin of its own. Equality first requires another APointDetector, then defers to the
 * parent's comparison.
 */
package eltabex.domain.devices.detectors;

import java.util.Arrays;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.devices.APointSrcDevc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

/**
 * Base class for all detectors that live at a point and define a
 * single ALARM pin.
 */
public abstract class APointDetector extends APointSrcDevc
	implements IDetector, java.io.Serializable
{
	static final long serialVersionUID = 1L;

	// constructor -----------------------------------------------------
	public APointDetector(String name, int pinFlags, FreePointLoc loc) {
		super(name, loc);
	}

	// Cloneable -------------------------------------------------------
	@Override
	public Object clone() {
		APointDetector clone = (APointDetector) super.clone();
		// Swaps the inherited pin reference for a copy made for the clone, so the copy and the
		// original each own their ALARM pin.
		clone.d_alarmPin = (IOutPin) d_alarmPin.clone(clone);

		return clone;
	}

	// IPyroObject -----------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof APointDetector)) {
			return false;
		}
		return super.equals(obj);
	}

	// *****************************************************************
	// IDevice Methods
	// *****************************************************************

	// Output pins -----------------------------------------------------
	@Override
	public List<? extends IOutPin> getOutputPins() {
		// Arrays.asList returns a fixed-size, one-element list, so callers cannot add or remove
		// pins through it.
		return Arrays.asList(d_alarmPin);
	}

	// Fields ----------------------------------------------------------
	private IOutPin d_alarmPin = new LogicOutPin(this, Intl.__("ALARM"));
}
