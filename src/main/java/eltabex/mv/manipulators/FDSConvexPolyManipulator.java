/*
 * Manipulates one FDSConvexPoly by giving each vertex a handle that reads and writes that vertex
 * through getObject, the first representative object. While a modifying grip is active, that
 * object is the temporary clone. Each handle has grips along +X, +Y and +Z plus a composite of the
 * three, so a vertex can be dragged along one axis or freely in space.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSConvexPoly;
import eltabex.geom.Geometry;

import melvotra.units.UnitPoint3D;

public class FDSConvexPolyManipulator extends AbstractManipulator<FDSConvexPoly, PyroMod> {
    private Collection<FDSConvexPolyHandle> d_handles;

    public FDSConvexPolyManipulator(FDSConvexPoly obj) {
        super(obj, FDSConvexPoly.class);

        // The handle count is fixed here from getNumPoints, and each handle stores only its vertex
        // index.
        d_handles = new ArrayList<FDSConvexPolyHandle>(obj.getNumPoints());
        for(int i = 0; i < obj.getNumPoints(); ++i) {
            d_handles.add(new FDSConvexPolyHandle(i));
        }
    }

    public Collection<? extends IHandle<FDSConvexPoly>> getHandles() {
        return d_handles;
    }

    private FDSConvexPoly getObject() {
        return getRepresentativeObjects().iterator().next();
    }

    private class FDSConvexPolyHandle extends AbstractHandle<FDSConvexPoly> {
        private final int d_point;
        private final Collection<Vector3d> d_normals;
        private final Collection<IHandleGrip<FDSConvexPoly>> d_grips;

        public FDSConvexPolyHandle(int point) {
            super(FDSConvexPolyManipulator.this);
            d_point = point;
            // All six axis directions are reported as attached normals, whichever vertex this is.
            d_normals = Arrays.asList(Geometry.VEC3D_XNEG, Geometry.VEC3D_XPOS,
                                      Geometry.VEC3D_YNEG, Geometry.VEC3D_YPOS,
                                      Geometry.VEC3D_ZNEG, Geometry.VEC3D_ZPOS);
            final Collection<IHandleGrip<FDSConvexPoly>> compositeGrips = new ArrayList<IHandleGrip<FDSConvexPoly>>();
            compositeGrips.addAll(Arrays.asList(new DirectionalHandleGrip<FDSConvexPoly>(this, Geometry.VEC3D_XPOS),
                                                new DirectionalHandleGrip<FDSConvexPoly>(this, Geometry.VEC3D_YPOS),
                                                new DirectionalHandleGrip<FDSConvexPoly>(this, Geometry.VEC3D_ZPOS)));
            d_grips = new ArrayList<IHandleGrip<FDSConvexPoly>>(compositeGrips.size()+1);
            d_grips.addAll(compositeGrips);
            // The composite grip sums the three axis projections as offsets from the vertex, which
            // for orthogonal unit axes gives back newPoint. Example: vertex (1,1,1) and newPoint
            // (4,2,0) give offsets (3,0,0), (0,1,0) and (0,0,-1), so the result is (4,2,0).
            d_grips.add(new CompositeHandleGrip<FDSConvexPoly>(this, compositeGrips));
        }
        
        public Collection<IHandleGrip<FDSConvexPoly>> getGrips() {
            return d_grips;
        }

        public Collection<Vector3d> getAttachedFaceNormals() {
            return d_normals;
        }

        public Point3d getLocation() {
            final Unit unit = Geometry.GEOM_LENGTH_UNIT;
            final FDSConvexPoly obj = getObject();
            return obj.getPoint(d_point).getPoint3dValue(unit);
        }

        public boolean modifyHandleLocation(Vector3d def, Point3d newPoint) {
            final FDSConvexPoly obj = getObject();
            // Returns false when the vertex already sits at newPoint, so no undo action is queued;
            // otherwise the vertex is replaced by a new point in the geometry length unit.
            if(obj.getPoint(d_point).getPoint3dValue(Geometry.GEOM_LENGTH_UNIT).equals(newPoint)) return false;
            final Unit unit = Geometry.GEOM_LENGTH_UNIT;
            obj.setPoint(d_point, new UnitPoint3D(newPoint, unit));
            return true;
        }
    }
}
