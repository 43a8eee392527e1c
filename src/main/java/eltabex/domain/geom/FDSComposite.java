/*
 * Models a named group node in a tree of scene objects. Each node keeps an ordered list of
 * children, which may be plain objects or further groups, and forwards property edits such as
 * surface, colour, texture origin, selection and solid flags down to them. Structural edits go
 * through add and remove, which keep each child's parent and domain links, the lazily built caches
 * and the change events in step. The task factories near the end wrap those methods so edits can
 * be run as Task objects. Property setters bracket their loops with the domain's pauseUpdates and
 * resumeUpdates. Getters either return the first child's value or test whether all children agree,
 * and static helpers walk parent links to find paths and common ancestors.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix4d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IDOG;
import eltabex.domain.PyroCollection;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.managers.APyroManager;
import eltabex.domain.rasterization.IFDSFragGenerator;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.AImprintTask;
import eltabex.domain.tasks.APyroManAddAtIndexTask;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManReplaceTask;
import eltabex.domain.tasks.ARemoveAtIndexTask;
import eltabex.domain.tasks.ASetNameTask;
import eltabex.geom.Geometry;
import eltabex.util.GeomUtil;

import melvotra.geometry.AABox;
import melvotra.units.UnitAABox;
import melvotra.util.CompositeTask;
import melvotra.util.FilteredCollection;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashMap;
import melvotra.util.theHashSet;

/**
 *  Class FDSComposite
 *  recursive tree node containing more composites as well as objects
 *     such as facets, holes and geometry.
 */
public class FDSComposite extends APyroManager<FDSObject>  implements FDSObject, Cloneable 
{
    static final long serialVersionUID = 1L;
    private String d_name;
    // contains both FDSObjects and other FDSComposite objects
    private List<FDSObject> d_members; 
    private static final Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/composite16_2.gif"));
    /**
     * Not serialized and reset to false by clone; setSelected pushes the same flag down to every
     * direct child.
     */
    private transient boolean d_selected;
    /**
     * Maps each direct member to its position in d_members. It is built on the first indexOf call
     * and dropped by clearIndexCache after any insertion, removal, reorder, clone or
     * deserialization, because moving one member shifts the positions of the members after it.
     */
    private transient Map<FDSObject, Integer> d_objIndexMap;
    // a cache of the contents of d_members in a more easily searchable format
    // which is lazily constructed and used to make membership tests quicker
    private transient Set<FDSObject> d_memberSetCache = null;
    /**
     * Not serialized; the parent's readObject restores it for each child, add sets it and remove
     * clears it.
     */
    private transient FDSComposite d_parent = null;

    public FDSComposite()
    {
        // Names the group with the text Intl.__ returns for the key Group.
        this(Intl.__("Group"));
    }

    public FDSComposite(String name)
    {
        // Starts as an ArrayList, though clone swaps in a Vector; the code below relies only on
        // the List interface.
        d_members = new ArrayList<FDSObject>();
        d_name = name;
    }

    @Override
    public boolean isHole()
    {
        return false;
    }
    
    @Override
    public void removeInvalidSurfs(Set<Surface> invalidSurfs)
    {
    	// Forwards to each direct child, so nested groups repeat the call for their own members.
    	for (FDSObject obj : d_members)
    		obj.removeInvalidSurfs(invalidSurfs);
    }
    
    @Override
    public IInPin getInputPin()
    {
        return null;
    }
    
    /**
     * Collects each object's input pin in iteration order. A null pin, as a group returns, is
     * stored as null, and a pin of any type other than OneLogicInPin raises ClassCastException at
     * the cast.
     */
    public static Collection<OneLogicInPin> getInputPins(Iterator<? extends FDSObject> i)
    {
        Collection<OneLogicInPin> col = new ArrayList<OneLogicInPin>();
        while (i.hasNext())
        {
            OneLogicInPin pin = (OneLogicInPin)i.next().getInputPin();
            col.add(pin);
        }
        
        return col;
    }

    public Collection<? extends FDSObject> toCollection()
    {
        return new PyroCollection<FDSObject>(this);
    }

    /**
     * Starts the search from this group alone; the recursive flag and the class filter are handed
     * to FDSObjectCollection, which decides what is included.
     */
    public <T extends FDSObject> Collection<T> toCollection(Class<T>c, boolean recursive)
    {
        return new FDSObjectCollection<T>(Arrays.asList(new FDSComposite[] { this }), recursive, c);
    }

    public static FDSObjectCollection<FDSObject> toCollection(Collection<? extends FDSObject> col)
    {
        // Defaults to recursive, with no narrowing beyond FDSObject.
        return toCollection(col, true);
    }

    public static FDSObjectCollection<FDSObject> toCollection(Collection<? extends FDSObject> col, boolean recursive)
    {
        return new FDSObjectCollection<FDSObject>(col, recursive, FDSObject.class);
    }

