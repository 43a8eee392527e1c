package eltabex.domain.measure;

import java.util.List;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

/**
 * An object offering measurements of itself, such as a species, a material or a particle.
 */
public interface IMsrProducer extends IPyroObject, INamed {
    /** @return the measurement with the given ID, or null if there is none. */
    public ObjectMsr getMeasurement(int id);

    /** @return all measurements of this object. */
    public <T extends ObjectMsr> List<T> getMeasurements();
}
