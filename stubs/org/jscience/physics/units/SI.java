/*
 * Wraps JScience 4.3.1 SI units, with the base units as BaseUnit; each prefix method prefixes the
 * wrapped unit and rewraps the result through Unit.of.
 */
package org.jscience.physics.units;

/**
 * Stand-in for the SI units of the old JScience unit API (org.jscience.physics.units): the units
 * and prefixes the program uses, each taken from JScience 4.3.1 (javax.measure.unit.SI).
 */
public final class SI {

    private SI() {}

    public static final BaseUnit METER = new BaseUnit(javax.measure.unit.SI.METRE);
    public static final BaseUnit SECOND = new BaseUnit(javax.measure.unit.SI.SECOND);
    public static final BaseUnit KILOGRAM = new BaseUnit(javax.measure.unit.SI.KILOGRAM);
    public static final BaseUnit KELVIN = new BaseUnit(javax.measure.unit.SI.KELVIN);
    public static final BaseUnit MOLE = new BaseUnit(javax.measure.unit.SI.MOLE);
    public static final Unit CELSIUS = new Unit(javax.measure.unit.SI.CELSIUS);
    public static final Unit RADIAN = new Unit(javax.measure.unit.SI.RADIAN);
    public static final Unit GRAM = new Unit(javax.measure.unit.SI.GRAM);
    public static final Unit PASCAL = new Unit(javax.measure.unit.SI.PASCAL);
    public static final Unit WATT = new Unit(javax.measure.unit.SI.WATT);
    public static final Unit JOULE = new Unit(javax.measure.unit.SI.JOULE);

    public static Unit KILO(Unit unit) {
        return Unit.of(javax.measure.unit.SI.KILO(unit.d_unit));
    }

    public static Unit CENTI(Unit unit) {
        return Unit.of(javax.measure.unit.SI.CENTI(unit.d_unit));
    }

    public static Unit MILLI(Unit unit) {
        return Unit.of(javax.measure.unit.SI.MILLI(unit.d_unit));
    }

    public static Unit MICRO(Unit unit) {
        return Unit.of(javax.measure.unit.SI.MICRO(unit.d_unit));
    }
}
