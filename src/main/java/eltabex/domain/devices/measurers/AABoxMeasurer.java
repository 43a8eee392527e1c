/*
 * Represents a measuring device whose region is an axis-aligned box held as a UnitAABox, adding
 * geometry handling to the measurement and output-pin behaviour inherited from AMeasuringDevc.
 * Every box change goes through setBox, which raises a change event, so transform, imprintGeom and
 * the undo task all notify listeners the same way. The static helpers accept a measurement only
 * when it offers the DEVICE_3D output. getGeometry turns the box into six translucent yellow faces
 * for the 3D view.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.IDOG;
import eltabex.domain.devices.IAABoxDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.geom.AABox;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * A device which measures some quantity in an axis-aligned region of space.
 */
public class AABoxMeasurer extends AMeasuringDevc
    implements IAABoxDevice
{
    static final long serialVersionUID = 1L;

    /**
     * Construct.
     * @param name
     * @param measurement
     * @param bounds
     */
    public AABoxMeasurer(String name, Measurement measurement,
                         UnitAABox bounds)
    {
        super(name, measurement);
        
        // The box is kept by reference; the undo task clones it when saving.
        d_box = bounds;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only to another AABoxMeasurer whose inherited state, including the measurement,
        // matches and whose box is equal.
        return o instanceof AABoxMeasurer &&
            super.equals(o) &&
            d_box.equals(((AABoxMeasurer)o).d_box);
    }

    @Override
    public UnitAABox getBox()
    {
        return d_box;
    }

    /** Set the bounding box.
     * @param box
     */
    public void setBox(UnitAABox box)
    {
        // The field is assigned before changedEvt so anything reacting to the event already reads
        // the new box.
        d_box = box;
        changedEvt();
    }

    public static int getOutputType()
    {
        return Measurement.DEVICE_3D;
    }

    /**
     * Filters the registry by the DEVICE_3D output alone, with no quantity-type filter, unlike the
     * gas-point and flow measurers.
     */
    public static Set<Measurement> getValidMeasurements(Measurements measurements)
    {
        return measurements.getQuantities(Measurement.DEVICE_3D);
    }

    public static boolean isMeasurementValid(Measurement measurement) 
    {
        // Passes when the measurement's output-type mask contains every bit of DEVICE_3D, so a
        // measurement that also offers other device outputs still qualifies.
        return (measurement.getOutputTypes() & getOutputType()) == getOutputType();
    }
    
    @Override
    public UnitAABox getBounds()
    {
        return d_box;
    }

    @Override
    public void getGeometry(Geometry scene)
    {
        Point3d min = d_box.getMin(Geometry.GEOM_LENGTH_UNIT);
        Point3d max = d_box.getMax(Geometry.GEOM_LENGTH_UNIT);

        // Each face index from 0 to 5 is built by AABox.getFace from the min and max corners, both
        // converted to the geometry length unit.
        for (int i = 0; i < 6; i++)
            scene.add(AABox.getFace(i, s_primProps, min, max));
    }

    @Override
    protected void imprintGeom(Object toImprint)
    {
        // toImprint must be an AABoxMeasurer or the cast throws; its box is taken without copying.
        UnitAABox newBbox = ((AABoxMeasurer)toImprint).getBox();
        setBox(newBbox);
    }

    @Override
    protected Task taskSaveGeometry()
    {
        // run must execute before the box changes: it stores a clone of the current box, and undo
        // restores it through setBox so a change event fires.
        return new AUndoableTask() {
            private UnitAABox d_box;
            
            @Override
            public void run()
            {
                d_box = (UnitAABox)getBox().clone();
            }

            @Override
            public void undo()
            {
                setBox(d_box);
            }            
        };
    }

    @Override
    public IDOG getDOG()
    {
        return IDOG.ALIGNED;
    }

    private UnitAABox d_box;

    /**
     * props to use when converting the 3D object to geometry
     * (mainly for drawing in the 3D view).
     */
    private static final PrimProps s_primProps
        = new PrimProps(null,new Color(1.0f, 1.0f, 0.0f, 0.5f));

    @Override
    protected void transform(Matrix4d matrix)
    {
        // The transformed box is stored through setBox so listeners learn of the move.
        setBox(d_box.transform(matrix));
    }
}
