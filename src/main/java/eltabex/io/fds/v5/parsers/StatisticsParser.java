/*
 * Reads DEVC records that carry a STATISTICS field and turns them into solid-phase or gas-phase
 * measurement statistics. process checks the statistic name and quantity, then passes each record
 * to parseSolidStat or parseGasStat. Those methods file the statistic code under a key in one of
 * two maps, so records aimed at the same target merge their codes into one set. After all records
 * are read, done() builds one statistic object per key, names it from the record stored in that
 * key, and adds it to the container.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.StatisticMap;

import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;

public class StatisticsParser extends AFDS5Parser {

    // map for gathering data about parsed statistics
    private Map<SolidStatHash, Set<Integer>> d_solidStatMap
            = new HashMap<SolidStatHash, Set<Integer>>();

    /**
     * Gas-phase counterpart of d_solidStatMap, keyed by geometry and measurement; each value holds
     * the statistic codes requested for that key.
     */
    private Map<GasStatHash, Set<Integer>> d_gasStatMap
            = new HashMap<GasStatHash, Set<Integer>>();

    public StatisticsParser(FDS5ParsingInfo pi) {

        super(pi);

    }

    @Override
    public void getRecordTypes(Set<String> types) {

        types.add("DEVC");

    }


    @Override
    public void getUnsupportedFields(String recordType,
            Set<String> fields) {

        // don't know anything about any statistics fields

    }


    /**
     * Each path returns true, including those that skip the record with a warning; a DEVC without
     * STATISTICS is left alone here without any warning.
     */
    @Override
    protected boolean process(FDSParseRecord pr) throws FDSRecordFormatException {

        // get statistic
        String statName = (String) pr.get("STATISTICS", false);

        if (null == statName) {

            return true;

        }

        // An unknown statistic name gives a null code; that record alone is skipped with a
        // warning.
        Integer stat = StatisticMap.getPyroVal(statName);
        if (null == stat) {

                addWarning(pr,
                        String.format(Intl.__("Unrecognized statistic: %s"), statName),
                        Intl.__("Ignoring statistic."));
                return true;

            }

        // parse quantity -- restrict to ones allowed for solid/gas stats
        Measurement msreq = parseQuantity(
                pr,
                "QUANTITY",
                "PART_ID",
                "SPEC_ID",
                "MATL_ID",
                stat,
                Intl.__("Ignoring statistic."),
                true,
                false);

        // A null quantity skips the record; no further warning is added here.
        if (null == msreq) {

            return true;

        }


        // make sure it is allowed: solid (1) or gas (0) phase, and usable as a statistic
        if(!(msreq.getType() == Measurement.SOLID ||
            msreq.getType() == Measurement.GAS) ||
            ((msreq.getOutputTypes() & Measurement.DEVICE_1D) != Measurement.DEVICE_1D)) {

            addWarning(pr,
                    String.format(Intl.__("Statitistics can only be measured for solid and gas phase quantities.")),
                    Intl.__("Ignoring statistic."));
            return true;

        }


        // Only SOLID and GAS pass the check above, so every record that reaches the else branch is
        // gas phase.
        if (msreq.getType() == Measurement.SOLID) {

            // solid stat
            parseSolidStat(pr, msreq, stat);

        } else {
            // gas stat
            parseGasStat(pr, msreq, statName, stat);

        }

        return true;

    }


    /**
     * The region is XB when present; otherwise it is the bounds of the grid holding the XYZ point.
     * Codes that share an equal geometry and measurement go into one set.
     */
    private void parseGasStat(
            FDSParseRecord pr,
            Measurement msreq,
            String statName,
            int stat) throws FDSRecordFormatException {

        // build measurement geometry
        UnitPoint3D p[];

        if (pr.contains("XB")) {

            p = parseXB(pr, Intl.__("Gas-phase statistics"), "XB", true);

        } else {

            // get a grid containing point
            UnitPoint3D loc = parseLoc(pr, "DEVC", "XYZ", true);
            // The IOR value 0 is passed here, and getGridForPoint does not read it, so only the
            // location picks the grid.
            Grid grid = getGridForPoint(loc, 0);

            if (null == grid) {

                addWarning(pr, Intl.__("No grids could be found for measuring the statistic."),
                        Intl.__("Ignoring statistic."));
                return;

            }

            // get the grid XB
            p = new UnitPoint3D[2];
            p[0] = grid.getMinPoint();
            p[1] = grid.getMaxPoint();

        }

        // get the geometry
        GasMsrStat.IGeom geom;
        // Only this one code value builds a two-dimensional area geometry; every other code
        // measures over a box built from the same two corners.
        if (stat == 4194304) {
            // area statistic

            AARectangle rect = toRect(p);

            // A null from AARectangle.construct means the corners gave no rectangle, so the
            // statistic is dropped.
            if (null == rect) {

                addWarning(pr,
                        String.format(Intl.__("%s statistics must specify an area."), statName),
                        Intl.__("Ignoring statistic."));
                return;

            }

            geom = new GasMsrStat.AreaGeom(rect);

        } else {

            UnitAABox b = toBox(p);
            geom = new GasMsrStat.VolumeGeom(b);

        }

        // add to the map
        GasStatHash hash = new GasStatHash(pr, geom, msreq);

        // The map keeps the first key stored for an equal geometry and measurement, so that key's
        // record later gives the name and any warnings.
        Set<Integer> stats = d_gasStatMap.get(hash);

        if (null == stats) {

            stats = new HashSet<Integer>();
            d_gasStatMap.put(hash, stats);

        }

        stats.add(stat);

    }


    private AARectangle toRect(UnitPoint3D [] ps) {

        return AARectangle.construct(ps[0], ps[1]);

    }


    private UnitAABox toBox(UnitPoint3D [] ps) {

        return new UnitAABox(ps[0], ps[1]);

    }


    /**
     * The solid target is the grid that holds XYZ. Records sharing the same grid and Measurement
     * instances add their codes to one set.
     */
    private void parseSolidStat(
            FDSParseRecord pr,
            Measurement msreq,
            int stat) throws FDSRecordFormatException {
        UnitPoint3D loc = parseLoc(pr, "DEVC", "XYZ", true);
        Grid grid = getGridForPoint(loc, pr.getInteger("IOR", false));

        if (null == grid) {

            addWarning(pr, Intl.__("No grids could be found for measuring the statistic."),
                    Intl.__("Ignoring statistic."));
            return;

        }

        // add to the map
        SolidStatHash hash = new SolidStatHash(pr, grid, msreq);

        Set<Integer> stats = d_solidStatMap.get(hash);

        if (null == stats) {

            stats = new HashSet<Integer>();
            d_solidStatMap.put(hash, stats);

        }

        stats.add(stat);

    }


    /**
     * Returns the first grid, in container then grid-manager order, whose bounds hold the point,
     * with both ends included. A point on a face shared by two grids therefore goes to whichever
     * grid is visited first. Returns null when no grid holds it.
     */
    private Grid getGridForPoint(UnitPoint3D loc, Integer ior) {

        // search all meshes for a grid that contains the specified location

        Point3d p = loc.getValue(SI.METER);

        // Compares in metres, so points and grid bounds given in other units still line up.
        for (PyroMod pm : getParsingInfo().getSourceContainers()) {

            for (Grid grid : pm.getGridManager()) {

                Point3d min = grid.getMinPoint().getValue(SI.METER);
                Point3d max = grid.getMaxPoint().getValue(SI.METER);

                if (p.x >= min.x && p.x <= max.x &&
                    p.y >= min.y && p.y <= max.y &&
                    p.z >= min.z && p.z <= max.z) {

                    // TODO check IOR

                    return grid;

                }

            }

        }

        return null;

    }


    /**
     * Each statistic is added before the next one is named, so getName's uniqueness check sees
     * earlier names. Two keys with the same ID therefore end up with different names.
     */
    @Override
    protected void done() throws FDSRecordFormatException {

        // create solid stats
        for (Map.Entry<SolidStatHash, Set<Integer>> e : d_solidStatMap.entrySet()) {

            SolidStatHash hash = e.getKey();

            String name = getName(hash.rec);

            SolidMsrStat ss = new SolidMsrStat(name, hash.msr, hash.grid,
                Collections.EMPTY_LIST, e.getValue());
            // The add task runs at once rather than being queued, so the new name is taken before
            // the next entry is handled.
            getContainer().getMsrStatMgr().taskAdd(ss).run();
            flagObjectAdded(ss);

        }

        // create gas stats
        for (Map.Entry<GasStatHash, Set<Integer>> e : d_gasStatMap.entrySet()) {

            GasStatHash hash = e.getKey();

            String name = getName(hash.rec);
            // Unlike the solid case, gas stats take no empty list argument.
            GasMsrStat gs = new GasMsrStat(name, hash.msr, hash.geom,
                e.getValue());
            getContainer().getMsrStatMgr().taskAdd(gs).run();
            flagObjectAdded(gs);

        }

    }


    /**
     * Uses ID without the "_<statistic>" ending that StatisticsRenderer gives it, or a generated
     * name based on "STAT" when ID is absent. A clashing ID is renamed with a warning.
     */
    private String getName(FDSParseRecord pr) {

        // STATISTICS is present on every record that reaches this point, because process skips
        // records without it.
        String name = pr.getString("ID", false);
        String suffix = "_" + pr.getString("STATISTICS", false);

        // Example: ID "TEMP_MEAN" with STATISTICS "MEAN" gives suffix "_MEAN", and the name
        // becomes "TEMP". An ID equal to "_MEAN" fails the length check and is kept whole.
        if (null != name && name.endsWith(suffix) && name.length() > suffix.length()) {

            name = name.substring(0, name.length() - suffix.length());

        }

        if (null == name) {

            name = Util.getUniqueName(getContainer().getMsrStatMgr(), "STAT");

            addWarning(pr, Intl.__("Statistic has no name."),
                    String.format(Intl.__("Assigning name to \"%s.\""),
                    name));

        } else {

            // A name that is already free comes back unchanged, which is how the clash test below
            // works.
            String t_name = Util.getUniqueName(getContainer().getMsrStatMgr(), name);

            if (!t_name.equals(name)) {

                addWarning(pr, Intl.__("Statistic did not have a unique name."),
                        String.format(Intl.__("Changing name from \"%1$s\" to \"%2$s.\""),
                        name, t_name));

                name = t_name;

            }

        }

        return name;

    }


    /**
     * Map key for solid statistics. The record is carried only for naming and warnings, and it
     * takes no part in equality.
     */
    private static class SolidStatHash {

        final public FDSParseRecord rec;
        final public Grid grid;
        final public Measurement msr;


        public SolidStatHash(
                FDSParseRecord rec,
                Grid grid,
                Measurement msr) {

            this.rec = rec;
            this.grid = grid;
            this.msr = msr;

        }


        @Override
        public int hashCode() {
                return 
                    grid.hashCode() + msr.hashCode();

        }


        /**
         * Equality compares grid and measurement by reference, so two equal but separate
         * Measurement objects give separate statistics.
         */
        @Override
        public boolean equals(Object obj) {

            SolidStatHash h = (SolidStatHash) obj;
            return
                this.grid == h.grid &&
                this.msr == h.msr;

        }


    }

    /**
     * Map key for gas statistics. Like the solid key, it carries the record but leaves it out of
     * equality.
     */
    private static class GasStatHash {

        final public FDSParseRecord rec;
        final public GasMsrStat.IGeom geom;
        final public Measurement msr;


        public GasStatHash(
                FDSParseRecord rec,
                GasMsrStat.IGeom geom,
                Measurement msr) {

            this.rec = rec;
            this.geom = geom;
            this.msr = msr;

        }


        /**
         * Sums the two parts' hash codes, which keeps it consistent with equals comparing geometry
         * and measurement by value.
         */
        @Override
        public int hashCode() {
                return geom.hashCode() + 
                    msr.hashCode();

        }


        /**
         * Value equality on geometry means the same region coming from two records merges into one
         * statistic.
         */
        @Override
        public boolean equals(Object obj) {
            // parse records don't need to be equal
            GasStatHash h = (GasStatHash) obj;
            return
                this.geom.equals(h.geom) &&
                this.msr.equals(h.msr);

        }


    }

}
