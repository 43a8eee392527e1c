package eltabex.legacy_2006_2.domain;

/**
 * Marks a 2006.2 model object of this kind.
 */
public interface IManipulatable {
}
