/*
 * Logical 'or' control built on ALogicOp; with exactly one incoming connection it reports itself a
 * no-op, so it can be bypassed.
 */
package eltabex.domain.controls;

/**
 * Generic 'Or' logical operator
 *
 */
public class OrOp extends ALogicOp {
	static final long serialVersionUID = 1L;
	@Override
	public boolean equals(Object obj) {
		return obj instanceof OrOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 137567;
	}
	@Override public boolean isNoop() {
		return getInputPin().getConnections().size()==1;
	}
}
