/*
 * Runs a manager dialog over the heat link models, with New, Library, Rename and Delete actions
 * and a HeatLinkModelPanel as the editor. init must run before the actions are used. It stores the
 * manager, hands it to the rename action, passes the manager, editor and actions to the base
 * dialog, and can preselect a model. updateActions enables actions according to whether a manager
 * is set and a row is selected. It runs after init, on each selection change and after a new model
 * is added.
 */
package eltabex.gui.devices;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.Task;

public class HeatLinkModelManagerDlg  extends ManagerDlg {
	
	private final Action[] d_actions;
	private final IEditor d_editor;
	
	private HeatLinkModelMgr d_heatMgr;
	private JFrame d_owner;
	
	public HeatLinkModelManagerDlg(JFrame owner) {
		super(owner, Intl.__("Heat Detector Models"));
		d_owner = owner;
		
		d_actions =
			new Action[] {
				new NewAction(),
				new ManagerDlg.LibraryAction(HeatLinkModel.class),
				new RenameAction<HeatLinkModel>(this, Intl.__("heat link model")),
				new ManagerDlg.DeleteAction()
			};
		
		d_editor = new HeatLinkModelPanel(this);
	}
	
	/**
	 * The indices follow the order of d_actions. New needs only a manager, while Rename and Delete
	 * also need a selected row (index above -1). The Library action at index 1 is not touched
	 * here.
	 */
	private void updateActions() {
		int selIx = getList().getSelectedIx();
		d_actions[0].setEnabled(d_heatMgr          != null);
		d_actions[2].setEnabled(d_heatMgr          != null && selIx > -1);
		d_actions[3].setEnabled(d_heatMgr          != null && selIx > -1);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		updateActions();
	}
	
	public void init(HeatLinkModelMgr heatMgr, HeatLinkModel heatInit) {
		d_heatMgr = heatMgr;
		((RenameAction)d_actions[2]).init(d_heatMgr);
		super.init(d_heatMgr, d_editor, d_actions);
		if (heatInit != null) {
			getList().select(heatInit);
			d_editor.init(heatInit);
		}
		updateActions();
	}
	
	private class NewAction extends guiAction {
		public NewAction()
			{ super(Intl.__("New") + "..."); }
		
		public void actionPerformed(ActionEvent e) {
			// If preSave returns false, nothing happens and no name dialog opens.
			if (!preSave())
				{ return; }
			
			PyroMod mod = d_heatMgr.getDomain();
			NewHeatLinkModelDlg dlg = new NewHeatLinkModelDlg(mod);

			if (dlg.doModal() == guiDialog.OK) {
				HeatLinkModel heat = new HeatLinkModel(dlg.getHeatLinkName());
				// The add task and a select task are combined and run as one named step through
				// the task manager. The list is then refreshed and the new model selected, and the
				// editor is marked unmodified because it shows a freshly loaded model.
				Task t  = d_heatMgr.taskAdd(heat);
				SelectTask s = new SelectTask(mod, heat);
				s.addTask(t);
				mod.getTaskManager().exec(s, Intl.__("New Heat Detector Link Model"));
				
				getList().updateModelView(d_heatMgr);
				getList().select(heat);
				d_editor.getEditorPanel().setModified(false);
				updateActions();
			}
		}
	}
	
} // End of class HeatLinkModelManagerDlg
