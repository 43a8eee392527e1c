/*
 * Collects a quantity and a name for a new statistic, then builds a gas or a solid statistic from
 * them. Until the user types in the name field, each change of the selected quantity fills the
 * name with a unique variant of that quantity's description. The first edit of the name detaches
 * both the item listener and the document listener, so suggestions stop for good. Solid quantities
 * are greyed out and rejected on validation unless the model has at least one grid.
 */
package eltabex.gui.output;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import static eltabex.Intl.__;
import eltabex.PyroMod;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.domain.output.StatisticMgr;
import eltabex.gui.comboboxes.MeasurementComboBox;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewStatDlg extends guiDialog {
    private final PyroMod d_model;
    private final StatisticMgr d_mgr;
    
    private final guiTextField d_nameFld;
    private final MeasurementComboBox d_msrCB;

    /**
     * Kept in a field so suggestName can detach it around its own setText, which would otherwise
     * count as a user edit and stop suggestions.
     */
    private final DocumentListener d_nameListener;

    public NewStatDlg(JDialog parent, PyroMod model) {
        super(parent, __("New Statistic"), 9);

        d_model = model;
        d_mgr = d_model.getMsrStatMgr();

        d_nameFld = new guiTextField();
        d_msrCB = new MeasurementComboBox(d_model.getMeasurements(),
                                          1,
                                          0,
                                          1);
        d_msrCB.setRenderer(new MsrCellRenderer());

        ItemListener suggestNameListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                suggestName();
            }
        };
        // once the user edits the name, stop suggesting names
        d_nameListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
            public void insertUpdate(DocumentEvent e) {
                changed();
            }
            public void removeUpdate(DocumentEvent e) {
                changed();
            }
            // Each listener removes itself, so after the first edit neither further typing nor
            // quantity changes do any work here.
            public void changed() {
                d_msrCB.removeItemListener(suggestNameListener);
                d_nameFld.getDocument().removeDocumentListener(this);
            }
        };
        d_nameFld.getDocument().addDocumentListener(d_nameListener);
        // Listeners are attached before the initial selection below, so selecting the first
        // enabled item also produces a suggestion through the item event.
        d_msrCB.addItemListener(suggestNameListener);

        guiPanel contentPane = getDialogPane();
        contentPane.setLayout(new GridBagLayout());

        guiLabel msrLbl = new guiLabel(__("Quantity:"));
        GridBagUtil.add(contentPane, msrLbl,
                        0, 0, 1, 1, 0, 0, 6, 6,
                        GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(contentPane, d_msrCB,
                        1, 0, 1, 1, 0, 0, 6, 0,
                        GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

        guiLabel nameLbl = new guiLabel(__("Name:"));
        GridBagUtil.add(contentPane, nameLbl,
                        0, 1, 1, 1, 0, 0, 6, 6,
                        GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(contentPane, d_nameFld,
                        1, 1, 1, 1, 0, 0, 6, 0,
                        GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);

        // pick first enabled item
        for (int i = 0; i < d_msrCB.getModel().getSize(); i++) {
            if (isEnabled(d_msrCB.getItemAt(i))) {
                d_msrCB.setSelectedIndex(i);
                break;
            }
        }

        // Called directly as well, because setSelectedIndex fires no item event when the chosen
        // index was already selected.
        suggestName();
    }

    private void suggestName() {
        d_nameFld.getDocument().removeDocumentListener(d_nameListener);

        Measurement m = d_msrCB.getSelectedItem();
        String name = m.getDescription();
        // The manager is passed along with the description so the suggestion can be made distinct
        // from existing statistics; validateData still checks the final name.
        String newName = Util.getUniqueName(d_mgr, name);
        d_nameFld.setText(newName);

        d_nameFld.getDocument().addDocumentListener(d_nameListener);
    }

    private boolean isEnabled(Measurement m) {
        // solid quantities only available if we have a grid
        return (m.getType() != Measurement.SOLID) ||
                (d_model.getGridManager().size() > 0);
    }
    
    public IMeasurementStat createStat() {
        String name = d_nameFld.getText();
        Measurement msr = d_msrCB.getSelectedItem();

        // Any type other than GAS takes the solid branch, which uses the grid manager's entry for
        // 0; validateData rejects solid quantities when the manager is empty.
        if (msr.getType() == Measurement.GAS) {
            return new GasMsrStat(name, msr);
        } else {
            return new SolidMsrStat(name, msr,
                                    d_model.getGridManager().get(Integer.valueOf(0)));
        }
    }

    /**
     * Checks run in order: superclass checks, grid availability, a non-empty name, then the
     * manager lookup for an existing statistic of that name; the first failure shows a message,
     * refocuses and returns false.
     */
    public boolean validateData() {
        if (!super.validateData()) return false;

        Measurement msr = d_msrCB.getSelectedItem();
        if (!isEnabled(msr)) {
            showMessageBox(__("Solid-phase statistics can only be created " +
                              "if the model contains a mesh."));
            requestFocusHack();
            return false;
        }

        String name = d_nameFld.getText();
        if (name.length() < 1) {
            showMessageBox(__("Statistics must have a name."));
            requestFocusHack();
            return false;
        }
        if (d_mgr.get(name) != null) {
            showMessageBox(__("Statistic name already in use.\n" +
                              "Each statistic must have a unique name."));
            requestFocusHack();
            return false;
        }

        return true;
    }

    private class MsrCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Only greys the entry out; a disabled quantity can still be chosen, which is why
            // validateData repeats the isEnabled check.
            setEnabled(NewStatDlg.this.isEnabled((Measurement)value));
            return this;
        }
    }
}
