package eltabex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * Asks which object should take the place of an object that is being removed while other
 * objects still reference it. A null replacer removes the references.
 *
 * @param <T> type of the replaced object
 * @param <M> manager of the replaced object
 */
public class ReplaceDlg<T extends IPyroObject, M extends IPyroManager<T>> extends guiDialog
{
	private final M               d_mgr;
	private final guiComboBox<T>  d_replacerCB;

	/**
	 * Asks with a standard message, offering OK and Cancel.
	 *
	 * @param title what is replaced, shown as "title Replacement"
	 */
	public ReplaceDlg(String title, T obj, M manager, Set<T> candidates, T defReplacer) {
		this(String.format(Intl.__("%s Replacement"), title),
		     String.format(Intl.__("%s is currently in use.  Choose what should replace its references:"),
		                   manager.describeObject(obj)),
		     obj, manager, candidates, defReplacer, OK + CANCEL);
	}

	/**
	 * @param candidates the objects offered, null among them for removing the references
	 * @param defReplacer the object selected at first
	 * @param buttons the dialog's buttons, as for {@link guiDialog}
	 */
	public ReplaceDlg(String title, String message, T obj, M manager, Set<T> candidates,
	                  T defReplacer, int buttons) {
		super(EltaBex.getApp().getMainFrame(), title, buttons);
		d_mgr = manager;

		d_replacerCB = new guiComboBox<T>(candidates);
		d_replacerCB.setRenderer(new ReplacerRenderer());
		d_replacerCB.setSelectedItem(defReplacer);

		guiPanel pane = getDialogPane();
		pane.setLayout(new GridBagLayout());
		MultiLineLabel msg = new MultiLineLabel(message);
		msg.setSize(new Dimension(360, 1));
		GridBagUtil.add(pane, msg, 0, 0, 2, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1, 0);
		GridBagUtil.add(pane, new guiLabel(Intl.__("Replace with:")), 0, 1, 1, 1,
		                0, 0, 12, 6, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(pane, d_replacerCB, 1, 1, 1, 1,
		                0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1, 0);
		pack();
	}

	/**
	 * @return the chosen replacement, null for removing the references
	 */
	@SuppressWarnings("unchecked")
	public T getReplacer() {
		return d_replacerCB.getSelectedItem();
	}

	/**
	 * Shows each candidate as its manager describes it.
	 */
	@SuppressWarnings("serial")
	private class ReplacerRenderer extends DefaultListCellRenderer {
		@SuppressWarnings("unchecked")
		public Component getListCellRendererComponent(JList list, Object value, int index,
		                                              boolean isSelected, boolean cellHasFocus) {
			String text = value == null ? Intl.__("None (remove references)")
			                            : d_mgr.describeObject((T)value);
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}
}
