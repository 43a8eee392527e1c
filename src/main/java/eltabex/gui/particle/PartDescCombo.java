/*
 * Drop-down of the particle types, shown by their translated labels, with two ways to fill it.
 * initAll offers all four types for a new particle. initDesc limits the choice to match an
 * existing descriptor, so a massless particle stays a tracer and a massive one cannot become one.
 */
package eltabex.gui.particle;

import eltabex.Intl;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.WaterPartDesc;

import melvotra.gui.guiComboBox;

public class PartDescCombo extends guiComboBox<String> {
    /**
     * The labels are translated once, when the class loads. The same String objects are later
     * compared by identity in NewParticleDlg.create.
     */
    public final static String GENERIC = Intl.__("Generic");
    public final static String FUEL = Intl.__("Fuel");
    public final static String MASSLESS_TRACER = Intl.__("Massless Tracer");
    public final static String WATER = Intl.__("Water");

    public PartDescCombo() {
        initAll();
        // Runs after initAll, so the preferred size already reflects the widest of the four
        // labels.
        this.setMinimumSize(this.getPreferredSize());
    }

    public void initAll() {
        removeAllItems();
        addItem(GENERIC);
        //Fuel
        addItem(FUEL);
        //Tracer
        addItem(MASSLESS_TRACER);
        //Water
        addItem(WATER);

    }

    /**
     * For a massless descriptor, the combo holds only the tracer label and is selected and
     * disabled. Otherwise the tracer label is left out, and the selection follows the descriptor's
     * class, with Generic as the fallback.
     */
    public void initDesc(IParticleDesc desc) {
        removeAllItems();
        if (desc.isMassless()) {
            addItem(MASSLESS_TRACER);
            setSelectedIndex(0);
            setEnabled(false);
        } else {
            addItem(GENERIC);
            //add fuel
            addItem(FUEL);
            //add water
            addItem(WATER);

            if (desc instanceof FuelPartDesc) {
                setSelectedItem(FUEL);
            } else if (desc instanceof WaterPartDesc) {
                setSelectedItem(WATER);
            } else {
                setSelectedItem(GENERIC);
            }

            //ensure that it is enabled.
            setEnabled(true);
        }
    }
}
