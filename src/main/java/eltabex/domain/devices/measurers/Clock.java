/*
 * Provides the one shared clock: a gas point measurer at the origin whose measurement is the
 * static TIME quantity. The constructor is private, so INSTANCE is the only Clock. Equality counts
 * any IMeasurer measuring TIME as the clock.
 */
package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.StaticMsr;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitPoint3D;

/** Special IMeasurer which only has a single global measurement (time),
 *  and is not attached to an object.
 */
public class Clock extends GasPointMeasurer
{
    private Clock()
    {
        super(Intl.__("TIME"), TIME, new FreePointLoc(new UnitPoint3D(0, 0, 0, SI.METER)));
    }

    static final long serialVersionUID = 1L;

    public final static StaticMsr TIME = new StaticMsr(0x02AF3E98, Intl.__("Time"),
        UnitSystem.TIME, Measurement.GAS, Measurement.DEVICE_1D);

    /**
     * TIME is declared above INSTANCE, so it is already initialized when the constructor passes it
     * to the superclass.
     */
    public final static Clock INSTANCE = new Clock();

    @Override
    public boolean equals(Object obj)
    {
        return this == obj || isClock(obj);
    }

    public static boolean isClock(Object obj)
    {
        return obj instanceof Clock ||
            (obj instanceof IMeasurer &&
                ((IMeasurer)obj).getMeasurement().equals(TIME));
    }
}
