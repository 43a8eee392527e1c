package eltabex.io.fds;

import eltabex.domain.IPyroObject;

import melvotra.util.IObjectFilter;

/**
 * Filters out the model objects that are disabled.
 */
public class EnabledFilter implements IObjectFilter<Object> {
    @Override
    public boolean shouldFilter(Object obj) {
        return obj instanceof IPyroObject && !((IPyroObject) obj).isEnabled();
    }
}
