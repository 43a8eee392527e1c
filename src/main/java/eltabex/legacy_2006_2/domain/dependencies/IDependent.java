package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Set;

import eltabex.legacy_2006_2.melvotra.util.Task;

/**
 * An object that refers to others and follows their changes.
 */
public interface IDependent {
  public boolean dependsOnObject(IDependedOn dep);
  public void getObjectsDependedOn(Set<IDependedOn> deps, Class<IDependedOn> type);
  public Task taskUpdateAfterDependedOnChanged(IDependedOn dep, Object param);
  public Task taskUpdateAfterDependedOnReplaced(IDependedOn oldDep, IDependedOn newDep);
  public Task taskUpdateBeforeDependedOnRenamed(IDependedOn dep, String newName);
}
