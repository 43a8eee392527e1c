/*
 * Builds axis-aligned block fragments for rasterized cell ranges and copies colour, surface,
 * selection, visibility and the other flags from a shared property source. The cell priority given
 * at construction is reported unchanged, and a generator merges only with another block generator
 * whose properties are equal.
 */
package eltabex.domain.rasterization;

import java.awt.Color;

import org.jscience.physics.units.Unit;

import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IFDSProperties;
import eltabex.geom.Geometry;

import melvotra.rasterization.IFragGenerator;
import melvotra.units.UnitPoint3D;

public class BlockFragGenerator implements IFDSFragGenerator {
  private final IFDSProperties d_props;
  private final int d_cellPriority;

  public BlockFragGenerator(IFDSProperties props, int cellPriority) {
    d_props = props;
    d_cellPriority = cellPriority;
  }

  public FDSObject generateFrag(double x1, double y1, double z1, double x2, double y2, double z2) {
    Unit units = Geometry.GEOM_LENGTH_UNIT;
    Color c = d_props.getColor();

    // Corners are read in the geometry length unit, and each fragment is named after the source
    // with a " [Segment]" suffix.
    AlignedBlock b = new AlignedBlock(new UnitPoint3D(x1, y1, z1, units), new UnitPoint3D(x2, y2, z2, units), d_props.getName() + " [Segment]", c, d_props.getSurface());
    // copy all the properties:
    b.setSelected(d_props.isSelected());
    b.setVisible(d_props.isVisible());
    b.setPermitsHole(d_props.permitsHoles());
    b.setIsThickened(d_props.isThickened());
    b.setIsSawtoothed(d_props.isSawtoothed());
    b.setTextureOrigin(d_props.getTextureOrigin());

    return b;
  }

  public IFDSProperties getProps() {
    return d_props;
  }

  public int getCellPriority() {
    return d_cellPriority;
  }

  public <T2> boolean canMerge(IFragGenerator<T2> other) {
    if (!(other instanceof BlockFragGenerator)) {
      return false;
    }
    BlockFragGenerator fragGen = (BlockFragGenerator)other;

    // Only equals on the property objects decides merging, so two generators with equal props but
    // different priorities still merge.
    return (getProps().equals(fragGen.getProps()));
  }
}
