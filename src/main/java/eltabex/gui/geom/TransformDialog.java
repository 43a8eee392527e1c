package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.domain.tasks.TransformTask;
import eltabex.util.GeomUtil;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitPoint3D;
import melvotra.util.IntVR;
import melvotra.util.Task;

/**
 * Base of the dialogs that move or copy the selected objects by a transform. Subclasses lay out
 * their fields around getModePanel(), call init() last, and build the task in taskTransform();
 * OK runs it through the task manager.
 */
public abstract class TransformDialog extends guiDialog
{
	private final PyroMod                      d_mediator;
	private final Collection<? extends IGeom>  d_geoms;
	private final guiRadioButton               d_move;
	private final guiRadioButton               d_copy;
	private final guiIntField                  d_numCopies;
	private final guiPanel                     d_modePanel;

	/**
	 * @param showNumCopies whether the user chooses how many copies to make
	 * @param allowCopy whether the objects may be copied instead of moved
	 */
	public TransformDialog(String title, PyroMod mediator, Collection<? extends IGeom> geoms,
	                       boolean showNumCopies, boolean allowCopy) {
		super(EltaBex.getApp().getMainFrame(), title, OK + CANCEL);
		d_mediator = mediator;
		d_geoms = geoms;

		d_move = new guiRadioButton(Intl.__("Move"), true);
		d_copy = new guiRadioButton(Intl.__("Copy"));
		ButtonGroup group = new ButtonGroup();
		group.add(d_move);
		group.add(d_copy);
		d_numCopies = new guiIntField(1, IntVR.above(1, true));
		d_numCopies.setColumns(4);
		ActionListener modeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateMode();
			}
		};
		d_move.addActionListener(modeListener);
		d_copy.addActionListener(modeListener);

		d_modePanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(d_modePanel, d_move, 0, 0, 1, 1, 0, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST);
		if (allowCopy)
			GridBagUtil.add(d_modePanel, d_copy, 1, 0, 1, 1, 0, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST);
		if (allowCopy && showNumCopies) {
			GridBagUtil.add(d_modePanel, new guiLabel(Intl.__("Number of Copies") + ":"),
			                2, 0, 1, 1, 0, 0, 0, 6, 0, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(d_modePanel, d_numCopies, 3, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, GridBagConstraints.WEST);
		}
	}

	/**
	 * Finishes the dialog once the subclass has laid out its controls: the base point starts at
	 * the center of the selection.
	 */
	protected void init() {
		if (!d_geoms.isEmpty())
			setBase(GeomUtil.getCenter(d_geoms));
		updateMode();
		pack();
	}

	/** Name of the task, shown in the undo list. */
	protected abstract String getTaskDesc();

	/** Sets the base point of the transform. */
	protected abstract void setBase(UnitPoint3D pt);

	/** Builds the task that transforms the given objects as entered. */
	protected abstract Task taskTransform(Collection<? extends IGeom> selected);

	/** The panel choosing between moving and copying. */
	protected guiPanel getModePanel() {
		return d_modePanel;
	}

	/** A new button that sets the base point to the center of the selection. */
	protected JButton getCenterForBaseButton() {
		JButton button = new JButton(Intl.__("Center on Selection"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!d_geoms.isEmpty())
					setBase(GeomUtil.getCenter(d_geoms));
			}
		});
		return button;
	}

	/** @return TransformTask.MODE_MOVE or TransformTask.MODE_COPY */
	protected int getMode() {
		return d_copy.isSelected() ? TransformTask.MODE_COPY : TransformTask.MODE_MOVE;
	}

	public int getNumCopies() {
		return d_numCopies.getValue().intValue();
	}

	protected PyroMod getMediator() {
		return d_mediator;
	}

	private void updateMode() {
		d_numCopies.setEnabled(d_copy.isSelected());
	}

	protected void fireButtonPressed(int code) {
		if (code == OK)
			d_mediator.getTaskManager().exec(taskTransform(d_geoms), getTaskDesc());
		super.fireButtonPressed(code);
	}
}
