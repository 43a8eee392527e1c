/*
 * Aspiration device that draws samples from AspiratorSampler devices, each connected through a
 * SamplerLine that holds a flowrate and a delay, next to a bypass flowrate. It has one output pin
 * for the ASPIRATION measurement. As a direct dependent it lists its connected samplers in
 * dependency snapshots, and it supplies undoable tasks that move a line from one sampler to
 * another, or drop the line when there is no replacement.
 */
package eltabex.domain.devices.aspiration;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.APointSrcDevc;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.StaticMsr;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.geom.PrimProps;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashMap;

public class Aspirator extends APointSrcDevc implements IMeasurer, IDirectDependent {

    static final long serialVersionUID = 1L;

    public static final StaticMsr ASPIRATION = new StaticMsr(1217530, Intl.__("Aspiration"), UnitSystem.DROPLET_DENSITY, Measurement.GAS, 2031617, true);

    private UnitDouble d_bypassFlowrate;

    /**
     * Keyed by sampler, so each sampler has at most one line; setSamplerLine keeps each key equal
     * to its line's own sampler.
     */
    private Map<AspiratorSampler, SamplerLine> d_samplerLines;
    private IOutPin d_outPin;

    private static final PrimProps s_primProps = PrimProps.pointPrimProps(Color.DARK_GRAY);

    public Aspirator(String name, FreePointLoc loc) {
        // Without an explicit bypass, the bypass flowrate is zero in mass-flowrate units.
        this(name, SIUS.newud(0.0, UnitSystem.MASS_FLOWRATE), loc);
    }

    public Aspirator(String name, UnitDouble bypassflow, FreePointLoc loc) {
        super(name, loc);
        d_bypassFlowrate = bypassflow;
        d_outPin = new DoubleOutPin(this, ASPIRATION.getUnitType());
        d_samplerLines = new theHashMap<AspiratorSampler, SamplerLine>(new PtrHasher<AspiratorSampler>());
    }

