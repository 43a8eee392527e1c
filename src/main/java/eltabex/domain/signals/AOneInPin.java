/*
 * Input pin that holds at most one connection in a single field. canConnect refuses while a pin is
 * attached, connect asserts the field was empty, and disconnect clears it only for that same
 * instance. getConnections builds a new one-element set on each call, or returns the empty set
 * when nothing is attached.
 */
package eltabex.domain.signals;

import java.util.Collections;
import java.util.Set;

import melvotra.util.ListSet;

/**
 * Base class is for input pins where only one may present on input.
 */
public abstract class AOneInPin extends AInPin {
  static final long serialVersionUID = 1;

  private IOutPin d_outPin;
	public AOneInPin(ISignalSink attachedSink) { super(attachedSink); }
	
	public boolean equals(Object o) {
		return o instanceof AOneInPin && super.equals(o);
	}
	
	public int hashCode() { return super.hashCode() + 627604; }
	
	public void connect(IOutPin pin) {
		assert d_outPin == null;
		d_outPin = pin;
		assert d_outPin != null;
		super.connect(pin);
	}
	
	public boolean disconnect(IOutPin pin) {
		// Identity comparison, so an equal but distinct pin is not disconnected and false is
		// returned.
		if (d_outPin != null && d_outPin == pin) {
			d_outPin = null;
			return super.disconnect(pin);
		}
		return false;
	}
	
	public boolean disconnectAll() { d_outPin = null; return true; }
	
	public boolean canConnect(IOutPin pin) {
		return d_outPin == null && super.canConnect(pin);
	}
	
	public Set<? extends IOutPin> getConnections() {
		return d_outPin == null ? Collections.EMPTY_SET : new ListSet<IOutPin>(d_outPin);
	}
}
