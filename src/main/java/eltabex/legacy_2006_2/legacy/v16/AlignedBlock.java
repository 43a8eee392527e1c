package eltabex.legacy_2006_2.legacy.v16;

/**
 * An obstruction as files of version 16 and before store it.
 */
public class AlignedBlock extends AAlignedFDSObject {
  static final long serialVersionUID = 1L;
  private boolean d_thicken;
  private boolean d_permitHole;
  private boolean d_sawtooth;

  public boolean permitsHole() { return d_permitHole; }
  public boolean isSawtoothed() { return d_sawtooth; }
  public boolean isThickened() { return d_thicken; }
}
