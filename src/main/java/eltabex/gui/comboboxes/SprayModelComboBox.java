package eltabex.gui.comboboxes;

import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.particle.IParticleDesc;

public class SprayModelComboBox extends PyroComboBox<SprayModel> {

    /** Construct combo box. */
    public SprayModelComboBox(SprayModelMgr manager) {
        super(manager, SprayModel.class);
    }
    
    /** Construct combo box with the specified object initially selected. */
    public SprayModelComboBox(SprayModelMgr manager, SprayModel selected) {
        super(manager, selected, SprayModel.class);
    }
    
    /** Select the first spray model whose particle matches the supplied particle type,
     *  or else set the index to 0. */
    public void selectFirstOfType(Class<? extends IParticleDesc> particleClass) {
        for(int i=0; i < getItemCount(); ++i) {
            // isAssignableFrom also matches subclasses of particleClass. No null entry exists
            // here, so every item has a particle to inspect.
            if(particleClass.isAssignableFrom(getItemAt(i).getParticle().getDescription().getClass())) {
                setSelectedIndex(i);
                return;
            }
        }
        // Falls back to the first entry; with an empty list the selection is left unchanged.
        if(getItemCount() > 0)
            setSelectedIndex(0);
    }

}
