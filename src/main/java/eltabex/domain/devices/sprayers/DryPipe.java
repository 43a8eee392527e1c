/*
 * Dry-pipe valve device with a depressurization delay, a MultiLogicInPin input and a LogicOutPin
 * output. It has no location or geometry, so the imprint, save, transform and geometry hooks are
 * empty and its bounds are an empty box. clone gives both pins to the copy. Equality compares the
 * delay and the input pin but not the output pin. The dependency snapshot records only the input
 * pin.
 */
package eltabex.domain.devices.sprayers;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;

import org.jscience.physics.units.SI;

import eltabex.domain.IDOG;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.MultiLogicInPin;
import eltabex.geom.Geometry;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * A dry-pipe valve
 *
 */
public class DryPipe extends ADevice implements ISourceDevice, ISinkDevice {
	private UnitDouble d_depressDelay;
	private MultiLogicInPin d_inPin;
	private LogicOutPin d_outPin;

	public DryPipe(String name_) {
		// The default depressurization delay is 30 seconds.
		this(name_, new UnitDouble(30, SI.SECOND));
	}
	
	/**
	 * @param name_ name of the device
	 * @param delay_ depressurization delay
	 */
	public DryPipe(String name_, UnitDouble delay_) {
		super(name_);
		d_depressDelay = delay_;
		d_inPin = new MultiLogicInPin(this, Integer.MAX_VALUE);
		d_outPin = new LogicOutPin(this);
	}

	public Object clone() {
		DryPipe p = (DryPipe) super.clone();
		// Each pin is cloned with the copy as owner, so the copy does not keep pins that belong to
		// the original.
		p.d_inPin = (MultiLogicInPin) d_inPin.clone(p);
		p.d_outPin = (LogicOutPin) d_outPin.clone(p);
		return p;
	}

	public boolean equals(Object o_) {
		if (o_ == this)
			return true;
		if (!(o_ instanceof DryPipe))
			return false;
		DryPipe p = (DryPipe) o_;
		// The output pin is not compared, so two valves that differ only in their output pin are
		// equal.
		return super.equals(o_) && d_depressDelay.equals(p.d_depressDelay)
				&& d_inPin.equals(p.d_inPin);
	}

	/**
	 * Imprintable
	 */
	protected void imprintGeom(Object like_) {
		/* No geometry to save */
	}

	protected Task taskSaveGeometry() {
		return EmptyTask.INSTANCE;
	}

	/**
	 * DOG
	 */
	public IDOG getDOG() {
		return IDOG.FREE;
	}

	/**
	 * ADevice
	 */
	protected void transform(Matrix4d m_) {
		/* Has no location to transform */
	}

	public UnitDouble getDelay(){
		return d_depressDelay;
	}

	public void setDelay(UnitDouble delay_){
		d_depressDelay = delay_;
		// Like the other setters, this notifies through changedEvt.
		changedEvt();
	}

	/**
	 * Sink Device
	 */
	public MultiLogicInPin getInputPin() {
		return d_inPin;
	}

	/**
	 * Source Device
	 */
	public LogicOutPin getOutputPin() {
		return d_outPin;
	}

	public List<? extends IOutPin> getOutputPins() {
		// Wraps the single output pin in a fixed-size, one-element list.
		return Arrays.asList(d_outPin);
	}

	/**
	 * Takeable Snap shot
	 */
	public void takeDepSnapshot(DepSnapshot s_) {
		s_.take(d_inPin);
	}

	/**
	 * IVisible
	 */
	public UnitAABox getBounds() {
		return new UnitAABox();
	}

	public void getGeometry(Geometry g_) {
	}

	public TexOrigin getTextureOrigin() {
		return TexOrigin.DEF_WORLD;
	}

	static final long serialVersionUID = 1L;
}
