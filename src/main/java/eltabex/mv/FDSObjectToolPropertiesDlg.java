/*
 * Builds a property dialog that shows only the rows whose option bits are passed in, fills each
 * shown row from an FDSObjectProps object, checks the entries and writes them back. The
 * constructor picks X, Y or Z labels from the world axis nearest the camera's view direction, then
 * adds each enabled row to one grid and loads it from the props. validateData rejects a Min that
 * is not below Max and a missing particle, and saveProps copies every shown row back between
 * pauseNotifications and resumeNotifications. Lengths are shown and saved in the application's
 * length unit. A massless particle disables the density and movement rows, and a red warning shows
 * while Smooth is checked with a burn-away layered surface.
 */
package eltabex.mv;

import static eltabex.Intl.__;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.units.UnitDouble;
import melvotra.util.IObjectFilter;

public class FDSObjectToolPropertiesDlg extends guiDialog {
	/**
	 * Each length field stays null unless its option bit is in d_options, so code that reads one
	 * must first check propsAffected for that bit.
	 */
	private guiDoubleField					d_location, d_thick, d_base, d_top;
	private SurfaceComboBox					d_surfCombo;
	private ParticleComboBox				d_partCombo;
	private JButton							d_editPartButton;
	private ColorButton						d_cbColor=new ColorButton();
	/**
	 * These defaults matter only for hidden rows; shown rows are set from the props in the
	 * constructor, except Specify Color, which stays false when the props hold no color.
	 */
	private guiCheckBox						d_cbSpecifyColor=new guiCheckBox(__("Specify Color"),false), d_cbSmooth=new guiCheckBox(__("Smooth"),true), d_cbThicken=new guiCheckBox(__("Thicken"),false), d_cbPermitHoles=new guiCheckBox(__("Permit Holes"),true);
	private MultiLineLabel					d_smoothBurnAwayWarning;
	private MassDensityPanel				d_massDensPanel;
	private MovementPanel					d_movementPanel;
	private TitleSeparator					d_movementTitle;
	private DropletCountPanel				d_dropCountPanel;
	/**
	 * Read once at construction; the inner panels take their density and droplet-density units
	 * from it.
	 */
	private UnitSystem						d_currentUS=((EltaBex)Application.getApp()).getUnitSystem();
	/**
	 * d_options is the bitmask of FDSObjectProps row flags to show; d_axis is 0, 1 or 2, matching
	 * the X, Y and Z labels chosen below.
	 */
	private final int						d_options, d_axis;
	private final FDSObjectProps			d_props;

