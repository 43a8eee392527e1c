package eltabex.domain.geom;

import melvotra.util.Task;

public interface IManipulatable extends Cloneable
{
    /**
     * Public so a copy can be made without knowing the concrete type.
     */
    public Object clone();
    
    
    /** Generates a task which copies the parameters from <i>src</i>
     * into <i>this</i>. This is the "imprint" operation. */
    public Task taskImprint(Object src);
}
