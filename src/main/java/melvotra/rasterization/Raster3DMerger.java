/*
 * Groups rasterizations whose cells are adjacent by passing each one's cell collection to
 * AdjacencyMerger.mergeCells3. Two rasterizations may merge only when their frag generators agree.
 */
package melvotra.rasterization;

import java.util.Collection;
import java.util.Map;

import javax.vecmath.Point3i;

import melvotra.util.AdjacencyMerger;
import melvotra.util.MergedCell;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

public class Raster3DMerger {

    public static <T> Collection<MergedCell<IRasterization<? extends T>>> mergeCells( Collection<? extends IRasterization<? extends T>> colGens ) {

        // The map uses a PtrHasher rather than the rasterizations' own equals and hashCode.
        Map<IRasterization<? extends T>, Collection<Point3i>> map = new theHashMap<IRasterization<? extends T>, Collection<Point3i>>(new PtrHasher<IRasterization<? extends T>>());

        for (IRasterization<? extends T> gen : colGens) {
            map.put( gen, gen.getCells() );
        }

        return AdjacencyMerger.mergeCells3(map, new AdjacencyMerger.IMergeQuery<IRasterization<? extends T>>() {
            @Override
            public boolean canMerge(IRasterization<? extends T> a, IRasterization<? extends T> b) {

                // The check is directional: a's generator is asked about b's.
                return a.getFragGenerator().canMerge(b.getFragGenerator());
            }});
    }
}
