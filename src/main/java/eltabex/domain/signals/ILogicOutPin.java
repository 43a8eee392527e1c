package eltabex.domain.signals;

/**
 * Marker interface only.
 */
public interface ILogicOutPin extends IOutPin {
}
