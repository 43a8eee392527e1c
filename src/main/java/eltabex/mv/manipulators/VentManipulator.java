/*
 * Provides drag handles for a vent's axis-aligned bounding box and for its normal.
 * getAffectedEdges turns the box into a bitmask of movable sides, dropping any dimension with zero
 * extent. getHandles builds one VentEdgeHandle for each pair of movable sides from different
 * dimensions, keeps that list until the mask changes, and then appends the single
 * VentNormalHandle. Each edge handle sits on the edge or corner its two bits name. Dragging it
 * rewrites the vent's min and max, clamped so that no dimension collapses. The normal handle
 * floats off the box center along the vent normal, and dragging it either sets the normal's
 * direction or clears it.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import eltabex.geom.Quad;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * A manipulator for vents.  Adds handles for both edge and normal adjustment.
 * Edge adjustment is restricted to the dimensions in which the vent presently
 * has a non-zero extent.
 */
public class VentManipulator extends AbstractManipulator<Vent, PyroMod>
{
    /**
     * Each side is one bit. A dimension's positive side precedes its negative side, so X, Y and Z
     * are two-bit masks and ALL_EDGES sets the low six bits.
     */
    private static final int X_POS = 1 << 0;
    private static final int X_NEG = 1 << 1;
    private static final int Y_POS = 1 << 2;
    private static final int Y_NEG = 1 << 3;
    private static final int Z_POS = 1 << 4;
    private static final int Z_NEG = 1 << 5;
    private static final int X = X_POS | X_NEG;
    private static final int Y = Y_POS | Y_NEG;
    private static final int Z = Z_POS | Z_NEG;
    private static final int ALL_EDGES = X | Y | Z;

    /**
     * Even indices hold positive sides, and the opposite side of each sits at the next odd index;
     * getHandles relies on this order to avoid pairing a side with its opposite.
     */
    private static final int[] EDGES = {
            X_POS, X_NEG, Y_POS, Y_NEG, Z_POS, Z_NEG
    };

    /**
     * Holds handles that don't depend on the vent's extent, here just the normal handle. They are
     * appended to every rebuilt list.
     */
    private Collection<IHandle<Vent>> d_staticHandles;
    /**
     * Holds the list from the last rebuild. It is returned unchanged while getAffectedEdges yields
     * the same mask as d_lastAffectedEdges.
     */
    private Collection<IHandle<Vent>> d_cachedHandles = null;
    private int d_lastAffectedEdges = 0;


    /**
     * Constructs the manipulator object.
     *
     * @param vent the vent to manipulate
     */
    public VentManipulator(Vent vent)
    {
        super(vent, Vent.class);

        d_staticHandles = new ArrayList<IHandle<Vent>>();
        d_staticHandles.add(new VentNormalHandle());
    }

    /**
     * Handles are computed from the first representative object only.
     */
    public Vent getRepresentativeObject()
    {
        return getRepresentativeObjects().iterator().next();
    }

    /**
     * Rebuilds only when the movable-side mask changes, so the same handle objects are returned
     * while the vent keeps the same flat or full shape.
     */
    public Collection<IHandle<Vent>> getHandles()
    {
        int affected = getAffectedEdges();

        if (d_cachedHandles != null && d_lastAffectedEdges == affected)
            return d_cachedHandles;

        d_cachedHandles = new ArrayList<IHandle<Vent>>();

        int start;

        // Pairs each movable side with every later movable side of another dimension. A vent flat
        // in Z has mask X|Y, which pairs X_POS with Y_POS and Y_NEG, then X_NEG with Y_POS and
        // Y_NEG, giving four corner handles. A full box gives twelve handles. A vent with extent
        // in one dimension or none gets no edge handles.
        for (int i = 0; i < EDGES.length; i++) {
            if ((affected & EDGES[i]) > 0) {
                // Skip the opposite edge for this dimension
                start = (i % 2 == 0) ? i + 2 : i + 1;

                // For even i (a positive side), start skips i+1, its opposite. For odd i the
                // opposite already lies before i, so i+1 is the next dimension's positive side.
                for (int j = start; j < EDGES.length; j++) {
                    if ((affected & EDGES[j]) > 0) {
                        d_cachedHandles.add(
                                new VentEdgeHandle(EDGES[i] | EDGES[j]));
                    }
                }
            }
        }

        // Static handles go after the edge handles, so the normal handle ends up last in the list.
        d_cachedHandles.addAll(d_staticHandles);
        d_lastAffectedEdges = affected;

        return d_cachedHandles;
    }

