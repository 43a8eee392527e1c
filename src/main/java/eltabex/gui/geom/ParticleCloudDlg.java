/*
 * Provides a Swing dialog for adding one particle cloud or editing one or more existing ones:
 * description, group, particle, mass density, movement, droplet count and bounding box. The
 * constructor builds the subpanels, lays them out, and then picks a load path from the mode and
 * the number of selected clouds. validateData checks the entries, and saveValues writes them back
 * into the PartCloud array, creating and inserting a new cloud when the single slot is null. When
 * several clouds are edited, a blank field or an unselected radio pair means "keep each cloud's
 * own value", so the load, validate and save steps all branch on the selection count.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.AAlignedFDSObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Dialog whose inner panels read the outer fields d_currentUS, d_lengthU, d_partClouds and
 * d_mediator, so they are non-static inner classes.
 */
public class ParticleCloudDlg extends guiDialog {

	//Constants that define the two different uses of this dialog
	public static final int ADD = 0;
	public static final int EDIT = 1;

	private PyroMod d_mediator; //Pointer to Eltabex mediator instance
	private FDSCompositeComboBox d_ccbGroups; //Group combo box

	/**
	 * The array handed in by the caller. Its length selects single or multi mode in validateData
	 * and BoundingBoxPanel.validateData, and saveValues may write a new cloud into slot 0.
	 */
	private PartCloud[] d_partClouds; //The list of the selected particle clouds

	private final ParticleComboBox d_particleCombo; //Particle combo box

	/**
	 * Read once when the dialog is created. Every unit label and conversion in the dialog uses
	 * this system until the dialog is closed.
	 */
	private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();

	/**
	 * Length unit used to fill the bounding-box fields and shown in the bounding-box title, so
	 * values are displayed in this unit.
	 */
	private Unit d_lengthU;

	//Description field
	private final guiTextField d_descripTF;

	//Subpanels
	private final MassDensityPanel d_massDensPanel;
	private final MovementPanel d_movementPanel;
	private final DropletCountPanel d_dropletCountPanel;
	private final BoundingBoxPanel d_boundingBoxPanel;

	private final TitleSeparator d_movementTitle;

