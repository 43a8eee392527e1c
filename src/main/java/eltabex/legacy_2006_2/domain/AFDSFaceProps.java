package eltabex.legacy_2006_2.domain;

/**
 * The rasterization flags of one face.
 */
public abstract class AFDSFaceProps {
  private final IFace d_face;

  public AFDSFaceProps(IFace face) { d_face = face; }
}
