/*
 * getPin returns the first output pin of repl whose name equals name, or null when none matches.
 */
package eltabex.domain.signals;

public class Util {
	public static IOutPin getPin(ISignalSource repl, String name) {
		for (IOutPin pin : repl.getOutputPins())
			if (pin.getName().equals(name)) return pin;
		return null;
	}
}
