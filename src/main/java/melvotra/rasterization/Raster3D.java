/*
 * Maps geometry onto a rectilinear 3D grid of cells, whose boundaries come from three ascending
 * division arrays, and records which rasterization owns each touched cell. Polygons are clipped to
 * the grid's bounding box. Their edges are walked cell by cell, and their interiors are found by
 * casting axis-parallel lines through cell centres. Closed solids are filled by pairing entry and
 * exit hits along such lines. Every marked cell passes through addCell, which hands it to the
 * rasterization set by the latest non-null setRasterization call, so that field is shared state
 * that callers set before rasterizing. The inner CellList settles cells claimed by several
 * rasterizations by priority, and getFrags turns the owners' cells, optionally merged into boxes,
 * into fragments of the configured type.
 */
package melvotra.rasterization;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import melvotra.geometry.ConvexPolygon;
import melvotra.geometry.Intersections;
import melvotra.geometry.Solid3D;
import melvotra.geometry.Util;
import melvotra.util.MergedCell;
import melvotra.util.PtrHasher;
import melvotra.util.Sets;
import melvotra.util.theHashMap;
import melvotra.util.theHashSet;
import melvotra.util.theUtil;

/**
 * T is the fragment type produced; its Class object is kept because arrays of T have to be created
 * reflectively.
 */
public class Raster3D<T> implements IRaster3D<T> {

	/**
	 * Tolerance shared by duplicate-point removal, the division comparator, the vertex and edge
	 * hit tests and the parallel-face test; a coordinate within 1e-9 of a division counts as lying
	 * on it.
	 */
	private final static double EPSILON = 1e-9;
	/**
	 * Unit directions of the axis-parallel lines cast in the polygon and solid sweeps.
	 */
	private final static Vector3d XPOS = new Vector3d(1,0,0);
	private final static Vector3d YPOS = new Vector3d(0,1,0);
	private final static Vector3d ZPOS = new Vector3d(0,0,1);
	
	/**
	 * Passed to Array.newInstance to build the T[] returned by getFrags.
	 */
	private final Class<T> d_fragType;
	/**
	 * Box with six faces spanning the first to last division on each axis; every polygon is
	 * clipped to it before rasterizing, so its cell indices stay inside the grid.
	 */
	private ConvexVolume d_rastVolume;
	/**
	 * Ascending cell boundaries: n values give n-1 cells, cell i spanning d_xDiv[i] to
	 * d_xDiv[i+1]. getFrags and the centre calculations read index i+1, and the binary search in
	 * getUnclampedBoundIndex depends on the order.
	 */
	private double[] d_xDiv;
	private double[] d_yDiv;
	private double[] d_zDiv;
	/**
	 * Holds every cell-to-rasterization assignment; it is an inner class so it can read the
	 * division arrays and d_fragType.
	 */
	private final Raster3D<T>.CellList d_cells;
	/**
	 * Stays set between calls because setRasterization ignores null, so a call that passes no
	 * rasterization reuses the previous one; rasterizeSolid switches it for each face hit.
	 */
	private IRasterization<? extends T> d_rast;//current rasterization used when adding cells
	
	public Raster3D(final Class<T> fragType,
			final double[] xDiv,
			final double[] yDiv,
			final double[] zDiv){
		this(fragType, xDiv, yDiv, zDiv, null);
	}

	/**
	 * Passing null for rast leaves d_rast unset until setRasterization or a rasterizing overload
	 * supplies one.
	 */
	public Raster3D(Class<T> fragType,
            final double[] xDiv,
            final double[] yDiv,
            final double[] zDiv,
            final IRasterization rast){
        // Each axis needs at least one division; this is checked only when assertions are enabled.
        assert(xDiv.length > 0 && yDiv.length > 0 && zDiv.length > 0);
		d_fragType = fragType;
		setRasterization(rast);
		
		// Must exist before setDivisions runs, because setDivisions starts by calling clear on it.
		d_cells = new CellList();
		
		setDivisions(xDiv, yDiv, zDiv);
	}

    private static double[] getCenters(final double[] vals){
        double[] res = new double[vals.length - 1];
        for(int i = 0; i < res.length; ++i){
            res[i] = (vals[i]+vals[i+1])*0.5;
        }
        return res;
    }

	/**
	 * Replaces the grid and discards every recorded cell assignment. The arrays are stored by
	 * reference, so later edits by the caller change the grid.
	 */
	public void setDivisions(final double[] xDiv,
			final double[] yDiv,
			final double[] zDiv){
		// Cells are cleared before the null check, so a call with any null array still empties the
		// raster while keeping the old divisions and volume.
		clear();

		if(xDiv == null || yDiv == null || zDiv == null) return;

		d_xDiv = xDiv;
		d_yDiv = yDiv;
		d_zDiv = zDiv;

		// Only the first and last values bound the volume, which assumes each array is ascending.
		final double xmin = d_xDiv[0];
		final double xmax = d_xDiv[d_xDiv.length-1];

		final double ymin = d_yDiv[0];
		final double ymax = d_yDiv[d_yDiv.length-1];

		final double zmin = d_zDiv[0];
		final double zmax = d_zDiv[d_zDiv.length-1];

		assert(xmin <= xmax && ymin <= ymax && zmin <= zmax) :
			"Inside out raster error";

		//create cellSet volume
		final Point3d p0 = new Point3d(xmin,ymin,zmin);
		// Corner pN takes xmax when bit 4 of N is set, ymax for bit 2 and zmax for bit 1; p0 is
		// the all-minimum corner and p7 the all-maximum one.
		final Point3d p1 = new Point3d(xmin,ymin,zmax);
		final Point3d p2 = new Point3d(xmin,ymax,zmin);
		final Point3d p3 = new Point3d(xmin,ymax,zmax);
		final Point3d p4 = new Point3d(xmax,ymin,zmin);
		final Point3d p5 = new Point3d(xmax,ymin,zmax);
		final Point3d p6 = new Point3d(xmax,ymax,zmin);
		final Point3d p7 = new Point3d(xmax,ymax,zmax);

		// clipPolyToPoly keeps the points whose distance to each of these face planes is
		// non-negative.
		ConvexPolygon[] polygons = new ConvexPolygon[] {
				//-x
				new ConvexPolygon(p0,p2,p3,p1),
				//+x
				new ConvexPolygon(p4,p5,p7,p6),
				//-y
				new ConvexPolygon(p0,p1,p5,p4),
				//+y
				new ConvexPolygon(p6,p7,p3,p2),
				//-z
				new ConvexPolygon(p0,p4,p6,p2),
				//+z
				new ConvexPolygon(p1,p3,p7,p5)
		};

		d_rastVolume = new ConvexVolume(polygons);		
	}

	public double[] getXDiv() {
		return d_xDiv;
	}

	public double[] getYDiv() {
		return d_yDiv;
	}

	public double[] getZDiv() {
		return d_zDiv;
	}

	/**
	 * Null is ignored rather than stored, so d_rast keeps its previous value; every overload that
	 * takes a rasterization calls this first.
	 */
	public void setRasterization(final IRasterization<? extends T> rast){
		if(rast == null) return;
		d_rast = rast;
	}

