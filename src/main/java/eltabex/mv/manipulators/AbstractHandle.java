/*
 * Base handle that records its owning manipulator and its display mode, starting in simple mode.
 * Switching to simple mode deactivates every grip, and two handles are equal exactly when their
 * KeyableObject keys are equal.
 */
package eltabex.mv.manipulators;

import eltabex.domain.geom.IManipulatable;

import melvotra.util.KeyableObject;

@SuppressWarnings("hiding")
public abstract class AbstractHandle<T extends IManipulatable> extends KeyableObject implements IHandle<T>
{

    private IManipulator<T> d_attachedMan;
    private int d_displayMode = DISPLAY_SIMPLE;

    public AbstractHandle(IManipulator<T> manipulator)
    {
        d_attachedMan = manipulator;
    }

    /**
     * What manipulator does this handle belong to?
     */
    public IManipulator<T> getAttachedManipulator()
    {
        return d_attachedMan;
    }

    public int getDisplayMode()
    {
        return d_displayMode;
    }

    public void setDisplayMode(int mode)
    {
        // Nothing happens when the mode is unchanged. Moving to simple deactivates all of
        // getGrips, while moving to full leaves the grips as they are.
        if (d_displayMode != mode)
        {
            d_displayMode = mode;
            if (d_displayMode == DISPLAY_SIMPLE)
            {
                for (IHandleGrip grip : getGrips())
                {
                    grip.setActive(false);
                }
            }
        }
    }

    /**
     * Indicates the equality between this instance of IHandle and the specified one
     * is based on their keys.
     */
    @Override
    public boolean equals(Object arg0)
    {
        // Any AbstractHandle subclass with an equal key matches, whatever its concrete class.
        if (!(arg0 instanceof AbstractHandle))
        {
            return false;
        }

        if (!(((AbstractHandle<?>) arg0).getKey()).equals(getKey()))
        {
            return false;
        }

        return true;
    }
}
