/*
 * Writes one MATL record per Material and then any RAMP records it references by ID. Specific heat
 * and conductivity are either constants on the MATL line or custom ramps whose IDs come from the
 * shared FDSNameMap. The solid or liquid pyrolysis data is flattened into parallel per-reaction
 * lists, so index i of every list describes reaction i. Each rendered material is recorded, so
 * wasRendered can report it afterwards.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IHeatBasedValue;
import eltabex.domain.IPyroObject;
import eltabex.domain.Ramp;
import eltabex.domain.boundcond.mat.IPyrolysis;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitDouble;
import melvotra.util.Lists;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class MaterialRenderer extends AFDS5Renderer
{
    private final FDSNameMap d_nameMap;
    /**
     * Uses the same PtrHasher-based hashing that FDSNameMap uses for its object map.
     */
    private final Set<Material> d_renderedMats;
    // materials are added to d_renderedMats after rendering


    public MaterialRenderer(FDSNameMap nameMap) {
        d_nameMap = nameMap;
        d_renderedMats = new theHashSet<Material>(new PtrHasher());
    }


    public void getPyroTypes(Set<Class<? extends IPyroObject>> addPytHere) {
        addPytHere.add(Material.class);
    }


    /**
     * True only once render has finished writing this material's MATL and RAMP records.
     */
    public boolean wasRendered(Material mat)
    {
        return d_renderedMats.contains(mat);
    }
    // checks if the given material has already been rendered or not.


    public boolean
    render(PrintWriter outFile, FDSRenderProps renderProps, IPyroObject pyroObj)
    {
        Material mat = (Material) pyroObj;

        FDSRenderRecord matRec = FDS5Const.newRenderRecord("MATL");
        
        matRec.setValue("ID", mat.getName());
        
        // An FYI that is empty after trimming leaves the FYI key off the record.
        String fyi = mat.getFYI().trim();
        if(fyi.length() > 0) {
            matRec.setValue("FYI", fyi);
        }

        // this renderer may produce zero or more RAMPs associated with the single MATL
        // render line, each RAMP being referenced by ID from a temperature-dependent
        // quantity on the MATL statement
        Map<String, Ramp> ramps = new HashMap<String, Ramp>();

        // writing the thermal props may add some ramps
        writeThermalProps(outFile, renderProps, mat, matRec, ramps);

        // Pyrolysis keys are set on the same record before it is written, so they appear on the
        // same MATL line.
        writePyrolysis(matRec, mat.getPyrolysis());

        // The push and pop keep multi-line output limited to this MATL record, so the RAMP records
        // written afterwards use the caller's settings.
        renderProps.pushProps();
        renderProps.setRenderMultiLine(true);
        FDS5Renderer.writeRecords(outFile, renderProps, matRec);
        renderProps.popProps();

        // Ramps are written after the MATL line, using the IDs that MATL already references.
        RampRenderer.render(outFile, renderProps, ramps);

        // The material is marked only after all its records have been written.
        d_renderedMats.add(mat);

        return true;
    }


    private void
    writeThermalProps(PrintWriter outFile, FDSRenderProps renderProps,
                      Material mat, FDSRenderRecord matRec, Map<String, Ramp> ramps)
    {
        ThermalProps thermProps = mat.getThermalProps();

        // Only specific heat and conductivity may be ramp-based. Density, absorption coefficient
        // and emissivity are always written as plain values.
        writeTempDepVal(mat, matRec, ramps, "SPECIFIC_HEAT", "SPECIFIC_HEAT_RAMP",
                        thermProps.d_specificHeat);

        writeTempDepVal(mat, matRec, ramps, "CONDUCTIVITY", "CONDUCTIVITY_RAMP",
                        thermProps.d_conductivity);
        
        matRec.setValue("DENSITY", thermProps.d_density, false);
        matRec.setValue("ABSORPTION_COEFFICIENT", thermProps.d_absorptionCoeff, false);
        matRec.setValue("EMISSIVITY", Double.valueOf(thermProps.d_emissivity), false);
    }


    /**
     * Any other pyrolysis type, or null, fails both instanceof checks and adds no pyrolysis keys.
     */
    private void writePyrolysis(FDSRenderRecord matRec, IPyrolysis pyrolysis)
    {
        if(pyrolysis instanceof SolidPyrolysis) {
            writeSolidPyrolysis(matRec, (SolidPyrolysis) pyrolysis);
        } else if(pyrolysis instanceof LiquidPyrolysis) {
            writeLiquidPyrolysis(matRec, (LiquidPyrolysis) pyrolysis);
        }
    }


    private void
    writeSolidPyrolysis(FDSRenderRecord matRec, SolidPyrolysis pyrolysis)
    {
        if(pyrolysis.d_heatOfCombustion != null) {
            matRec.setValue("HEAT_OF_COMBUSTION", pyrolysis.d_heatOfCombustion, false);
        }

        // N_REACTIONS equals the reaction count, and the byproduct and rate lists below are built
        // in the same order, so each list has one entry per reaction.
        matRec.setValue("N_REACTIONS", Integer.valueOf(pyrolysis.getReactions().size()), false);

        List<SolidReaction.Rate> rates = 
                new ArrayList<SolidReaction.Rate>(pyrolysis.getReactions().size());
        List<ReacByproducts> byproducts = 
                new ArrayList<ReacByproducts>(pyrolysis.getReactions().size());

        for(SolidReaction reac : pyrolysis.getReactions()) {
            byproducts.add(reac.d_byproducts);
            rates.add(reac.d_rate);
        }

        writeReacByproducts(matRec, byproducts);
        writeSolidReacRates(matRec, rates);
    }


    private void
    writeLiquidPyrolysis(FDSRenderRecord matRec, LiquidPyrolysis pyrolysis)
    {
        LiquidReaction r = pyrolysis.d_reaction;

        if(pyrolysis.d_heatOfCombust != null) {
            matRec.setValue("HEAT_OF_COMBUSTION", pyrolysis.d_heatOfCombust, false);
        }

        // A liquid has a single reaction, so its byproducts are wrapped in a one-element list to
        // reuse the solid-reaction list writer.
        writeReacByproducts(matRec, Arrays.asList(r.d_byproducts));
        writeLiquidReacRate(matRec, r.d_rate);
    }


    private void
    writeReacByproducts(FDSRenderRecord matRec, List<ReacByproducts> byproducts)
    {
        // Each key gets a list the length of the reaction count, with unset entries left null. For
        // example, with two reactions where only the second has a water yield, NU_WATER becomes
        // [null, value].
        List<UnitDouble> heatsOfRxn = Lists.filled(byproducts.size(), (UnitDouble)null);
        List<Double> nuFuels = Lists.filled(byproducts.size(), (Double)null);
        List<Double> nuWaters = Lists.filled(byproducts.size(), (Double)null);
        List<Double> nuResidues = Lists.filled(byproducts.size(), (Double)null);
        List<String> residueNames = Lists.filled(byproducts.size(), (String)null);

        // many of these values may be unspecified; entries stay null unless
        // the value exists

        for(int i = 0; i < byproducts.size(); i++) {
            ReacByproducts py = byproducts.get(i);

            if(py.d_heat != null) {
                heatsOfRxn.set(i, py.d_heat);
            }

            // Yields of zero or less are treated as not specified and stay null.
            if(py.d_nuFuel > 0) {
                nuFuels.set(i, Double.valueOf(py.d_nuFuel));
            }

            if(py.d_nuWater > 0) {
                nuWaters.set(i, Double.valueOf(py.d_nuWater));
            }

            // A residue name is recorded only when the residue yield is positive, and that case
            // requires a residue object to be present.
            if(py.d_nuResidue > 0) {
                nuResidues.set(i, Double.valueOf(py.d_nuResidue));
                assert(py.getResidue() != null);
                residueNames.set(i, py.getResidue().getName());
            }
        }

        matRec.setValue("HEAT_OF_REACTION", heatsOfRxn, false);
        matRec.setValue("NU_FUEL", nuFuels, false);
        matRec.setValue("NU_WATER", nuWaters, false);
        matRec.setValue("NU_RESIDUE", nuResidues, false);
        matRec.setValue("RESIDUE", residueNames, false);
    }


    private void
    writeSolidReacRates(FDSRenderRecord matRec, List<SolidReaction.Rate> rates)
    {
        // nearly identical to writeReacByproducts, but keeping separate.
        List<Double> tempExps = Lists.filled(rates.size(), (Double) null);
        List<UnitDouble> threshTemps = Lists.filled(rates.size(), (UnitDouble) null);
        List<Double> massFracExps = Lists.filled(rates.size(), (Double) null);

        List<UnitDouble> aLists = Lists.filled(rates.size(), (UnitDouble) null);
        List<UnitDouble> eLists = Lists.filled(rates.size(), (UnitDouble) null);

        List<UnitDouble> refRates = Lists.filled(rates.size(), (UnitDouble) null);
        List<UnitDouble> refTemps = Lists.filled(rates.size(), (UnitDouble) null);

        for(int i = 0; i < rates.size(); i++) {
            SolidReaction.Rate r = rates.get(i);

            // N_T and THRESHOLD_TEMPERATURE are set together only for a nonzero temperature
            // exponent, so a zero exponent leaves both null at index i.
            if(r.d_tempExponent != 0) {
                tempExps.set(i, Double.valueOf(r.d_tempExponent));
                threshTemps.set(i, r.d_thresholdTemp);
            }

            // Unlike the other keys, N_S is set for every reaction, including an exponent of zero.
            massFracExps.set(i, Double.valueOf(r.d_massFracExponent));

            // Each reaction fills either the A/E pair or the reference rate/temperature pair,
            // leaving the other pair null. For example, an AESpec reaction 0 and a RefSpec
            // reaction 1 give A = [a0, null] and REFERENCE_RATE = [null, rate1].
            if(r.d_spec instanceof SolidReaction.Rate.AESpec) {
                SolidReaction.Rate.AESpec s = (SolidReaction.Rate.AESpec) r.d_spec;
                aLists.set(i, s.d_a);
                eLists.set(i, s.d_e);
            } else {
                assert(r.d_spec instanceof SolidReaction.Rate.RefSpec);
                SolidReaction.Rate.RefSpec s = (SolidReaction.Rate.RefSpec) r.d_spec;
                refTemps.set(i, s.d_refTemp);
                refRates.set(i, s.d_refRate);
            }
        }

        // same idea as above. any or all of these may not
        // be specified on the MATL line.
        matRec.setValue("N_T", tempExps, false);
        matRec.setValue("THRESHOLD_TEMPERATURE", threshTemps, false);
        matRec.setValue("N_S", massFracExps, false);
        matRec.setValue("A", aLists, false);
        matRec.setValue("E", eLists, false);
        matRec.setValue("REFERENCE_RATE", refRates, false);
        matRec.setValue("REFERENCE_TEMPERATURE", refTemps, false);
    }


    private void
    writeLiquidReacRate(FDSRenderRecord matRec, LiquidReaction.Rate r)
    {
        // Boiling temperature is the only rate property written for a liquid reaction.
        matRec.setValue("BOILING_TEMPERATURE", r.d_boilingTemp, true);
    }


    private void
    writeTempDepVal(Material mat, FDSRenderRecord matRec, Map<String, Ramp> ramps,
                    String constKey, String rampKey, IHeatBasedValue val)
    {
        // A constant goes under constKey. A custom value instead gets a ramp ID built from the
        // material name and rampKey, is stored in the ramps map under that ID for writing after
        // the MATL line, and the ID is set under rampKey. So the record carries either, say,
        // CONDUCTIVITY or CONDUCTIVITY_RAMP, never both.
        if(val instanceof IHeatBasedValue.Constant) {
            IHeatBasedValue.Constant c = (IHeatBasedValue.Constant) val;
            matRec.setValue(constKey, c.value, false);
        } else {
            assert(val instanceof IHeatBasedValue.Custom);

            String rampID = RampRenderer.createID(d_nameMap, mat.getName(), rampKey);
            ramps.put(rampID, ((IHeatBasedValue.Custom)val).value);

            // cross-reference by ID
            matRec.setValue(rampKey, rampID, false);
        }
    }
}
