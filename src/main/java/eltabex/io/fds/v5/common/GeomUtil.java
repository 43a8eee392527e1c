/*
 * Converts between direction vectors and signed axis codes. toFDSVec snaps a vector to its closest
 * axis and returns -1/+1, -2/+2 or -3/+3 for X, Y or Z. toWorldVec maps those codes back to the
 * shared axis constants.
 */
package eltabex.io.fds.v5.common;

import javax.vecmath.Vector3d;

import eltabex.geom.Geometry;
import eltabex.geom.Util;

public class GeomUtil {
	public static int toFDSVec (Vector3d p_v3d) {
		if (p_v3d == null)
			return 0;
		Vector3d

		closestAxis = Util.getClosestAxis (p_v3d);

		// Compared with ==, so only the constant objects themselves match; any other result gives
		// 0.
		if (closestAxis == Geometry.VEC3D_XNEG)
			return -1;
		else if (closestAxis == Geometry.VEC3D_XPOS)
			return +1;
		else if (closestAxis == Geometry.VEC3D_YNEG)
			return -2;
		else if (closestAxis == Geometry.VEC3D_YPOS)
			return +2;
		else if (closestAxis == Geometry.VEC3D_ZNEG)
			return -3;
		else if (closestAxis == Geometry.VEC3D_ZPOS)
			return +3;
		return 0;
	}
	
	public static Vector3d toWorldVec (int p_i) {
		switch (p_i) {
		case -1:
			return Geometry.VEC3D_XNEG;
		case +1:
			return Geometry.VEC3D_XPOS;
		case -2:
			return Geometry.VEC3D_YNEG;
		case +2:
			return Geometry.VEC3D_YPOS;
		case -3:
			return Geometry.VEC3D_ZNEG;
		case +3:
			return Geometry.VEC3D_ZPOS;
		case 0:
			return null;
		default:
			return null;
		}
	}
}
