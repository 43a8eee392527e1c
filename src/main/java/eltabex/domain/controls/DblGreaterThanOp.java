/*
 * Numeric 'greater than' control; the operand and pins come from ADblCompareOp, and equality also
 * requires the other object to be a DblGreaterThanOp.
 */
package eltabex.domain.controls;

import melvotra.units.UnitDouble;

/**
 * 'Greater than' operator comparing numeric values
 *
 */
public class DblGreaterThanOp extends ADblCompareOp {
	static final long serialVersionUID = 1L;
	public DblGreaterThanOp(UnitDouble N) { super(N); }
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof DblGreaterThanOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 53780365;
	}	
}