	public FDSObjectToolPropertiesDlg(String title, JFrame parent, PyroMod mod, FDSObjectProps props, int options, String label, IObjectFilter<Surface> surfFilter, final Camera camera) {
		super(parent,title,9);

		d_options=options;
		d_props=props;

		String locStr=null, minStr=null, maxStr=null;
		// The axis sets these labels and the error text in validateData; a value other than 0, 1
		// or 2 trips the assert and leaves the labels null.
		d_axis=Util.getClosestAxis(camera.getViewVector());
		switch (d_axis) {
		case 0:
			locStr=__("X Location:");
			minStr=__("Min X:");
			maxStr=__("Max X:");
			break;
		case 1:
			locStr=__("Y Location:");
			minStr=__("Min Y:");
			maxStr=__("Max Y:");
			break;
		case 2:
			locStr=__("Z Location:");
			minStr=__("Min Z:");
			maxStr=__("Max Z:");
			break;
		default:
			assert(false);
		}

		// Loaded values are converted into this unit, and saveProps reads the unit again when it
		// writes them back.
		Unit lenUnit=EltaBex.getApp().getUnitSystem().getLengthUnit();
		String lenUnitStr=lenUnit.toString();

		guiPanel pane=getDialogPane();
		// Grid rows: Min 0, Location and Max 1, Thickness 2, Surface 3, color 4, Smooth 5, Thicken
		// 6, Permit Holes 7, Particle 8, density 9, movement 10 and 11, droplet count 12 and 13,
		// warning 14. The columns are label, field, unit, then the Edit button.
		pane.setLayout(new GridBagLayout());

		// Location
		if (propsAffected(FDSObjectProps.LOCATION)) {
			d_location=new guiDoubleField(d_props.getLocation().getValue(lenUnit));
			GridBagUtil.add(pane,new guiLabel(locStr),0,1,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_location,1,1,1,1,0,0,6,6);
			GridBagUtil.add(pane,new guiLabel(lenUnitStr),2,1,1,1,0,0,6,0);
		}

		// Min
		if (propsAffected(FDSObjectProps.MIN_VIEW)) {
			d_base=new guiDoubleField(d_props.getMinView().getValue(lenUnit));
			GridBagUtil.add(pane,new guiLabel(minStr),0,0,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_base,1,0,1,1,0,0,6,6);
			GridBagUtil.add(pane,new guiLabel(lenUnitStr),2,0,1,1,0,0,6,0);
		}

		// Max
		if (propsAffected(FDSObjectProps.MAX_VIEW)) {
			d_top=new guiDoubleField(d_props.getMaxView().getValue(lenUnit));
			GridBagUtil.add(pane,new guiLabel(maxStr),0,1,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_top,1,1,1,1,0,0,6,6);
			GridBagUtil.add(pane,new guiLabel(lenUnitStr),2,1,1,1,0,0,6,0);
		}

		// Thickness
		if (propsAffected(FDSObjectProps.THICKNESS)) {
			// A caller-supplied label replaces the default Thickness caption; the colon is added
			// in both cases.
			String s=((label!=null)?label:__("Thickness"));
			d_thick=new guiDoubleField(d_props.getThickness().getValue(lenUnit));
			GridBagUtil.add(pane,new guiLabel(s+":"),0,2,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_thick,1,2,1,1,0,0,6,6);
			GridBagUtil.add(pane,new guiLabel(lenUnitStr),2,2,1,1,0,0,6,0);
		}

		// Surface prop
		if (propsAffected(FDSObjectProps.SURFACE)) {
			d_surfCombo=new SurfaceComboBox(mod.getSurfaceMgr(),d_props.getSurface());
			d_surfCombo.setFilter(surfFilter);
			GridBagUtil.add(pane,new guiLabel(__("Surface Prop")+":"),0,3,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_surfCombo,1,3,2,1,0,0,6,0);
		}

		// Specify color
		if (propsAffected(FDSObjectProps.COLOR)) {
			// A null color means none is specified, so the button starts disabled and Specify
			// Color stays unchecked; a non-null color checks the box and shows that color.
			if (d_props.getColor()!=null)
				{ d_cbColor.setColor(d_props.getColor()); d_cbSpecifyColor.setSelected(true); }
			else d_cbColor.setEnabled(false);
			// Keeps the color button enabled only while Specify Color is checked.
			d_cbSpecifyColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
					{ d_cbColor.setEnabled(d_cbSpecifyColor.isSelected()); }
			});
			GridBagUtil.add(pane,d_cbSpecifyColor,0,4,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_cbColor,1,4,2,1,0,0,0,0);
		}

		// Smooth
		if (propsAffected(FDSObjectProps.SAWTOOTH)) {
			// Smooth is the inverse of sawtooth: a sawtooth object shows Smooth unchecked, and
			// saveProps inverts the value back.
			d_cbSmooth.setSelected(!d_props.isSawtooth());
			GridBagUtil.add(pane,d_cbSmooth,0,5,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
		}

		// Thicken
		if (propsAffected(FDSObjectProps.THICKEN)) {
			d_cbThicken.setSelected(d_props.isThicken());
			GridBagUtil.add(pane,d_cbThicken,0,6,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
		}

		// Permit Holes
		if (propsAffected(FDSObjectProps.PERMIT_HOLES)) {
			d_cbPermitHoles.setSelected(d_props.permitsHoles());
			GridBagUtil.add(pane,d_cbPermitHoles,0,7,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
		}

		// Mass Density
		if (propsAffected(FDSObjectProps.DENSITY)) {
			d_massDensPanel=new MassDensityPanel();
			d_massDensPanel.loadData(d_props.getDensity());
			GridBagUtil.add(pane,d_massDensPanel,0,9,4,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
		}

		// Movement
		if (propsAffected(FDSObjectProps.STATIC)) {
			d_movementPanel=new MovementPanel();
			d_movementPanel.setStatic(d_props.getIsStatic());
			d_movementTitle=new TitleSeparator(__("Movement"));
			GridBagUtil.add(pane,d_movementTitle,0,10,4,1,0,0,6,12,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_movementPanel,0,11,4,1,0,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
		}

		// Droplet count
		if (propsAffected(FDSObjectProps.DROP_COUNT)) {
			d_dropCountPanel=new DropletCountPanel();
			d_dropCountPanel.loadData(d_props.getDropCount());
			GridBagUtil.add(pane,new TitleSeparator(__("Droplet Count")),0,12,4,1,0,0,6,12,GridBagConstraints.HORIZONTAL,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_dropCountPanel,0,13,4,1,0,12,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
		}

		// Particle combo box
		if (propsAffected(FDSObjectProps.PARTICLES)) {
			d_editPartButton=new JButton(__("Edit Particles")+"...");
			// After Actions.editParticles runs, the combo may hold a changed list. If nothing is
			// selected but items exist, the first is chosen, and the massless state is then
			// recomputed from the result.
			d_editPartButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Particle oldPart=d_partCombo.getSelectedItem();
					Actions.editParticles(oldPart);

					// If the selection was lost, pick the first thing in the combo box.
					if (d_partCombo.getSelectedItem()==null && d_partCombo.getItemCount()>0)
						d_partCombo.setSelectedIndex(0);
					setMassless(d_partCombo.getSelectedItem()!=null && d_partCombo.getSelectedItem().isMassless());
				}
			});
			// Built after the density and movement panels so that the setMassless call below finds
			// them; moving this block earlier would leave those panels enabled for a massless
			// particle until the selection changes.
			d_partCombo=new ParticleComboBox(mod.getPartList(), d_props.getParticle(), null);
			d_partCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					setMassless(d_partCombo.getSelectedItem()!=null && d_partCombo.getSelectedItem().isMassless());
				}				
			});
			// With no starting selection and a non-empty list, the first entry is picked, so the
			// dialog does not open on an empty choice.
			if (d_partCombo.getSelectedItem()==null && d_partCombo.getItemCount()>0)
				d_partCombo.setSelectedIndex(0);
			// Called directly as well as from the item listener, so the starting selection always
			// sets the panels' enabled state.
			setMassless(d_partCombo.getSelectedItem()!=null && d_partCombo.getSelectedItem().isMassless());
			GridBagUtil.add(pane,new guiLabel(__("Particle")+":"),0,8,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(pane,d_partCombo,1,8,2,1,0,0,6,0);
			GridBagUtil.add(pane,d_editPartButton,3,8,1,1,0,12,6,0);
		}

		// Warning for smoothed burn-away (needs both smooth and surface options)
		if (propsAffected(FDSObjectProps.SURFACE | FDSObjectProps.SAWTOOTH)) {
			// d_surfCombo and d_cbSmooth both exist here because the mask needs both bits.
			d_smoothBurnAwayWarning=new MultiLineLabel(__("FDS does not allow smoothed obstructions to burn away.  Uncheck \"Smooth\" or change the surface to fix."));
			d_smoothBurnAwayWarning.setForeground(Color.RED);
			GridBagUtil.add(pane,d_smoothBurnAwayWarning,0,14,2,1,0,0,6,0,GridBagConstraints.HORIZONTAL,1.0,0,GridBagConstraints.WEST);

			GridBagUtil.addGlue(pane);
			// Packing and fixing the minimum size happen before updateWarningVis can hide the
			// warning, so the dialog keeps room for it.
			pack();
			setMinimumSize(getPreferredSize());

			// A change to either the surface or Smooth reruns the check, and the call after the
			// listeners are added sets the starting visibility.
			ItemListener listener=new ItemListener() {
				public void itemStateChanged(ItemEvent e)
					{ updateWarningVis(); }
			};
			d_surfCombo.addItemListener(listener);
			d_cbSmooth.addItemListener(listener);
			updateWarningVis();
		}
	}

	/**
	 * Shows the warning only when Smooth is checked and the chosen surface burns away. For
	 * example, a layered surface with d_burnAway true and Smooth checked shows it, and unchecking
	 * Smooth hides it.
	 */
	private void updateWarningVis() {
		boolean vis;
		vis=(d_cbSmooth.isSelected() && isBurnAway(d_surfCombo));
		d_smoothBurnAwayWarning.setVisible(vis);
	}

	/**
	 * No selection, or a surface whose description is not a LayeredSurfDesc, counts as not burning
	 * away.
	 */
	private boolean isBurnAway(SurfaceComboBox cb) {
		Surface surf=cb.getSelectedItem();
		if (surf==null) return(false);
		if (surf.getSurfDesc() instanceof LayeredSurfDesc)
			{ return(((LayeredSurfDesc)surf.getSurfDesc()).d_burnAway); }
		return(false);
	}


	/**
	 * True only if every bit in propType is set in the options. A combined mask such as
	 * MIN_VIEW | MAX_VIEW needs all of its options, not just one.
	 */
	private boolean propsAffected(int propType)
		{ return((d_options & propType)==propType); }

	/**
	 * Each panel is null when its row is hidden, so only built panels are toggled; a massless
	 * particle disables density and movement, and a particle with mass enables them.
	 */
	public void setMassless(boolean isMassless) {
		if (d_massDensPanel!=null)
			d_massDensPanel.setEnabled(!isMassless);
		if (d_movementPanel!=null)
			d_movementPanel.setEnabled(!isMassless);
		if (d_movementTitle!=null)
			d_movementTitle.setEnabled(!isMassless);
	}

	public boolean validateData() {
		// The base dialog's own check runs first, and a failure there stops the checks below.
		if (!super.validateData()) return(false);

		// The check runs only when both Min and Max fields exist. Equal values are rejected as
		// well.
		if (propsAffected(FDSObjectProps.MIN_VIEW | FDSObjectProps.MAX_VIEW)) {
			// Example: Min 2.0 with Max 2.0 fails, as does Min 3.0 with Max 1.0. Focus moves to
			// Min, and the axis picks the message.
			if (d_base.getValue().doubleValue()>=d_top.getValue().doubleValue()) {
				d_base.requestFocus();
				String msg=null;
				switch (d_axis) {
				case 0: msg=__("Max X must be greater than Min X."); break;
				case 1: msg=__("Max Y must be greater than Min Y."); break;
				case 2: msg=__("Max Z must be greater than Min Z."); break;
				default: assert(false);
				}
				showMessageBox(msg);
				return(false);
			}
		}
		if (propsAffected(FDSObjectProps.PARTICLES)) {
			if (d_partCombo.getSelectedItem()==null) {
				showMessageBox(__("A particle must be chosen."));
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Writes back each shown row only, so hidden rows leave their props untouched; no checks
	 * happen here, so fields are read as they stand.
	 */
	public void saveProps() {
		Unit lenUnit=EltaBex.getApp().getUnitSystem().getLengthUnit();
		d_props.pauseNotifications();
		if (propsAffected(FDSObjectProps.LOCATION))
			d_props.setLocation(new UnitDouble(d_location.getValue().doubleValue(),lenUnit));
		if (propsAffected(FDSObjectProps.MAX_VIEW))
			d_props.setMaxView(new UnitDouble(d_top.getValue().doubleValue(),lenUnit));
		if (propsAffected(FDSObjectProps.MIN_VIEW))
			d_props.setMinView(new UnitDouble(d_base.getValue().doubleValue(),lenUnit));
		if (propsAffected(FDSObjectProps.THICKNESS))
			d_props.setThickness(new UnitDouble(d_thick.getValue().doubleValue(),lenUnit));
		if (propsAffected(FDSObjectProps.SURFACE))
			d_props.setSurface(d_surfCombo.getSelectedItem());
		if (propsAffected(FDSObjectProps.COLOR)) {
			// An unchecked Specify Color sets the color to null even if the button still holds
			// one.
			if (d_cbSpecifyColor.isSelected())
				d_props.setColor(d_cbColor.getColor());
			else
				d_props.setColor(null);
		}
		if (propsAffected(FDSObjectProps.SAWTOOTH))
			d_props.setSawtooth(!d_cbSmooth.isSelected());
		if (propsAffected(FDSObjectProps.THICKEN))
			d_props.setThicken(d_cbThicken.isSelected());
		if (propsAffected(FDSObjectProps.PERMIT_HOLES))
			d_props.setPermitsHoles(d_cbPermitHoles.isSelected());
		if (propsAffected(FDSObjectProps.PARTICLES))
			d_props.setParticle(d_partCombo.getSelectedItem());
		if (propsAffected(FDSObjectProps.DENSITY))
			d_props.setDensity(d_massDensPanel.saveData());
		if (propsAffected(FDSObjectProps.STATIC))
			d_props.setIsStatic(d_movementPanel.isStatic());
		if (propsAffected(FDSObjectProps.DROP_COUNT))
			d_props.setDropCount(d_dropCountPanel.saveData());
		d_props.resumeNotifications();
	}

	/**
	 * Single-row panel for mass density. The field is bound to the unit system's density unit, and
	 * the label beside it names that unit.
	 */
	private class MassDensityPanel extends guiPanel {
		private final guiConstUnitDoubleField d_massDens;

		public MassDensityPanel() {
			setLayout(new GridBagLayout());
			guiLabel label=new guiLabel(__("Mass Density")+":");
			d_massDens=new guiConstUnitDoubleField(d_currentUS.getDensityUnit());
			guiLabel unitLabel=new guiLabel(d_currentUS.getDensityUnit().toString());

			GridBagUtil.add(this,label,0,0,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,d_massDens,1,0,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,unitLabel,2,0,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		public void loadData(UnitDouble value)
			{ d_massDens.setValue(value); }
		public UnitDouble saveData()
			{ return(d_massDens.getValue()); }

		public void setEmptyAllowed(boolean enable)
			{ d_massDens.setEmptyAllowed(enable); }
	}

	/**
	 * Two exclusive radio buttons. "Can move" is selected until setStatic is called, and isStatic
	 * is true only when the stationary button is selected.
	 */
	private class MovementPanel extends guiPanel {
		private final guiRadioButton d_cantMoveRB, d_canMoveRB;
		private ButtonGroup d_groupMovement;

		public MovementPanel() {
			d_cantMoveRB=new guiRadioButton(__("Particles Are Stationary"));
			d_canMoveRB=new guiRadioButton(__("Particles Can Move"));
			d_canMoveRB.setSelected(true);
			d_groupMovement=new ButtonGroup(); d_groupMovement.add(d_canMoveRB);
			d_groupMovement.add(d_cantMoveRB);

			setLayout(new GridBagLayout());
			int row=0;
			GridBagUtil.add(this,d_canMoveRB,0,row++,2,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,d_cantMoveRB,0,row++,2,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		public void setStatic(boolean isStatic) {
			d_canMoveRB.setSelected(!isStatic);
			d_cantMoveRB.setSelected(isStatic);
		}

		public boolean isSelected()
			{ return(d_canMoveRB.isSelected() || d_cantMoveRB.isSelected()); }
		public boolean isStatic()
			{ return(d_cantMoveRB.isSelected()); }
		/**
		 * A ButtonGroup will not let its selected button be turned off, so both buttons leave the
		 * group, are cleared, and then rejoin it. Afterwards isSelected returns false until one
		 * button is picked.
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
	 * Chooses between a droplet density and a constant droplet count. Both fields start with the
	 * defaults of PartCloud's DropDensityCount and ConstDropletCount, so the field that is not
	 * chosen still holds a value if the user switches.
	 */
	private class DropletCountPanel extends guiPanel {
		private final guiRadioButton d_densityRB, d_constantRB;
		private final guiIntField d_constant;
		private final guiConstUnitDoubleField d_density;
		private ButtonGroup d_groupDroplet;

		public DropletCountPanel() {
			setLayout(new GridBagLayout());
			d_densityRB=new guiRadioButton(__("Density")+":");
			d_constantRB=new guiRadioButton(__("Constant")+":");
			d_densityRB.setSelected(true);
			d_groupDroplet=new ButtonGroup(); d_groupDroplet.add(d_densityRB);
			d_groupDroplet.add(d_constantRB);

			d_density=new guiConstUnitDoubleField(d_currentUS.getDropletDensity());
			guiLabel denseLabel=new guiLabel(d_currentUS.getDropletDensity().toString());
			d_constant=new guiIntField();

			int row=0;
			GridBagUtil.add(this,d_densityRB,0,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,d_density,1,row,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,denseLabel,2,row++,1,1,0,0,6,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,d_constantRB,0,row,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(this,d_constant,1,row++,1,1,0,0,0,12,GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);

			LinkStatus.link(d_densityRB,new Component[] {d_density});
			LinkStatus.link(d_densityRB,new Component[] {denseLabel});
			LinkStatus.link(d_constantRB,new Component[] {d_constant});

			PartCloud.DropDensityCount defDens=new PartCloud.DropDensityCount();
			d_density.setValue(defDens.d_density);
			PartCloud.ConstDropletCount defConst=new PartCloud.ConstDropletCount();
			d_constant.setValue(defConst.d_dropCount);
		}

		/**
		 * Same group-removal step as MovementPanel.unselect; afterwards saveData returns null.
		 */
		public void unselect() {
			d_groupDroplet.remove(d_densityRB);
			d_groupDroplet.remove(d_constantRB);
			d_densityRB.setSelected(false);
			d_constantRB.setSelected(false);
			d_groupDroplet.add(d_densityRB);
			d_groupDroplet.add(d_constantRB);
		}

		/**
		 * Any count that is not a DropDensityCount is shown as a constant, taking its number from
		 * getNumDrops(null); the other field keeps its default.
		 */
		public void loadData(PartCloud.IDropletCount dc) {
			if (dc instanceof PartCloud.DropDensityCount) {
				d_densityRB.setSelected(true);
				d_density.setValue(((PartCloud.DropDensityCount)dc).d_density);
			} else {
				d_constantRB.setSelected(true);
				d_constant.setValue(dc.getNumDrops(null));
			}
		}

		/**
		 * Builds a new count object from whichever button is selected; with neither selected the
		 * result is null.
		 */
		public PartCloud.IDropletCount saveData() {
			if (d_densityRB.isSelected())
				return(new PartCloud.DropDensityCount(d_density.getValue()));
			else if (d_constantRB.isSelected())
				return(new PartCloud.ConstDropletCount(d_constant.getValue().intValue()));
			return(null);
		}
	}

}