    public static FDSObjectCollection<FDSObject> toCollection(FDSObject ... col)
    {
        // The varargs forms wrap the array with Arrays.asList and otherwise behave like the
        // collection forms.
        return toCollection(Arrays.asList(col));
    }

    public static FDSObjectCollection<FDSObject> toCollection(boolean recursive, FDSObject ... col)
    {
        return toCollection(Arrays.asList(col), recursive);
    }

    /**
     *  Clone this composite together with all its members
     */
	@SuppressWarnings("unchecked")
	public Object clone()
    {
        try
        {
            // super.clone copies fields shallowly, so the member list and both caches would
            // otherwise be shared with the original. The lines below replace the list and clear
            // the caches, while the copied parent reference stays until a caller sets a new one.
            FDSComposite theClone = (FDSComposite)super.clone();
            theClone.d_selected = false;
            // clone all the members as well
            theClone.d_members = new Vector<FDSObject>(d_members.size());
            theClone.d_memberSetCache = null; // lazily constructed on demand
            for (FDSObject obj : d_members)
            {
                // Each child is cloned through its own clone, so nested groups recurse and copy
                // their whole subtree; every copy is reparented to the clone before it is stored.
                FDSObject childClone = (FDSObject)obj.clone();
                childClone.setParent(theClone);
                theClone.d_members.add(childClone);
            }
			
			// clear the index cache, since this is a new FDSComposite
			// and its members have changed
			theClone.clearIndexCache();
			return theClone;
        }
        catch (Throwable e){throw rethrow(e);}
    }

    /**
     * Turns this group into a copy of o in place. It takes o's name, removes every current member
     * through a replace task with no replacements, then adds a fresh clone of each of o's members
     * in order, all between pauseUpdates and resumeUpdates.
     */
    private void imprint(FDSComposite o)
    {
        try
        {
            pauseUpdates();
            this.setName(o.d_name);
            // The current members are copied into a separate Vector first, so the removal task
            // works from a fixed list instead of reading this group while members are taken out of
            // it.
            Vector<FDSObject> oldMembers = new Vector<FDSObject>(size());
            oldMembers.addAll(toCollection());
            
            taskRemoveAll(oldMembers, null).run();
            
            for (FDSObject obj : (o.toCollection()))
            {
                // Members are cloned rather than shared, so later edits to o do not reach this
                // group.
                FDSObject clone = (FDSObject)obj.clone();
                clone.setParent(this);
                taskAdd(clone).run();
            }

            resumeUpdates();
        }
        catch (Throwable e){throw rethrow(e);}
    }

    public Task taskImprint(Object thing)
    {
        // Anything that is not a composite yields null, so callers get no task instead of a failed
        // cast.
        if (!(thing instanceof FDSComposite))
            return null;

        // The anonymous subclass routes AImprintTask's imprint hook to the private imprint above.
        return new AImprintTask<FDSComposite>(this, (FDSComposite)thing, FDSComposite.class)
                {
                    protected void imprint(FDSComposite thisOne, FDSComposite thatOne)
                    {
                        thisOne.imprint(thatOne);
                    }
                };
    }
    
    @Override
    public boolean equals(Object thing)
    {
        if (!(thing instanceof FDSComposite))
            return false;

        FDSComposite fds = (FDSComposite)thing;
        // Only the member lists are compared, element by element through List.equals, so nested
        // groups compare recursively. Name and parent are ignored, which makes two empty groups
        // named A and B equal. An ArrayList and a Vector holding equal elements also compare
        // equal.
        if (!fds.d_members.equals(d_members))
            return false;

        return true;
    }

    public FDSComposite getParent()
    {
        return d_parent;
    }
    
    public void setParent(FDSComposite parent)
    {
        d_parent = parent;
    }
    
    /**
     * Looks only at direct child groups, not deeper ones, and returns the first whose name equals
     * name exactly, or null when none does.
     */
    public FDSComposite findComposite(String name)
    {
        for (FDSComposite cmp : getGroups())
            if (cmp.getName().equals(name))
                return cmp;

        return null;
    }

    /** Get the child composites. */
    private Collection<FDSComposite> getGroups()
    {
        // Filters d_members down to FDSComposite instances; findComposite and the propagate
        // methods use it to reach child groups only.
        return new FilteredCollection<FDSComposite>(d_members, FDSComposite.class);
    }

    public IDOG getDOG()
    {
        return GeomUtil.getDOG(d_members);
    }
    