	/**
	 * Builds the layout, then loads data by mode: ADD only applies the massless state, EDIT with
	 * one cloud loads it directly, and EDIT with several clears the radio pairs and allows blank
	 * fields before the shared values are loaded.
	 */
	public ParticleCloudDlg(JFrame owner, PartCloud[] partClouds, FDSComposite group, int whichSubmit) {
		super(owner, Intl.__("Particle Cloud Properties"), 9);

		guiPanel pane = getDialogPane();
		pane.setLayout(new GridBagLayout());
		d_mediator = ((EltaBex)Application.getApp()).getMediator();
		d_lengthU = d_currentUS.getLengthUnit();

		d_partClouds = partClouds;

		d_massDensPanel = new MassDensityPanel();
		d_movementPanel = new MovementPanel();
		d_dropletCountPanel = new DropletCountPanel();
		d_boundingBoxPanel = new BoundingBoxPanel();

		// Particle information
		final guiLabel l2 = new guiLabel(Intl.__("Particle") + ":");
		d_particleCombo = new ParticleComboBox(
			EltaBex.getApp().getMediator().getPartList(), null, null);
		// Re-applies the massless state each time the particle selection changes. The selection
		// the combo starts with is handled separately below, because this listener is only added
		// after the combo is built.
		d_particleCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent arg0) {
				setMassless(d_particleCombo.getSelectedItem() != null &&
					d_particleCombo.
					getSelectedItem().isMassless());
			}

		});

		JButton bEditParticles = new JButton(Intl.__("Edit Particles") + "...");
		bEditParticles.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// After the particles have been edited, the combo may have no selection while it
				// still holds items. In that case the first item is picked, and the massless state
				// is refreshed to match.
				Actions.editParticles(
					d_particleCombo.getSelectedItem());

				if (d_particleCombo.getSelectedItem() == null &&
					d_particleCombo.
					getItemCount() > 0) {
					d_particleCombo.setSelectedIndex(0);
				}
				setMassless(d_particleCombo.getSelectedItem() != null &&
					d_particleCombo.
					getSelectedItem().isMassless());
			}

		});

		//Add group combo box
		d_ccbGroups = new FDSCompositeComboBox(d_mediator.getObstructions());
		d_ccbGroups.setSelectedComposite(group);

		guiLabel groupLabel = new guiLabel(Intl.__("Group") + ":");
		guiLabel descripLabel = new guiLabel(Intl.__("Description") + ":");
		d_descripTF = new guiTextField(Intl.__("PartCloud") );

		d_movementTitle = new TitleSeparator(Intl.__("Movement"));
		TitleSeparator dropletTitle = new TitleSeparator(Intl.__("Droplet Count"));
		TitleSeparator boundingTitle = new TitleSeparator(Intl.__("Bounding Box")
			 + " (" + d_lengthU + ")");

		// Row counter for the four-column grid. It is post-incremented on the last component of
		// each row, so every label/field pair shares one row.
		int yPos = 0;

		GridBagUtil.add(pane, descripLabel, 0, yPos, 1, 1, 0, 0, 6, 12,
			GridBagConstraints.NONE, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_descripTF, 1, yPos++, 3, 1, 0, 0, 6, 12,
			GridBagConstraints.HORIZONTAL,
			0, 0, GridBagConstraints.WEST);

		GridBagUtil.add(pane, groupLabel, 0, yPos, 1, 1, 0, 0, 6, 12,
			GridBagConstraints.NONE, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_ccbGroups, 1, yPos++, 2, 1, 0, 0, 6, 12,
			GridBagConstraints.HORIZONTAL,
			0, 0, GridBagConstraints.WEST);

		GridBagUtil.add(pane, l2, 0, yPos, 1, 1, 0, 0, 6, 12,
			GridBagConstraints.NONE, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_particleCombo, 1, yPos, 2, 1, 0, 0, 6, 12,
			GridBagConstraints.HORIZONTAL,
			0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, bEditParticles, 3, yPos++, 1, 1, 0, 0, 6, 12,
			GridBagConstraints.NONE, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_massDensPanel, 0, yPos++, 4, 1, 0, 0, 6, 12,
			GridBagConstraints.NONE, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_movementTitle, 0, yPos++, 4, 1, 0, 0, 6, 12,
			GridBagConstraints.HORIZONTAL, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_movementPanel, 0, yPos++, 4, 1, 0, 12, 6, 12,
			GridBagConstraints.NONE, 1, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, dropletTitle, 0, yPos++, 4, 1, 0, 0, 6, 12,
			GridBagConstraints.HORIZONTAL, 0, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_dropletCountPanel, 0, yPos++, 4, 1, 0, 12, 6, 12,
			GridBagConstraints.NONE, 1, 0,
			GridBagConstraints.WEST);
		GridBagUtil.add(pane, boundingTitle, 0, yPos++, 4, 1, 0, 0, 12, 6,
			GridBagConstraints.HORIZONTAL,
			0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_boundingBoxPanel, 0, yPos++, 4, 1, 0, 12, 12, 12,
			GridBagConstraints.NONE,
			1, 1, GridBagConstraints.NORTHWEST);

		// A fresh PartCloud supplies the default density, so the field is never empty at first. In
		// single EDIT mode loadData later overwrites it.
		PartCloud pc = new PartCloud();
		d_massDensPanel.loadData(pc.getDensity());

		//Load in data if needed
		if (whichSubmit == ADD) {
			// The item listener does not fire for the selection the combo already had, so a
			// massless default particle has to disable the mass and movement widgets here.
			if (d_particleCombo.getSelectedItem() != null &&
				d_particleCombo.getSelectedItem().isMassless()) {
				setMassless(true);
			}
		} else if (whichSubmit == EDIT && d_partClouds.length == 1) {
			loadData(d_partClouds[0], group);
		} else if (whichSubmit == EDIT) {
			// Clearing both radio pairs lets saveValues tell "not touched" apart from a real
			// choice. Allowing empty fields lets the user leave density and extents blank to keep
			// each cloud's own value.
			d_movementPanel.unselect();
			d_dropletCountPanel.unselect();
			d_massDensPanel.setEmptyAllowed(true);
			d_boundingBoxPanel.setEmptyAllowed(true);

			loadData(d_mediator, d_partClouds, group);
		}
	}

	/**
	 * Enables or disables the mass density panel, the movement panel and its title together. True
	 * means the selected particle, or some selected cloud's particle, is massless.
	 */
	public void setMassless(boolean val) {
		d_massDensPanel.setEnabled(!val);
		d_movementPanel.setEnabled(!val);
		d_movementTitle.setEnabled(!val);
	}

	/**
	 * Load data into dialog from an existing PartCloud.
	 */
	public void loadData(PartCloud pc, FDSComposite group) {

		d_boundingBoxPanel.loadData(pc);
		d_massDensPanel.loadData(pc.getDensity());
		d_descripTF.setText(pc.getName());
		d_ccbGroups.setSelectedComposite(group);
		d_particleCombo.setSelectedItem(pc.getParticle());
		d_movementPanel.setStatic(pc.isStatic());
		d_dropletCountPanel.loadData(pc.getInitDrops());

	}

	/**
	 * Loads in data for multiple selected components.  This is used only in Edit mode.
	 */
	public void loadData(PyroMod mediator, PartCloud[] partCloudList, FDSComposite group) {
		// Guards against an empty array or a null first slot. In that case only the group is set.
		if (partCloudList.length >= 1 && partCloudList[0] != null) {
			d_ccbGroups.setEnabled(false);

			if (partCloudList.length == 1) {
				d_descripTF.setText(partCloudList[0].getName());
			} else {
				d_descripTF.setText("<" + partCloudList.length + " " + Intl.__("PartClouds Selected") + ">");
				d_descripTF.setEnabled(false);
			}

			d_boundingBoxPanel.loadData(partCloudList);

			int paritcleMatch, densityMatch, staticMatch, dropMatch, masslessMatch;
			// Each flag starts at 1 (match) and drops to 0 on the first difference. masslessMatch
			// is the exception: 0 means at least one cloud has a massless particle.
			paritcleMatch = densityMatch = staticMatch = dropMatch = masslessMatch = 1;

			UnitDouble firstDensity = partCloudList[0].getDensity();
			boolean firstStatic = partCloudList[0].isStatic();
			Particle firstParticle = partCloudList[0].getParticle();
			if (firstParticle.isMassless()) {
				masslessMatch = 0;
			}
			PartCloud.IDropletCount firstDrop = partCloudList[0].getInitDrops();

			// Check to see if each setting is the same across all selected;
			for (int i = 1; i < partCloudList.length; i++) {
				if (!firstDensity.equals(partCloudList[i].getDensity())) {
					densityMatch = 0;
				}

				if (firstStatic != partCloudList[i].isStatic()) {
					staticMatch = 0;
				}

				if (!firstParticle.equals(partCloudList[i].getParticle())) {
					paritcleMatch = 0;
				}

				if (!firstDrop.equals(partCloudList[i].getInitDrops())) {
					dropMatch = 0;
				}

				// This sets the flag when any cloud from index 1 on has a massless particle; the
				// first cloud's particle is checked before the loop. Zero here means "some are
				// massless", not "mismatch".
				if (partCloudList[i].getParticle().isMassless()) {
					masslessMatch = 0;
				}

			}

			if (paritcleMatch != 0) {
				d_particleCombo.setSelectedItem(partCloudList[0].getParticle());
			} else {
				// With differing particles the combo is left without a selection. saveValues then
				// leaves each cloud's particle as it is.
				d_particleCombo.setSelectedItem(null);
			}

			if (densityMatch != 0) {
				d_massDensPanel.loadData(partCloudList[0].getDensity());
			} else {
				// The cast picks the UnitDouble overload. A null value leaves the density field
				// blank, which the empty-allowed setting made in the constructor permits.
				d_massDensPanel.loadData( (UnitDouble) null);
			}

			// With a mismatch, both radio buttons stay cleared by unselect, and saveValues then
			// skips the static flag.
			if (staticMatch != 0) {
				d_movementPanel.setStatic(partCloudList[0].isStatic());
			}

			if (dropMatch != 0) {
				d_dropletCountPanel.loadData(partCloudList[0].getInitDrops());
			}

			// For example, if one of three clouds is massless, the density and movement widgets
			// are disabled, and saveValues will not change the density or static flag of any of
			// them.
			setMassless(masslessMatch == 0);
		}
		d_ccbGroups.setSelectedComposite(group);
	}

	/**
	 * Save any data to a PartCloudList that is currently in the dialog box
	 */
	public boolean saveValues(PyroMod mediator, PartCloud[] partCloudList) {

		mediator.pauseUpdates();
		if (partCloudList.length == 1) { //Single Select Mode

			//Get back our bounding box
			UnitPoint3D min = d_boundingBoxPanel.getMin();
			UnitPoint3D max = d_boundingBoxPanel.getMax();

			FDSComposite parent = d_ccbGroups.getSelectedComposite();

			boolean fInsert = false;
			// A null slot means ADD. The new cloud is stored back into the caller's array, so the
			// caller can see it after the dialog closes.
			if (partCloudList[0] == null) {
				//Add a new particle cloud
				partCloudList[0] = new PartCloud(
					d_descripTF.getText(), d_particleCombo.getSelectedItem(),
					min, max);
				fInsert = true;
			} else {
				//Editing a previous item

				partCloudList[0].taskSetName(d_descripTF.getText()).run();
				partCloudList[0].setParticle(d_particleCombo.getSelectedItem());
				partCloudList[0].setMinPoint(min);
				partCloudList[0].setMaxPoint(max);

			}
			// These setters apply to both the new and the edited cloud. For a new cloud they all
			// run before the insert task, so it is added fully configured.
			partCloudList[0].setParent(parent);
			partCloudList[0].setDensity(d_massDensPanel.saveData());
			partCloudList[0].setStatic(d_movementPanel.isStatic());
			partCloudList[0].setInitDrops(d_dropletCountPanel.saveData());

			//If we are inserting a PartCloud now's the time to execute the task
			if (fInsert) {
				// The SelectTask wraps the parent's add task, so running it performs the insert
				// together with whatever selection step SelectTask adds. An edited cloud keeps its
				// place and is not re-added.
				SelectTask st = new SelectTask(d_mediator, partCloudList[0]);
				st.addTask(parent.taskAdd(partCloudList[0]));
				st.run();
			}

		} else {
			// The extents are saved once for all clouds, before the per-cloud loop.
			d_boundingBoxPanel.saveData(partCloudList);

			for (int i = 0; i < partCloudList.length; i++) {
				// The isEnabled test stops density from being written while massless clouds are in
				// the selection. A null value means the field was left blank.
				if (d_massDensPanel.isEnabled() && d_massDensPanel.saveData() != null) {
					partCloudList[i].setDensity(d_massDensPanel.saveData());
				}

				if (d_particleCombo.getSelectedItem() != null) {
					partCloudList[i].setParticle(d_particleCombo.getSelectedItem());
				}

				// isSelected is false only when neither radio was picked after unselect, so an
				// untouched movement choice keeps each cloud's flag.
				if (d_movementPanel.isEnabled() && d_movementPanel.isSelected()) {
					partCloudList[i].setStatic(d_movementPanel.isStatic());
				}

				// saveData returns null when neither droplet option is selected, and each cloud
				// then keeps its own droplet count.
				if (d_dropletCountPanel.saveData() != null) {
					partCloudList[i].setInitDrops(d_dropletCountPanel.saveData());
				}
			}
		}

		mediator.resumeUpdates();
		return true;
	}

	@Override
	public boolean validateData() {
		if (!super.validateData()) {
			return false;
		}

		if (d_descripTF.getText() == null || d_descripTF.getText().length() < 1) {
			d_descripTF.requestFocus();
			showMessageBox(Intl.__("Description field cannot be blank."));
			return false;
		}

		//The rest can only be done for single select mode as otherwise they are all optional
		if (d_partClouds.length == 1) {
			// Mass Density
			if (d_massDensPanel.saveData() == null) {
				d_massDensPanel.requestFocus();
				showMessageBox(Intl.__("Please enter a value for mass density."));
				return false;
			}

			if (d_particleCombo.getSelectedItem() == null) {
				d_particleCombo.requestFocus();
				showMessageBox(Intl.__("A particle is required."));
				return false;
			}

		}
		return true;
	}

	/**
	 * Checks one axis of the multi-select bounding box against the clouds' current extents. Both
	 * fields blank is accepted. Both filled requires min < max. With only min filled, it must be
	 * below every cloud's max; for example, min X 2 with cloud maxima 3 and 1.5 fails because of
	 * 1.5. With only max filled, it must be above every cloud's min.
	 */
	private boolean areExtentsValid(guiDoubleField min,
									guiDoubleField max,
									String minL,
									String maxL,
									UnitDouble[] minD,
									UnitDouble[] maxD) {
		//Return if both (or all) of these fields are empty
		if (min.isEmpty() && max.isEmpty()) {
			return true;
		}

		// The UnitDouble values are converted to the current length unit, so they can be compared
		// with the plain numbers in the fields.
		Unit u = ((EltaBex) Application.getApp()).getUnitSystem().getLengthUnit();

		//If they aren't empty, check max > min
		if (!min.isEmpty() && !max.isEmpty()) {
			if (min.getValue() >= max.getValue()) {
				min.requestFocus();
				showMessageBox(minL + Intl.__(" must be less than ") + maxL + Intl.__("."));
				return false;
			}
		} else if (max.isEmpty()) {
			double tempMin = min.getValue();
			for (UnitDouble db : maxD) {
				if (tempMin >= db.getValue(u)) {
					min.requestFocus();
					showMessageBox(minL + Intl.__(" must be less than the ") + maxL + Intl.__(" of every object."));
					return false;
				}
			}
		} else {
			double tempMax = max.getValue();
			for (UnitDouble db : minD) {
				if (db.getValue(u) >= tempMax) {
					max.requestFocus();
					showMessageBox(maxL + Intl.__(" must be greater than the ") + minL +
						Intl.__(" of every object."));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * One density field with its unit label, shown in the current system's density unit.
	 */
	private class MassDensityPanel extends guiPanel {
		private final guiConstUnitDoubleField d_massDens;

		public MassDensityPanel() {

			setLayout(new GridBagLayout());
			guiLabel l1 = new guiLabel(Intl.__("Mass Density") + ":");
			d_massDens = new guiConstUnitDoubleField(d_currentUS.getDensityUnit());
			guiLabel l2 = new guiLabel(d_currentUS.getDensityUnit().toString());
			GridBagUtil.add(this, l1, 0, 0, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_massDens, 1, 0, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, l2, 2, 0, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		public void loadData(UnitDouble d) {
			d_massDens.setValue(d);
		}

		/**
		 * Returns null when the field is empty. This is how validateData and saveValues detect a
		 * blank density.
		 */
		public UnitDouble saveData() {
			return d_massDens.getValue();
		}

		public void setEmptyAllowed(boolean val) {
			d_massDens.setEmptyAllowed(val);
		}
	}

	/**
	 * Radio pair for moving versus stationary particles. Stationary means isStatic is true.
	 */
	private class MovementPanel extends guiPanel {
		private final guiRadioButton d_canMoveRB = new guiRadioButton(Intl.__(
			"Particles Can Move"));
		private final guiRadioButton d_cantMoveRB = new guiRadioButton(Intl.__(
			"Particles Are Stationary"));

		private ButtonGroup d_groupMovement;

		/**
		 * "Can move" is preselected, so a fresh dialog always has a value. Only unselect can leave
		 * both radio buttons cleared.
		 */
		public MovementPanel() {
			d_canMoveRB.setSelected(true);

			d_groupMovement = new ButtonGroup();
			d_groupMovement.add(d_canMoveRB);
			d_groupMovement.add(d_cantMoveRB);

			setLayout(new GridBagLayout());

			int yPos = 0;

			GridBagUtil.add(this, d_canMoveRB, 0, yPos++, 2, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			GridBagUtil.add(this, d_cantMoveRB, 0, yPos++, 2, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		public void setStatic(boolean val) {
			d_canMoveRB.setSelected(!val);
			d_cantMoveRB.setSelected(val);
		}

		public boolean isSelected() {
			if (d_canMoveRB.isSelected() || d_cantMoveRB.isSelected()) {
				return true;
			}
			return false;
		}

		public boolean isStatic() {
			return d_cantMoveRB.isSelected();
		}

		/**
		 * The buttons are taken out of their ButtonGroup before they are cleared, because a
		 * grouped toggle button cannot be deselected directly. They are then added back so that
		 * later clicks stay mutually exclusive.
		 */
		public void unselect() {
			d_groupMovement.remove(d_canMoveRB);
			d_groupMovement.remove(d_cantMoveRB);
			d_canMoveRB.setSelected(false);
			d_cantMoveRB.setSelected(false);
			d_groupMovement.add(d_canMoveRB);
			d_groupMovement.add(d_cantMoveRB);
		}
	}

	/**
	 * Chooses between a droplet density and a constant droplet count. The radio buttons are linked
	 * to their inputs through LinkStatus.
	 */
	private class DropletCountPanel extends guiPanel {

		private final guiRadioButton d_densityRB;
		private final guiRadioButton d_constantRB;

		private final guiIntField d_constant;
		private final guiConstUnitDoubleField d_density;

		private ButtonGroup d_groupDroplet;

		public DropletCountPanel() {
			setLayout(new GridBagLayout());

			d_densityRB = new guiRadioButton(Intl.__("Density") + ":");
			d_constantRB = new guiRadioButton(Intl.__("Constant") + ":");

			d_densityRB.setSelected(true);

			d_groupDroplet = new ButtonGroup();
			d_groupDroplet.add(d_densityRB);
			d_groupDroplet.add(d_constantRB);

			d_density = new guiConstUnitDoubleField(d_currentUS.getDropletDensity());
			guiLabel l1 = new guiLabel(d_currentUS.getDropletDensity().toString());
			d_constant = new guiIntField();

			int yPos = 0;

			GridBagUtil.add(this, d_densityRB, 0, yPos, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_density, 1, yPos, 1, 1,
				0, 0, 6, 12, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, l1, 2, yPos++, 1, 1,
				0, 0, 6, 12, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			GridBagUtil.add(this, d_constantRB, 0, yPos, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_constant, 1, yPos++, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);

			LinkStatus.link(d_densityRB, new Component[] {d_density});
			LinkStatus.link(d_densityRB, new Component[] {l1});

			LinkStatus.link(d_constantRB, new Component[] {d_constant});

			// Both inputs start with the defaults of fresh count objects, so switching options
			// never shows an empty field.
			d_density.setValue(new PartCloud.DropDensityCount().d_density);
			d_constant.setValue(new PartCloud.ConstDropletCount().d_dropCount);
		}

		public void unselect() {
			d_groupDroplet.remove(d_densityRB);
			d_groupDroplet.remove(d_constantRB);

			d_densityRB.setSelected(false);
			d_constantRB.setSelected(false);

			d_groupDroplet.add(d_densityRB);
			d_groupDroplet.add(d_constantRB);
		}

		/**
		 * Any count that is not a DropDensityCount is treated as a constant and read through
		 * getNumDrops(null).
		 */
		public void loadData(PartCloud.IDropletCount c) {
			if (c instanceof PartCloud.DropDensityCount) {
				d_densityRB.setSelected(true);
				d_density.setValue( (( (PartCloud.DropDensityCount) c).d_density));
			} else {
				d_constantRB.setSelected(true);
				d_constant.setValue(c.getNumDrops(null));
			}
		}

		/**
		 * Builds a new count object from the selected option. It returns null when neither option
		 * is selected, which is possible only after unselect.
		 */
		public PartCloud.IDropletCount saveData() {
			if (d_densityRB.isSelected()) {
				return new PartCloud.DropDensityCount(d_density.getValue());
			} else if (d_constantRB.isSelected()) {
				return new PartCloud.ConstDropletCount(d_constant.getValue());
			}
			return null;
		}

	}

	/**
	 * Field accessor for FDSDialogsUtil. Type 0 reads and writes the min point, type 1 the max
	 * point, and any other type returns null or does nothing. Values are converted to the current
	 * length unit on each call.
	 */
	private static class MinMaxField implements FDSDialogsUtil.Field<double[], AAlignedFDSObject> {
		private final int d_type;
		/**
		 * One buffer is shared by every getValue call on this instance, so each returned array is
		 * overwritten by the next call.
		 */
		private final double[] d_data = new double[3];

		public MinMaxField(int type) {
			d_type = type;
		}
		public double[] getValue(AAlignedFDSObject obj) {
			switch (d_type) {
				case 0:
					obj.getMinPoint().getData(d_data,
						EltaBex.getApp().getUnitSystem().getLengthUnit());
					return d_data;
				case 1:
					obj.getMaxPoint().getData(d_data,
						EltaBex.getApp().getUnitSystem().getLengthUnit());
					return d_data;
			}
			return null;
		}
		public void setValue(AAlignedFDSObject obj, double[] val) {
			switch (d_type) {
				case 0:
					obj.setMinPoint(new UnitPoint3D(val,
						EltaBex.getApp().getUnitSystem().getLengthUnit()));
					break;
				case 1:
					obj.setMaxPoint(new UnitPoint3D(val,
						EltaBex.getApp().getUnitSystem().getLengthUnit()));
					break;
			}
		}
	}

	/**
	 * Six extent fields (min and max for X, Y and Z) in three side-by-side column panels. Min
	 * fields default to 0.0 and max fields to 1.0.
	 */
	private class BoundingBoxPanel extends guiPanel {

		private guiDoubleField d_dfMinX, d_dfMinY, d_dfMinZ, d_dfMaxX, d_dfMaxY,
			d_dfMaxZ;

		public BoundingBoxPanel() {
			setLayout(new GridBagLayout());

			guiLabel l1 = new guiLabel(Intl.__("Min X") + ":");
			guiLabel l2 = new guiLabel(Intl.__("Max X") + ":");
			guiLabel l4 = new guiLabel(Intl.__("Min Y") + ":");
			guiLabel l5 = new guiLabel(Intl.__("Max Y") + ":");
			guiLabel l7 = new guiLabel(Intl.__("Min Z") + ":");
			guiLabel l8 = new guiLabel(Intl.__("Max Z") + ":");

			d_dfMinX = new guiDoubleField(0.0);
			d_dfMinY = new guiDoubleField(0.0);
			d_dfMinZ = new guiDoubleField(0.0);

			d_dfMaxX = new guiDoubleField(1.0);
			d_dfMaxY = new guiDoubleField(1.0);
			d_dfMaxZ = new guiDoubleField(1.0);

			int yPos = 0;
			guiPanel pX = new guiPanel(new GridBagLayout());
			GridBagUtil.add(pX, l1, 0, yPos, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pX, d_dfMinX, 1, yPos++, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pX, l2, 0, yPos, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pX, d_dfMaxX, 1, yPos, 1, 1, 0, 0, 0, 0,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			yPos = 0;
			guiPanel pY = new guiPanel(new GridBagLayout());
			GridBagUtil.add(pY, l4, 0, yPos, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pY, d_dfMinY, 1, yPos++, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pY, l5, 0, yPos, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pY, d_dfMaxY, 1, yPos, 1, 1, 0, 0, 0, 0,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			yPos = 0;
			guiPanel pZ = new guiPanel(new GridBagLayout());
			GridBagUtil.add(pZ, l7, 0, yPos, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pZ, d_dfMinZ, 1, yPos++, 1, 1, 0, 0, 6, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pZ, l8, 0, yPos, 1, 1, 0, 0, 0, 12,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(pZ, d_dfMaxZ, 1, yPos, 1, 1, 0, 0, 0, 0,
				GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);

			yPos = 0;
			GridBagUtil.add(this, pX, 0, yPos, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, pY, 1, yPos, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, pZ, 2, yPos, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
		}

		/**
		 * Turned on only in multi EDIT mode, where a blank extent means "keep each cloud's value".
		 */
		public void setEmptyAllowed(boolean val) {
			d_dfMinX.setEmptyAllowed(val);
			d_dfMinY.setEmptyAllowed(val);
			d_dfMinZ.setEmptyAllowed(val);
			d_dfMaxX.setEmptyAllowed(val);
			d_dfMaxY.setEmptyAllowed(val);
			d_dfMaxZ.setEmptyAllowed(val);
		}

		public void loadData(PartCloud p) {
			UnitPoint3D max = p.getMaxPoint();
			UnitPoint3D min = p.getMinPoint();

			d_dfMaxX.setValue(max.x(d_lengthU));
			d_dfMaxY.setValue(max.y(d_lengthU));
			d_dfMaxZ.setValue(max.z(d_lengthU));
			d_dfMinX.setValue(min.x(d_lengthU));
			d_dfMinY.setValue(min.y(d_lengthU));
			d_dfMinZ.setValue(min.z(d_lengthU));
		}

		/**
		 * Copies the array into a list for FDSDialogsUtil. One MinMaxField is passed for the min
		 * fields and one for the max fields.
		 */
		public void loadData(PartCloud[] p) {
			ArrayList<PartCloud> temp = new ArrayList(p.length);
			for (int i = 0; i < p.length; i++) {
				temp.add(p[i]);
			}
			FDSDialogsUtil.loadDoubles(temp, new MinMaxField(0),
				d_dfMinX, d_dfMinY, d_dfMinZ);
			FDSDialogsUtil.loadDoubles(temp, new MinMaxField(1),
				d_dfMaxX, d_dfMaxY, d_dfMaxZ);
		}

		/**
		 * Builds the point from the three fields in the current length unit. In single mode the
		 * fields must hold values, since empty values are not allowed there.
		 */
		public UnitPoint3D getMin() {
			return new UnitPoint3D(d_dfMinX.getValue(),
								   d_dfMinY.getValue(),
								   d_dfMinZ.getValue(),
								   d_currentUS.getLengthUnit());
		}

		public UnitPoint3D getMax() {
			return new UnitPoint3D(d_dfMaxX.getValue(),
								   d_dfMaxY.getValue(),
								   d_dfMaxZ.getValue(),
								   d_currentUS.getLengthUnit());
		}

		/**
		 * Multi mode counterpart of loadData(PartCloud[]). The writes go through FDSDialogsUtil
		 * with the dialog's mediator.
		 */
		public void saveData(PartCloud[] p) {
			ArrayList<PartCloud> temp = new ArrayList(p.length);
			for (int i = 0; i < p.length; i++) {
				temp.add(p[i]);
			}
			FDSDialogsUtil.saveDoubles(d_mediator, temp, new MinMaxField(0), d_dfMinX, d_dfMinY, d_dfMinZ);
			FDSDialogsUtil.saveDoubles(d_mediator, temp, new MinMaxField(1), d_dfMaxX, d_dfMaxY, d_dfMaxZ);
		}

		@Override
		public boolean validateData() {
			if (!super.validateData()) {
				return false;
			}

			if (d_partClouds.length > 1) {
				// Both arrays are filled again for each axis. The counters i, k and l always equal
				// j, so index j holds cloud j's extent on that axis.
				UnitDouble[] min, max;
				min = new UnitDouble[d_partClouds.length];
				max = new UnitDouble[d_partClouds.length];

				//X
				int i = 0;
				for (int j = 0; j < d_partClouds.length; j++) {
					min[i] = d_partClouds[j].getMinPoint().xu();
					max[i] = d_partClouds[j].getMaxPoint().xu();
					i++;
				}

				if (!areExtentsValid(d_dfMinX, d_dfMaxX, Intl.__("Min X"),
					Intl.__("Max X"), min, max)) {
					return false;
				}

				//Y
				int k = 0;
				for (int j = 0; j < d_partClouds.length; j++) {
					min[k] = d_partClouds[j].getMinPoint().yu();
					max[k] = d_partClouds[j].getMaxPoint().yu();
					k++;
				}

				if (!areExtentsValid(d_dfMinY, d_dfMaxY, Intl.__("Min Y"),
					Intl.__("Max Y"), min, max)) {
					return false;
				}

				//Z
				int l = 0;
				for (int j = 0; j < d_partClouds.length; j++) {
					min[l] = d_partClouds[j].getMinPoint().zu();
					max[l] = d_partClouds[j].getMaxPoint().zu();
					l++;
				}

				if (!areExtentsValid(d_dfMinZ, d_dfMaxZ, Intl.__("Min Z"),
					Intl.__("Max Z"), min, max)) {
					return false;
				}

			} else {
				// Min/max X
				if (d_dfMinX.getValue() >= d_dfMaxX.getValue()) {
					d_dfMinX.requestFocus();
					showMessageBox(Intl.__("Min X must be less than Max X."));
					return false;
				}

				// Min/max Y
				if (d_dfMinY.getValue() >= d_dfMaxY.getValue()) {
					d_dfMinY.requestFocus();
					showMessageBox(Intl.__("Min Y must be less than Max Y."));
					return false;
				}

				// Min/max Z
				if (d_dfMinZ.getValue() >= d_dfMaxZ.getValue()) {
					d_dfMinZ.requestFocus();
					showMessageBox(Intl.__("Min Z must be less than Max Z."));
					return false;
				}

			}

			return true;
		}
	}
}
