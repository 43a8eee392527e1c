/*
 * Modal dialog for choosing a destination group for a selection of objects, with the option of a
 * new subgroup named in a text field. The constructor fills a combo box from the mediator's
 * obstructions, preselects the given group when it is not null, and wires a checkbox that enables
 * the name field. validateData rejects some destinations before the dialog closes. After doModal,
 * callers read the choice through getGroup, isCreateNew and getNewText.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.gui.comboboxes.FDSCompositeComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class GroupChooserDlg extends guiDialog
{
    private FDSComposite d_root;
    private Collection<? extends FDSObject> d_selected;
    private PyroMod d_mediator;
    private FDSCompositeComboBox d_group;
    private guiCheckBox d_createCB;
    private guiTextField d_newGroupFld;
    private FDSComposite d_newComposite;
    
    public GroupChooserDlg(JFrame parent, FDSComposite root, FDSComposite group, Collection<? extends FDSObject> selected)
    {
        super(parent, Intl.__("Change Group"), 9);
        
        d_root = root;
        d_selected = selected;
        d_mediator = ((EltaBex)Application.getApp()).getMediator();
        d_createCB = new guiCheckBox(Intl.__("New Subgroup") + ":");
        d_newGroupFld = new guiTextField(Intl.__("New Group"));
        d_newGroupFld.setEnabled(false);
        d_newComposite = null;
        // The combo box lists composites from the mediator's obstructions; when group is null the
        // combo keeps its default selection instead of being set.
        d_group = new FDSCompositeComboBox(d_mediator.getObstructions());
        // root level may be null
        if(group != null)
            d_group.setSelectedComposite(group);
        
        // The name field starts disabled and follows the checkbox on each click, so it is editable
        // only while isCreateNew would return true.
        d_createCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d_newGroupFld.setEnabled(d_createCB.isSelected());
            }
        });
        
        guiPanel dlgPane = this.getDialogPane();
        dlgPane.setLayout(new GridBagLayout());
        int row = 0;
        
        GridBagUtil.add(dlgPane, new guiLabel(Intl.__("Group") + ":"), 0, row, 1, 1, 0, 0, 0, 0, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, d_group, 1, row++, 1, 1, 0, 6, 0, 0, 1, 1, 1, GridBagConstraints.WEST);
        
        GridBagUtil.add(dlgPane, d_createCB, 0, row, 1, 1, 6, 0, 0, 0, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, d_newGroupFld, 1, row, 1, 1, 6, 6, 0, 0, 1, 1, 1, GridBagConstraints.WEST);
    }

    /**
     * Runs the base checks first. Then, for each selected object that is a composite, it refuses a
     * destination that is that same composite or one for which the composite's isDecendent returns
     * true, shows a message, and returns false. Objects that are not composites never cause a
     * rejection.
     */
    public boolean validateData()
    {
        if(!super.validateData())
            return false;
        
        for(FDSObject obj : d_selected) {
            if(obj instanceof FDSComposite) {
                if(obj == getGroup() ||
                   ((FDSComposite)obj).isDecendent(getGroup())) {
                    showMessageBox(Intl.__("Invalid group destination."));
                    return false;
                }
            }
        }
        
        return true;
    }


    public FDSComposite getGroup()
    {
        return d_group.getSelectedComposite();
    }

    /**
     * Delegates straight to the base class.
     */
    public int doModal()
    {
        return super.doModal();
    }


    public boolean isCreateNew()
    {
        return d_createCB.isSelected();
    }


    public String getNewText()
    {
        return d_newGroupFld.getText();
    }    
}
