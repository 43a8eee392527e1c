/*
 * Slice on an axis-aligned plane at a given coordinate, the plane being one of X, Y or Z. Equality
 * adds the plane and location to the Slice comparison, so one measure sliced at two places gives
 * two different slices.
 */
package eltabex.domain.output;

import eltabex.domain.measure.Measurement;

import melvotra.units.UnitDouble;

/**
 * A planar slice of the simulation.
 */
public class PlanarSlice extends Slice {
    static final long serialVersionUID = 1L;
    // Plane orientations
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;
    // Cross section orientation and location
    private int d_plane;
    private UnitDouble d_location;

    public PlanarSlice(int plane, UnitDouble location, Measurement msr, boolean vector) {
        super(msr, vector);
        d_plane = plane;
        d_location = location;
    }

    public int getPlane() {
        return d_plane;
    }

    public UnitDouble getLocation() {
        return d_location;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof PlanarSlice) {
            PlanarSlice slice = (PlanarSlice)o;
            // Both the Slice fields and this slice's plane and location must match.
            return super.equals(slice) && d_plane == slice.d_plane && d_location.equals(slice.d_location);
        }
        return false;
    }

}
