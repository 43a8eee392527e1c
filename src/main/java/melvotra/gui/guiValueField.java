package melvotra.gui;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melvotra.Intl;
import melvotra.util.Pair;
import melvotra.util.ValueRange;
import melvotra.util.theUtil;

/**
 * Like JTextField, but specialized for entering a value of some type
 * in the range specified. Derived from guiField.
 * <p>Subclasses should provide format() and parse() methods.</p>
 */
public abstract class guiValueField<T> extends guiField
{


    // DATA -------------------------------------------------------------------


    /**
     * Requirement:  d_range.checkValue(d_value) OR d_value == null.
     */
    private T d_value;
    /**
     * Never null once init() or setValueRange() has run; a null range is replaced by
     * getUncheckedRange().
     */
    private ValueRange<T> d_range;

    private boolean d_modified;

    private DocumentListener d_modListener;

    /** Aliases we use for static values rather than strings formatted off of
        values. This includes the empty string "" to indicate no value. */
    private final Map<String, T> d_specialValMap = new LinkedHashMap<>(1);


    // CTOR/DTOR --------------------------------------------------------------


    public guiValueField()
    {
    }


    /**
     * The no-argument constructor leaves d_range null and attaches no modify listener until a
     * subclass calls init().
     */
    public guiValueField(T value, ValueRange<T> range)
    {
        init(value, range);
    }


    // METHODS ----------------------------------------------------------------


    protected abstract String format(T expr);

    protected abstract T parse(String expr)
        throws ParseException;

    /**
     * Return an unbounded range for a given value. Gets called if a range
     * isn't supplied in the ctor or in setValueRange().
     */
    protected abstract ValueRange<T> getUncheckedRange(T value);


    /**
     * Every alias parses to val. setValue(val) displays the first alias ever registered for it,
     * because the map keeps insertion order and re-adding a key does not move it.
     */
    public void aliasValue(T val, String... aliases)
    {
        for (String alias : aliases)
            addSpecialValue(alias, val);
    }


    /**
     * Append a value that's aliased to some text string. If a particular
     * value is appended, the given alias string is used, rather than a
     * formatted string.
     * @return  Previous value associated with specified alias string, or null
     *          if there was no mapping for the alias string (A null return can
     *          also indicate that the map previously associated null with
     *          the alias string).
     * @see HashMap#put
     */
    public T addSpecialValue(String alias, T spVal)
    {
        // An existing alias is rebound to the new value.
        return d_specialValMap.put(alias, spVal);
    }


    /**
     * Remove a special value and its text alias.
     * @return  Previous value associated with specified alias string, or null
     *          if there was no mapping for the alias string (A null return can
     *          also indicate that the map previously associated null with
     *          the alias string).
     * @see HashMap#remove
     */
    public T removeSpecialValue(String alias)
    {
        return d_specialValMap.remove(alias);
    }


    /**
     * Get the special value associated with a particular alias.
     * @return  The special value associated with the given alias, or null if
     *          there's no mapping for this string. Note a null return can also
     *          indicate that the map explicitly associated null with this
     *          string.
     * @see HashMap#get
     */
    public T getSpecialValue(String alias)
    {
        return d_specialValMap.get(alias);
    }


    /**
     * The range is resolved before setValue() so its assertion has a range to check. The listener
     * is attached afterwards, so the initial text does not count as an edit.
     */
    protected void init(T value, ValueRange<T> range)
    {
        d_modified = false;
        setHorizontalAlignment(SwingConstants.LEFT);
        d_range = range;
        if (d_range == null)
            d_range = getUncheckedRange(value);
        setValue(value);
        d_modListener = new ModifyListener();
        getDocument().addDocumentListener(d_modListener);
    }


    public String getText()
    {
        // The text is read back trimmed: " 12 " parses as "12". An alias with surrounding spaces
        // can't match text read this way.
        return super.getText().trim();
    }


    /**
     * Sets the value
     */
    public void setValue(T val)
    {
        // Aliases are checked first, in insertion order. An aliased value is displayed by its
        // alias and skips the range assertion; that is how null is shown once empty input is
        // allowed.
        boolean found_spval = false;
        String subst_str = "";
        for (Map.Entry<String, T> spval_pair :
                 d_specialValMap.entrySet())
        {
            if (theUtil.equal(spval_pair.getValue(), val)) {
                found_spval = true;
                subst_str = spval_pair.getKey();
                break;
            }
        }
        if (!found_spval) {
            // Without an alias the value must be non-null and in range. This is enforced only when
            // assertions are enabled.
            assert val != null && d_range.checkValue(val) :
                "Value cannot be null and must lie in range.";
            subst_str = format(val);
        }
        // super.setText() is used because this class's setText() parses the text back into a
        // value.
        super.setText(subst_str);
        d_value = val;
        // Cleared after the text is replaced, so the document events that replacement fires do not
        // leave the field modified.
        d_modified = false;
    }


