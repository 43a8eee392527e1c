/*
 * Integer 'less than' control built on AIntCompareOp; it equals only another IntLessThanOp whose
 * inherited state also matches.
 */
package eltabex.domain.controls;

/**
 * 'Less than' operator comparing integer values
 *
 */
public class IntLessThanOp extends AIntCompareOp {
	static final long serialVersionUID = 1L;
	public IntLessThanOp(int N) { super(N); }
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntLessThanOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 137645455;
	}	
}
