/*
 * Writes each Surface as an FDS SURF record, choosing which keywords to emit from the concrete
 * type of its surface description. The public render methods build a record with ID, FYI, colour
 * and texture, and then pass it to a chain of private render overloads. Each overload adds
 * keywords for one description type and pulls in shared helpers for temperature, air flow, heat
 * release, particles, species and layers. Custom time ramps found along the way are collected in a
 * per-surface map and written after the SURF record. When mixture-fraction invocation is
 * requested, one extra burner surface is rendered after all the given objects.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.Ramp;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.texture.TextureInfo;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.Lists;
import melvotra.util.Sets;

public class SurfaceRenderer extends AFDS5Renderer
{
    /**
     * Supplies the count and order of rendered species, which fix the slot positions in the
     * per-species MASS_FLUX, MASS_FRACTION, RAMP_MF and TAU_MF arrays.
     */
    private final ExSpecRenderer d_specRenderer;
    /**
     * Shared name registry for the SURF namespace and for generated RAMP_MF ramp IDs, so generated
     * names do not collide with existing ones.
     */
    private final FDSNameMap d_nameMap;

    public SurfaceRenderer(FDSNameMap nameMap, ExSpecRenderer specRenderer)
    {
        d_specRenderer = specRenderer;
        d_nameMap = nameMap;
    }

    @Override
    public  void getPyroTypes(Set<Class<? extends IPyroObject>> objects)
    {
        objects.add(Surface.class);
    }

    @Override
    public boolean render(PrintWriter writer, FDSRenderProps renderProps,
                          Collection<? extends IPyroObject> objects)
    {
        // The collection is rendered first, so any extra mixture-fraction surface comes after the
        // user surfaces, and its result is OR-ed in below.
        boolean result = super.render(writer, renderProps, objects);

        if(renderProps.shouldInvokeMixFrac())
        {
            //add predefined burner surf to trigger fds mix frac model for all surfaces
            BurnerSurfDesc bsd1 = new BurnerSurfDesc();
            // The burner gets a fixed heat release of 0.001 in HRRPUA units with the default time
            // function. This is enough to start a fire on the surface while releasing almost no
            // heat.
            HeatRelease.HRRType hrr = new HeatRelease.HRRType(SIUS.newud(0.001,UnitSystem.HRRPUA),TimeFunction.newDefault());
            // Keeps the default burner's temperature regulation and extinction coefficient and
            // replaces only the heat release type. The particle injection is null, so
            // renderParticlInj writes nothing for this surface.
            BurnerSurfDesc bsd2 = new BurnerSurfDesc(bsd1.d_temperature,new HeatRelease(hrr,bsd1.d_heatRelease.d_extingCoeff),null);

            //map surface names to avoid clobbering names generated for any eltabex surface names
            for(IPyroObject obj : objects) d_nameMap.mapToName("SURF",(Surface)obj);

            //create fire surface
            String fxdName = d_nameMap.generateName("SURF", Intl.__("INERT_FIRE"));
            // The colour is the default FDS surface colour and the third argument is null, which
            // leaves it untextured.
            Surface fxdSurf = new Surface(fxdName, FDS5Const.DEF_SURF_COLOR,null,bsd2);
            fxdSurf.setFYI(Intl.__("Forcefully invoke the mixture fraction model."));
            // The per-object render returns true unless the name is one of the predefined FDS
            // names, so result becomes true here unless the generated name is INERT, MIRROR or
            // OPEN.
            result |= render(writer,renderProps,fxdSurf);
        }

        return result;
    }

    @Override
    public boolean render(PrintWriter writer, FDSRenderProps renderProps,
                          IPyroObject object)
    {
        Surface surf = (Surface)object;

        // INERT, MIRROR and OPEN are built-in FDS surfaces, so redefining them is skipped and
        // false is returned to report that nothing was written.
        if(s_fdsPredefNames.contains(surf.getName())) return false;

        FDSRenderRecord record = FDS5Const.newRenderRecord("SURF");
        record.setValue("ID", surf.getName());

        // Whitespace-only notes count as empty, so no FYI keyword is written for them.
        String fyi = surf.getFYI().trim();
        if(fyi.length() > 0) record.setValue("FYI",fyi);

        renderColor(record, true, surf.getColor(), "RGB", "COLOR", "TRANSPARENCY");

        TextureInfo texInfo = surf.getTextureInfo();
        if(texInfo != null)
        {
            record.setValue("TEXTURE_MAP", texInfo.getTexID());
            record.setValue("TEXTURE_WIDTH", texInfo.getWidth(),false);
            record.setValue("TEXTURE_HEIGHT", texInfo.getHeight(),false);
        }

        // The map is filled with every Custom time function met while rendering this surface,
        // keyed by its generated ramp ID.
        Map<String,Ramp> rampMap = new HashMap<String,Ramp>();
        render(record, rampMap, surf, surf.getSurfDesc());

        // Multi-line output is switched on only for this write. The pop restores the caller's
        // setting so later records are not affected.
        renderProps.pushProps();
        renderProps.setRenderMultiLine(true);
        FDS5Renderer.writeRecords(writer,renderProps,record);
        renderProps.popProps();

        //write any new ramps after the surface def
        RampRenderer.render(writer,renderProps,rampMap);

        return true;
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        ISurfDesc desc)
    {
        // Only the first matching type is rendered. A description of any other type, or a null
        // one, leaves the record with just its ID, FYI, colour and texture keywords.
        if(desc instanceof SurfDescStatic.Inert)
        {
            render(record, (SurfDescStatic.Inert)desc);
        }
        else if(desc instanceof SurfDescStatic.Adiabatic)
        {
            render(record, (SurfDescStatic.Adiabatic)desc);
        }
        else if(desc instanceof BurnerSurfDesc)
        {
            render(record, rampMap, surf, (BurnerSurfDesc)desc);
        }
        else if(desc instanceof LayeredSurfDesc)
        {
            render(record, rampMap, surf, (LayeredSurfDesc)desc);
        }
        else if(desc instanceof ConstantTempSurfDesc)
        {
            render(record, rampMap, surf, (ConstantTempSurfDesc)desc);
        }
        else if(desc instanceof InFlowSurfDesc)
        {
            render(record, rampMap, surf, (InFlowSurfDesc)desc);
        }
        else if(desc instanceof FanSurfDesc)
        {
            render(record, rampMap, surf, (FanSurfDesc)desc);
        }
        else if(desc instanceof BlowerSurfDesc)
        {
            render(record, rampMap, surf, (BlowerSurfDesc)desc);
        }
    }

    private void render(FDSRenderRecord record,
                        SurfDescStatic.Inert desc)
    {
        //nothing special to do here
    }

    private void render(FDSRenderRecord record,
                        SurfDescStatic.Adiabatic desc)
    {
        // An adiabatic surface is expressed entirely by this flag, with no temperature or flux
        // keywords.
        record.setValue("ADIABATIC", true);
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        FanSurfDesc desc)
    {
        // Passing false keeps the flow value's sign and skips species injection, unlike the blower
        // case.
        renderAirFlow(record, rampMap, surf, desc.d_airFlow, false);

        //set value to true for fan/porous media surfaces
        record.setValue("POROUS",true,false);
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        BurnerSurfDesc desc)
    {
        // Temperature is optional here, which matters for the generated mixture-fraction burner
        // because it only inherits the default temperature. Calling this with a null
        // desc.d_temperature would fail, because the helper reads its fields directly.
        renderTempRegulation(record, rampMap, surf, desc.d_temperature, false);
        renderHeatRelease(record, rampMap, surf, desc.d_heatRelease);
        renderParticlInj(record, desc.d_partInj);
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        ConstantTempSurfDesc desc)
    {
        // A constant-temperature surface passes true, so it is the only caller that marks
        // TMP_FRONT as required.
        renderTempRegulation(record, rampMap, surf, desc.d_tempReg, true);
        renderParticlInj(record, desc.d_partInj);
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        InFlowSurfDesc desc)
    {
        renderAirFlow(record,rampMap,surf,desc.d_airFlow,false);
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        BlowerSurfDesc desc)
    {
        renderTempRegulation(record, rampMap, surf, desc.d_tempReg, false);
        // The blower flag negates the flow value and also renders the species injections attached
        // to the flow rate.
        renderAirFlow(record, rampMap, surf, desc.d_airFlow, true);
        renderParticlInj(record, desc.d_partInj);
    }

    private void render(FDSRenderRecord record,
                        Map<String,Ramp> rampMap,
                        Surface surf,
                        LayeredSurfDesc desc)
    {
        renderReaction(record, rampMap, surf, desc.d_iReac);
        // Reaction keywords come first, then burn-away, layer composition, particles and species.
        // Every helper writes into the same record.
        record.setValue("BURN_AWAY", desc.d_burnAway,false);
        renderSurfComp(record, rampMap, surf, desc.d_surfComp);
        renderParticlInj(record,desc.d_partInj);
        renderSpecInjs(record,rampMap,surf,desc.d_specInj);
    }

    private void renderSpecInjs(FDSRenderRecord record,
                                Map<String,Ramp> rampMap,
                                Surface surf,
                                SpecInjList specInjList)
    {
        if(specInjList == null) return;

        // Slot 0 is reserved for background injection, so each array is one longer than the number
        // of rendered species. For example, with 3 rendered species the arrays have 4 slots, and a
        // species at render index 1 lands in slot 2.
        int length = d_specRenderer.getNumRendered()+1;

        // The lists are pre-filled with null so that species with no injection keep an empty
        // position, and set() by index works.
        List<Object> vals = Lists.filled(length,null);
        List<UnitDouble> taus = Lists.filled(length,null);
        List<String> rampIds = Lists.filled(length,null);

        //handle bg injection based on mass flux
        if(specInjList.d_bgInjection != null && specInjList.injType == SpecInjList.MASS_FLUX)
        {
            renderSpecInj(0,specInjList.d_bgInjection,surf,rampMap,vals,taus,rampIds);
        }

        //handle all others injections
        for(SpeciesInjection si : specInjList.getInjections())
        {
            renderSpecInj(d_specRenderer.getRenderIndex(si.species)+1,
                          si,
                          surf,
                          rampMap,
                          vals,
                          taus,
                          rampIds);
        }

        //apply indexed array to one of two props
        String propName = specInjList.injType == SpecInjList.MASS_FLUX ? "MASS_FLUX" : "MASS_FRACTION";
        record.setValue(propName,vals,false);
        record.setValue("RAMP_MF",rampIds,false);
        record.setValue("TAU_MF",taus,false);
    }

    private void renderSpecInj(int index,
                               TimeBasedValue<Object> tbv,
                               Surface surf,
                               Map<String,Ramp> rampMap,
                               List<? super Object> vals,
                               List<UnitDouble> taus,
                               List<String> rampIds)
    {
        // The value always fills its slot. The time function then fills either the tau slot or the
        // ramp-ID slot, leaving the other null.
        vals.set(index,tbv.val);

        if(tbv.func instanceof TimeFunction.TanH)
        {
            taus.set(index,((TimeFunction.TanH)tbv.func).val);
        }
        else if(tbv.func instanceof TimeFunction.TSquared)
        {
            // The TSquared value is cloned before negation so the domain object keeps its sign. A
            // negative TAU_MF marks the FDS t-squared growth form, so a value of 10 s is written
            // as -10.
            taus.set(index,((UnitDouble)((TimeFunction.TSquared)tbv.func).val.clone()).negate());
        }
        else //TimeFunction.Custom
        {
            // Any function that is neither TanH nor TSquared is treated as Custom. Its ramp gets a
            // new ID derived from the surface name and is queued for writing after the SURF
            // record.
            Ramp ramp = ((TimeFunction.Custom)tbv.func).val;
            String rampId = RampRenderer.createID(d_nameMap,surf.getName(),"RAMP_MF");
            rampMap.put(rampId,ramp);
            rampIds.set(index,rampId);
        }
    }

    private void renderParticlInj(FDSRenderRecord record,
                                  ParticleInjection partInj)
    {
        // A particle injection without a particle writes nothing, so NPPC and PARTICLE_MASS_FLUX
        // never appear without a PART_ID.
        if(partInj == null || partInj.getParticle() == null) return;

        record.setValue("PART_ID", partInj.getParticle().getName());
        record.setValue("NPPC", partInj.d_numPartsPerCell,false);
        record.setValue("PARTICLE_MASS_FLUX", partInj.d_massFlux,false);
    }

    private void renderBacking(FDSRenderRecord record, Backing backing)
    {
        String value = null;

        // Only an air gap carries extra data: its air temperature becomes TMP_BACK. For a backing
        // of any other type, or a null backing, BACKING is set with a null value.
        if(backing instanceof Backing.AirGap)
        {
            value = "VOID";
            record.setValue("TMP_BACK",((Backing.AirGap)backing).d_airTemp,false);
        }
        else if(backing instanceof Backing.Exposed)
        {
            value = "EXPOSED";
        }
        else if(backing instanceof Backing.Insulated)
        {
            value = "INSULATED";
        }

        record.setValue("BACKING",value,false);
    }

    private void renderHeatRelease(FDSRenderRecord record,
                                   Map<String,Ramp> rampMap,
                                   Surface surf,
                                   HeatRelease heatRelease)
    {
        //render heat release prop name, and then render
        //the time dependent value for it
        String propToVal = heatRelease.d_type instanceof HeatRelease.HRRType ? "HRRPUA" : "MLRPUA";

        // renderTVal writes the value under the chosen keyword and its time dependence under
        // RAMP_Q or TAU_Q, registering custom ramps in rampMap.
        renderTVal(record,
                   d_nameMap,
                   rampMap,
                   surf.getName(),
                   heatRelease.d_type,
                   propToVal,
                   "RAMP_Q",
                   "TAU_Q",
                   true);

        //set the extinguishment coefficient
        record.setValue("E_COEFFICIENT",heatRelease.d_extingCoeff,false);
    }

    private void renderTempRegulation(FDSRenderRecord record,
                                      Map<String,Ramp> rampMap,
                                      Surface surf,
                                      TempRegulation tempReg,
                                      boolean required)
    {
        record.setValue("TMP_FRONT", tempReg.d_temperature,required);
        record.setValue("CONVECTIVE_HEAT_FLUX", tempReg.d_heatFlux,false);
        // Uses the same RAMP_T/TAU_T keywords as renderSurfComp. For each description type only
        // one of these two paths runs, so they do not clash in one record.
        renderTimeFunc(record,d_nameMap,rampMap,surf.getName(),tempReg.d_rampup,"RAMP_T","TAU_T");
        record.setValue("EMISSIVITY", tempReg.d_emissivity,false);
    }

    private void renderAirFlow(FDSRenderRecord record,
                               Map<String,Ramp> rampMap,
                               Surface surf,
                               AirFlow airFlow,
                               boolean blower)
    {
        String fluxProp = null;

        // Only value-based rates produce a flux keyword. For a rate that is not a ValRate, the
        // time function, tangential velocity, slip and profile are still written.
        if(airFlow.d_rate instanceof AirFlow.ValRate)
        {
            if(airFlow.d_rate instanceof AirFlow.NormalVel)
            {
                fluxProp = "VEL";
            }
            else if(airFlow.d_rate instanceof AirFlow.VolumeFlux)
            {
                fluxProp = "VOLUME_FLUX";
            }
            else //AirFlow.MassFlux
            {
                // Any ValRate that is neither NormalVel nor VolumeFlux is taken to be a total mass
                // flux.
                fluxProp = "MASS_FLUX_TOTAL";
            }

            AirFlow.ValRate vr = (AirFlow.ValRate)airFlow.d_rate;

            if(blower)
            {
                // A blower's flow is written with the opposite sign to an inflow's. For example, a
                // rate of 2 is written as -2 here and as 2 for a fan or inflow surface.
                record.setValue(fluxProp,vr.val.negate(),true);
            }
            else
            {
                record.setValue(fluxProp,vr.val,true);
            }
        }

        renderTimeFunc(record,d_nameMap,rampMap,surf.getName(),airFlow.d_rate.func,"RAMP_V","TAU_V");

        //render the tangential velocity
        record.setValue("VEL_T", new FDSArray(airFlow.d_rate.tanVelU,airFlow.d_rate.tanVelV),false);
        record.setValue("SLIP_FACTOR", airFlow.d_slipFactor,false);

        if(airFlow.d_profile instanceof AirFlow.TopHatProf)
        {
            record.setValue("PROFILE", FDS5Const.TOP_HAT, false);
        }
        else if(airFlow.d_profile instanceof AirFlow.ParabolicProf)
        {
            record.setValue("PROFILE", "PARABOLIC", false);
        }
        else if(airFlow.d_profile instanceof AirFlow.AtmosphericProf)
        {
            record.setValue("PROFILE", "ATMOSPHERIC", false);
            AirFlow.AtmosphericProf ap = (AirFlow.AtmosphericProf)airFlow.d_profile;
            record.setValue("PLE",ap.d_exponent,false);
            record.setValue("Z0",ap.d_origin,false);
        }

        // Only blowers carry species with their flow. The species arrays are added to the same
        // record as the flow keywords.
        if(blower)
        {
            //render any species injections
            renderSpecInjs(record,rampMap,surf,airFlow.d_rate.specInj);
        }
    }

    private void renderReaction(FDSRenderRecord record,
                                Map<String,Ramp> rampMap,
                                Surface surf,
                                Fuel.IReaction reaction)
    {
        // A material-based reaction takes its behaviour from the layer materials, so no heat
        // release or ignition keywords are written for it.
        if(reaction instanceof Fuel.MaterialReac) return;

        //if we're dealing with a fuel, we should only see manual reaction
        Fuel.ManualReac manReac = (Fuel.ManualReac)reaction;
        renderHeatRelease(record, rampMap, surf, manReac.d_heatRelease);

        record.setValue("HEAT_OF_VAPORIZATION", manReac.d_heatOfVap, true);

        // IGNITION_TEMPERATURE is written only for temperature-based ignition. For any other
        // ignition type the keyword is omitted.
        if(manReac.d_ignition instanceof Fuel.ManualReac.TemperatureIgnite)
        {
            Fuel.ManualReac.TemperatureIgnite ti = (Fuel.ManualReac.TemperatureIgnite)manReac.d_ignition;
            record.setValue("IGNITION_TEMPERATURE",ti.d_temperature,true);
        }
    }

    private void renderSurfComp(FDSRenderRecord record,
                                Map<String,Ramp> rampMap,
                                Surface surf,
                                SurfComposition surfComp)
    {
        record.setValue("TMP_INNER",surfComp.d_initInnerTemp,false);
        renderTimeFunc(record,d_nameMap,rampMap,surf.getName(),surfComp.d_tempRamp,"RAMP_T","TAU_T");
        renderBacking(record, surfComp.d_backing);

        //set multi dimension array property values
        FDSArray matlIDs = new FDSArray(FDS5Const.SURF_LAYER_DIMENSIONS);
        FDSArray matlMassFracs = new FDSArray(FDS5Const.SURF_LAYER_DIMENSIONS);
        // Thickness has one entry per layer, so it uses only the first dimension of the
        // layer/component grid.
        FDSArray thickness = new FDSArray<>(new int[]{FDS5Const.SURF_LAYER_DIMENSIONS[0]});

        // One index pair is reused for every cell: index[0] is the layer and index[1] is the
        // component within it.
        final int[] index = new int[2];

        for(int i=0; i < surfComp.d_layers.size(); ++i)
        {
            SurfComposition.SurfLayer layer = surfComp.d_layers.get(i);
            thickness.set(layer.d_thickness, new int[]{i});

            index[0] = i; //layer

            int j = 0;
            for(SurfComposition.SurfLayer.SurfComponent component : layer.getComponents())
            {
                // For example, the third component of the second layer is stored at {1,2} in both
                // the ID and mass-fraction arrays, which keeps the two arrays aligned.
                index[1] = j++; //material component

                matlMassFracs.set(component.d_massFraction, index);
                matlIDs.set(component.d_material.getName(), index);
            }
        }

        record.setValue("MATL_ID", matlIDs);
        record.setValue("MATL_MASS_FRACTION", matlMassFracs,false);
        record.setValue("THICKNESS", thickness);
    }

    /**
     * Names of the surfaces FDS defines itself. Surfaces with these names are never written out.
     */
    private static Set<String> s_fdsPredefNames = Sets.fromArrayHS(new String[]{"INERT","MIRROR","OPEN"});
}
