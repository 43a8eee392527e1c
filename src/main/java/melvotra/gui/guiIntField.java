package melvotra.gui;

import java.text.ParseException;

import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**
 * A specialization of guiValueField for integers.
 */
public class guiIntField extends guiValueField<Integer>
{

    // CTOR -------------------------------------------------------------------


    public guiIntField()
    {
        this(0);
    }


    public guiIntField(IntVR range)
    {
        // The field starts at the range minimum, clamped into the range.
        this(range.clampValue(range.getMinValue()), range);
    }


    public guiIntField(int value)
    {
        this(value, null);
    }


    public guiIntField(int value, IntVR range)
    {
        super(value, range);
    }


    // LOGIC ------------------------------------------------------------------


    @Override
    protected String format(Integer value)
    {
        return value.toString();
    }


    @Override
    protected Integer parse(String expr)
        throws ParseException,NumberFormatException
    {
        // Bad or empty text throws NumberFormatException. getValue(String) catches any exception,
        // so this counts as a parse failure.
        return Integer.parseInt(expr);
    }


    public boolean validateData()
    {
        return validateData(true, true);
    }


    /**
     * Since the same integer can be written in several ways (e.g. 16 and
     * 016), we parse the text and compare numerically rather than comparing
     * strings. If the text can't be parsed, the field counts as modified.
     */
    public boolean isModified()
    {
        // The numeric comparison below runs only while the modify flag is clear. With value 16 and
        // text "016" it reports no change.
        if (super.isModified())
            return true;
        try {
            int i = Integer.parseInt(getText());
            if (i != getValue())
                return true;
        }
        catch (NumberFormatException ignore) {
            // Unparsable text, including an empty field, counts as modified.
            return true;
        }
        return false;
    }


    /**
     * Returns an unbounded range.
     */
    @Override
    protected ValueRange<Integer> getUncheckedRange(Integer value)
    {
        // The value is ignored; every integer field gets the same unbounded range.
        return IntVR.unbounded();
    }

}
