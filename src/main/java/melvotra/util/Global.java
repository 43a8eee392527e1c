/*
 * Static helpers that turn doubles into display strings, with a pattern picked by magnitude, and
 * that parse user-entered numbers in the default locale while accepting a leading plus and a plus
 * after the exponent mark.
 */
package melvotra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Class for instantiating numerical formatters which have pre-set properties
 */
public class Global {

    public static String format(double value) {
        DecimalFormat format = new DecimalFormat();

        // Magnitude bands: zero; 10 up to 9999; above 0.0999 up to 10; all else in scientific
        // notation. Example: 1234.5 gives 1234.5, 0.05 gives 5.0E-02, and 12345 gives 1.2345E04.
        // Separators follow the default locale.
        if (Math.abs(value) == 0) {
            format.applyPattern("##0.0");
        } else if (Math.abs(value) < 9999 && Math.abs(value) >= 10) {
            format.applyPattern("###0.0###");
        } else if (Math.abs(value) < 10 && Math.abs(value) > 0.0999) {
            format.applyPattern("0.0####");
        } else {
            format.applyPattern("0.0####E00");
        }

        return format.format(value);
    }

    public static String formatGraph(double value) {
        DecimalFormat format = new DecimalFormat();

        if (Math.abs(value) == 0) {
            format.applyPattern("##0.0");
        } else if (Math.abs(value) < 9999 && Math.abs(value) >= 100) {
            format.applyPattern("###0.0");
        } else if (Math.abs(value) < 100 && Math.abs(value) >= 1) {
            // Graph labels get fewer digits: 3.14159 gives 3.14, and 0.5 gives .500 because the
            // pattern has no leading zero.
            format.applyPattern("#0.00");
        } else if (Math.abs(value) < 1 && Math.abs(value) > 0.099) {
            format.applyPattern("#.000");
        } else {
            format.applyPattern("0.0##E00");
        }

        return format.format(value);
    }

    public static double parseDouble(String str) throws ParseException {
        NumberFormat nf = NumberFormat.getInstance();
        ParsePosition pp = new ParsePosition(0);
        str = str.toUpperCase();

        // Remove initial "+"
        if (str.startsWith("+") && str.length() > 1) str = str.substring(1);

        // Remove plus in exponent
        int index = str.indexOf("E+");
        if (index > 0 && str.length() > index + 1) {
            str = str.substring(0, index) + "E"
                + str.substring(index + 2, str.length());
        }

        Number n = nf.parse(str.toUpperCase(), pp);

        // Fails unless every character was consumed, so "1.5abc" is rejected. Example: "+1.5e+3"
        // reaches the parser as "1.5E3".
        if (n == null || pp.getIndex() != str.length()) {
            throw new ParseException("Unparseable number: " + '"' + str + '"',
                    pp.getIndex());
        } else {
            return n.doubleValue();
        }
    }
}