    /**
     * Starts from all six sides and clears both sides of each dimension whose min and max compare
     * equal. For example, bounds (0,0,1)-(2,4,1) give X|Y.
     */
    protected int getAffectedEdges()
    {
        int affected = ALL_EDGES;
        Vent v = getRepresentativeObject();
        UnitAABox b = v.getBounds();

        // Determine changeable edges of vent by clearing the edges of every
        // dimension in which the vent has no extent.
        UnitPoint3D min = b.getMin();
        UnitPoint3D max = b.getMax();

        if (min.xu().equals(max.xu())) {
            affected = affected & ~X;
        }

        if (min.yu().equals(max.yu())) {
            affected = affected & ~Y;
        }

        if (min.zu().equals(max.zu())) {
            affected = affected & ~Z;
        }

        return affected;
    }


    /**
     * A handle on an edge or corner of the box, identified by a mask with one bit from each of two
     * dimensions; dragging it moves those two sides.
     */
    private class VentEdgeHandle extends AbstractHandle<Vent>
    {
        /**
         * Lists the axis directions this handle attaches to: all six, minus the opposite of each
         * moved side.
         */
        Collection<Vector3d> d_faceNormals;
        Collection<IHandleGrip<Vent>> d_grips;
        int d_affectedEdges;


        public VentEdgeHandle(int affectedEdges)
        {
            super(VentManipulator.this);

            d_affectedEdges = affectedEdges;
            Collection<IHandleGrip<Vent>> gripList =
                    new ArrayList<IHandleGrip<Vent>>();

            d_faceNormals = new ArrayList<Vector3d>();
            d_faceNormals.add(Geometry.VEC3D_XNEG);
            d_faceNormals.add(Geometry.VEC3D_XPOS);
            d_faceNormals.add(Geometry.VEC3D_YNEG);
            d_faceNormals.add(Geometry.VEC3D_YPOS);
            d_faceNormals.add(Geometry.VEC3D_ZNEG);
            d_faceNormals.add(Geometry.VEC3D_ZPOS);

            // Within each dimension a positive bit takes precedence over a negative one. The
            // chosen side gets a unit-distance directional grip, and the opposite-facing normal is
            // dropped. For X_POS|Y_POS the remaining normals are XPOS, YPOS, ZNEG and ZPOS.
            if ((d_affectedEdges & X_POS) > 0) {
                gripList.add(new DirectionalHandleGrip<Vent>(
                        this, Geometry.VEC3D_XPOS, 1.0));
                d_faceNormals.remove(Geometry.VEC3D_XNEG);
            } else if ((d_affectedEdges & X_NEG) > 0) {
                gripList.add(new DirectionalHandleGrip<Vent>(
                        this, Geometry.VEC3D_XNEG, 1.0));
                d_faceNormals.remove(Geometry.VEC3D_XPOS);
            }

            if ((d_affectedEdges & Y_POS) > 0) {
                gripList.add(new DirectionalHandleGrip<Vent>(
                        this, Geometry.VEC3D_YPOS, 1.0));
                d_faceNormals.remove(Geometry.VEC3D_YNEG);
            } else if ((d_affectedEdges & Y_NEG) > 0) {
                gripList.add(new DirectionalHandleGrip<Vent>(
                        this, Geometry.VEC3D_YNEG, 1.0));
                d_faceNormals.remove(Geometry.VEC3D_YPOS);
            }

            if ((d_affectedEdges & Z_POS) > 0) {
                gripList.add(new DirectionalHandleGrip<Vent>(
                        this, Geometry.VEC3D_ZPOS, 1.0));
                d_faceNormals.remove(Geometry.VEC3D_ZNEG);
            } else if ((d_affectedEdges & Z_NEG) > 0) {
                gripList.add(new DirectionalHandleGrip<Vent>(
                        this, Geometry.VEC3D_ZNEG, 1.0));
                d_faceNormals.remove(Geometry.VEC3D_ZPOS);
            }

            // Holds one grip per moved side, followed by a composite grip built from those same
            // component grips.
            d_grips = new ArrayList<IHandleGrip<Vent>>(gripList.size() + 1);
            d_grips.addAll(gripList);  // Add all component grips
            // Add composite grip.
            d_grips.add(new CompositeHandleGrip<Vent>(this, gripList));
        }

        public Collection<IHandleGrip<Vent>> getGrips()
        {
            return d_grips;
        }

        public Collection<Vector3d> getAttachedFaceNormals()
        {
            return d_faceNormals;
        }

