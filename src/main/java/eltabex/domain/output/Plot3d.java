/*
 * Measurement set for PLOT3D output, filled at construction with temperature, the three velocity
 * components and HRRPUV as looked up in the given list.
 */
package eltabex.domain.output;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

public class Plot3d extends AMeasurementSet {

    static final long serialVersionUID = 1L;

    /**
     * Equals the five measures the constructor puts in.
     */
    public static final int MAX_QUANTITIES = 5;

    public Plot3d(Measurements msrs) {
        super( msrs.getExisting(Measurements.TEMPERATURE),
            msrs.getExisting(Measurements.U_VELOCITY),
            msrs.getExisting(Measurements.V_VELOCITY),
            msrs.getExisting(Measurements.W_VELOCITY),
            msrs.getExisting(Measurements.HRRPUV)
        );
    }

    public int getOutputType() {
        return Measurement.PLOT3D;
    }

}
