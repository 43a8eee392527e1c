package eltabex.domain.particle;

import java.io.Serializable;

/**
 How particles are coloured in the output: one colour, or by droplet
 properties. No coloring (null) leaves the default.
*/
public interface IColoring extends Serializable
{
}
