package eltabex.legacy_2006_2.domain.dependencies;

/**
 * An object that refers to others and follows their changes.
 */
public interface IDependent {
}