    /** Transform this and all sub-composites. */
    public Task taskTransform(final Matrix4d mat)
    {
        // The children are read inside queueBeginRuntimeTasks, when CompositeTask calls it, not
        // when this method returns, so members added in between are transformed too. Each child
        // contributes its own transform task, and nested groups recurse.
        return new CompositeTask<PyroMod>(getDomain())
                {
                    protected void queueBeginRuntimeTasks()
                    {
                        for (Iterator<FDSObject> i = d_members.iterator(); i.hasNext();)
                        {
                            FDSObject fds = i.next();
                            addTask(fds.taskTransform(mat));
                        }
                    }
                };
    }
    
    @Override
    protected boolean add(FDSObject o)
    {
        // Appends at the end by passing the current size as the index.
        return add(o, size());
    }
    
    protected boolean add(FDSObject o, int index)
    {
        // Refuses self-parenting and cycles: this.isDecendent check asks whether this group
        // already lies under o. For example, if A contains B, then B.add(A) finds A above B and
        // returns false without any change.
        if (o instanceof FDSComposite && (o == this || ((FDSComposite)o).isDecendent(this)))
            return false; // can't parent this to the other as it would be circular

        // The member set, if already built, is updated in place because membership grows by one.
        // The index map is dropped instead because every position after index shifts.
        if (d_memberSetCache != null)
            d_memberSetCache.add(o);

        // add to the list of children
        d_members.add(index, o);

        // tell the child who its parent is, since we are building this tree
        o.setParent(this);
        // The child joins this group's domain, so a group attached later to a tree must receive
        // its domain the same way.
        o.setDomain(getDomain());
        clearIndexCache();
        
        // Events fire only after the list and links are consistent. For a nested group,
        // propagateAddition then reports its members, and those of every deeper group, to the
        // domain's events.
        this.addedEvt(o);
        changedEvt(PyroMod.EVT_CHILDREN_ADDED);        
        if (o instanceof FDSComposite)
            ((FDSComposite)o).propagateAddition(getDomain());
        return true;
    }

    private FDSObject remove(int index)
    {
        // d_members.get throws IndexOutOfBoundsException for an index outside 0 to size minus 1;
        // the null check only catches a stored null.
        FDSObject o = d_members.get(index);
        if (o == null)
            return null;
        // A member whose parent link points elsewhere is left in place, and null is returned,
        // which remove(FDSObject) turns into false.
        if (o.getParent() != this)
        {
            System.err.println("Can't remove parent because parent was different " + this + " " + o.getParent());
            return null;
        }
        d_members.remove(index);
        if (d_memberSetCache != null)
            d_memberSetCache.remove(o);

        // refresh the child's knowledge of who its parent is
        o.setParent(null);
        // Parent and domain links are cleared before the events fire, so listeners see the child
        // already detached.
        o.setDomain(null);
        clearIndexCache();

    	removedEvt(o);
        changedEvt(PyroMod.EVT_CHILDREN_REMOVED);        
        // Mirrors the addition path: a removed group's whole subtree is reported to the domain as
        // removed.
        if (o instanceof FDSComposite)
            ((FDSComposite)o).propagateRemoval(getDomain());
        return o;
    }

    protected boolean remove(FDSObject o)
    {
        // Finds the object by reference with a linear scan rather than the index cache, then
        // removes it by position; returns false when the object is not a direct member.
        int idx = this.indexOfUncached(o);
        if (idx < 0)
            return false;
        return remove(idx) != null;
    }

    private void propagateAddition(PyroMod dom)
    {
        // Does nothing without a domain. Otherwise it reports the direct members, then recurses
        // into each child group, so each level below is reported once.
        if (dom == null)
            return;
        dom.getEvents().added(d_members);
        for (FDSComposite cmp : getGroups())
            cmp.propagateAddition(dom);
    }
    
    private void propagateRemoval(PyroMod dom)
    {
        if (dom == null)
            return;    	
        dom.getEvents().removed(d_members);
        for (FDSComposite cmp : getGroups())
            cmp.propagateRemoval(dom);
    }
    
    protected boolean removeAll(Collection<? extends FDSObject> toRemove)
    {
        // Tries every removal, even after one fails, and returns true only if all of them
        // succeeded; an empty collection returns true.
        boolean ret = true;
        Iterator<? extends FDSObject> toRemIter = toRemove.iterator();
        while (toRemIter.hasNext())
        {
            FDSObject obj = toRemIter.next();
            if (!remove(obj))
                ret = false;
        }
        return ret;
    }

    private Set<FDSObject> getMemberSetCache()
    {
        // Built from d_members on first use and then kept in step by add and remove, so contains
        // becomes a hash lookup instead of a list scan.
        if (d_memberSetCache == null)
        {
            d_memberSetCache = new theHashSet<FDSObject>(new PtrHasher());
            d_memberSetCache.addAll(d_members);
        }
        return d_memberSetCache;
    }

    
    public boolean contains(FDSObject obj)
    {
        return getMemberSetCache().contains(obj);
    }

    public Iterator<FDSObject> iterator()    
    {
        return new FDSObjectIterator(this, false);
    }

