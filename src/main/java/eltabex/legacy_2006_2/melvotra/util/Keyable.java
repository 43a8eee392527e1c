package eltabex.legacy_2006_2.melvotra.util;

/**
 * Marks objects that KeyGenerator hands out by key.
 */
public interface Keyable {
}
