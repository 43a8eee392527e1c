/*
 * A particle colouring holding a set of droplet property codes. Equality and hashing go by that
 * set alone.
 */
package eltabex.domain.particle;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 Colours particles by droplet properties: 0 temperature, 1 diameter,
 2 velocity, 3 mass, 4 age.
*/
public class DropletColoring implements IColoring
{
    static final long serialVersionUID = 1;

    public final Set<Integer> d_properties;

    public DropletColoring( Collection<Integer> properties )
    {
        // A LinkedHashSet copy keeps the first order but drops repeats, so 1, 0, 1 becomes 1, 0.
        d_properties = new LinkedHashSet<Integer>( properties );
    }

    public DropletColoring( Integer... properties )
    {
        this( Arrays.asList( properties ) );
    }

    public boolean equals( Object obj )
    {
        // Set equality ignores order, so {0, 1} equals {1, 0}.
        return obj instanceof DropletColoring
            && d_properties.equals( ( ( DropletColoring ) obj ).d_properties );
    }

    public int hashCode()
    {
        // A set's hash sums its elements' hashes, so it ignores order just as equals does.
        return 7741201 + d_properties.hashCode();
    }
}