	public void clear(){
		d_cells.clear();
	}

	/**
	 * With mergeCells true, Raster3DMerger combines cells into boxes, giving one fragment per box
	 * instead of one per cell.
	 */
	public T[] getFrags(boolean mergeCells){
		return d_cells.getFrags(mergeCells);
	}
	
	/**
	 * Produces fragments only for the cells the given rasterizations own, not for their potential
	 * cells.
	 */
	public T[] getFrags(Collection<? extends IRasterization<? extends T>> rasts, boolean mergeCells){
		return d_cells.getFrags(rasts,mergeCells);
	}

	/**
	 * Hands each cell owned by rast to its next-best claimant, drops cells nobody else claimed,
	 * and then clears rast.
	 */
	public void removeRasterization(final IRasterization<? extends T> rast) {
		d_cells.removeCells(rast);
	}

	private void addCell(final Point3i index) {
		d_cells.addCell(index,d_rast);
	}

	private void markDirty(){
	}

	/**
	 * At least three points are expected, but the work is the same as rasterizeConvexPolygon.
	 */
	public void rasterizeTriangle(final Point3d... points){
		assert(points.length >= 3);
		rasterizeConvexPolygon(points);
	}

	public void rasterizeTriangle(final IRasterization<? extends T> rast,final Point3d... points){
		setRasterization(rast);
		rasterizeTriangle(points);
	}
	
	public void rasterizeConvexPolygon(final IRasterization<? extends T> rast, final Point3d... points){
        setRasterization(rast);
        rasterizeConvexPolygon(points);
	}

	/**
	 * Clips to the grid box, drops consecutive points within EPSILON of each other, then marks
	 * edge and interior cells with d_rast.
	 */
	public void rasterizeConvexPolygon(final Point3d... points){
		markDirty();
		//clip to cell cellSet
		final Point3d[] clipped = deleteAdjacentDuplicates(EPSILON, clipConvexPoly(points));
		// A polygon entirely outside the box clips to nothing and marks no cell.
		if(clipped.length <= 0) return;

		rasterizeClippedConvexPoly(clipped);	
	}

	/**
	 * Grows an inclusive index bounding box; since the bounds start at MAX_VALUE and -MAX_VALUE,
	 * the first point sets all six.
	 */
	private static void addToMinMax(final Point3i min, final Point3i max, final Point3i p){
		if(p.x < min.x)
			min.x = p.x;
		if(p.x > max.x)
			max.x = p.x;

		if(p.y < min.y)
			min.y = p.y;
		if(p.y > max.y)
			max.y = p.y;

		if(p.z < min.z)
			min.z = p.z;
		if(p.z > max.z)
			max.z = p.z;
	}

	/**
	 * Walks each edge, including the closing edge from the last point back to the first, and
	 * widens min/max to cover every vertex's cell. A one-point list gives a zero-length edge that
	 * marks a single cell.
	 */
	private void rasterizeClippedEdges(final Point3i min, final Point3i max, final Point3d... points){
		for(int i = 0; i < points.length; ++i){
			final int next = (i + 1) % points.length;
			final Point3d p1 = points[i];
			final Point3d p2 = points[next];

			final Point3i indexOfP1 = getIndex(p1);
			final Point3i indexOfP2 = getIndex(p2);

			rasterizeLineSeg(p1,p2,indexOfP1,indexOfP2);

			addToMinMax(min, max, indexOfP1);
			addToMinMax(min, max, indexOfP2);
		}
	}

	/**
	 * Edges alone leave gaps inside large polygons, so lines parallel to each axis are then cast
	 * through the centres of the cells within the edges' index bounds. Wherever the polygon
	 * crosses such a line, the cell holding the crossing is marked. Only cells in the bounding
	 * range need testing, because a convex polygon lies within the box spanned by its vertices'
	 * cells.
	 */
	private void rasterizeClippedConvexPoly(final Point3d... points){

		Point3i min = new Point3i(Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				Integer.MAX_VALUE);
		Point3i max = new Point3i(-Integer.MAX_VALUE,
				-Integer.MAX_VALUE,
				-Integer.MAX_VALUE);

		rasterizeClippedEdges(min,max,points);
		
		// After clipping, a polygon may have shrunk to a segment or a point, which has no plane to
		// intersect; its edge cells are all it gets.
		if(points.length < 3) return;
		
		final ConvexPolygon poly = new ConvexPolygon(points);

		final Point3d intersection = new Point3d();

		//polygon intersecting XPOS vector
		for(int z = min.z; z <= max.z; ++z){
			for(int y = min.y; y <= max.y; ++y){
				// Cell centre on the two fixed axes, e.g. z boundaries 0 and 2 give z_c = 1; the
				// line then runs the full x extent of the grid at (y_c, z_c).
				final double z_c = (d_zDiv[z] + d_zDiv[z+1])*0.5;
				final double y_c = (d_yDiv[y] + d_yDiv[y+1])*0.5;

				if(Intersections.lineSegPolyIntersection(
						intersection,
						new Point3d(d_xDiv[0],y_c,z_c),
						new Point3d(d_xDiv[d_xDiv.length-1],y_c,z_c),
						XPOS,
						poly.d_plane,
						poly.d_points)){

					// The crossing's x becomes a cell index clamped to the grid, so a crossing
					// exactly on xmax lands in the last cell.
					addCell(new Point3i(getClampedBoundIndex(d_xDiv, intersection.x),
							y,
							z));
				} 

			}
		}

		//polygon intersecting YPOS vector
		for(int z = min.z; z <= max.z; ++z){
			// Same sweep with lines along y; a polygon parallel to the x axis is never crossed by
			// x lines, so this and the z sweep cover it.
			for(int x = min.x; x <= max.x; ++x){
				final double z_c = (d_zDiv[z] + d_zDiv[z+1])*0.5;
				final double x_c = (d_xDiv[x] + d_xDiv[x+1])*0.5;

				if(Intersections.lineSegPolyIntersection(
						intersection,
						new Point3d(x_c,d_yDiv[0],z_c),
						new Point3d(x_c,d_yDiv[d_yDiv.length-1],z_c),
						YPOS,
						poly.d_plane,
						poly.d_points)){

					addCell(new Point3i(x,
							getClampedBoundIndex(d_yDiv, intersection.y),
							z));
				} 

			}
		}

		//polygon intersecting ZPOS vector
		for(int y = min.y; y <= max.y; ++y){
			// Third sweep, along z; with all three axes, a polygon facing any direction is crossed
			// by lines of at least one axis.
			for(int x = min.x; x <= max.x; ++x){
				final double y_c = (d_yDiv[y] + d_yDiv[y+1])*0.5;
				final double x_c = (d_xDiv[x] + d_xDiv[x+1])*0.5;

				if(Intersections.lineSegPolyIntersection(
						intersection,
						new Point3d(x_c,y_c,d_zDiv[0]),
						new Point3d(x_c,y_c,d_zDiv[d_zDiv.length-1]),
						ZPOS,
						poly.d_plane,
						poly.d_points)){

					addCell(new Point3i(x,
							y,
							getClampedBoundIndex(d_zDiv, intersection.z)));
				} 

			}
		}
	}

