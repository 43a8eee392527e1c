/*
 * Solid point measurer fixed to the gauge heat flux measurement that also carries a gauge
 * temperature. Setting the temperature raises a change event, and the temperature takes part in
 * equality.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

    public class GaugeHeatFluxMeasurer extends SolidPointMeasurer
    {
        static final long serialVersionUID = 1L;

        public GaugeHeatFluxMeasurer(String name, UnitDouble gaugeTemp,
                                        AttachedPointLoc location)
        {
            // The measurement is fixed; only the name, gauge temperature and attachment point come
            // from the caller.
            super(name, Measurements.GAUGE_HEAT_FLUX, location);
            d_gaugeTemperature = gaugeTemp;
        }

        @Override
        public boolean equals(Object o)
        {
            // The temperatures are compared with theUtil.equal rather than by calling equals on
            // the field.
            return o instanceof GaugeHeatFluxMeasurer && super.equals(o) &&
                theUtil.equal(d_gaugeTemperature, ((GaugeHeatFluxMeasurer)o).d_gaugeTemperature);
        }

        public void setGaugeTemperature(UnitDouble gaugeTemperature)
        {
            // Assigned before changedEvt so listeners see the new temperature.
            d_gaugeTemperature = gaugeTemperature;
            changedEvt();
        }

        public UnitDouble getGaugeTemperature()
        {
            return d_gaugeTemperature;
        }

        private UnitDouble d_gaugeTemperature;
    }
