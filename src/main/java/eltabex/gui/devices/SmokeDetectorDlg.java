/*
 * Edits a single smoke detector. A base device dialog gains three extra rows: a panel for choosing
 * the smoke link model, a separator, and a free-point location panel. load fills these panels
 * after the base class loads its own fields. save either builds a new detector from the panels
 * when given null, or writes them back into the given detector. The nested panel holds a combo of
 * the project's smoke link models, with a button that opens the model editor on the current
 * choice, and it fails validation until a model is chosen.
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
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.gui.comboboxes.SmokeLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class SmokeDetectorDlg extends ADeviceDlg<SmokeDetector> 
{	

	private UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
	
	private final SmokeDetectorDataPanel d_dataPanel;
	private final FreePointLocPanel d_pointLocPanel;
	public SmokeDetectorDlg(JFrame frame, PyroMod model)
	{
		super(frame, Intl.__("Smoke Detector"), model, Intl.__("Detector Name"), Intl.__("SD"));
		d_dataPanel = new SmokeDetectorDataPanel(model);
		d_pointLocPanel = new FreePointLocPanel();
		guiPanel pane = getDialogPane();
		GridBagUtil.add(pane, d_dataPanel, 0, 1, 3, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(pane, new JSeparator(), 0, 2, 3, 1, 6, 0, 12, 0, 2, 0.0, 0.0, 17);
		GridBagUtil.add(pane, d_pointLocPanel, 0, 3, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
	}

	public void load(SmokeDetector device)
	{
		super.load(device);
		d_dataPanel.setSmokeLinkModel(device.getModel());
		d_pointLocPanel.load(device.getLocation());
	}

	public SmokeDetector save(SmokeDetector device)
	{
		// A null device means a new detector is wanted; the base save runs only for an existing
		// one, so a new detector gets its name from getDevcName instead.
		if(device == null)
		{
			return new SmokeDetector(
				getDevcName(), 
				d_dataPanel.getSmokeLinkModel(), 
				d_pointLocPanel.getFreePointLoc()
			);
		}
		else
		{
			super.save(device);
			device.setModel(d_dataPanel.getSmokeLinkModel());
			device.setLocation(d_pointLocPanel.getFreePointLoc());
			return device;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// SmokeDetectorDataPanel
	///////////////////////////////////////////////////////////////////////
	public static class SmokeDetectorDataPanel extends guiPanel
	{
		private final guiComboBox<SmokeLinkModel> d_modelCombo;

		public SmokeDetectorDataPanel(PyroMod model)
		{
			this.setLayout(new GridBagLayout());
			guiLabel label1 = new guiLabel(Intl.__("Model") + ":");
			d_modelCombo = new SmokeLinkModelComboBox(model.getSmokeLinkModels());
			// Setting the minimum size to the preferred size stops GridBagLayout from shrinking
			// the combo to its minimum when the dialog is narrow.
			d_modelCombo.setMinimumSize(d_modelCombo.getPreferredSize());
			JButton browseBtn = new JButton(Intl.__("Edit") + "...");
			browseBtn.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						SmokeLinkModel smlk = d_modelCombo.getSelectedItem();
						// The editor may change or delete models; if the selection ends up null
						// while models remain, the first one is selected so the combo is not left
						// blank.
						Actions.editSmokeLinkModels(smlk);
						if(d_modelCombo.getSelectedItem() == null && d_modelCombo.getItemCount() > 0)
							d_modelCombo.setSelectedIndex(0);
					}
				}
			);
			GridBagUtil.add(this, label1, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, d_modelCombo, 1, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(this, browseBtn, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
		}

		public SmokeLinkModel getSmokeLinkModel(){ return d_modelCombo.getSelectedItem(); }
		public void setSmokeLinkModel(SmokeLinkModel model){ d_modelCombo.setSelectedItem(model); }

		public boolean validateData()
		{
			if(!super.validateData())
				return false;
			// A detector must have a model; on failure the combo takes focus so the user can pick
			// one.
			if(d_modelCombo.getSelectedItem() == null)
			{
				guiDialog.showInvalidEntryMessage(this, Intl.__("Please choose a model."));
				d_modelCombo.requestFocus();
				return false;
			}
			return true;
		}
	}
}
