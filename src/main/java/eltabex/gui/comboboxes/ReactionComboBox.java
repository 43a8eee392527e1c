package eltabex.gui.comboboxes;

import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

/**
 * Combo box for selecting a reaction.
 */
@SuppressWarnings("serial")
public class ReactionComboBox extends PyroComboBox<Reaction> {

    /** Construct combo box with the specified object initially selected. */
    public ReactionComboBox(ReactionList manager, Reaction selected) {
        super(manager, selected, Reaction.class);
    }
}
