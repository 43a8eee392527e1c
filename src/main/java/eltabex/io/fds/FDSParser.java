/*
 * Reads the whole file as UTF-8, splits it into records up to the finish record, and fills each
 * record's fields from its tokens, keeping keys the spec lacks or can't parse as unknown fields.
 * parseRecords then sorts the records: those whose type no parser claims, or that give a field
 * their parser marks unsupported, join the additional set, and the rest go to their parser in file
 * order. Unknown fields of records taken into the model raise warnings. The additional records are
 * rendered back to text and stored on the container. Subclasses supply the parsers, specs, parsing
 * info and finish type.
 */
package eltabex.io.fds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;

/**
 * Reads FDS input: namelist records "&amp;NAME KEY=value, ARRAY(1:3)=a,b,c /" with free text
 * between them. The text after a record's closing slash on the same line is its comment.
 * Records are handed to the version's record parsers by type; the records no parser takes are
 * kept in the model as text.
 */
public abstract class FDSParser {
    protected abstract List<? extends IFDSRecordParser> createParsers(FDSParsingInfo info);

    protected abstract FDSParsingInfo createParsingInfo(String fileName, PyroMod eltaBexData,
            PyroMod fdsData);

    protected abstract Map<String, FDSRecordSpec> getRecordSpecs();

    /** The record type after which the rest of the file is not read. */
    protected abstract String getFinishRecType();

    /** Reads the file into the given model. */
    public FDSParseResult parseFile(String fileName, PyroMod model)
            throws IOException, FDSParseException {
        String text = new String(Files.readAllBytes(new File(fileName).toPath()),
                StandardCharsets.UTF_8);
        // The same model is passed in both model roles.
        FDSParsingInfo info = createParsingInfo(fileName, model, model);
        // Warnings from fill during splitting land in the same info, so the result holds those as
        // well as the ones from parseRecords.
        parseRecords(readRecords(text, info), fileName, info);
        return info.getParseResult();
    }

    protected void parseRecords(List<FDSParseRecord> recs, String fileName, FDSParsingInfo info)
            throws IOException, FDSParseException {
        List<? extends IFDSRecordParser> parsers = createParsers(info);
        // Insertion order is kept, so the rendered text lists unclaimed records in file order
        // first, then the rejected ones; a record added twice appears once.
        Set<FDSParseRecord> additional = new LinkedHashSet<FDSParseRecord>();

        // Records holding a field a parser of their type can't take are kept as text.
        Set<String> claimed = new HashSet<String>();
        Set<FDSParseRecord> rejected = new HashSet<FDSParseRecord>();
        for (IFDSRecordParser p : parsers) {
            Set<String> types = new HashSet<String>();
            p.getRecordTypes(types);
            claimed.addAll(types);
            for (FDSParseRecord rec : recs) {
                // A record already rejected by an earlier parser is skipped, so it is warned about
                // only once.
                if (!types.contains(rec.getType()) || rejected.contains(rec))
                    continue;
                Set<String> unsupported = new HashSet<String>();
                p.getUnsupportedFields(rec.getType(), unsupported);
                for (String field : unsupported) {
                    if (hasField(rec, field)) {
                        info.addWarning(rec, String.format(Intl.__("%s is not supported."), field),
                                Intl.__("Adding to additional records section."));
                        rejected.add(rec);
                        // One unsupported field is enough to reject the record; the rest are not
                        // checked.
                        break;
                    }
                }
            }
        }
        for (FDSParseRecord rec : recs) {
            if (!claimed.contains(rec.getType()))
                additional.add(rec);
        }
        // Rejected records go to no parser, since the batches below leave them out.
        additional.addAll(rejected);

        for (IFDSRecordParser p : parsers) {
            Set<String> types = new HashSet<String>();
            p.getRecordTypes(types);
            List<FDSParseRecord> batch = new ArrayList<FDSParseRecord>();
            for (FDSParseRecord rec : recs) {
                if (types.contains(rec.getType()) && !rejected.contains(rec))
                    batch.add(rec);
            }
            try {
                // Each parser gets its records in file order together with the shared additional
                // set, which is rendered only after every parser has run.
                p.process(batch, additional);
            } catch (FDSRecordFormatException e) {
                // The record may be null; the message then names no type.
                FDSParseRecord rec = e.getRecord();
                throw new FDSParseException(String.format(Intl.__("Error in %1$s record: %2$s"),
                        rec == null ? "" : rec.getType(), e.getMessage()), e);
            }
        }

        // Fields the spec doesn't know are lost with the records taken into the model.
        for (FDSParseRecord rec : recs) {
            // Records kept as text keep their unknown fields when rendered, so only records
            // outside the additional set warn.
            if (rec.getUnknownProps() != null && !additional.contains(rec)) {
                for (UnknownProp up : rec.getUnknownProps())
                    info.addWarning(rec, String.format(Intl.__("Unknown field %s."), up.key),
                            Intl.__("Ignoring field."));
            }
        }

        // With no additional records the container's unprocessed text is not set at all.
        if (!additional.isEmpty()) {
            FDSRenderProps props = new FDSRenderProps();
            StringBuilder buf = new StringBuilder();
            for (FDSParseRecord rec : additional)
                buf.append(FDSRenderRecord.fromParseRecord(rec).renderRecord(props));
            info.getContainer().setUnprocessedRecords(buf.toString());
        }
    }

