/*
 * Measures a quantity of the gas at a single free point held as a FreePointLoc. Location changes
 * from transform, imprint or setLocation all end in setLocation, which raises a change event;
 * saving the location for undo is handed to FreeLocSaveTask. Valid measurements must include the
 * DEVICE_1D output bit and be of GAS quantity type. The 3D view draws the device as one point.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;

import eltabex.domain.IDOG;
import eltabex.domain.devices.FreeLocSaveTask;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.geom.Geometry;
import eltabex.geom.Point;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.util.Task;

/**
 * A device which measures something in the gas.
 */
public class GasPointMeasurer extends AMeasuringDevc
    implements IFreePointDevice
{
    static final long serialVersionUID = 1L;
    
    /**
     * Construct.
     * @param name
     * @param measurement
     * @param location
     */
    public GasPointMeasurer(String name, Measurement measurement,
                            FreePointLoc location)
    {
        super(name, measurement);
        
        this.d_location = location;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only to another GasPointMeasurer with matching inherited state and an equal
        // location.
        return o instanceof GasPointMeasurer && super.equals(o) && 
               d_location.equals(((GasPointMeasurer)o).d_location);
    }
    
    /** Get the location.
     * @return the location.
     */
    @Override
    public FreePointLoc getLocation() { return d_location; }

    /** Set the location.
     * @param location
     */
    @Override
    public void setLocation(FreePointLoc location)
    {
        // Assigned before changedEvt so listeners read the new location.
        this.d_location = location;
        changedEvt();
    }

    private FreePointLoc d_location;

    /**
     * props to use when converting the 3D object to geometry
     * (mainly for drawing in the 3D view).
     */
    private static final PrimProps s_primProps
        = PrimProps.pointPrimProps(new Color(0.7f, 0.7f, 0.0f));


    /**
     * Quantity type GAS and output bit DEVICE_1D; getValidMeasurements passes the same values,
     * output first and then quantity.
     */
    public static int getQuantityType()
    {
        return Measurement.GAS;
    }

    public static int getOutputType()
    {
        return Measurement.DEVICE_1D;
    }

    public static Set<Measurement> getValidMeasurements(Measurements measurements)
    {
        return measurements.getQuantities(Measurement.DEVICE_1D,
                                          Measurement.GAS);
    }

    /**
     * Needs every DEVICE_1D bit in the output mask and a quantity type of exactly GAS.
     */
    public static boolean isMeasurementValid(Measurement measurement) {
        return
        
               (measurement.getOutputTypes() & getOutputType()) == getOutputType() &&
               measurement.getType()        == getQuantityType();
    }
    
    @Override
    public UnitAABox getBounds()
    {
        return d_location.getBounds();
    }

    @Override
    public void getGeometry(Geometry scene)
    {
        // Reads the point value inside the location directly and converts it to the geometry
        // length unit for drawing.
        scene.add(new Point(s_primProps,d_location.d_location.getValue(Geometry.GEOM_LENGTH_UNIT)));
    }

    @Override
    public IDOG getDOG()
    {
        return IDOG.FREE;
    }

    @Override
    protected void transform(Matrix4d matrix)
    {
        // The transformed location is stored through setLocation, so a change event fires.
        setLocation(d_location.transform(matrix));
    }

    @Override
    protected void imprintGeom(Object toImprint)
    {
        // toImprint must be a GasPointMeasurer; its location object is taken without copying.
        FreePointLoc newlocation = ((GasPointMeasurer)toImprint).d_location;
        setLocation(newlocation);
    }

    @Override
    protected Task taskSaveGeometry()
    {
        // The saving and restoring of the location is left to FreeLocSaveTask, which is given this
        // device.
        return new FreeLocSaveTask(this);
    }
}
