/*
 * A Java-side handle for a native renderable whose geometry and render state live in native code.
 * Each mutator sends a method index and its arguments through Native.manager.execMethod, keyed by
 * this instance. Points, lines, triangles and quads are sent one at a time, with their color
 * flattened to four float components. The overloads without a color use per-kind defaults held in
 * Java fields, which the face, edge and vertex color setters replace. Visibility and the selection
 * key are also held here, so their getters need no native round trip.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.io.nativexfer.Native;

public class GenericActor extends IRenderable {
	
	/**
	 * Returns GenericActor.class rather than getClass(), so a subclass resolves to this native
	 * class unless it overrides the method.
	 */
	public Class resolveNativeClass() {
		return GenericActor.class;
	}
	
	/**
	 * Each private int constant is the index passed to execMethod to select a native method. The
	 * values are distinct across the class but are not in declaration order, since setColor is 17
	 * and setPointSize is 18.
	 */
	private static final int resetData = 0;
	public void resetData() {
		Native.manager.execMethod(GenericActor.class, this, resetData);
	}
	private static final int finalizeData = 1;
	public void finalizeData() {
		Native.manager.execMethod(GenericActor.class, this, finalizeData);
	}
	public Object getData() {
		return null;
	}
	
	private static final int setSelectionKey = 2;
	private int d_selectionKey;
	public void setSelectionKey(int key) {
		d_selectionKey = key;
	}
	public int getSelectionKey() {
		return d_selectionKey;
	}
	 
	private boolean d_visible = true;
	private static final int setVisible = 3;
	public void setVisible(boolean visible) {
		// The Java copy is updated before the native call, so isVisible reflects the last request
		// even before native code handles it.
		d_visible = visible;
		Native.manager.execMethod(GenericActor.class, this, setVisible, visible);
	}
	public boolean isVisible() {
		return d_visible;
	}
	
	private static final int setTexture = 4;
	private static final int setLineStipplePattern = 5;
	public void setLineStipplePattern(int stipple) {
		Native.manager.execMethod(GenericActor.class, this, setLineStipplePattern, stipple);
	}
	private static final int setPolygonStipplePattern = 6;
	public void setPolygonStipplePattern(byte[] stipple) {
		// The byte count is sent ahead of the array. A null pattern throws at stipple.length
		// before anything is sent.
		Native.manager.execMethod(GenericActor.class, this, setPolygonStipplePattern, stipple.length, (Object)stipple);
	}
	/**
	 * The defaults are fully opaque: green for edges, mid gray for faces and red for vertices.
	 */
	private static final Color DEF_LINE_COLOR = new Color (0f, 1f, 0f, 1f);
	private static final Color DEF_POLY_COLOR = new Color (.5f, .5f, .5f, 1f);
	private static final Color DEF_POINT_COLOR = new Color (1f, 0f, 0f, 1f);
	private Color d_lineColor = DEF_LINE_COLOR;
	private Color d_polyColor = DEF_POLY_COLOR;
	private Color d_pointColor = DEF_POINT_COLOR;
	
	/**
	 * Fills RGBA in the color's own color space, with alpha last. For the sRGB defaults built
	 * here, DEF_POLY_COLOR gives {0.5, 0.5, 0.5, 1}.
	 */
	private final float[] getComps (Color color) {
		float[] comps = new float[4];
		color.getComponents(comps);
		return comps;
	}
	/**
	 * Only changes the color used by later addTriangle and addQuad calls that omit a color;
	 * geometry already sent keeps its color.
	 */
	public void setFaceColor(Color color) {
		d_polyColor = color;
	}
	public void setEdgeColor(Color color) {
		d_lineColor = color;
	}
	public void setVertexColor(Color color) {
		d_pointColor = color;
	}
	private static final int setColor = 17;
	public void setColor(Color color) {
		// The component array is sent as one argument, and nothing is stored on the Java side.
		Native.manager.execMethod(GenericActor.class, this, setColor, new Object[]{getComps(color)});
	}
	
	private static final int addPoint = 7;
	public void addPoint(Point3d point) {
		addPoint(point, d_pointColor);
	}
	public void addPoint(Point3d point, Color color) {
		// The argument order is the four color floats, then x, y, z; native code reads them in
		// this order.
		Native.manager.execMethod(GenericActor.class,
								  this,
								  addPoint,
								  getComps(color),
								  point.x, point.y, point.z);
	}
	private static final int addLine = 8;
	public void addLine(Point3d from, Point3d to) {
		addLine(from, to, d_lineColor);
	}
	public void addLine(Point3d from, Point3d to, Color color) {
		Native.manager.execMethod(GenericActor.class,
								   this,
								   addLine,
								   getComps(color),
								   from.x, from.y, from.z, to.x, to.y, to.z);
	}
	private static final int addTriangle = 10;
	public void addTriangle(Point3d a, Point3d b, Point3d c) {
		addTriangle(a, b, c, d_polyColor);
	}
	public void addTriangle(Point3d a, Point3d b, Point3d c, Color color) {
		Native.manager.execMethod(GenericActor.class,
				   this,
				   addTriangle,
				   getComps(color),
				   a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
	}
	private static final int addQuad = 9;
	public void addQuad (Point3d a, Point3d b, Point3d c, Point3d d) {
		addQuad(a, b, c, d, d_polyColor);
	}
	public void addQuad (Point3d a, Point3d b, Point3d c, Point3d d, Color color) {
		// The normal comes from a, b and c only, so d has no effect on it. It is sent after the
		// color and before the four vertices.
		Vector3d norm = calcNormal(a, b, c);
		Native.manager.execMethod(GenericActor.class,
				   this,
				   addQuad,
				   getComps(color),
				   norm.x, norm.y, norm.z,
				   a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z);
	}
	/**
	 * Returns the unit vector of (b−a)×(c−a). For a=(0,0,0), b=(1,0,0), c=(0,1,0) this gives
	 * (0,0,1), so counterclockwise winding faces +z. Collinear points give a zero cross product,
	 * and normalizing that yields NaN components.
	 */
	private static Vector3d calcNormal (Point3d a, Point3d b, Point3d c) {
		Vector3d ab = new Vector3d();
		ab.sub(b, a);
		Vector3d ac = new Vector3d();
		ac.sub(c, a);
		Vector3d norm = new Vector3d();
		norm.cross(ab, ac);
		norm.normalize();
		return norm;
	}
	public void addTexturedQuad (Point3d a, Point3d b, Point3d c, Point3d d,
			  Point2D texA, Point2D texB, Point2D texC, Point2D texD) {
	}
	private static final int addTexturedQuad = 11;
	
	public void addTriangleStrip(Point3d[] points, Color color) {
	}
	private static final int setTransform = 12;
	public void setTransform(Matrix4d transform) {
	}

	private static final int setCullFrontFace = 13;
	public void setCullFrontFace(boolean cullFrontFace) {
		Native.manager.execMethod(GenericActor.class, this, setCullFrontFace, cullFrontFace);
	}
	private static final int setWireframe = 14;
	public void setWireframe(boolean wireframe) {
		Native.manager.execMethod(GenericActor.class, this, setWireframe, wireframe);
	}
	private static final int setPointSize = 18;
	public void setPointSize(double pixels) {
		Native.manager.execMethod(GenericActor.class, this, setPointSize, pixels);
	}
	private static final int setLineWidth = 15;
	public void setLineWidth(double pixels) {
		Native.manager.execMethod(GenericActor.class, this, setLineWidth, pixels);
	}
	private static final int setOpacity = 16;
	/**
	 * Alpha is passed on unchanged, with no range check here.
	 */
	public void setOpacity(double alpha) {
		Native.manager.execMethod(GenericActor.class, this, setOpacity, alpha);
	}
}
