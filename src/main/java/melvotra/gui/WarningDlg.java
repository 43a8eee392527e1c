package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import melvotra.gui.table.guiTable;
import melvotra.util.Warning;
import melvotra.util.WarningReport;

/**
 * Shows the warnings of a report, one row each, below an explaining message. The rows are first
 * sorted by the report's sort column; a click on a header sorts by that column.
 */
public class WarningDlg<T extends Warning> extends guiDialog
{
    public WarningDlg(Window owner, String title, String message, final WarningReport<T> report)
    {
        super(owner, title, OK);
        DefaultTableModel model = new DefaultTableModel(report.getInfoDescriptions(), 0) {
                public Class getColumnClass(int c) {
                    return report.getInfoTypes()[c];
                }

                public boolean isCellEditable(int r, int c) {
                    return false;
                }
            };
        for (T w : report.getWarnings())
            model.addRow(w.getInfo());
        guiTable table = new guiTable(model, guiTable.CAN_SORT_ASCENDING + guiTable.CAN_SORT_DESCENDING);
        table.setSortColumn(report.getSortColumn());

        guiPanel pane = getDialogPane();
        pane.setLayout(new BorderLayout(0, 12));
        pane.add(new MultiLineLabel(message), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(600, 300));
        pane.add(scroll, BorderLayout.CENTER);
    }
}
