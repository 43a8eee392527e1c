/*
 * Logical 'and' control whose pins come from ALogicOp; it reports itself a no-op when exactly one
 * connection feeds its input.
 */
package eltabex.domain.controls;

/**
 * Generic 'And' logical operator
 *
 */
public class AndOp extends ALogicOp {
	static final long serialVersionUID = 1L;
	@Override
	public boolean equals(Object obj) {
		return obj instanceof AndOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 54851981;
	}	
	@Override public boolean isNoop() {
		return getInputPin().getConnections().size()==1;
	}
}