	private void rasterizeLineSeg(final Point3d... points){
		rasterizeLineSeg(points[0],
				points[1],
				getIndex(points[0]),
				getIndex(points[1]));
	}
	
	/**
	 * index1 and index2 are the clamped cells of the end points, while p1 and p2 give the exact
	 * line used to choose each step.
	 */
	private void rasterizeLineSeg(final Point3d p1, 
			final Point3d p2,
			final Point3i index1, final Point3i index2){
		// Per-axis distances in cells; when two of them are zero the segment stays in one row of
		// cells and is filled directly without marching.
		final int xDist = Math.abs(index2.x - index1.x);
		final int yDist = Math.abs(index2.y - index1.y);
		final int zDist = Math.abs(index2.z - index1.z);

		int x = index1.x;
		int y = index1.y;
		int z = index1.z;

		//degenerate: intersection vector parallel to an axis
		if(yDist == 0 && zDist == 0) {
			// Fills inclusively from the smaller index to the larger, so the order of the end
			// points does not matter; e.g. x indices 5 and 2 mark cells 2, 3, 4 and 5.
			final int min = Math.min(index1.x, index2.x);
			final int max = Math.max(index1.x, index2.x);
			for(int x_c = min; x_c <= max; ++x_c){
				addCell(new Point3i(x_c,y,z));
			}
			return;
		}
		//same
		if(xDist == 0 && zDist == 0) {
			final int min = Math.min(index1.y, index2.y);
			final int max = Math.max(index1.y, index2.y);
			for(int y_c = min; y_c <= max; ++y_c){
				addCell(new Point3i(x,y_c,z));
			}
			return;
		}
		//same
		if(xDist == 0 && yDist == 0) {
			final int min = Math.min(index1.z, index2.z);
			final int max = Math.max(index1.z, index2.z);
			for(int z_c = min; z_c <= max; ++z_c){
				addCell(new Point3i(x,y,z_c));
			}
			return;
		}

		// Built once per segment; it holds the segment projected onto the XY, XZ and YZ planes to
		// judge which neighbouring cell stays closest to it.
		MarchTester3D marcher = new MarchTester3D(p1,p2,d_xDiv,d_yDiv,d_zDiv);

		//step towards p2 along each axis
		int stepDirX = (p2.x >= p1.x) ? 1 : -1;
		int stepDirY = (p2.y >= p1.y) ? 1 : -1;
		int stepDirZ = (p2.z >= p1.z) ? 1 : -1;

		// Each pass marks the current cell, stops once all three indices match index2, and
		// otherwise moves one cell along one, two or three axes. An axis already at its target
		// index is never moved, because its tester is told it may not move, so the walk cannot
		// overshoot.
		while(true){
			addCell(new Point3i(x,y,z));

			final boolean xDone = x == index2.x;
			final boolean yDone = y == index2.y;
			final boolean zDone = z == index2.z;
			//check for end condition
			if(xDone && yDone && zDone) break;

			//here is where we label each potential future cell which
			//we want to consider stepping into
			final int xNeighbor = x + stepDirX;
			// Candidate indices one step towards p2 on each axis; they are valid cell indices only
			// for axes that are not yet finished.
			final int yNeighbor = y + stepDirY;
			final int zNeighbor = z + stepDirZ;

			//decide which axes to step along, only those not yet finished may move
			marcher.test(!xDone, !yDone, !zDone, x, y, z, xNeighbor, yNeighbor, zNeighbor);

			// An axis moves only when both 2D testers that include it agree, as combined in
			// MarchTester3D.
			if(marcher.marchX()) x = xNeighbor;
			if(marcher.marchY()) y = yNeighbor;
			if(marcher.marchZ()) z = zNeighbor;
		}

	}

