/*
 * Fills the container's SimParams from HEAD, MISC, TIME, DUMP and RADI records. process dispatches
 * on the record type to one private method per type. Each method writes values into sections of
 * the same SimParams (Time, Calculations, Environment, Misc, RadiationTransport, FileOutput,
 * Particles) and then flags that SimParams as added. MISC resolves SURF_DEFAULT through the
 * parsing info's surface lookup, so the named surface must already be findable there when that
 * record is processed. getUnsupportedFields reports the MISC and DUMP fields this parser does not
 * map.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpecList;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.measure.Measurement;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class SimParamsParser extends AFDS5Parser {

    public SimParamsParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }
    
    /**
     * These five types are exactly the ones dispatched in process.
     */
    public void getRecordTypes(Set<String> types) {
        types.add("HEAD");
        types.add("MISC");
        types.add("TIME");
        types.add("DUMP");
        types.add("RADI");
    }
    
    /**
     * Only MISC and DUMP list unsupported fields; every other record type adds nothing to the set.
     */
    public void getUnsupportedFields(String recordType, Set<String> fields) {
        if (recordType.equals("MISC")) {
            fields.add("ASSUMED_GAS_TEMPERATURE");
            fields.add("BNDF_DEFAULT");
            fields.add("CONDUCTIVITY");
            fields.add("H_FIXED");
            fields.add("MW");
            fields.add("NOISE");
            fields.add("RAMP_GX");
            fields.add("RAMP_GY");
            fields.add("RAMP_GZ");
            fields.add("SOLID_PHASE_ONLY");
            fields.add("THICKEN_OBSTRUCTIONS");
        } else if (recordType.equals("DUMP")) {
            fields.add("FLUSH_FILE_BUFFERS");
        }
    }
    
    public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
        // The types are compared by exact string equality, one branch per type registered in
        // getRecordTypes.
        if (record.getType().equals("HEAD"))
            return processHead(record);
        else if (record.getType().equals("MISC"))
            return processMisc(record);
        else if (record.getType().equals("TIME"))
            return processTime(record);
        else if (record.getType().equals("DUMP"))
            return processDump(record);
        else if (record.getType().equals("RADI"))
            return processRadi(record);
        // A type outside the five falls through here and returns true without changing anything.
        return true;
    }
    
    private boolean processHead(FDSParseRecord record) throws FDSRecordFormatException {
        // HEAD sets only the job title. An absent TITLE keeps the existing title, but the
        // SimParams is still flagged as added.
        SimParams simParams = getContainer().getSimParams();
        String title = record.getString("TITLE");
        if (title != null) simParams.setJobTitle(title);
        flagObjectAdded(simParams);
        return true;
    }
    
    private boolean processTime(FDSParseRecord record) throws FDSRecordFormatException {
        SimParams.Time timeParams = getContainer().getSimParams().getTime();

        timeParams.setInitTimeStep(record.getUnitDouble("DT", true));
        timeParams.setStartTime(record.getUnitDouble("T_BEGIN", true));
        // When both are present, TWFIN wins over T_END as the stop time.
        timeParams.setStopTime(record.contains("TWFIN") ? record.getUnitDouble("TWFIN", true) : record.getUnitDouble("T_END", true));
        timeParams.setWallIncrement(record.getInteger("WALL_INCREMENT", true));

        flagObjectAdded(getContainer().getSimParams());
        return true;
    }

    private boolean processMisc(FDSParseRecord record) throws FDSRecordFormatException {
        SimParams.Calculations calculations = getContainer().getSimParams().getCalculations();
        calculations.setCorrectBaroclinicTorque(record.getBoolean("BAROCLINIC", true));
        // CFL_MIN and CFL_MAX are passed together as one range, and VN_MIN and VN_MAX are handled
        // the same way below.
        calculations.setCflRange(record.getDouble("CFL_MIN", true), record.getDouble("CFL_MAX", true));
        calculations.setCsmag(record.getDouble("CSMAG", true));
        calculations.setCalcDNS(record.getBoolean("DNS", true));
        calculations.setCalcIsothermal(record.getBoolean("ISOTHERMAL", true));
        calculations.setPrandtlNum(record.getDouble("PR", true));
        calculations.setSchmidtNum(record.getDouble("SC", true));
        calculations.setGPFlameExtinction(record.getBoolean("SUPPRESSION", true));
        calculations.setVnRange(record.getDouble("VN_MIN", true), record.getDouble("VN_MAX", true));

        SimParams.Environment environment = getContainer().getSimParams().getEnvironment();
        // GVEC is optional. When present, its values are flattened into a three-element UnitDouble
        // array to build the gravity vector; when absent, gravity is left unchanged.
        FDSArray gvec = record.getArray("GVEC", true);
        if (gvec != null) {
            environment.setGravityAccel(new UnitPoint3D(gvec.toFlatArray(new UnitDouble[3])));
        }
        environment.setRelHumidity(record.getDouble("HUMIDITY", true));
        environment.setAtmLapseRate(record.getUnitDouble("LAPSE_RATE", true));
        environment.setAmbPressure(record.getUnitDouble("P_INF", true));
        environment.setAmbTemp(record.getUnitDouble("TMPA", true));

        UnitDouble u0 = record.getUnitDouble("U0", true);
        UnitDouble v0 = record.getUnitDouble("V0", true);
        UnitDouble w0 = record.getUnitDouble("W0", true);
        // All three velocity components are needed. If one is missing, the exception is thrown
        // after the calculations and the earlier environment values have already been written, so
        // those settings remain applied.
        if (u0 == null || v0 == null || w0 == null)
            throw new FDSRecordFormatException(record, Intl.__("Prevailing velocity must have three values."));
        environment.setAmbVel(new UnitPoint3D(u0, v0, w0));

        // POROUS_FLOOR and RADIATION are read from MISC but stored in the Particles and
        // RadiationTransport sections. The remaining radiation settings come from RADI.
        getContainer().getSimParams().getParticles().setPourousFloor(record.getBoolean("POROUS_FLOOR", true));

        getContainer().getSimParams().getRadiTransport().setRadiationOn(record.getBoolean("RADIATION", true));

        SimParams.Misc misc = getContainer().getSimParams().getMisc();
        // Without SURF_DEFAULT the default surface is left as it was. An ID that the parsing info
        // cannot find throws, quoting the ID.
        String defaultSurfId = record.getString("SURF_DEFAULT", true);
        if (defaultSurfId != null) {
            Surface surfDefault = getParsingInfo().findSurface(defaultSurfId);
            if (surfDefault == null)
                throw new FDSRecordFormatException(record, "The specified default surface, \"" + defaultSurfId + ",\" does not exist.");
            misc.setSurfDefault(surfDefault);
        }

        // TEXTURE_ORIGIN follows the same optional three-value pattern as GVEC.
        FDSArray texOriginArr = record.getArray("TEXTURE_ORIGIN", true);
        if (texOriginArr != null) {
            misc.setTextureOrigin(new UnitPoint3D(texOriginArr.toFlatArray(new UnitDouble[3])));
        }

        // The CO production setting is applied through a task that is run immediately.
        misc.taskSetPredictCOProd(record.getBoolean("CO_PRODUCTION", true)).run();
        String backgroundSpecies = record.getString("BACKGROUND_SPECIES", true);
        // A name that is not a key of ExSpecList.PREDEFINED only produces a warning and leaves the
        // background species unchanged. A known name is applied through a task run at once.
        if (!ExSpecList.PREDEFINED.containsKey(backgroundSpecies)) {
            addWarning(record, String.format(Intl.__("Unknown background species, %s."), backgroundSpecies), Intl.__("Using default background species."));
        } else {
            misc.taskSetBackgroundSpecies(backgroundSpecies).run();
        }
        

        flagObjectAdded(getContainer().getSimParams());
        return true;
    }
    
    private boolean processRadi(FDSParseRecord record) throws FDSRecordFormatException {
        SimParams.RadiationTransport radiTransport = getContainer().getSimParams().getRadiTransport();
        
        // Each RADI field is copied directly into the RadiationTransport section, with no
        // cross-field checks.
        radiTransport.setAngleIncrement(record.getInteger("ANGLE_INCREMENT", true));
        radiTransport.setIncludeExtraFuelBands(record.getBoolean("CH4_BANDS", true));
        radiTransport.setConstAbsorptionCoef(record.getUnitDouble("KAPPA0", true));
        radiTransport.setNumPolarAngles(record.getInteger("NMIEANG", true));
        radiTransport.setNumSolidAngles(record.getInteger("NUMBER_RADIATION_ANGLES", true));
        radiTransport.setRadCalcPathLen(record.getUnitDouble("PATH_LENGTH", true));
        radiTransport.setRadiativeLossFraction(record.getDouble("RADIATIVE_FRACTION", true));
        radiTransport.setAssumedRadSourceTemp(record.getUnitDouble("RADTMP", true));
        radiTransport.setTimeStepInc(record.getInteger("TIME_STEP_INCREMENT", true));
        radiTransport.setNonGrayGasAssumption(record.getBoolean("WIDE_BAND_MODEL", true));

        flagObjectAdded(getContainer().getSimParams());
        return true;
    }

    private boolean processDump(FDSParseRecord record) throws FDSRecordFormatException {
        SimParams.FileOutput fileOutput = getContainer().getSimParams().getFileOutput();
        // Each DUMP output interval and flag is copied straight into FileOutput, in the same
        // read-and-set style as the other sections.
        fileOutput.setLimitCSVColumns(record.getBoolean("COLUMN_DUMP_LIMIT", true));
        fileOutput.setDtBoundaryFile(record.getUnitDouble("DT_BNDF", true));
        fileOutput.setDtDeviceFiles(record.getUnitDouble("DT_DEVC", true));
        fileOutput.setDtHeatReleaseRateFiles(record.getUnitDouble("DT_HRR", true));
        fileOutput.setDtIsofFiles(record.getUnitDouble("DT_ISOF", true));
        fileOutput.setDtMassFiles(record.getUnitDouble("DT_MASS", true));
        fileOutput.setDtParticleFiles(record.getUnitDouble("DT_PART", true));
        fileOutput.setDtPlot3dFile(record.getUnitDouble("DT_PL3D", true));
        fileOutput.setDtProfileDumpInterval(record.getUnitDouble("DT_PROF", true));
        fileOutput.setDtRestartFile(record.getUnitDouble("DT_RESTART", true));
        fileOutput.setDtSliceFiles(record.getUnitDouble("DT_SLCF", true));
        fileOutput.setNumOutputFrames(record.getInteger("NFRAMES", true));
        fileOutput.setVisualize3dSmoke(record.getBoolean("SMOKE3D", true));
        fileOutput.setWriteSpeciesMassFile(record.getBoolean("MASS_FILE", true));
        fileOutput.setWritePlot3dXYZFile(record.getBoolean("WRITE_XYZ", true));
        

        // SMOKE3D_QUANTITY, with an optional SMOKE3D_SPEC_ID, is parsed into a Measurement. A null
        // result leaves the smoke quantity untouched.
        Measurement smoke3dQuantity = parseQuantity(record, "SMOKE3D_QUANTITY", null, "SMOKE3D_SPEC_ID", null, 0, Intl.__("Ignoring custom smoke."), false, false);
        if (smoke3dQuantity != null) {
            // A quantity that parses but fails isValidSmokeQuantity is reported by its raw name
            // and ignored rather than stored.
            if (!SimParams.FileOutput.isValidSmokeQuantity(smoke3dQuantity)) {
                addWarning(record, String.format(Intl.__("%s is not a valid Smoke3D quantity."), record.getString("SMOKE3D_QUANTITY")), Intl.__("Ignoring custom smoke."));
            } else {
                fileOutput.setSmokeQuantity(smoke3dQuantity);
            }
        }
        
        // MAXIMUM_DROPLETS arrives on the DUMP record but is stored in the Particles section, not
        // in FileOutput.
        getContainer().getSimParams().getParticles().setMaxParticlesPerMesh(record.getInteger("MAXIMUM_DROPLETS", true));

        flagObjectAdded(getContainer().getSimParams());
        return true;
    }
}
