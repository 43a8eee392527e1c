package eltabex.legacy_2006_2.legacy.v16;

/**
 * A hole as files of version 16 and before store it.
 */
public class AlignedHole extends AAlignedFDSObject {
  static final long serialVersionUID = 1L;
}
