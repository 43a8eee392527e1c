/*
 * Manager window for a ReactionList, built on ManagerDlg with a ReactionConfigPanel editor for
 * single reactions and a ReacMgrEditor for the list as a whole. init binds the list, selects the
 * given reaction and loads it into the editor. Every list selection change then re-evaluates the
 * four actions. The New action asks NewReactionDlg for a name and an optional template, copies the
 * template into the new reaction, and runs the add nested inside a SelectTask for that reaction.
 */
package eltabex.gui.reaction;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

public class ReactionManagerDlg extends ManagerDlg<Reaction, ReactionList> {

    /**
     * Indexes 0 to 3 are New, Library, Rename and Delete, and updateActions and init depend on
     * this order.
     */
    private final Action[] d_actions = {new NewAction(),
                                        new LibraryAction(Reaction.class),
                                        new RenameAction(this, Intl.__("reaction")),
                                        new DeleteAction()};
    private final IEditor<Reaction> d_editor = new ReactionConfigPanel();
    private ReactionList d_mgr;

    public ReactionManagerDlg(JFrame jframe) {
        super(jframe, Intl.__("Edit Reactions"));
    }

    /**
     * New and Library need only a bound list. Rename and Delete also need a selected row, so
     * getSelectedIx must be greater than -1.
     */
    private void updateActions() {
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[3].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }

    /**
     * A non-null selection is also loaded into d_editor directly, after the list has selected it.
     */
    public void init(ReactionList mgr, Reaction selected) {
        d_mgr = mgr;
        ((RenameAction)d_actions[2]).init(d_mgr);
        super.init(d_mgr, d_editor, new ReacMgrEditor(), d_actions);
        if (selected != null) {
            getList().select(selected);
            d_editor.init(selected);
        }
        updateActions();
    }

    private class NewAction extends guiAction {

        public NewAction() {
            super(Intl.__("New") + "...");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (!preSave()) {
                return;
            }
            // The current row, if any, is passed to the dialog as the preselected template choice.
            Reaction selectedReac = null;
            int selectedIx = getList().getSelectedIx();

            if (selectedIx > -1) {
                selectedReac = getList().getItem(selectedIx);
            }

            NewReactionDlg dlg = new NewReactionDlg(d_mgr, selectedReac);
            if (dlg.doModal() != guiDialog.OK) {
                return;
            }

            String name = dlg.getName();
            Reaction templateReac = dlg.getBaseReac();
            Reaction reac = new Reaction(name);

            // No imprint happens when the dialog showed no template row. When the Default entry is
            // chosen, the fields come from a freshly constructed Reaction.
            if (templateReac != null) {
                reac.imprint(templateReac);
            }
            Task task = d_mgr.taskAdd(reac);
            PyroMod domain = d_mgr.getDomain();

            // Only the outer SelectTask is executed. It carries the add task, so adding the
            // reaction and selecting it run together under the "New Reaction" label.
            SelectTask selTask = new SelectTask(domain, reac);
            selTask.addTask(task);
            domain.getTaskManager().exec(selTask, Intl.__("New Reaction"));

            getList().updateModelView(d_mgr);
            getList().select(reac);

            updateActions();
        }

    }

    /**
     * Edits the CO production prediction flag, which lives in the domain's simulation parameters
     * rather than in any single reaction. A null list is ignored in both directions.
     */
    private static class ReacMgrEditor extends guiPanel implements IEditor<ReactionList> {

        private final guiCheckBox d_predictCO = new guiCheckBox(Intl.__("Predict CO production"));

        public ReacMgrEditor() {
            setLayout(new GridBagLayout());
            GridBagUtil.add(this, d_predictCO, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1.0, 1.0, 17);
        }

        @Override
        public void init(ReactionList part) {
            if (part != null) {
                d_predictCO.setSelected(part.getDomain().getSimParams().getMisc().predictCOProd());
            }
        }

        @Override
        public ReactionList commit(ReactionList part) {
            if (part != null) {
                boolean val = d_predictCO.isSelected();
                PyroMod domain = part.getDomain();
                Task t = domain.getSimParams().getMisc().taskSetPredictCOProd(val);
                domain.getTaskManager().exec(t, Intl.__("Save Reaction Changes"));
            }

            return part;
        }

        @Override
        public guiPanel getEditorPanel() {
            return this;
        }

    }

}
