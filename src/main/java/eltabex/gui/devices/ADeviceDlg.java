package eltabex.gui.devices;

import java.awt.GridBagLayout;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.IDevice;
import eltabex.domain.managers.Util;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

@SuppressWarnings("serial")
public class ADeviceDlg<T extends IDevice> extends guiDialog {

    private final PyroMod d_pyMod;
    private String d_loadedName;
    private final guiTextField d_nameFld;

    public ADeviceDlg(JFrame owner, String title, PyroMod pyMod, String devcLabel, String defaultName) {
        super(owner, title, 9);
        
        d_pyMod = pyMod;

        guiLabel nameLbl = new guiLabel(devcLabel+":");
        // The initial name is made unique against the model's existing devices.
        d_nameFld = new guiTextField(Util.getUniqueName(pyMod.getDevices(), defaultName));

        //*******************
        //*** Main dialog ***
        //*******************

        guiPanel cont = this.getDialogPane();
        cont.setLayout(new GridBagLayout());

        //*****************
        //*** Name area ***
        //*****************
        
        // Build the name field
        guiPanel namePnl = new guiPanel(new GridBagLayout());
        GridBagUtil.add(namePnl, nameLbl, 0, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(namePnl, this.getNameFld(), 1, 0, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0, 17);

        // Add the name panel to the base panel
        GridBagUtil.add(cont, namePnl, 0, 0, 10, 1, 0, 0, 6, 0, 2, 1.0, 0.0, 17);
    }
    
    /**
     * If the given devices's quantity is referenced by other objects, it can not
     * be changed. Tell the user this and disable the components.
     * 
     * @param pyMod EltabexModel
     * @param devc Device being edited
     * @param components Components to be set disabled if changing the quantity is
     *                   not permissible.
     */
    protected static void updateQuantityEnableStatus(PyroMod pyMod, IDevice devc, JComponent... components) {
        // The components are enabled only when nothing depends on the device. The tooltip, which
        // includes the dependent count, is set only in the disabled case and is never cleared
        // here.
        Set dependents = pyMod.takeDepSnapshot(DepSnapshot.COLLECT_REVERSE).getDependents(devc);
        boolean enabled = dependents.isEmpty();
        for(JComponent component : components) {
            component.setEnabled(enabled);
            if(!enabled) component.setToolTipText(String.format(Intl.__("The device quantity can only be changed if no "
                                                                 + "other objects rely on this device.  Currently "
                                                                 + "%d objects rely on it."),
                                                                 dependents.size()));    
        }
    }

    /**
     * Set default name to a unique name based in the supplied
     * string.
     */
    protected void setDefaultName(String string) {
        // Resolves clashes with existing device names before filling the field.
        d_nameFld.setText(Util.getUniqueName(d_pyMod.getDevices(), string));
    }

    public void load(T devc) {
        d_nameFld.setText(devc.getName());
        // The loaded name is remembered so that validateData accepts it unchanged.
        d_loadedName = devc.getName();
    }
    
    public T save(T devc) {
        // A null device is returned as is, with no rename.
        if (devc!=null) d_pyMod.getDevices().taskRename(devc, getDevcName()).run();
        return devc;
    }

    @Override
    public boolean validateData() {
        if(!super.validateData())   // Let parent class perform common validation first
            return false;
        
        // An exact, untrimmed match with the loaded name skips the duplicate check, which would
        // otherwise fail because the edited device already holds that name.
        if(d_nameFld.getText().equals(d_loadedName))
            return true;
        
        String name = d_nameFld.getText().trim();
        // Names that are empty or only whitespace are rejected.
        if(name.length() < 1) {
            showInvalidEntryMessage(this, Intl.__("Please enter a name."));
            d_nameFld.requestFocus();
            return false;
        }

        // Any other device already using the trimmed name blocks saving.
        if(d_pyMod.getDevices().get(name) != null) {
            showInvalidEntryMessage(this, String.format(Intl.__("There is already a device named %s.\nPlease enter another name."), name));
            d_nameFld.requestFocus();
            return false;
        }

        return true;
    }

    protected String getDevcName() {
        return d_nameFld.getText().trim();
    }

    protected guiTextField getNameFld() {
        return d_nameFld;
    }

    protected PyroMod getModel() {
        return d_pyMod;
    }
}
