/*
 * Creates and manages GeomDisplays for FDS obstruction objects on behalf of AGeomDisplayMgr,
 * leaving out composite objects. getAll supplies every obstruction as an FDSObject, filterObjs
 * removes FDSComposite instances, and getParents maps face dependents to the object they are
 * attached to.
 */
package eltabex.mv.displays;

import java.util.Collection;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IFace;
import eltabex.mv.ModelScene;

import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;

/**
 * Catches and manages the creation of the GeomDisplay objects that
 * are used in the ModelScene.
 */
public class FDSObjectDisplayManager
    extends AGeomDisplayMgr<FDSObject>
{
    /**
     * A true result from shouldFilter drops the object, so every FDSComposite is removed and all
     * other objects pass.
     */
    private final IObjectFilter<FDSObject> s_compFilter = new IObjectFilter<FDSObject>()
    {
        @Override
        public boolean shouldFilter(FDSObject obj)
        {
            //Only display non-composite objects.
            return obj instanceof FDSComposite;
        }
    };

    public FDSObjectDisplayManager(PyroMod mod,
                                   ModelScene scene,
                                   SurfaceDisplayManager mdm)
    {
        super(mod, scene, mdm, FDSObject.class);
    }
    
    /**
     * Filter out any FDSComposite-derived objects, but allow non-composites
     * through.
     */
    @Override protected Collection<? extends FDSObject>
    filterObjs(Collection<? extends FDSObject> objs)
    {
        // The filter is applied to a wrapping collection instead of copying the matching objects
        // into a new one.
        return new FilteredCollection<FDSObject>(objs, FDSObject.class, s_compFilter);
    }
    
    @Override
    protected Collection<? extends FDSObject> getAll(PyroMod mod)
    { return mod.getObstructions().toCollection(FDSObject.class, true); }
    
    /**
     * Only IFace dependents add anything, namely their attached object; because objs is a Set,
     * several faces on one object add it only once.
     */
    @Override
    protected void getParents(Set<FDSObject> objs, Collection<? extends IDirectDependent> deps)
    {
        for ( IDirectDependent dep : deps )
        {
            if ( dep instanceof IFace )
            { objs.add( ((IFace)dep).getAttachedObj() ); }
        }
    }

    @Override
    protected boolean isSelected(FDSObject obj)
    { return obj.isSelected(); }
}
