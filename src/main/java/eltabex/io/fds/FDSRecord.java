package eltabex.io.fds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One FDS record: its spec, the values set for known fields (in the order set), properties the
 * spec doesn't know, and the comment written after its closing slash.
 */
public class FDSRecord implements Serializable {
    static final long serialVersionUID = 1L;

    private final FDSRecordSpec d_spec;
    private final Map<String, Object> d_props = new LinkedHashMap<String, Object>();
    private List<UnknownProp> d_unknownProps;
    private String d_comment;

    /**
     * @param blankVals when true, every field with a default starts out holding that default.
     */
    public FDSRecord(FDSRecordSpec spec, boolean blankVals) {
        d_spec = spec;
        if (blankVals) {
            for (FDSRecordSpec.Field f : spec.fields.values()) {
                Object def = f.getDefault();
                if (def != null)
                    d_props.put(f.name, def);
            }
        }
    }

    public FDSRecordSpec getSpec() {
        return d_spec;
    }

    public String getType() {
        return d_spec.rectype;
    }

    public Map<String, Object> getProperties() {
        return d_props;
    }

    public <T> T get(String key) {
        return get(key, false);
    }

    /** The value held, or with useDefault set the field's default when none is held. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, boolean useDefault) {
        Object val = d_props.get(key);
        if (val == null && useDefault) {
            FDSRecordSpec.Field f = d_spec.fields.get(key);
            if (f != null)
                val = f.getDefault();
        }
        return (T) val;
    }

    public boolean contains(String key) {
        return d_props.get(key) != null;
    }

    /** Sets a known field; a null value removes it. */
    public void setValue(String key, Object value) {
        assert d_spec.fields.containsKey(key) : d_spec.rectype + " has no field " + key;
        if (value == null)
            d_props.remove(key);
        else
            d_props.put(key, value);
    }

    /**
     * Like setValue(key, value), but when writeDefault is false a value equal to the field's
     * default is not written.
     */
    public void setValue(String key, Object value, boolean writeDefault) {
        if (!writeDefault && d_spec.fields.get(key).isDefault(value))
            d_props.remove(key);
        else
            setValue(key, value);
    }

    public List<UnknownProp> getUnknownProps() {
        return d_unknownProps;
    }

    public void addUnknownProp(String key, List<String> values) {
        if (d_unknownProps == null)
            d_unknownProps = new ArrayList<UnknownProp>();
        d_unknownProps.add(new UnknownProp(key, values));
    }

    public String getComment() {
        return d_comment;
    }

    public void setComment(String comment) {
        d_comment = comment;
    }

    /** True when the record holds no value at all. */
    public boolean empty() {
        return d_props.isEmpty() && (d_unknownProps == null || d_unknownProps.isEmpty());
    }
}
