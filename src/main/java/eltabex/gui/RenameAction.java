package eltabex.gui;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.managers.IUniquePyroManager;

import melvotra.gui.guiAction;

/**
 * Renames the object selected in a {@link ManagerDlg}. The new name must be non-empty and
 * unique within the manager.
 *
 * @param <T> object being renamed
 */
public class RenameAction<T extends INamed> extends guiAction
{
	private final ManagerDlg<T, ?>      d_dlg;
	private final String                d_typeName;	// e.g. "surface", used in the prompts
	private IUniquePyroManager<T>       d_mgr;

	public RenameAction(ManagerDlg<T, ?> dlg, String typeName) {
		super(Intl.__("Rename") + "...");
		d_dlg = dlg;
		d_typeName = typeName;
	}

	/**
	 * Sets the manager that holds the renamed objects; call before the action is used.
	 */
	@SuppressWarnings("unchecked")
	public void init(IUniquePyroManager<? extends T> mgr) {
		d_mgr = (IUniquePyroManager<T>)mgr;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void actionPerformed(ActionEvent event) {
		// Pending edits are saved or discarded first; Cancel or invalid data aborts the rename.
		if (!d_dlg.preSave()) return;
		int ix = d_dlg.getList().getSelectedIx();
		if (ix < 0) return;
		T obj = d_dlg.getList().getItem(ix);

		String name = obj.getName();
		while (true) {
			name = (String)JOptionPane.showInputDialog(d_dlg,
					String.format(Intl.__("New name for %s:"), d_mgr.describeObject(obj)),
					String.format(Intl.__("Rename %s"), d_typeName),
					JOptionPane.PLAIN_MESSAGE, null, null, name);
			if (name == null) return;
			name = name.trim();
			if (name.equals(obj.getName())) return;
			if (name.length() < 1)
				JOptionPane.showMessageDialog(d_dlg,
						String.format(Intl.__("You must name the %s."), d_typeName));
			else if (d_mgr.get(name) != null)
				JOptionPane.showMessageDialog(d_dlg,
						String.format(Intl.__("There is already a %s named %s."), d_typeName, name));
			else
				break;
		}

		PyroMod mediator = d_mgr.getDomain();
		mediator.getTaskManager().exec(d_mgr.taskRename(obj, name),
				String.format(Intl.__("Rename %s"), d_typeName));
		((ManagerDlg)d_dlg).getList().updateModelView(d_mgr);
		d_dlg.getList().select(obj);
		d_dlg.getEditor().init(obj);
	}
}
