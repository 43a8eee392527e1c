package eltabex.io.fds.v5.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A two-way map between EltaBex's integer codes and FDS's value names.
 */
public class IntStringMap {
	private final Map<Integer, String> d_toFDS = new HashMap<Integer, String>();
	private final Map<String, Integer> d_toPyro = new HashMap<String, Integer>();

	protected void add (int p_pyroVal, String p_fdsVal) {
		d_toFDS.put (p_pyroVal, p_fdsVal);
		d_toPyro.put (p_fdsVal, p_pyroVal);
	}

	/** The FDS name of the code, or null. */
	public String getFDSValp (int p_pyroVal) {
		return d_toFDS.get (p_pyroVal);
	}

	/** The code of the FDS name, or null. */
	public Integer getPyroValp (String p_fdsVal) {
		return d_toPyro.get (p_fdsVal);
	}
}
