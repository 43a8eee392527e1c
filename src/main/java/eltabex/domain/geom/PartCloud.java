/*
 * Models an axis-aligned box of particles. It holds a particle reference, a strategy for the
 * initial drop count, a particle density and a static flag, and each setter fires changedEvt. It
 * has no surfaces, a fixed translucent color, and is neither rasterizable nor given an interior
 * fragment generator. It records the particle as a dependency, and replacing that particle with
 * null removes the cloud from its parent.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.particle.Particle;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

/** Represents a rectanguar volume of particles.
 *
 */
public class PartCloud extends AAlignedFDSObject implements IDirectDependent
{
    static final long serialVersionUID = 1l;

    /** Default color and transparency */
    private static final Color s_defColor = new Color(0.7f, 0.7f, 0.9f, 0.2f);

    /** Particle to render */
    private Particle d_particle;

    /** Number of initial drops */
    private IDropletCount d_initDropCount;

    /** Density of particles */
    private UnitDouble d_density;

    /** Whether the particles of the cloud are static */
    private boolean d_isStatic;

    /** Creates a new, empty particle cloud with default values */
    public PartCloud()
    {
        // The default cloud sits at the origin with zero dimensions and no particle. Its default
        // DropDensityCount therefore yields 0 drops.
        this(Intl.__("Particle Cloud"), null,
                new UnitPoint3D(0,0,0,   SI.METER),
                new UnitPoint3D(0,0,0,  SI.METER));
    }

    /** Creates a new particle cloud with the given name and position */
    public PartCloud(String name, Particle p,
            UnitPoint3D pos, UnitPoint3D dims)
    {
        super(pos, dims, name, null);

        d_particle = p;
        // This defaults to 10 per NUMBER_DENSITY unit of volume; for example, a 2-unit volume
        // gives 20 drops.
        d_initDropCount = new DropDensityCount();
        // This is the particle density, separate from the drop number density held by
        // DropDensityCount.
        d_density = SIUS.newud(1.0, UnitSystem.DENSITY);
        d_isStatic = false;
    }

    public Particle getParticle()
    { return d_particle; }

    public void setParticle(Particle part)
    {
        d_particle = part;
        changedEvt();
    }

    @Override
	public boolean isHole()
    {
        return false;
    }

    @Override
	public void removeInvalidSurfs(Set<Surface> result)
    {
        // all surfs are ok
        result.clear();
    }

    public static IObjectFilter<Surface> getSurfaceFilter()
    {
        return new IObjectFilter<Surface>()
        {
            @Override
			public boolean shouldFilter(Surface s)
            {
                return true;
            }
        };
    }

    /** Returns the object that determines how many initial drops should be
     * placed in this particle cloud */
    public IDropletCount getInitDrops()
    {
        return d_initDropCount;
    }

    public void setInitDrops(IDropletCount newCount)
    {
        d_initDropCount = newCount;
        changedEvt();
    }

    /** Density of particles */
    public UnitDouble getDensity()
    {
        return d_density;
    }

    public void setDensity(UnitDouble density)
    {
        d_density = density;
        changedEvt();
    }

    /** Returns true if the particles in the cloud are static */
    public boolean isStatic()
    {
        return d_isStatic;
    }

    public void setStatic(boolean aStatic)
    {
        d_isStatic = aStatic;
        changedEvt();
    }

    @Override
	public Icon getIcon()
    {
        // The icon is loaded again on each call, unlike Hole's static icon.
        return new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/partCloud16.gif"));
    }

    @Override
	public boolean equals(Object o)
    {
        if(!(o instanceof PartCloud))
        {
            return false;
        }

        PartCloud cloud = (PartCloud)o;

        // Only the particle is compared null-safely. The superclass state is not compared, so
        // clouds at different positions with identical settings are equal.
        return (d_isStatic == cloud.isStatic()) &&
                d_density.equals(cloud.getDensity()) &&
                d_initDropCount.equals(cloud.getInitDrops()) &&
                (d_particle == null ? cloud.getParticle() == null : d_particle.equals(cloud.getParticle()));
    }

    @Override
	protected void imprint(Object src)
    {
        if(!(src instanceof PartCloud))
            return;

        pauseUpdates(false);

        super.imprint(src);

        PartCloud cloud = (PartCloud)src;

        d_isStatic = cloud.d_isStatic;
        // References are shared with the source, not copied. The two IDropletCount implementations
        // shown hold only final fields.
        d_initDropCount = cloud.d_initDropCount;
        d_density = cloud.d_density;
        d_particle = cloud.d_particle;

        resumeUpdates();

        changedEvt();
    }

