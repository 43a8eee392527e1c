package eltabex.legacy_2006_2.melvotra.util;

/**
 * Decides whether an object is left out.
 */
public interface IObjectFilter<T> {
  public boolean shouldFilter(Object obj);
}
