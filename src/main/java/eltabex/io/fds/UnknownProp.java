package eltabex.io.fds;

import java.io.Serializable;
import java.util.List;

/**
 * A property of a record that its spec doesn't know, kept as read so it can be written back.
 * The key holds any index part, e.g. "MATL_ID(1,2)"; the values are the raw value texts.
 */
public class UnknownProp implements Serializable {
    static final long serialVersionUID = 1L;

    public final String key;
    public final List<String> values;

    public UnknownProp(String key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    public String render() {
        StringBuilder buf = new StringBuilder(key).append('=');
        for (int i = 0; i < values.size(); i++)
            buf.append(i > 0 ? "," : "").append(values.get(i));
        return buf.toString();
    }
}
