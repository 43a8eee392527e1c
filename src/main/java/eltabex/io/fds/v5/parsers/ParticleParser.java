/*
 * Builds Particle objects from PART records whose NUMBER_INITIAL_DROPLETS is zero and provides the
 * static parsePartDesc that PartCloudParser also calls. process checks the name, builds the
 * description, checks for an existing object and only then adds the particle and its measurements.
 * parsePartDesc tries the tracer, water and fuel descriptions in that order and falls back to a
 * generic one. The non-tracer kinds are built from the same thermal, size-distribution, output and
 * colouring helpers and differ only in how their pyrolysis is read.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.ParticleQuantityMap;

import melvotra.units.UnitDouble;

/**
 * Handles namelist part
 *
 * Database objects entries:
 *  Particle (id)
 */
public class ParticleParser extends AFDS5Parser
{
    public ParticleParser(FDS5ParsingInfo pi) { super(pi); }

    @Override
    public void getRecordTypes(Set<String> namelist) { namelist.add("PART"); }

    @Override
    public void getUnsupportedFields(String namelist, Set<String> fields) {
        // Unsupported horizontal and vertical velocity
        fields.add("HORIZONTAL_VELOCITY");
        fields.add("VERTICAL_VELOCITY");
     }

    /**
     * Records with a non-zero NUMBER_INITIAL_DROPLETS return true here untouched, and
     * PartCloudParser returns at once on zero, so the two parsers split PART records by that
     * count.
     */
    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        // If 'initial droplets' is non zero, let cloud parser do it
        if (((Integer)rec.get("NUMBER_INITIAL_DROPLETS", true)) != 0) return true;

        // This is a big record describing a LOT of things.
        String id = (String)rec.get("ID", false);

        // A failed name check returns false before any description is parsed, so no particle is
        // built from this record.
        if (!checkName(rec, id)) return false;

        IParticleDesc d = parsePartDesc(getParsingInfo(), rec);

        Particle pt = new Particle(id, d);
        pt.setFYI(rec.getString("FYI", false));

        // The existence check needs the built Particle, so it comes after construction; any status
        // other than VALID is turned into the return value by convertToReturn before the part list
        // is touched.
        int status = existsStatus(rec, pt, Particle.class);
        if (status != VALID) return convertToReturn(status);

