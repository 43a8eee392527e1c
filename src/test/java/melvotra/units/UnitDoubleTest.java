/*
 * Checks UnitDouble conversion between units, including temperature scales with offsets, addition
 * and equality across units, and refusal of units of different dimensions.
 */
package melvotra.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.Test;

public class UnitDoubleTest {

    @Test
    public void convertsLength() {
        // 3.048 m at 0.3048 m per foot is 10 ft.
        assertEquals(10.0, new UnitDouble(3.048, SI.METER).getValue(NonSI.FOOT), 1e-9);
        UnitDouble sum = new UnitDouble(1, SI.METER).add(new UnitDouble(50, SI.CENTI(SI.METER)));
        // The 50 cm is taken as 0.5 m before adding, giving 1.5 m.
        assertEquals(1.5, sum.getValue(SI.METER), 1e-12);
        assertTrue(new UnitDouble(1, NonSI.FOOT).equals(new UnitDouble(12, NonSI.INCH)));
    }

    @Test
    public void convertsTemperatureWithOffset() {
        assertEquals(212.0, new UnitDouble(100, SI.CELSIUS).getValue(NonSI.FAHRENHEIT), 1e-9);
        assertEquals(273.15, new UnitDouble(0, SI.CELSIUS).getValue(SI.KELVIN), 1e-9);
        // Fahrenheit and Celsius agree at −40: (−40 − 32) × 5/9 = −40.
        assertEquals(-40.0, new UnitDouble(-40, NonSI.FAHRENHEIT).getValue(SI.CELSIUS), 1e-9);
    }

    @Test(expected = ConversionException.class)
    public void refusesIncompatibleUnits() {
        new UnitDouble(1, SI.METER).getValue(SI.SECOND);
    }
}
