package eltabex.legacy_2006_2.domain;

/**
 * One face of a scene object and its surface.
 */
public interface IFace {
  public Material getMaterial();
  public void setMaterial(Material mat);
}
