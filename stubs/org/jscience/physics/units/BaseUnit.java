package org.jscience.physics.units;

/**
 * Stand-in for the base unit class of the old JScience unit API (org.jscience.physics.units):
 * a unit that holds a JScience 4.3.1 base unit (javax.measure.unit.BaseUnit).
 */
public class BaseUnit<Q> extends Unit<Q> {

    static final long serialVersionUID = 1L;

    BaseUnit(javax.measure.unit.Unit<?> unit) {
        super(unit);
    }
}