	/**
	 * Each face must be convex and rasts[i] belongs to faces[i]; the pairing of hits below assumes
	 * that cast lines enter and leave the faces' solid in pairs.
	 */
	public void rasterizeSolid(final IRasterization<? extends T> rast, final IRasterization<? extends T>[] rasts, final Point3d[][] faces){

		//clean up degenerate polys
		final List<Point3d[]> cleanedFaces = new ArrayList<Point3d[]>(faces.length);
		final List<IRasterization<? extends T>> cleanedRasts = new ArrayList<IRasterization<? extends T>>(faces.length);

		for(int i = 0; i < faces.length; ++i){
			// The caller's faces array is overwritten with the deduplicated point lists.
			faces[i] = deleteAdjacentDuplicates(EPSILON, faces[i]);

			// Faces with fewer than three distinct points are dropped together with their
			// rasterization, so the two lists stay aligned by index.
			if(faces[i].length < 3) continue;

			cleanedFaces.add(faces[i]);
			cleanedRasts.add(rasts[i]);
		}

		Point3i min = new Point3i(Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				Integer.MAX_VALUE);
		Point3i max = new Point3i(-Integer.MAX_VALUE,
				-Integer.MAX_VALUE,
				-Integer.MAX_VALUE);

		//first rasterize all the faces as a first pass to capture edges & verts
		for(int i = 0; i < cleanedFaces.size(); ++i){
			// Each face's edges are marked under that face's own rasterization, and this loop also
			// gathers the index bounds used by the sweeps below.
			setRasterization(cleanedRasts.get(i));
            final Point3d[] clipped = clipConvexPoly(cleanedFaces.get(i));
            for(int j = 0; j < clipped.length; ++j){
                rasterizeClippedEdges(min, max, clipped);
            }
		}

		// Solid3D is built from the unclipped faces, so hit points may lie outside the grid; the
		// unclamped indices below keep those apart.
		final Solid3D solid3d = new Solid3D(cleanedFaces);
		
		// Lets a hit, which reports a Solid3D face, be traced back to the rasterization of the
		// input face at the same position.
		final Map<Solid3D.Face,IRasterization<? extends T>> faceToRast =
				new theHashMap<Solid3D.Face,IRasterization<? extends T>>(
						solid3d.getFaces().length, new PtrHasher());

		// Relies on solid3d.getFaces() listing faces in the order of cleanedFaces.
		for(int i = 0; i < cleanedFaces.size(); ++i){
			faceToRast.put(
					solid3d.getFaces()[i],
					cleanedRasts.get(i));
		}
		
		//then array to hold fill scanlines for each axis
		final List<FillRange> xLines = new ArrayList<FillRange>();
		// Fill ranges are only collected during the sweeps and applied after all three have
		// finished.
		final List<FillRange> yLines = new ArrayList<FillRange>();
		final List<FillRange> zLines = new ArrayList<FillRange>();

		//buffer for the sorted cell indices of the hits on one scanline
		final int[] sortedHitLocations = new int[solid3d.getVerts().length*2];

		final Point3d p1 = new Point3d();
		final Point3d p2 = new Point3d();

		
		// For each (y,z) cell centre in the bounding range, a line along x is intersected with the
		// solid. Its hit cells are marked with the hit face's rasterization, and pairs of sorted
		// hits bound the cells to fill between them.
		for(int z_c = min.z; z_c <= max.z; ++z_c){
			for(int y_c = min.y; y_c <= max.y; ++y_c){
				//need to walk cell set x axis
				final double z_cell = (d_zDiv[z_c] + d_zDiv[z_c+1])*0.5;
				final double y_cell = (d_yDiv[y_c] + d_yDiv[y_c+1])*0.5;

				p1.set(d_xDiv[0],y_cell,z_cell);
				p2.set(d_xDiv[d_xDiv.length - 1],y_cell,z_cell);
				List<RayFaceIntersection> hits = getRaySolidIntersections(
						p1, XPOS, solid3d);

				// A line with no hits misses the solid, and an odd count cannot be split into
				// entry and exit pairs, so neither case marks or fills anything.
				if(hits.isEmpty() || hits.size() % 2 != 0) continue;

				int indexIntoSortedHitLocations = 0;
				for(final RayFaceIntersection hit : hits){
					// Left unclamped so hits beyond the grid stay distinguishable: -1 below the
					// first division, length-1 above the last.
					final int x_hit = getUnclampedBoundIndex(d_xDiv, hit.d_intersection.x, 1);

					//mark the cell containing the hit with the rasterization of the hit face
					if(x_hit >= 0 && x_hit < d_xDiv.length - 1){
						// Only hits inside the grid mark a cell, and d_rast is switched to the hit
						// face's rasterization before each one.
						setRasterization(faceToRast.get(hit.d_face));
						addCell(new Point3i(x_hit, y_c, z_c));
					}

					sortedHitLocations[indexIntoSortedHitLocations] = x_hit;
					++indexIntoSortedHitLocations;
				}

				// Sorting along the line lets entries 0 and 1, then 2 and 3, and so on, form entry
				// and exit pairs.
				Arrays.sort(sortedHitLocations, 0, hits.size());

				//iterate the hits pairwise and record the fill range between them
				for(int i = 0; i < hits.size(); i += 2){
					// A pair with both hits below the grid, or both above it, encloses no grid
					// cell and is skipped.
					if(	(sortedHitLocations[i] < 0 && sortedHitLocations[i+1] < 0) ||
						(sortedHitLocations[i] > d_xDiv.length-2 && sortedHitLocations[i+1] > d_xDiv.length-2)) continue;
					
					int startIndex = i;
					int endIndex = i+1;
					if(startIndex < -1) startIndex = -1;
					if(endIndex > hits.size() - 1) endIndex = hits.size() - 1;
					
					// The fill runs strictly between the two hit cells, which were marked above:
					// hits in cells 2 and 6 fill 3 to 5, and hits in adjacent cells 2 and 3 give
					// begin 3 > end 2, so nothing is filled. A hit at -1 gives begin 0 and a hit
					// at length-1 gives end length-2, keeping the range in the grid.
					final int begin = sortedHitLocations[startIndex] + 1;
					final int end = sortedHitLocations[endIndex] - 1;

					// Stored as (y, z, first x, last x).
					xLines.add(new FillRange(y_c,z_c, begin, end));
				}
			}
		}

		// Same procedure with lines along y through each (x,z) centre; ranges are stored as (x, z,
		// first y, last y).
		for(int z_c = min.z; z_c <= max.z; ++z_c){
			for(int x_c = min.x; x_c <= max.x; ++x_c){
				//need to walk cell set y axis
				final double z_cell = (d_zDiv[z_c] + d_zDiv[z_c+1])*0.5;
				final double x_cell = (d_xDiv[x_c] + d_xDiv[x_c+1])*0.5;

				p1.set(x_cell,d_yDiv[0],z_cell);
				p2.set(x_cell,d_yDiv[d_yDiv.length - 1],z_cell);
				List<RayFaceIntersection> hits = getRaySolidIntersections(
						p1, YPOS, solid3d);

				if(hits.isEmpty() || hits.size() % 2 != 0) continue;

				int indexIntoSortedHitLocations = 0;
				for(final RayFaceIntersection hit : hits){
					// Unclamped y index, bounded as in the x sweep.
					final int y_hit = getUnclampedBoundIndex(d_yDiv, hit.d_intersection.y, 1);

					//same as the x version
					if(y_hit >= 0 && y_hit < d_yDiv.length - 1){
						setRasterization(faceToRast.get(hit.d_face));
						addCell(new Point3i(x_c, y_hit, z_c));
					}

					sortedHitLocations[indexIntoSortedHitLocations] = y_hit;
					++indexIntoSortedHitLocations;
				}

				Arrays.sort(sortedHitLocations, 0, hits.size());

				//iterate the hits pairwise and record the fill range between them
				for(int i = 0; i < hits.size(); i += 2){
					if(	(sortedHitLocations[i] < 0 && sortedHitLocations[i+1] < 0) ||
						(sortedHitLocations[i] > d_yDiv.length-2 && sortedHitLocations[i+1] > d_yDiv.length-2)) continue;

					int startIndex = i;
					int endIndex = i+1;
					if(startIndex < -1) startIndex = -1;
					if(endIndex > hits.size() - 1) endIndex = hits.size() - 1;
					
					final int begin = sortedHitLocations[startIndex] + 1;
					final int end = sortedHitLocations[endIndex] - 1;

					yLines.add(new FillRange(x_c,z_c, begin, end));
				}
			}
		}
		
		// Lines along z through each (x,y) centre; ranges are stored as (x, y, first z, last z).
		for(int y_c = min.y; y_c <= max.y; ++y_c){
			for(int x_c = min.x; x_c <= max.x; ++x_c){
				//need to walk cell set z axis
				final double y_cell = (d_yDiv[y_c] + d_yDiv[y_c+1])*0.5;
				final double x_cell = (d_xDiv[x_c] + d_xDiv[x_c+1])*0.5;

				p1.set(x_cell, y_cell, d_zDiv[0]);
				p2.set(x_cell, y_cell, d_zDiv[d_zDiv.length - 1]);
				List<RayFaceIntersection> hits = getRaySolidIntersections(
						p1, ZPOS, solid3d);

				if(hits.isEmpty() || hits.size() % 2 != 0) continue;

				int indexIntoSortedHitLocations = 0;
				for(final RayFaceIntersection hit : hits){
					final int z_hit = getUnclampedBoundIndex(d_zDiv, hit.d_intersection.z, 1);

					//same as the x version
					if(z_hit >= 0 && z_hit < d_zDiv.length - 1){
						setRasterization(faceToRast.get(hit.d_face));
						addCell(new Point3i(x_c, y_c, z_hit));
					}

					sortedHitLocations[indexIntoSortedHitLocations] = z_hit;
					++indexIntoSortedHitLocations;
				}

				Arrays.sort(sortedHitLocations, 0, hits.size());

				//iterate the hits pairwise and record the fill range between them
				for(int i = 0; i < hits.size(); i += 2){
					if(	(sortedHitLocations[i] < 0 && sortedHitLocations[i+1] < 0) ||
							(sortedHitLocations[i] > d_zDiv.length-2 && sortedHitLocations[i+1] > d_zDiv.length-2)) continue;

					int startIndex = i;
					int endIndex = i+1;
					if(startIndex < -1) startIndex = -1;
					if(endIndex > hits.size() - 1) endIndex = hits.size() - 1;
					
					final int begin = sortedHitLocations[startIndex] + 1;
					final int end = sortedHitLocations[endIndex] - 1;

					zLines.add(new FillRange(x_c,y_c, begin, end));
				}
			}
		}
		
		// Interior cells are added under d_rast as the sweeps left it, that is, the rasterization
		// most recently set by an in-grid hit or by the edge pass.
		for(final FillRange line : xLines){
			for(int x = line.localZBegin; x <= line.localZEnd; ++x){
				// For x lines, the stored localx and localy hold the y and z indices.
				addCell(new Point3i(x, line.localx, line.localy));
			}
		}
		for(final FillRange line : yLines){
			for(int y = line.localZBegin; y <= line.localZEnd; ++y){
				addCell(new Point3i(line.localx, y, line.localy));
			}
		}
		for(final FillRange line : zLines){
			for(int z = line.localZBegin; z <= line.localZEnd; ++z){
				addCell(new Point3i(line.localx, line.localy, z));
			}
		}

	}
	
