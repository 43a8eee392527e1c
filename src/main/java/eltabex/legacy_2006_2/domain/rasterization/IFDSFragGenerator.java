package eltabex.legacy_2006_2.domain.rasterization;

/**
 * Makes the grid cells of an object or of one of its faces.
 */
public interface IFDSFragGenerator {
}