        /**
         * Each moved dimension is pinned to its moved side by setting both min and max to that
         * side; other dimensions use their midpoint. For example, bounds (0,0,0)-(2,4,0) with
         * X_POS|Y_NEG give the point (2,0,0).
         */
        public Point3d getLocation()
        {
            Unit unit = Geometry.GEOM_LENGTH_UNIT;
            Vent vent = VentManipulator.this.getRepresentativeObject();
            UnitAABox b = vent.getBounds();
            Point3d min = b.getMin(unit);
            Point3d max = b.getMax(unit);
            double minx = min.x;
            double maxx = max.x;
            double miny = min.y;
            double maxy = max.y;
            double minz = min.z;
            double maxz = max.z;

            if ((d_affectedEdges & X_POS) > 0) {
                minx = max.x;
            } else if ((d_affectedEdges & X_NEG) > 0) {
                maxx = min.x;
            }
            if ((d_affectedEdges & Y_POS) > 0) {
                miny = max.y;
            } else if ((d_affectedEdges & Y_NEG) > 0) {
                maxy = min.y;
            }
            if ((d_affectedEdges & Z_POS) > 0) {
                minz = max.z;
            } else if ((d_affectedEdges & Z_NEG) > 0) {
                maxz = min.z;
            }

            return new Point3d(
                    (minx + maxx) * .5,
                    (miny + maxy) * .5,
                    (minz + maxz) * .5);
        }

        /**
         * Derives a new min and max from newPos for the moved sides only and keeps the other sides
         * as they were; delta is not read.
         */
        public boolean modifyHandleLocation(Vector3d delta, Point3d newPos)
        {
            Unit unit = Geometry.GEOM_LENGTH_UNIT;
            Vent vent = VentManipulator.this.getRepresentativeObject();
            UnitAABox b = vent.getBounds();
            UnitPoint3D min = b.getMin();
            UnitPoint3D max = b.getMax();
            UnitPoint3D newMin = new UnitPoint3D(unit);
            UnitPoint3D newMax = new UnitPoint3D(unit);

            // Each moved side stops at the opposite side. With min x at 0, dragging max x from 2
            // to -1 yields a max x of 0.
            newMin.setX(getNewCoordinateL(min.xu(), max.xu(), newPos.x, X_NEG));
            newMax.setX(getNewCoordinateG(max.xu(), min.xu(), newPos.x, X_POS));
            newMin.setY(getNewCoordinateL(min.yu(), max.yu(), newPos.y, Y_NEG));
            newMax.setY(getNewCoordinateG(max.yu(), min.yu(), newPos.y, Y_POS));
            newMin.setZ(getNewCoordinateL(min.zu(), max.zu(), newPos.z, Z_NEG));
            newMax.setZ(getNewCoordinateG(max.zu(), min.zu(), newPos.z, Z_POS));

            // An unchanged box reports no modification.
            if (newMin.equals(min) && newMax.equals(max))
                return false;

            // Do not allow the geometry to collapse in any dimension.
            if (newMin.xu().equals(newMax.xu())) {
                // A clamped drag leaves min equal to max, so both original values are restored for
                // that dimension. In the example above, x returns to 0..2.
                newMin.setX(min.xu());
                newMax.setX(max.xu());
            }

            if (newMin.yu().equals(newMax.yu())) {
                newMin.setY(min.yu());
                newMax.setY(max.yu());
            }

            if (newMin.zu().equals(newMax.zu())) {
                newMin.setZ(min.zu());
                newMax.setZ(max.zu());
            }

            vent.setActualGeometry(newMin, newMax);

            return true;
        }

        /**
         * Handles lower sides. If this side is moved, newCoord is accepted only while it is below
         * the upper side; otherwise the upper side itself is returned. An unmoved side keeps its
         * original value.
         */
        private UnitDouble getNewCoordinateL(
                UnitDouble original, UnitDouble other, double newCoord,
                int edgeIdx)
        {
            if ((d_affectedEdges & edgeIdx) > 0) {
                Unit unit = Geometry.GEOM_LENGTH_UNIT;

                return newCoord < other.getValue(unit) ?
                        new UnitDouble(newCoord, unit) :
                        other;
            } else
                return original;
        }

        /**
         * Handles upper sides, mirroring getNewCoordinateL: newCoord is accepted only while it is
         * above the lower side.
         */
        private UnitDouble getNewCoordinateG(
                UnitDouble original, UnitDouble other, double newCoord,
                int edgeIdx)
        {
            if ((d_affectedEdges & edgeIdx) > 0) {
                Unit unit = Geometry.GEOM_LENGTH_UNIT;

                return newCoord > other.getValue(unit) ?
                        new UnitDouble(newCoord, unit) :
                        other;
            } else
                return original;
        }
    }