    @Override
    public Object clone() {
        Aspirator clone = (Aspirator)super.clone();
        // The copy gets its own map, so adding or removing lines on it leaves the original alone,
        // while the SamplerLine objects themselves are shared; their fields are final.
        clone.d_samplerLines = new theHashMap<AspiratorSampler, SamplerLine>(new PtrHasher<AspiratorSampler>());
        clone.d_samplerLines.putAll(this.d_samplerLines); // shallow copy of the lines
        // The pin is cloned with the copy passed as its owner.
        clone.d_outPin = (IOutPin)this.d_outPin.clone(clone);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Aspirator))
            return false;
        Aspirator al = (Aspirator)obj;

        // Lines are compared both ways because sampLinesEqual only checks that each line on one
        // side has an equal on the other: with lines {A, B} against {A}, the first call fails at
        // B, while with {A} against {A, B} only the second call catches B.
        return super.equals(obj) &&
               this.d_bypassFlowrate.equals(al.d_bypassFlowrate) &&
               sampLinesEqual(this.d_samplerLines.values(), al.d_samplerLines.values()) &&
               sampLinesEqual(al.d_samplerLines.values(), this.d_samplerLines.values());
    }

    public boolean isMixFracOnly() {
        return ASPIRATION.isMixFracOnly();
    }


    /**
     * Nested scan over both collections; it stops at the first match for each line and returns
     * false as soon as a line has none.
     */
    private static boolean sampLinesEqual(Collection<SamplerLine> sl1, Collection<SamplerLine> sl2) {
        for(SamplerLine l1: sl1) {
            boolean eq = false;
            for(SamplerLine l2: sl2) {
                eq = l1.equals(l2);
                if(eq) break;
            }
            if(!eq) return false;
        }
        return true;
    }

    public Measurement getMeasurement() { return ASPIRATION; }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        return Arrays.asList(d_outPin);
    }

    /**
     * @return the flowrate that is allowed to bypass the sample extraction.
     */
    public UnitDouble getBypassFlowrate() {
        return d_bypassFlowrate;
    }

    /**
     * @see eltabex.domain.devices.aspiration.Aspirator#getBypassFlowrate()
     */
    public void setBypassFlowrate(UnitDouble bypassFlowrate) {
        d_bypassFlowrate = bypassFlowrate;
        changedEvt();
    }

    /**
     * Set all the sampling lines for this aspiration
     */
    public void setSamplerLines(Collection<SamplerLine> lines) {
        // The clear and each per-line changedEvt happen between pauseUpdates and resumeUpdates,
        // and one final event follows the whole rebuild; an empty collection just removes every
        // line.
        pauseUpdates();
        d_samplerLines.clear();
        // If two lines name the same sampler, the later one replaces the earlier.
        for(SamplerLine line: lines)
            setSamplerLine(line);
        changedEvt();
        resumeUpdates();
    }


    /**
     * All the lines for this sampling.
     */
    public Collection<SamplerLine> getSamplerLines() {
        // Read-only view over the map's values, so it follows later changes to the lines.
        return Collections.unmodifiableCollection(d_samplerLines.values());
    }

    /**
     * Set a single sampling line for this aspiration
     */
    public void setSamplerLine(SamplerLine line) {
        // The key comes from the line itself, so setting a line for a sampler that is already
        // connected replaces its old line.
        d_samplerLines.put(line.d_sampler, line);
        changedEvt();
    }

    /**
     * @return true the given sampler was removed, false the sampler was not a part of this aspiration to begin with.
     */
    public boolean removeSamplerLine(AspiratorSampler aspirationSampler) {
        // The map's remove returns the old line, so the change event fires only when something was
        // actually removed.
        if(d_samplerLines.remove(aspirationSampler) != null) {
            changedEvt();
            return true;
        } else
            return false;
    }

    /**
     * Find the line corresponding to the given sampler, or null if none is defined.
     */
    public SamplerLine getSamplerLine(AspiratorSampler sampler) {
        return d_samplerLines.get(sampler);
    }

    /**
     * @return true if this aspiration takes samples from the given sampler
     */
    public boolean isConnectedTo(AspiratorSampler sampler) {
        return d_samplerLines.containsKey(sampler);
    }

    public void takeDepSnapshot(DepSnapshot snap) {
        // Records this aspirator as depending on every connected sampler; add then walks into each
        // sampler too.
        snap.add(this, d_samplerLines.keySet());
    }


    public <T extends IPyroObject> void removeInvalidReplacements(T orig, Set<T> replacements) {
        // orig plays no part here: the filter depends only on the candidate set.
        Util.removeAllNotOfType(replacements, AspiratorSampler.class, false);
    }

    public Task taskReplaceDep(final IPyroObject orig, final IPyroObject replCand) {
        // Only samplers can be replaced; for any other kind of orig no task is made and null comes
        // back.
        if(!(orig instanceof AspiratorSampler)) {
            return null;
        }

        return new AUndoableTask() {
            // The line that run removed, kept so that undo can put it back.
            private SamplerLine d_oldLine;
            // the replacement line added by run, if any
            private AspiratorSampler d_added;
            @Override
            public void undo() {
                // Removing the added line before restoring the old one matters when the
                // replacement is orig itself: run removes orig's line and then adds a new line
                // under orig, so putting the old line back first and removing afterwards would
                // delete the restored line.
                if(d_added != null)
                    d_samplerLines.remove(d_added);
                // The old line, if run found one, is put back under its own sampler.
                if(d_oldLine != null)
                    d_samplerLines.put(d_oldLine.d_sampler, d_oldLine);
                changedEvt();
            }
            public void run() {
                // If orig has no line, d_oldLine is null, nothing is added, and the event still
                // fires.
                d_oldLine = d_samplerLines.remove(orig);
                d_added = null;
                // A new line is added only when orig had one and the candidate is not already
                // connected. With lines for S1 and S2, replacing S1 by S2 drops S1's line and
                // leaves S2's own line as it was. A null candidate, which the replace task passes
                // when there are no replacements, simply drops the line.
                if(replCand != null && d_oldLine != null && !d_samplerLines.containsKey(replCand)) {
                    // add new line
                    AspiratorSampler repl = (AspiratorSampler)replCand;
                    // The new line keeps the old line's flowrate and delay; only the sampler
                    // changes.
                    SamplerLine newSL = new SamplerLine(repl, d_oldLine.d_flowrate, d_oldLine.d_delay);
                    d_samplerLines.put(repl, newSL);
                    d_added = repl;
                }
                changedEvt();
            }
        };
    }

    @Override
    protected PrimProps getPrimProps() {
        return s_primProps;
    }

    /**
     * Fixed record of one sampler connection: the sampler, the flowrate taken from it, and the
     * delay.
     */
    public static class SamplerLine implements Serializable {

        static final long serialVersionUID = 1L;

        public final AspiratorSampler d_sampler;
        public final UnitDouble d_flowrate;
        public final UnitDouble d_delay;

        public SamplerLine(AspiratorSampler asmp) {
            // Defaults to a zero mass flowrate and a delay of zero seconds.
            this(asmp, SIUS.newud(0.0, UnitSystem.MASS_FLOWRATE), new UnitDouble(0.0, SI.SECOND));
        }

        public SamplerLine(AspiratorSampler asmp, UnitDouble flowrate, UnitDouble delay) {
            d_sampler = asmp;
            d_flowrate = flowrate;
            d_delay = delay;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) return true;
            if(!(obj instanceof SamplerLine)) return false;
            SamplerLine line = (SamplerLine)obj;
            return d_sampler.equals(line.d_sampler) &&
                   d_flowrate.equals(line.d_flowrate) &&
                   d_delay.equals(line.d_delay);
        }

        @Override
        public int hashCode() {
            // Adds up the hashes of the same three fields that equals compares, so equal lines
            // hash the same.
            return d_sampler.hashCode() + d_flowrate.hashCode() + d_delay.hashCode();
        }
    }

}
