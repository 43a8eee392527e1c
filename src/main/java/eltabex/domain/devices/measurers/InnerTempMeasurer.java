package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;

/**
 * A thermocouple which measures the temperature inside a wall.
 */
public class InnerTempMeasurer extends SolidPointMeasurer
{
    static final long serialVersionUID = 1L;

    public InnerTempMeasurer(String name, AttachedPointLoc loc)
    {
        // Depth defaults to zero metres, which is at the surface.
        this(name, new UnitDouble(0, SI.METER), loc);
    }

    public InnerTempMeasurer(String name, UnitDouble depth,
                             AttachedPointLoc loc)
    {
        // The measurement is always INSIDE_WALL_TEMPERATURE.
        super(name, Measurements.INSIDE_WALL_TEMPERATURE, loc);

        d_depth = depth;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof InnerTempMeasurer &&
            super.equals(o) &&
            d_depth.equals(((InnerTempMeasurer)o).d_depth);
    }

    /** Return the depth into the surface at which the measurement is made.
     * @return the depth at which the measurement is made.
     */
    public UnitDouble getDepth() { return d_depth; }

    /** Set the depth.
     * @param depth
     */
    public void setDepth(UnitDouble depth)
    {
        d_depth = depth;
        changedEvt();
    }

    private UnitDouble d_depth;
}
