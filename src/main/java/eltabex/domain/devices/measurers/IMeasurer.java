package eltabex.domain.devices.measurers;

import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.measure.Measurement;

/** The common interface for all measurers ({@link ISourceDevice}
 *  which make measurements in the domain). */
public interface IMeasurer extends ISourceDevice
{
    /** Return the measurement being made.
     * @return the measurement being made.
     */
    public Measurement getMeasurement();
}