	/**
	 * Clips against the current grid box, so setDivisions must have run with non-null arrays.
	 */
	private Point3d[] clipConvexPoly(final Point3d... face){
		return clipPolyToVolume(d_rastVolume,face);
	}

	/**
	 * Clips against one face plane after another, each pass taking the previous pass's output;
	 * once a pass returns no points, the remaining passes stay empty.
	 */
	private static Point3d[] clipPolyToVolume(final ConvexVolume volume, final Point3d... points){
		//repeatedly clip to each plane in volume...
		Point3d[] res = points;
		for(final ConvexPolygon poly : volume.d_polys){
			res = clipPolyToPoly(poly, res);
		}
		return res;
	}

	/**
	 * Walks every edge, including the closing one: an inside start point is kept, and an edge that
	 * changes sides adds its crossing with the plane. E.g. a triangle with one vertex outside
	 * becomes a quadrilateral made of the two inside vertices plus two crossings.
	 */
	private static Point3d[] clipPolyToPoly(final ConvexPolygon poly1, final Point3d... points){
		final List<Point3d> newPoints = new LinkedList<Point3d>();

		//test all points to see if they are inside
		for(int i = 0; i < points.length; ++i){
			final Point3d p1 = points[i];
			final Point3d p2 = points[(i+1) % points.length];
			// A point exactly on the plane counts as inside, so a polygon lying in a face plane
			// survives unchanged.
			final boolean p1Inside = Util.distance(p1, poly1.d_plane) >= 0;
			final boolean p2Inside = Util.distance(p2, poly1.d_plane) >= 0;

			if(p1Inside){
				newPoints.add(p1);
			}
			//if we're transitioning from in to out or vice-versa then
			//add the intersection to keep things convex
			if((p1Inside && !p2Inside) || (!p1Inside && p2Inside)){
				final Point3d intersection = new Point3d();
				// If the intersection call reports no crossing, no point is added for that edge.
				if(Intersections.linePlaneIntersection(intersection, p1, p2, poly1.d_plane, 0)){
					newPoints.add(intersection);
				}
			}

		}
		return newPoints.toArray(new Point3d[newPoints.size()]);
	}


	@SuppressWarnings("unchecked")
	private static <T> T[] deleteAdjacentDuplicates(final Class<T> type, final T... points){	
		if(points.length <= 1) return points;
		final List<T> outpoints = new ArrayList<T>(points.length);
		
		for(int i = 0; i < points.length; ++i){
			final T p1 = points[i];
			final T p2 = points[(i+1) % points.length];
			//if this isn't equal to the next
			//then its not 'coincident' with the next and can be kept
			if(!p1.equals(p2)){
				outpoints.add(p1);
			}
		}
		if(outpoints.size() != points.length){
			return outpoints.toArray((T[])Array.newInstance(type, outpoints.size()));
		}
		return points;
	}
	
	/**
	 * Removes each point that equals its successor within epsilon on every coordinate, treating
	 * the list as a loop so the last point is compared with the first. E.g. A, A', B, C with A'
	 * near A becomes A', B, C, and a list whose points all coincide comes back empty. The input
	 * array is returned unchanged when nothing was removed.
	 */
	private static Point3d[] deleteAdjacentDuplicates(final double epsilon, final Point3d... points){
		if(points.length <= 1) return points;
		final List<Point3d> outpoints = new ArrayList<Point3d>(points.length);
		for(int i = 0; i < points.length; ++i){
			final Point3d p1 = points[i];
			final Point3d p2 = points[(i+1) % points.length];
			//if this isn't equal (within epsilon) to the next
			//then its not 'coincident' with the next and can be kept
			if(!p1.epsilonEquals(p2, epsilon)){
				outpoints.add(p1);
			}
		}
		if(outpoints.size() != points.length){
			return outpoints.toArray(new Point3d[outpoints.size()]);
		}
		return points;    
	}

	//cell index containing p, clamped to the raster
	private Point3i getIndex(final Point3d p){
		// Each coordinate maps to the cell containing it, clamped into the grid, so points outside
		// the box or on its upper faces still give valid indices.
		return new Point3i(
				getClampedBoundIndex(d_xDiv, p.x),
				getClampedBoundIndex(d_yDiv, p.y),
				getClampedBoundIndex(d_zDiv, p.z)
				);
	}

	/**
	 * Absolute-tolerance comparison used by the comparator, the parallel-face test and the march
	 * tie tests.
	 */
	private static boolean doubleEq(final double a, final double b, final double epsilon){
		return Math.abs(a-b) <= epsilon;
	}

	private static boolean doubleEq(final Double a, final Double b, final double epsilon){
		return Math.abs(a-b) <= epsilon;
	}

	//returns -1 as the special case of below first element,
	//divs.length-1 as the special case of above last element,
	//otherwise the index of the division at or below num
	private static int getUnclampedBoundIndex(final double[] array, 
			final double num,
			final double dir) {
		// d_comp treats values within EPSILON as equal, so a number that nearly matches a division
		// is reported as found.
		int res = theUtil.binarySearch(array, num, d_comp);

		//if not found then return -index-1
		if(res < 0){
			// The negative result is decoded as the insertion point, the index of the first
			// division above num, and one less is the cell containing num. With divisions
			// {0,1,2,3}: num 1.5 gives insertion point 2 and cell 1, num -0.5 gives -1, and num
			// 3.5 gives 3, the out-of-range markers.
			res = -res - 1;

			//we now have the location of the first element above us in array
			//but what we really want is the last element before us, so
			--res;
		}
		//on a division: bias by direction
		else{
			// On a division, a positive dir picks the cell starting there and a negative dir the
			// cell ending there: num 1.0 in {0,1,2,3} gives 1 for dir 1 and 0 for dir -1. Every
			// caller here passes 1, so a point on the last division gives length-1.
			if(dir < 0) {
				--res;
			}
		}

		return res;
	}

