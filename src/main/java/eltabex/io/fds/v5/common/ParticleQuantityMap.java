package eltabex.io.fds.v5.common;

/**
 * Particle coloring quantities (the droplet property ids of DropletColoring) and their FDS
 * QUANTITIES names.
 */
public class ParticleQuantityMap extends IntStringMap {
	private static final ParticleQuantityMap s_instance = new ParticleQuantityMap ();

	public ParticleQuantityMap () {
		add (0, "DROPLET_TEMPERATURE");
		add (1, "DROPLET_DIAMETER");
		add (2, "DROPLET_VELOCITY");
		add (3, "DROPLET_MASS");
		add (4, "DROPLET_AGE");
	}

	public static String getFDSVal (int p_pyroVal) {
		return s_instance.getFDSValp (p_pyroVal);
	}

	public static Integer getPyroVal (String p_fdsVal) {
		return s_instance.getPyroValp (p_fdsVal);
	}
}
