/*
 * Numeric 'less than' control; the operand and pins come from ADblCompareOp, and equality also
 * requires the other object to be a DblLessThanOp.
 */
package eltabex.domain.controls;

import melvotra.units.UnitDouble;

/**
 * 'Less than' operator comparing numeric values
 *
 */
public class DblLessThanOp extends ADblCompareOp {
	static final long serialVersionUID = 1L;
	public DblLessThanOp(UnitDouble N) { super(N); }
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof DblLessThanOp && super.equals(obj);
	}
	@Override
	public int hashCode() {
		return super.hashCode() + 422735;
	}	
}
