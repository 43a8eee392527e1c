package eltabex.io.fds;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * A record read from an FDS file. The getters return the value the record holds, or with
 * useDefault set the field's default when it holds none; the one-argument forms use no default.
 */
public class FDSParseRecord extends FDSRecord {
    static final long serialVersionUID = 1L;

    public FDSParseRecord(FDSRecordSpec spec, boolean blankVals) {
        super(spec, blankVals);
    }

    public String getString(String key) {
        return getString(key, false);
    }

    public String getString(String key, boolean useDefault) {
        Object val = get(key, useDefault);
        return val == null ? null : val.toString();
    }

    public Boolean getBoolean(String key, boolean useDefault) {
        return get(key, useDefault);
    }

    public Integer getInteger(String key) {
        return getInteger(key, false);
    }

    public Integer getInteger(String key, boolean useDefault) {
        Number val = get(key, useDefault);
        return val == null ? null : Integer.valueOf(val.intValue());
    }

    public Double getDouble(String key) {
        return getDouble(key, false);
    }

    public Double getDouble(String key, boolean useDefault) {
        Object val = get(key, useDefault);
        if (val instanceof UnitDouble)
            return ((UnitDouble) val).getValueNoUnit();
        return val == null ? null : Double.valueOf(((Number) val).doubleValue());
    }

    public UnitDouble getUnitDouble(String key) {
        return getUnitDouble(key, false);
    }

    public UnitDouble getUnitDouble(String key, boolean useDefault) {
        return get(key, useDefault);
    }

    public FDSArray getArray(String key, boolean useDefault) {
        return get(key, useDefault);
    }

    public <T> List<T> getList(String key, boolean useDefault) {
        return get(key, useDefault);
    }

    /**
     * The list cut or padded to n entries; padding is the element default with useDefault set,
     * else null.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, int n, boolean useDefault) {
        List<T> val = get(key, useDefault);
        Object pad = null;
        if (useDefault)
            pad = ((FDSRecordSpec.ListFld) getSpec().fields.get(key)).getElementField().getDefault();
        List<T> out = new ArrayList<T>(n);
        for (int i = 0; i < n; i++) {
            T v = (val != null && i < val.size()) ? val.get(i) : null;
            out.add(v != null ? v : (T) pad);
        }
        return out;
    }

    /** A list of plain numbers read as values in the given unit; null when absent. */
    public List<UnitDouble> getUnitDoubleList(String key, Unit unit, boolean useDefault) {
        List<?> val = get(key, useDefault);
        if (val == null)
            return null;
        List<UnitDouble> out = new ArrayList<UnitDouble>(val.size());
        for (Object o : val)
            out.add(o == null ? null : new UnitDouble(((Number) o).doubleValue(), unit));
        return out;
    }
}
