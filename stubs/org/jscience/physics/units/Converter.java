package org.jscience.physics.units;

import java.io.Serializable;

import javax.measure.converter.UnitConverter;

/**
 * Stand-in for the converter class of the old JScience unit API (org.jscience.physics.units):
 * converts values between two units through a JScience 4.3.1 UnitConverter.
 */
public class Converter implements Serializable {

    static final long serialVersionUID = 1L;

    private final UnitConverter d_conv;

    Converter(UnitConverter conv) {
        d_conv = conv;
    }

    public double convert(double x) throws ConversionException {
        return d_conv.convert(x);
    }
}