    public int size()
    {
        return d_members.size();
    }
    
    public FDSObject get(Integer index)
    {
        // Out-of-range indices give null rather than an exception; with three members, both get(3)
        // and get(-1) return null.
        if (index.intValue() >= d_members.size() || index.intValue() < 0)
            return null;
        return d_members.get(index);
    }

    private void clearIndexCache()
    {
        d_objIndexMap = null;
    }

    private void buildIndexCache()
    {
        // precalculate the indices of the children
        if (d_objIndexMap == null)
        {
            // Positions are stored in list order, so an object held twice maps to its later index.
            d_objIndexMap = new theHashMap<FDSObject, Integer>(d_members.size(), new PtrHasher());
            for (int i = 0; i < d_members.size(); i++)
                d_objIndexMap.put(d_members.get(i), i);
        }
    }

    /** Returns the cached index of the object. */
    public int indexOf(FDSObject o)
    {
        // The first call after a change rebuilds the map in one pass over the members, and later
        // calls are plain lookups; -1 means the object is not a direct member.
        buildIndexCache();
        Integer i = d_objIndexMap.get(o);
        if (i == null)
            return -1;
        return i;
    }

    /** Searches the members linearly for the object, bypassing the index cache. */
    public int indexOfUncached(FDSObject o)
    {
        // Compares references with ==, so an equal but distinct object is not found.
        for (int i = 0; i < d_members.size(); i++)
        {
            if (d_members.get(i) == o)
                return i;
        }
        return -1;
    }
    
    public boolean isDecendent(FDSObject fds)
    {
        // Walks up from fds one parent at a time. It returns true when this group appears on the
        // way, and false once the top of the tree is passed. With R containing A containing x,
        // R.isDecendent(x) checks A, then R, and returns true, while A.isDecendent(A) climbs to R,
        // then null, and returns false.
        FDSComposite parent = fds.getParent();
        if (parent == this)
            return true;
        
        if (parent == null)
            return false;

        return isDecendent(parent);
    }
    

	public String getFDSType()
	{
		return "";
	}
	
	public void getGeometry(Geometry geom)
    {
        // Children draw into a temporary Geometry that is merged into geom with a single
        // addGeometry call. Hidden children are skipped, so an empty or fully hidden group adds an
        // empty Geometry.
        Geometry tmp = new Geometry();
        for (FDSObject obj : d_members)
        {
            if (obj.isVisible())
                obj.getGeometry(tmp);
        }
        geom.addGeometry(tmp);
    }
    
    public UnitAABox getBounds()
    {
        return getBounds(new FDSObjectIterator(this, false));
    }
    
    public static UnitAABox getBounds(Iterator<? extends FDSObject> iter)
    {
        // Each child's box is converted to meters before the union, so children given in different
        // units combine into one box. With no children, the result is a fresh AABox tagged as
        // meters.
        AABox box = new AABox();
        BaseUnit targetUnits = SI.METER;

        while (iter.hasNext())
        {
            UnitAABox b = iter.next().getBounds();
            AABox currBox = b.getValue(targetUnits);
            box.add(currBox);
        }
        
        return new UnitAABox(box, targetUnits);
    }

    public String getName()
    {
        return d_name;
    }

    private void setName(String name)
    {
        // Private so that outside callers rename through taskSetName; a change event follows each
        // rename.
        this.d_name = name;
        changedEvt();
    }
    
    public Task taskSetName(final String name)
    {
        // The anonymous subclass gives ASetNameTask read and write access to this group's name.
        return new ASetNameTask(name) {
            protected void setName(String newName) { FDSComposite.this.setName(newName); }
            protected String getName() { return FDSComposite.this.getName(); }
        };
    }
    
    public Icon getIcon()
    {
        return ICON;
    }
    
    public boolean isSelected()
    {
        return d_selected;
    }
    
    public void setSelected(boolean selected)
    {
        // The flag is set here and pushed to each direct child, and nested groups repeat this for
        // their own members. One EVT_SEL change event is raised for this group, and all of it runs
        // between pauseUpdates and resumeUpdates.
        d_selected = selected;
        pauseUpdates();
        for (FDSObject fds : d_members)
            fds.setSelected(selected);
        changedEvt(PyroMod.EVT_SEL);
        resumeUpdates();
    }
    
    public void setEnabled(boolean enabled)
    {
        pauseUpdates();
        // The group's own enabled state goes through the superclass, then each child gets the same
        // value.
        super.setEnabled(enabled);
        for (FDSObject fds : d_members)
            fds.setEnabled(enabled);
        resumeUpdates();
    }    
    
