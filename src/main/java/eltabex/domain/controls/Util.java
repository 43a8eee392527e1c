package eltabex.domain.controls;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;

/**
 * Operations on signal control objects
 * 
 *
 */
public class Util {
	/**
	 * Will iterate through all connections to a pin and bridge controls that don't
	 * do anything.
	 * 
	 * @param inPin any signal input pin on which connections will be repaired
	 * @return true if any repair was performed
	 */
	public static boolean deleteNoops(IInPin inPin) {
		if (inPin==null)
			return false;
		boolean repaired = false;
		// A copy is iterated, because the loop disconnects and connects on inPin.
		Collection<IOutPin> conns = new ArrayList<IOutPin>(inPin.getConnections());
		for (IOutPin conn : conns) {
			boolean isNoop;
			// The loop repeats so chains of no-ops collapse. For A feeding noop1, which feeds
			// noop2, which feeds inPin, inPin ends up wired straight to A.
			do {
				isNoop = false;
				if (conn.getAttachedSource() instanceof IControl) {
					IControl ctrl = (IControl)conn.getAttachedSource();
					if (ctrl.isNoop()) {
						for (IOutPin out : ctrl.getInputPin().getConnections()) {
							// Only the first compatible upstream connection is wired across.
							// Further inputs of the no-op are not connected to inPin.
							if (inPin.isCompatible(out)) {
								inPin.disconnect(conn);
								inPin.connect(out);
								conn = out;
								repaired = true;
								isNoop = true;
								break;
							}
						}
					}
				}
			} while (isNoop);
			//Now process any child controls
			if (conn.getAttachedSource() instanceof ISignalSink) {
				ISignalSink sink = (ISignalSink)conn.getAttachedSource();
				repaired |= deleteNoops(sink.getInputPin());
			}			
		}
		return repaired;
	}
	
	/**
	 * Unlike deleteNoops there is no null check, so inPin must be non-null.
	 */
	public static boolean isIncomplete(IInPin inPin) {		//True if all connected sources are incomplete or nonexistent
		for (IOutPin out : inPin.getConnections()) {
			if (out.getAttachedSource() instanceof IControl) {
				if (!((IControl)out.getAttachedSource()).isIncomplete())
					return false;
			}
			else return false;
		}
		return true;
	}
}
