/*
 * Parses the text of an FDS 4 input file into records and reads typed values out of them. parse
 * finds each record start and scans to the closing slash outside quotes. It keeps the raw text and
 * hands the body to read, which splits it into a type and key/value pairs converted by toValue.
 * Callers then use the getters or the extract methods, which apply defaults and range checks and
 * throw FDSRecordFormatException carrying the record text.
 */
package eltabex.legacy_2006_2.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;

/**
 * One namelist record of an FDS 4 input file, e.g. &SURF ID='FIRE', HRRPUA=1000. /. Values are
 * kept as read: a quoted text is a String, .TRUE./.FALSE. a Boolean, a number a Double, and a
 * list of several values a Vector of these.
 */
public class FDSInputRecord implements Serializable {
  static final long serialVersionUID = 1L;
  public static final UnitDouble DEF_OUTSIDE_TEMP = new UnitDouble(20.0, SI.CELSIUS);
  public static final UnitDouble DEF_CHARACTERISTIC_VELOCITY = new UnitDouble(1.0, SI.METER.divide(SI.SECOND));
  public static final UnitDouble DEF_GAUGE_TEMPERATURE = new UnitDouble(20.0, SI.CELSIUS);
  public static final UnitDouble DEF_DTSPAR = new UnitDouble(0.01, SI.SECOND);
  public static final UnitDouble DEF_NPPS = new UnitDouble(1000.0, Unit.ONE);

  private String d_type;
  private String d_text = "";
  /**
   * Keeps keys in the order read; a key given twice keeps its first position but takes the later
   * value.
   */
  private final Map<String, Object> d_values = new LinkedHashMap<String, Object>();

  public String getType() { return d_type; }
  public void setType(String type) { d_type = type; }
  public Object getValue(String key) { return d_values.get(key); }
  public void setValue(String key, Object value) { d_values.put(key, value); }
  public String[] getKeys() { return d_values.keySet().toArray(new String[0]); }

  /** The record as written in the file, from & to /. */
  public String getText() { return d_text; }

  /**
   * Works for both parsed Double and newRadi's Integer values; fractions are truncated, e.g. 2.7
   * gives 2.
   */
  public int getInt(String key) { return ((Number) d_values.get(key)).intValue(); }
  public boolean getBool(String key) { return Boolean.TRUE.equals(d_values.get(key)); }
  /**
   * parse stores no UnitDouble, so this reads only values placed by setValue.
   */
  public UnitDouble getUD(String key) { return (UnitDouble) d_values.get(key); }

  /**
   * The RADI values of a new model, as FDS sets them when the record is absent.
   */
  public static FDSInputRecord newRadi() {
    // These counts are Integer, so getInt reads them, but extractDouble and extractInt, which cast
    // to Double, cannot.
    FDSInputRecord rec = new FDSInputRecord();
    rec.setType("RADI");
    rec.setValue("ANGLE_INCREMENT", Integer.valueOf(5));
    rec.setValue("NMIEANG", Integer.valueOf(15));
    rec.setValue("NUMBER_RADIATION_ANGLES", Integer.valueOf(100));
    rec.setValue("TIME_STEP_INCREMENT", Integer.valueOf(3));
    rec.setValue("CH4_BANDS", Boolean.FALSE);
    rec.setValue("WIDE_BAND_MODEL", Boolean.FALSE);
    return rec;
  }

  public double extractDouble(String key, double dflt, DoubleValueRange range) throws FDSRecordFormatException {
    Object v = d_values.get(key);
    // An absent key gives dflt with no range check; a String or a multi-value Vector fails the
    // Double cast.
    if (v == null) { return dflt; }
    double d = ((Double) v).doubleValue();
    // E.g. with createCheckedMin(0.0, true), -1.0 throws "KEY is out of range." followed by the
    // record text.
    if (range != null && !range.contains(d)) {
      throw new FDSRecordFormatException(this, key + " is out of range.");
    }
    return d;
  }

  public UnitDouble extractDouble(String key, Unit unit, UnitDouble dflt, UnitDoubleValueRange range)
          throws FDSRecordFormatException {
    return extractDouble(key, unit, dflt, range, false);
  }

  /**
   * The value in unit, or dflt when absent. A value out of range throws, or gives dflt when
   * optional is set.
   */
  public UnitDouble extractDouble(String key, Unit unit, UnitDouble dflt, UnitDoubleValueRange range,
          boolean optional) throws FDSRecordFormatException {
    Object v = d_values.get(key);
    if (v == null) { return dflt; }
    // The number is taken as already in unit; no conversion happens.
    UnitDouble ud = new UnitDouble(((Double) v).doubleValue(), unit);
    if (range != null && !range.contains(ud)) {
      // E.g. with a range starting at 0 s, a value of -2 and optional set, dflt is returned, and
      // dflt itself is not checked.
      if (optional) { return dflt; }
      throw new FDSRecordFormatException(this, key + " is out of range.");
    }
    return ud;
  }

