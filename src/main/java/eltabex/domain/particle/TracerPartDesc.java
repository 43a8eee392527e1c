/*
 * Describes a massless tracer particle using only a color and output settings, with no pyrolysis,
 * size or drop rate. It never requires a mixture fraction.
 */
package eltabex.domain.particle;

import java.awt.Color;

import melvotra.util.theUtil;

/**
 User described tracer particle type. Means this particle is massless

 <p><all-can-read></p>
*/
public class TracerPartDesc implements IParticleDesc
{
    static final long serialVersionUID = 1;


    public final Color d_color;

    public final Output d_output;



    public TracerPartDesc()
    {
        // Black by default, with a default Output: 60 second age, 10 millisecond insertion
        // interval and sampling factor -1.
        this( Color.BLACK, new Output() );
    }



    public TracerPartDesc( Color color, Output out )
    {
        d_color = color;
        d_output = out;
    }



    public boolean equals( Object obj )
    {
        if ( !( obj instanceof TracerPartDesc ) )
        {
            return false;
        }
        TracerPartDesc bd = ( TracerPartDesc ) obj;

        // The color is compared in a null-tolerant way, but the output must be non-null.
        return ( theUtil.equal( d_color, bd.d_color ) && d_output
            .equals( bd.d_output ) );
    }



    public int hashCode()
    {
        return -1725694289 + theUtil.hashCode( d_color ) + d_output.hashCode();
    }



    public boolean isMassless()
    {
        return true;
    }



    public boolean invokesMixFrac()
    {
        return false;
    }
}
