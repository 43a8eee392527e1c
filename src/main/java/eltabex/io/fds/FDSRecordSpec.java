/*
 * Describes each field of one record type as a Field that reads value tokens and writes values
 * back in FDS syntax. ArrayFld and ListFld wrap an element Field and hand single tokens and values
 * to its parseToken and renderScalar. parse receives the value already held and any index ranges,
 * so several NAME(i)= assignments in one record build up a single array or list. render writes
 * either one compact comma list or separate NAME(index)= entries joined by the FDSRenderProps
 * field separator. isDefault lets FDSRecord leave out values equal to a field's default.
 */
package eltabex.io.fds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

/**
 * The fields one FDS record type knows, with their value types and defaults. Field values are
 * held as String, Boolean, Integer, Double, UnitDouble (in the field's unit), FDSArray (array
 * fields) or List (list fields).
 */
public class FDSRecordSpec implements Serializable {
    static final long serialVersionUID = 1L;

    public final String rectype;
    /** The fields by name, in the order they were added. */
    public final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    public FDSRecordSpec(String rectype) {
        this.rectype = rectype;
    }

    public void addField(Field f) {
        // Adding a field whose name is already present replaces the earlier Field but keeps its
        // first position, because a LinkedHashMap keeps insertion order when a key is put again.
        fields.put(f.name, f);
    }

    /**
     * One field of a record. Element fields of arrays and lists have a null name.
     */
    public static abstract class Field implements Serializable {
        static final long serialVersionUID = 1L;

        public final String name;
        protected final Object d_default;

        protected Field(String name, Object def) {
            this.name = name;
            d_default = def;
        }

        /** The value used when a record doesn't hold the field. */
        public Object getDefault() {
            return d_default;
        }

        /** Reads one value token (quotes already removed from strings). */
        protected abstract Object parseToken(String token) throws NumberFormatException;

        /** Writes one scalar value in FDS syntax. */
        protected abstract String renderScalar(Object value);

        /** True when the value equals this field's default. */
        public boolean isDefault(Object value) {
            // A null value counts as default only when the field has no default; otherwise the
            // subclass's scalarEquals decides, which lets the numeric fields compare by value.
            return value == null ? d_default == null : scalarEquals(value, d_default);
        }

        protected boolean scalarEquals(Object value, Object def) {
            return value.equals(def);
        }

        /** "NAME=value", or "" for a null value. */
        public String render(FDSRenderProps props, Object value) {
            if (value == null)
                return "";
            // Scalar fields write one value; ArrayFld and ListFld override this to write several.
            return name + "=" + renderScalar(value);
        }

        /**
         * Makes the stored value from the value texts that follow "NAME(index)=", given the old
         * value and the FDS index ranges written (null when none).
         */
        protected Object parse(Object old, int[][] ranges, List<String> tokens)
                throws NumberFormatException {
            // Scalar fields ignore the old value and the index ranges and read only the first
            // token; any further tokens are dropped.
            return parseToken(tokens.get(0));
        }
    }

    public static class StringFld extends Field {
        static final long serialVersionUID = 1L;

        public StringFld(String name, String def) {
            super(name, def);
        }

        @Override
        protected Object parseToken(String token) {
            return token;
        }

        @Override
        protected String renderScalar(Object value) {
            String s = String.valueOf(value);
            // A string holding a single quote and no double quote is wrapped in double quotes so
            // the quote can stand inside it; every other string is wrapped in single quotes.
            if (s.indexOf('\'') >= 0 && s.indexOf('"') < 0)
                return "\"" + s + "\"";
            return "'" + s + "'";
        }
    }

    public static class BooleanFld extends Field {
        static final long serialVersionUID = 1L;

        public BooleanFld(String name, Boolean def) {
            super(name, def);
        }

        @Override
        protected Object parseToken(String token) {
            // Fortran logicals are read without regard to case and with or without the leading
            // dot: "T", ".true." and "t" all give TRUE; anything else throws
            // NumberFormatException.
            String t = token.toUpperCase();
            if (t.startsWith("."))
                t = t.substring(1);
            if (t.startsWith("T"))
                return Boolean.TRUE;
            if (t.startsWith("F"))
                return Boolean.FALSE;
            throw new NumberFormatException(token);
        }

        @Override
        protected String renderScalar(Object value) {
            return ((Boolean) value) ? ".TRUE." : ".FALSE.";
        }
    }

    public static class IntFld extends Field {
        static final long serialVersionUID = 1L;

        private final IntVR d_range;

        public IntFld(String name, Integer def) {
            this(name, def, null);
        }

        /** Values read outside the range are invalid. */
        public IntFld(String name, Integer def, IntVR range) {
            super(name, def);
            d_range = range;
        }

