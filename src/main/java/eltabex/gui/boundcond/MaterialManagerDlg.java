/*
 * Hosts the material list editor. The base ManagerDlg shows the manager's materials next to a
 * MaterialPanel editor, and this class adds the four actions and keeps their enabled state in step
 * with the list selection. init must run with a manager before NewAction fires, since NewAction
 * dereferences d_matMgr.
 */
package eltabex.gui.boundcond;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.Task;

public class MaterialManagerDlg extends ManagerDlg {
	private final Action[] d_actions;
	private final IEditor d_editor;

	private MaterialManager d_matMgr;
	private JFrame d_owner;

	public MaterialManagerDlg(JFrame owner) {
		super(owner, Intl.__("Edit Materials"));

		this.d_owner = owner;

		// Order matters: updateActions addresses the actions by index (0 New, 2 Rename, 3 Delete),
		// and init casts index 2. The library action at index 1 is never toggled here.
		d_actions = new Action[] { new NewAction(),
		        new ManagerDlg.LibraryAction(Material.class),
		        new RenameAction<Material>(this, Intl.__("material")),
		        new ManagerDlg.DeleteAction() };

		d_editor = new MaterialPanel(this);
	}

	private void updateActions() {
		int selectedIx = getList().getSelectedIx();
		d_actions[0].setEnabled(d_matMgr != null); // New
		d_actions[2].setEnabled(d_matMgr != null && selectedIx > -1); // RENAME
		d_actions[3].setEnabled(d_matMgr != null && selectedIx > -1); // DELETE

	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		super.valueChanged(event);
		updateActions();
	}

	/**
	 * The rename action is bound to the manager before super.init receives the array. The
	 * preselected material is pushed into the editor right after the list selects it.
	 */
	public void init(MaterialManager matMgr, Material selectedMat) {
		d_matMgr = matMgr;
		((RenameAction<Material>) d_actions[2]).init(d_matMgr);
		super.init(d_matMgr, d_editor, d_actions);

		if (selectedMat != null) {
			getList().select(selectedMat);
			d_editor.init(selectedMat);
		}

		updateActions();
	}

	private class NewAction extends guiAction {
		public NewAction() {
			super(Intl.__("New") + "...");
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// A false preSave stops the creation before any dialog opens.
			if (!preSave())
				return;

			int ix = getList().getSelectedIx();

			// The current selection, if any, becomes the dialog's initial template; an index of -1
			// gives null.
			Material mat = ix >= 0 ? (Material) getList().getItem(ix) : null;

			NewMaterialDlg dlg = new NewMaterialDlg(d_matMgr, mat);

			PyroMod domain = d_matMgr.getDomain();

			// 1: dialog confirmed
			if (dlg.doModal() == guiDialog.OK) {
				Material baseMat = dlg.getBaseMat();

				if (baseMat == null)
					return;

				mat = new Material(dlg.getName(), baseMat.getPyrolysis(),
				        baseMat.getThermalProps());

				Task task = d_matMgr.taskAdd(mat);

				// The add task is nested in a select task, so one execution through the domain's
				// task manager both adds the material and selects it.
				SelectTask sTask = new SelectTask(domain, mat);
				sTask.addTask(task);

				domain.getTaskManager().exec(sTask, Intl.__("New Material"));

				getList().updateModelView(d_matMgr);

				getList().select(mat);

				// Cleared after the list refresh and reselection, so the newly loaded material
				// does not show as edited.
				d_editor.getEditorPanel().setModified(false);

				updateActions();
			}
		}
	}
}
