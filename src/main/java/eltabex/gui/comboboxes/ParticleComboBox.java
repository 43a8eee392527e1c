package eltabex.gui.comboboxes;

import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;

/**
 * Combo box for selecting a particle.
 */
@SuppressWarnings("serial")
public class ParticleComboBox extends PyroComboBox<Particle> {

    /** Construct combo box. */
    public ParticleComboBox(ParticleList manager) {
        super(manager, Particle.class);
    }

    /**
     * Construct combo box with the specified object initially selected; a non-null nullLabel
     * adds a leading null entry shown with that label.
     */
    public ParticleComboBox(ParticleList manager, Particle selected, String nullLabel) {
        super(manager, selected, nullLabel, Particle.class);
    }
}