    public void setVisible(boolean visible)
    {
        pauseUpdates();
        // No visibility flag is stored on the group itself; isVisible derives it from the
        // children.
        for (FDSObject fds : d_members)
            fds.setVisible(visible);
        resumeUpdates();
    }
    
    
    public boolean isVisible()
    {
        // An empty group counts as visible. Otherwise the group is visible when at least one
        // direct child is, so hiding every child hides the group.
        if (size() < 1)
            return true;
        
        for (FDSObject fds : d_members)
        {
            if (fds.isVisible())
                return true;
        }
        return false;
    }

    public int getNumFaces()
    {
        // A group has no faces of its own; the face-indexed setters pass the index on to each
        // child instead.
        return 0;
    }
     
    public IFace getFace(int idx)
    {
        return null;
    }
    
    private static void pauseUpdates(PyroMod dom)
    {
        // These static forms let the static helpers below run with a null domain, in which case
        // the pause and resume calls are skipped.
        if (dom != null)
            dom.pauseUpdates();
    }
    
    private static void resumeUpdates(PyroMod dom)
    {
        if (dom != null)
            dom.resumeUpdates();
    }

    // set the surface on all objects which this contains
    public void setSurface(Surface surf)
    {
        setSurface(surf, new FDSObjectIterator(this, false), getDomain());
    }
    
    public static void setSurface(Surface surf, FDSObjectIterator iter, PyroMod dom)
    {
        // Every object the iterator yields gets the same surface, and all the changes happen
        // between one pause and resume.
        pauseUpdates(dom);
        while (iter.hasNext())
            iter.next().setSurface(surf);

        resumeUpdates(dom);
    }
    
    public void setSurface(int face, Surface surf)
    {
        setSurface(face, surf, new FDSObjectIterator(this, false), getDomain());
    }
  
    public static void setSurface(int face, Surface surf, FDSObjectIterator iter, PyroMod dom)
    {
        pauseUpdates(dom);
        while (iter.hasNext())
            iter.next().setSurface(face, surf);

        resumeUpdates(dom);
    }

    public Surface getSurface()
    {
        return getSurface(d_members);
    }

    // return the surface of this collection of children. Surface is uniform if it returns non-null
    public static Surface getSurface(Collection<? extends FDSObject> col)
    {
        // The uniformity test runs first, so a mixed group returns null even if some member has a
        // surface. For members with surfaces null, S, S, the test passes, and the loop skips the
        // null and returns S.
        if (!isUniformSurface(col.iterator()))
            return null;
    
        if (col.size() < 1)
            return null;
    
        // find the first surface which has a surface and return it
        for (FDSObject o : col)
        {
            Surface s = o.getSurface();
            if (s != null)
                return s;
        }
        return null;
    }

    
    /** Set the texture origin on all children. */
    public void setTextureOrigin(TexOrigin origin)
    {
        // Forwards to the static form using this group's domain.
        this.setTextureOrigin(origin, new FDSObjectIterator(this, false), getDomain());
    }

    public static void setTextureOrigin(TexOrigin origin, Iterator<? extends FDSObject> iter, PyroMod dom)
    {
        pauseUpdates(dom);
        while (iter.hasNext())
            iter.next().setTextureOrigin(origin);

        resumeUpdates(dom);
    }
    
