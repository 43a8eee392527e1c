/*
 * The collection-level render splits its input into grids and statistics. Only when a solid
 * statistic is present does it compute per-grid clip results into d_gridBoundaries; it then hands
 * just the statistics to the base per-object loop. Gas statistics get one DEVC per statistic,
 * placed by the geometry's bounding box as XB. Solid statistics are placed at the centroid of the
 * first outside face of their grid, with IOR taken from that face's normal, and get one DEVC per
 * statistic per surface. Every ID goes through the name map under the "PROP" prefix.
 */
package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.geom.BoundsFunctions;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.io.fds.v5.common.GeomUtil;
import eltabex.io.fds.v5.common.StatisticMap;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.FilteredCollection;

/**
 * Renders a collection containing one or more {@link IMeasurementStat}
 * objects into a collection of &DEVC records.  When any
 * {@link SolidMsrStat} is present, the {@link Grid} boundaries are
 * generated first so the solid statistics can be placed on a grid face.
 */
public class StatisticsRenderer extends AFDS5Renderer
{
    public StatisticsRenderer(MeasurementMap msrMap,
                              FDSNameMap nameMap)
    {
        d_msrMap = msrMap;
        d_nameMap = nameMap;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> sink)
    {
        // Grids are requested only so they arrive in the collection as input for the boundary
        // calculation; they are filtered out before per-object rendering and are never written
        // themselves.
        sink.add(IMeasurementStat.class);
        sink.add(Grid.class);
    }

    @Override
    public boolean render(PrintWriter writer,
                          FDSRenderProps props,
                          Collection<? extends IPyroObject> objs)
    {
        // Build the list of grids...
        FilteredCollection<Grid> grids = new FilteredCollection<Grid>(objs, Grid.class);
        // Filter the measurement statistics
        Collection<IMeasurementStat> stats = new FilteredCollection<IMeasurementStat>(objs, IMeasurementStat.class);

        // Generate boundaries only when needed
        for (IMeasurementStat msr : stats)
        {
            if (msr instanceof SolidMsrStat)
            {
                // Boundaries are computed once from all the grids, and the loop stops at the first
                // solid statistic. Only solid statistics read this field, through getSolidLoc.
                d_gridBoundaries = Grid.generateGridBoundaries(grids, false);
                break;
            }
        }

        // Only the filtered statistics reach the per-object render below; grids are left out.
        return super.render(writer, props, stats);
    }

    @Override
    protected boolean render(PrintWriter writer,
                             FDSRenderProps props,
                             IPyroObject obj)
    {
        IMeasurementStat msr = (IMeasurementStat)obj;

        // Anything that is not a SolidMsrStat is treated as a GasMsrStat, and the cast throws for
        // any other type.
        if (msr instanceof SolidMsrStat)
        {
            return renderSolidStat(writer, props, (SolidMsrStat)msr);
        }
        else
        {
            assert msr instanceof GasMsrStat;
            return renderGasStat(writer, props, (GasMsrStat)msr);
        }
    }

    /**
     * Builds a DEVC that holds the ID, all four measurement key names including MATL_ID, and
     * STATISTICS. Callers then add the position: XB for gas statistics, or XYZ and IOR for solid
     * ones.
     */
    private FDSRenderRecord newStatRecord(String id,
                                          Measurement msr,
                                          String stat)
    {
        FDSRenderRecord rec = FDS5Const.newRenderRecord("DEVC");
        rec.setValue("ID", id);
        d_msrMap.renderMeasurement(rec,
                                   "QUANTITY",
                                   "PART_ID",
                                   "SPEC_ID",
                                   "MATL_ID",
                                   msr);
        rec.setValue("STATISTICS", stat);

        return rec;
    }

    private boolean renderGasStat(PrintWriter writer,
                                  FDSRenderProps props,
                                  GasMsrStat msr)
    {
        boolean rendered = false;

        UnitAABox geomBounds = msr.getGeom().getBounds();

        // One record is written per statistic ID, and an empty list returns false. A statistic
        // named probe with FDS statistic string S gives the base name probe_S before generateName
        // makes it unique.
        for (Integer statId : msr.getStats())
        {
            String stat = StatisticMap.getFDSVal(statId);
            String baseName = msr.getName() + "_" + stat;
            FDSRenderRecord rec = newStatRecord(d_nameMap.generateName("PROP", baseName),
                                                msr.getMeasurement(),
                                                stat);
            // The same bounding box from the measurement geometry is reused as XB for every
            // statistic of this object.
            renderAABox(rec, "XB", geomBounds);

            FDSRenderer.writeRecords(writer, props, rec);
            rendered = true;
        }

        return rendered;
    }

