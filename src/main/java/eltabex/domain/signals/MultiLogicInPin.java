package eltabex.domain.signals;

/**
 * Input pin taking up to a given number of logic signals.
 */
public class MultiLogicInPin extends AMultiInPin {
  static final long serialVersionUID = 1;

	public MultiLogicInPin(ISignalSink sink, int maxConn) { super(sink, maxConn); }

	public boolean isCompatible(IOutPin pin) { return pin instanceof ILogicOutPin; }

	public boolean equals(Object o) { return o instanceof MultiLogicInPin && super.equals(o); }

	public int hashCode() { return super.hashCode() + 8472301; }
}
