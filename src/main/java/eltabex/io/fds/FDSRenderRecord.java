package eltabex.io.fds;

import java.io.PrintWriter;
import java.util.Map;

import melvotra.io.StringPrintWriter;

/**
 * <p>A record that renders itself in FDS input syntax.</p>
 * <p>Known properties are rendered through their field specs; properties that
 * EltaBex doesn't recognize are rendered after them, in order of occurrence.</p>
 */
public class FDSRenderRecord extends FDSRecord {
    static final long serialVersionUID = 1L;

    /**
     * The flag is passed to FDSRecord unchanged; fromParseRecord always passes false.
     */
    public FDSRenderRecord(FDSRecordSpec spec, boolean blankVals_IKnowWhatIAmDoing) {
        super(spec, blankVals_IKnowWhatIAmDoing);
    }

    public static FDSRenderRecord fromParseRecord(FDSParseRecord oldRec) {
        FDSRenderRecord newRec = new FDSRenderRecord(oldRec.getSpec(), false);

        // comment
        newRec.setComment(oldRec.getComment());

        // unknown props
        if (oldRec.getUnknownProps() != null) {
            // Unknown props are copied in their parse order, which is the order renderRecord
            // writes them in.
            for (UnknownProp up : oldRec.getUnknownProps()) {
                newRec.addUnknownProp(up.key, up.values);
            }
        }

        // known props
        for (Map.Entry<String, Object> entry : oldRec.getProperties().entrySet()) {
            newRec.setValue(entry.getKey(), entry.getValue());
        }

        return newRec;
    }

    /** Render the record with the given format properties. */
    public String renderRecord(FDSRenderProps fmtProps) {
        StringPrintWriter buf = new StringPrintWriter();
        renderRecord(buf, fmtProps);
        return buf.toString();
    }

    /**
     * Render the record with the given format properties to the given
     * print writer.
     */
    public void renderRecord(PrintWriter out, FDSRenderProps fmtProps) {
        out.append("&");
        out.append(getType());
        out.append(" ");

        String sep = fmtProps.getFieldSep();

        // values
        int i = 0;
        for (Map.Entry<String, Object> entry : getProperties().entrySet()) {
            String record = renderHashValue(fmtProps, entry.getKey(), entry.getValue());
            if (record.length() > 0) {
                // The counter moves only for properties that render to non-empty text, so a field
                // rendering "" leaves no stray separator.
                if (i++ > 0) {
                    out.append(sep);
                }
                out.append(record);
            }
        }

        // unknown props
        if (getUnknownProps() != null) {
            for (UnknownProp up : getUnknownProps()) {
                // The counter carries over from the known props, so the first unknown prop gets a
                // separator only if something was written before it.
                if (i++ > 0) {
                    out.append(sep);
                }
                out.append(up.render());
            }
        }

        // The slash closes the group; any comment follows it on the same line.
        out.append("/");

        // comment
        String comment = getComment();
        if (comment != null) {
            out.append(" " + comment);
        }

        out.append(fmtProps.getNewline());
    }

    private String renderHashValue(FDSRenderProps fmtProps, String key, Object value) {
        FDSRecordSpec.Field f = getSpec().fields.get(key);
        // Every property key must have a field in this record's spec; with assertions off, a
        // missing one fails on the next line instead.
        assert f != null;
        return f.render(fmtProps, value);
    }
}