	private static int getClampedBoundIndex(final double[] array, 
			final double num){
		// Clamped to 0..length-2; with {0,1,2,3}, the upper bound 3.0 maps to 3 and is clamped to
		// cell 2, and anything below 0 maps to cell 0.
		int index = getUnclampedBoundIndex(array, num,1);

		if(index < 0) index = 0;
		else if(index > array.length - 2) index = array.length - 2;

		return index;
	}

	/**
	 * Intersects the line through origin along dir with the solid. A crossing of the surface adds
	 * one hit and a graze adds two, so entries and exits can be paired by the callers. Vertices
	 * are tested first, then edges, then whole faces. A face taken by a vertex hit is excluded
	 * from the edge and face tests, and a face touched by an edge hit is excluded from the face
	 * test.
	 */
	private static List<RayFaceIntersection> getRaySolidIntersections(
			final Point3d origin, final Vector3d dir, final Solid3D solid3d){
		final Set<Solid3D.Face> allFaces = Sets.fromArrayTHS(solid3d.getFaces());

		final List<RayFaceIntersection> hits = new ArrayList<RayFaceIntersection>(solid3d.getFaces().length);

		//first check the vertices
		final Solid3D.Vertex[] verts = solid3d.getVerts();
		for(int i = 0; i < verts.length; ++i){
			final Solid3D.Vertex vert = verts[i];
			if(Intersections.linePointIntersect(origin, dir, vert.getLocation(), EPSILON)){
				final RayFaceIntersection infoToAdd = new RayFaceIntersection();
				infoToAdd.d_intersection = vert.getLocation();
				// Any one face of the vertex serves as the hit's face; its rasterization is the
				// one the sweeps assign to the hit cell.
				infoToAdd.d_face = vert.getFaces().iterator().next();
				hits.add(infoToAdd);

				//if the faces around the vertex don't all face the same way
				//relative to the ray then the hit counts twice
				if(!allFacesInSameAlignmentWithRay(dir,vert.getFaces())){
					// Faces pointing both ways relative to the ray mean the line only grazes the
					// surface at this vertex, so the hit is added a second time to count as both
					// entry and exit.
					hits.add(infoToAdd);
				}

				//remove all the faces of vert
				for(final Solid3D.Face face : vert.getFaces()){
					// Removing the vertex's faces stops the edges and faces meeting there from
					// reporting the same crossing again.
					allFaces.remove(face);
				}

			}
		}

		// Copy of the remaining faces: edge hits remove faces only from this copy, while edge
		// eligibility is still judged against allFaces.
		Set<Solid3D.Face> missedFaces = new theHashSet<Solid3D.Face>(new PtrHasher(),allFaces);
		// then the edges
		final Solid3D.Edge[] edges = solid3d.getEdges();
		for(int i = 0; i < edges.length; ++i){
			final Solid3D.Edge e = edges[i];
			// Edges bordering a face already taken by a vertex hit are skipped.
			if(!allFaces.contains(e.getFace1()) ||
					!allFaces.contains(e.getFace2())) continue;
			final Point3d intersection = Intersections.lineLineSegIntersection(origin, dir, 
					e.getP1().getLocation(), e.getP2().getLocation(), e.getDirection(), EPSILON);
			if(intersection != null){
				final RayFaceIntersection infoToAdd = new RayFaceIntersection();
				infoToAdd.d_intersection = (Point3d)intersection.clone();
				infoToAdd.d_face = e.getFace1();
				hits.add(infoToAdd);
				// Same parity rule as for vertices, applied to the edge's two faces.
				if(!allFacesInSameAlignmentWithRay(dir,Arrays.asList(e.getFace1(),e.getFace2()))){
					hits.add(infoToAdd);
				}

				missedFaces.remove(e.getFace1());
				missedFaces.remove(e.getFace2());
			}
		}

		//finally get any faces that we never touched
		final Point3d res = new Point3d();
		for(final Solid3D.Face face : missedFaces){
			// res is reused across faces, which is why each hit stores a clone of it.
			if(Intersections.linePolyIntersection(
					res, origin, dir, face.getPlaneEquation(), face.getPoints())){
				final RayFaceIntersection infoToAdd = new RayFaceIntersection();
				infoToAdd.d_intersection = (Point3d)res.clone();
				infoToAdd.d_face = face;
				hits.add(infoToAdd);
			}
		}

		return hits;
	}

	/**
	 * True when all faces with a non-zero dot product share one sign against the ray. Faces within
	 * EPSILON of parallel to the ray are ignored, so an empty collection, or one with only
	 * parallel faces, also gives true. E.g. normals (1,0,0) and (-1,0,0) against XPOS give false.
	 */
	private static boolean allFacesInSameAlignmentWithRay(final Vector3d rayDir,
			final Collection<Solid3D.Face> faces){
		int positiveCount = 0;
		int negativeCount = 0;

		for(Solid3D.Face face : faces){
			double cosAngle = rayDir.dot(face.getNormal());
			if(doubleEq(cosAngle, 0, EPSILON)) continue;

			if(cosAngle < 0){
				if(positiveCount > 0) return false;
				++negativeCount;
			}else{
				if(negativeCount > 0) return false;
				++positiveCount;
			}
		}

		return true;
	}

	/**
	 * Per-cell record of the rasterization that owns the cell plus the others that also claimed
	 * it. It keeps each rasterization's own cell and potential-cell sets in step with this state,
	 * which is how removeCells later finds the cells to update.
	 */
	@SuppressWarnings("unused")
	private static class Cell<T2> {
		private IRasterization<? extends T2> d_currentRast;
		private List<IRasterization<? extends T2>> d_potentialRasts;

		/**
		 * The first claimant becomes the owner at once, and the index is registered with it.
		 */
		public Cell(final Point3i index, final IRasterization<? extends T2> currentRast){
			d_potentialRasts = new ArrayList<IRasterization<? extends T2>>(2);
			d_currentRast = currentRast;
			d_currentRast.addCell(index);
		}

		public IRasterization<? extends T2> getCurrentRast(){
			return d_currentRast;
		}

		/**
		 * Membership is by reference (==), not equals.
		 */
		private static <T3> boolean isInList(final List<T3> list, final T3 val){
			for(final T3 thatVal : list){ if(thatVal == val) return true; }
			return false;
		}

		private static <T3> void removeFromList(final List<T3> list, final T3 val){
			for(int i = 0; i < list.size(); ++i){
				final T3 test = list.get(i);
				if(test == val) {
					list.remove(i);
					return;
				}
			}
		}