        @Override
        protected Object parseToken(String token) {
            // The token is read as a double and rounded, so "2.0" and "1D1" are accepted: "1D1"
            // becomes 10.0 and then 10, and "2.5" rounds to 3; the range is checked on the rounded
            // value.
            Integer v = Integer.valueOf((int) Math.round(DoubleFld.parseNumber(token)));
            if (d_range != null && !d_range.checkValue(v))
                throw new NumberFormatException(token);
            return v;
        }

        @Override
        protected String renderScalar(Object value) {
            // Any Number is accepted, written as its int value.
            return Integer.toString(((Number) value).intValue());
        }
    }

    public static class DoubleFld extends Field {
        static final long serialVersionUID = 1L;

        private final DoubleVR d_range;

        public DoubleFld(String name, Double def) {
            this(name, def, null);
        }

        /** Values read outside the range are invalid. */
        public DoubleFld(String name, Double def, DoubleVR range) {
            super(name, def);
            d_range = range;
        }

        /** Reads a number and checks it against the range, if any. */
        static double parseChecked(String token, DoubleVR range) {
            double d = parseNumber(token);
            if (range != null && !range.checkValue(d))
                throw new NumberFormatException(token);
            return d;
        }

        /** Reads a Fortran number: "1.5", "2", "1.0D3" or "1.0E-3". */
        static double parseNumber(String token) {
            // Fortran's D exponent is turned into E so Double.parseDouble can read it, e.g.
            // "1.0D3" gives 1000.0.
            return Double.parseDouble(token.replace('D', 'E').replace('d', 'e'));
        }

        static String formatNumber(double d) {
            // Whole numbers below 1e15 in size are written as a long with a trailing dot, e.g. 3.0
            // gives "3."; other values use Double.toString, e.g. 0.25 gives "0.25" and 1.0E20
            // gives "1.0E20".
            if (d == Math.rint(d) && Math.abs(d) < 1.0E15)
                return Long.toString((long) d) + ".";
            return Double.toString(d);
        }

        @Override
        protected Object parseToken(String token) {
            return Double.valueOf(parseChecked(token, d_range));
        }

        private static double valueOf(Object value) {
            // A UnitDouble is taken through getValueNoUnit, anything else as a Number.
            return value instanceof UnitDouble ? ((UnitDouble) value).getValueNoUnit()
                    : ((Number) value).doubleValue();
        }

        @Override
        protected String renderScalar(Object value) {
            return formatNumber(valueOf(value));
        }

        @Override
        protected boolean scalarEquals(Object value, Object def) {
            // Compares numbers by value, so Integer 1 and Double 1.0 both match a default of 1.0;
            // with no default no value counts as default.
            return def != null && valueOf(value) == ((Number) def).doubleValue();
        }
    }

    public static class UnitDoubleFld extends Field {
        static final long serialVersionUID = 1L;

        private final Unit d_unit;
        private final DoubleVR d_range;

        public UnitDoubleFld(String name, Double def, Unit unit) {
            this(name, def, null, unit);
        }

        /** Values read outside the range (in the field's unit) are invalid. */
        public UnitDoubleFld(String name, Double def, DoubleVR range, Unit unit) {
            // The default is held as a UnitDouble in the field's unit, the same form parseToken
            // produces.
            super(name, def == null ? null : new UnitDouble(def.doubleValue(), unit));
            d_unit = unit;
            d_range = range;
        }

        @Override
        protected Object parseToken(String token) {
            // The number read is taken to be in the field's unit; the range is checked on that
            // number before it is wrapped.
            return new UnitDouble(DoubleFld.parseChecked(token, d_range), d_unit);
        }

        @Override
        protected String renderScalar(Object value) {
            // A UnitDouble is converted to the field's unit before writing; a plain Number is
            // written as it is.
            if (value instanceof UnitDouble)
                return DoubleFld.formatNumber(((UnitDouble) value).getValue(d_unit));
            return DoubleFld.formatNumber(((Number) value).doubleValue());
        }

        @Override
        protected boolean scalarEquals(Object value, Object def) {
            // Only UnitDouble values can match; both sides are compared after conversion to the
            // field's unit.
            if (def == null || !(value instanceof UnitDouble))
                return false;
            return ((UnitDouble) value).getValue(d_unit) == ((UnitDouble) def).getValue(d_unit);
        }
    }

    /**
     * A fixed-size array of one or more dimensions, held as an FDSArray. Elements a record leaves
     * out of an array it gives are null.
     */
    public static class ArrayFld<T> extends Field {
        static final long serialVersionUID = 1L;

        private final Field d_elem;
        private final int[] d_dims;
        private int[] d_offsets;

        public ArrayFld(String name, Field elem, int dim) {
            this(name, elem, new int[] { dim });
        }

