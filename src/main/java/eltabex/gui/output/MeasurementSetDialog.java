/*
 * Shows every quantity of one output type from a measurement group as a checkbox table and lets
 * the user choose which of them a measurement set should output, optionally capped at a maximum
 * count. The inner table model keeps the checked state in a boolean array that lines up with the
 * sorted measurement array, and a map gives each measurement's row for reverse lookup. Every
 * checkbox change recounts the checked rows and recolours the counter label, and validateData
 * blocks acceptance above the cap. saveValues turns the checked rows into an undoable task run
 * through the application's task manager.
 */
package eltabex.gui.output;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import static eltabex.Intl.__;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.AMeasurementSet;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiTable;
import melvotra.util.AUndoableTask;

/**
 * A dialog that presents a table of measurements from which to choose a subset.
 */
public class MeasurementSetDialog extends guiDialog {
	/**
	 * Measurement set being edited; the model's loadValues reads it, and the undoable task in
	 * saveValues replaces its list.
	 */
	private final AMeasurementSet d_measurementSet;
	private final MeasurementTableModel d_model;
	
	private final guiTable d_tEnabledQuantities;
	private final JScrollPane d_spEnabledQuantities;
	private final JButton d_bClearSelection;
	private final guiLabel d_lNumberQuansChosen;
	/**
	 * Upper limit on checked rows; Integer.MAX_VALUE means no limit, and then the separator title
	 * and the counter leave the maximum out.
	 */
	private final int d_maxQuantities;
	/**
	 * Count of checked rows, recomputed from the table by updateNumQuansSelected rather than
	 * adjusted one change at a time.
	 */
	private int d_iNumQuansSelected;
	/**
	 * Preference keys passed to loadPreferredSize at construction and to savePreferredSize when
	 * doModal returns, so the dialog reopens at its last size.
	 */
	private final String d_prefSizeX, d_prefSizeY;

