package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

import javax.vecmath.Point3i;

/**
 * Merges adjacent objects into lists of merged cells.
 * 
 *
 */
public class AdjacencyMerger {
	public static interface IMergeQuery<T> {
		/**
		 * Returns whether two objects can be merged into the same cell
		 * 
		 * @param a the first object
		 * @param b the second object
		 * @return true if the two objects can be merged
		 */
		public boolean canMerge(T a, T b);
	}

	/**
	 * Merges a list of 1D objects
	 * 
	 * @param <T> the return type of the objects being merged
	 * @param cells 1D array of objects to be merged
	 * @param mergeQuery callback interface to check if two objects can be merged
	 * @return the merged cells
	 */
    public static <T> Collection<MergedCell<T>> mergeCells(T[] cells, IMergeQuery<T> mergeQuery) {
        // Each element becomes a one-cell box at x = index, with y and z fixed at 0. Example: {A,
        // A, B}, with canMerge true only for equal values, gives two cells: x 0..1 holding A and x
        // 2 holding B.
        Collection<MergedCell<T>> mcList = new ArrayList<MergedCell<T>>();
        for (int i = 0; i < cells.length; i++)
        {
            T val = cells[i];
            mcList.add(new MergedCell<T>(val, i, i, 0, 0, 0, 0));
        }
        return mergeCells(mcList, mergeQuery);
    }

	/**
	 * Merges a list of 2D objects
	 * 
	 * @param <T> the return type of the objects being merged
	 * @param cells 2D array of objects to be merged
	 * @param mergeQuery callback interface to check if two objects can be merged
	 * @return the merged cells
	 */
    public static <T> Collection<MergedCell<T>> mergeCells(T[][] cells, IMergeQuery<T> mergeQuery) {
        // The outer index is y and the inner index is x, with z at 0. Rows may differ in length
        // because each row's own length is used.
        Collection<MergedCell<T>> mcList = new ArrayList<MergedCell<T>>();
        for (int y = 0; y < cells.length; y++)
            for (int x = 0; x < cells[y].length; x++) {
                T val = cells[y][x];
                mcList.add(new MergedCell<T>(val,x,x,y,y,0,0));
            }
        return mergeCells(mcList, mergeQuery);
    }

	/**
	 * Merges a list of 3D objects
	 * 
	 * @param <T> the return type of the objects being merged
	 * @param cells 3D array of objects to be merged
	 * @param mergeQuery callback interface to check if two objects can be merged
	 * @return the merged cells
	 */
    public static <T> Collection<MergedCell<T>> mergeCells(T[][][] cells, IMergeQuery<T> mergeQuery) {
        // Indices are read as [z][y][x]. Every element, null included, becomes a one-cell box.
        Collection<MergedCell<T>> mcList = new ArrayList<MergedCell<T>>();
        for (int z = 0; z < cells.length; z++)
            for (int y = 0; y < cells[z].length; y++)
                for (int x = 0; x < cells[z][y].length; x++) {
                    T val = cells[z][y][x];
                    mcList.add(new MergedCell<T>(val,x,x,y,y,z,z));
                }
        return mergeCells(mcList, mergeQuery);
    }

	/**
	 * Merges a list of sparse 3D objects
	 * 
	 * @param <T> the return type of the objects being merged
	 * @param cells sparse 3D array of objects to be merged
	 * @param mergeQuery callback interface to check if two objects can be merged
	 * @return the merged cells
	 */
    public static <T> Collection<MergedCell<T>> mergeCells2(Map<Point3i,T> cells, IMergeQuery<T> mergeQuery) {
        // Only the map's points become cells, so gaps between points are never filled and they
        // split runs.
        Collection<MergedCell<T>> mcList = new ArrayList<MergedCell<T>>();
        for (Map.Entry<Point3i, T> entry : cells.entrySet())
        {
            Point3i pt = entry.getKey();
            T val = entry.getValue();
            mcList.add(new MergedCell<T>(val, pt.x, pt.x, pt.y, pt.y, pt.z, pt.z));
        }
        return mergeCells(mcList, mergeQuery);
    }

