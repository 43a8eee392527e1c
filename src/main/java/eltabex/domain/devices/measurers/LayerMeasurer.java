/*
 * Models a free-moving device that measures layer height, lower-layer temperature and upper-layer
 * temperature along a 3D line segment, each offered as a double-valued output pin. Three boolean
 * flags decide which pins getOutputPins reports. setMeasures changes the flags and, when a
 * measurement is switched off, detaches dependent input pins from the hidden pins. Every geometry
 * change (transform, imprintGeom and the undo of the save task) goes through setBeam, which swaps
 * the segment and fires changedEvt. The segment is also what is drawn and what gives the bounds.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IDOG;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.geom.Geometry;
import eltabex.geom.LineSeg;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.units.UnitLineSeg3D;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

/**
 * Measures layer height and upper/lower layer temperatures along a beam.
 */
public class LayerMeasurer extends ASourceDevice implements IBeamDevice {
  static final long serialVersionUID = 0x01;

  //------------------------------------------------------------------------------------------//

  /**
   * Output pin carrying one of the layer measurements.
   */
  public static class LayerPin extends DoubleOutPin {
    /**
     * Output pin tied to one Measurement, which also supplies the pin's unit type.
     */
    static final long serialVersionUID = 5796923347439345807L;
    public final Measurement d_measurement;
    // =========================================================================================
    public LayerPin(ISignalSource source, String name, Measurement measurement) {
      super(source, name, measurement.getUnitType());
      d_measurement = measurement;
    }
    // =========================================================================================
    public boolean equals(Object obj) {
      // Two pins are equal only if both are LayerPins, the base pin state matches and they carry
      // the same measurement.
      if (!(obj instanceof LayerPin))
        return false;
      return(super.equals(obj) && d_measurement.equals(((LayerPin)obj).d_measurement));
    }
    // =========================================================================================
    public int hashCode() {
      // Adds the measurement's hash to the base hash, shifted by a fixed constant, so the hash
      // covers the same two parts that equals compares.
      return(super.hashCode() - 1719520006 + d_measurement.hashCode());
    }
  }

  //------------------------------------------------------------------------------------------//

  private LayerPin      d_heightPin;
  /**
   * All three pins exist for the device's whole life; the flags below only control whether each is
   * exposed.
   */
  private LayerPin      d_utPin;
  private LayerPin      d_ltPin;
  private UnitLineSeg3D d_beam;
  /**
   * Flags that switch each measurement on or off; they take part in equals.
   */
  private boolean       d_height;
  private boolean       d_upperTemp;
  private boolean       d_lowerTemp;

  /**
   * Drawing properties shared by all instances, used for the beam line.
   */
  private static final PrimProps s_primProps = PrimProps.linePrimProps(new Color(0.7f, 0.7f, 0f));

  public LayerMeasurer(String name) {
    // Defaults to all three measurements on and a 3 m vertical beam running from the origin up the
    // z axis.
    this(name, true, true, true, new UnitLineSeg3D(0, 0, 0, 0, 0, 3, SI.METER));
  }

  // ===========================================================================================
  public LayerMeasurer(String name, boolean height, boolean upperTemp,
                       boolean lowerTemp, UnitLineSeg3D beam) {
    super(name);
    d_beam = beam;
    d_height = height;
    d_upperTemp = upperTemp;
    d_lowerTemp = lowerTemp;

    // Pins are built even for measurements that are off, so turning a measurement back on reuses
    // the same pin object.
    d_heightPin = new LayerPin(this, Intl.__("HEIGHT"), Measurements.LAYER_HEIGHT);
    d_utPin = new LayerPin(this, Intl.__("UTEMP"), Measurements.UPPER_TEMPERATURE);
    d_ltPin = new LayerPin(this, Intl.__("LTEMP"), Measurements.LOWER_TEMPERATURE);
  }

  // ===========================================================================================
  public Object clone() {
    // Each pin is cloned with the new device as its source; otherwise the copy would expose pins
    // that still belong to the original.
    LayerMeasurer clone = (LayerMeasurer)super.clone();
    clone.d_heightPin = (LayerPin)d_heightPin.clone(clone);
    clone.d_utPin = (LayerPin)d_utPin.clone(clone);
    clone.d_ltPin = (LayerPin)d_ltPin.clone(clone);
    return clone;
  }

  // ===========================================================================================
  protected void imprintGeom(Object geom) {
    // Copies the beam from another LayerMeasurer; any other kind of object fails the cast.
    setBeam(((LayerMeasurer)geom).d_beam);
  }