    /**
     * Parses the given text and sets the resulting value. Text that can't be
     * parsed is ignored.
     */
    public void setText(String text)
    {
        // Unparsable text is silently ignored. Parsed text is not range-checked here.
        Pair<T, Exception> pval = getValue(text);
        if (pval.v2 == null)
            setValue(pval.v1);
    }


    /**
     * Retrieve the pair of value and exception objects; the exception is
     * non-null if parsing failed. If a special alias string was found, this
     * will be reflected by the returned value.
     */
    protected Pair<T, Exception> getValue(String text)
    {
        // containsKey() rather than get() != null, so an alias mapped to null, like "" for empty
        // input, is still found.
        if (d_specialValMap.containsKey(text)) {
            T spVal = d_specialValMap.get(text);
            return new Pair<>(spVal, null);
        }
        else {
            try {
                T val = parse(text);
                return new Pair<>(val, null);
            }
            catch (Exception ex) {
                return new Pair<>(null, ex);
            }
        }
    }


    /**
     * Returns the current value.
     */
    public T getValue()
    {
        return d_value;
    }


    /**
     * Get/set the internal range of the text field.
     */
    public ValueRange<T> getValueRange()
    {
        return d_range;
    }

    /**
     * Get/set the internal range of the text field. Ensure current value
     * is in bounds.
     */
    public void setValueRange(ValueRange<T> range)
    {
        d_range = range;
        if (d_range == null)
            d_range = getUncheckedRange(d_value);
        // The current value is clamped and re-set, which reformats the text and clears the modify
        // flag.
        setValue(d_range.clampValue(d_value));
    }


    /**
     * Checks if the string contains an entry in the range specified.
     * If it doesn't, pops up a dialog, and returns FALSE, else
     * if everything is cool, returns TRUE.
     */
    public boolean validateData()
    {
        return validateData(true, true);
    }


    /**
     * Creates a default exception object indicating a numerically invalid
     * entry. Doesn't throw it.
     */
    protected ParseException getDefaultNumParseException()
    {
        String fmt = Intl.__("The entry \"%1$s\" is invalid. \nPlease enter %2$s.");
        String msg = String.format(fmt, getText(), d_range.describeRange());
        return new ParseException(msg, 0);
    }


    public boolean validateData(boolean allow_coerced_value,
                                boolean show_error)
    {
        if (!shouldValidate())
            return true;

        // There are three outcomes: parse failure, out of range, or accepted. A null result from
        // an alias skips the range check.
        Pair<T, Exception> pval = getValue(getText());
        if (pval.v2 != null) {
            if (show_error) {
                showMessageBox(pval.v2.getLocalizedMessage());
                requestFocusHack();
            }
            return false;
        }
        else if (pval.v1 != null && !d_range.checkValue(pval.v1)) {
            if (show_error) {
                String fmt = Intl.__("The entry \"%1$s\" is out of range. \n"+
                                     "Please enter %2$s.");
                String msg = String.format(fmt, getText(),
                                            d_range.describeRange());
                showMessageBox(msg);
                requestFocusHack();
            }
            return false;
        }

        // A modified entry is stored and reformatted in canonical form ("016" shows as "16" in
        // guiIntField). The flag that setValue() clears is then restored. Otherwise the value is
        // stored without touching the text or the flag.
        if (allow_coerced_value) {
            if (isModified()) {
                setValue(pval.v1);
                setModified(true);
            }
        }
        else
            d_value = pval.v1;

        return true;
    }


    public boolean isModified()
    {
        return d_modified;
    }


    /**
     * Sets the modify flag
     */
    public void setModified(boolean f)
    {
        d_modified = f;
    }


    /**
     * Functions to configure whether an empty string or "no value" is an
     * acceptable value. The empty string is mapped to a null value.
     */
    public void setEmptyAllowed(boolean state)
    {
        // Enabling maps "" to a null value; disabling removes that alias.
        if (state)
            addSpecialValue("", null);
        else
            removeSpecialValue("");
    }


    public boolean getEmptyAllowed()
    {
        return d_specialValMap.containsKey("");
    }


    public boolean isEmpty()
    {
        return getText().equals("");
    }


    // NESTED CLASSES ---------------------------------------------------------


    private class ModifyListener implements DocumentListener
    {
        /**
         * Every document change marks the field, including those made by setValue(), which clears
         * the flag right after.
         */
        public void changedUpdate(DocumentEvent e)
        {
            d_modified = true;
        }


        public void insertUpdate(DocumentEvent e)
        {
            d_modified = true;
        }


        public void removeUpdate(DocumentEvent e)
        {
            d_modified = true;
        }
    }

}