        public ArrayFld(String name, Field elem, int[] dims) {
            // With no default array, getDefault falls back on whether the element field has a
            // default.
            super(name, null);
            d_elem = elem;
            // The dimensions are cloned so later changes to the caller's array don't change this
            // field.
            d_dims = dims.clone();
            // Every dimension starts at FDS index 1; call setIndexOffsets after construction to
            // change that.
            setIndexOffsets();
        }

        public ArrayFld(String name, FDSArray<T> def, Field elem) {
            super(name, def);
            d_elem = elem;
            d_dims = def.getDims();
            setIndexOffsets();
        }

        /** The FDS index of each dimension's first element, per dimension; 1 for those not given. */
        public void setIndexOffsets(int... offsets) {
            // Offsets beyond the number of dimensions are ignored and missing ones become 1, e.g.
            // dimensions {3,2} with setIndexOffsets(0) give offsets {0,1}.
            d_offsets = new int[d_dims.length];
            for (int k = 0; k < d_dims.length; k++)
                d_offsets[k] = k < offsets.length ? offsets[k] : 1;
        }

        /**
         * A copy of the default array. Without one, an array of nulls when the elements have no
         * default either, else null: a location or colour left out stays missing.
         */
        @Override
        public Object getDefault() {
            // Each call returns a new FDSArray built from the stored default rather than the
            // stored object itself.
            if (d_default != null)
                return new FDSArray((FDSArray) d_default);
            return d_elem.getDefault() == null ? new FDSArray(d_dims) : null;
        }

        private FDSArray newFilled() {
            // The starting array for parse when the record holds none yet: one built from the
            // default, or an all-null array of the field's dimensions.
            return d_default != null ? new FDSArray((FDSArray) d_default) : new FDSArray(d_dims);
        }

        @Override
        protected Object parseToken(String token) {
            // Single tokens and values are handled by the element field.
            return d_elem.parseToken(token);
        }

        @Override
        protected String renderScalar(Object value) {
            return d_elem.renderScalar(value);
        }

        @Override
        public boolean isDefault(Object value) {
            // With no default array isDefault is false for every value, so such arrays are written
            // even when defaults are skipped.
            if (d_default == null || !(value instanceof FDSArray))
                return false;
            FDSArray a = (FDSArray) value, def = (FDSArray) d_default;
            // Arrays of different total length never match the default.
            if (a.getTotalLength() != def.getTotalLength())
                return false;
            for (int i = 0; i < a.getTotalLength(); i++) {
                Object v = a.getFlat(i);
                // A null element matches only a null default element; others use the element
                // field's scalarEquals, so numeric elements compare by value.
                if (v == null ? def.getFlat(i) != null : !d_elem.scalarEquals(v, def.getFlat(i)))
                    return false;
            }
            return true;
        }

        /** Values fill the index ranges with the first index varying fastest, as in Fortran. */
        @Override
        protected Object parse(Object old, int[][] ranges, List<String> tokens) {
            // Earlier assignments to the same field are kept, so XB(1)=0 followed by XB(2)=1 in
            // one record fill the same array.
            FDSArray a = old instanceof FDSArray ? (FDSArray) old : newFilled();
            int nd = d_dims.length;
            int[] lo = new int[nd], hi = new int[nd];
            for (int k = 0; k < nd; k++) {
                // Given ranges become 0-based bounds by subtracting the dimension's offset;
                // dimensions without a range span their whole size. E.g. with offset 1, NAME(2:3)=
                // gives lo 1 and hi 2.
                boolean given = ranges != null && k < ranges.length;
                lo[k] = given ? ranges[k][0] - d_offsets[k] : 0;
                hi[k] = given ? ranges[k][1] - d_offsets[k] : d_dims[k] - 1;
            }
            // idx starts at the lower corner and moves on after each value like an odometer.
            int[] idx = lo.clone();
            for (String t : tokens) {
                a.set(d_elem.parseToken(t), idx);
                int k = 0;
                // Increments the first index and, once it passes its upper bound, resets it to its
                // lower bound and carries into the next dimension; bounds 0..1 by 0..2 visit
                // (0,0),(1,0),(0,1),(1,1),(0,2),(1,2).
                while (k < nd && ++idx[k] > hi[k]) {
                    idx[k] = lo[k];
                    k++;
                }
                // The carry ran past the last dimension, so the range is full and the remaining
                // tokens are ignored.
                if (k == nd)
                    break;
            }
            return a;
        }