    private boolean renderSolidStat(PrintWriter writer,
                                    FDSRenderProps props,
                                    SolidMsrStat msr)
    {
        Grid grid = msr.getGrid();

        // Filled in by getSolidLoc
        UnitPoint3D pos = new UnitPoint3D(SI.METER);
        // pos is filled in as an output parameter. Integer.MAX_VALUE means the grid has no outside
        // face; the whole statistic is then skipped and false is returned.
        int ior = getSolidLoc(grid, pos);
        if (ior == Integer.MAX_VALUE)
        {
            return false;
        }

        boolean rendered = false;
        // With no surfaces there is a single pass with a null surface, so no SURF_ID is written
        // and names carry no surface part. Otherwise there is one pass per surface, OR-ed together
        // so the result is true if any record was written.
        if (msr.getSurfaces().size() == 0)
        {
            rendered |= renderSolidStat(writer,
                                        props,
                                        null,
                                        msr,
                                        pos,
                                        ior);
        }
        else
        {
            for (Surface surf : msr.getSurfaces())
            {
                rendered |= renderSolidStat(writer,
                                            props,
                                            surf,
                                            msr,
                                            pos,
                                            ior);
            }
        }

        return rendered;
    }

    private int getSolidLoc(Grid grid, UnitPoint3D pos)
    {
        // This relies on render(collection) having filled d_gridBoundaries with an entry for this
        // statistic's grid.
        assert d_gridBoundaries != null;

        Grid.GridClipResult boundaries = d_gridBoundaries.get(grid);
        assert boundaries != null;
        
        if (boundaries.d_facesOutside.isEmpty())
        {
            return Integer.MAX_VALUE;
        }

        // Only the first outside face is used; any further outside faces of the grid are ignored.
        BoundsFunctions.Face outside = boundaries.d_facesOutside.get(0);

        // Use the centroid of the first outside face as the location
        Point3d c = centroid(outside.d_points);
        // The centroid coordinates are tagged with Geometry.GEOM_LENGTH_UNIT, even though pos was
        // constructed in meters.
        pos.setX(new UnitDouble(c.x, Geometry.GEOM_LENGTH_UNIT));
        pos.setY(new UnitDouble(c.y, Geometry.GEOM_LENGTH_UNIT));
        pos.setZ(new UnitDouble(c.z, Geometry.GEOM_LENGTH_UNIT));

        // The normal's direction follows the winding of the face's first three points, and
        // GeomUtil.toFDSVec turns it into the integer IOR.
        Vector3d n = normal(outside.d_points);

        return GeomUtil.toFDSVec(n);
    }
    
    /**
     * Crosses the edges p1−p0 and p2−p0 and normalises the result. For example, (0,0,0), (1,0,0),
     * (0,1,0) give e0=(1,0,0) and e1=(0,1,0), so n=(0,0,1). At least three points are needed, and
     * only the first three are read.
     */
    private static Vector3d normal(Point3d... pts)
    {
        Vector3d e0 = new Vector3d();
        e0.sub(pts[1], pts[0]);

        Vector3d e1 = new Vector3d();
        e1.sub(pts[2], pts[0]);

        Vector3d n = new Vector3d();
        n.cross(e0, e1);
        n.normalize();

        return n;
    }

    /**
     * Averages all the vertices. For example, the square (0,0,0), (2,0,0), (2,2,0), (0,2,0) sums
     * to (4,4,0), and with s=0.25 the centroid is (1,1,0).
     */
    private static Point3d centroid(Point3d... pts)
    {
        Point3d c = new Point3d(0, 0, 0);
        for (Point3d pt : pts)
        {
            c.add(pt);
        }

        double s = 1.0 / pts.length;
        c.x *= s;
        c.y *= s;
        c.z *= s;

        return c;
    }

    private boolean renderSolidStat(PrintWriter writer,
                                    FDSRenderProps props,
                                    Surface surface,
                                    SolidMsrStat msr,
                                    UnitPoint3D pos,
                                    int ior)
    {
        boolean rendered = false;

        for (Integer statId : msr.getStats())
        {
            String stat = StatisticMap.getFDSVal(statId);
            // Names take the form msr_surface_stat, or msr_stat when there is no surface. For
            // example, probe with surface wall and statistic S gives probe_wall_S.
            String baseName = msr.getName();
            if (surface != null)
            {
                baseName += "_" + surface.getName();
            }
            baseName += "_" + stat;
            FDSRenderRecord rec = newStatRecord(d_nameMap.generateName("PROP", baseName),
                                                msr.getMeasurement(),
                                                stat);
            if (surface != null)
            {
                rec.setValue("SURF_ID", surface.getName());
            }
            // Every record for this statistic shares the same XYZ and IOR; records differ only in
            // ID, SURF_ID and STATISTICS.
            renderLoc(rec, "XYZ", pos);
            rec.setValue("IOR", ior);

            FDSRenderer.writeRecords(writer, props, rec);
            rendered = true;
        }

        return rendered;
    }

    private final MeasurementMap d_msrMap;
    private final FDSNameMap d_nameMap;

    /** Clip result per grid; generated only when solid statistics are present. */
    private Map<Grid, Grid.GridClipResult> d_gridBoundaries;
    
}
