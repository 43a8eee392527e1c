package eltabex.legacy_2006_2.domain;

import java.util.Collection;

import eltabex.legacy_2006_2.PyroMod;

/**
 * Finds a model object by ID in the models an object belongs to.
 */
public class PyroResourceFinder {
  public static Object find(Class<?> type, String id, Collection<PyroMod> domains) {
    for (PyroMod mod : domains) {
      Object rtn = mod.getResource(id, type);
      if (rtn != null) { return rtn; }
    }
    return null;
  }
}