        @Override
        public String render(FDSRenderProps props, Object value) {
            // A List value is accepted too and written as a one-dimensional array of its elements.
            FDSArray a = value instanceof FDSArray ? (FDSArray) value
                    : new FDSArray(((List<?>) value).toArray());
            int n = a.getTotalLength();
            // Trailing nulls are not written, and an array with no non-null element renders as an
            // empty string.
            int last = n - 1;
            while (last >= 0 && a.getFlat(last) == null)
                last--;
            if (last < 0)
                return "";
            boolean gaps = false;
            for (int i = 0; i <= last; i++)
                gaps |= a.getFlat(i) == null;
            StringBuilder buf = new StringBuilder();
            // A one-dimensional array with no gaps is written in short form, e.g. XB=0.,1.,0.,1.
            if (!gaps && a.getDims().length == 1) {
                buf.append(name).append('=');
                for (int i = 0; i <= last; i++)
                    buf.append(i > 0 ? "," : "").append(d_elem.renderScalar(a.getFlat(i)));
                return buf.toString();
            }
            // Elements are written one by one with their FDS indices.
            for (int i = 0; i <= last; i++) {
                if (a.getFlat(i) == null)
                    continue;
                // Entries are joined with the render props' field separator, which in easy-read
                // multi-line mode puts each on its own line.
                if (buf.length() > 0)
                    buf.append(props.getFieldSep());
                buf.append(name).append('(');
                // The element's 0-based indices from indexOf get each dimension's offset added,
                // giving e.g. NAME(2,1)= for indices (1,0) with offsets of 1.
                int[] idx = a.indexOf(i);
                for (int k = 0; k < idx.length; k++)
                    buf.append(k > 0 ? "," : "").append(idx[k] + d_offsets[k]);
                buf.append(")=").append(d_elem.renderScalar(a.getFlat(i)));
            }
            return buf.toString();
        }
    }

    /**
     * A list of any length, held as a java.util.List. List entry 0 has the FDS index set by
     * setIndexOffset (1 unless set).
     */
    public static class ListFld extends Field {
        static final long serialVersionUID = 1L;

        private final Field d_elem;
        /**
         * FDS index of list entry 0; parse subtracts it and render adds it back.
         */
        private int d_offset = 1;

        public ListFld(String name, List<?> def, Field elem) {
            super(name, def);
            d_elem = elem;
        }

        public void setIndexOffset(int offset) {
            d_offset = offset;
        }

        public Field getElementField() {
            return d_elem;
        }

        @Override
        protected Object parseToken(String token) {
            return d_elem.parseToken(token);
        }

        @Override
        protected String renderScalar(Object value) {
            return d_elem.renderScalar(value);
        }

        @Override
        public boolean isDefault(Object value) {
            // A null or empty list always counts as default; otherwise the whole list is compared
            // with the default list by equals.
            return value == null || ((List<?>) value).isEmpty() || super.isDefault(value);
        }

        @Override
        protected Object parse(Object old, int[][] ranges, List<String> tokens) {
            // A new list is built from the old one, so the list held before is not changed.
            List<Object> l = new ArrayList<Object>();
            if (old instanceof List)
                l.addAll((List<?>) old);
            // Only the first range's lower bound is used. Without an index values start at entry
            // 0; with offset 1, NAME(3)=a,b sets entries 2 and 3.
            int i = ranges == null ? 0 : ranges[0][0] - d_offset;
            for (String t : tokens) {
                // The list is padded with nulls up to the target entry, so entries skipped by the
                // indices stay null.
                while (l.size() <= i)
                    l.add(null);
                l.set(i++, d_elem.parseToken(t));
            }
            return l;
        }

        @Override
        public String render(FDSRenderProps props, Object value) {
            // An FDSArray value is accepted too and written as a list of its elements.
            List<?> l = value instanceof FDSArray ? ((FDSArray) value).toList() : (List<?>) value;
            int last = l.size() - 1;
            while (last >= 0 && l.get(last) == null)
                last--;
            if (last < 0)
                return "";
            boolean gaps = false;
            for (int i = 0; i <= last; i++)
                gaps |= l.get(i) == null;
            StringBuilder buf = new StringBuilder();
            // Without gaps the list is one assignment, written as NAME(offset)= when the offset
            // isn't 1 so FDS indices still line up, e.g. offset 0 gives NAME(0)=a,b.
            if (!gaps) {
                buf.append(name);
                if (d_offset != 1)
                    buf.append('(').append(d_offset).append(')');
                buf.append('=');
                for (int i = 0; i <= last; i++)
                    buf.append(i > 0 ? "," : "").append(d_elem.renderScalar(l.get(i)));
                return buf.toString();
            }
            // With gaps each non-null entry gets its own NAME(index)= assignment, e.g. [a,null,b]
            // with offset 1 gives NAME(1)=a and NAME(3)=b.
            for (int i = 0; i <= last; i++) {
                if (l.get(i) == null)
                    continue;
                if (buf.length() > 0)
                    buf.append(props.getFieldSep());
                buf.append(name).append('(').append(i + d_offset).append(")=")
                        .append(d_elem.renderScalar(l.get(i)));
            }
            return buf.toString();
        }
    }
}
