/*
 * Manages a StatisticMgr's list of measurement statistics, editing the selected one in a
 * StatisticsPanel and offering New, Rename and Delete actions. init must run before use: it hands
 * the manager to the rename action and the base ManagerDlg. updateActions enables actions by
 * whether a manager is set and an item is selected, and runs again on every selection change and
 * after a new statistic is added.
 */
package eltabex.gui.output;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.StatisticMgr;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.Task;

public class StatisticsDlg extends ManagerDlg<IMeasurementStat, StatisticMgr>
{

    private final PyroMod d_model = EltaBex.getApp().getMediator();

    private StatisticMgr  d_mgr; // model
    /**
     * Order matters: index 0 is New, 1 is Rename and 2 is Delete, and init and updateActions
     * address them by index.
     */
    private final Action[]  d_actions = {
                            new NewAction(),
                            new RenameAction<IMeasurementStat>(this, Intl.__("statistic")),
                            new ManagerDlg.DeleteAction()
                          };
    private final IEditor<IMeasurementStat> d_editor = new StatisticsPanel(d_model);

    public StatisticsDlg(JFrame parent) {
        super(parent, Intl.__("Edit Statistics"));
    }

    public void init(StatisticMgr model, IMeasurementStat selection) {
        d_mgr = model;
        ((RenameAction)d_actions[1]).init(d_mgr);
        // The editor is reset to its empty, disabled state before the base class takes over
        // selection handling.
        d_editor.init(null);
        super.init(d_mgr, d_editor, d_actions);
        updateActions();
    }

    private void updateActions() {
        d_actions[0].setEnabled(d_mgr != null);
        // A selected index of -1 means nothing is selected, so Rename and Delete stay disabled.
        d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }

    private class NewAction extends guiAction {
        public NewAction() {
            super(Intl.__("New..."));
        }
        public void actionPerformed(ActionEvent e) {
            // If preSave reports failure, no new-statistic dialog is shown.
            if (!preSave())
                return;

            NewStatDlg dlg = new NewStatDlg(StatisticsDlg.this, d_model);
            if (dlg.doModal() == guiDialog.OK) {
                IMeasurementStat stat = dlg.createStat();
                // The add runs through the task manager; the list is then refreshed from the
                // manager so the new statistic exists before it is selected.
                Task task = d_mgr.taskAdd(stat);
                d_model.getTaskManager().exec(task, Intl.__("New Statistic"));
                getList().updateModelView(d_mgr);
                getList().select(stat);
                updateActions();
            }
        }
    }
}
