/*
 * Integer 'not equal' control built on AIntCompareOp; it equals only another IntNotEqualOp whose
 * inherited state also matches.
 */
package eltabex.domain.controls;

/**
 * 'Not equal to' operator comparing integer values
 *
 */
public class IntNotEqualOp extends AIntCompareOp {
	static final long serialVersionUID = 1L;
	public IntNotEqualOp(int N) { super(N); }
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntNotEqualOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 58079359;
	}	
}
