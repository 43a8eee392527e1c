/*
 * Dialog that lists the domain's meshes (Grid objects held by a GridList), with New, Rename and
 * Delete actions and a GridEditor that shows and commits the selected mesh. The constructor
 * disables every action; init(mgr, selection) binds the manager, and only then do actions enable.
 * Changes go through the domain's task manager. Commit imprints a copy built from the editor's
 * fields onto the original grid, the order spinner reorders the list, and New adds a mesh sized to
 * existing obstructions and devices when it is the first one. The alignment-test label is
 * recomputed after each init, commit and reorder.
 */
package eltabex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.managers.Util;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;

/**
 * Dialog that allows users to edit the properties of the
 * grids.
 * 
 *
 */
public class GridManagerDlg extends ManagerDlg<Grid, GridList>
{
    /*
	 * Private
	 * 	Members
	 */
    private final Action[] d_actions =
    { new NewAction(),
      new RenameAction<>(this, Intl.__("grid")),
      new DeleteAction()
    };

    /**
     * One editor instance is reused for whichever grid is selected and is handed to the base class
     * in init.
     */
    private final IEditor d_editor = new GridEditor();

    /**
     * Stays null until init. While it is null, updateActions disables all three actions.
     */
    private GridList d_mgr = null;

    public GridManagerDlg(JFrame parent)
    {
        super(parent, Intl.__("Edit Meshes"));
        // On each list selection change, focus moves to the editor's grid input panel.
        getList().addListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                ((GridEditor)d_editor).getGridPanel().giveFocus();
            }
        });
        // Runs before init, so d_mgr is still null and all three actions start disabled.
        updateActions();
	}

    /**
     * updates action enable/disable state
     */
    public void updateActions()
	{
		// enable/disable NEW action
		d_actions[0].setEnabled(d_mgr != null);

		// RENAME and DELETE are only enabled when an item is selected
		d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx()
				> -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx()
				> -1);
    }

    @Override
    protected Collection <? extends Grid> getModelColl(GridList manager)
    {
        // The list shows grids in the manager's collection order, which is also the order the
        // spinner and the alignment check use.
        return manager.toCollection();
    }

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		// Rename and Delete depend on there being a selection, so they are re-evaluated after the
		// base class handles the new selection.
		updateActions();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		super.update(o, arg);
	}

	public void init(GridList mgr, Grid initSelection)
	{
        // Stored first because updateActions, the rename action and the editor all read d_mgr. The
        // cast relies on index 1 of d_actions being the RenameAction.
        d_mgr = mgr;
        ((RenameAction) d_actions[1]).init(d_mgr);
        
		super.init( // initialize the guts of ManagerDlg
				d_mgr,
				d_editor,
				d_actions);
        // A null initial selection leaves the list as the base init set it. The updateActions call
        // after it then reflects whatever is selected.
        if (initSelection != null)
            getList().select(initSelection);

		updateActions();
    }

	/**
	 * Returns the length for the smallest grid cell that would fit into
	 * the described box, divided up according to 'n'
	 */
	private double getSmallCellLen(UnitPoint3D min, UnitPoint3D max,
	                               int nx, int ny, int nz)
	{
		// Both corners are read in max's unit. Example: box 0..10, 0..4, 0..2 with n = 5, 2, 2
		// gives shares of 2, 2 and 1, so the result is 1. A zero count yields an infinite or NaN
		// share, not an exception, because the division is in double.
		Unit U = max.getUnit();
		double x = (max.x(U) - min.x(U)) / nx;
		double y = (max.y(U) - min.y(U)) / ny;
		double z = (max.z(U) - min.z(U)) / nz;

		return Math.min(x, Math.min(y, z));
    }

	/*
	 * Nested Classes
     */
    private class NewMeshDlg extends guiDialog
    {
        private GridList d_gridMgr;
        private guiTextField d_name = null;
        
        public NewMeshDlg(GridList mgr)
        {
            super(Application.getApp().getActiveFrame(), 
                    Intl.__("New Mesh"), 9);
            d_gridMgr = mgr;
            // The name field starts with a name that Util.getUniqueName derives from the manager's
            // contents and the "MESH" prefix.
            d_name = new guiTextField(generateUniqueName());
            
            guiPanel pane = getDialogPane();
            
            pane.setLayout(new GridBagLayout());

			guiLabel lbl;
            lbl = new guiLabel(Intl.__("Mesh Name") + ":");
            GridBagUtil.add(pane, lbl, 0, 0, 1, 1,
                    0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_name, 1, 0, 1, 1,
                    0, 0, 6, 0);

        }
        
        @Override
        public boolean validateData()
        {
            // The base class checks run first; name checks happen only if they pass.
            if (!super.validateData())
                return false;
            
            String name = d_name.getText();
            
			// The duplicate-name test comes before the empty-name test. Either failure shows a
			// message and returns false.
			if (d_mgr.get(name) != null)
            {
				showMessageBox(Intl.__("Mesh name already in use.") + "\n"
					+ Intl.__("Each mesh must have a unique name."));
				requestFocusHack();
                return false;
            }
            else if (d_name.getText().length() < 1)
            {
				showMessageBox(Intl.__("You must name the mesh."));
				requestFocusHack();
                return false;
            }
            return true;
        }

        @Override
        public int doModal()
        {
            return super.doModal();
        }
        
        @Override
        public String getName(){ return d_name.getValue(); }

		private String generateUniqueName()
		{
			return Util.getUniqueName(d_mgr, "MESH");
		}

        private boolean nameInUse(String name)
        {
			if (d_mgr.get(name) != null)
				return true;
            
            return false;
        }
        
		/**
		 * Renders each list value as a Material's name in bold 11-point sans serif. A null value
		 * keeps the default rendering from the superclass call.
		 */
		protected class typeCBRenderer extends DefaultListCellRenderer
		{
			private Font d_normalFont;

			public typeCBRenderer()
			{
				super();
				d_normalFont = new Font("Sans Serif", Font.BOLD, 11);
			}

			@Override
			public Component getListCellRendererComponent(JList list, 
					Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);

				if ((Material) value == null)
					return this;

				setText(((Material) value).getName());
				setFont(d_normalFont);
				return this;
			}
        }
    }

    /**
     * Editor of properties for grids.
     * 
     *
     */
	public class GridEditor implements IEditor <Grid>, ChangeListener
	{
		/*
         * Private
		 *		 Members
		 */
		private final guiPanel d_editorPanel;
        private final guiTextField d_fyi;
        private final JSpinner d_spinner;
        private final guiCheckBox d_colorCB;
        private final ColorButton d_colorBtn;
        private final guiCheckBox d_syncCB;
        
		/**
		 * Holds the geometry inputs. On commit it supplies the freshly built grid whose values are
		 * imprinted onto the original.
		 */
		private final GridPanel d_panel = new GridPanel(); 

        private final guiLabel d_alignQ;
		
		public GridEditor()
		{
			d_editorPanel = new guiPanel(new GridBagLayout());
            d_fyi = new guiTextField();
            d_spinner = new JSpinner();
            // The spinner is given the preferred size of a one-letter button so it stays narrow.
            d_spinner.setPreferredSize(
                    new JButton("M").getPreferredSize());
            // Spinner changes reach stateChanged, which reorders meshes at once rather than
            // waiting for commit.
            d_spinner.addChangeListener(this);
            guiLabel spinnerLabel = 
                    new guiLabel(Intl.__("Order / Priority") + ":");
            d_colorCB = new guiCheckBox(Intl.__("Specify Color:"));
            d_colorBtn = new ColorButton();
            d_colorBtn.addObserver(d_editorPanel.getComm());
            d_syncCB = new guiCheckBox(Intl.__("Synchronize time step for tighter connection between meshes"));
            guiLabel alignQLabel = 
                    new guiLabel(Intl.__("Mesh Alignment Test:"));
            d_alignQ = new guiLabel();
            d_alignQ.setFont(d_alignQ.getFont().deriveFont(Font.BOLD));

            guiLabel fyiLabel = new guiLabel(Intl.__("Description:"));       
            
            int row = 0;
            GridBagUtil.add(d_editorPanel, fyiLabel, 0, row, 1, 1,
                    0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(d_editorPanel, d_fyi, 1, row, 5, 1,
                    0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
            ++row;
            GridBagUtil.add(d_editorPanel, spinnerLabel, 0, row, 1, 1,
                    0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(d_editorPanel, d_spinner, 1, row, 1, 1,
                    0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            ++row;
            GridBagUtil.add(d_editorPanel, d_colorCB, 0, row, 1, 1,
                    0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(d_editorPanel, d_colorBtn, 1, row, 1, 1,
                    0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            ++row;
            GridBagUtil.add(d_editorPanel, d_syncCB, 0, row, 2, 1,
            		0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            ++row;
            GridBagUtil.add(d_editorPanel, alignQLabel, 0, row, 1, 1,
                    0, 0, 12, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(d_editorPanel, d_alignQ, 1, row, 1, 1,
                    0, 0, 12, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            ++row;
            GridBagUtil.add(d_editorPanel, d_panel, 0, row, 3, 1, 
                    0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0);
            
            LinkStatus.link(d_colorCB, new Component[]{d_colorBtn});
            // Starts with no grid, so the panel is disabled and the description is blank.
            init(null);
		}
		
		@Override
		public void init(Grid grid)
		{
			// The editor is enabled only when a grid is given; the grid panel receives the grid
			// even when it is null.
			d_editorPanel.setEnabled(grid != null);
			
			d_panel.setValues(grid);
            // Cleared first so that a null grid leaves an empty description.
            d_fyi.setText("");
            if (grid != null)
            {
                d_fyi.setText(grid.getFYI());
                updateSpinner(grid);
                Color c = grid.getColor();
                d_colorCB.setSelected(c != null);
                if (c != null)
                    d_colorBtn.setColor(c);
                d_syncCB.setSelected(grid.syncTimeStep());
                updateAlignmentQuality(grid);
            }
            // Cleared after the fields are filled, so loading a grid is not counted as a user
            // edit.
            d_editorPanel.setModified(false);
		}

        /**
         * Copies the manager's grids in order and takes the validity code at this grid's index, so
         * the grid must be in d_mgr. Both failure codes use the same orange. Any other code leaves
         * the label unchanged.
         */
        private void updateAlignmentQuality(Grid grid)
        {
            List<Grid> gridL = new ArrayList<Grid>(d_mgr.toCollection());
            int ix = gridL.indexOf(grid);
            List validity = Validator.getValidity(gridL);
            
            // 0: valid, 1: cell alignment failure, 2: overlapping meshes
            switch ((Integer) validity.get(ix))
            {
                case 0:
                    d_alignQ.setForeground(new Color(0, 124, 36));
                    d_alignQ.setText(Intl.__("passed"));
                    break;
                case 1:
                    d_alignQ.setForeground(new Color(217, 128, 13));
                    d_alignQ.setText(Intl.__("failed, cell alignment"));
                    break;
                case 2:
                    d_alignQ.setForeground(new Color(217, 128, 13));
                    d_alignQ.setText(Intl.__("failed, overlapping meshes"));
                    break;
                default:
                    break;
            }
        }

        private void updateSpinner(Grid grid)
        {
            // The spinner shows a 1-based position and only allows moving one step either way.
            // Example: with 5 grids and the grid at index 2, the value is 3, min 2 and max 4. With
            // a single grid, min, value and max are all 1. Because the step is -1, the up arrow
            // moves the grid toward position 1.
            final int value = 
                    d_mgr.indexOf(grid) + 1;
            final int min = Math.max(1, value - 1);
            final int max = Math.min(d_mgr.size(), value + 1);
            
            d_spinner.setModel(new SpinnerNumberModel(
                    value, min, max, -1));
        }
		
		@Override
		public boolean isModified()
		{
			return d_editorPanel.isModified();
		}

		@Override
		public Grid commit(Grid grid)
		{
			// Checked only when assertions are enabled.
			assert(grid != null);

			/* Apply changes via a Task
			 */
			Grid orig = grid;
			// The panel builds a new grid. The original name is set on it by running the name task
			// directly, outside the task manager, so the imprint keeps the mesh's name.
			Grid imprinted = d_panel.getGrid();
			imprinted.taskSetName(orig.getName()).run();
            imprinted.setFYI(d_fyi.getText());
            // When the checkbox is off, null is stored, which init later reads as "no color
            // specified".
            imprinted.setColor(d_colorCB.isSelected()? d_colorBtn.getColor() : null);
            imprinted.setSyncTimeStep(d_syncCB.isSelected());
            
			PyroMod dom = d_mgr.getDomain();
			// All fields are set on the copy before this single task imprints them onto the
			// original under one "Apply Mesh Changes" label.
			dom.getTaskManager().exec(orig.taskImprint(imprinted), 
				Intl.__("Apply Mesh Changes"));

			d_editorPanel.setModified(false);
            // Geometry may have changed, so the alignment result is recomputed. The original
            // instance is returned, not the copy.
            updateAlignmentQuality(orig);
			return orig;
		}
		
		@Override
		public guiPanel getEditorPanel()
		{
			return d_editorPanel;
		}
		
		@Override
		public void addObserver(Observer o)
		{
			d_editorPanel.addObserver(o);
		}
		
		@Override
		public void removeObserver(Observer o)
		{
			d_editorPanel.removeObserver(o);
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Converts the 1-based spinner value to a 0-based list index. Example: a spinner value
            // of 2 becomes index 1.
            final int value = 
                    (Integer)d_spinner.getValue() - 1;
            
            // The grid to move is the one selected in the list, so a selection must exist when the
            // spinner changes.
            Grid grid = getList().getItem(getList().getSelectedIx());
            
            PyroMod dom = d_mgr.getDomain();
			dom.getTaskManager().exec(d_mgr.taskReorder(grid, value), 
				Intl.__("Reorder Meshes"));
            // The inherited d_edix is set to the new position before the list view is rebuilt from
            // the reordered manager.
            d_edix = value; 
            getList().updateModelView(d_mgr);
            
            // The spinner bounds are rebuilt around the new position, and alignment is rechecked
            // because the order changed.
            updateSpinner(grid);
            updateAlignmentQuality(grid);
        }
        
        public GridPanel getGridPanel()
        {
            return d_panel;
        }
	}

	/*
	 * Actions
	 */
    // creates a new grid
	private class NewAction extends guiAction
	{
		public NewAction()
		{
			super(Intl.__("New"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
            // If preSave returns false, no dialog is shown and nothing is created.
            if (!preSave())
                return;
            
            NewMeshDlg dlg = new NewMeshDlg(d_mgr);
			PyroMod dom = d_mgr.getDomain();
            
			if (dlg.doModal() == guiDialog.OK)
			{
                // By default the new grid is built from its name alone. It is replaced below only
                // when snapping applies.
                Grid newGrid = new Grid(dlg.getName());
                
                // special snapping behaviour for empty GridLists
                // with other objects already present in the domain
                if (d_mgr.size() == 0 && dom != null)
                {
                    FDSComposite obs = dom.getObstructions();
                    DeviceManager devices = dom.getDevices();
                    
                    // make sure we have something to snap to
                    if (obs.size() > 0 ||
                            devices.size() > 0)
                    {
                        UnitAABox bounds = obs.getBounds();
                        
                        // accumulate objects to generate bounds
                        for (IDevice device : devices)
                            bounds = bounds.add(device.getBounds());
                        
                        // we should still have a valid bounding box
                        if (bounds.isValid())
                        {
                            UnitPoint3D min = bounds.getMin();
                            UnitPoint3D max = bounds.getMax();
                            Unit unit = max.getUnit();
                            
                            double dx = max.x(unit) - min.x(unit),
                                   dy = max.y(unit) - min.y(unit),
                                   dz = max.z(unit) - min.z(unit);
                            // Each extent must exceed 0.01 in the bounds' unit; otherwise the
                            // default grid is kept.
                            final double eps = 0.01;
                            
                            // no point if it's going to be degenerate anyways
                            if (dx > eps && dy > eps && dz > eps)
                            {
                                // The cell edge is the smallest of dx/20, dy/20 and dz/6, so cells
                                // are near-cubic. Example: dx=10, dy=4, dz=3 gives 0.5, 0.2 and
                                // 0.5, so the length is 0.2 and the counts are 50, 20 and 15.
                                // Rounding means the counts may not divide each extent exactly.
                                double length = Math.min(
                                        dx / DEF_NX,
                                        Math.min(dy / DEF_NY, dz / DEF_NZ));
        
                                int nx = (int)Math.round(dx / length),
                                    ny = (int)Math.round(dy / length),
                                    nz = (int)Math.round(dz / length);
        
                                newGrid = new Grid(newGrid.getName(),
                                                   min, max,
                                                   nx, ny, nz);
                            }
                        }
                    }
                }
                // The new grid is added through the task manager, then selected in the refreshed
                // list. updateActions runs because a selection now exists.
                dom.getTaskManager().exec(d_mgr.taskAdd(newGrid), 
                                Intl.__("New Mesh"));
				getList().updateModelView(d_mgr);
				getList().select(newGrid);

                updateActions();
			}
		}
	}

    /**
     * These are the default cell counts used when sizing the first mesh; the z count is the
     * coarsest.
     */
    private static final int DEF_NX = 20;
    private static final int DEF_NY = 20;
    private static final int DEF_NZ = 6;
}
