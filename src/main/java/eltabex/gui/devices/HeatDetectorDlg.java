/*
 * Edits a heat detector through two panels: a data panel that picks its heat link model, and a
 * point-location panel for where it sits. load lets the base class fill its shared fields first,
 * then copies the detector's model and location into the panels. save builds a new HeatDetector
 * from the panel values when given null, or writes them back into the given detector. The nested
 * data panel has an Edit button that opens the link-model editor, and it will not validate while
 * no link is chosen.
 */
package eltabex.gui.devices;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.gui.comboboxes.HeatLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class HeatDetectorDlg extends ADeviceDlg<HeatDetector> {

	private UnitSystem d_currentUS;
	
	private final HeatDetectorDataPanel d_dataPanel;
	private final FreePointLocPanel d_pointLocPanel;
	
	/**
	 * @pre frame != null
	 * @pre mod != null
	 */
	public HeatDetectorDlg(JFrame frame, PyroMod mod) {
		super(
			frame,
			Intl.__("Heat Detector"),
			mod,
			Intl.__("Detector Name"),
			Intl.__("HD"));

		d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
		
		d_dataPanel = new HeatDetectorDataPanel(mod);
		d_pointLocPanel = new FreePointLocPanel();

		guiPanel content = getDialogPane();
		// Rows 1 to 3 stack the data panel, a separator and the location panel, each spanning
		// three columns.
		GridBagUtil.add(content, d_dataPanel,      0, 1, 3, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(content, new JSeparator(), 0, 2, 3, 1, 6, 0, 12, 0, 2, 0.0, 0.0, 17);
		GridBagUtil.add(content, d_pointLocPanel,  0, 3, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
	}
	
	/**
	 * @see eltabex.domain.devices.detectors.HeatDetector
	 * @pre ht != null
	 */
	public void load(HeatDetector ht) {
		super.load(ht);
		d_dataPanel.setHeatLinkModel(ht.getModel());
		d_pointLocPanel.load(ht.getLocation());
	}
	
	public HeatDetector save(HeatDetector ht) {
		// A null argument means a new detector, named from the dialog's name field, with the model
		// and location read from the panels.
		if (ht == null) {
			return new HeatDetector(getDevcName(), d_dataPanel.getHeatLinkModel(), d_pointLocPanel.getFreePointLoc());
		} else {
			// The base save runs first for the fields it handles. Then the model and location are
			// overwritten on the same object, which is returned so both branches hand the caller a
			// usable detector.
			super.save(ht);
			ht.setModel(d_dataPanel.getHeatLinkModel());
			ht.setLocation(d_pointLocPanel.getFreePointLoc());
			return ht;
		}
	}
	
	public static class HeatDetectorDataPanel extends guiPanel {

		private final guiComboBox<HeatLinkModel> d_linkCombo;
		
		public HeatDetectorDataPanel(PyroMod mod) {
			setLayout(new GridBagLayout());
			
			guiLabel sensitivityLabel = new guiLabel("" + Intl.__("Link") + ":");
			d_linkCombo = new HeatLinkModelComboBox(mod.getHeatLinkModels());
			d_linkCombo.setMinimumSize(d_linkCombo.getPreferredSize());

			JButton edit = new JButton("" + Intl.__("Edit") + "...");
			edit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Editing can delete or rename models, so the selection may be gone
					// afterwards. If it is null and any models remain, the first one is selected.
					// If none remain, the selection stays null and validateData reports it.
					Actions.editHeatLinkModels(d_linkCombo.getSelectedItem());
					// Update combo: select the first model if the selection is gone.
					if (d_linkCombo.getSelectedItem() == null && d_linkCombo.getItemCount() > 0) {
						d_linkCombo.setSelectedIndex(0);
					}
				}
			});
			GridBagUtil.add(this, sensitivityLabel, 0, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, d_linkCombo,      1, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, edit,             2, 0, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
		}
		
		public HeatLinkModel getHeatLinkModel() {
			return d_linkCombo.getSelectedItem();
		}
		
		public void setHeatLinkModel(HeatLinkModel mdl) {
			d_linkCombo.setSelectedItem(mdl);
		}
		
		/**
		 * The base checks run first. With no link chosen, the user sees a message, focus moves to
		 * the combo and false is returned, so the dialog does not accept the entry.
		 */
		public boolean validateData() {
			if (!super.validateData()) {
				return false;
			}
			if (d_linkCombo.getSelectedItem() == null) {
				guiDialog.showInvalidEntryMessage(this, Intl.__("Please choose a link."));
				d_linkCombo.requestFocus();
				return false;
			} else {
				return true;
			}
		}
		
	} // End of class HeatDetectorDataPanel

} // End of class HeatDetectorDlg
