/*
 * Manages the project's smoke link models. The inherited manager dialog shows the list alongside a
 * shared SmokeLinkModelEditor and four actions: new, library, rename and delete. init binds the
 * dialog to a manager and can preselect a model, and each list selection change re-evaluates which
 * actions are enabled. A new model's name is entered in a small modal dialog, and the model is
 * then added through the domain's task manager and selected.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.managers.Util;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;


public class SmokeLinkModelMgrDlg extends ManagerDlg<SmokeLinkModel, SmokeLinkModelMgr>
{
	private final IEditor d_editor;
	private final Action[] d_actions;
	private SmokeLinkModelMgr d_mgr;
	
	public SmokeLinkModelMgrDlg(JFrame owner)
	{
		super(owner, Intl.__("Smoke Detector Models"));
		d_editor = new SmokeLinkModelEditor();
		d_actions = new Action[]
		{
			new NewAction(),
			new LibraryAction(SmokeLinkModel.class),
			new RenameAction(this, Intl.__("smoke link model")),
			new DeleteAction(),
		};
		updateActions();
	}
	
	/**
	 * Indices follow the order of d_actions: New needs a manager, while Rename and Delete also
	 * need a selected row; the library action at index 1 is left unchanged here.
	 */
	public void updateActions()
	{
		d_actions[0].setEnabled(d_mgr != null);
		d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
		d_actions[3].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
	}
	
	public void valueChanged(ListSelectionEvent lse)
	{
		super.valueChanged(lse);
		updateActions();
	}

	public void init(SmokeLinkModelMgr mgr, SmokeLinkModel sl)
	{
		d_mgr = mgr;
		((RenameAction)d_actions[2]).init(d_mgr);
		super.init(d_mgr, d_editor, d_actions);
		// The optional model is selected after the base init, and updateActions runs last so the
		// buttons match the final selection.
		if(sl != null)
			getList().select(sl);
		updateActions();
	}

	private class NewSMDlg extends guiDialog 
	{			
		SmokeLinkModelEditor d_editor = null;
		private guiTextField d_name = null;

		public NewSMDlg(SmokeLinkModelEditor slm)
		{
			super(Application.getApp().getActiveFrame(), Intl.__("New Model"), 9);
			d_editor = slm;
			// The field starts with a name built by Util.getUniqueName from the manager and a
			// fixed prefix.
			String name = generateUniqueName();
			d_name = new guiTextField(name); 
			
			guiPanel pane = getDialogPane();
			pane.setLayout(new GridBagLayout());
			guiLabel label = new guiLabel(Intl.__("Model Name") + ":");
			GridBagUtil.add(pane, label, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(pane, d_name, 1, 0, 1, 1, 0, 0, 6, 0);
		}

		public boolean validateData()
		{
			if(!super.validateData())
				return false;
			String name = d_name.getText();
			// The duplicate check runs before the empty-name check; either failure shows a
			// message, refocuses and returns false.
			if (d_mgr.get(name) != null)
			{
				showMessageBox(Intl.__("Model name already in use.") + "\n" + Intl.__("Each model must have a unique name."));
				requestFocusHack();
				return false;
			}
		
			if(d_name.getText().length() < 1)
			{
				showMessageBox(Intl.__("You must name the model."));
				requestFocusHack();
				return false;
			}
			return true;
		}

		public int doModal()
		{
			int retval = super.doModal();

			return retval;
		}

		/**
		 * Overrides Component.getName to return the value of the name field.
		 */
		public String getName()
		{
			return d_name.getValue();
		}

		protected class typeCBRenderer extends DefaultListCellRenderer
		{
			private Font d_normalFont = new Font("Sans Serif", Font.BOLD, 11);

			public Component getListCellRendererComponent(JList list, Object item, int index, boolean selected, boolean hasFocus)
			{
				super.getListCellRendererComponent(list, item, index, selected, hasFocus);
				Material mat = (Material)item;
				if (mat == null)
				{
					return this;
				}
				setText(mat.getName());
				setFont(d_normalFont);
				return this;
			}
		}
		
		private String generateUniqueName()
		{
			return Util.getUniqueName(d_mgr, "SD_MOD");
		}
		
		private boolean nameInUse(String name)
		{
			if (d_mgr.get(name) != null)
				return true;
			return false;
		}
	}
	
	private class NewAction extends guiAction
	{
		public NewAction()
		{
			super(Intl.__("New"));
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			// A false result from preSave cancels the action before the new-model dialog opens.
			if(!preSave())
				return;
				
			NewSMDlg dlg = new NewSMDlg((SmokeLinkModelEditor)d_editor);
			PyroMod model = d_mgr.getDomain();
			int answer = dlg.doModal();
			// Only OK creates a model.
			if(answer != 1)
				return;
	
			SmokeLinkModel smlk = new SmokeLinkModel(dlg.getName());
			// The make-unique task runs at once on its own, while the addition goes through the
			// domain's task manager with a description.
			d_mgr.taskMakeUnique(smlk).run();
			model.getTaskManager().exec(d_mgr.taskAdd(smlk), Intl.__("New Smoke Detector Link Model"));
			// Refreshes the list from the manager, selects the new model, then updates the buttons
			// for that selection.
			getList().updateModelView(d_mgr);
			getList().select(smlk);
			
			updateActions();
		}
	}
}
