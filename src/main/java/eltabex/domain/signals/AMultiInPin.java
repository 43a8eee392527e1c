/*
 * Input pin that keeps up to a fixed maximum of connections in a ListSet hashed by PtrHasher.
 * canConnect adds a capacity check to the base checks. connect asserts that check and records the
 * pin before calling the base. disconnect acts only on a pin that is present. getConnections
 * returns a read-only view of the live set, so callers see later changes but cannot modify it.
 */
package eltabex.domain.signals;

import java.util.Collections;
import java.util.Set;

import melvotra.util.ListSet;
import melvotra.util.PtrHasher;

/**
 * Base class is for input pins with a multiple, yet limited and/or fixed
 * number of connections.
 * Warning - equals and hashcode should be overriden if you add significant fields.
 */
public abstract class AMultiInPin extends AInPin {
  static final long serialVersionUID = 1;

  private final int d_maxConnections;
	private ListSet<IOutPin> d_connections;
	
	public AMultiInPin(ISignalSink sink, int maxConn) {
		super(sink);
		// Integer.MAX_VALUE means no limit, so no size is passed to the set. Any other value is
		// handed to the ListSet constructor.
		if (maxConn != Integer.MAX_VALUE)
			d_connections = new ListSet<IOutPin>(maxConn, new PtrHasher());
		else
			d_connections = new ListSet<IOutPin>(new PtrHasher());
		d_maxConnections = maxConn;
	}
	
	public Object clone() {
		AMultiInPin cloned = (AMultiInPin) super.clone();
		// Gives the clone its own set holding the same pin references, so later connects or
		// disconnects on one pin leave the other unchanged.
		cloned.d_connections = new ListSet<IOutPin>(new PtrHasher(), this.d_connections);
		return cloned;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof AMultiInPin)) return false;
		AMultiInPin acp = (AMultiInPin)o;
		return super.equals(o) && this.d_maxConnections == acp.d_maxConnections;
	}
	
	public int hashCode() { return super.hashCode() + 231503 + d_maxConnections; }
	
	public boolean canConnect(IOutPin pin) {
		// With maxConn 2 and two pins attached, 2 < 2 fails, so a third connection is refused.
		return super.canConnect(pin) && d_connections.size() < d_maxConnections;
	}
	
	public void connect(IOutPin pin) {
		assert canConnect(pin);
		d_connections.add(pin);
		super.connect(pin);
	}
	
	public boolean disconnect(IOutPin pin) {
		if (!d_connections.remove(pin)) return false;
		return super.disconnect(pin);
	}

	/**
	 * Clears the set without calling disconnect, so the base hook is not run for the removed pins.
	 */
	public boolean disconnectAll() { d_connections.clear(); return true; }
	
	public Set<? extends IOutPin> getConnections() {
		return Collections.unmodifiableSet(d_connections);
	}
}