    public interface IDropletCount extends Serializable
    {
        public int getNumDrops(PartCloud parent);
    }

    public static class ConstDropletCount implements IDropletCount
    {
        static final long serialVersionUID = 1l;

        public final int d_dropCount;

        public ConstDropletCount()
        {
            // The default is a constant 100 drops.
            this(100);
        }

        public ConstDropletCount(int count)
        {
            d_dropCount = count;
        }

        @Override
		public int getNumDrops(PartCloud parent)
        {
            return d_dropCount;
        }

        @Override
		public boolean equals(Object o)
        {
            if(!(o instanceof ConstDropletCount))
            {
                return false;
            }

            ConstDropletCount count = (ConstDropletCount)o;

            return d_dropCount == count.d_dropCount;
        }
    }

    /**
     * Returns the number of initial droplets. <br>
     * This is determined as the product of d_density and volume of the part cloud.
     */
    public static class DropDensityCount implements IDropletCount
    {
        static final long serialVersionUID = 1l;

        public final UnitDouble d_density;

        public DropDensityCount()
        {
            this(SIUS.newud(10.0, UnitSystem.NUMBER_DENSITY));
        }

        public DropDensityCount(UnitDouble density)
        {
            d_density = density;
        }

        @Override
		public int getNumDrops(PartCloud parent)
        {
            // The result is volume × number density, rounded to the nearest integer. For example,
            // 0.26 × 10 = 2.6 gives 3, and 1.5 × 10 gives 15.
            return(int) Math.round(parent.getVolume().getValue(SIUS.unit(UnitSystem.VOLUME)) * d_density.getValue(SIUS.unit(UnitSystem.NUMBER_DENSITY)));
        }

        @Override
		public boolean equals(Object o)
        {
            if(!(o instanceof DropDensityCount))
            {
                return false;
            }

            DropDensityCount count = (DropDensityCount)o;

            return d_density.equals(count.d_density);
        }
    }

    /**
     * Face rotation leaves nothing to update for this object.
     */
    protected void rotateFaces(Vector3d axis, UnitDouble angle)
    {
        // nothing to do
    }

    /**
     * Face mirroring likewise leaves nothing to update.
     */
    protected void mirrorFaces(int planeOrientation, UnitDouble loc)
    {
        // nothing to do
    }

    // appearence -------------------------------------------------------------
    @Override
	public void setSurface(int side, Surface surf)
    {
        // no surfaces!
    }

    @Override
	public Surface getSurface(int side)
    {
        return null;
    }

    /**
     * The color is ignored, because getColor always returns the fixed light blue with 0.2 alpha.
     */
    @Override
	public void setColor(Color color)
    {
        // nothing
    }
    
    @Override
	public Color getColor()
    {
        return s_defColor;
    }

    @Override
	public IFDSFragGenerator getInteriorFragGenerator()
    {
        // No interior fragments are produced; isRasterizable also reports false.
        return null;
    }

    @Override
	public boolean isRasterizable()
    {
        return false;
    }

    @Override
	public boolean isSolid()
    {
        return true;
    }

    // IDirectDependent interface ---------------------------------------------
	@Override
	public void takeDepSnapshot(DepSnapshot snapshot)
	{
		// The snapshot holds the base dependencies plus the particle, but only when one is set.
		super.takeDepSnapshot(snapshot);
		
		// particle
		if(d_particle != null)
			snapshot.add(this, d_particle);
	}
	
    @Override
	public <T extends IPyroObject> void removeInvalidReplacements(T dep, Set<T> replacements)
    {
        // Narrows the candidate replacements to Particle instances.
        Util.removeAllNotOfType(replacements, Particle.class, false);
    }

	@Override
	public Task taskReplaceDep(IPyroObject oldDep, IPyroObject newDep)
	{
		// Only a particle dependency is handled; any other dependency yields no task.
		if(!(oldDep instanceof Particle))
			return null;
		
		// particles
		final Particle newPart = (Particle)newDep;
		// A null replacement while the cloud has a parent becomes a task that removes the cloud.
		// Without a parent, control falls through and the particle is set to null.
		if(newPart == null && getParent()!=null)
			return getParent().taskRemove(this, null);

		// The task writes through setParticle, so each set fires changedEvt.
		return new AReplaceRefTask<Particle>(oldDep, newDep)
		{
			@Override
			protected void set(Particle d)
			{ PartCloud.this.setParticle(d); }
		};
	}
}