    /** True when the record gives the field, whether or not its spec knows it. */
    private static boolean hasField(FDSParseRecord rec, String field) {
        if (rec.contains(field))
            return true;
        if (rec.getUnknownProps() != null) {
            for (UnknownProp up : rec.getUnknownProps()) {
                // An unknown key such as "xb(1:3)" is upper-cased and cut at its first
                // parenthesis, giving "XB" to compare with the field name.
                if (up.key.toUpperCase().replaceAll("\\(.*", "").equals(field))
                    return true;
            }
        }
        return false;
    }

    /** Splits the text into records, up to and including the finish record. */
    private List<FDSParseRecord> readRecords(String text, FDSParsingInfo info) {
        List<FDSParseRecord> recs = new ArrayList<FDSParseRecord>();
        Map<String, FDSRecordSpec> specs = getRecordSpecs();
        int pos = 0;
        int n = text.length();
        while (true) {
            int amp = text.indexOf('&', pos);
            if (amp < 0)
                break;
            pos = amp + 1;
            // a record starts a line: only blanks may stand before the ampersand
            int b = amp - 1;
            // Walks back over blanks; b ends at -1 when the ampersand is preceded only by blanks
            // at the start of the text.
            while (b >= 0 && (text.charAt(b) == ' ' || text.charAt(b) == '\t'))
                b--;
            // Skips an ampersand that follows other text on its line, ends the text, or is not
            // followed by a letter, e.g. "x &OBST" or "&1".
            if ((b >= 0 && text.charAt(b) != '\n' && text.charAt(b) != '\r') || amp + 1 >= n
                    || !Character.isLetter(text.charAt(amp + 1)))
                continue;
            int i = amp + 1;
            // The type is the run of letters, digits and underscores after the ampersand,
            // upper-cased.
            while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
                i++;
            String type = text.substring(amp + 1, i).toUpperCase();

            // the body runs to the first slash outside quotes
            List<String> tokens = new ArrayList<String>();
            i = tokenize(text, i, tokens);
            int eol = text.indexOf('\n', i);
            if (eol < 0)
                eol = n;
            // With no closing slash, i equals n and the comment is empty.
            String comment = i < n ? text.substring(Math.min(i + 1, eol), eol).trim() : "";
            // Scanning resumes at the end of the line, so a second record after the slash on the
            // same line is read as comment, not as a record.
            pos = eol;

            FDSRecordSpec spec = specs.get(type);
            // A type without a spec gets a spec built from its name alone.
            FDSParseRecord rec = new FDSParseRecord(spec != null ? spec : new FDSRecordSpec(type),
                    false);
            if (comment.length() > 0)
                rec.setComment(comment);
            fill(rec, tokens, info);
            recs.add(rec);

            // The finish record itself is kept before reading stops.
            if (type.equals(getFinishRecType()))
                break;
        }
        return recs;
    }

