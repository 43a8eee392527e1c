package eltabex.legacy_2006_2.geom;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * The shapes objects add to be drawn, in GEOM_LENGTH_UNIT.
 */
public class Geometry {
  public static final Unit GEOM_LENGTH_UNIT = SI.METER;
  private final List<Prism> d_prisms = new ArrayList<Prism>();

  public void addPrism(Prism p) { d_prisms.add(p); }
}
