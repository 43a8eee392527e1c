/*
 * Measures flow through an axis-aligned rectangle, keeping the rectangle and a flow direction code
 * that says which crossing direction is counted. setRect and setFlowDir each raise a change event;
 * where both change together, in transform and in undo, the calls sit between pauseUpdates and
 * resumeUpdates. On transform the direction is turned into a unit axis vector, transformed with
 * the matrix, and mapped back to positive or negative, so mirroring the rectangle's axis flips the
 * direction. Valid measurements must offer the DEVICE_2D output and be of the INTEGRATED quantity
 * type.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import eltabex.domain.IDOG;
import eltabex.domain.devices.IAARectDevice;
import eltabex.domain.geom.AARectangle;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * A device which measures the flow through an axis-aligned rectangle.
 */
public class FlowMeasurer extends AMeasuringDevc
    implements IAARectDevice
{
    static final long serialVersionUID = 1L;
    
    /** The direction for this flow rate measurement. */
    public static final int FLOWDIR_POS = 0;  //!< \brief Positive along axis.
    public static final int FLOWDIR_NEG = 1;  //!< \brief Negative along axis.
    /**
     * BOTH has no axis vector: toFlowVec returns null for it, and transform leaves it unchanged.
     */
    public static final int FLOWDIR_BOTH = 2; //!< \brief Both directions.

    /**
     * Construct.
     * @param name
     * @param measurement
     * @param rect
     * @param flowDir
     */
    public FlowMeasurer(String name, Measurement measurement,
                         AARectangle rect, int flowDir)
    {
        super(name, measurement);

        d_rect = rect;
        d_flowDir = flowDir;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!( o instanceof FlowMeasurer ))
           return false;

        FlowMeasurer that = (FlowMeasurer)o;

        // The flow direction takes part in equality, so two devices on the same rectangle but
        // counting opposite directions differ.
        return super.equals(o) &&
            d_flowDir == that.d_flowDir &&
            d_rect.equals(that.d_rect);
    }

    @Override
    protected void imprintGeom(Object toImprint)
    {
        // Copies only the rectangle from the other device; its flow direction is not imprinted.
        AARectangle newRect = ((FlowMeasurer)toImprint).d_rect;
        setRect(newRect);
    }

    @Override
    protected Task taskSaveGeometry()
    {
        // run, called before the change, saves a clone of the rectangle and the direction code;
        // undo restores both between pauseUpdates and resumeUpdates.
        return new AUndoableTask() {
            private AARectangle d_rect;
            private int d_dir;
            
            @Override
            public void run()
            {
                d_rect = (AARectangle)getRect().clone();
                d_dir = getFlowDir();
            }

            @Override
            public void undo()
            {
                pauseUpdates();
                setRect(d_rect);
                setFlowDir(d_dir);
                resumeUpdates();
            }
            
        };
    }

    /**
     * Maps an axis vector back to a direction code: a vector within 1e-09 per component of any
     * negative unit axis gives NEG, and anything else, including positive axes, gives POS. E.g. +X
     * under a mirror in x becomes (-1, 0, 0), so NEG.
     */
    private static int toFlowDir(Vector3d vec)
    {
        if(vec.epsilonEquals(Geometry.VEC3D_XNEG, 1e-09) ||
           vec.epsilonEquals(Geometry.VEC3D_YNEG, 1e-09) ||
           vec.epsilonEquals(Geometry.VEC3D_ZNEG, 1e-09))
        {
            return FLOWDIR_NEG;
        }
        return FLOWDIR_POS;
    }

    /**
     * Chooses the unit vector along the axis named by the rectangle's plane, signed by flowDir;
     * BOTH or an unrecognized plane yields null.
     */
    private static Vector3d toFlowVec(AARectangle rect, int flowDir)
    {
        switch(rect.getPlane())
        {
            case AARectangle.X:
                switch(flowDir)
                {
                    case FLOWDIR_POS:
                        return Geometry.VEC3D_XPOS;
                    case FLOWDIR_NEG:
                        return Geometry.VEC3D_XNEG;
                    default:
                        return null;
                }
            case AARectangle.Y:
                switch(flowDir)
                {
                    case FLOWDIR_POS:
                        return Geometry.VEC3D_YPOS;
                    case FLOWDIR_NEG:
                        return Geometry.VEC3D_YNEG;
                    default:
                        return null;
                }
            case AARectangle.Z:
                switch(flowDir)
                {
                    case FLOWDIR_POS:
                        return Geometry.VEC3D_ZPOS;
                    case FLOWDIR_NEG:
                        return Geometry.VEC3D_ZNEG;
                    default:
                        return null;
                }
            default:
                break;
        }
        return null;
    }

    @Override
    public IDOG getDOG()
    {
        return IDOG.ALIGNED;
    }

    @Override
    protected void transform(Matrix4d matrix)
    {
        pauseUpdates();

        // Skipped for BOTH, which has no vector to transform.
        if (d_flowDir != FLOWDIR_BOTH)
        {
            // Compute the flow direction after the transform...
            Vector3d flowVec = toFlowVec(d_rect, d_flowDir);
            flowVec.normalize();

            // The direction vector goes through the same matrix as the rectangle; e.g. a 90 degree
            // rotation about Z turns +X into +Y, which toFlowDir reports as POS.
            flowVec = Geometry.xform(matrix, flowVec);
            int newFlowDir = toFlowDir(flowVec);
            setFlowDir(newFlowDir);
        }


        // The rectangle is transformed after the direction, because toFlowVec reads the plane of
        // the rectangle before it is moved.
        setRect(d_rect.transform(matrix));

        resumeUpdates();
    }

    @Override
    public AARectangle getRect()
    {
        return d_rect;
    }

    /**
     * Set the bounding box.
     * @param rect
     */
    public void setRect(AARectangle rect)
    {
        d_rect = rect;
        changedEvt();
    }
    
    /**
     * Get the flow direction.
     * @return the flow direction.
     */
    public int getFlowDir()
    {
        return d_flowDir;
    }

    /**
     * Set the flow direction.
     * @param dir the flow direction, one of {@link #FLOWDIR_POS},
     * {@link #FLOWDIR_NEG}, {@link #FLOWDIR_BOTH}.
     */
    public void setFlowDir(int dir)
    {
        d_flowDir = dir;
        changedEvt();
    }

    /**
     * Quantity type INTEGRATED and output type DEVICE_2D, both 2; getValidMeasurements repeats
     * these values, so they must match.
     */
    public static int getQuantityType()
    {
        return Measurement.INTEGRATED;
    }

    public static int getOutputType()
    {
        return Measurement.DEVICE_2D;
    }

    public static Set<Measurement> getValidMeasurements(Measurements measurements)
    {
        return measurements.getQuantities(Measurement.DEVICE_2D,
                                          Measurement.INTEGRATED);
    }

    public static boolean isMeasurementValid(Measurement measurement) {
        // Both conditions must hold: the output mask includes every DEVICE_2D bit and the quantity
        // type equals INTEGRATED exactly.
        return
               (measurement.getOutputTypes() & getOutputType()) == getOutputType() &&
               measurement.getType()        == getQuantityType();
    }
    
    @Override
    public UnitAABox getBounds()
    {
        // Bounds come from the rectangle alone; the flow direction does not affect them.
        return d_rect.getBounds();
    }

    private AARectangle d_rect;
    private int d_flowDir;

    private static final PrimProps s_primProps
        = new PrimProps(null,new Color(1.0f, 1.0f, 0.0f, 0.5f));

    @Override
    public void getGeometry(Geometry scene)
    {
        // The 3D view shows the rectangle as one translucent yellow quad in the geometry length
        // unit.
        scene.add(d_rect.toQuad(Geometry.GEOM_LENGTH_UNIT, s_primProps));
    }
}
