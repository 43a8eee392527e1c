/*
 * Single-connection input pin that accepts only double-valued output pins and takes its input unit
 * from the connected pin's unit type. On connect, the unit is looked up in the application's
 * current unit system. changeInputUnits looks it up again in the unit system it is given.
 */
package eltabex.domain.signals;

import java.util.Set;

import eltabex.EltaBex;
import eltabex.domain.controls.IControl;
import eltabex.unitsystem.UnitSystem;

/**
 * Base class for input pins where only one may be present on input, and must be a double.
 */
public abstract class AOneDoubleInPin extends AOneInPin implements IDoubleInPin {
  static final long serialVersionUID = 1;

  public AOneDoubleInPin(IControl attachedSink) { super(attachedSink); }

  @Override
  public boolean isCompatible(IOutPin pin) {
    return pin instanceof IDoubleOutPin;
  }

  @Override
  public void connect(IOutPin outputPin) {
    assert outputPin instanceof IDoubleOutPin;
    IDoubleOutPin dop = (IDoubleOutPin)outputPin;
    UnitSystem cus = EltaBex.getApp().getUnitSystem();
    // The unit is set before super.connect records the connection.
    updateInputUnit(cus.getUnit(dop.getUnitType()));

    super.connect(outputPin);
  }

  @Override
  public void changeInputUnits(UnitSystem cus) {
    Set<? extends IOutPin> conns = getConnections();
    // Unconnected, there is no unit type to look up, so the current input unit is left as it is.
    if (conns.isEmpty()) return;
    IDoubleOutPin idop = (IDoubleOutPin)conns.iterator().next();
    updateInputUnit(cus.getUnit(idop.getUnitType()));
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof AOneDoubleInPin) && super.equals(o);
  }

  @Override
  public int hashCode() { return super.hashCode() + 10065972; }
}
