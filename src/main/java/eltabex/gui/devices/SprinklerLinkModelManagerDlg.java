/*
 * Lists the domain's sprinkler link models in a ManagerDlg with new, library, rename and delete
 * actions and a SprinklerLinkModelPanel editor. init must be called with the manager before use:
 * it passes the manager to the rename action and the base class, and optionally selects and loads
 * a given model. updateActions refreshes which actions are enabled after init and after every list
 * selection change.
 */
package eltabex.gui.devices;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.Task;

public class SprinklerLinkModelManagerDlg extends ManagerDlg {
    private final Action[] d_actions;
    private final IEditor d_editor;
    private SprinklerLinkModelMgr d_sprinklerMgr;
    private JFrame d_owner;

    public SprinklerLinkModelManagerDlg(JFrame par) {
        super(par, Intl.__("Sprinkler Link Models"));
        d_owner = par;
        // Array positions matter: 0 new, 1 library, 2 rename and 3 delete are used by index in
        // updateActions and init. The library action's enabled state is never changed here.
        d_actions = new Action[] { new NewAction(),
                new LibraryAction(SprinklerLinkModel.class),
                new RenameAction<SprinklerLinkModel>(this,
                        Intl.__("sprinkler link model")), new DeleteAction() };
        d_editor = new SprinklerLinkModelPanel(this);
    }

    private void updateActions() {
        // A selected index of -1 means nothing is selected, which disables rename and delete. No
        // manager disables new, rename and delete.
        int sel = getList().getSelectedIx();
        d_actions[0].setEnabled(d_sprinklerMgr != null); // new
        d_actions[2].setEnabled(d_sprinklerMgr != null && sel > -1); // rename
        d_actions[3].setEnabled(d_sprinklerMgr != null && sel > -1); // delete
    }

    public void valueChanged(ListSelectionEvent ev) {
        super.valueChanged(ev);
        updateActions();
    }

    public void init(SprinklerLinkModelMgr sprinklerMgr,
            SprinklerLinkModel linkModel) {
        d_sprinklerMgr = sprinklerMgr;
        ((RenameAction) d_actions[2]).init(d_sprinklerMgr);
        super.init(d_sprinklerMgr, d_editor, d_actions);
        // With no model given, the selection is left as the base init sets it.
        if(linkModel != null) {
            getList().select(linkModel);
            d_editor.init(linkModel);
        }
        updateActions();
    }

    /**
     * <code>Action</code> for creating new sprinkler link models.
     */
    private class NewAction extends guiAction {
        public NewAction() {
            super(Intl.__("New") + "...");
        }

        public void actionPerformed(ActionEvent ev) {
            // Stops without doing anything when preSave() returns false.
            if(!preSave())
                return;

            PyroMod mod = d_sprinklerMgr.getDomain();

            NewSprinklerLinkModelDlg dlg = new NewSprinklerLinkModelDlg(mod);
            if(dlg.doModal() == guiDialog.OK) {
                SprinklerLinkModel linkMod = new SprinklerLinkModel(dlg
                        .getSprinklerLinkName());

                // The add task is nested inside a SelectTask and run through the model's task
                // manager as a single named step.
                Task add = d_sprinklerMgr.taskAdd(linkMod);

                SelectTask sel = new SelectTask(mod, linkMod);
                sel.addTask(add);
                mod.getTaskManager().exec(sel,
                        Intl.__("New Sprinkler Link Model"));

                getList().updateModelView(d_sprinklerMgr);
                getList().select(linkMod);
                // The list is refreshed and the new model selected, then the editor is marked
                // unmodified so the freshly loaded model does not count as a pending edit.
                d_editor.getEditorPanel().setModified(false);

                updateActions();
            }
        }
    }
}
