package eltabex.util;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.IDOG;
import eltabex.domain.IGeom;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.geom.Geometry;

import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;

/**
 * Collection of static utility methods for operating on collections and
 * groupings of IGeoms.
 *
 */
public class GeomUtil {
    /**
     * For a given IGeom, returns the Manager containing it.
     *
     * @param mod module from which the manager should be derived
     * @param geom geometry object whose manager to find
     * @return module manager containing such an object
     */
    @SuppressWarnings("unchecked")
    public static <T extends IGeom>
    IPyroManager<T> getManager(PyroMod mod, T geom) {
        // An FDSObject nested in a composite belongs to that composite's manager. One with no
        // parent belongs to the module's obstructions.
        if(geom instanceof FDSObject) {
            FDSComposite parent = ((FDSObject)geom).getParent();
            // The cast goes through the raw type because neither manager is typed on T.
            return (IPyroManager<T>)(IPyroManager)(parent == null ? mod.getObstructions() :
                                                              parent);
        } else if(geom instanceof IDevice) {
            return (IPyroManager<T>)(IPyroManager)mod.getDevices();
        } else {
            // No other IGeom kind has a manager here, so callers must handle null.
            return null;
        }
    }

    /**
     * Determines axis index for of normal vector (x_pos, y_pos, z_pos)
     *
     * @param n vector to test against these vectors
     * @return corresponding axis index
     */
    public static int getDOGAxis(Vector3d n) {
        // Comparing |dot| with 1 within 1e-9 maps both the positive and negative directions to the
        // same axis. Anything that is not along x or y, including an oblique vector, yields 2. For
        // example, (0,-1,0) gives 0 against x and |-1| = 1 against y, so the result is 1.
        return (Math.abs(Math.abs(n.dot(Geometry.VEC3D_XPOS)) - 1) <= 1.0e-9) ?
                IDOG.X  : (Math.abs(Math.abs(n.dot(Geometry.VEC3D_YPOS)) - 1) <= 1.0e-9) ?
                IDOG.Y : IDOG.Z;
    }

    /**
     * Returns the overall DOG for a given collection of geometries.
     *
     * @param c collection of objects over which to compute DOG
     * @return DOG object representing collective DOG
     */
    public static IDOG getDOG(final Collection<? extends IGeom> c) {
        // Every axis starts at 2 (FREE) and only ever decreases, so an empty collection yields
        // FREE.
        int xdog = IDOG.ROT_FREE, ydog = IDOG.ROT_FREE, zdog = IDOG.ROT_FREE;

        for(Iterator<? extends IGeom> iter = c.iterator(); iter.hasNext(); ) {
            IGeom g = iter.next();

            // keep the least-permissive rotation per axis:
            //
            // NONE < ALIGNED < FREE
            //
            IDOG dog = g.getDOG();

            // With NONE=0, ALIGNED=1 and FREE=2, the minimum is the most restrictive value. For
            // example, one object ALIGNED only on x among FREE ones gives (1,2,2).
            final int x = dog.getAllowedRotation(IDOG.X);
            if(x < xdog) xdog = x;
            final int y = dog.getAllowedRotation(IDOG.Y);
            if(y < ydog) ydog = y;
            final int z = dog.getAllowedRotation(IDOG.Z);
            if(z < zdog) zdog = z;
        }
        final int fxdog = xdog, fydog = ydog, fzdog = zdog;

        // When all axes agree on 0, 1 or 2, the shared instance is returned. Any other result gets
        // its own instance.
        if(fxdog == fydog && fxdog == fzdog) {
            // set the shared IDOG instances by default if possible
            if(fxdog == IDOG.ROT_90) return IDOG.ALIGNED;
            else if(fxdog == IDOG.ROT_FREE) return IDOG.FREE;
            else if(fxdog == IDOG.ROT_NONE) return IDOG.NONE;
        }

        return new IDOG() {
            public int getAllowedRotation(int axisIdx) {
                switch(axisIdx) {
                    case IDOG.X: return fxdog;
                    case IDOG.Y: return fydog;
                    case IDOG.Z: return fzdog;
                    // An axis index outside 0..2 has no rotation value and gives -1.
                    default: return -1;
                }
            }
        };
    }

    /**
     * Returns a single axis-aligned box encompassing the collection.
     *
     * @param c collection of objects over which to compute bounds
     * @return UnitAABox representing collective Bounds
     */
    public static UnitAABox getBounds(Collection<? extends IGeom> c) {
        // The result of add is assigned back, and an empty collection returns this initial box
        // unchanged.
        UnitAABox comb = new UnitAABox();

        for(Iterator<? extends IGeom> iter = c.iterator(); iter.hasNext(); ) {
            IGeom elem = iter.next();
            comb = comb.add(elem.getBounds());
        }

        return comb;
    }

    /**
     * Returns the center of the combined bounds of the given collection.
     *
     * @param c objects whose collective center is to be found
     * @return UnitPoint3d representing collective center
     */
    public static UnitPoint3D getCenter(Collection<? extends IGeom> c) {
        // Both corners are converted to the geometry length unit before averaging. For example,
        // min (0,0,0) and max (2,4,6) give (1,2,3).
        final Unit unit = Geometry.GEOM_LENGTH_UNIT;
        UnitAABox comb = getBounds(c);
        UnitPoint3D min = comb.getMin(), max = comb.getMax();

        Point3d p3dmin = min.getPoint3dValue(unit),
                 p3dmax = max.getPoint3dValue(unit);

        p3dmin.add(p3dmax);
        p3dmin.scale(0.5);

        return new UnitPoint3D(p3dmin, unit);
    }
}