    public boolean isUniformTextureOrigin()
    {
        return this.isUniformTextureOrigin(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isUniformTextureOrigin(Iterator<? extends FDSObject> iter)
    {
        // No objects counts as uniform. Otherwise each origin is compared with the first through
        // equals.
        if (!iter.hasNext())
            return true;
        
        TexOrigin first = iter.next().getTextureOrigin();
        while (iter.hasNext())
        {
            if (!first.equals(iter.next().getTextureOrigin()))
                return false;            
        }
        return true;
    }
    
    public TexOrigin getTextureOrigin()
    {
        return getTextureOrigin(new DeepFDSObjectIterator(this));
    }
    
    public static TexOrigin getTextureOrigin(Iterator<? extends FDSObject> iter)
    {
        // return the origin of the first object, if any
        if (!iter.hasNext())
            return null;        

        return iter.next().getTextureOrigin();
    }

    public void setColor(Color clr)
    {
        setColor(clr, new FDSObjectIterator(this, false), getDomain());
    }
    
    public static void setColor(Color clr, FDSObjectIterator iter, PyroMod dom)
    {
        pauseUpdates(dom);
        while (iter.hasNext())
            iter.next().setColor(clr);
        resumeUpdates(dom);
    }

    public Color getColor()
    {
        return getColor(new DeepFDSObjectIterator(this));
    }

    public static Color getColor(Iterator<? extends FDSObject> iter)
    {
        // return the color of the first object, if any
        if (!iter.hasNext())
            return null;        

        return iter.next().getColor();
    }

    public boolean isUniformColor()
    {
        return isUniformColor(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isUniformColor(Iterator<? extends FDSObject> iter)
    {
        // The comparison is null-aware: colours null, null count as uniform, while null, RED and
        // RED, null do not.
        if (!iter.hasNext())
            return true;
        
        Color first = iter.next().getColor();
        while (iter.hasNext())
        {
            Color clr = iter.next().getColor();
            if (first == null)
            {
                if (clr != null)
                    return false;
            }
            else if (!first.equals(clr))
                return false;         
        }
        return true;
    }

    // sawtooth facets
    public void setIsSawtoothed(boolean val)
    {
        // Only ISolid objects take the flag; other objects yielded by the iterator are passed
        // over.
        setIsSawtoothed(val, new DeepFDSObjectIterator(this), getDomain());
    }
    
    public static void setIsSawtoothed(boolean val, Iterator<? extends FDSObject> iter, PyroMod dom)
    {
        pauseUpdates(dom);
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
                ((ISolid)obj).setIsSawtoothed(val);
        }    
        resumeUpdates(dom);
    }
    
    public boolean isSawtoothed()
    {
        return isSawtoothed(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isSawtoothed(Iterator<? extends FDSObject> iter)
    {
        // The first ISolid decides the answer and later ones are not consulted; with no solids at
        // all the result is false.
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
                return ((ISolid)obj).isSawtoothed();
        }
        return false;
    }

    public boolean isUniformSawtoothed()
    {
        return isUniformSawtoothed(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isUniformSawtoothed(Iterator<? extends FDSObject> iter)
    {
        // Non-solids are ignored, and with no solids at all the answer is true. Solids with values
        // true, true, false give false.
        boolean first = false;
        boolean initialized = false;
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
            {
                if (!initialized)
                {
                    first = ((ISolid)obj).isSawtoothed();
                    initialized = true;
                }
                else if (((ISolid)obj).isSawtoothed() != first)
                    return false;
            }
        }
        return true;
    }

    // solid thickening
    public void setIsThickened(boolean val)
    {
        this.setIsThickened(val, new DeepFDSObjectIterator(this), getDomain());
    }

    public static void setIsThickened(boolean val, Iterator<? extends FDSObject> iter, PyroMod dom)
    {
        pauseUpdates(dom);
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
                ((ISolid)obj).setIsThickened(val);
        }    
    
        resumeUpdates(dom);
    }
    
    public boolean isThickened()
    {
        return isThickened(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isThickened(Iterator<? extends FDSObject> iter)
    {
        // Same first-solid rule as isSawtoothed, applied to the thickening flag.
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
                return ((ISolid)obj).isThickened();
        }
        return false;
    }

    // uniform thickened
    public boolean isUniformThickened()
    {
        return isUniformThickened(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isUniformThickened(Iterator<? extends FDSObject> iter)
    {
        // Same pattern as isUniformSawtoothed: no solids counts as uniform.
        boolean first = false;
        boolean initialized = false;
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
            {
                if (!initialized)
                {
                    first = ((ISolid)obj).isThickened();
                    initialized = true;
                }
                else if (((ISolid)obj).isThickened() != first)
                    return false;
            }
        }    
        return true;
    }
    
    
    // solid hole permission
    public void setPermitsHole(boolean val)
    {
        setPermitsHole(val, new DeepFDSObjectIterator(this), getDomain());
    }

    public static void setPermitsHole(boolean val, Iterator<? extends FDSObject> iter, PyroMod dom)
    {
        pauseUpdates(dom);
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
                ((ISolid)obj).setPermitsHole(val);
        }    
    
        resumeUpdates(dom);
    }
    
    public boolean permitsHole()
    {
        return permitsHole(new DeepFDSObjectIterator(this));
    }
    
    public static boolean permitsHole(Iterator<? extends FDSObject> iter)
    {
        // Same first-solid rule, applied to hole permission.
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
                return ((ISolid)obj).permitsHole();
        }
        return false;
    }

    // uniform hole
    public boolean isUniformPermitsHole()
    {
        return isUniformPermitsHole(new DeepFDSObjectIterator(this));
    }
    
    public static boolean isUniformPermitsHole(Iterator<? extends FDSObject> iter)
    {
        // Same pattern as isUniformSawtoothed, applied to hole permission.
        boolean first = false;
        boolean initialized = false;
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (obj instanceof ISolid)
            {
                if (!initialized)
                {
                    first = ((ISolid)obj).permitsHole();
                    initialized = true;
                }
                else if (((ISolid)obj).permitsHole() != first)
                    return false;
            }
        }    
        return true;
    }
    
    /** Return true if all of the surfaces are equal. */
    public boolean isUniformSurface()
    {
        return isUniformSurface(new FDSObjectIterator(this, false));
    }
    
    public Surface getSurface(int face)
    {
        return getSurface(new DeepFDSObjectIterator(this), face);
    }
    
    public static Surface getSurface(Iterator<? extends FDSObject> iter, int face)
    {
        // find the first one
        if (!iter.hasNext())
            return null;
        
        FDSObject obj = iter.next();
        Surface firstSurface = null;
        // The first object fixes the answer even when it lacks the face: its value then stays
        // null, and any later non-null surface on that face makes the result null. With a first
        // object of 2 faces and face 4, a later object holding surface S on face 4 gives null.
        if (face < obj.getNumFaces())
            firstSurface = obj.getSurface(face);

        while (iter.hasNext())
        {
            obj = iter.next();
            if (face < obj.getNumFaces())
            {
                // Surfaces are compared by reference; objects with too few faces are skipped.
                if (obj.getSurface(face) != firstSurface)
                    return null;
            }
        }
    
        return firstSurface;       
    }

    
    
    public static boolean isUniformSurface(Iterator<? extends FDSObject> iter)
    {
        // Nulls do not break uniformity. With surfaces null, S, S, the leading null is replaced by
        // S and the rest match. With S, null, T, the null is skipped and T differs, giving false.
        // Any member that is itself non-uniform gives false at once.
        Surface firstSurface = null;
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            if (!obj.isUniformSurface())
                return false;
            Surface s = obj.getSurface();
            if (firstSurface == null)
            {
                firstSurface = s;
                continue;
            }

            if (s != firstSurface && s != null)
                return false;
        }
        return true;
    }

    // return the composite which is the lowest common ancestor
    // which can pass information on to 'root'
    public static FDSComposite getCommonParentFromRoot(FDSObject [] o, FDSComposite root)
    {
        return getCommonParentFromRoot(Arrays.asList(o), root);
    }    
    
    public static FDSComposite getCommonParentFromRoot(Collection<? extends FDSObject> col, FDSComposite root)
    {
        // An empty collection returns root.
        if (col.isEmpty())
            return root;
        Iterator<? extends FDSObject> iter = col.iterator(); 
        // The first object's root-first ancestor chain is the candidate list. If that object is
        // not under root, getPath gives null and root is returned.
        FDSComposite path[] = getPath(iter.next(), root); // find the first one
        if (path == null)
            return root;
        
        // lca starts at the first object's parent, the deepest candidate. With R, then A, then B,
        // x in B and y in A, the path is R, A, B. For y, B is not above y, so lca steps up to A,
        // which is, and the result is A.
        int lca = path.length - 1; // find the least common ancestor of all the paths from the root
        while (iter.hasNext())
        {
            FDSObject obj = iter.next();
            // Passing root itself ends the search at root, since no node below root can be above
            // it.
            if (obj == root)
                return root;
            // Step up until this path entry is an ancestor of obj or root is reached. Every later
            // object can only keep or lower the level.
            while (lca > 0 && !path[lca].isDecendent(obj))
                lca--;
        }
        return path[lca];
    }

    public static FDSComposite [] getPath(FDSObject child, FDSComposite root)
    {
        // Parents are collected root-first. If the chain reaches the top of the tree without
        // meeting root, its first entry is not root and the result is null.
        LinkedList<FDSComposite> ll = new LinkedList<FDSComposite>();
        getPath(child, root, ll);
        if (ll.isEmpty() || ll.getFirst() != root)
            return null;
        return ll.toArray(new FDSComposite[ll.size()]);
    }

    private static void getPath(FDSObject child, FDSComposite root, LinkedList<FDSComposite> ll)
    {
        FDSComposite parent = child.getParent();
        if (parent != null)
        {
            // Recursion stops as soon as root is added or a node with no parent is reached.
            ll.addFirst(parent); // add to the front of the line -- so we get a root-first ordering
            if (parent == root)
                return;
            getPath(parent, root, ll);
        }
    } 
    
    private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
    {
        // The transient caches and parent links come back empty. Each direct child is re-linked
        // here, and a nested group re-links its own children in its own readObject.
        ois.defaultReadObject();
        clearIndexCache();
        for (FDSObject obj : d_members)
        {
            obj.setParent(this);
        }
    }
    
    /**
     * Sort the contents of the group such that sub-groups are always alphabetically and ascii-betically first
     * then the ordinary FDSObjects are then sorted alphabetically and ascii-betically
     */
    public void sortMembers()
    {
        // A copy of the members is sorted and then written back in order. Arrays.sort on objects
        // is stable, so names that are equal apart from case keep their previous order. The member
        // set is left alone because membership is unchanged, while the index map is dropped
        // because positions moved.
        FDSObject [] ordered = new FDSObject[d_members.size()];
        d_members.toArray(ordered);
        Arrays.sort(ordered, new FDSObjectComparator());
        d_members.clear();
        for (int i = 0; i < ordered.length; i++)
            d_members.add(ordered[i]);
        clearIndexCache();
        changedEvt(PyroMod.EVT_ORDER_CHANGED);
    }
    
    
    /**
     * Groups come before plain objects, and within each kind names compare ignoring case. Members
     * pump, Walls (a group) and alpha (a group) sort as alpha, Walls, pump.
     */
    private class FDSObjectComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            assert o1 instanceof FDSObject;
            assert o2 instanceof FDSObject;

            if (o1 instanceof FDSComposite && !(o2 instanceof FDSComposite))
                return -1;
            if (!(o1 instanceof FDSComposite) && o2 instanceof FDSComposite)
                return 1;
            return ((FDSObject)o1).getName().compareToIgnoreCase(((FDSObject)o2).getName());
        }
    }

