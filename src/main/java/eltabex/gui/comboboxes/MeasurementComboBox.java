/*
 * Lists the measurements held by a Measurements manager, narrowed by a filter. Each constructor
 * hands the manager to PyroComboBox, then calls setFilter, which rebuilds the item list.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.util.IObjectFilter;

/**
 * Combo box for selecting measurements.
 */
public class MeasurementComboBox extends PyroComboBox<Measurement>
{
    public MeasurementComboBox(Measurements manager, int quantity,
                               int... additionalQuantities) {
        super(manager, Measurement.class);
        // The superclass has already filled the list unfiltered and selected the first item, so
        // setFilter rebuilds it here.
        setFilter(new Measurements.TypeFilter(quantity, additionalQuantities));
    }

    public MeasurementComboBox(Measurements manager, IObjectFilter<Measurement> filter) {
        super(manager, Measurement.class);
        setFilter(filter);
    }
    
    /**
     * A non-null nullLabel puts a null entry at the top of the list, shown with that label.
     */
    public MeasurementComboBox(Measurements manager, String nullLabel, IObjectFilter<Measurement> filter) {
        super(manager, nullLabel, Measurement.class);
        setFilter(filter);
    }
}
