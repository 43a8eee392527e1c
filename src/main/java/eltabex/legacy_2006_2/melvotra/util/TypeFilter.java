package eltabex.legacy_2006_2.melvotra.util;

/**
 * Leaves out every object that is not of the given type.
 */
public class TypeFilter<T> implements IObjectFilter<T> {
  private final Class<T> d_type;

  public TypeFilter(Class<T> type) { d_type = type; }

  public boolean shouldFilter(Object obj) { return !d_type.isInstance(obj); }
}