    private static class OrderedObject
    {
        public Integer d_index; // index at time of record
        public FDSObject d_obj;

        public OrderedObject(FDSObject obj, Integer index)
        {
            d_index = index;
            d_obj = obj;
        }
    }


	public boolean canMakeUnique(FDSObject child)
	{
		// A group offers no make-unique support: canMakeUnique is false and the related lookups
		// return null, and describeObject only gives the child's name.
		return false;
	}

	public String describeObject(FDSObject child)
	{
		return child.getName();
	}
    
	public FDSObject getExisting(FDSObject child)
	{
		return null;
	}
	
	public Task taskMakeUnique(FDSObject child)
	{
		return null;
	}

    public Task taskAdd(FDSObject o, final int index)
    {
        // Wraps the single object in a one-element list and reuses taskAddAll at that index.
        return taskAddAll(Arrays.asList(new FDSObject[] { o }), index);
    }

    public Task taskAddAll(Collection<? extends FDSObject> col, final int index)
    {
        // The anonymous subclass gives the task this group's protected add at a position and
        // removeAll.
        return new APyroManAddAtIndexTask<FDSObject>(this, col, index)
        {
            public void removeAll(Collection<? extends FDSObject> rem){FDSComposite.this.removeAll(rem);}
            public boolean add(FDSObject obj, int ind){return FDSComposite.this.add(obj, ind);}
        };
    }
    
