package eltabex.legacy_2006_2.domain;

import java.util.Collection;

/**
 * Iterates objects and the members of groups at every depth.
 */
public class DeepFDSObjectIterator extends FDSObjectIterator {
  public DeepFDSObjectIterator(Collection<? extends FDSObject> objs) {
    super(objs, true);
  }
}
