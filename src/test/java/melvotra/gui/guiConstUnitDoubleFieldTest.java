/*
 * Checks that a guiConstUnitDoubleField keeps its last valid value when the typed text is not a
 * number, and that after a unit change it both shows and reads values in the new unit.
 */
package melvotra.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.Test;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

public class guiConstUnitDoubleFieldTest
{
    @Test
    public void rejectsTextThatIsNoNumber()
    {
        guiConstUnitDoubleField f = new guiConstUnitDoubleField(SI.METER, 2.0);
        f.selectAll();
        f.replaceSelection("abc");
        // The rejected text leaves the stored value at the 2.0 metres the field was built with.
        assertFalse(f.validateData(true, false));
        assertEquals(2.0, f.getValue().getValue(SI.METER), 1e-12);

        f.selectAll();
        f.replaceSelection("3.5");
        assertTrue(f.validateData(true, false));
        assertEquals(3.5, f.getValue().getValue(SI.METER), 1e-12);
    }

    @Test
    public void showsValueInNewUnit() throws Exception
    {
        guiConstUnitDoubleField f = new guiConstUnitDoubleField(SI.CELSIUS,
                                                                new UnitDouble(100.0, SI.CELSIUS));
        f.setUnit(NonSI.FAHRENHEIT);
        // 100 °C shown in Fahrenheit is 100 × 9/5 + 32 = 212.
        assertEquals(212.0, Global.parseDouble(f.getText()), 1e-9);

        // Typed text is read in the field's unit.
        f.selectAll();
        f.replaceSelection("32");
        assertTrue(f.validateData(true, false));
        // 32 read as Fahrenheit converts to (32 − 32) × 5/9 = 0 °C.
        assertEquals(0.0, f.getValue().getValue(SI.CELSIUS), 1e-9);
    }
}
