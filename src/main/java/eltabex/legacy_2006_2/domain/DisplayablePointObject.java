package eltabex.legacy_2006_2.domain;

/**
 * An object drawn as a point.
 */
public interface DisplayablePointObject {
}
