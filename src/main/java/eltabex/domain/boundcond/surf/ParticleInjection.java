/*
 * Particle injection settings for a surface: an optional particle, a count of particles per cell
 * and a mass flux. As a direct dependent, it reports its particle to dependency snapshots, narrows
 * replacement candidates to particles, and supplies a task that swaps its particle reference when
 * that particle is replaced.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.Task;

public class ParticleInjection implements IDirectDependent, Serializable {

    static final long serialVersionUID = 0x01;
    
    // nullable
    private Particle d_particle;
    
    /**
     * Number of particles injected per cell; the default is 1.
     */
    public final int d_numPartsPerCell;
    public final UnitDouble d_massFlux;       // mass/area/time

    public ParticleInjection() {
        // Default is no particle, one particle per cell and a zero mass flux.
        this( null, 1, new UnitDouble(0, SIUS.unit(UnitSystem.MASS_FLUX)) );
    }

    public ParticleInjection( Particle partic, int numPartsPerCell, UnitDouble massFlux ) {
        d_particle = partic;
        d_numPartsPerCell = numPartsPerCell;
        d_massFlux = massFlux;
    }

    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof ParticleInjection) ) {
            return false;
        }

        ParticleInjection that = (ParticleInjection) obj;

        // Both the particle and the mass flux are compared in a null-aware way, so two injections
        // with no particle can still be equal.
        return  this.d_numPartsPerCell == that.d_numPartsPerCell  &&
                (this.d_particle == null ? that.d_particle == null : this.d_particle.equals(that.d_particle))    &&
                (this.d_massFlux == null ? that.d_massFlux == null : this.d_massFlux.equals(that.d_massFlux));
    }
    
    /**
     * May return null when no particle has been set.
     */
    public Particle getParticle() { return d_particle; }

    // "direct dependent implementation"

    @Override
    public void takeDepSnapshot( DepSnapshot depSnapshot ) {

        // Only a set particle is recorded as a dependency; with none, the snapshot is left
        // untouched.
        if( d_particle != null ) {
            depSnapshot.add(this, d_particle);
        }
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements( T srcDep, Set<T> replacementDeps ) {
        // Narrows the candidate set through Util.removeAllNotOfType with Particle.class, since
        // only a Particle can take d_particle's place.
        Util.removeAllNotOfType( replacementDeps, Particle.class, false );
    }

    @Override
    public Task taskReplaceDep( IPyroObject oldDep, IPyroObject newDep ) {

        // Matches by identity, not equals; for any other dependency, no task is returned, which
        // signals that this object holds no reference to it.
        if( oldDep == d_particle )
            return new AReplaceRefTask<Particle>(oldDep, newDep) {
                @Override
                protected void set(Particle replacement) {
                    // This assignment is why d_particle is not final: the task writes the
                    // replacement back into this injection.
                    d_particle = replacement;
                }
            };
        else
            return null;
    }
}
