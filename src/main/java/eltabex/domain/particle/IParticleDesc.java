package eltabex.domain.particle;

import java.io.Serializable;

/**
 * Implementations must define equals and hashCode, because Particle compares and hashes its
 * description through them.
 */
public interface IParticleDesc extends Serializable
{
    /**
     True if this particle type is massless. Will not have/require
     a description to make it up.
    */
    public boolean isMassless();



    /**
     True if this particle type requires that the simulation solve for
     the mixture fraction.
    */
    public boolean invokesMixFrac();
}
