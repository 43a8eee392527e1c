/*
 * Manages spray models in a list dialog, with four actions (new, library, rename, delete) and a
 * SprayModelPanel editor that init hands to the base ManagerDlg along with the spray model
 * manager. Each list selection change re-runs updateActions. That method enables the new action
 * once a manager is set, and enables rename and delete only when a row is also selected. NewAction
 * asks for a name and makes sure a particle is available: if none passes the spray model filter,
 * it creates a default one through the task manager. It then adds the model through a task,
 * selects it and marks the editor unmodified.
 */
package eltabex.gui.devices;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.FilteredSet;
import melvotra.util.Task;

public class SprayModelManagerDlg
	extends ManagerDlg
{
	/**
	 * The order matters: updateActions enables entries 0, 2 and 3 by index, and init casts entry 2
	 * to RenameAction; updateActions never changes entry 1.
	 */
	private final Action[] d_actions;
	private final IEditor d_editor;

	/**
	 * Stays null until init, so the new, rename and delete actions stay disabled before then.
	 */
	private SprayModelMgr d_sprayMgr;
	private JFrame d_owner;

	public SprayModelManagerDlg(
		JFrame owner )
	{
		super(owner, Intl.__("Spray Models"));
		d_owner = owner;
		d_actions = new Action[] {
			new NewAction(), new LibraryAction(SprayModel.class),
			new RenameAction<SprayModel>(this, Intl.__("spray model")), new DeleteAction()};

		d_editor = new SprayModelPanel(this);
	}

	private void updateActions()
	{
		int i = getList().getSelectedIx();

		d_actions[0].setEnabled(d_sprayMgr != null);
		// getSelectedIx is -1 when no row is selected, which disables rename and delete.
		d_actions[2].setEnabled((d_sprayMgr != null) && (i > -1));
		d_actions[3].setEnabled((d_sprayMgr != null) && (i > -1));
	}

	@Override
	public void valueChanged(
		ListSelectionEvent lse )
	{
		super.valueChanged(lse);
		updateActions();
	}

	public void init(
		SprayModelMgr sprayMgr, SprayModel sprayModel )
	{
		d_sprayMgr = sprayMgr;

		((RenameAction)d_actions[2]).init(d_sprayMgr);
		super.init(d_sprayMgr, d_editor, d_actions);

		// Must init the selected spray model
		if(sprayModel != null)
		{
			// The editor is initialised explicitly after the row is selected, so the given model
			// is shown as soon as the dialog opens.
			getList().select(sprayModel);
			d_editor.init(sprayModel);
		}

		updateActions();
	}

	// ---------------------------------------------------
	// | Actions                                         |
	// ---------------------------------------------------
	private class NewAction
		extends guiAction
	{
		public NewAction()
		{ super(Intl.__("New") + "..."); }
		
		@Override
		public void actionPerformed(
			ActionEvent ae )
		{
			// Ask user to save current spray model
			if(!preSave())
				return;
			
			int i = getList().getSelectedIx();
			SprayModel m = null;
			if(i >= 0)
			{
				m = (SprayModel)getList().getItem(i);
			}

			NewSprayModelDlg dlg = new NewSprayModelDlg(d_sprayMgr);
			PyroMod model = d_sprayMgr.getDomain();
			if(dlg.doModal() == guiDialog.OK)
			{
				// brand new SprayModel
				String name = dlg.getSprayModelName();
								
				// Only particles accepted by SprayModel's particle filter can serve the new spray
				// model.
				FilteredSet set = new FilteredSet<>(model.getPartList().toCollection(),
					Particle.class, SprayModel.getParticleFilter());
				Particle p = null;
				Task particleTask = null;
				// With no suitable particle, a default water particle named PART is added through
				// a task wrapped in a select task, so its creation runs under the label "New
				// Particle" before the model that uses it.
				if(set.isEmpty())
				{
					p = new Particle(Intl.__("PART"), new WaterPartDesc());
					particleTask = model.getPartList().taskAdd(p);
					SelectTask selTask = new SelectTask(model,p);
					selTask.addTask(particleTask);
					model.getTaskManager().exec(selTask, Intl.__("New Particle"));
				}
				else
				{
					// With several suitable particles, the first one the filtered set yields is
					// used.
					p = (Particle)set.iterator().next();
					particleTask = null;
				}
				
				SprayModel newModel = new SprayModel(name, p);
				Task modelTask = d_sprayMgr.taskAdd(newModel);
				SelectTask selTask = new SelectTask(model, newModel);
				selTask.addTask(modelTask);
				// The add task is wrapped in a select task and run through the model's task
				// manager, the same way the particle is added.
				model.getTaskManager().exec(selTask, Intl.__("New Spray Model"));
				
				// Update the list to make sure the new spray model shows up
				getList().updateModelView(d_sprayMgr);
				// Force the new spray model to get selected
				getList().select(newModel);
				// Flag the new spray model as unchanged
				d_editor.getEditorPanel().setModified(false);
				
				// A list row is now selected, so rename and delete become enabled.
				updateActions();
			}
		}
	}
	
}
