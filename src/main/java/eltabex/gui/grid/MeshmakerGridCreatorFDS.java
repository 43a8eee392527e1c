package eltabex.gui.grid;

import java.util.Observer;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;

import melvotra.gui.Comm;
import melvotra.gui.table.ResizableTableModel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Meshmaker creator for FDS meshes: the cell sizes of each axis, in the length unit of the grid
 * panel, must add up to the mesh boundary given there.
 */
public class MeshmakerGridCreatorFDS extends MeshmakerGridCreator {

    private static final String[] AXES = { "X", "Y", "Z" };

    private final GridPanel d_gp;

    // forwards table edits to observers
    private final Comm d_comm = new Comm();

    public MeshmakerGridCreatorFDS(GridPanel gp) {
        d_gp = gp;
        d_table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                d_comm.touch(d_table);
            }
        });
    }

    public void addObserver(Observer o) {
        d_comm.addObserver(o);
    }

    public void deleteObserver(Observer o) {
        d_comm.deleteObserver(o);
    }

    /**
     * Besides the table checks, the cells of each axis must span the mesh boundary.
     */
    public boolean validateData() {
        if (!super.validateData())
            return false;
        calcCellSizes();
        double[][] cells = { d_XCells, d_YCells, d_ZCells };
        for (int axis = GridPanel.X; axis <= GridPanel.Z; ++axis) {
            double meshDim = 0;
            for (double size : cells[axis])
                meshDim += size;
            double modelDim = d_gp.getMax(axis) - d_gp.getMin(axis);
            if (Math.abs(meshDim - modelDim) > TOL) {
                showDimensionError(AXES[axis], meshDim, modelDim, TOL);
                return false;
            }
        }
        return true;
    }

    public Grid createGrid(UnitPoint3D min, UnitPoint3D max) {
        calcCellSizes();
        Unit unit = d_gp.getUnit();
        return new Grid("Mesh", min, max,
                        toDivisions(d_XCells, unit), toDivisions(d_YCells, unit),
                        toDivisions(d_ZCells, unit));
    }

    private static UnitDouble[] toDivisions(double[] sizes, Unit unit) {
        UnitDouble[] divs = new UnitDouble[sizes.length];
        for (int i = 0; i < sizes.length; ++i)
            divs[i] = new UnitDouble(sizes[i], unit);
        return divs;
    }

    /**
     * Fills the table with one row per run of equal cell sizes along each axis; a null grid
     * leaves it empty.
     */
    public void setValues(Grid grid) {
        clearTable();
        if (grid == null)
            return;
        ResizableTableModel rtm = (ResizableTableModel)d_table.getModel();
        Unit unit = d_gp.getUnit();
        UnitDouble[][] divs = { grid.getXDivisions(), grid.getYDivisions(), grid.getZDivisions() };
        for (int axis = GridPanel.X; axis <= GridPanel.Z; ++axis) {
            double[] sizes = new double[divs[axis].length];
            for (int i = 0; i < sizes.length; ++i)
                sizes[i] = divs[axis][i].getValue(unit);
            for (MeshmakerEntry e = buildEntryList(sizes, 0, null, null); e != null; e = e.next)
                rtm.insertRow(rtm.getRowCount(), new Object[] { AXES[axis], e.numCells, e.value });
        }
    }
}
