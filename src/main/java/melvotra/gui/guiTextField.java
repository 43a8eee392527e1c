package melvotra.gui;

import javax.swing.SwingConstants;

import melvotra.Intl;

/**
 * Like JTextField, but allows a range on the string length, as well as a
 * validation function.
 */
public class guiTextField extends guiField
{

    // DATA -------------------------------------------------------------------


  private String d_value;
  private int d_minChars;
  private int d_maxChars;
  private boolean d_rangeCheck;
  private boolean d_modified;


    // CTOR/DTOR --------------------------------------------------------------


  public guiTextField()
  {
    super();
    init();
    // Range checking is still off after init(), so construction never throws.
    setValue("");
  }


  public guiTextField(String value)
  {
    super();
    init();
    setValue(value);
  }


  /**
   * Shared initializer for the constructors.
   */
  private void init()
  {
    d_value = "";
    d_minChars = 0;
    d_maxChars = Integer.MAX_VALUE;
    d_rangeCheck = false;
    d_modified = false;
    setHorizontalAlignment(SwingConstants.LEFT);
  }


    // METHODS ----------------------------------------------------------------


  /**
   * Sets the value of the text
   * @param value the new value for the field
   */
  public void setValue(String value)
  {
    // Null is stored and shown as the empty string.
    if (value == null)
      value = "";
    // With range checking on, out-of-range text throws and leaves both the field and the stored
    // value unchanged.
    if (d_rangeCheck && !rangeCheck(value))
      throw new IllegalArgumentException("Value out of range"+
                                         " in guiTextField.setValue()");
    // super.setText() is needed here; this class's setText() would call setValue() again.
    super.setText(value);
    d_value = value;
  }


  /**
   * Routes through setValue() so the stored value stays in sync.
   */
  public void setText(String text)
  {
    setValue(text);
  }


  /**
   * Returns the value of the text
   */
  public String getValue()
  {
    return d_value;
  }


  /**
   * Checks if the string contains an entry in the range specified.
   * If it doesn't, pops up a dialog, to so notify and returns FALSE, else
   * if everything is cool, returns TRUE.
   */
  public boolean validateData()
  {
    if (!shouldValidate())
      return true;

    try {
      String trimvalue = getText();
      if (d_rangeCheck && !rangeCheck(trimvalue))
        throw new Exception();
      // The flag is set before the stored value is replaced. After a commit isModified() stays
      // true until setModified(false).
      if (!d_value.equals(trimvalue))
        d_modified = true;
      // If it validates, set value to be current text
      d_value = trimvalue;

    }
    catch (Exception e)
    {
      // Example: with min 1 and max 8 the hint reads "containing 1 to 8 characters". The default
      // maximum prints as 2147483647.
      String msg = Intl.__("The entry ")+"\""+getText()+"\""+Intl.__("is invalid.");
      if (d_rangeCheck)
        msg += "\nPlease enter an expression"+
          " containing "+d_minChars+" to "+d_maxChars+" characters.";
      showMessageBox(msg);
      requestFocusHack();
      return false;
    }
    return true;
  }


  private boolean rangeCheck(String value)
  {
    // Both bounds are inclusive: min 2, max 4 accepts "ab" through "abcd" and rejects "a" and
    // "abcde".
    return (value.length() >= d_minChars && value.length() <= d_maxChars);
  }


  /**
   * Checks to see if the text in the field has been modified.
   * First checks the modify flag, then compares the current text with the
   * stored value.
   * @returns TRUE if modified, otherwise FALSE.
   */
  public boolean isModified()
  {
    // Modified if the flag is set or the text differs from the last stored or validated value.
    if (d_modified)
      return true;
    // Do the complete tests
    String text = getText();
    // The .equals() takes care of empty strings
    if (d_value.equals(text))
      return false;
    return true;
  }


  /**
   * Sets the modify flag
   */
  public void setModified(boolean f)
  {
    d_modified = f;
  }


  /** Minimum number of characters allowed in the range.
   */
  public void setMinChars(int value)
  {
    d_minChars = value;
  }


  /** Maximum number of characters allowed in the range.
   */
  public void setMaxChars(int value)
  {
    d_maxChars = value;
  }


  /** Turns range checking on/off for setValue() and validateData().
   * <BR> Note that isModified() never checks.
   */
  public void setRangeCheck(boolean value)
  {
    d_rangeCheck = value;
  }

}