    public MeasurementSetDialog(JFrame parent, String title, Measurements msrGroup,
    		AMeasurementSet msrSet, int maxQuantities, String prefSizeX, String prefSizeY) {
    	super(parent, title, 9);
    	
    	d_measurementSet  = msrSet;
    	d_maxQuantities = maxQuantities;
    	d_prefSizeX = prefSizeX;
    	d_prefSizeY = prefSizeY;
    	
    	guiPanel contentPane = getDialogPane();
    	contentPane.setLayout(new GridBagLayout());
    	int gridy = 0;
    	
    	d_iNumQuansSelected = 0;
    	
    	// The model must exist before the table; its constructor only reads the group, while the
    	// recount that needs the table and label is not reached until loadValues at the end.
    	d_model = new MeasurementTableModel(msrGroup, msrSet.getOutputType());
        d_tEnabledQuantities = new guiTable(d_model, 0);
        d_tEnabledQuantities.setCellSelectionEnabled(false);
        d_tEnabledQuantities.setShowVerticalLines(false);
        d_spEnabledQuantities = new JScrollPane(d_tEnabledQuantities);
        
        d_bClearSelection = new JButton(__("Clear Selection"));
        d_bClearSelection.addActionListener(new ClearSelectionListener());
        
        String sepTitle = (maxQuantities < Integer.MAX_VALUE)?
        		String.format(__("Quantities to Output (Choose no more than %d)"), d_maxQuantities) :
        		String.format(__("Quantities to Output"));
        TitleSeparator enabledQuantitiesSep = new TitleSeparator(sepTitle);
        
        d_lNumberQuansChosen = new guiLabel(__("0 Quantities Chosen"));
        d_lNumberQuansChosen.setForeground(Color.BLUE);
       
        d_tEnabledQuantities.autoSizeColumns(true, 200);
        // After auto-sizing, the checkbox column's maximum is pinned to its preferred width, so
        // extra width on resize goes to the description column.
        TableColumn boolCol = d_tEnabledQuantities.getColumnModel().getColumn(0);
        boolCol.setMaxWidth(boolCol.getPreferredWidth());
        
        GridBagUtil.add(contentPane, enabledQuantitiesSep, 0, gridy++, 10, 1, 0, 6, 6, 12);
        GridBagUtil.add(contentPane, d_spEnabledQuantities, 0, gridy++, 10, 1, 0, 18, 6, 12,
        		GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.WEST);
        JPanel southPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 0));
        southPane.add(d_lNumberQuansChosen);
        southPane.add(d_bClearSelection);
        GridBagUtil.add(contentPane, southPane, 0, gridy++, 10, 1, 0, 12, 6, 12,
        		GridBagConstraints.NONE, 1.0, 0.0, GridBagConstraints.CENTER);
        
        // Must come after the table and counter label exist, because loading ends with a recount
        // that writes to both.
        loadValues();

        setResizable(true);
        setMinimumSizeEnabled(true);
        loadPreferredSize(prefSizeX, prefSizeY);
    }
    
    protected String getTaskDesc() {
    	return __("Save Quantities");
    }
    
    public int doModal() {
	    // The size is stored only after the modal call returns, capturing the size the user left
	    // the dialog at, whatever the return value.
	    int retVal = super.doModal();
	    savePreferredSize(d_prefSizeX, d_prefSizeY);
	    return retVal;
    }
    
    /**
     * Counts checked rows straight from the table; with a cap of 5, six checked rows show an error
     * box and return false before the superclass checks run.
     */
    public boolean validateData() {
    	int enabledCount = 0;
        for (int i = 0; i < d_tEnabledQuantities.getRowCount(); i++) {
        	if(((Boolean)d_tEnabledQuantities.getValueAt(i, 0)).booleanValue())
        		enabledCount++;
        }
        
        if(enabledCount > d_maxQuantities) {
    		JOptionPane.showMessageDialog(
    				this, 
    				String.format(__("Please choose no more than %d quantities."), d_maxQuantities),
    				__("Error"),
    				JOptionPane.ERROR_MESSAGE);
    		return false;
        }
    	
    	return super.validateData();
    }
    
    /**
     * Updates the model with data stored in the simulation model. Call on preparing to make
     * changes.
     */
    public void loadValues() {
    	d_model.loadValues();
    }
    
    /**
     * Updates the simulation model with the revised data stored in the dialog box. Call on
     * user acceptance to commit made changes.
     */
    public void saveValues() {
    	d_model.saveValues();
    }
    
    /**
     * Example with a cap of 5: six checked rows set the label to "6/5 Quantities Chosen" in red,
     * four give "4/5 Quantities Chosen" in blue.
     */
    private void updateNumQuansSelected() {
    	d_iNumQuansSelected = 0;
        for (int i = 0; i < d_tEnabledQuantities.getRowCount(); i++) {
        	if(((Boolean)d_tEnabledQuantities.getValueAt(i, 0)).booleanValue())
        		d_iNumQuansSelected++;
        }
        if(d_iNumQuansSelected > d_maxQuantities)
        	d_lNumberQuansChosen.setForeground(Color.RED);
        else
        	d_lNumberQuansChosen.setForeground(Color.BLUE);
        
        String msg = (d_maxQuantities < Integer.MAX_VALUE) ?
        		String.format(__("%d/%d Quantities Chosen"), d_iNumQuansSelected, d_maxQuantities) :
        		String.format(__("%d Quantities Chosen"), d_iNumQuansSelected);
        d_lNumberQuansChosen.setText(msg);
    }
	
    protected boolean isMsrSelected(Measurement msr) { return d_model.isMsrSelected(msr); }
    
    /**
     * Hook called after every checkbox change; it does nothing here, so a subclass may override it
     * to react to the new selection.
     */
    protected void updateSelection() {}
    
    private void clearSelection() {
        for (int i = 0; i < d_tEnabledQuantities.getRowCount(); i++) {
        	d_tEnabledQuantities.setValueAt(Boolean.FALSE, i, 0);
        }
        // The model's setValueAt fires no table change event, so the table is refreshed here for
        // the cleared boxes to be redrawn.
        d_tEnabledQuantities.updateUI();
        d_iNumQuansSelected = 0;
        updateNumQuansSelected();
    }
    
    /**
     * Rows follow the sorted measurement order: d_enableStatus[i] is the checkbox of
     * d_availMsr[i], and d_ixMap maps each measurement back to i.
     */
    private class MeasurementTableModel extends AbstractTableModel {
    	private final Map<Measurement, Integer> d_ixMap;
    	private final Measurement[] d_availMsr;
    	private final boolean[] d_enableStatus;

		public MeasurementTableModel(Measurements msrGroup, int outputType) {
			Collection<Measurement> msrCol = msrGroup.getQuantities(outputType);
			msrCol = Measurements.sort(msrCol);
			d_availMsr = msrCol.toArray(new Measurement[msrCol.size()]);
			
			d_ixMap = new HashMap<Measurement, Integer>();
			int i = 0;
			for(Measurement m : d_availMsr)
				d_ixMap.put(m, i++);
			
			d_enableStatus = new boolean[d_availMsr.length];
			Arrays.fill(d_enableStatus, false);
		}
    	
		protected boolean isMsrSelected(Measurement msr) {
    		// The measurement must be one of the table's rows, since the map result is unboxed
    		// straight into an index.
    		int ix = d_ixMap.get(msr);
    		return d_enableStatus[ix];
    	}
		
		/**
		 * Only sets flags to true for measurements already in the set; other rows keep their
		 * current value, which is false right after construction.
		 */
		public void loadValues() {
			for (Measurement msr : d_measurementSet.getMeasurements()) {
				int ix = d_ixMap.get(msr);
				d_enableStatus[ix] = true;
			}
			updateNumQuansSelected();
		}
		
		public void saveValues() {
			// Checked rows are collected in table order, so the saved list follows the sorted
			// order rather than the set's previous order.
			final List<Measurement> measurements = new ArrayList<Measurement>(5);
			for (int i = 0; i < getRowCount(); i++) {
	        	if(((Boolean)getValueAt(i, 0)).booleanValue()) {
	        		measurements.add(d_availMsr[i]);
	        	}
	        }
			
			EltaBex.getApp().getMediator().getTaskManager().exec(new AUndoableTask() {
				private List<Measurement> d_oldMeasurements;
				
				public void undo() {
					d_measurementSet.setMeasurements(d_oldMeasurements);
				}
				
				public void run() {
					// The previous list is copied when the task runs, not when it is built, so
					// undo restores the state that existed just before this change.
					d_oldMeasurements = new ArrayList<Measurement>(d_measurementSet.getMeasurements());
					d_measurementSet.setMeasurements(measurements);
				}
			}, getTaskDesc());
		}
		
		public int getColumnCount() { return 2; }
		public int getRowCount() { return d_availMsr.length; }
		
		public String getColumnName(int i) {
			switch(i) {
				case 0: return __("Output");
				case 1: return __("Quantity");
				default: return null;
			}
		}
		
		public Class getColumnClass(int i) {
			switch(i) {
				case 0: return Boolean.class;
				default: return String.class;
			}
		}
		
		public boolean isCellEditable(int rowIx, int colIx) {
			return colIx == 0;
		}
		
		public Object getValueAt(int rowIx, int colIx) {
			switch(colIx) {
				case 0: return d_enableStatus[rowIx];
				case 1: return d_availMsr[rowIx].getDescription();
				default: return null;
			}
		}
		
		public void setValueAt(Object aValue, int rowIx, int colIx) {
			// A null value is ignored; each accepted checkbox change refreshes the counter at once
			// and then calls the selection hook.
			if(colIx == 0 && aValue != null) {
				d_enableStatus[rowIx] = ((Boolean)aValue).booleanValue();
				updateNumQuansSelected();
				updateSelection();
			}
		}
    }
    
    private class ClearSelectionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			clearSelection();
		}
    }
}