    /**
     * Splits a record body into tokens: "=", quoted strings (quotes kept), and words; a word's
     * parenthesised index part stays with it. Returns the position of the closing slash.
     */
    private static int tokenize(String text, int i, List<String> tokens) {
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == '/') {
                // The slash is not consumed; readRecords uses its position to find the comment.
                return i;
            } else if (c == '=') {
                tokens.add("=");
                i++;
            } else if (c == '\'' || c == '"') {
                // An unterminated quote takes the rest of the text as the string.
                int end = text.indexOf(c, i + 1);
                if (end < 0)
                    end = n - 1;
                tokens.add(text.substring(i, end + 1));
                i = end + 1;
            } else if (c == ',' || Character.isWhitespace(c)) {
                i++;
            } else {
                int start = i;
                while (i < n) {
                    c = text.charAt(i);
                    // A parenthesised index stays in the word even with commas or blanks inside;
                    // with no closing parenthesis the word runs to the end of the text.
                    if (c == '(') {
                        int close = text.indexOf(')', i);
                        i = close < 0 ? n : close + 1;
                    } else if (c == '/' || c == '=' || c == ',' || c == '\'' || c == '"'
                            || Character.isWhitespace(c)) {
                        break;
                    } else {
                        i++;
                    }
                }
                // Blanks inside an index are dropped, so "XB(1, 3)" becomes "XB(1,3)".
                String word = text.substring(start, i).replaceAll("\\s", "");
                // a Fortran repeat count, e.g. 3*0.0
                int star = word.indexOf('*');
                // "3*0.0" adds "0.0" three times; "*5" or "3*" stays a single word.
                if (star > 0 && word.substring(0, star).matches("\\d+") && star < word.length() - 1) {
                    for (int k = Integer.parseInt(word.substring(0, star)); k > 0; k--)
                        tokens.add(word.substring(star + 1));
                } else {
                    tokens.add(word);
                }
            }
        }
        return n;
    }

    /** Sets the record's fields from the body tokens. */
    private static void fill(FDSParseRecord rec, List<String> tokens, FDSParsingInfo info) {
        int i = 0;
        while (i < tokens.size()) {
            String key = tokens.get(i++);
            // Only a token followed by "=" starts a field; values without a key are dropped.
            if (key.equals("=") || i >= tokens.size() || !tokens.get(i).equals("="))
                continue;
            i++;
            List<String> raw = new ArrayList<String>();
            // Values run up to the next "=" or up to the token just before it, which is the next
            // key: "XB = 1 2 ID = 'a'" gives XB the values 1 and 2.
            while (i < tokens.size() && !tokens.get(i).equals("=")
                    && !(i + 1 < tokens.size() && tokens.get(i + 1).equals("="))) {
                raw.add(tokens.get(i++));
            }

            int paren = key.indexOf('(');
            String name = (paren < 0 ? key : key.substring(0, paren)).toUpperCase();
            FDSRecordSpec.Field f = rec.getSpec().fields.get(name);
            // A key the spec doesn't know, or one with no values, is kept as an unknown field with
            // its tokens as written.
            if (f == null || raw.isEmpty()) {
                rec.addUnknownProp(key, raw);
                continue;
            }
            List<String> vals = new ArrayList<String>(raw.size());
            for (String r : raw) {
                // Quotes are removed only for parsing; raw keeps them for the unknown-field path.
                boolean quoted = r.length() >= 2 && (r.charAt(0) == '\'' || r.charAt(0) == '"');
                vals.add(quoted ? r.substring(1, r.length() - 1) : r);
            }
            try {
                // "XB(1:3)" gives the ranges {{1,3}}; a key with no index passes null. A missing
                // closing parenthesis makes substring throw, which the catch below handles.
                int[][] ranges = paren < 0 ? null : parseRanges(key.substring(paren + 1,
                        key.lastIndexOf(')')));
                // f.parse gets the field's current value, the ranges and the unquoted values; its
                // result replaces the stored value.
                rec.getProperties().put(name, f.parse(rec.getProperties().get(name), ranges, vals));
            } catch (RuntimeException e) {
                // Any runtime failure while parsing keeps the raw tokens as an unknown field
                // instead of ending the read.
                info.addWarning(rec, String.format(Intl.__("Invalid value for %s."), key),
                        Intl.__("The value is kept as written."));
                rec.addUnknownProp(key, raw);
            }
        }
    }

    /** "1,2:3" gives {{1,1},{2,3}}. */
    private static int[][] parseRanges(String spec) {
        String[] parts = spec.split(",");
        int[][] ranges = new int[parts.length][];
        for (int k = 0; k < parts.length; k++) {
            String[] lohi = parts[k].trim().split(":");
            // A part without a colon gives equal bounds, e.g. "2" gives {2,2}; a part that is not
            // a number throws NumberFormatException, which fill catches.
            int lo = Integer.parseInt(lohi[0].trim());
            ranges[k] = new int[] { lo, lohi.length > 1 ? Integer.parseInt(lohi[1].trim()) : lo };
        }
        return ranges;
    }
}
