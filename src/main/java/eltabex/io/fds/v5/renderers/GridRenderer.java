package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class GridRenderer extends AFDS5Renderer
{
    /**
     * Count of meshes already rendered, which is the 0-based index of the mesh being rendered.
     */
    private int d_gridIx;
    /**
     * Set only when some grid does not sync its time step; then each syncing mesh has to state
     * SYNCHRONIZE itself. fillSingletonRecords must run before render for this to take effect.
     */
    private boolean d_writeSync;


    public GridRenderer()
    {
        d_gridIx = 0;
        d_writeSync = false;
    }


    public void
    getPyroTypes(Set<Class<? extends IPyroObject>> addPytHere)
    {
        addPytHere.add(Grid.class);
    }


    public void
    fillSingletonRecords(FDSRenderProps renderProps, SingletonRecords records,
            Collection<? extends IPyroObject> objs)
    {
        // With every grid syncing, or no grids at all, the TIME record is left untouched.
        boolean doSync = true;

        for(IPyroObject obj : objs) {
            Grid grid = (Grid) obj;
            if(!grid.syncTimeStep()) {
                doSync = false;
                break;
            }
        }

        if(!doSync) {
            d_writeSync = true;
            records.timeRec.setValue("SYNCHRONIZE", Boolean.valueOf(false), true);
        }
    }


    public boolean
    render(PrintWriter outFile, FDSRenderProps renderProps, IPyroObject pyroObj)
    {
        Grid grid = (Grid) pyroObj;

        writeMeshRecord(outFile, renderProps, grid);

        writeTRNRecords(outFile, renderProps, grid, "TRNX",
                        grid.getMinPoint().xu(), grid.getMaxPoint().xu(), grid.getXDivisions());

        writeTRNRecords(outFile, renderProps, grid, "TRNY",
                        grid.getMinPoint().yu(), grid.getMaxPoint().yu(), grid.getYDivisions());

        writeTRNRecords(outFile, renderProps, grid, "TRNZ",
                        grid.getMinPoint().zu(), grid.getMaxPoint().zu(), grid.getZDivisions());

        // the TRN* records use a 1-based mesh number
        d_gridIx++;

        return true;
    }


    private void
    writeMeshRecord(PrintWriter outFile, FDSRenderProps renderProps, Grid grid)
    {
        FDSRenderRecord meshRec = FDS5Const.newRenderRecord("MESH");
        
        meshRec.setValue("ID", grid.getName());

        meshRec.setValue("FYI", grid.getFYI(), false);
                        
        if(grid.syncTimeStep() && d_writeSync) {
            meshRec.setValue("SYNCHRONIZE", Boolean.valueOf(true), true);
        }
        
        renderColor(meshRec, true, grid.getColor(), "RGB", "COLOR", "TRANSPARENCY");
        
        // IJK is the cell count per axis, taken as the number of divisions on that axis.
        meshRec.setValue("IJK", new FDSArray(Integer.valueOf(grid.getXDivisions().length),
                                             Integer.valueOf(grid.getYDivisions().length),
                                             Integer.valueOf(grid.getZDivisions().length)));

        renderXB(meshRec, "XB", grid.getMinPoint(), grid.getMaxPoint());

        FDS5Renderer.writeRecords(outFile, renderProps, meshRec);
    }


    private void
    writeTRNRecords(PrintWriter outFile, FDSRenderProps renderProps,
                    Grid grid, String trnOrientKey,
                    UnitDouble min, UnitDouble max, UnitDouble[] divisions)
    {
        /*
           if grid is nonuniform, this method writes TRNX/Y/Z records for the grid.
           this method is called three times for each mesh:
                -x,+x / -y,+y / -z,+z
        */
        assert(divisions.length > 0);
        // Keeps release builds from reading dimensions[0] on an empty array.
        if( divisions.length <= 0 ) {
            return;
        }
        // silently ignore zero-division grids in release build
        
        double[] dimensions = new double[divisions.length];

        Unit lengthUnit = SIUS.getInstance().getLengthUnit();
        boolean allSame = true;
        for(int i = 0; i < divisions.length; i++) {
            dimensions[i] = divisions[i].getValue(lengthUnit);
            // Exact floating-point equality against the first cell; sizes that differ only by
            // rounding still count as nonuniform.
            if(dimensions[i] != dimensions[0]) {
                allSame = false;
            }
        }

        if(allSame) {
            return;
        }
        // grid is uniform; no TRNX records needed

        double minDbl = min.getValue(lengthUnit);
        // Example: min 0, max 3, cells [0.5, 0.5, 1, 1] gives uniformDim 0.75. The single record
        // written is CC 1.5 (2 × 0.75) and PC 1.0 (0.5 + 0.5). The last run writes no record.
        double uniformDim = (max.getValue(lengthUnit) - minDbl) / dimensions.length;
        // cell size the mesh would have if it were uniform
        double count = 1;

        double currentDimension = dimensions[0];
        // the dimension currently being "run-encoded"

        double currentCB = minDbl + currentDimension;
        // the physical boundary at the end of the cells seen so far. in trnRec this becomes PC

        double currentCC = minDbl;
        // the computational coordinate where the current run starts

        // each record written is a single line trn record:
        // [key] = TRNX, TRNY or TRNZ
        // CC = computational (uniform) coordinate of a run boundary
        // PC = physical coordinate of the same boundary

        for(int i = 1; i < dimensions.length; i++) {
            double dim = dimensions[i];
            
            // Runs are consecutive cells of equal size; a record is written only where the size
            // changes.
            if(dim == currentDimension) {
                count++;
            } else {
                double nextCC = currentCC + (count * uniformDim);
                
                FDSRenderRecord trnRec = FDS5Const.newRenderRecord(trnOrientKey);
                trnRec.setComment(grid.getName());
                trnRec.setValue("CC", new UnitDouble(nextCC, lengthUnit));
                trnRec.setValue("PC", new UnitDouble(currentCB, lengthUnit));
                trnRec.setValue("MESH_NUMBER", Integer.valueOf(d_gridIx+1));
                // TRN*/MESH_NUMBER is 1-based
                // d_gridIx is already set to appropriate count since it's
                // only incremented at end of render

                FDS5Renderer.writeRecords(outFile, renderProps, trnRec);

                // Starts the new run with the cell that ended the previous one, so count is 1, not
                // 0.
                count = 1;
                currentDimension = dim;
                currentCC = nextCC;
            }

            // Must come after the write so that PC is the physical end of the run just closed, not
            // of the current cell.
            currentCB += dim;
        }
    }
}
