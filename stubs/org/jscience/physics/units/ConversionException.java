package org.jscience.physics.units;

/**
 * Stand-in for the exception of the old JScience unit API (org.jscience.physics.units) thrown
 * when two units cannot be converted into each other.
 */
public class ConversionException extends RuntimeException {

    static final long serialVersionUID = 1L;

    public ConversionException(String message) {
        super(message);
    }
}
