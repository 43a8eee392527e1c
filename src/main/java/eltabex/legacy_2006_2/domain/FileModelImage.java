package eltabex.legacy_2006_2.domain;

/**
 * A background image read from a file.
 */
public class FileModelImage extends ModelImage {
  static final long serialVersionUID = 1L;
  private String d_id;

  public String getID() { return d_id; }
}
