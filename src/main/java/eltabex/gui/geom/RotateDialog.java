package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IDOG;
import eltabex.domain.IGeom;
import eltabex.domain.tasks.RotateTask;
import eltabex.geom.Geometry;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.GeomUtil;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Collects a base point, an axis and an angle, and builds a RotateTask for the selected objects.
 */
public class RotateDialog extends TransformDialog {
	//
	// controls
	//

	// base point
	private final guiDoubleField
		d_bx, d_by, d_bz;
	/**
	 * The three axis buttons share one ButtonGroup; Z starts selected.
	 */
	private final guiRadioButton
		d_ax, d_ay, d_az;
	private final JButton d_centerButton;
	/**
	 * The combo box and the free angle field sit in the same grid cell. Only one of them is
	 * visible at a time, and getRotateAngle reads whichever one is showing.
	 */
	private final guiComboBox<UnitDouble> d_angleCB;
	private final guiDoubleField d_angle;

	private final Unit d_lengthUnit;
	private final Unit d_angleUnit;

	// OK button of the dialog
	private JButton d_okButton;

	/** Allowed rotation around global X axis */
	private int d_allowedRotX;

	/** Allowed rotation around global Y axis */
	private int d_allowedRotY;

	/** Allowed rotation around global Z axis */
	private int d_allowedRotZ;

