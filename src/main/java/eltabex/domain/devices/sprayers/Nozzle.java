/*
 * Sprayer that is also a signal sink: it adds one OneLogicInPin to the located spray model that
 * ASprayer provides. clone gives the pin to the copy, equality adds the pin to the sprayer
 * comparison, and the snapshot records the superclass's spray-model dependency followed by the
 * pin.
 */
package eltabex.domain.devices.sprayers;

import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

/**
 * A sprinkler/sprayer device.
 * 
 */
public class Nozzle extends ASprayer implements ISinkDevice {
	private IInPin d_inPin;

	/**
	 * Constructor
	 * 
	 * @param aName
	 *            name
	 * @param s_
	 *            spray model
	 */
	public Nozzle(String aName, SprayModel s_) {
		this(aName, s_, new FreePointLoc());
	}

	public Nozzle(String aName, SprayModel s_, FreePointLoc l_) {
		super(aName, s_, l_);
		d_inPin = new OneLogicInPin(this);
	}

	public Object clone() {
		Nozzle s = (Nozzle) super.clone();
		s.d_inPin = (IInPin) d_inPin.clone(s);
		return s;
	}

	/**
	 * ISinkDevice
	 */
	public IInPin getInputPin() {
		return d_inPin;
	}

	public void takeDepSnapshot(DepSnapshot s_) {
		// Calling super first keeps the spray-model dependency in the snapshot; without it only
		// the pin would be recorded.
		super.takeDepSnapshot(s_);
		s_.take(d_inPin);
	}

	public boolean equals(Object like_) {
		if (!(like_ instanceof Nozzle))
			return false;
		Nozzle s = (Nozzle) like_;
		return super.equals(like_) && d_inPin.equals(s.d_inPin);
	}

	static final long serialVersionUID = 1L;
}
