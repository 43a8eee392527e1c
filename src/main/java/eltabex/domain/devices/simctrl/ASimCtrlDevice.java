/*
 * Base for simulation-control devices that take one logic input and have no geometry. The
 * constructor creates a OneLogicInPin owned by the device. clone gives the copy its own pin owned
 * by the copy, and the dependency snapshot records only that pin. The geometry hooks do nothing,
 * the bounds are an empty box and the degree of freedom is free.
 */
package eltabex.domain.devices.simctrl;

import javax.vecmath.Matrix4d;

import eltabex.domain.IDOG;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.geom.Geometry;

import melvotra.units.UnitAABox;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class ASimCtrlDevice extends ADevice implements ISinkDevice,
		ISimCtrlDevice {
	static final long serialVersionUID = 1L;
	private IInPin d_inPin;

	public ASimCtrlDevice(String aName) {
		super(aName);
		d_inPin = new OneLogicInPin(this);
	}

	public Object clone() {
		ASimCtrlDevice clone = (ASimCtrlDevice) super.clone();
		// The pin is cloned with the new device as its owner, so the copy's pin belongs to the
		// copy rather than to the original.
		clone.d_inPin = (IInPin) d_inPin.clone(clone);
		return clone;
	}

	public boolean equals(Object o_) {
		// Adds the input pin to the ADevice comparison; the instanceof test guards the cast.
		return o_ instanceof ASimCtrlDevice && super.equals(o_)
				&& d_inPin.equals(((ASimCtrlDevice) o_).d_inPin);
	}

	//
	// Imprinteable
	//

	protected void imprintGeom(Object like_) {
	}

	protected Task taskSaveGeometry() {
		// There is no geometry to save, so the shared no-op task is returned.
		return EmptyTask.INSTANCE;
	}

	//
	// ADevice
	//

	protected void transform(Matrix4d m_) {
	}

	//
	// Sink Device
	//
	public IInPin getInputPin() {
		return d_inPin;
	}

	public void takeDepSnapshot(DepSnapshot s_) {
		s_.take(d_inPin);
	}

	//
	// DOG
	//

	public IDOG getDOG() {
		return IDOG.FREE;
	}

	//
	// IGeometric
	//

	public UnitAABox getBounds() {
		return new UnitAABox();
	}

	public void getGeometry(Geometry g_) {
	}
}
