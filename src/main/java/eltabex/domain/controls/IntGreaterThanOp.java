/*
 * Integer 'greater than' control built on AIntCompareOp; it equals only another IntGreaterThanOp
 * whose inherited state also matches.
 */
package eltabex.domain.controls;

/**
 * 'Greater than' operator comparing integer values
 *
 */
public class IntGreaterThanOp extends AIntCompareOp {
	static final long serialVersionUID = 1L;
	public IntGreaterThanOp(int N) { super(N); }
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntGreaterThanOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 406642;
	}	
}