  public int extractInt(String key, int dflt, DoubleValueRange range) throws FDSRecordFormatException {
    // The range sees the full double before the cast truncates toward zero.
    return (int) extractDouble(key, (double) dflt, range);
  }

  /**
   * The records of an input file's text. A record starts with & as the first character of a line
   * and ends at /; other text is comment.
   */
  public static List<FDSInputRecord> parse(String text) throws FDSRecordFormatException {
    List<FDSInputRecord> recs = new ArrayList<FDSInputRecord>();
    int i = recordStart(text, 0);
    while (i >= 0) {
      int end = i + 1;
      // Tracks the open quote character so a slash inside 'a/b' does not end the record; only the
      // same character closes it.
      char quote = 0;
      while (end < text.length() && (quote != 0 || text.charAt(end) != '/')) {
        char c = text.charAt(end);
        if (quote != 0 && c == quote) { quote = 0; }
        else if (quote == 0 && (c == '\'' || c == '"')) { quote = c; }
        end++;
      }
      FDSInputRecord rec = new FDSInputRecord();
      // Set before the unclosed check so the exception shows the text from & to the end of the
      // file.
      rec.d_text = text.substring(i, Math.min(end + 1, text.length()));
      if (end >= text.length()) { throw new FDSRecordFormatException(rec, "Record is not closed by /."); }
      rec.read(text.substring(i + 1, end));
      recs.add(rec);
      // The next search starts at the slash that ended this record.
      i = recordStart(text, end);
    }
    return recs;
  }

  /**
   * An & counts only as the first non-blank character of a line, so in "x &SURF" it is skipped.
   */
  private static int recordStart(String text, int from) {
    for (int i = text.indexOf('&', from); i >= 0; i = text.indexOf('&', i + 1)) {
      int j = i - 1;
      while (j >= 0 && (text.charAt(j) == ' ' || text.charAt(j) == '\t')) { j--; }
      if (j < 0 || text.charAt(j) == '\n' || text.charAt(j) == '\r') { return i; }
    }
    return -1;
  }

  /**
   * Splits "TYPE KEY=v, KEY=v1,v2 ..." into type and values.
   */
  private void read(String body) throws FDSRecordFormatException {
    List<String> toks = new ArrayList<String>();
    int i = 0;
    while (i < body.length()) {
      char c = body.charAt(i);
      if (Character.isWhitespace(c) || c == ',') {
        i++;
      } else if (c == '=') {
        toks.add("=");
        i++;
      } else if (c == '\'' || c == '"') {
        // parse has already required each quote to close before the slash, so the close is found;
        // the token keeps its quotes.
        int close = body.indexOf(c, i + 1);
        toks.add(body.substring(i, close + 1));
        i = close + 1;
      } else {
        int j = i;
        // A bare token ends at whitespace, a comma, = or a quote.
        while (j < body.length() && !Character.isWhitespace(body.charAt(j)) && ",='\"".indexOf(body.charAt(j)) < 0) { j++; }
        toks.add(body.substring(i, j));
        i = j;
      }
    }
    if (toks.isEmpty()) { throw new FDSRecordFormatException(this, "Record has no name."); }
    d_type = toks.get(0).toUpperCase();
    int t = 1;
    while (t < toks.size()) {
      // A key must be followed by =, so "&MISC TMPA 20/" throws at TMPA.
      if (t + 1 >= toks.size() || !toks.get(t + 1).equals("=")) {
        throw new FDSRecordFormatException(this, "Expected KEY=value at " + toks.get(t) + ".");
      }
      String key = toks.get(t).toUpperCase();
      // Drops an index suffix, so XB(1) is stored as XB.
      int paren = key.indexOf('(');
      if (paren > 0) { key = key.substring(0, paren); }
      t += 2;
      Vector<Object> vals = new Vector<Object>();
      // A token followed by = starts the next key, so "XB=0,1,0,1,0,2 SURF_ID='A'" gives XB six
      // values.
      while (t < toks.size() && !(t + 1 < toks.size() && toks.get(t + 1).equals("="))) {
        vals.add(toValue(toks.get(t++)));
      }
      if (vals.isEmpty()) { throw new FDSRecordFormatException(this, key + " has no value."); }
      d_values.put(key, vals.size() == 1 ? vals.get(0) : vals);
    }
  }

  private Object toValue(String tok) throws FDSRecordFormatException {
    char c = tok.charAt(0);
    if (c == '\'' || c == '"') { return tok.substring(1, tok.length() - 1); }
    String u = tok.toUpperCase();
    if (u.equals(".TRUE.") || u.equals("T")) { return Boolean.TRUE; }
    if (u.equals(".FALSE.") || u.equals("F")) { return Boolean.FALSE; }
    try {
      // Fortran D exponents become E, so 1.5D3 reads as 1500.0; uppercasing first covers 1.5d3
      // too.
      return Double.valueOf(u.replace('D', 'E'));
    } catch (NumberFormatException e) {
      throw new FDSRecordFormatException(this, "Cannot read the value " + tok + ".");
    }
  }
}
