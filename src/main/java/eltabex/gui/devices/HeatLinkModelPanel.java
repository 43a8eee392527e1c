/*
 * Edits one HeatLinkModel: a read-only name, a description, an initial temperature enabled by a
 * checkbox, an activation temperature and a response time index. Units come from the application's
 * unit system. init copies a model into the fields and enables the panel only for a non-null
 * model. commit writes the fields back through save, clears the task manager's history and resets
 * the modified flag. The constructor loads a blank model and then disables itself, so the panel
 * starts inactive until the owning dialog calls init with a real model.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagLayout;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;

public class HeatLinkModelPanel extends guiPanel implements IEditor<HeatLinkModel> {
	
	private final HeatLinkModelMgr d_heatLMMgr;
	private final guiDialog d_parent;
	
	private final UnitSystem d_currentUS;
	
	/**
	 * The checkbox decides whether an initial temperature is saved at all. LinkStatus.link below
	 * ties the field and its unit label to it.
	 */
	private final guiCheckBox d_initTempCB;
	private final guiConstUnitDoubleField d_initTemp;
	private final guiConstUnitDoubleField d_activTemp;
	private final guiConstUnitDoubleField d_respTimeInd;
	private final guiTextField d_name;
	private final guiTextField d_fyi;
	
	public HeatLinkModelPanel(guiDialog parent) {
		EltaBex app = EltaBex.getApp();
		d_heatLMMgr = app.getMediator().getHeatLinkModels();
		d_currentUS = app.getUnitSystem();
		
		d_parent = parent;
		
		d_name = new guiTextField();
		// The name is shown but not editable here, and save never writes it.
		d_name.setEditable(false);
		
		d_fyi = new guiTextField();
		
		setLayout(new GridBagLayout());
		int  ix = 0;
		
		d_initTempCB = new guiCheckBox("" + Intl.__("Initial Temperature") + ":");
		
		// Units are read from the unit system once, at construction. The unit labels below take
		// their text from these fields.
		d_initTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
		d_activTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
		d_respTimeInd = new guiConstUnitDoubleField(d_currentUS.getRtiUnit());
		
		guiLabel activTempLbl = new guiLabel("" + Intl.__("Activation Temperature") + ":");
		guiLabel rtiLbl = new guiLabel("" + Intl.__("Response Time Index") + ":");

		guiLabel initTempUnitLabel   = new guiLabel(d_initTemp.getUnit().toString());
		guiLabel activTempUnitLabel  = new guiLabel(d_activTemp.getUnit().toString());
		guiLabel respTimeUnitLabel   = new guiLabel(d_respTimeInd.getUnit().toString());
		
		setLayout(new GridBagLayout());
		GridBagUtil.add(this, new guiLabel("" + Intl.__("Heat Detector Model ID") + ":"),  0, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, d_name,                                                1, ix, 3, 1, 0, 0, 6, 1, 2, 1.0, 0.0, 17);
		ix++;
		GridBagUtil.add(this, new guiLabel("" + Intl.__("Description") + ":"),            0, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, d_fyi,                                                 1, ix, 3, 1, 0, 0, 6, 1, 2, 1.0, 0.0, 17);
		ix++;
		GridBagUtil.add(this, d_initTempCB,   0, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, d_initTemp,     1, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, initTempUnitLabel, 2, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		ix++;
		GridBagUtil.add(this, activTempLbl,         0, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, d_activTemp,        1, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, activTempUnitLabel,   2, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		ix++;
		GridBagUtil.add(this, rtiLbl,        0, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, d_respTimeInd,        1, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(this, respTimeUnitLabel, 2, ix, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		ix++;
		GridBagUtil.addGlue(this);
		
		LinkStatus.link(d_initTempCB, new Component[] { d_initTemp });
		LinkStatus.link(d_initTempCB, new Component[] { initTempUnitLabel });
		
		// Loading a blank model fills every field with a starting value. For example, the initial
		// temperature is unchecked and shows 20 °C.
		init(new HeatLinkModel(""));
		
		// Now, start in disabled state.
		setEnabled(false);
		setModified(false);
	}
	
	public HeatLinkModel commit(HeatLinkModel selectedItem) {
		save(selectedItem);
		// save changes the model through direct setter calls, not through tasks. The task
		// manager's history is cleared after those changes.
		EltaBex.getApp().getMediator().getTaskManager().clearHistory();
		setModified(false);
		return selectedItem;
	}
	
	private void save(HeatLinkModel heat) {
		heat.setFYI(d_fyi.getText());
		
		// When the box is unchecked, initTemp stays null and setInitialTemp(null) clears any
		// stored value. init later reads that null back as an unchecked box.
		UnitDouble initTemp = null;
		if (d_initTempCB.isSelected()) {
			initTemp = d_initTemp.getValue();
		}
		
		heat.setActivationTemp(d_activTemp.getValue());
		heat.setRti(d_respTimeInd.getValue());
		heat.setInitialTemp(initTemp);
	}
	
	public guiPanel getEditorPanel() {
		return this;
	}
	
	public void init(HeatLinkModel heat) {
		// Panel is disabled if there is no model.
		setEnabled(heat != null);
		if (heat != null) {
			d_name.setText(heat.getName());
			d_fyi.setText(heat.getFYI());
			
			if (heat.getInitialTemp() != null) {
				d_initTempCB.setSelected(true);
				d_initTemp.setValue(heat.getInitialTemp());
			} else {
				d_initTempCB.setSelected(false);
				// The model has no initial temperature, so the field shows 20 °C as a starting
				// value for the user. save ignores it unless the box is checked.
				d_initTemp.setValue(new UnitDouble(20.0, SI.CELSIUS));
			}
			
			d_activTemp.setValue(heat.getActivationTemp());
			d_respTimeInd.setValue(heat.getRti());
		}
		// Loading is not an edit, so the panel is marked unmodified whether or not a model was
		// given.
		setModified(false);
	}
	
} // End of class HeatLinkModelPanel
