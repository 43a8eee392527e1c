/*
 * Builds one row of controls per floor, sorted by level, each row editing a detached copy of its
 * floor so the model stays untouched while the dialog is open. Adding or removing a floor only
 * changes the row list and rebuilds the grid. validateData() checks every row, and saveValues()
 * applies removals, renames, new floors and changed values to the floor manager with its updates
 * paused. The background-image edit action is acquired in the constructor and released once in
 * dispose().
 */
package eltabex.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.managers.Util;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * Lists the floors of the model, each with its name, bottom, top and background image, and lets
 * the user add and remove floors. The model is changed only by saveValues().
 */
public class ManageFloorsDlg extends guiDialog
{
	private final PyroMod                                  d_mediator;
	private final FloorBGImageEditor.EditBGImageAction     d_editAction;
	private final Unit                                     d_unit;
	/**
	 * Rows in display order: existing floors sorted by level, then added floors in the order they
	 * were added; a removed row is taken out of this list.
	 */
	private final List<FloorRow>                           d_rows = new ArrayList<FloorRow>();
	private final guiPanel                                 d_rowsPanel = new guiPanel(new GridBagLayout());
	/**
	 * Set once dispose() has released the edit action, so a second dispose() does not release it
	 * again.
	 */
	private boolean                                        d_released = false;

	/**
	 * @param editAction edits a floor's background image; held until the dialog is disposed
	 */
	public ManageFloorsDlg(JFrame owner, PyroMod mediator,
	                       FloorBGImageEditor.EditBGImageAction editAction) {
		super(owner, Intl.__("Manage Floors"), OK + CANCEL);
		d_mediator = mediator;
		d_editAction = editAction;
		// Paired with the release in dispose(); every row's background editor shares this one
		// action.
		d_editAction.acquire();
		// Row fields, headings and all height comparisons use this one length unit.
		d_unit = EltaBex.getApp().getUnitSystem().getLengthUnit();

		Floor[] floors = d_mediator.getFloorManager().toCollection().toArray(new Floor[0]);
		Floor.sortByLevel(floors);
		for (Floor fl : floors)
			d_rows.add(new FloorRow(fl));

		JButton addButton = new JButton(Intl.__("Add Floor"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFloor();
			}
		});

