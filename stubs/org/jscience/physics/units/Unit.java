package org.jscience.physics.units;

import java.io.Serializable;

/**
 * Stand-in for the unit class of the old JScience unit API (org.jscience.physics.units), which no
 * registry serves. Each unit holds a JScience 4.3.1 unit (javax.measure.unit) and hands every
 * operation on to it.
 */
public class Unit<Q> implements Serializable {

    static final long serialVersionUID = 1L;

    /** The dimensionless unit. */
    public static final Unit ONE = new Unit(javax.measure.unit.Unit.ONE);

    final javax.measure.unit.Unit<?> d_unit;

    Unit(javax.measure.unit.Unit<?> unit) {
        d_unit = unit;
    }

    static Unit of(javax.measure.unit.Unit<?> unit) {
        return unit instanceof javax.measure.unit.BaseUnit ? new BaseUnit(unit) : new Unit(unit);
    }

    public boolean isCompatible(Unit that) {
        return d_unit.isCompatible(that.d_unit);
    }

    public Converter getConverterTo(Unit that) throws ConversionException {
        try {
            return new Converter(d_unit.getConverterTo(that.d_unit));
        } catch (javax.measure.converter.ConversionException e) {
            throw new ConversionException(e.getMessage());
        }
    }

    public Unit getSystemUnit() {
        return of(d_unit.getStandardUnit());
    }

    public Unit times(Unit that) {
        return of(d_unit.times(that.d_unit));
    }

    public Unit multiply(Unit that) {
        return times(that);
    }

    public Unit divide(Unit that) {
        return of(d_unit.divide(that.d_unit));
    }

    public Unit pow(int n) {
        return of(d_unit.pow(n));
    }

    public Unit root(int n) {
        return of(d_unit.root(n));
    }

    /**
     * Same dimension and conversions as this unit, shown under the given symbol.
     */
    public Unit alternate(String symbol) {
        return of(d_unit.alternate(symbol));
    }

    public boolean equals(Object o) {
        return o instanceof Unit && d_unit.equals(((Unit)o).d_unit);
    }

    public int hashCode() {
        return d_unit.hashCode();
    }

    public String toString() {
        return d_unit.toString();
    }
}
