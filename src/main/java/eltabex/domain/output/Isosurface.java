/*
 * Isosurface output of one measurement at a list of contour values; each setter fires a change
 * event so listeners see edits.
 */
package eltabex.domain.output;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.APyroObject;
import eltabex.domain.measure.Measurement;

import melvotra.units.UnitDouble;

public class Isosurface extends APyroObject {

    private static final long serialVersionUID = 1L;

    private Measurement d_measurement;
    private List<UnitDouble> d_contours;

    public Isosurface(Measurement msr, UnitDouble...contours) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this(msr, Arrays.asList(contours));
    }
    public Isosurface(Measurement msr, List<UnitDouble> contours) {
        d_measurement = msr;
        // The list is stored as given, not copied, so later changes through the caller's reference
        // show up here.
        d_contours = contours;
    }

    public void setMeasurement(Measurement msr) {
        d_measurement = msr;
        changedEvt();
    }

    public Measurement getMeasurement() {
        return d_measurement;
    }

    public void setContours(List<UnitDouble> contours) {
        d_contours = contours;
        changedEvt();
    }
    public List<UnitDouble> getContours() {
        return d_contours;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof Isosurface) {
            Isosurface other = (Isosurface) o;
            // Contours compare element by element, so the same values in another order make a
            // different isosurface.
            return d_measurement.equals(other.d_measurement) && d_contours.equals(other.d_contours);
        }
        return false;
    }
}