	/**
	 * Merges a list of sparse 3D objects, represented as sets of coordinates.  Allows fast
	 * merging of mostly empty cells.
	 * 
	 * @param <T> the return type of the objects being merged
	 * @param cells sparse 3D array of objects to be merged
	 * @param mergeQuery callback interface to check if two objects can be merged
	 * @return the merged cells
	 */
    public static <T> Collection<MergedCell<T>> mergeCells3(Map<T, Collection<Point3i>> cells, IMergeQuery<T> mergeQuery) {
        // One value may cover many points. A point listed under two values gives two cells at the
        // same coordinate, and the first pass keeps only one of them.
        Collection<MergedCell<T>> mcList = new ArrayList<MergedCell<T>>();
        for (Map.Entry<T, Collection<Point3i>> entry : cells.entrySet()) {
        	T val = entry.getKey();
        	for (Point3i pt : entry.getValue()) {
                mcList.add(new MergedCell<T>(val, pt.x, pt.x, pt.y, pt.y, pt.z, pt.z));
        	}
        }
        return mergeCells(mcList, mergeQuery);
    }

    //takes a list of objects arranged in the merged cells sets of 1D, 2D or 3D objects
    private static <T> Collection<MergedCell<T>> mergeCells(Collection<MergedCell<T>> cells, IMergeQuery<T> mergeQuery) {
    	//first merge along z
        Collection<MergedCell<T>> mcList = mergeCells(cells, new PointComp<T>(), new ZRunComp<T>(), new ZRunMerger<T>(), mergeQuery);
        
        //second merge along x 
        mcList = mergeCells(mcList, null, new XZRunComp<T>(), new XZRunMerger<T>(), mergeQuery);
        
        //finally merge along y
        mcList = mergeCells(mcList, null, null, new XYZRunMerger<T>(), mergeQuery);
        return mcList;
    }

    /**
     * Each pass merges consecutive array entries only, so the presort or the previous pass's
     * postsort must put mergeable neighbours next to each other. PointComp groups each (y, x)
     * column in z order. ZRunComp groups equal y, z start and z length in x order. XZRunComp
     * groups equal x range and z range in y order.
     */
    private static <T> Collection<MergedCell<T>> mergeCells(Collection<MergedCell<T>> mergedCellsList, Comparator<MergedCell<T>> presort,
            Comparator<MergedCell<T>> postsort, Merger<T> merger,
            IMergeQuery<T> mergeQuery) {
        // A TreeSet drops entries its comparator calls equal, so cells sharing a coordinate
        // collapse to one here.
        if (presort != null) {
            Collection<MergedCell<T>> sorted = new TreeSet<MergedCell<T>>(presort);
            sorted.addAll(mergedCellsList);
            mergedCellsList = sorted;
        }
        MergedCell<T>[] array = mergedCellsList.toArray(new MergedCell[mergedCellsList.size()]);
        
        // Without a postsort the output keeps merge order, and the last pass relies on that.
        Collection<MergedCell<T>> mergedList = postsort != null ? new TreeSet<MergedCell<T>>(postsort) : new ArrayList<MergedCell<T>>();
        int i = 0;
        while (i < array.length) {
            MergedCell<T> cell = array[i];
            // init builds a new cell, so merge changes only that copy and the input cells keep
            // their extents.
            MergedCell<T> mergedCell = merger.init(cell);
            int j = i + 1;
            while (j < array.length) {
                MergedCell<T> cell2 = array[j];
                // A run grows only while each next cell can merge with the run's first cell. The
                // merged cell keeps that first cell's value.
                if (merger.areCellsAdjacent(mergedCell, cell2) && mergeQuery.canMerge(cell.val, cell2.val)) {
                    mergedCell = merger.merge(mergedCell, cell2);
                    j++;
                } else
                    break;
            }
            mergedList.add(mergedCell);
            // Resuming at j puts each input cell in exactly one output cell.
            i = j;
        }
        return mergedList;
    }

    private static class PointComp<T> implements Comparator<MergedCell<T>> {
        public int compare(MergedCell<T> o1, MergedCell<T> o2) {
            // The comparators subtract coordinates, so coordinate differences must fit in an int.
            int c = o1.y1 - o2.y1;
            if (c != 0) {
                return c;
            }
            c = o1.x1 - o2.x1;
            if (c != 0) {
                return c;
            }
            return o1.z1 - o2.z1;
        }
    }

