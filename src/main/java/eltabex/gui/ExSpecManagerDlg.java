/*
 * Dialog for managing the extra species of a model, built on ManagerDlg. init stores the list,
 * gives it to the rename action and passes the species editor, a list-level editor for the
 * background species, and the action array to the base class. Which actions are enabled depends on
 * whether a list is loaded and a row is selected, and this is refreshed on every selection change.
 * Adding a species and changing the background species both run as named tasks through the
 * domain's task manager.
 */
package eltabex.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.managers.Util;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

/**
 * Dialog for managing the extra species of a model.
 */
public class ExSpecManagerDlg extends ManagerDlg<ExSpec, ExSpecList>
{
	private final IEditor      d_editor = new ExSpecEditor();

	/**
	 * The index order matters: updateActions uses 0, 2 and 3 and init uses 2, so reordering this
	 * array breaks both. The library action at index 1 is never enabled or disabled here.
	 */
	private final Action[]     d_actions = {
	                                new NewAction(),
	                                new LibraryAction(ExSpec.class),
	                                new RenameAction<ExSpec>(this,Intl.__("extra species")),
								    new DeleteAction()
								 };
	private ExSpecList        d_mgr;

	/**
	 * Constructs an ExSpecManagerDlg
	 *
	 * @param parent The parent frame
	 */
	public ExSpecManagerDlg(JFrame parent)
	{
		super(parent, Intl.__("Edit Extra Species"));

		updateActions();
	}

	/**
	 * Updates the state of the ExSpecManagerDlg's actions
	 */
	public void updateActions()
	{
		// Before init, d_mgr is null, so New, Rename and Delete stay disabled. Rename and Delete
		// also need a selected row, since -1 means no row is selected.
		d_actions[0].setEnabled( d_mgr!=null );
		d_actions[2].setEnabled( d_mgr!=null && getList().getSelectedIx()>-1 );
		d_actions[3].setEnabled( d_mgr!=null && getList().getSelectedIx()>-1 );
	}

	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		updateActions();
	}

	/**
	 * Initializes the ExSpecManagerDlg with the given list
	 *
	 * @param mgr The ExSpec list
	 */
	public void init(ExSpecList mgr)
	{
		d_mgr = mgr;

		// Put the list in the rename action
		((RenameAction<ExSpec>)d_actions[2]).init( d_mgr );
		// The rename action receives the list before the base class is set up with the editors and
		// actions.
		super.init( d_mgr, d_editor, new SpecListEditor(), d_actions );

		updateActions();
	}

	/**
	 * Editor for the default background species.
	 */
	private static class SpecListEditor extends guiPanel implements IEditor<ExSpecList> {
		/**
		 * The choices are the keys of the ExSpecList.PREDEFINED map.
		 */
		private final guiComboBox<String> d_specCB =
			new guiComboBox<String>(ExSpecList.PREDEFINED.keySet());

		@SuppressWarnings("unused")
		public SpecListEditor() {
			super( new GridBagLayout() );

			int rin = 0;
			GridBagUtil.add (this, new guiLabel(Intl.__("Background Species:")),
			                     0, rin, 1, 1, 0, 0, 0,  6, 0, 0, 0, GridBagConstraints.WEST );
			GridBagUtil.add (this, d_specCB,
			                     1, rin, 1, 1, 0, 0, 0,  0, 0, 0, 0, GridBagConstraints.WEST );

			GridBagUtil.addGlue(this);
		}

		public guiPanel getEditorPanel()
		{
            return this;
		}

		public void init(ExSpecList value)
		{
		    // Reads the background species name from the domain's simulation parameters.
		    String bs = value.getDomain().getSimParams().getMisc().getBackgroundSpecies();
		    d_specCB.setSelectedItem(bs);
		}

		public ExSpecList commit(ExSpecList value)
		{
		    String bs = d_specCB.getSelectedItem();
		    PyroMod domain = value.getDomain();
		    // The change is wrapped in a task and run by the domain's task manager under a label,
		    // rather than being set directly.
		    Task task = domain.getSimParams().getMisc().taskSetBackgroundSpecies ( bs );
		    domain.getTaskManager().exec(task , Intl.__("Save Extra Species Changes"));
		    return value;
        }
	}

	/**
	 * Creates a new extra species
	 */
	private class NewAction extends guiAction
	{
		public NewAction()
		{
			super(Intl.__("New"));
		}

		@SuppressWarnings("unused")
		public void actionPerformed(ActionEvent e)
		{
			// If the base class's preSave returns false, no new species is created.
			if (!preSave()) return;

			PyroMod domain = d_mgr.getDomain();

			// The suggested name is made unique within the list, starting from the base "ExSPEC".
			String defaultName = Util.getUniqueName(d_mgr, "ExSPEC");
			List predefItems = d_mgr.getPredefinedSpeciesNamesFree();
			ExSpecNewDlg dlg = new ExSpecNewDlg(ExSpecManagerDlg.this, defaultName, predefItems);
			if (dlg.doModal() != guiDialog.OK) return;

			ExSpec extraSpecies;
			if ( dlg.isPredefined() ) {
				String spName = dlg.getSpeciesPredef();
				// A predefined species is copied from its PREDEFINED entry, while a custom one is
				// built from the entered name with a false flag.
				extraSpecies = new ExSpec(ExSpecList.PREDEFINED.get(spName));
				assert ( extraSpecies!=null );
			} else if ( dlg.isCustom() ) {
				extraSpecies = new ExSpec(dlg.getSpeciesCustom(),false);
			} else {
				// The dialog is expected to report one of the two choices; this branch is marked
				// with an assertion that always fails.
				extraSpecies = null;
				assert (!true);
			}

		    domain.getTaskManager().exec(
				d_mgr.taskAdd( extraSpecies ), Intl.__("New Extra Species"));

			// After the add task, the list view is refreshed and the new species is selected, and
			// the editor's modified flag is cleared so the freshly loaded species does not count
			// as edited.
			getList().updateModelView(d_mgr);
			getList().select(extraSpecies);
			d_editor.getEditorPanel().setModified(false);
			updateActions();
		}
	}
}
