package eltabex.gui.comboboxes;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/**
 * Combo box for selecting an extra species.
 */
@SuppressWarnings("serial")
public class ExSpecComboBox extends PyroComboBox<ExSpec> {

    /**
     * Construct combo box with the specified object initially selected; a non-null nullLabel
     * adds a leading null entry shown with that label.
     */
    public ExSpecComboBox(ExSpecList manager, ExSpec selected, String nullLabel) {
        super(manager, selected, nullLabel, ExSpec.class);
    }
}
