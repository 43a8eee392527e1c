package eltabex.legacy_2006_2.domain.dependencies;

/**
 * An object other objects refer to, e.g. a surface or a particle.
 */
public interface IDependedOn {
}