    public Task taskAddAll(Collection<? extends FDSObject> objs)
    {
        // Appends at the end; the task is handed add and remove by object so it can both apply and
        // reverse the change.
        return new APyroManAddTask<FDSObject>(this, objs)
        {
            public boolean add(FDSObject obj){return FDSComposite.this.add(obj);}
            public boolean remove(FDSObject obj){return FDSComposite.this.remove(obj);}
        };
    }

    public Task taskRemoveAll(List<? extends FDSObject> objs, List<? extends FDSObject> replacements)
    {
        // imprint calls this with null replacements to remove members without putting anything in
        // their place.
        return new APyroManReplaceTask<FDSObject>(this, objs, replacements)
        {
            public boolean add(FDSObject obj){return FDSComposite.this.add(obj);}
            public boolean remove(FDSObject obj){return FDSComposite.this.remove(obj);}
        };
    }

    public Task taskRemove(int index)
    {
        // Delegates to the index-list form with one index.
        return taskRemoveAll(Arrays.asList(new Integer[] { Integer.valueOf(index)}));
    }
    
    
    public Task taskRemoveAll(Collection<Integer> indices)
    {
    
        // The task removes by position through the private remove(int) and is handed add at a
        // position.
        return new ARemoveAtIndexTask<FDSObject>(this, indices)
        {
            public FDSObject remove(int ind) { return FDSComposite.this.remove(ind); }
            public void add(FDSObject obj, int ind) { FDSComposite.this.add(obj, ind); }
        };
    }    

    
    public static Collection<FDSObject> collectAllObjects(Collection<? extends FDSObject> src)
    {
        // Collects into a set, so an object reached twice through the input collection is held
        // once.
        theHashSet ret = new theHashSet(src.size(), new PtrHasher());
        collectAllObjects(src, ret);
        return ret;
    }


    @SuppressWarnings("unchecked")
    public static void collectAllObjects(Collection<? extends FDSObject> src, Collection<FDSObject> dst)
    {
        Iterator ui = src.iterator();
        while (ui.hasNext())
        {
            // Depth first: each group is added before its contents, and its members are then
            // collected through toCollection.
            FDSObject obj = (FDSObject)ui.next();
            dst.add(obj);
            if (obj instanceof FDSComposite)
                collectAllObjects(((FDSComposite)obj).toCollection(), dst);
        }
    }
    
    public boolean isRasterizable()
    {
       // The group itself reports false for these; the solid-flag helpers above reach solids by
       // iterating the children.
       return false;
    }

	public boolean isSolid()
	{
		return false;
	}

	public IFDSFragGenerator getInteriorFragGenerator()
	{
		return null;
	}

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged,
        // whether it is checked or not. The RuntimeException return type only lets callers write
        // throw rethrow(e), and the method never returns normally.
        throw (T)thrown;
    }
}
