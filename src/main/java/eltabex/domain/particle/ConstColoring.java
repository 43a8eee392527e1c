/*
 * A particle colouring that holds one AWT Color and is compared and hashed by that colour alone.
 */
package eltabex.domain.particle;

import java.awt.Color;

/**
 Colours every particle with one colour.
*/
public class ConstColoring implements IColoring
{
    static final long serialVersionUID = 1;

    public final Color d_color;

    public ConstColoring( Color color )
    {
        d_color = color;
    }

    public boolean equals( Object obj )
    {
        // The colour must not be null, because equals and hashCode call methods on it.
        return obj instanceof ConstColoring && d_color.equals( ( ( ConstColoring ) obj ).d_color );
    }

    public int hashCode()
    {
        return 5120937 + d_color.hashCode();
    }
}
