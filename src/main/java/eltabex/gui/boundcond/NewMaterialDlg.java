/*
 * Collects a name and a starting point for a new material: a solid or liquid type prototype, or an
 * existing material used as a template. The caller runs doModal, then reads getName and
 * getBaseMat. validateData keeps the dialog open while the name is empty or already held by the
 * manager. When the manager has no materials, the template row is left out and its combo disabled,
 * so only the type prototypes remain.
 */
package eltabex.gui.boundcond;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.managers.Util;
import eltabex.gui.comboboxes.MaterialComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;

public class NewMaterialDlg extends guiDialog {
	private MaterialManager d_matMgr = null;
	private guiTextField d_name = null;
	private guiComboBox<Material> d_baseMat = null;
	private guiComboBox<Material> d_surfType = null;

	public NewMaterialDlg(MaterialManager matMgr, Material initMat) {
		super(Application.getApp().getActiveFrame(), Intl.__("New Material"),
		        9);

		d_matMgr = matMgr;

		// Preselects the caller's material, so the template combo starts on the material
		// highlighted in the manager list.
		d_baseMat = new MaterialComboBox(matMgr);
		if (initMat != null)
			d_baseMat.setSelectedItem(initMat);
		d_surfType = new guiComboBox<Material>();

		// Enabled only when there is something to copy.
		d_baseMat.setEnabled(d_matMgr.size() > 0);

		d_surfType.setRenderer(new typeCBRenderer());
		// Each prototype carries a new SolidPyrolysis or LiquidPyrolysis with default
		// ThermalProps, and typeCBRenderer shows it by name.
		d_surfType.addItem(new Material(MaterialPanel.SOLID, new SolidPyrolysis(), new ThermalProps()));
		d_surfType.addItem(new Material(MaterialPanel.LIQUID, new LiquidPyrolysis(), new ThermalProps()));

		// Prefills a name that Util.getUniqueName derives from the manager's contents and the
		// prefix "MAT".
		d_name = new guiTextField(generateUniqueName());

		guiPanel pane = getDialogPane();
		pane.setLayout(new GridBagLayout());

		int yPos = 0;

		guiLabel label = new guiLabel(Intl.__("Material Name") + ":");
		GridBagUtil.add(pane, label, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(pane, d_name, 1, yPos++, 1, 1, 0, 0, 6, 0);

		if (d_matMgr.size() > 0) {

			guiRadioButton radio_type = new guiRadioButton(Intl.__("Material Type") + ":");
			GridBagUtil.add(pane, radio_type, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_surfType, 1, yPos++, 1, 1, 0, 0, 6, 0);

			guiRadioButton radio_mat = new guiRadioButton(Intl.__("Template Material") + ":");
			GridBagUtil.add(pane, radio_mat, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_baseMat, 1, yPos++, 1, 1, 0, 0, 6, 0);

			// Each radio button is linked through LinkStatus to its own combo. The button group
			// makes the two choices exclusive, and the type choice starts selected.
			LinkStatus.link(radio_type, new Component[] { d_surfType });

			LinkStatus.link(radio_mat, new Component[] { d_baseMat });

			ButtonGroup g = new ButtonGroup();
			g.add(radio_type);
			g.add(radio_mat);

			radio_type.setSelected(true);
		} else {
			label = new guiLabel(Intl.__("Material Type") + ":");
			GridBagUtil.add(pane, label, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_surfType, 1, yPos++, 1, 1, 0, 0, 6, 0);

			// The template combo is kept disabled even though it is not in the layout, because
			// getBaseMat chooses by enabled state.
			d_baseMat.setEnabled(false);
		}
	}

	@Override
	public boolean validateData() {
		// The base checks run first. A duplicate name is reported before an empty one, and each
		// failure refocuses and returns false.
		if (!super.validateData()) {
			return false;
		}

		String name = d_name.getText();

		if (d_matMgr.get(name) != null) {
			showMessageBox(Intl.__("Material name already in use.") + "\n"
			        + Intl.__("Each material must have a unique name."));
			requestFocusHack();
			return false;
		}

		if (d_name.getText().length() < 1) {
			showMessageBox(Intl.__("You must name the material."));
			requestFocusHack();
			return false;
		}

		return true;
	}

	@Override
	public int doModal() {
		return super.doModal();
	}

	@Override
	public String getName() {
		// Overrides Component.getName, so any Swing lookup of this dialog's name returns the typed
		// material name.
		return d_name.getValue();
	}

	/**
	 * Checks the template combo first, so if both combos are enabled the template selection wins.
	 * With an empty manager the template combo is disabled and the selected type prototype is
	 * returned. Null comes back only when neither combo is enabled.
	 */
	public Material getBaseMat() {
		if (d_baseMat.isEnabled())
			return d_baseMat.getSelectedItem();
		else if (d_surfType.isEnabled()) {
			return d_surfType.getSelectedItem();
		}

		return null;
	}

	private String generateUniqueName() {
		return Util.getUniqueName(d_matMgr, "MAT");
	}

	private boolean nameInUse(String name) {
		if (d_matMgr.get(name) != null)
			return true;
		else
			return false;
	}

	/**
	 * Shows Material entries by name in a bold 11-point font. Null entries keep the default
	 * rendering from the superclass.
	 */
	protected class typeCBRenderer extends DefaultListCellRenderer {
		private Font d_normalFont = new Font("Sans Serif", Font.BOLD, 11);

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
		        int index, boolean isSelected, boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if ((Material) value == null)
				return this;

			setText(((Material) value).getName());

			setFont(d_normalFont);

			return this;
		}
	}

}
