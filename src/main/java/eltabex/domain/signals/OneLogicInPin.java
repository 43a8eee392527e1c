/*
 * Input pin for a single connection that accepts only output pins carrying logic signals; equality
 * also requires the same pin class.
 */
package eltabex.domain.signals;

/**
 * Input pin taking a single logic signal.
 */
public class OneLogicInPin extends AOneInPin {
  static final long serialVersionUID = 1;

	public OneLogicInPin(ISignalSink attachedSink) { super(attachedSink); }

	public boolean isCompatible(IOutPin pin) { return pin instanceof ILogicOutPin; }

	public boolean equals(Object o) { return o instanceof OneLogicInPin && super.equals(o); }

	public int hashCode() { return super.hashCode() + 3016943; }
}