    /**
     * A handle that shows and sets the vent's normal direction.
     */
    private class VentNormalHandle extends AbstractHandle<Vent>
    {
        /**
         * Created once; its direction is refreshed on every getGrips call.
         */
        private DirectionalHandleGrip<Vent> d_normalGrip = null;

        public VentNormalHandle()
        {
            super(VentManipulator.this);

            d_normalGrip = new VentNormalGrip();
        }

        /**
         * A grip that indicates the vent normal; it sits at the handle itself.
         */
        private class VentNormalGrip extends DirectionalHandleGrip<Vent>
        {
            public VentNormalGrip()
            {
                // Starts with no direction and zero distance; getGrips supplies the direction.
                super(VentNormalHandle.this, null, 0.0);
            }

            public double getDistFromHandle()
            {
                return 0.0;
            }
        }

        /**
         * Takes the direction from the first Quad of the vent's current geometry, so the grip
         * follows the vent's present shape.
         */
        public Collection<IHandleGrip<Vent>> getGrips()
        {
            Vent vent = VentManipulator.this.getRepresentativeObject();
            Geometry geom = new Geometry();

            vent.getGeometry(geom);
            d_normalGrip.setDirection(
                    geom.get(Quad.class).iterator().next().getNormal());

            List<IHandleGrip<Vent>> rval = new ArrayList<IHandleGrip<Vent>>();
            rval.add(d_normalGrip);

            return rval;
        }

        /**
         * Returns the first quad's normal and a negated copy, so the handle attaches to both faces
         * of the vent.
         */
        public Collection<Vector3d> getAttachedFaceNormals()
        {
            Vent vent = VentManipulator.this.getRepresentativeObject();
            ArrayList<Vector3d> rval = new ArrayList<Vector3d>(2);
            Geometry geom = new Geometry();

            vent.getGeometry(geom);

            Vector3d norm =
                    geom.get(Quad.class).iterator().next().getNormal();
            Vector3d reverseNorm = new Vector3d(norm);
            reverseNorm.scale(-1.0);

            // Attach the handle to both sides of the vent.
            rval.add(norm);
            rval.add(reverseNorm);

            return rval;
        }

        /**
         * Computes the center of the bounding box in GEOM_LENGTH_UNIT.
         */
        protected Point3d getMidPoint()
        {
            Unit unit = Geometry.GEOM_LENGTH_UNIT;
            Vent vent = VentManipulator.this.getRepresentativeObject();
            UnitAABox b = vent.getBounds();
            Point3d min = b.getMin(unit);
            Point3d max = b.getMax(unit);

            Point3d mid = new Point3d();
            mid.add(min, max);
            mid.scale(0.5);

            return mid;
        }

        /**
         * With no normal set, the handle sits at the box center; otherwise it sits at the center
         * plus the normal scaled by getNormalDistFromCenter.
         */
        public Point3d getLocation()
        {
            Vent vent = VentManipulator.this.getRepresentativeObject();
            Point3d base = getMidPoint();
            Vector3d norm = vent.getNormal();

            if (norm != null) {
                Vector3d offs = new Vector3d(norm);
                offs.scale(vent.getNormalDistFromCenter());
                base.add(offs);
            }

            return base;
        }

        public boolean modifyHandleLocation(Vector3d delta, Point3d newPos)
        {
            Vent vent = VentManipulator.this.getRepresentativeObject();
            Vector3d oldNorm = vent.getNormal();
            Vector3d newNorm = new Vector3d();

            // Computes the offset from the box center to the drag position.
            newNorm.sub(newPos, getMidPoint());

            // The dead band is half the display distance. With a distance of 1.0, a drag to 0.3
            // from the center clears the normal, or is ignored if the normal is already unset.
            if (newNorm.length() < vent.getNormalDistFromCenter() * 0.5) {
                // Tried to drag the normal inside the "dead band" around the
                // center of the vent.  If this normal was previously defined
                // (that is, wasn't null), then we want to undefine it, but if
                // it was already undefined, then we want to ignore all these
                // events (i.e. return false).
                if (oldNorm != null) {
                    vent.setNormal(null);
                    return true;
                } else {
                    return false;
                }
            }

            // Only the direction is stored. A drag that yields the same direction reports no
            // change.
            newNorm.normalize();

            if (newNorm.equals(oldNorm)) {
                return false;
            } else {
                vent.setNormal(newNorm);
                return true;
            }
        }
    }
}
