/*
 * Maps bit-flag codes, each a distinct power of two from 65536 upward, to statistic names, with
 * static lookups in both directions through one shared instance built when the class loads.
 */
package eltabex.io.fds.v5.common;

public class StatisticMap extends IntStringMap {
	private static final StatisticMap s_instance = new StatisticMap ();

	public StatisticMap () {
		add (65536, "MIN");
		add (131072, "MAX");
		add (262144, "MEAN");
		add (524288, "VOLUME MEAN");
		add (1048576, "MASS MEAN");
		add (2097152, "VOLUME INTEGRAL");
		add (4194304, "AREA INTEGRAL");
		add (8388608, "SURFACE INTEGRAL");
	}
	
	public static String getFDSVal (int p_pyroVal) {
		return s_instance.getFDSValp (p_pyroVal);
	}
	
	public static Integer getPyroVal (String p_fdsVal) {
		return s_instance.getPyroValp (p_fdsVal);
	}
}
