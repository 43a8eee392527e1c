package eltabex.io.fds;

/**
 * Filters out the model objects that are not written to FDS because they are disabled.
 */
public class FDSEnabledFilter extends EnabledFilter {
}