		//pass in our index so we can swap ourselves out if necessary
		public void addRast(final Point3i index, final IRasterization<? extends T2> rast) {
			// A rasterization that already owns or is listed for this cell is ignored, so repeated
			// claims during one rasterize call do nothing.
			if(d_currentRast != rast && !isInList(d_potentialRasts, rast)){
				//lower priority value wins the cell
				int thisRastPriority = rast.getFragGenerator().getCellPriority();
				int currentRastPriority = d_currentRast.getFragGenerator().getCellPriority();
				// On takeover the old owner drops the index from its cells and records it as
				// potential, then the new owner registers it.
				if(thisRastPriority < currentRastPriority){
					//if we're higher priority then currently in 
					//system then move current to potential
					d_currentRast.removeCell(index);
					d_currentRast.addPotentialCell(index);
					d_potentialRasts.add(d_currentRast);

					//new guy is now in system
					rast.addCell(index);
					d_currentRast = rast;
				}else{
					rast.addPotentialCell(index);
					d_potentialRasts.add(rast);
				}
			}
		}

		//returns true if our cell list is empty
		//otherwise moves highest priority potential to cell list
		public boolean removeCurrentRast(final Point3i index) {
			// With no other claimant this returns true so CellList deletes the entry. The
			// departing rasterization's own sets are not touched here; removeCells clears it
			// afterwards.
			if(d_potentialRasts.isEmpty()){
				return true;
			}

			// The potential with the lowest priority value is promoted: the index moves from its
			// potential set to its cell set, and it leaves the list.
			final int potentialIndex = getHighestPriorityRast();
			final IRasterization<? extends T2> newCurrent = d_potentialRasts.get(potentialIndex);

			assert(newCurrent != null);

			//update stored d_cells of potential
			newCurrent.removePotentialCell(index);

			//add ourselves to new guys d_cells
			newCurrent.addCell(index);
			d_potentialRasts.remove(potentialIndex);
			d_currentRast = newCurrent;

			return false;
		}

		/**
		 * For non-owners only: drops the rasterization from the potential list by reference, and
		 * the cell keeps its owner.
		 */
		public void removePotentialRast(final IRasterization<? extends T2> rast){
			assert(rast != d_currentRast && d_currentRast != null);
			removeFromList(d_potentialRasts,rast);
		}

		/**
		 * Index of the potential with the lowest priority value, the first one found on ties, and
		 * the search stops at the first value of 0; e.g. priorities 3, 1, 1 pick index 1.
		 */
		private int getHighestPriorityRast(){
			assert(d_potentialRasts.size() > 0);
			int highestIndex = -1;
			int lowestPriority = Integer.MAX_VALUE;
			//linear search
			for(int i = 0; i < d_potentialRasts.size(); ++i){
				IRasterization<? extends T2> rast = d_potentialRasts.get(i);
				final int priorityVal = rast.getFragGenerator().getCellPriority();
				if(priorityVal == 0){
					return i;
				}
				if(priorityVal < lowestPriority){
					highestIndex = i;
					lowestPriority = priorityVal;
				}
			}

			return highestIndex;
		}
	}

	//this class is completely in charge of cell updates
	private class CellList{
		/**
		 * Keyed by Point3i value, so a freshly created index with the same coordinates finds the
		 * existing cell.
		 */
		private final Map<Point3i,Cell<T>> d_cells;

		public CellList(){
			d_cells = new HashMap<Point3i,Cell<T>>();
		}
		
		/**
		 * T[] is created reflectively from d_fragType, hence the unchecked casts; each fragment
		 * spans from its lower divisions to the next ones up.
		 */
		@SuppressWarnings("unchecked")
		public T[] getFrags(final Collection<? extends IRasterization<? extends T>> rasts, final boolean merge){
			if(merge){
				// Merged boxes hold inclusive index ranges such as x1..x2, so the upper bound is
				// the division at x2+1; e.g. x1=2 and x2=4 span d_xDiv[2] to d_xDiv[5]. cell.val
				// is cast back to the rasterization whose generator builds the fragment.
				Collection<? extends MergedCell> mergedCells = Raster3DMerger.mergeCells(rasts);
				T[] frags = (T[])Array.newInstance(d_fragType, mergedCells.size());
				int fragIndex = 0;
				for(MergedCell cell : mergedCells){
					frags[fragIndex++] = ((IRasterization<? extends T>)cell.val).getFragGenerator().generateFrag(
							d_xDiv[cell.x1], d_yDiv[cell.y1], d_zDiv[cell.z1],
							d_xDiv[cell.x2+1], d_yDiv[cell.y2+1], d_zDiv[cell.z2+1]);
				}
				return frags;
			}

			// The first pass sizes the array exactly, so the second pass fills it without gaps.
			int numCells = 0;
			for(IRasterization<? extends T> rast : rasts){
				numCells += rast.getCells() .size();
			}

			T[] frags = (T[])Array.newInstance(d_fragType, numCells);

			int fragIndex = 0;
			for(IRasterization<? extends T> rast : rasts){
				for(Point3i cell : rast.getCells()){
					frags[fragIndex++] = rast.getFragGenerator().generateFrag(
							d_xDiv[cell.x], d_yDiv[cell.y], d_zDiv[cell.z],
							d_xDiv[cell.x+1], d_yDiv[cell.y+1], d_zDiv[cell.z+1]);
				}
			}

			return frags;
		}

		/**
		 * Gathers each distinct owning rasterization once and then delegates; only owners
		 * contribute, so potential claims produce no fragments.
		 */
		@SuppressWarnings("unchecked")
		public T[] getFrags(final boolean merge) {
			//maintain a set of all rasterizations so we don't call for frag twice
			Set<IRasterization<? extends T>> rastSet = new theHashSet<IRasterization<? extends T>>(new PtrHasher());
			for(Map.Entry<Point3i,Cell<T>> cell : d_cells.entrySet()){
				rastSet.add(cell.getValue().getCurrentRast());
			}
			
			//let getFrags do actual frag packing
			return getFrags(rastSet,merge);			
		}

		/**
		 * Creates the cell on the first claim; later claims go through Cell.addRast to settle
		 * priority.
		 */
		public void addCell(final Point3i index,
				final IRasterization<? extends T> currentRast) {

			Cell<T> cell = d_cells.get(index);
			if(cell == null) {
				cell = new Cell<T>(index, currentRast);
				d_cells.put(index, cell);
			}else{
				cell.addRast(index,currentRast);
			}

		}

		/**
		 * Expects a Cell to exist for every index in rast's cell and potential-cell sets, as Cell
		 * maintains them.
		 */
		public void removeCells(final IRasterization<? extends T> rast){
			//remove all cells we're the current rast for
			for(Point3i cell : rast.getCells()){
				//if the potential rast list is empty then we're going to
				//remove the entry in d_cells
				if(d_cells.get(cell).removeCurrentRast(cell)){
					d_cells.remove(cell);
				}
			}
			//handle all potential entries
			for(Point3i cell : rast.getPotentialCells()){
				d_cells.get(cell).removePotentialRast(rast);
			}

			// rast.clear() runs last, after both loops have read its cell sets.
			rast.clear();
		}

		public void clear() {
			d_cells.clear();			
		}

	}


	/**
	 * One hit along a cast line: the point on the solid and a face used to look up the
	 * rasterization.
	 */
	private static class RayFaceIntersection{
		public Point3d d_intersection;
		public Solid3D.Face d_face;
	}
	
	
	/**
	 * Convex region bounded by the listed polygons; only its face planes are used, when clipping.
	 */
	private static class ConvexVolume{
		public final ConvexPolygon[] d_polys;
		public ConvexVolume(final ConvexPolygon[] polys){
			d_polys = polys;
		}
	}

