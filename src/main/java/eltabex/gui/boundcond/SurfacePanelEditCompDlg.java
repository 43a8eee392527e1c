/*
 * Edits a surface layer's composition in a two-column table of mass fraction and material name,
 * with at most 20 rows and the material column offering the manager's names sorted by name. The
 * constructor fills the table from the given components. validateData checks the edited table for
 * blank cells, repeated materials and a mass fraction sum of one. getSurfComponent turns the rows
 * back into components by looking each material up by name.
 */
package eltabex.gui.boundcond;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.TableModel;

import eltabex.Intl;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.SurfComposition;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;

public class SurfacePanelEditCompDlg extends guiDialog {

	private guiTableEditor d_editor;
	private guiTable d_table;
	
	private final Collection<SurfComposition.SurfLayer.SurfComponent> d_surfComp;
	private final MaterialManager d_matMgr;
	
	/**
	 * Passed to setRowLimit, capping a composition at 20 components.
	 */
	private final int d_rowLimit = 20;
	
	public SurfacePanelEditCompDlg(Collection<SurfComposition.SurfLayer.SurfComponent> surfComp, MaterialManager matMgr) {
		super(Application.getApp().getActiveFrame(),Intl.__("Composition"),9);
		
		d_surfComp = surfComp;
		d_matMgr = matMgr;
		
		String[] headers = new String[] { Intl.__("Mass Fraction"),Intl.__("Material") };
		
		guiPanel dlgPane = this.getDialogPane();
		dlgPane.setLayout(new GridBagLayout());
		
		this.d_table = guiTableUtil.fixedColumnTable(headers,
				new Class[] { Double.class, String.class });
		this.d_table.setRowLimit(d_rowLimit);
		
		String[] matNames = new String[matMgr.size()];
		int i = 0;
		
		for(Material m : matMgr.sortByName()) {
			matNames[i++] = m.getName();
		}
		
		this.d_table.setColumnOptions(1,matNames);
		
		// Finish dialog UI
		this.d_editor = new guiTableEditor(d_table,30);
		this.d_editor.setPreferredSize(new Dimension(410,250));
		
		GridBagUtil.add(dlgPane,d_editor,0,0,2,1,0,0,0,0,1,1.0,1.0,17);
		d_editor.getTable().autoSizeColumns(200);

		this.loadData();
		this.setResizable(true);
		this.setMinimumSizeEnabled(true);
		this.loadPreferredSize("Dialog.size.x.ramp","Dialog.size.y.ramp");
		super.center();
	}
	
	/**
	 * Compares each row's material name with every earlier row, so any two rows naming the same
	 * material fail; with the 20-row limit this is at most 190 comparisons.
	 */
	private boolean noDuplicates(TableModel tm) {
		int rcnt = tm.getRowCount();
		
		for(int i = 0; i < rcnt; i++) {
			for(int j = 0; j < i; j++) {
				if(tm.getValueAt(i,1).equals(tm.getValueAt(j,1))) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private boolean massFracOne(TableModel tm) {
		
		int rcnt = tm.getRowCount();
		double sum = 0.0;
		
		for(int i = 0; i < rcnt; i++) {
			sum = sum + (Double)tm.getValueAt(i, 0);
		}
		// The sum must lie within 1e-6 of 1: for example 0.3 + 0.7 passes while 0.5 + 0.4 = 0.9
		// fails. An empty table sums to 0 and fails.
		if (sum < 0.999999 || sum > 1.000001) {
			return false;
		}
		
		return true;
	}
	
	private void loadData() {

		// A null collection leaves the table with no rows.
		if(d_surfComp == null) {
			return;
		}
		
		// Populate table from the stored components
		ResizableTableModel rtm = (ResizableTableModel)d_table.getModel();
		int row = 0;
		
		for(SurfComposition.SurfLayer.SurfComponent sc : d_surfComp) {
			rtm.insertRow(row++,new Object[] {
					sc.d_massFraction,
					sc.d_material.getName()
			});
		}
	}
	
	public boolean validateData() {
		if(!super.validateData()) {
			return false;
		}
		
		// Commits any cell still being edited so the checks see the value the user last typed.
		d_editor.getTable().commitEditing();
		TableModel tm = d_editor.getTable().getModel();
		
		/* Run all validation checks */
		// null values?
		if(guiTableUtil.containsNull(tm)) {
			showMessageBox(Intl.__("Error: Blank cell values are not permitted."));
			requestFocusHack();
			return false;
		}
		// duplicate materials?
		if(!noDuplicates(tm)) {
			showMessageBox(Intl.__("Error: Duplicate materials are not permitted."));
			requestFocusHack();
			return false;
		}
		// mass fraction sums to one
		if(!massFracOne(tm)) {
			showMessageBox(Intl.__("Error: Mass fraction must add up to 1"));
			requestFocusHack();
			return false;
		}

		return true;
	}
	
	public Collection<SurfComposition.SurfLayer.SurfComponent> getSurfComponent() {
		
		int rows = d_table.getRowCount();
		ArrayList<SurfComposition.SurfLayer.SurfComponent> result = new ArrayList<SurfComposition.SurfLayer.SurfComponent>(rows);
		
		for(int i = 0; i < rows; i++) {
			// Rows with a blank cell are skipped, and each material name is resolved through the
			// manager; with no complete rows the result is an empty list.
			if(d_table.getValueAt(i, 0) != null && d_table.getValueAt(i, 1) != null) {
				double mfValue = (Double)d_table.getValueAt(i,0);
				
				String str = (String)d_table.getValueAt(i,1);

				Material material = d_matMgr.get(str);

				result.add(new SurfComposition.SurfLayer.SurfComponent(mfValue, material));
			}
		}
		
		return result;
	}
}
