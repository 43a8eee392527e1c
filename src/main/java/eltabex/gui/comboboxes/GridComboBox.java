package eltabex.gui.comboboxes;

import eltabex.domain.Grid;
import eltabex.domain.GridList;

/**
 * Combo box for selecting a mesh of the model.
 */
@SuppressWarnings("serial")
public class GridComboBox extends PyroComboBox<Grid> {

    /** Construct combo box. */
    public GridComboBox(GridList manager) {
        super(manager, Grid.class);
    }
}