	/**
	 * 2D line through two points, stored as Ax+By+C=0 with (A,B) a unit normal, so |Ax+By+C| is
	 * the true perpendicular distance. E.g. through (0,0) and (2,0): direction (1,0), normal
	 * (0,-1), C=0, and the point (1,3) is at distance 3.
	 */
	private static class Line2d{
		//equation of the line of form Ax+By+C = 0
		public final Vector3d d_eq;
		public Line2d(final double x1, final double y1, final double x2, final double y2){
			final Vector2d v = new Vector2d(x2-x1,y2-y1);
			v.normalize();
			//(a,b) is the unit normal of the direction
			final double a = v.y;
			final double b = -v.x;

			d_eq = new Vector3d(a,b,-(a*x1+b*y1));
		}
		public double distToPoint(final Point2d p){
			return Math.abs(p.x * d_eq.x + p.y * d_eq.y + d_eq.z);
		}
	}

	/**
	 * Decides, for one 2D projection of a segment, which of its two axes to step: march1 for the
	 * first axis and march2 for the second, with both true for a diagonal step.
	 */
	private static class MarchTester2D{
		public boolean march1;
		public boolean march2;
		private final Line2d d_line;
		private final double[] d_div1;
		private final double[] d_div2;
		public MarchTester2D(final Line2d line, final double[] div1, final double[] div2){
			d_div1 = div1;
			d_div2 = div2;
			d_line = line;
		}
		//aCur,bCur marks the box which we're coming from
		public void test(final boolean aMayMove, final boolean bMayMove, final int aCur, final int bCur, 
				final int aNext, final int bNext){
			// Finished axes cannot move, so a single free axis steps alone without any distance
			// test.
			if(!aMayMove && !bMayMove){
				march1 = march2 = false;
				return;
			}
			if(!aMayMove){
				march1 = false;
				march2 = true;
				return;
			}
			if(!bMayMove){
				march1 = true;
				march2 = false;
				return;
			}

			//else we have leeway in both axes, pick one based on center point
			//march along the direction which brings us closer to the line
			march1 = true;
			// First compares stepping a alone with the diagonal step. E.g. for a line of slope 1/3
			// from (0.5,0.5) with unit cells, from cell (0,0) the centre of (1,0) is 0.33 off
			// vertically and that of (1,1) is 0.67 off, so only a steps.
			march2 = false;
			final Point2d centerAAFirst = getCellCenter(aNext,bCur);
			final Point2d centerA = getCellCenter(aNext,bNext);
			final double distAAFirst = d_line.distToPoint(centerAAFirst);
			final double distA = d_line.distToPoint(centerA);
			// On a tie, a steps alone only when b would move downward.
			if(doubleEq(distAAFirst,distA,EPSILON)){
				//tie break on the b indices
				if(bCur > bNext) return;
			}else{
				//change a first
				if(distAAFirst < distA) return;
			}

			// Only the diagonal or b alone remain. The diagonal is kept when it is closer than
			// stepping b alone, or on a tie when a moves upward; otherwise march1 is cleared and
			// only b steps.
			march2 = true;
			final Point2d centerBBFirst = getCellCenter(aCur, bNext);
			final double distBBFirst = d_line.distToPoint(centerBBFirst);
			if(doubleEq(distA,distBBFirst,EPSILON)){
				//tie break on the a indices
				if(aNext > aCur) return;
			}else{
				//change both
				if(distA < distBBFirst) return;
			}

			march1 = false;
		}
		/**
		 * Centre of the cell at (first index, second index) in this projection; both indices must
		 * be below their division array's last index.
		 */
		private Point2d getCellCenter(final int aCur, final int bNext) {
			return new Point2d((d_div1[aCur] + d_div1[aCur+1])*0.5,
					(d_div2[bNext] + d_div2[bNext+1])*0.5);
		}
	}
	
	/**
	 * Combines three 2D testers so that an axis steps only when both projections containing it
	 * agree; e.g. x needs march1 from both XY and XZ.
	 */
	private static class MarchTester3D {
		private final MarchTester2D d_marchTesterXY;
		private final MarchTester2D d_marchTesterXZ;
		private final MarchTester2D d_marchTesterYZ;
		
		public MarchTester3D(final Point3d p1,
							 final Point3d p2,
							 final double[] xDiv,
							 final double[] yDiv,
							 final double[] zDiv){
			//need to create a line equation for each plane
			final Line2d XY = new Line2d(p1.x,p1.y,p2.x,p2.y);
			final Line2d XZ = new Line2d(p1.x,p1.z,p2.x,p2.z);
			final Line2d YZ = new Line2d(p1.y,p1.z,p2.y,p2.z);
			
			d_marchTesterXY = new MarchTester2D(XY,xDiv,yDiv);
			d_marchTesterXZ = new MarchTester2D(XZ,xDiv,zDiv);
			d_marchTesterYZ = new MarchTester2D(YZ,yDiv,zDiv);

		}

		
		/**
		 * Every tester is rerun on each step with the current cell and the candidate indices for
		 * its two axes.
		 */
		public void test(final boolean xMayMove, final boolean yMayMove, final boolean zMayMove,
						 final int xCur, final int yCur, final int zCur,
						 final int xNext, final int yNext, final int zNext){
			d_marchTesterXY.test(xMayMove,yMayMove,xCur,yCur,xNext,yNext);
			d_marchTesterXZ.test(xMayMove,zMayMove,xCur,zCur,xNext,zNext);
			d_marchTesterYZ.test(yMayMove,zMayMove,yCur,zCur,yNext,zNext);
		}

		public boolean marchX(){
			return d_marchTesterXY.march1 && d_marchTesterXZ.march1;
		}

		public boolean marchY(){
			return d_marchTesterXY.march2 && d_marchTesterYZ.march1;
		}

		public boolean marchZ(){
			return d_marchTesterXZ.march2 && d_marchTesterYZ.march2;
		}

	}

	
	/**
	 * One scanline fill: localx and localy are the fixed indices on the two other axes, and
	 * localZBegin..localZEnd is an inclusive range on the scan axis, empty when begin exceeds end.
	 */
	private class FillRange{
		public int localx, localy;
		public int localZBegin;
		public int localZEnd;
		public FillRange(final int localx, final int localy, final int localZBegin, final int localZEnd){
			this.localx = localx;
			this.localy = localy;
			this.localZBegin = localZBegin;
			this.localZEnd = localZEnd;
		}
	}
	
	//compares doubles equal within EPSILON
	static final theUtil.DoubleComparator d_comp = new theUtil.DoubleComparator(){
		// Used by the search in getUnclampedBoundIndex; e.g. 1.0000000001 compares equal to 1.0,
		// while 1.00001 sorts above it.
		public int compare(double p1, double p2){
			if(Raster3D.doubleEq(p1, p2, EPSILON)) return 0;
			return (p1 < p2) ? -1 : 1;
		}
	};
	
}
