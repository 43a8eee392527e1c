/*
 * Point device that an Aspirator connects to through its sampler lines; it measures SOOT_DENSITY
 * through one double output pin and is drawn as a light gray point. Clone gives the copy its own
 * pin owned by the copy, and equality requires an AspiratorSampler and then defers to the
 * point-device check.
 */
package eltabex.domain.devices.aspiration;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import eltabex.domain.devices.APointSrcDevc;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.geom.PrimProps;

public class AspiratorSampler extends APointSrcDevc implements IMeasurer {

    static final long serialVersionUID = 1L;

    /**
     * Built when the field is initialised, with this sampler as owner and the unit type taken from
     * SOOT_DENSITY.
     */
    private IOutPin d_outPin = new DoubleOutPin(this, Measurements.SOOT_DENSITY.getUnitType());

    private static final PrimProps s_primProps = PrimProps.pointPrimProps(Color.LIGHT_GRAY);

    public AspiratorSampler(String name, FreePointLoc loc) {
        super(name, loc);
    }

    @Override
    public Object clone() {
        AspiratorSampler clone = (AspiratorSampler)super.clone();
        // The pin is cloned with the copy passed as owner, so the copy's pin is tied to the copy
        // and not to the original sampler.
        clone.d_outPin = (IOutPin)d_outPin.clone(clone);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof AspiratorSampler && super.equals(obj);
    }

    public boolean isMixFracOnly() {
        return getMeasurement().isMixFracOnly();
    }

    public Measurement getMeasurement() { return Measurements.SOOT_DENSITY; }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    @Override
    protected PrimProps getPrimProps() {
        return s_primProps;
    }


}
