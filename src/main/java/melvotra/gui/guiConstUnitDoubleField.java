package melvotra.gui;

import java.text.ParseException;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.ValueRange;

/**
 * A field for a UnitDouble that shows and reads its number in one unit, given to it. A value
 * set in another unit is converted for display; typed text is read in the field's unit.
 * setUnit() converts the value shown into the new unit.
 */
public class guiConstUnitDoubleField extends guiValueField<UnitDouble>
{

    // DATA -------------------------------------------------------------------


    private Unit d_unit;


    // CTOR -------------------------------------------------------------------


    public guiConstUnitDoubleField(Unit unit)
    {
        this(unit, 0.0);
    }


    public guiConstUnitDoubleField(Unit unit, double value)
    {
        this(unit, new UnitDouble(value, unit));
    }


    public guiConstUnitDoubleField(Unit unit, UnitDouble value)
    {
        this(unit, value, null);
    }


    public guiConstUnitDoubleField(Unit unit, UnitDoubleVR range)
    {
        this(unit, range.clampValue(new UnitDouble(0.0, unit)), range);
    }


    /**
     * The range is taken in the field's unit.
     */
    public guiConstUnitDoubleField(Unit unit, DoubleVR range)
    {
        this(unit, toUnitRange(unit, range));
    }


    public guiConstUnitDoubleField(Unit unit, double value, DoubleVR range)
    {
        this(unit, new UnitDouble(value, unit), toUnitRange(unit, range));
    }


    public guiConstUnitDoubleField(Unit unit, UnitDouble value, UnitDoubleVR range)
    {
        d_unit = unit;
        init(value, range);
    }


    /**
     * Callers give plain ranges bounded below; the lower bound and its inclusion carry over.
     */
    private static UnitDoubleVR toUnitRange(Unit unit, DoubleVR range)
    {
        double min = range.getMinValue();
        return UnitDoubleVR.above(min, unit, range.checkValue(min));
    }


    // LOGIC ------------------------------------------------------------------


    public Unit getUnit()
    {
        return d_unit;
    }


    /**
     * Shows the current value in the new unit; a value of another quantity keeps its number.
     * This is no edit: the modify flag is kept.
     */
    public void setUnit(Unit unit)
    {
        boolean modified = isModified();
        UnitDouble value = getValue();
        if (value != null && !d_unit.isCompatible(unit))
            value = value.reinterpret(unit);
        d_unit = unit;
        setValue(value);
        setModified(modified);
    }


    @Override
    protected String format(UnitDouble value)
    {
        return Global.format(value.getValue(d_unit));
    }


    /**
     * Text that is no number fails with the field's own message.
     */
    @Override
    protected UnitDouble parse(String expr)
        throws ParseException
    {
        try {
            return new UnitDouble(Global.parseDouble(expr), d_unit);
        }
        catch (ParseException e) {
            throw getDefaultNumParseException();
        }
    }


    @Override
    protected ValueRange<UnitDouble> getUncheckedRange(UnitDouble value)
    {
        return UnitDoubleVR.UNBOUNDED;
    }

}
