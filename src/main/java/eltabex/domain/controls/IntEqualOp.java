/*
 * Integer 'equal to' control built on AIntCompareOp; it equals only another IntEqualOp whose
 * inherited state also matches.
 */
package eltabex.domain.controls;

/**
 * 'Equal to' operator comparing integer values
 *
 */
public class IntEqualOp extends AIntCompareOp {
	static final long serialVersionUID = 1L;
	public IntEqualOp(int N) { super(N); }
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntEqualOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 210079;
	}	
}