    private static class ZRunComp<T> implements Comparator<MergedCell<T>> {
        public int compare(MergedCell<T> o1, MergedCell<T> o2) {
            int c = o1.y1 - o2.y1;
            if (c != 0) {
                return c;
            }
            c = o1.z1 - o2.z1;
            if (c != 0) {
                return c;
            }
            // Run length is z2 - z1 + 1. Runs starting at the same z but with different lengths
            // must sort apart, because the x pass joins only equal z ranges.
            c = o1.z2 - o1.z1 + 1 - (o2.z2 - o2.z1 + 1);
            if (c != 0) {
                return c;
            }
            return o1.x1 - o2.x1;
        }
    }

    private static class XZRunComp<T> implements Comparator<MergedCell<T>> {
        public int compare(MergedCell<T> o1, MergedCell<T> o2) {
            int c = o1.x1 - o2.x1;
            if (c != 0) {
                return c;
            }
            // The same holds for x ranges: the y pass joins only boxes with identical x and z
            // ranges.
            c = o1.x2 - o1.x1 + 1 - (o2.x2 - o2.x1 + 1);
            if (c != 0) {
                return c;
            }
            c = o1.z1 - o2.z1;
            if (c != 0) {
                return c;
            }
            c = o1.z2 - o1.z1 + 1 - (o2.z2 - o2.z1 + 1);
            if (c != 0) {
                return c;
            }
            return o1.y1 - o2.y1;
        }
    }

    private interface Merger<T> {
        public boolean areCellsAdjacent(MergedCell<T> mc, MergedCell<T> mc2);

        public MergedCell<T> init(MergedCell<T> mc);

        public MergedCell<T> merge(MergedCell<T> mc, MergedCell<T> mc2);
    }

    private static class ZRunMerger<T> implements Merger<T> {
        public boolean areCellsAdjacent(MergedCell<T> c1, MergedCell<T> c2) {
            // Adjacent means the same column with c2 one past the run's current end. For example,
            // a run at z 2..4 takes a cell at z 5.
            return c1.x1 == c2.x1 && c1.y1 == c2.y1 && c1.z2 == c2.z1 - 1;
        }

        public MergedCell<T> init(MergedCell<T> mc) {
            return new MergedCell<T>(mc.val, mc.x1, mc.x1, mc.y1, mc.y1, mc.z1, mc.z1);
        }

        public MergedCell<T> merge(MergedCell<T> c1, MergedCell<T> c2) {
            // Only the far end moves; the run's start and value stay.
            c1.z2 = c2.z1;
            return c1;
        }
    }

    private static class XZRunMerger<T> implements Merger<T> {
        public boolean areCellsAdjacent(MergedCell<T> c1, MergedCell<T> c2) {
            // Both z ends must match so the joined box stays a rectangle. For example, x 0..1
            // spanning z 0..3 joins a cell at x 2 only if that cell also spans z 0..3.
            return c1.y1 == c2.y1 && c1.z1 == c2.z1 && c1.z2 == c2.z2 && c1.x2 == c2.x1 - 1;
        }

        public MergedCell<T> init(MergedCell<T> mc) {
            return new MergedCell<T>(mc.val, mc.x1, mc.x1, mc.y1, mc.y1, mc.z1, mc.z2);
        }

        public MergedCell<T> merge(MergedCell<T> c1, MergedCell<T> c2) {
            c1.x2 = c2.x1;
            return c1;
        }
    }

    private static class XYZRunMerger<T> implements Merger<T> {
        public boolean areCellsAdjacent(MergedCell<T> c1, MergedCell<T> c2) {
            return c1.x1 == c2.x1 && c1.x2 == c2.x2 && c1.z1 == c2.z1 && c1.z2 == c2.z2 && c1.y2 == c2.y1 - 1;
        }

        public MergedCell<T> init(MergedCell<T> mc) {
            // y1 is used for both y ends because earlier passes leave every box one cell tall in
            // y.
            return new MergedCell<T>(mc.val, mc.x1, mc.x2, mc.y1, mc.y1, mc.z1, mc.z2);
        }

        public MergedCell<T> merge(MergedCell<T> c1, MergedCell<T> c2) {
            c1.y2 = c2.y1;
            return c1;
        }
    }
}
