/*
 * Holds a fixed set of old-API Unit constants, each wrapping the JScience 4.3.1 NonSI unit of the
 * same name.
 */
package org.jscience.physics.units;

/**
 * Stand-in for the non-SI units of the old JScience unit API (org.jscience.physics.units): the
 * units the program uses, each taken from JScience 4.3.1 (javax.measure.unit.NonSI).
 */
public final class NonSI {

    private NonSI() {}

    public static final Unit DEGREE_ANGLE = new Unit(javax.measure.unit.NonSI.DEGREE_ANGLE);
    public static final Unit INCH = new Unit(javax.measure.unit.NonSI.INCH);
    public static final Unit FOOT = new Unit(javax.measure.unit.NonSI.FOOT);
    public static final Unit MINUTE = new Unit(javax.measure.unit.NonSI.MINUTE);
    public static final Unit LITER = new Unit(javax.measure.unit.NonSI.LITER);
    public static final Unit BAR = new Unit(javax.measure.unit.NonSI.BAR);
    public static final Unit ANGSTROM = new Unit(javax.measure.unit.NonSI.ANGSTROM);
    public static final Unit POUND_FORCE = new Unit(javax.measure.unit.NonSI.POUND_FORCE);
    public static final Unit POUND = new Unit(javax.measure.unit.NonSI.POUND);
    public static final Unit PERCENT = new Unit(javax.measure.unit.NonSI.PERCENT);
    public static final Unit GALLON_LIQUID_US = new Unit(javax.measure.unit.NonSI.GALLON_LIQUID_US);
    public static final Unit FAHRENHEIT = new Unit(javax.measure.unit.NonSI.FAHRENHEIT);
    public static final Unit ATMOSPHERE = new Unit(javax.measure.unit.NonSI.ATMOSPHERE);
}
