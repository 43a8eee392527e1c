/*
 * A range over UnitDouble that has at most a lower bound. Every construction passes null and false
 * for the upper side, so instances are either UNBOUNDED or created through above. getDoubleRange
 * turns the range into a plain DoubleVR in a chosen unit, and format prints a value followed by
 * its unit.
 */
package melvotra.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.util.AbstractValueRange;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

/**
 * Immutable range of UnitDoubles; bounds compare after conversion to a common unit.
 */
public class UnitDoubleVR extends AbstractValueRange<UnitDouble> implements Serializable {

    static final long serialVersionUID = 1L;

    public static final UnitDoubleVR UNBOUNDED = new UnitDoubleVR(null, false, false);

    /**
     * Read by getDoubleRange to carry inclusiveness over to the DoubleVR.
     */
    private final boolean d_minInclusive;

    private UnitDoubleVR(UnitDouble min, boolean hasMinValue, boolean minInclusive) {
        super(min, null, hasMinValue, false, minInclusive, false);
        d_minInclusive = minInclusive;
    }

    public static UnitDoubleVR above(UnitDouble d, boolean inclusive) {
        return new UnitDoubleVR(d, true, inclusive);
    }

    public static UnitDoubleVR above(double d, Unit unit, boolean inclusive) {
        return above(new UnitDouble(d, unit), inclusive);
    }

    /**
     * The same range as plain values in unit.
     */
    public DoubleVR getDoubleRange(Unit unit) {
        // A null minimum means there is no lower bound, which is how UNBOUNDED is built.
        return getMinValue() == null ? DoubleVR.unbounded()
                                     : DoubleVR.above(getMinValue().getValue(unit), d_minInclusive);
    }

    @Override
    public String getDataType() {
        return Intl.__("floating-point number");
    }

    @Override
    public String format(Object value) {
        UnitDouble ud = (UnitDouble)value;
        return Global.format(ud.getValueNoUnit()) + " " + ud.getUnit();
    }

    /**
     * The allowed value nearest an excluded lower bound: the next double above it.
     */
    @Override
    protected UnitDouble clampMinUnincl(UnitDouble value) {
        // The value argument is ignored and the bound's unit is kept; for example, a bound of 2.0
        // gives Math.nextUp(2.0), which is 2.0000000000000004.
        return new UnitDouble(Math.nextUp(getMinValue().d_value), getMinValue().d_unit);
    }

    @Override
    protected UnitDouble clampMaxUnincl(UnitDouble value) {
        // There is never an upper bound, so there is no upper value to clamp to.
        return null;
    }
}