        getContainer().getPartList().taskAdd(pt).run();
        flagObjectAdded(pt);
        getMeasurementMap().addMeasurementsFor(pt);
        return true;
    }

    /**
     * Logic parses properties of a particle (this is a big mess, hopefully it isn't too broken)
     */
    public static IParticleDesc parsePartDesc(FDSParsingInfo pi, FDSParseRecord rec) throws FDSRecordFormatException {
        // The order sets precedence: MASSLESS and WATER both true gives a tracer, and WATER and
        // FUEL both true gives water. A GenericPartDesc is built only when none of the three flags
        // is set, so this never returns null.
        TracerPartDesc s;
        s = parseTracer(pi, rec); if (s != null) return s;
        WaterPartDesc w;
        w = parseWater(pi, rec);  if (w != null) return w;
        FuelPartDesc  f;
        f = parseFuel(pi, rec);   if (f != null) return f;
        GenericPartDesc g;
        g = parseGeneric(pi, rec);
        return g;
    }

    private static TracerPartDesc parseTracer(FDSParsingInfo pi, FDSParseRecord rec) throws FDSRecordFormatException {
        // Tracers read only colour and output settings; thermal, pyrolysis, size and
        // DROPLETS_PER_SECOND fields are ignored for them.
        if (rec.getBoolean("MASSLESS", true) == false) return null;
        Color c = parseColor(pi, rec, "RGB", "COLOR", null, true);
        Output o = parseOutput(rec);
        return new TracerPartDesc(c, o);
    }

    private static WaterPartDesc parseWater(FDSParsingInfo pi, FDSParseRecord rec) throws FDSRecordFormatException {
        // Water particles always have evaporation on, built from the melting and vaporization
        // temperatures and the heat of vaporization, with no vapour species.
        if (rec.getBoolean("WATER", true) == false) return null;
        return new WaterPartDesc(parseThermalProps(rec),
                                parsePyrolysisEvapRequired(rec),
                                parseSizeDist(pi, rec),
                                parseOutput(rec),
                                parseColoring(pi, rec),
                                rec.getInteger("DROPLETS_PER_SECOND", true));
    }

    private static FuelPartDesc parseFuel(FDSParsingInfo pi, FDSParseRecord rec) throws FDSRecordFormatException {
        // Fuel particles also need HEAT_OF_COMBUSTION; parseFuelPyrolysis throws
        // FDSRecordFormatException when it is missing, which aborts this record.
        if (rec.getBoolean("FUEL", true) == false) return null;
        return new FuelPartDesc(parseThermalProps(rec),
                                parseFuelPyrolysis(rec),
                                parseSizeDist(pi, rec),
                                parseOutput(rec),
                                parseColoring(pi, rec),
                                rec.getInteger("DROPLETS_PER_SECOND", true));
    }

    private static GenericPartDesc parseGeneric(FDSParsingInfo pi, FDSParseRecord rec) throws FDSRecordFormatException {
        // This is the only kind whose evaporation depends on EVAPORATE and whose vapour species
        // can come from SPEC_ID.
        return new GenericPartDesc(parseThermalProps(rec),
                                parseGenericPyrolysis(pi, rec),
                                parseSizeDist(pi, rec),
                                parseOutput(rec),
                                parseColoring(pi, rec),
                                rec.getInteger("DROPLETS_PER_SECOND", true));
    }

    private static ThermalProps parseThermalProps(FDSParseRecord rec) {
        return new ThermalProps(rec.getUnitDouble("DENSITY", true),
                                rec.getUnitDouble("SPECIFIC_HEAT", true),
                                rec.getUnitDouble("INITIAL_TEMPERATURE", true));
    }

    private static Pyrolysis parseGenericPyrolysis(FDSParsingInfo pi, FDSParseRecord rec) {
        UnitDouble meltingTemp = rec.getUnitDouble("MELTING_TEMPERATURE", true);

        Pyrolysis p;
        // With EVAPORATE false only the melting temperature is kept, and the vaporization fields
        // and SPEC_ID are not read.
        if (rec.getBoolean("EVAPORATE", true)) {
            ExSpec speciesVap;
            String specID = rec.getString("SPEC_ID", false);
            // A missing SPEC_ID and an unresolved one both leave the species null; only the
            // unresolved case adds a warning.
            if (specID == null)
                speciesVap = null;
            else {
                speciesVap = pi.findObject(ExSpec.class, specID);
                if (speciesVap == null) {
                    pi.addWarning(rec, String.format(Intl.__("Could not find SPEC with ID \"%s.\""), specID), Intl.__("Ignoring vaporization species."));
                   }
            }
            p = Pyrolysis.evapOn(meltingTemp,
                                rec.getUnitDouble("VAPORIZATION_TEMPERATURE", true),
                                rec.getUnitDouble("HEAT_OF_VAPORIZATION", true),
                                speciesVap);
        } else {
            p = Pyrolysis.evapOff(meltingTemp);
        }
        return p;
    }

    private static Pyrolysis parsePyrolysisEvapRequired(FDSParseRecord rec) {
        return Pyrolysis.evapOn(rec.getUnitDouble("MELTING_TEMPERATURE", true),
                                rec.getUnitDouble("VAPORIZATION_TEMPERATURE", true),
                                rec.getUnitDouble("HEAT_OF_VAPORIZATION", true),
                                null);
    }

    private static FuelPyrolysis parseFuelPyrolysis(FDSParseRecord rec) throws FDSRecordFormatException {
        UnitDouble heatOfCombustion = (UnitDouble)rec.get("HEAT_OF_COMBUSTION", true);
        if (heatOfCombustion == null) throw new FDSRecordFormatException(rec, Intl.__("Fuel particles must specify a heat of combustion."));

        Pyrolysis p = parsePyrolysisEvapRequired(rec);

        // The Pyrolysis built above only carries values: its three fields are copied into a
        // FuelPyrolysis together with the heat of combustion.
        return new FuelPyrolysis(p.d_meltingTemp, p.d_vapTemp, p.d_heatOfVap, heatOfCombustion);
    }

    /**
     * QUANTITIES takes precedence over RGB/COLOR. Each name is mapped through ParticleQuantityMap,
     * and unknown names are dropped with a warning, so a list of only unknown names still yields a
     * DropletColoring with no ids. Without QUANTITIES, a parsed colour gives ConstColoring and no
     * colour gives null.
     */
    private static IColoring parseColoring(FDSParsingInfo pi, FDSParseRecord rec) {
        // Is this droplet-based?

        if (rec.contains("QUANTITIES")) {
            List l = rec.getList("QUANTITIES", false);
            List<Integer> ids = new ArrayList<Integer>(l.size());
            for (Object o : l) {
                String s = (String)o;
                Integer p = ParticleQuantityMap.getPyroVal(s);
                if (p == null) {
                    pi.addWarning(rec, String.format(Intl.__("Unknown particle coloring quantity, %s."), s), Intl.__("Ignoring coloring quantity."));
                } else {
                    ids.add(p);
                }
            }
            return new DropletColoring(ids);
        } else {
            // Is this a color?
            Color c = parseColor(pi, rec, "RGB", "COLOR", null, false);
            if (c != null)
                return new ConstColoring(c);
            else
                return null;
        }
    }

    /**
     * DIAMETER is kept in both cases. MONODISPERSE selects a constant distribution; otherwise a
     * Rosin-Rammler one is built from GAMMA_D and the minimum and maximum diameters.
     */
    private static SizeDistribution parseSizeDist(FDSParsingInfo pi, FDSParseRecord rec) {
        UnitDouble diam = (UnitDouble)rec.get("DIAMETER", true);

        // diameter specifications
        boolean mono = (Boolean)rec.get("MONODISPERSE", true);
        SizeDistribution.Type t;
        if (mono)
            t = new SizeDistribution.Constant();
        else {
            // diameter distribution
            UnitDouble minDiam = (UnitDouble)rec.get("MINIMUM_DIAMETER", true);
            UnitDouble maxDiam = (UnitDouble)rec.get("MAXIMUM_DIAMETER", true);
            // The bounds are compared in metres, so values given in different units are ordered
            // correctly. For example, min 2 mm and max 1 mm are swapped to min 1 mm and max 2 mm
            // with a warning, while equal bounds are left alone.
            if (minDiam.getValue(SI.METER) > maxDiam.getValue(SI.METER)) {
                pi.addWarning(new FDSParseWarning(rec,
                                                    String.format(Intl.__("The maximum diameter is less than the minimum diameter (min=%1$s, max=%2$s)."), minDiam.toString(), maxDiam.toString()),
                                                    Intl.__("Switching minimum and maximum diameters.")));
                UnitDouble tmp = minDiam;
                minDiam = maxDiam;
                maxDiam = tmp;
              }

            double gamma = (Double)rec.get("GAMMA_D", true);
            t = new SizeDistribution.RosinRammler(gamma, minDiam, maxDiam);
          }

        return new SizeDistribution(diam, t);
      }

    private static Output parseOutput(FDSParseRecord rec) {
        return new Output(rec.getUnitDouble("AGE", true),
                          rec.getUnitDouble("DT_INSERT", true),
                          rec.getInteger("SAMPLING_FACTOR", true));
    }
}
