package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * Small helpers used all over the program.
 */
public class theUtil {

    /**
     * Orders two doubles like Comparator does objects.
     */
    public interface DoubleComparator {
        int compare(double d1, double d2);
    }

    /**
     * equals that allows nulls: two nulls are equal.
     */
    public static boolean equal(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static int hashCode(double d) {
        return Double.valueOf(d).hashCode();
    }

    /**
     * 0 for null.
     */
    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * A new list of the objects in the comparator's order.
     */
    public static <T> List<T> sort(Comparator<? super T> comp, Collection<? extends T> objs) {
        List<T> list = new ArrayList<T>(objs);
        Collections.sort(list, comp);
        return list;
    }

    /**
     * Releases o if it is Disposable; anything else, null included, is left alone.
     */
    public static void release(Object o) {
        if (o instanceof Disposable)
            ((Disposable)o).release();
    }

    public static int[] toIntArray(Collection<Integer> ints) {
        int[] result = new int[ints.size()];
        int i = 0;
        for (Integer n : ints)
            result[i++] = n;
        return result;
    }

    /**
     * Like Arrays.binarySearch, with the comparator deciding equality: the index of a match, or
     * -(insertion point) - 1.
     */
    public static int binarySearch(double[] array, double key, DoubleComparator comp) {
        int lo = 0, hi = array.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = comp.compare(array[mid], key);
            if (c < 0) lo = mid + 1;
            else if (c > 0) hi = mid - 1;
            else return mid;
        }
        return -(lo + 1);
    }

    /**
     * The value stored for clazz, else for its nearest superclass, else for one of its
     * interfaces; null when none has one.
     */
    public static Object findObjectForClass(Map<Class, ?> map, Class clazz) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            if (map.containsKey(c)) return map.get(c);
        }
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            for (Class iface : c.getInterfaces()) {
                Object o = findObjectForClass(map, iface);
                if (o != null) return o;
            }
        }
        return null;
    }

    /**
     * Gap between f and the next float away from zero.
     */
    public static float floatResolution(float f) {
        return Math.ulp(f);
    }

    public static Point3d p4dTo3d(Point4d p) {
        return new Point3d(p.x / p.w, p.y / p.w, p.z / p.w);
    }

    /**
     * v less its part along normal.
     */
    public static Vector3d projectToPlane(Vector3d normal, Vector3d v) {
        Vector3d n = new Vector3d(normal);
        n.normalize();
        Vector3d result = new Vector3d(v);
        result.scaleAdd(-v.dot(n), n, result);
        return result;
    }

    /**
     * Angle turning from onto to, right-handed about axis, in (-PI, PI].
     */
    public static double angleBetweenNPIToPPI(Vector3d axis, Vector3d from, Vector3d to) {
        Vector3d cross = new Vector3d();
        cross.cross(from, to);
        Vector3d n = new Vector3d(axis);
        n.normalize();
        return Math.atan2(cross.dot(n), from.dot(to));
    }

    /**
     * Angle turning from onto to, right-handed about axis, in [0, 2 PI).
     */
    public static double angleBetween0To2PI(Vector3d axis, Vector3d from, Vector3d to) {
        double angle = angleBetweenNPIToPPI(axis, from, to);
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }

    /**
     * The multiple of step nearest angle, in unit.
     */
    public static UnitDouble roundAngle(UnitDouble angle, UnitDouble step, Unit unit) {
        double s = step.getValue(unit);
        return new UnitDouble(Math.round(angle.getValue(unit) / s) * s, unit);
    }
}
