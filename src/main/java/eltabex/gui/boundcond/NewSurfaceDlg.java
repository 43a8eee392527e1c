/*
 * Collects a name and a starting point for a new surface: one of eight surface-type prototypes, or
 * an existing surface used as a template. The template combo lists the manager's surfaces, minus
 * Open and Mirror ones, with a caller-supplied blank entry at index 0. If no other surface
 * remains, the template row is omitted and its combo disabled. The caller runs doModal, then reads
 * getName and getBaseMat. validateData rejects empty or already used names.
 */
package eltabex.gui.boundcond;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.managers.Util;
import eltabex.gui.comboboxes.SurfaceComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;

public class NewSurfaceDlg extends guiDialog {
	private SurfaceManager d_surfMgr = null;
	private guiTextField d_name = null;
	private guiComboBox<Surface> d_baseMat = null;
	private guiComboBox<Surface> d_surfType = null;

	public NewSurfaceDlg(SurfaceManager surfMgr, Surface blank, Surface initSurf) {
		super(Application.getApp().getActiveFrame(), Intl.__("New Surface"),
		        9);

		d_surfMgr = surfMgr;

		// The combo is built with initSurf preselected, and the blank entry is then inserted
		// first.
		d_baseMat = getSurfCombo(d_surfMgr, blank, initSurf);

		// remove "Open" and "Mirror" surfaces from the template list
		boolean containNonTempOrStaticSurf = false;
		// Only manager surfaces are visited, so the blank entry always stays.
		// containNonTempOrStaticSurf turns true once any surface with another description kind is
		// found. For example, a manager holding just one Open and one Mirror surface leaves the
		// flag false and the template row hidden.
		for (Surface aSurface : d_surfMgr) {
			if (aSurface.getSurfDesc() instanceof SurfDescStatic.Open || aSurface.getSurfDesc() instanceof SurfDescStatic.Mirror)
				d_baseMat.removeItem(aSurface);
			else
				containNonTempOrStaticSurf = true;
		}

		// Both lookups are dereferenced below for their colors, so the manager must contain
		// surfaces under these names.
		Surface inert = d_surfMgr.get((Object) "INERT");
		Surface adiabatic = d_surfMgr.get(Surface.ADIABATIC);

		d_surfType = new guiComboBox<Surface>();

		d_baseMat.setEnabled(containNonTempOrStaticSurf);

		d_surfType.setRenderer(new typeCBRenderer());

		// Each prototype pairs a SurfacePanel name constant with a fixed color, a null third
		// argument and a new description object of its kind.
		d_surfType.addItem(new Surface(SurfacePanel.ADIABATIC,
		        adiabatic.getColor(), null, new SurfDescStatic.Adiabatic()));

		d_surfType.addItem(new Surface(SurfacePanel.INERT, inert.getColor(),
		        null, new SurfDescStatic.Inert()));

		d_surfType
		        .addItem(new Surface(SurfacePanel.BURNER, new Color(1f, 0f, 0f),
		                null, new BurnerSurfDesc()));

		d_surfType.addItem(new Surface(SurfacePanel.CONSTANT_TEMP, new Color(1f,
		        0.4f, 0f), null, new ConstantTempSurfDesc()));

		d_surfType.addItem(new Surface(SurfacePanel.SUPPLY, new Color(0.1f,
		        0.8f, 0.1f), null, new BlowerSurfDesc()));

		d_surfType.addItem(new Surface(SurfacePanel.EXHAUST, new Color(0.1f,
		        0.5f, 0.1f), null, new InFlowSurfDesc()));

		d_surfType.addItem(new Surface(SurfacePanel.FAN, new Color(0.2f, 0.2f,
		        0.8f), null, new FanSurfDesc()));

		// Uses the 0–255 integer Color constructor, unlike the float constructors above.
		d_surfType.addItem(new Surface(SurfacePanel.LAYERED, new Color(146, 202,
		        166), null, new LayeredSurfDesc()));

		// Prefilled through Util.getUniqueName with the prefix "SURF".
		d_name = new guiTextField(generateUniqueName());

		guiPanel pane = getDialogPane();
		pane.setLayout(new GridBagLayout());

		int yPos = 0;

		guiLabel label = new guiLabel(Intl.__("Surface Name") + ":");
		GridBagUtil.add(pane, label, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(pane, d_name, 1, yPos++, 1, 1, 0, 0, 6, 0);

		if (containNonTempOrStaticSurf) {
			guiRadioButton radio_type = new guiRadioButton(Intl.__("Surface Type") + ":");
			GridBagUtil.add(pane, radio_type, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_surfType, 1, yPos++, 1, 1, 0, 0, 6, 0);

			guiRadioButton radio_mat = new guiRadioButton(Intl.__("Template Surface") + ":");
			GridBagUtil.add(pane, radio_mat, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_baseMat, 1, yPos++, 1, 1, 0, 0, 6, 0);

			// Each radio button is linked to its own combo, and the button group keeps the two
			// choices exclusive. The type choice starts selected.
			LinkStatus.link(radio_mat, new Component[] { d_baseMat });

			LinkStatus.link(radio_type, new Component[] { d_surfType });

			ButtonGroup g = new ButtonGroup();
			g.add(radio_type);
			g.add(radio_mat);

			radio_type.setSelected(true);
		} else {
			// Without templates only the type row is added. The template combo was already
			// disabled through the flag.
			label = new guiLabel(Intl.__("Surface Type") + ":");
			GridBagUtil.add(pane, label, 0, yPos, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_surfType, 1, yPos++, 1, 1, 0, 0, 6, 0);
		}

	}

	@Override
	public boolean validateData() {
		// A duplicate name is reported before an empty one. Each failure refocuses and keeps the
		// dialog open.
		boolean valid = super.validateData();
		if (!valid)
			return valid;

		String name = d_name.getText();

		if (d_surfMgr.get(name) != null) {
			showMessageBox(Intl.__("Surface name already in use.") + "\n"
			        + Intl.__("Each surface must have a unique name."));
			requestFocusHack();
			return false;
		}

		if (d_name.getText().length() < 1) {
			showMessageBox(Intl.__("You must name the surface."));
			requestFocusHack();
			return false;
		}

		return true;
	}

	private guiComboBox<Surface> getSurfCombo(SurfaceManager surfMgr,
	        Surface blank, Surface initSurf) {
		SurfaceComboBox cbox = new SurfaceComboBox(surfMgr, initSurf);
		// Index 0 puts the blank entry at the top of the list.
		cbox.insertItemAt(blank, 0);
		return (cbox);
	}

	@Override
	public int doModal() {
		return super.doModal();
	}

	/**
	 * Overrides Component.getName, so the dialog's Swing name becomes the typed surface name.
	 */
	@Override
	public String getName() {
		return d_name.getValue();
	}

	/**
	 * The template combo is checked first. While it is enabled, the result can be the blank entry
	 * if index 0 is selected.
	 */
	public Surface getBaseMat() {
		if (d_baseMat.isEnabled())
			return d_baseMat.getSelectedItem();
		else if (d_surfType.isEnabled()) {
			return d_surfType.getSelectedItem();
		}

		return null;
	}

	private String generateUniqueName() {
		return Util.getUniqueName(d_surfMgr, "SURF");
	}

	private boolean nameInUse(String name) {
		if (d_surfMgr.get(name) != null)
			return true;
		else
			return false;
	}

	/**
	 * Shows Surface entries by name in a bold 11-point font. Null entries keep the default
	 * rendering.
	 */
	protected class typeCBRenderer extends DefaultListCellRenderer {
		private Font d_normalFont = new Font("Sans Serif", Font.BOLD, 11);

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
		        int index, boolean isSelected, boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if ((Surface) value == null)
				return this;

			setText(((Surface) value).getName());

			setFont(d_normalFont);

			return this;
		}
	}

}
