package eltabex.legacy_2006_2.domain;

/**
 * The surfaces (SURF) of a 2006.2 model.
 */
public class MaterialList extends APyroList<Material> {
  static final long serialVersionUID = 1L;

  protected String nameOf(Material m) { return m.getName(); }
}