	/**
	 * The allowed-rotation flags are 0 (axis disabled), 1 (multiples of 90 degrees only) or 2 (any
	 * angle).
	 */
	public RotateDialog(PyroMod mediator, Collection<? extends IGeom> geomSet) {
		super(Intl.__("Rotate Objects"), mediator, geomSet, true, true);

		EltaBex app = (EltaBex) Application.getApp();
		UnitSystem u = app.getUnitSystem();
		d_lengthUnit = u.getLengthUnit();
		d_angleUnit = u.getAngleUnit();

		// used to update enablement of values
		ActionListener updateListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateControls();
			}
		};

		// controls
		d_bx = new guiDoubleField(0.0);
		d_by = new guiDoubleField(0.0);
		d_bz = new guiDoubleField(0.0);
		d_centerButton = getCenterForBaseButton();
		// Button 1 is treated as OK; the custom focus order tabs from the center button to it.
		d_okButton = super.getButton(1);
		d_angle = new guiDoubleField(0.0);

		d_bx.setColumns(8);
		d_by.setColumns(8);
		d_bz.setColumns(8);
		d_angle.setColumns(8);

		d_ax = new guiRadioButton("X");
		d_ay = new guiRadioButton("Y");
		d_az = new guiRadioButton("Z", true);

		d_ax.addActionListener(updateListener);
		d_ay.addActionListener(updateListener);
		d_az.addActionListener(updateListener);
		
		ButtonGroup axisGroup = new ButtonGroup();
		axisGroup.add(d_ax);
		axisGroup.add(d_ay);
		axisGroup.add(d_az);
		
		Unit degUnit = NonSI.DEGREE_ANGLE;		
		// Fixed choices from -270 to 270 degrees in steps of 90. They are always in degrees,
		// whatever angle unit the project uses.
		UnitDouble[] angles = {
			new UnitDouble(-270.0, degUnit),
			new UnitDouble(-180.0, degUnit),
			new UnitDouble(-90.0, degUnit),
			new UnitDouble(0.0, degUnit),
			new UnitDouble(90.0, degUnit),
			new UnitDouble(180.0, degUnit),
			new UnitDouble(270.0, degUnit)
		};
		d_angleCB = new guiComboBox<UnitDouble>(angles);
		// Hidden at first; updateControls swaps it in when the selected axis allows only 90-degree
		// steps.
		d_angleCB.setVisible(false);
		// Same preferred size as the combo, so swapping one for the other doesn't shift the
		// layout.
		d_angle.setPreferredSize(d_angleCB.getPreferredSize());

		// controls
		guiLabel xlab = new guiLabel("X:");
		guiLabel ylab = new guiLabel("Y:");
		guiLabel zlab = new guiLabel("Z:");
		TitleSeparator baseFrame = new TitleSeparator(Intl.__("Base Point") + " (" + d_lengthUnit + "):");
		TitleSeparator rotFrame = new TitleSeparator(Intl.__("Rotation") + ":");
		guiLabel axisLab = new guiLabel(Intl.__("Axis") + ": ");
		guiLabel angLab = new guiLabel(Intl.__("Angle") + " (" + d_angleUnit + "):");

		// lay out stuff

		int row;

		// Base Point panel
		guiPanel basePnl = new guiPanel(new GridBagLayout());
		row = 0;
		GridBagUtil.add(basePnl, baseFrame, 0, row, 6, 1, 0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(basePnl, xlab, 0, row, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(basePnl, d_bx, 1, row, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(basePnl, ylab, 0, row, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(basePnl, d_by, 1, row, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(basePnl, d_centerButton, 2, row, 1, 1, 0, 6, 6, 6, 0, 0.0,
				0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(basePnl, zlab, 0, row, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(basePnl, d_bz, 1, row, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);

		// Panel containing Axis selection widgets
		guiPanel axisPnl = new guiPanel(new GridBagLayout());
		row = 0;
		GridBagUtil.add(axisPnl, axisLab, 0, row, 1, 1, 0, 0, 0, 6, 
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(axisPnl, d_ax, 1, row, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(axisPnl, d_ay, 2, row, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(axisPnl, d_az, 3, row, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0,
				GridBagConstraints.WEST);

		// Panel containing Angle widgets
		guiPanel anglePnl = new guiPanel(new GridBagLayout());
		row = 0;
		GridBagUtil.add(anglePnl, angLab, 0, row, 1, 1, 0, 0, 0, 6,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(anglePnl, d_angle, 1, row, 1, 1, 0, 0, 0, 6,
				0, 0.0, 0.0, GridBagConstraints.WEST);
		// Placed in the same cell as d_angle on purpose.
		GridBagUtil.add(anglePnl, d_angleCB, 1, row, 1, 1, 0, 0, 0, 6,
				0, 0.0, 0.0, GridBagConstraints.WEST);

		// Rotation panel
		guiPanel rotPnl = new guiPanel(new GridBagLayout());
		row = 0;
		GridBagUtil.add(rotPnl, rotFrame, 0, row, 6, 1, 0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(rotPnl, axisPnl, 0, row, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(rotPnl, anglePnl, 0, row, 1, 1, 0, 12, 0, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);

		// Assemble panel
		guiPanel pnl = super.getDialogPane();
		pnl.setLayout(new GridBagLayout());
		row = 0;
		GridBagUtil.add(pnl, this.getModePanel(), 0, row, 1, 1, 0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(pnl, rotPnl, 0, row, 1, 1, 0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(pnl, basePnl, 0, row, 1, 1, 0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);

		// Focus traversal policy
		this.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(
				this.getFocusTraversalPolicy()));

		// Set up the axis controls for the given selection
		updateSelection(geomSet);

		// updateSelection above has already set which axes are enabled and which angle control is
		// visible before the base class initialises.
		super.init();
	}
	
	/** Name of task, for display purposes */
	@Override
	protected String getTaskDesc() {
		// Mode 1 is the copy-and-rotate mode.
		return (getMode() == 1) ? Intl.__("Copy/Rotate Objects")
				: Intl.__("Rotate Objects");
	}

	/**
	 * Get the base point as set by the user.
	 *
	 * @return position of the user-set base point.
	 */
	private UnitPoint3D getBasePoint() {
		// The field values are numbers in the project's length unit, the same unit setBase writes
		// them in.
		return new UnitPoint3D(d_bx.getValue().doubleValue(), d_by.getValue().doubleValue(),
				d_bz.getValue().doubleValue(), d_lengthUnit);
	}

	/**
	 * Get the rotation angle as set by the user.
	 *
	 * @return the user-set angle of rotation.
	 */
	private UnitDouble getRotateAngle() {
		// The free field is read in the project's angle unit; the combo items carry degrees.
		if (d_angle.isVisible()) {
			return new UnitDouble(d_angle.getValue().doubleValue(), d_angleUnit);
		} else {
			return d_angleCB.getSelectedItem();	
		}
	}

	/**
	 * Get the rotation axis as set by the user.
	 *
	 * @return vector representing the rotation axis
	 */
	private Vector3d getRotateAxis() {
		if (d_ax.isSelected()) {
			return Geometry.VEC3D_XPOS;
		} else if (d_ay.isSelected()) {
			return Geometry.VEC3D_YPOS;
		} else {
			return Geometry.VEC3D_ZPOS;
		}
	}

	/**
	 * Recall this each time the selection is updated.
	 *
	 * @param geomSet
	 *            The set of objects selected for transformation.
	 */
	private void updateSelection(Collection<? extends IGeom> geomSet)  {
		IDOG dog = GeomUtil.getDOG(geomSet);
		d_allowedRotX = dog.getAllowedRotation(IDOG.X);
		d_allowedRotY = dog.getAllowedRotation(IDOG.Y);
		d_allowedRotZ = dog.getAllowedRotation(IDOG.Z);

		// Everything is re-enabled first because this method is meant to be called again when the
		// selection changes; otherwise axes disabled earlier would stay disabled.
		d_ax.setEnabled(true);
		d_ay.setEnabled(true);
		d_az.setEnabled(true);

		// If we can't rotate an object around some axis, then
		// do not allow that axis to be chosen in the dialog.
		if (d_allowedRotX == IDOG.ROT_NONE) {
			d_ax.setEnabled(false);
		}
		if (d_allowedRotY == IDOG.ROT_NONE) {
			d_ay.setEnabled(false);
		}
		if (d_allowedRotZ == IDOG.ROT_NONE) {
			d_az.setEnabled(false);
		}

		updateControls();
		return;
	}

	/**
	 * Update the enabled/disabled state of the controls as needed.
	 * As the user selects different rotation axes and rotation 
	 * angles, we need to change the way the available controls
	 * behave.
	 */
	private void updateControls() {
		updateControls(d_ax, d_bx, d_allowedRotX);
		updateControls(d_ay, d_by, d_allowedRotY);
		updateControls(d_az, d_bz, d_allowedRotZ);
	}

	/**
	 * Helper method used to update the state of available controls as
	 * the user changes the selected axes and angles.  This is called
	 * during initialization and whenever a new rotation axis is chosen.
	 * 
	 * @param baxis the radio button that selects the axis around
	 *              which we are rotating
	 * @param baseButton text field with the number of the base point on
	 *                   the selected axis
	 * @param angleChangeFlag allowed rotation around the axis: IDOG.ROT_90 for
	 *                        multiples of 90 degrees, IDOG.ROT_FREE for any angle
	 */
	private void updateControls(guiRadioButton baxis, guiDoubleField baseButton, int angleChangeFlag) 
	{
		// The base-point coordinate along the rotation axis has no effect on the rotation, so its
		// field is disabled. For example, when rotating about Z, d_bz is greyed out.
		if (baxis.isSelected()) {
			baseButton.setEnabled(false);
			if (angleChangeFlag == IDOG.ROT_90) {
				if (!d_angleCB.isVisible()) {
					// The free angle is rounded to a 90-degree step so that it can match one of
					// the combo entries.
					UnitDouble angle = getRotateAngle();
					UnitDouble ninetyDegrees = new UnitDouble(90.0, NonSI.DEGREE_ANGLE);
					angle = theUtil.roundAngle(angle, ninetyDegrees, NonSI.DEGREE_ANGLE);
					d_angleCB.setSelectedItem(angle);
					d_angle.setVisible(false);
					d_angleCB.setVisible(true);
				}
			} else {
				// Any flag other than ROT_90 takes this branch; the assert checks for ROT_FREE only when
				// assertions are enabled.
				assert(angleChangeFlag == IDOG.ROT_FREE);
				if (!d_angle.isVisible()) {
					UnitDouble angle = d_angleCB.getSelectedItem();
					d_angle.setValue(angle.getValue(d_angleUnit));
					d_angleCB.setVisible(false);
					d_angle.setVisible(true);
				}
			}
		} else {
			baseButton.setEnabled(true);
		}
		return;
	}

	/**
	 * FocusTraversalPolicy for moving between text boxes in this dialog.
	 */
	private class CustomFocusTraversalPolicy extends
			ContainerOrderFocusTraversalPolicy {

		/**
		 * The previous FocusTraversalPolicy for the Container for this Policy.
		 */
		private final FocusTraversalPolicy oldPolicy;

		public CustomFocusTraversalPolicy(FocusTraversalPolicy oldPolicy) {
			this.oldPolicy = oldPolicy;
		}

		/**
		 * Tab order is d_by, then d_bz, then the center button, then OK; every other component
		 * follows the previous policy. getComponentBefore mirrors this chain, so change both
		 * together.
		 */
		@Override
		public Component getComponentAfter(Container container,
				Component component) {
			if (component.equals(d_by)) {
				return d_bz;
			} else if (component.equals(d_bz)) {
				return d_centerButton;
			} else if (component.equals(d_centerButton)) {
				return d_okButton;
			} else {
				return oldPolicy.getComponentAfter(container, component);
			}
		}

		@Override
		public Component getComponentBefore(Container container,
				Component component) {
			if (component.equals(d_okButton)) {
				return d_centerButton;
			} else if (component.equals(d_centerButton)) {
				return d_bz;
			} else if (component.equals(d_bz)) {
				return d_by;
			} else {
				return oldPolicy.getComponentBefore(container, component);
			}
		}

		/**
		 * The first component comes from the previous policy unchanged.
		 */
		@Override
		public Component getFirstComponent(Container container) {
			return oldPolicy.getFirstComponent(container);
		}
	}

	@Override
	protected void setBase(UnitPoint3D p) {
		// Converted to the project length unit, which is the unit getBasePoint reads the fields
		// back in.
		d_bx.setValue(p.x(d_lengthUnit));
		d_by.setValue(p.y(d_lengthUnit));
		d_bz.setValue(p.z(d_lengthUnit));
	}

	@Override
	protected Task taskTransform(Collection<? extends IGeom> objects) {
		// All inputs are read at the moment the task is built, not when the dialog opens.
		return new RotateTask(getMediator(),
				objects,
				getMode(),
				getNumCopies(),
				getBasePoint(),
				getRotateAxis(),
				getRotateAngle());
	}
}
