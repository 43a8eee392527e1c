package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.gui.DlgListener;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

/**
 * A dialog which will provide edit / create / delete access to the various Managers (Material,
 * AirVel, etc.)
 */
public class ManagerDlg<T extends IPyroObject, MgrT extends IPyroManager<T>> 
extends    guiDialog
implements ListSelectionListener, DlgListener, Observer, ActionListener
{
	private final JFrame					d_owner;
	private final guiPanel					d_mgrEdPanel, d_actPanel, d_edPanel;
	private final ListCellRenderer			d_ren;
	
    public static final String KEY = "KEY";
	private MgrT							d_mgr;			// The current manager
	private RecordList						d_recs;			// List panel
	private IEditor<T>						d_editor;		// Record editor
	private IEditor<MgrT>					d_mgrEditor;	// Editor of the manager object
	protected int							d_edix;			// Current index of the editor 

	/**
	 * Constructor
	 */
	protected ManagerDlg(JFrame owner, String title) {

		// Escape and the window close box both go through CloseListener, so the two behave the
		// same.
		super(owner, title, 11);
		d_owner = owner;
		d_mgr = null;
		d_editor = null;
		d_mgrEditor = null;
		d_ren = new ManagedListCellRen();
		d_recs = new RecordList();
		d_recs.addListener(this);
		d_edix = -1;
		addDlgListener(this);
		
		// Register the ESCAPE key to close the dialog
		CloseListener cl = new CloseListener();
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape may already be bound on the root pane; removing that binding first leaves
		// CloseListener as its only handler.
		getRootPane().unregisterKeyboardAction(ks);
		getRootPane().registerKeyboardAction(cl, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// With the default close action disabled and the inherited cancel listener removed,
		// closing the window can only go through CloseListener.close().
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		removeWindowListener(d_cancelListener);
		addWindowListener(cl);
		
		// Top level
		Container c = getDialogPane();
		c.setLayout(new BorderLayout());
		
		d_mgrEdPanel = new guiPanel(new GridBagLayout());
		guiPanel mainP = new guiPanel(new GridBagLayout());
		d_edPanel = new guiPanel(new GridBagLayout());
		c.add(d_mgrEdPanel, BorderLayout.NORTH);
		c.add(mainP, BorderLayout.WEST);
		c.add(d_edPanel, BorderLayout.CENTER);
		
		// Actions panel, which will be populated at run-time
		d_actPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(d_actPanel, Box.createGlue(), 0, 100, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE, 1, 1);
		
		// Lay out
		GridBagUtil.add(mainP, d_recs, 0, 0, 1, 1, 0, 0, 12, 12, GridBagConstraints.BOTH, 1, 1);
		GridBagUtil.add(mainP, d_actPanel, 0, 1, 1, 1, 0, 0, 0, 12, GridBagConstraints.BOTH, 1, 0);
	}
	
	/**
	 * Sets the same status and fires the same button code as CloseListener.close().
	 */
	public void actionPerformed(ActionEvent e) { d_status = 16; fireButtonPressed(16); }
	
	/**
	 * @return The list panel
	 */
	@SuppressWarnings("unchecked")
	public RecordList getList() { return d_recs; }
	
	/**
	 * @return The editor
	 */
	public IEditor<T> getEditor() { return d_editor; }
	
	/**
	 * Preprocessing block to allow subclasses to handle various actions, before saving current record.
	 * 
	 * Typically, this displays a confirmation dialog wherein the user can choose Yes, No or Cancel.
	 * 
	 * If the user chooses No, then the record is NOT saved.
	 * 
	 * If the user chooses Yes, then handleYes() is invoked, which allows subclasses to perform
	 * further processing. If handleYes() returns a 'false' value, then the save is abandoned.
	 * 
	 * @return 
	 * 			'true' if currently selected record was saved and the new selection can proceed. 
	 * 			'false' if an error occurred or the user chose 'Cancel' or 'Yes' with an invalid
	 * 				entry (e.g. non-unique name)
	 */
	protected final boolean preSave() {
		// Needs init() to have run first, since d_editor is null until then.
		if (d_editor.isModified()) { 
			int choice = showConfirm();
			// Answering No reloads the record at d_edix into the editor, which discards the edits.
			if (choice == JOptionPane.NO_OPTION) {
				// Re-initialize the editor
				d_editor.init(getList().getItem(d_edix));
			}
			else if (choice == JOptionPane.YES_OPTION) {
				if (!handleYes())
					return false;
			}
			else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Selection changed in the list.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Only the final selection counts; events fired while the selection is still adjusting are
		// ignored.
		if (e.getValueIsAdjusting()) { return; }
		int newix = getList().getSelectedIx();
        // handleCancel() and handleYes() re-select d_edix, which calls back into this method;
        // returning here on an unchanged index stops the save prompt from appearing again.
        if(d_edix == newix) return;
        
		// d_edix can point past the end after records are removed, so it is checked against the
		// manager size before the editor is trusted.
		if (-1 < d_edix && d_edix < d_mgr.size() && d_editor.isModified()) {
			// Ask whether to save the entry being edited; on cancel it is re-selected, so that
			// the user knows which object he was editing
			switch(showConfirm()) {
			case JOptionPane.YES_OPTION:
				if (!handleYes()) {
					handleCancel();
					return;
				}
				break;
			case JOptionPane.NO_OPTION:
				break;
			// CANCEL_OPTION and CLOSED_OPTION (the prompt closed without an answer) both count as
			// cancel.
			default:
				handleCancel();
				return;
			}
			handleNo(newix);
			d_edix = newix;
		} 
		else if (newix > -1) {
			d_edix = newix;
			handleNo(newix);
		} else {
			d_edix = newix;
			// Nothing is selected, so the editor is cleared with null.
			d_editor.init(null);
		}
	}

	/**
	 * Subclasses can override default behavior on 'Yes'
	 */
	protected boolean handleYes() {
		T o = getList().getItem(d_edix);
		// Invalid data keeps the user on the record being edited, and nothing is committed.
		if (!d_editor.getEditorPanel().validateData()) {
			d_recs.select(d_edix);
			return false;
		}
		commit(o);
		return true;
	}

	/**
	 * Subclasses can override default behavior on 'No'
	 */
	protected void handleNo(int newix) {
		d_edix = newix;
		// An index of -1 clears the editor.
		T o = d_edix > -1 ? getList().getItem(d_edix) : null;
		d_editor.init(o);
	}
	
	protected void handleCancel() {
		d_recs.select(d_edix);
	} 

	/**
	 * @return One of : JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION
	 */
	public int showConfirm() {
		T o = getList().getItem(d_edix);
		// This form of showConfirmDialog offers Yes, No and Cancel, and returns CLOSED_OPTION if
		// the prompt is dismissed.
		return JOptionPane.showConfirmDialog(this, 
				Intl.__("Save changes to: ") + d_mgr.describeObject(o) + Intl.__("?"));
	}
	
	/**
	 * OK button was pressed; applies the changes
	 */
	public void okPressed() { applyPressed(); }
	public void resetPressed() { ; }
	public void helpPressed() { ; }
	public void cancelPressed() { ; }
	public void closePressed() {
		if (d_editor.isModified()) {
			switch(showConfirm()) {
			case JOptionPane.YES_OPTION:
				if (handleYes()) {
					// Reloading the record that was just committed resets the editor's modified
					// state before the dialog is hidden.
					handleNo(d_edix);
					setVisible(false);
				}
				else
					handleCancel();
				break;
			case JOptionPane.NO_OPTION:
				handleNo(d_edix);
				setVisible(false);
				break;
			// Cancel or an invalid save leaves the dialog open on the same record.
			default:
				handleCancel();
			}
		} else {
			setVisible(false);
		}
	}
	
	/**
     * Commits the editor's contents to an object, with updates paused
     * @param destO object to be modified
     */
    @SuppressWarnings("unchecked")
	private void commit(T destO) {
		PyroMod mediator = d_mgr.getDomain();
        // Updates are paused so that observers see the commit as a single change.
        mediator.pauseUpdates();
        d_editor.commit(destO);
        mediator.resumeUpdates();
    }

	/**
	 * Apply button was pressed; commits the modified record and manager
	 */
    @SuppressWarnings("unchecked")
	public void applyPressed() { 
		PyroMod mediator = d_mgr.getDomain();
        mediator.pauseUpdates();
        if (d_editor.isModified()) {
        	// The committed item is the current list selection, not d_edix.
        	int ix = getList().getSelectedIx();
        	T destO = getList().getItem(ix);
        	IEditor tempEd = (IEditor)d_editor;
			tempEd.commit(destO);
        	getList().repaint();
        }
        // The manager editor is optional; the record and the manager are committed under the same
        // pause.
        if (d_mgrEditor != null && d_mgrEditor.isModified()) {
        	d_mgrEditor.commit(d_mgr);
        }
        mediator.resumeUpdates();
	}

	public boolean validateData() {
		return d_editor.getEditorPanel().validateData() 
    		&& (d_mgrEditor == null || d_mgrEditor.getEditorPanel().validateData());
	}

	/**
	 * Initialises the dialog with data. Call this before calling doModal()
	 * @param mgr The manager
	 * @param ed The editor
	 * @param actions The actions to display as buttons
	 */
	protected void init(MgrT mgr, IEditor<T> ed, Action [] actions) {
        init(mgr, ed, null, actions);
    }
	
	protected void init(MgrT mgr, IEditor<T> ed, IEditor<MgrT> medit, Action [] actions) {
		// Detach from the previous editor so it stops repainting this list.
		if (d_editor != null) d_editor.removeObserver(this);
		d_mgr = mgr;
		d_editor = ed;
		d_mgrEditor = medit;
		d_recs.setModel(d_mgr, d_ren);
		if (d_mgrEditor != null) {
			d_mgrEditor.init(d_mgr);
		}
		// Reset to -1 so that select(0) counts as a change and loads the first record into the
		// editor, even if setModel() already selected index 0.
		d_edix = -1;
		// With an empty manager nothing is selected.
		if (d_mgr.size() > 0) d_recs.select(0);
		
		// Create the action buttons
		d_actPanel.removeAll();
		
		for (int i = 0; i < actions.length; i++) {
            // Key bindings go on the list's focused input map. Every binding uses the action-map
            // name "released", so when several actions carry a KEY stroke, the last one wins.
            KeyStroke ks = (KeyStroke)actions[i].getValue(KEY);
            if (ks != null) {
                d_recs.d_list.getInputMap().put(ks, "released");
                d_recs.d_list.getActionMap().put("released", actions[i]);
            }
			JButton butt = new JButton(actions[i]);
			GridBagUtil.add(d_actPanel, butt, 0, i, 1, 1, 
	    			0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0);
		}
		
		// Set up the fields
		d_mgrEdPanel.removeAll();
		if (d_mgrEditor != null)
			GridBagUtil.add(d_mgrEdPanel, d_mgrEditor.getEditorPanel(), 0, 0, 1, 1, 0, 0, 
					12, 0, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.NORTHWEST);
		d_edPanel.removeAll();
    	GridBagUtil.add(d_edPanel, d_editor.getEditorPanel(), 0, 0, 1, 1, 0, 0, 
    		0, 0, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.NORTHWEST);
    	// Editor changes call update(), which repaints the list so the italic marker follows the
    	// modified state.
    	d_editor.addObserver(this);
    	pack();
	}
	
    /**
     * Something was modified in a subordinate object
     */
    public void update(Observable o, Object arg) {
        d_recs.repaint();
    }
    
	/**
	 * List indices follow this collection's order, by name by default, not the manager's own
	 * order.
	 */
	protected Collection<? extends T> getModelColl(MgrT mgr) {
		return mgr.sortByName();
	}
	
	public class RecordList extends guiPanel implements ListSelectionListener {
		
		private final JList d_list;
		private final JScrollPane d_jsp;
		private final List d_listeners;
		/**
		 * Set while the model is being refilled, so that the intermediate selection clears are not
		 * forwarded to the dialog.
		 */
		private boolean d_suppressNotify; // Turns off notification during model updates
		
		public RecordList() {
			d_list = new JList();
			d_list.addListSelectionListener(this);
			d_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			d_jsp = new JScrollPane(d_list);
			d_jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			d_jsp.setPreferredSize(new Dimension(120, 180));
			setLayout(new BorderLayout());
			add(d_jsp, BorderLayout.CENTER);
			d_suppressNotify = false;
			d_listeners = new ArrayList();	
		}
		
		public int getSelectedIx() { return d_list.getSelectedIndex(); }
		
		@SuppressWarnings("unchecked")
		public T getItem(int i) { return (T)d_list.getModel().getElementAt(i); }
		
		/**
		 * Selects by index
		 */
		public void select(int i) {
			// JList fires an event only when the selection actually changes; the extra call makes
			// sure listeners hear about it even when it did not. Listeners can therefore get the
			// same index twice.
			d_list.setSelectedIndex(i);
			valueChanged();
		}
		
		/**
		 * Selects by object
		 */
		public void select(T o) {
			d_list.setSelectedValue(o, true);
			valueChanged();
		}
		
		/**
		 * On completion, the ListSelectionEvent will have occurred
		 * @param mgr The manager
		 * @param ren The renderer
		 */
		public void setModel(MgrT mgr, ListCellRenderer ren) {
			d_list.setCellRenderer(ren);
			d_list.setModel(new DefaultListModel());
			updateModelView(mgr);
			
		}
		
		/**
		 * Updates the model layer
		 * @param mgr manager from which to update the model
		 */
		public void updateModelView(MgrT mgr) {
			DefaultListModel m = (DefaultListModel)d_list.getModel();
			// Selection and scroll position are saved so they can be restored after the refill.
			Object o = d_list.getSelectedValue();
			int scr = d_jsp.getVerticalScrollBar().getValue();
			d_suppressNotify = true;
			m.clear();
			Collection<? extends T> col = getModelColl(mgr);
			for (T axs : col)
				m.addElement(axs);
			d_suppressNotify = false;
			// Clamped, because the refilled list may be shorter than before.
			scr = Math.min(scr, d_jsp.getVerticalScrollBar().getMaximum());
			d_jsp.getVerticalScrollBar().setValue(scr);
			// The previously selected object is matched with equals(). If it is gone, the first
			// row is selected instead, and this happens after notification is back on, so
			// listeners see it.
			if (m.contains(o))
				d_list.setSelectedValue(o, false);
			else
				d_list.setSelectedIndex(0);		
		}
		
		
		/**
		 * Adds a listener
		 * @param l the listener
		 */
		public void addListener(ListSelectionListener l) { d_listeners.add(l); }
		public void removeListener(Object l) { d_listeners.remove(l); }
		
		/**
		 * Fires a 'fake' value changed event.
		 */
		private void valueChanged() {
			int e = d_list.getSelectedIndex();
			valueChanged(new ListSelectionEvent(this, e, e, false));
		}
		
		/**
		 * Fires a valueChanged event to all listeners
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (d_suppressNotify) return;
			Iterator<ListSelectionListener> it = d_listeners.iterator();
			while(it.hasNext()) {
				it.next().valueChanged(e);
			}
		}

		/**
		 * @return Number of items displayed in the list
		 */
		public int getNumItems() {
			return d_list.getModel().getSize();
		}
	}
	
	protected class DeleteAction extends guiAction {
		public DeleteAction() {
			super(Intl.__("Delete..."));
	        // The stroke fires on key release (the last argument is true).
	        putValue(KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
		}
		public void actionPerformed(ActionEvent event) {
			int selIx = getList().getSelectedIx();
			if (selIx < 0) return;
			T sel = getList().getItem(selIx);
			PyroMod mediator = d_mgr.getDomain();
			Task del = Actions.getDeleteTask(mediator, Arrays.asList(new IPyroObject[]{sel}));
			// A null task ends the action without touching the list.
			if (del == null) return;
			mediator.getTaskManager().exec(del, Intl.__("Delete"));
			// Clears the modified flag so the deleted record's edits do not trigger a save prompt.
			d_editor.getEditorPanel().setModified(false);				
			getList().updateModelView(d_mgr);
			// Select the previous item
			int ix = -1;
			// Picks the previous row: deleting row 3 selects row 2. Deleting row 0 selects the new
			// row 0 if records remain, and -1 when the manager is empty.
			if (selIx - 1 >= 0 || d_mgr.size() == 0) ix = selIx - 1;
			else ix = 0;
			getList().select(ix);
			// Explicitly re-initialize the editor in the case that the
			// selected row is one and the same as the old, deleted item
			if (ix == selIx) {
				d_editor.init(getList().getItem(ix));
			}
		}
	}
	
	protected class LibraryAction extends guiAction {
		private final Class<T> d_type;

		public LibraryAction(Class<T> type) {
			super(Intl.__("Add From Library") + "...");
			d_type = type;
		}
		public void actionPerformed(ActionEvent event) {
			// Pending edits are saved or discarded first; Cancel or invalid data aborts the
			// action.
			if (!preSave()) return;
			new LibraryDlg(d_owner, d_type).doModal();
			getList().updateModelView(d_mgr);
		}
	}
	
	/**
	 * Close listener, reacts to ESCAPE key
	 */
	private class CloseListener extends WindowAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent event) { close(); }
		public void windowClosing(WindowEvent event) { close(); }
		
		private void close() {
			d_status = 16;
			fireButtonPressed(16);
		}
	}
	
	/**
	 * Cell renderer that marks entries that are uncommitted
	 */
	private class ManagedListCellRen extends DefaultListCellRenderer
	{
	    private Font d_italic = new Font("SansSerif", Font.ITALIC, 11);
	    private Font d_plain = new Font("SansSerif", Font.PLAIN, 11);
	    
	    @SuppressWarnings("unchecked")
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		    // The cell shows describeObject() rather than toString().
		    Component lab = super.getListCellRendererComponent(list, d_mgr.describeObject((T)value),
		    		index, isSelected, cellHasFocus);
		    // The row being edited is shown in italics while it has uncommitted changes.
		    if (index == d_edix && d_editor.isModified()) {
		        lab.setFont(d_italic);
		    }
		    else 
		        lab.setFont(d_plain);
			return lab;
		}
	}
}