		guiPanel pane = getDialogPane();
		pane.setLayout(new GridBagLayout());
		GridBagUtil.add(pane, d_rowsPanel, 0, 0, 1, 1, 0, 0, 6, 0, GridBagConstraints.BOTH, 1, 1);
		GridBagUtil.add(pane, addButton, 0, 1, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0);
		layoutRows();
	}

	/**
	 * Adds a row for a new floor on top of the highest one and as tall as it.
	 */
	private void addFloor() {
		Set<String> names = new HashSet<String>();
		FloorRow highest = null;
		for (FloorRow row : d_rows) {
			names.add(row.getName());
			// The highest row is chosen by the top currently typed in its field, so unsaved edits
			// count.
			if (highest == null || row.d_top.getValue().getValue(d_unit) > highest.d_top.getValue().getValue(d_unit))
				highest = row;
		}
		String name = Intl.__("Floor");
		// Takes the first free name of "Floor", "Floor 2", "Floor 3" and so on; with "Floor" and
		// "Floor 2" in use the loop yields "Floor 3". Names are compared trimmed, as the rows hold
		// them now.
		for (int i = 2; names.contains(name); i++)
			name = Intl.__("Floor") + " " + i;
		Floor fl;
		// With no rows at all, the new floor spans 0 to 3 metres.
		if (highest == null)
			fl = new Floor(name, 0, 3, SI.METER, null);
		else {
			double bottom = highest.d_top.getValue().getValue(d_unit);
			// The new top is bottom plus the highest floor's height: a highest floor from 3 to 6
			// gives a new floor from 6 to 9 in the dialog's unit.
			fl = new Floor(name, bottom, 2 * bottom - highest.d_bottom.getValue().getValue(d_unit), d_unit, null);
		}
		// A null original marks the row as new, so saveValues() adds a floor for it instead of
		// updating one.
		d_rows.add(new FloorRow(fl, null));
		layoutRows();
	}

	private void layoutRows() {
		// The grid is rebuilt from scratch each time, so its rows follow d_rows after any add or
		// remove.
		d_rowsPanel.removeAll();
		String[] heads = { Intl.__("Name"), Intl.__("Bottom") + " (" + d_unit + ")",
		                   Intl.__("Top") + " (" + d_unit + ")", Intl.__("Background Image") };
		for (int i = 0; i < heads.length; i++)
			GridBagUtil.add(d_rowsPanel, new guiLabel(heads[i]), i, 0, 1, 1, 0, 0, 3, 6);
		int y = 1;
		for (FloorRow row : d_rows) {
			GridBagUtil.add(d_rowsPanel, row.d_name, 0, y, 1, 1, 0, 0, 3, 6, GridBagConstraints.HORIZONTAL, 1, 0);
			GridBagUtil.add(d_rowsPanel, row.d_bottom, 1, y, 1, 1, 0, 0, 3, 6, GridBagConstraints.HORIZONTAL, 1, 0);
			GridBagUtil.add(d_rowsPanel, row.d_top, 2, y, 1, 1, 0, 0, 3, 6, GridBagConstraints.HORIZONTAL, 1, 0);
			GridBagUtil.add(d_rowsPanel, row.d_bgEditor, 3, y, 1, 1, 0, 0, 3, 6, GridBagConstraints.HORIZONTAL, 2, 0);
			// The remove button sits in a fifth column that has no heading.
			GridBagUtil.add(d_rowsPanel, row.d_remove, 4, y++, 1, 1, 0, 0, 3, 0, GridBagConstraints.NONE, 0, 0);
		}
		d_rowsPanel.revalidate();
		// Packing again resizes the dialog to the current number of rows.
		pack();
	}

	public boolean validateData() {
		if (!super.validateData())
			return false;
		Set<String> names = new HashSet<String>();
		// Checking stops at the first failing row and shows a single message; names are trimmed
		// before they are tested.
		for (FloorRow row : d_rows) {
			String name = row.d_name.getText().trim();
			if (name.length() < 1) {
				showMessageBox(Intl.__("You must name every floor."));
				return false;
			}
			if (!names.add(name)) {
				showMessageBox(Intl.__("Floor name already in use.") + "\n"
				               + Intl.__("Each floor must have a unique name."));
				return false;
			}
			// Heights are compared in the dialog's unit, so a floor whose bottom equals its top is
			// rejected.
			if (row.d_bottom.getValue().getValue(d_unit) >= row.d_top.getValue().getValue(d_unit)) {
				showMessageBox(String.format(Intl.__("The top of floor %s must be above its bottom."), name));
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the rows into the model's floor manager: removed floors are taken out, the others
	 * are renamed and set, and new ones are added.
	 */
	public void saveValues() {
		FloorManager mgr = d_mediator.getFloorManager();
		mgr.pauseUpdates();

		// Floors of the manager that no row refers to any more are the ones the user removed.
		List<Floor> removed = new ArrayList<Floor>(mgr.toCollection());
		for (FloorRow row : d_rows)
			removed.remove(row.d_orig);
		// Removal runs first, so the names of removed floors are free for rows that reuse them.
		mgr.taskRemoveAll(removed, null).run();

		// Renames go through a free name first, so that two floors may swap their names.
		for (FloorRow row : d_rows)
			if (row.d_orig != null && !row.d_orig.getName().equals(row.getName()))
				mgr.taskRename(row.d_orig, Util.getUniqueName(mgr, row.d_orig.getName() + "~")).run();
		for (FloorRow row : d_rows) {
			Floor fl = row.d_edited;
			if (row.d_orig == null) {
				// A new floor is built from the field values and the image set on the row's copy;
				// the copy itself is not added.
				mgr.taskAdd(new Floor(row.getName(), row.d_bottom.getValue(), row.d_top.getValue(),
				                      fl.getBgImage())).run();
			} else {
				// For a renamed floor this moves it from its temporary name to the new one; a
				// floor keeping its name is renamed to the same name.
				mgr.taskRename(row.d_orig, row.getName()).run();
				row.d_orig.set(row.getName(), row.d_bottom.getValue(), row.d_top.getValue(),
				               fl.getBgImage());
			}
		}
		mgr.resumeUpdates();
	}

	/**
	 * Releases the edit action once, though doModal() and the caller may both dispose.
	 */
	public void dispose() {
		super.dispose();
		if (!d_released)
			d_editAction.release();
		d_released = true;
	}

	/**
	 * The controls of one floor. The background image is edited on a copy of the floor.
	 */
	private class FloorRow
	{
		/**
		 * Null for a row added in this dialog; otherwise the model's floor that saveValues()
		 * updates.
		 */
		private final Floor                      d_orig;		// null for a new floor
		/**
		 * Only its background image is read back in saveValues(); name and heights come from the
		 * fields.
		 */
		private final Floor                      d_edited;
		private final guiTextField               d_name;
		private final guiConstUnitDoubleField    d_bottom, d_top;
		private final FloorBGImageEditor         d_bgEditor;
		private final JButton                    d_remove = new JButton(Intl.__("Remove"));

		FloorRow(Floor orig) {
			// Copies name, heights and image so that editing the image leaves the model's floor
			// unchanged until saveValues().
			this(new Floor(orig.getName(), orig.getBottom(), orig.getTop(), orig.getBgImage()), orig);
		}

		FloorRow(Floor edited, Floor orig) {
			d_orig = orig;
			d_edited = edited;
			d_name = new guiTextField(edited.getName());
			d_bottom = new guiConstUnitDoubleField(d_unit, edited.getBottom());
			d_top = new guiConstUnitDoubleField(d_unit, edited.getTop());
			d_bgEditor = new FloorBGImageEditor(edited, d_editAction);
			d_remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only the row list changes here; the floor itself is taken out of the model
					// in saveValues().
					d_rows.remove(FloorRow.this);
					layoutRows();
				}
			});
		}

		String getName() {
			return d_name.getText().trim();
		}
	}
}
