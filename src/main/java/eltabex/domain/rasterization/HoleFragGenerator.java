/*
 * Builds axis-aligned hole fragments for rasterized cell ranges. Each is named after the property
 * source with a " [Segment]" suffix and copies only its colour, selection and visibility. Its
 * priority comes from the shared FDSRasterization mapping with the hole flag set, and it merges
 * only with another hole generator whose properties are equal.
 */
package eltabex.domain.rasterization;

import java.awt.Color;

import org.jscience.physics.units.Unit;

import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IFDSProperties;
import eltabex.geom.Geometry;

import melvotra.rasterization.IFragGenerator;
import melvotra.units.UnitPoint3D;

public class HoleFragGenerator implements IFDSFragGenerator {
  private final IFDSProperties d_props;

  public HoleFragGenerator(IFDSProperties props) {
    d_props = props;
  }

  public FDSObject generateFrag(double x1, double y1, double z1, double x2, double y2, double z2) {
    Unit units = Geometry.GEOM_LENGTH_UNIT;
    Color c = d_props.getColor();

    AlignedHole h = new AlignedHole(new UnitPoint3D(x1, y1, z1, units), new UnitPoint3D(x2, y2, z2, units), d_props.getName() + " [Segment]");
    h.setColor(c);
    // copy all the properties:
    h.setSelected(d_props.isSelected());
    h.setVisible(d_props.isVisible());

    return h;
  }

  public IFDSProperties getProps() {
    return d_props;
  }

  public int getCellPriority() {
    // Setting isHole to true assigns 2 before the open and blocking flags are read, so this always
    // returns 2.
    return FDSRasterization.getCellPriority(true, false, false);
  }

  public <T2> boolean canMerge(IFragGenerator<T2> other) {
    if (!(other instanceof HoleFragGenerator)) {
      return false;
    }
    HoleFragGenerator fragGen = (HoleFragGenerator)other;

    return (getProps().equals(fragGen.getProps()));
  }
}
