/*
 * Native scene object for any IGeom. writeNativeData sends visibility, selection and the world
 * texture origin, then the geometry split into quads, triangles, line segments and points: first
 * the four counts, then each primitive's surface, color, line width and point size, normal and
 * vertices. setVisible and setSelected change the cached flag and call the native object at once.
 * updateVisibility and updateSelection change only the cached flag, which reaches native on the
 * next full write after update().
 */
package eltabex.mv.displays;

import java.awt.Color;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeom;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.geom.Geometry;
import eltabex.geom.IPrimitive;
import eltabex.geom.LineSeg;
import eltabex.geom.Point;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.geom.Triangle;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.nativebuffered.ISceneObject;

/**
 * Displays for geometric objects that are used in ModelView.
 */
public class GeomDisplay<T extends IGeom>
    extends ISceneObject
    implements IObjectDisplay<T>
{
    /**
     * Identifiers passed with Native.manager.execMethod to choose the native setter.
     */
    private static final int method_setSelected = 0;
    private static final int method_setVisible = 1;
    
    private final T d_geom;
    private final SurfaceDisplayManager d_surfDisplayMgr;
    
    private boolean d_visible = true;
    private boolean d_selected = false;
    
    public GeomDisplay(T geom,
                       SurfaceDisplayManager mdm,
                       boolean visible,
                       boolean selected)
    {
        d_geom = geom;
        d_surfDisplayMgr = mdm;
        d_visible = visible;
        d_selected = selected;
        
        nativeConstructed(GeomDisplay.class);
    }

    @Override
    public void writeNativeData(INativeStream str)
    {
        str.writeBoolean(d_visible);
        str.writeBoolean(d_selected);
        
        // The texture origin is resolved to world coordinates relative to this geometry, converted
        // to Geometry.GEOM_LENGTH_UNIT and narrowed to floats.
        Point3d world = d_geom.getTextureOrigin().getWorld(d_geom).getValue(Geometry.GEOM_LENGTH_UNIT); 
        str.writeFloats((float)world.x, (float)world.y, (float)world.z);
        
        // A new Geometry is filled from the object on every write, so the primitives always
        // reflect the object's current shape.
        Geometry geom = new Geometry();
        d_geom.getGeometry(geom);
        
        Collection<Quad> quads = geom.get(Quad.class);
        Collection<Triangle> tris = geom.get(Triangle.class);
        Collection<LineSeg> lines = geom.get(LineSeg.class);
        Collection<Point> points = geom.get(Point.class);
        
        // All four counts are written before any primitive, and the writePrimitives calls below
        // must follow the same quad, triangle, line, point order.
        str.writeInts(quads.size(), tris.size(), lines.size(), points.size());
        
        writePrimitives(str, quads);
        writePrimitives(str, tris);
        writePrimitives(str, lines);
        writePrimitives(str, points);
    }
    
    /**
     * For each primitive writes: the surface display or null, a color flag followed by four RGBA
     * floats when a color is set, the line width and point size as floats, the normal as three
     * doubles, and then every vertex as three doubles.
     */
    private void writePrimitives(INativeStream str,
                                 Collection<? extends IPrimitive> prims)
    {
        for ( IPrimitive prim : prims )
        {
            PrimProps props = prim.getProps();
            
            Surface surface = props.d_surf;
            str.write(surface != null ? d_surfDisplayMgr.getDisplay(surface) : null);
            
            Color color = props.d_color;
            str.writeBoolean( color != null );
            if ( color != null ) { str.writeFloats( color.getComponents(new float[4]) ); }
            
            str.writeFloats( props.d_lineWidth, props.d_pointSize );
            
            Vector3d norm = prim.getNormal();
            str.writeDoubles(norm.x, norm.y, norm.z);
            
            final Point3d[] points = prim.getPoints();
            for ( Point3d p : points )
            { str.writeDoubles(p.x, p.y, p.z); }
        }
        
    }

    @Override
    public Class resolveNativeClass()
    { return GeomDisplay.class; }
    
    @Override
    public T getObject()
    { return d_geom; }
    
    @Override
    public Object getSelectionObject()
    { return d_geom; }
    
    /**
     * Updates the cached flag and sends it to native right away, so the next full write agrees
     * with the native state.
     */
    public void setVisible(boolean visible)
    {
        d_visible = visible;
        Native.manager.execMethod(GeomDisplay.class, this, method_setVisible, visible);
    }
    
    public void setSelected(boolean selected)
    {
        d_selected = selected;
        Native.manager.execMethod(GeomDisplay.class, this, method_setSelected, selected);
    }
    
    public boolean isVisible()
    { return d_visible; }
    
    public boolean isSelected()
    { return d_selected; }
    
    /**
     * Changes only the cached flag without calling native; the change shows after update() causes
     * writeNativeData to run again.
     */
    public void updateVisibility(boolean visible)
    { d_visible = visible; }
    
    public void updateSelection(boolean selected)
    { d_selected = selected; }
    
    @Override
    public void update()
    { markNativeDirty(); }
}
