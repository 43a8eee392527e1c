/*
 * Abstract base for measuring devices whose region is a line segment in space, the beam, stored as
 * a UnitLineSeg3D. Every geometry change, whether from transform, imprinting from another device
 * or undo, is routed through setBeam so a change event is raised. Bounds are taken from the
 * segment itself, and the 3D view shows it as a single line between its two endpoints in the
 * geometry length unit. getDOG reports FREE, where the box and rectangle measurers report ALIGNED.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;

import javax.vecmath.Matrix4d;

import eltabex.domain.IDOG;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.measure.Measurement;
import eltabex.geom.Geometry;
import eltabex.geom.LineSeg;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.units.UnitLineSeg3D;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/** Base class for devices which measure something in a line (a beam).
 */
public abstract class ABeamMeasurer extends AMeasuringDevc
    implements IBeamDevice
{
    static final long serialVersionUID = 1L;

    /**
     * Construct.
     * @param name
     * @param measurement
     * @param beam
     */
    public ABeamMeasurer(String name, Measurement measurement,
                         UnitLineSeg3D beam)
    {
        super(name, measurement);
        
        this.d_beam = beam;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal only to another ABeamMeasurer with matching inherited state and an equal beam.
        return o instanceof ABeamMeasurer &&
            super.equals(o) &&
            d_beam.equals(((ABeamMeasurer)o).d_beam);
    }

    @Override
    protected void imprintGeom(Object toImprint)
    {
        // Reads the other device's field directly; an argument that is not an ABeamMeasurer fails
        // the cast.
        UnitLineSeg3D newBeam = ((ABeamMeasurer)toImprint).d_beam;
        setBeam(newBeam);
    }

    @Override
    protected Task taskSaveGeometry()
    {
        // run, called before the beam changes, keeps a clone of the current beam; undo puts it
        // back through setBeam so listeners are told.
        return new AUndoableTask() {
            private UnitLineSeg3D d_beam;
            
            @Override
            public void run()
            {
                d_beam = (UnitLineSeg3D)getBeam().clone();
            }

            @Override
            public void undo()
            {
                setBeam(d_beam);
            }
            
        };
    }

    @Override
    public IDOG getDOG()
    {
        return IDOG.FREE;
    }

    @Override
    protected void transform(Matrix4d matrix)
    {
        // The transformed segment replaces the beam through setBeam, raising a change event.
        setBeam(d_beam.transform(matrix));
    }

    /** Set the location.
     * @param beam
     */
    public void setBeam(UnitLineSeg3D beam)
    {
        // Assigned before changedEvt so listeners see the new beam.
        this.d_beam = beam;
        changedEvt();
    }

    @Override
    public UnitLineSeg3D getBeam()
    {
        return this.d_beam;
    }

    private UnitLineSeg3D d_beam;

    @Override
    public UnitAABox getBounds()
    {
        // The bounds follow the current beam, so they change whenever setBeam does.
        return d_beam.getBounds();
    }
    
    /**
     * props to use when converting the 3D object to geometry
     * (mainly for drawing in the 3D view).
     */
    private static final PrimProps s_primProps
        = PrimProps.linePrimProps(new Color(0.7f, 0.7f, 0.0f));

    @Override
    public void getGeometry (Geometry scene)
    {
        // One line primitive from P1 to P2, both converted to the geometry length unit.
        scene.add(new LineSeg(
            s_primProps,
            d_beam.getP1(Geometry.GEOM_LENGTH_UNIT),
            d_beam.getP2(Geometry.GEOM_LENGTH_UNIT)));
    }
}
