/*
 * Measurement set for boundary output with two extra settings: a characteristic velocity kept for
 * the pressure coefficient, which defaults to 1.0 in velocity units only when that measure is
 * requested, and a gauge temperature. Each setter stores its value and fires a change event.
 */
package eltabex.domain.output;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

public class Boundaries extends AMeasurementSet {

    static final long serialVersionUID = 1L;

    /**
     * Runs after the superclass constructor, so the measures passed in are already set.
     * SIUS.newud(1.0,UnitSystem.VELOCITY) is the default only when the pressure coefficient is requested.
     */
    private UnitDouble d_pressCoeffCharVel = getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT) ? SIUS.newud(1.0,UnitSystem.VELOCITY) : null;
    /**
     * Starts null and stays so until setGaugeTemperature is called.
     */
    private UnitDouble d_gaugeTemperature = null;

    public Boundaries(Measurement...msrs) {
        super(msrs);
    }

    public int getOutputType() {
        // AMeasurementSet's replacer uses this value to accept only replacement measures that can
        // output boundary data.
        return Measurement.BOUNDARY;
    }

    public UnitDouble getPressCoeffCharVel() {
        return d_pressCoeffCharVel;
    }

    public void setPressCoeffCharVel(UnitDouble pressCoeffCharVel) {
        d_pressCoeffCharVel = pressCoeffCharVel;
        changedEvt();
    }

    public UnitDouble getGaugeTemperature() {
        return d_gaugeTemperature;
    }

    public void setGaugeTemperature(UnitDouble gaugeTemperature) {
        d_gaugeTemperature = gaugeTemperature;
        changedEvt();
    }

}
