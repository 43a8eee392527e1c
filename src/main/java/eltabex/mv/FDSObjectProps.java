/*
 * Holds one editable set of object properties (view range, thickness, location, surface, colour,
 * flags and particle-cloud settings) and tells Observers about changes, batched while
 * notifications are paused. Each setter ORs its option bit into a pending mask; once the pause
 * counter is zero, the mask is cleared, pushed through every registered Linker to sibling property
 * sets, and observers are notified once. While this set pushes its values, it is locked so that
 * writes coming back to it are ignored. It also watches mediator events and replaces a removed
 * surface or particle with the default surface or the first listed particle.
 */
package eltabex.mv;

import java.awt.Color;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;

import melvotra.units.UnitDouble;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class FDSObjectProps extends Observable implements IEventObserver
{
    /**
     * Each option is a distinct bit, so options combine into masks with | and are tested with &.
     */
    public final static int THICKNESS = 0x00000001;
    public final static int LOCATION = 0x00000002;
    public final static int MIN_VIEW = 0x00000004;
    public final static int MAX_VIEW = 0x00000008;
    public final static int SURFACE = 0x00000010;
    public final static int COLOR = 0x00000020;
    public final static int SAWTOOTH = 0x00000040;
    public final static int THICKEN = 0x00000080;
    public final static int PERMIT_HOLES = 0x00000100;
    public final static int PARTICLES = 0x00000200;
    public final static int DROP_COUNT = 0x00000400;
    public final static int DENSITY = 0x00000800;
    public final static int STATIC = 0x00001000;

    public final static int BLOCK_OPTIONS =
        THICKNESS | MIN_VIEW
        | MAX_VIEW | SURFACE | COLOR | SAWTOOTH
        | THICKEN | PERMIT_HOLES;

    public final static int HOLE_OPTIONS =
        THICKNESS | MIN_VIEW | MAX_VIEW | COLOR;

    public final static int DRAWN_BLOCK_OPTIONS =
        MIN_VIEW | MAX_VIEW
        | SURFACE | COLOR | SAWTOOTH
        | THICKEN | PERMIT_HOLES;

    public final static int DRAWN_HOLE_OPTIONS =
        MIN_VIEW | MAX_VIEW | COLOR;

    public final static int VENT_OPTIONS =
        LOCATION | SURFACE | COLOR;

    public final static int PART_CLOUD_OPTIONS =
        MIN_VIEW | MAX_VIEW
        | DENSITY | STATIC | DROP_COUNT
        | PARTICLES;

    /**
     * updateProps walks this list to split a mask into single options, so a new option must be
     * added here as well as to setProp and getProp, or it is never copied to linked sets.
     */
    public final static int[] ALL_OPTIONS = new int[]{
        THICKNESS, LOCATION, MIN_VIEW, MAX_VIEW,
        SURFACE, COLOR, SAWTOOTH, THICKEN, PERMIT_HOLES,
        PARTICLES, DENSITY, STATIC, DROP_COUNT
    };

    public final PyroMod d_mediator;
    /**
     * Nesting depth of pauseNotifications; notifications fire only when it is zero.
     */
    private int d_pauseCounter;
    /**
     * Option bits changed since the last notification.
     */
    private int d_changedOptions;
    /**
     * True while this set pushes its changes to its linkers; every setter and setProp then return
     * without effect.
     */
    private boolean d_updatesLocked;

    //==========
    // Property fields

    private UnitDouble d_location;
    private UnitDouble d_base;
    private UnitDouble d_top;
    private UnitDouble d_thickness;
    private UnitDouble d_density;
    private Surface d_surface;
    private Particle d_particle;
    private Color d_color;
    private PartCloud.IDropletCount d_dropCount;
    private boolean d_isStatic;
    private boolean d_thicken;
    private boolean d_sawtooth;
    private boolean d_permitsHoles;
    private Set<Linker> d_linkers;

    public FDSObjectProps(PyroMod mediator)
    {
	d_pauseCounter = 0;
	d_changedOptions = 0;
	d_updatesLocked = false;
	d_linkers = new theHashSet<Linker>(new PtrHasher());
	d_mediator = mediator;
	// reset runs after d_mediator is assigned because it reads the default surface and the
	// particle list.
	d_mediator.getEvents().addObserver(this);
	reset();
    }

    /**
     * A removed surface is replaced by the default surface. A removed particle is replaced by the
     * first remaining particle, or by null if none remain. When particles are added and none is
     * selected, the first listed particle is chosen.
     */
    public void update(Events events)
    {
	Iterator<EventChannel> matIter =
	    events.getAffectedChannels(Surface.class).iterator();
	while(matIter.hasNext())
	{
	    EventChannel channel = matIter.next();
	    for(Object obj : channel.getRemovedObjs())
	    {
		if(obj == d_surface)
		{
		    setSurface(d_mediator.getDefaultSurface());
		    // Only one match is possible per channel, so scanning stops there.
		    break;
		}
	    }
	}

	for(EventChannel channel : events.getAffectedChannels(Particle.class))
	{
	    if(channel.getRemovedObjs().contains(d_particle))
	    {
		if(d_mediator.getPartList().size() == 0)
		{
		    setParticle(null);
		    // Returns from the whole method, so later particle channels are not examined.
		    return;
		}
		setParticle(d_mediator.getPartList().iterator().next());
	    }

	    if(channel.hasAddedObjs() && d_particle == null)
	    {
		setParticle(d_mediator.getPartList().iterator().next());
	    }
	}
    }

    public void reset()
    {
	// Pausing makes the many setters below produce a single notification carrying the combined
	// mask on resume.
	pauseNotifications();
	setLocation(new UnitDouble(0.0, SI.METER));
	setMinView(new UnitDouble(0.0, SI.METER));
	setMaxView(new UnitDouble(1.0, SI.METER));
	setThickness(new UnitDouble(0.2, SI.METER));
	setSurface(d_mediator.getDefaultSurface());
	setColor(null);
	setThicken(false);
	setSawtooth(true);
	setPermitsHoles(true);
	// A fresh PartCloud supplies the default static flag, density and drop count.
	PartCloud cloud = new PartCloud();
	setIsStatic(cloud.isStatic());
	setDensity(cloud.getDensity());
	setDropCount(cloud.getInitDrops());
	setParticle(
	    (d_mediator.getPartList().size() > 0) ? 
	    d_mediator.getPartList().iterator().next() : null);
	resumeNotifications();
    }

    public void pauseNotifications()
    {
	d_pauseCounter++;
    }

    /**
     * Calls must balance with pauseNotifications. Example: pause twice, set colour, resume once
     * leaves the counter at 1 and nothing fires; the second resume fires with the COLOR bit.
     */
    public void resumeNotifications()
    {
	d_pauseCounter--;
	assert d_pauseCounter >= 0;
	fireNotification();
    }

    private void propChanged(int option)
    {
	d_changedOptions |= option;
	fireNotification();
    }

    private void fireNotification()
    {
	if(d_pauseCounter == 0 && d_changedOptions != 0)
	{
	    int options = d_changedOptions;
	    // Cleared before linking; setters here are locked during linking, so the mask stays empty
	    // until the next outside change.
	    d_changedOptions = 0;
	    updateLinkedProps(options);
	    // Observable's notifyObservers does nothing unless setChanged was called first.
	    setChanged();
	    super.notifyObservers();
	}
    }

    /**
     * prop must be a single option bit; a combined mask matches no case and is ignored. The value
     * must match the property's type, and a null Boolean fails when unboxed.
     */
    public void setProp(int prop, Object value)
    {
	if(d_updatesLocked)
	{
	    return;
	}

	switch(prop)
	{
	case THICKNESS: setThickness((UnitDouble)value); break;
	case LOCATION: setLocation((UnitDouble)value); break;
	case MIN_VIEW: setMinView((UnitDouble)value); break;
	case MAX_VIEW: setMaxView((UnitDouble)value); break;
	case SURFACE: setSurface((Surface)value); break;
	case COLOR: setColor((Color)value); break;
	case SAWTOOTH: setSawtooth((Boolean)value); break;
	case THICKEN: setThicken((Boolean)value); break;
	case PERMIT_HOLES: setPermitsHoles((Boolean)value); break;
	case PARTICLES: setParticle((Particle)value); break;
	case DROP_COUNT: setDropCount((PartCloud.IDropletCount)value); break;
	case DENSITY: setDensity((UnitDouble)value); break;
	case STATIC: setIsStatic((Boolean)value); break;
	}
    }

    /**
     * Only single option bits are answered; anything else fails the assertion when assertions are
     * enabled, else yields null.
     */
    public Object getProp(int prop)
    {
	switch(prop)
	{
	case THICKNESS: return getThickness();
	case LOCATION: return getLocation();
	case MIN_VIEW: return getMinView();
	case MAX_VIEW: return getMaxView();
	case SURFACE: return getSurface();
	case COLOR: return getColor();
	case SAWTOOTH: return isSawtooth();
	case THICKEN: return isThicken();
	case PERMIT_HOLES: return permitsHoles();
	case PARTICLES: return getParticle();
	case DROP_COUNT: return getDropCount();
	case DENSITY: return getDensity();
	case STATIC: return getIsStatic();
	}
	assert false;
	return null;
    }

    public UnitDouble getLocation()
    {
	return d_location;
    }

    /**
     * Every setter follows this pattern: ignored while locked, otherwise store without comparing
     * to the old value (so equal values still count as changes), then flag the option, which
     * notifies at once unless paused.
     */
    public void setLocation(UnitDouble location)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_location = location;
	propChanged(LOCATION);
    }

    public UnitDouble getMinView()
    {
	return d_base;
    }

    public void setMinView(UnitDouble base)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_base = base;
	propChanged(MIN_VIEW);
    }

    public UnitDouble getMaxView()
    {
	return d_top;
    }

    public void setMaxView(UnitDouble top)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_top = top;
	propChanged(MAX_VIEW);
    }

    public Color getColor()
    {
	return d_color;
    }

    public void setColor(Color color)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_color = color;
	propChanged(COLOR);
    }

    public Surface getSurface()
    {
	return d_surface;
    }

    public void setSurface(Surface surface)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_surface = surface;
	propChanged(SURFACE);
    }

    public boolean permitsHoles()
    {
	return d_permitsHoles;
    }

    public void setPermitsHoles(boolean permitsHoles)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_permitsHoles = permitsHoles;
	propChanged(PERMIT_HOLES);
    }

    public boolean isSawtooth()
    {
	return d_sawtooth;
    }

    public void setSawtooth(boolean sawtooth)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_sawtooth = sawtooth;
	propChanged(SAWTOOTH);
    }

    public boolean isThicken()
    {
	return d_thicken;
    }

    public void setThicken(boolean thicken)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_thicken = thicken;
	propChanged(THICKEN);
    }

    public UnitDouble getThickness()
    {
	return d_thickness;
    }

    public void setThickness(UnitDouble thickness)
    {
	if(d_updatesLocked)
	{
	    return;
	}

	d_thickness = thickness;
	propChanged(THICKNESS);
    }

    public Particle getParticle()
    {
	return d_particle;
    }

    public void setParticle(Particle particle)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_particle = particle;
	propChanged(PARTICLES);
    }

    public UnitDouble getDensity()
    {
	return d_density;
    }

    public void setDensity(UnitDouble density)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_density = density;
	propChanged(DENSITY);
    }

    public boolean getIsStatic()
    {
	return d_isStatic;
    }

    public void setIsStatic(boolean isStatic)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_isStatic = isStatic;
	propChanged(STATIC);
    }

    public PartCloud.IDropletCount getDropCount()
    {
	return d_dropCount;
    }

    public void setDropCount(PartCloud.IDropletCount dropCount)
    {
	if(d_updatesLocked)
	{
	    return;
	}
	d_dropCount = dropCount;
	propChanged(DROP_COUNT);
    }
    
    /**
     * Called from the Linker constructor for each linked set.
     */
    public void addPropLinker(Linker linker)
    {
	d_linkers.add(linker);
    }

    /**
     * Pauses every linked set first, so a set reached through two linkers notifies once after all
     * copies. Resuming then lets each target notify and propagate through its own linkers while
     * this set is still locked, so those writes cannot echo back. A linker built through its
     * constructor includes this set too; its mask stays empty, so resuming it fires nothing.
     */
    private void updateLinkedProps(int options)
    {
	d_updatesLocked = true;
	for(Linker linker : d_linkers)
	{
	    linker.pausePropSets();
	}
	for(Linker linker : d_linkers)
	{
	    linker.updateProps(this, options);
	}
	for(Linker linker : d_linkers)
	{
	    linker.resumePropSets();
	}
	d_updatesLocked = false;
    }

    /**
     * Ties several property sets so that the options in its mask, changed in any one of them, are
     * copied to the others.
     */
    public static class Linker
    {
	private final int d_linkedProps;
	private final FDSObjectProps[] d_linkedPropSets;

	/**
	 * Example: new Linker(COLOR | SURFACE, a, b) makes a colour change in a set b's colour, but a
	 * thickness change stays in a.
	 */
	public Linker(int linkedProps, FDSObjectProps ... linkedPropSets)
	{
	    d_linkedProps = linkedProps;
	    d_linkedPropSets = linkedPropSets;
	    for(FDSObjectProps set : d_linkedPropSets)
	    {
		set.addPropLinker(this);
	    }
	}

	private int getProps()
	{
	    return d_linkedProps;
	}

	private void pausePropSets()
	{
	    for(FDSObjectProps set : d_linkedPropSets)
	    {
		set.pauseNotifications();
	    }
	}

	private void resumePropSets()
	{
	    for(FDSObjectProps set : d_linkedPropSets)
	    {
		set.resumeNotifications();
	    }
	}

	private void updateProp(FDSObjectProps changedProps,
				int prop, Object value)
	{
	    // Example: with linkedProps = VENT_OPTIONS and prop = THICKNESS (0x1), 0x1 & 0x32 is 0, so
	    // nothing is copied.
	    if((d_linkedProps & prop) == prop)
	    {
		for(FDSObjectProps propSet : d_linkedPropSets)
		{
		    // The source set already holds the value and is locked during the copy.
		    if(propSet != changedProps)
		    {
			propSet.setProp(prop, value);
		    }
		}
	    }
	}

	/**
	 * Splits the mask into single options and reads each current value from the changed set.
	 * Example: options 0x30 copies SURFACE and COLOR.
	 */
	private void updateProps(
	    FDSObjectProps changedProps, int options)
	{
	    for(int prop : ALL_OPTIONS)
	    {
		if((options & prop) == prop)
		{
		    updateProp(changedProps, prop, changedProps.getProp(prop));
		}
	    }
	}
    }
}
