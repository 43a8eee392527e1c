package melvotra.gui;

import java.text.ParseException;

import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.ValueRange;

/**
 * A specialization of guiValueField for doubles, shown with Global.format().
 */
public class guiDoubleField extends guiValueField<Double>
{

    // CTOR -------------------------------------------------------------------


    public guiDoubleField()
    {
        this(0.0);
    }


    public guiDoubleField(DoubleVR range)
    {
        // The field starts at the range minimum, clamped into the range.
        this(range.clampValue(range.getMinValue()), range);
    }


    public guiDoubleField(double value)
    {
        this(value, null);
    }


    public guiDoubleField(double value, DoubleVR range)
    {
        super(value, range);
    }


    // LOGIC ------------------------------------------------------------------


    /**
     * Lets callers pass a float or double without boxing it first.
     */
    public void setValue(double value)
    {
        setValue(Double.valueOf(value));
    }


    @Override
    protected String format(Double value)
    {
        return Global.format(value);
    }


    /**
     * Text that is no number fails with the field's own message.
     */
    @Override
    protected Double parse(String expr)
        throws ParseException
    {
        try {
            return Global.parseDouble(expr);
        }
        catch (ParseException e) {
            throw getDefaultNumParseException();
        }
    }


    @Override
    protected ValueRange<Double> getUncheckedRange(Double value)
    {
        return DoubleVR.unbounded();
    }

}
