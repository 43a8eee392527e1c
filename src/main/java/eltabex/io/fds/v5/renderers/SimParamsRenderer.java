/*
 * Spreads one SimParams object across the shared singleton records and writes nothing itself. The
 * job title goes to HEAD and the time window to TIME. Environment, calculation switches and
 * miscellaneous settings go to MISC. Output intervals, output flags and the particle limit go to
 * DUMP, and radiation details go to RADI. Point-valued settings become one three-element array
 * through setUP3DValue, and the smoke quantity goes through the shared MeasurementMap. Particle
 * and radiation settings are split between two records each, so one object fills several records
 * in a single pass.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.MeasurementMap;

import melvotra.units.UnitPoint3D;

/**
 * Fills the singleton records (&HEAD, &TIME, &MISC, &DUMP, &RADI)
 * from a SimParams object.
 */
public class SimParamsRenderer extends AFDS5Renderer
{
    /**
     * Used only for the optional SMOKE3D quantity near the end of fillSingletonRecords.
     */
    private final MeasurementMap d_msrMap;

    public SimParamsRenderer(MeasurementMap msrMap)
    {
        d_msrMap = msrMap;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> sink)
    {
        sink.add(SimParams.class);
    }

    @Override
    public void fillSingletonRecords(FDSRenderProps props,
                                     SingletonRecords records, 
                                     IPyroObject input)
    {
        // The cast assumes the input is the SimParams type registered in getPyroTypes.
        SimParams params = (SimParams)input;
        
        records.headRec.setValue("TITLE", params.getJobTitle(), false);

        final SimParams.Time time = params.getTime();
        records.timeRec.setValue("T_BEGIN", time.getStartTime(), false);
        records.timeRec.setValue("T_END", time.getStopTime(), false);
        records.timeRec.setValue("DT", time.getInitTimeStep(), false);
        records.timeRec.setValue("WALL_INCREMENT",
                          time.getWallIncrement(),
                          false);

        final SimParams.Environment env = params.getEnvironment();
        // Gravity is written as one GVEC array. The ambient velocity below is instead split into
        // separate U0, V0 and W0 scalar keys.
        setUP3DValue(records.miscRec, "GVEC", env.getGravityAccel());
        records.miscRec.setValue("HUMIDITY", env.getRelHumidity(), false);
        records.miscRec.setValue("LAPSE_RATE", env.getAtmLapseRate(), false);
        records.miscRec.setValue("P_INF", env.getAmbPressure(), false);
        records.miscRec.setValue("TMPA", env.getAmbTemp(), false);
        records.miscRec.setValue("U0", env.getAmbVel().xu(), false);
        records.miscRec.setValue("V0", env.getAmbVel().yu(), false);
        records.miscRec.setValue("W0", env.getAmbVel().zu(), false);

        final SimParams.Particles parts = params.getParticles();
        records.miscRec.setValue("POROUS_FLOOR",
                                 parts.isPourousFloor(),
                                 false);
                                    
        // Although it is a particle setting, the per-mesh particle limit goes to DUMP as
        // MAXIMUM_DROPLETS, while POROUS_FLOOR above goes to MISC.
        records.dumpRec.setValue("MAXIMUM_DROPLETS",
                                 parts.getMaxParticlesPerMesh(),
                                 false);

        final SimParams.Calculations calcs = params.getCalculations();
        records.miscRec.setValue("BAROCLINIC", calcs.isCorrectBaroclinicTorque(), false);
        // The CFL and VN ranges are read as arrays with the minimum at index 0 and the maximum at
        // index 1. An array shorter than two elements throws ArrayIndexOutOfBoundsException.
        records.miscRec.setValue("CFL_MIN", calcs.getCflRange()[0], false);
        records.miscRec.setValue("CFL_MAX", calcs.getCflRange()[1], false);
        records.miscRec.setValue("CSMAG", calcs.getCsmag(), false);
        records.miscRec.setValue("DNS", calcs.calcDNS(), false);
        records.miscRec.setValue("ISOTHERMAL", calcs.calcIsothermal(), false);
        records.miscRec.setValue("PR", calcs.getPrandtlNum(), false);
        records.miscRec.setValue("SC", calcs.getSchmidtNum(), false);
        records.miscRec.setValue("SUPPRESSION", calcs.getGPFlameExtinction(), false);
        records.miscRec.setValue("VN_MIN", calcs.getVnRange()[0], false);
        records.miscRec.setValue("VN_MAX", calcs.getVnRange()[1], false);

        SimParams.RadiationTransport radiTransport = params.getRadiTransport();
        // RADIATION is always written to MISC. The RADI keys are filled only when radiation is on;
        // otherwise the RADI record keeps only what its constructor gave it.
        records.miscRec.setValue("RADIATION",
                                 radiTransport.isRadiationOn(),
                                 false);
        if (radiTransport.isRadiationOn())
        {
            records.radiRec.setValue("ANGLE_INCREMENT",
                                     radiTransport.getAngleIncrement(),
                                     false);
            records.radiRec.setValue("CH4_BANDS",
                                     radiTransport.isIncludeExtraFuelBands(),
                                     false);
            records.radiRec.setValue("KAPPA0",
                                     radiTransport.getConstAbsorptionCoef(),
                                     false);
            records.radiRec.setValue("NMIEANG",
                                     radiTransport.getNumPolarAngles(),
                                     false);
            records.radiRec.setValue("NUMBER_RADIATION_ANGLES",
                                     radiTransport.getNumSolidAngles(),
                                     false);
            records.radiRec.setValue("PATH_LENGTH",
                                     radiTransport.getRadCalcPathLen(),
                                     false);
            records.radiRec.setValue("RADIATIVE_FRACTION",
                                     radiTransport.getRadiativeLossFraction(),
                                     false);
            records.radiRec.setValue("RADTMP",
                                     radiTransport.getAssumedRadSourceTemp(),
                                     false);
            records.radiRec.setValue("TIME_STEP_INCREMENT",
                                     radiTransport.getTimeStepInc(),
                                     false);
            records.radiRec.setValue("WIDE_BAND_MODEL",
                                     radiTransport.isNonGrayGasAssumption(),
                                     false);
        }

        final SimParams.FileOutput output = params.getFileOutput();

        // Every DUMP output interval and flag is copied unconditionally, with no checks on its
        // value.
        records.dumpRec.setValue("COLUMN_DUMP_LIMIT",
                                 output.isLimitCSVColumns(),
                                 false);
        records.dumpRec.setValue("DT_BNDF",
                                 output.getDtBoundaryFile(),
                                 false);
        records.dumpRec.setValue("DT_DEVC",
                                 output.getDtDeviceFiles(),
                                 false);
        records.dumpRec.setValue("DT_HRR",
                                 output.getDtHeatReleaseRateFiles(),
                                 false);
        records.dumpRec.setValue("DT_ISOF",
                                 output.getDtIsofFiles(),
                                 false);
        records.dumpRec.setValue("DT_MASS",
                                 output.getDtMassFiles(),
                                 false);
        records.dumpRec.setValue("DT_PART",
                                 output.getDtParticleFiles(),
                                 false);
        records.dumpRec.setValue("DT_PL3D",
                                 output.getDtPlot3dFile(),
                                 false);
        records.dumpRec.setValue("DT_PROF",
                                 output.getDtProfileDumpInterval(),
                                 false);
        records.dumpRec.setValue("DT_RESTART",
                                 output.getDtRestartFile(),
                                 false);
        records.dumpRec.setValue("DT_SLCF",
                                 output.getDtSliceFiles(),
                                 false);
        records.dumpRec.setValue("NFRAMES",
                                 output.getNumOutputFrames(),
                                 false);

        records.dumpRec.setValue("MASS_FILE",
                                 output.isWriteSpeciesMassFile(),
                                 false);
        records.dumpRec.setValue("WRITE_XYZ",
                                 output.isWritePlot3dXYZFile(),
                                 false);
        records.dumpRec.setValue("SMOKE3D",
                                 output.isVisualize3dSmoke(),
                                 false);

        // SMOKE3D_QUANTITY is written only when a smoke quantity is set. Null is passed for the
        // particle and material key names, so only the quantity and species keys are offered to
        // the map.
        if (output.getSmokeQuantity() != null)
        {
            d_msrMap.renderMeasurement(records.dumpRec,
                                       "SMOKE3D_QUANTITY",
                                       null,  // no particle ID
                                       "SMOKE3D_SPEC_ID",
                                       null,  // no material id
                                       output.getSmokeQuantity());
        }

        final SimParams.Misc misc = params.getMisc();
        // getSurfDefault() must return a surface; only its name is written.
        records.miscRec.setValue("SURF_DEFAULT", misc.getSurfDefault().getName(), false);
        setUP3DValue(records.miscRec, "TEXTURE_ORIGIN", misc.getTextureOrigin());
        records.miscRec.setValue("CO_PRODUCTION", misc.predictCOProd(), false);
        records.miscRec.setValue("BACKGROUND_SPECIES", misc.getBackgroundSpecies(), false);
        records.miscRec.setValue("RESTART", misc.getAndClearResume(), false);
    }
    
    /**
     * Packs the three components in x, y, z order into one FDSArray, so a point (1, 2, 3) becomes
     * a single key holding three values.
     */
    private static void setUP3DValue(FDSRenderRecord rec,
                                     String key,
                                     UnitPoint3D value)
    {
        rec.setValue(key,
                     new FDSArray(value.xu(), value.yu(), value.zu()),
                     false);
    }
}
