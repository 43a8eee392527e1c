/*
 * Manager window for a ParticleList, built on ManagerDlg with New, Library, Rename and Delete
 * actions and a ParticleParamPanel editor. init binds the list and must run before the actions do
 * anything useful. After that, every selection change re-evaluates which actions are enabled. New
 * particles come from NewParticleDlg, are added through a Task run by the domain's task manager,
 * and are then selected in the list.
 */
package eltabex.gui.particle;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.Task;

public class ParticleManagerDlg extends ManagerDlg {

    /**
     * Position matters: updateActions and init reach these by index. 0 is New, 2 is Rename, which
     * gets a cast, and 3 is Delete.
     */
    private final Action[] d_actions = {new NewAction(),
                                        new LibraryAction(Particle.class),
                                        new RenameAction(this, Intl.__("particle")),
                                        new DeleteAction()};
    private final IEditor d_editor = new ParticleParamPanel(this);
    private ParticleList d_mgr;

    public ParticleManagerDlg(JFrame jframe) {
        super(jframe, Intl.__("Edit Particles"));
    }

    /**
     * New needs only a bound list. Rename and Delete also need a selected row, and getSelectedIx
     * returns -1 when none is selected.
     */
    private void updateActions() {
        int ix = getList().getSelectedIx();
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[2].setEnabled(d_mgr != null && ix > -1);
        d_actions[3].setEnabled(d_mgr != null && ix > -1);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }

    /**
     * The RenameAction receives the list before super.init. updateActions runs last, so the
     * buttons reflect any selection made here.
     */
    public void init(ParticleList mgr, Particle selected) {
        d_mgr = mgr;
        ((RenameAction)d_actions[2]).init(d_mgr);
        super.init(d_mgr, d_editor, d_actions);
        if (selected != null) {
            getList().select(selected);
        }
        updateActions();
    }

    private class NewAction extends guiAction {

        public NewAction() {
            super(Intl.__("New..."));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // If preSave returns false, the action stops before the dialog opens or anything is
            // added.
            if (!preSave()) {
                return;
            }

            NewParticleDlg dlg = new NewParticleDlg(d_mgr);
            if (dlg.doModal() != guiDialog.OK) {
                return;
            }

            Particle part = dlg.create();
            // The particle is added only by executing the task from taskAdd. The list view is
            // refreshed afterwards so that select can find the new entry.
            Task task = d_mgr.taskAdd(part);
            d_mgr.getDomain().getTaskManager().exec(task, Intl.__("New Particle"));

            //Make sure the new particle is highlighted
            getList().updateModelView(d_mgr);
            getList().select(part);

            updateActions();
        }

    }
}
