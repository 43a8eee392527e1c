package eltabex.legacy_2006_2.domain;

/**
 * A hole cut along a wall, drawn in plan like a wall.
 */
public class Hole extends AUnalignedFDSObject {
  static final long serialVersionUID = 1L;

  public Hole(String name) {
    super(name, null);
  }
}
