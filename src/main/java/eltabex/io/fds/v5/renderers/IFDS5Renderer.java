package eltabex.io.fds.v5.renderers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.io.fds.FDSRenderProps;

/**
 * The implementations here cast each object to the type they register in getPyroTypes, so objects
 * of other types must not be passed to them.
 */
public interface IFDS5Renderer
{
    public void
    getPyroTypes(Set<Class<? extends IPyroObject>> addHere);
    /*
       adds types handled by renderer to passed PyroType set.
    */


    public void
    fillSingletonRecords(FDSRenderProps renderProps, SingletonRecords records,
                         Collection<? extends IPyroObject> pyroObjs);
    /*
       - lets renderer "twiddle" with singleton render records (i.e. HEAD, TIME, etc..).
       - note that this method is passed renderProps for an indication of what output will be
         rendered, but this is optional: renderer may fill records unconditionally if it wishes
     */


    public boolean
    render(PrintWriter outFile, FDSRenderProps renderProps,
           Collection<? extends IPyroObject> objs);
    /*
        - called to instruct renderer to write passed set of PyroObjects to FDS render file.
        - Return value is boolean designed to indicate if given objs produced any actual rendering.
    */


    public boolean
    shouldRenderDependendedOn(IPyroObject pyroObj, DepSnapshot snap);
    /*
        - if the dependency-directed injection scheme pulls a PyroObject (i.e. "the one
          depended on") into the render set, then it is the renderer's responsibility to decide
          whether or not the dependended-on object should ALSO render itself.
        - this method gives renderers the opportunity to "opt-out" of such dependency resolution
          injection for any depended-on objects.
    */
}