  // ===========================================================================================
  protected Task taskSaveGeometry() {
    // run must happen before undo: run snapshots the beam, and undo hands that snapshot back
    // through setBeam, which also fires changedEvt.
    return new AUndoableTask() {
      private UnitLineSeg3D d_beam;
      // =======================================================================================
      public void run() {
        // Cloning keeps the snapshot from sharing the segment object with the device.
        d_beam = (UnitLineSeg3D)LayerMeasurer.this.getBeam().clone();
      }
      // =======================================================================================
      public void undo() {
        LayerMeasurer.this.setBeam(d_beam);
      }
    };
  }

  // ===========================================================================================
  public IDOG getDOG() {
    return IDOG.FREE;
  }

  // ===========================================================================================
  protected void transform(Matrix4d matrix) {
    // The transformed segment goes through setBeam so that listeners are notified.
    setBeam(d_beam.transform(matrix));
  }

  // ===========================================================================================
  public boolean equals(Object obj) {
    if (!(obj instanceof LayerMeasurer))
      return false;
    LayerMeasurer that = (LayerMeasurer)obj;
    // Equality covers the three flags and the beam but not the pin objects.
    return(super.equals(obj) &&
           d_height == that.d_height &&
           d_upperTemp == that.d_upperTemp &&
           d_lowerTemp == that.d_lowerTemp &&
           d_beam.equals(that.d_beam));
  }

  // ===========================================================================================
  public LayerPin getHeightPin() {
    return d_heightPin;
  }

  // ===========================================================================================
  public LayerPin getLowerTempPin() {
    return d_ltPin;
  }

  // ===========================================================================================
  public LayerPin getUpperTempPin() {
    return d_utPin;
  }

  // ===========================================================================================
  public List<? extends IOutPin> getOutputPins() {
    // Pins come in the order height, lower, upper; with only height and upper on, the list is
    // [height pin, upper pin].
    List<IOutPin> pins = new ArrayList<IOutPin>(3);
    if (d_height)
      pins.add(d_heightPin);
    if (d_lowerTemp)
      pins.add(d_ltPin);
    if (d_upperTemp)
      pins.add(d_utPin);
    return pins;
  }


  // ===========================================================================================
  // this function turns measurements on/off
  public void setMeasures(boolean height, boolean lowerTemp, boolean upperTemp) {
    // Setting the same flags again does nothing and fires no event.
    if (height == d_height && lowerTemp == d_lowerTemp && upperTemp == d_upperTemp)
      return;
    boolean disconnect = true;
    // Each clause holds when its flag is unchanged or newly on, so disconnect stays true only if
    // some flag goes from on to off; for example, height going from true to false makes the first
    // clause false.
    if ((height == d_height || height) && (lowerTemp == d_lowerTemp || lowerTemp) &&
        (upperTemp == d_upperTemp || upperTemp))
      disconnect = false;
    d_height = height;
    d_lowerTemp = lowerTemp;
    d_upperTemp = upperTemp;
    // With no domain, the flags still change but no pins are disconnected.
    PyroMod domain = getDomain();
    if (disconnect && domain != null) {
      // The reverse snapshot lists what depends on this device; only input pins among them are
      // detached, each from every pin whose measurement is now off.
      for (IDirectDependent dep : domain.takeDepSnapshot(DepSnapshot.COLLECT_REVERSE).getDependents(this)) {
        if (dep instanceof IInPin) {
          IInPin pin = (IInPin)dep;
          if (!d_height)
            pin.disconnect(d_heightPin);
          if (!d_lowerTemp)
            pin.disconnect(d_ltPin);
          if (!d_upperTemp)
            pin.disconnect(d_utPin);
        }
      }
    }
    // Fires after the flags and connections are updated, whether or not any disconnection
    // happened.
    changedEvt();
  }

  // ===========================================================================================
  public boolean measureHeight() {
    return d_height;
  }

  // ===========================================================================================
  public boolean measureLowerTemp() {
    return d_lowerTemp;
  }
  
  // ===========================================================================================
  public boolean measureUpperTemp() {
    return d_upperTemp;
  }

  // ===========================================================================================
  public void setBeam(UnitLineSeg3D beam) {
    // Stores the given segment as is, without copying it.
    d_beam = beam;
    changedEvt();
  }

  // ===========================================================================================
  public UnitLineSeg3D getBeam() {
    return d_beam;
  }

  // ===========================================================================================
  public UnitAABox getBounds() {
    return d_beam.getBounds();
  }

  // ===========================================================================================
  public void getGeometry(Geometry buffer) {
    // Both endpoints are converted to the geometry length unit before the line is added to the
    // buffer.
    buffer.add(new LineSeg(s_primProps, d_beam.getP1(Geometry.GEOM_LENGTH_UNIT),
                           d_beam.getP2(Geometry.GEOM_LENGTH_UNIT)));
  }

}
