/*
 * Writes the model's obstruction geometry as a text file with an appearance section followed by a
 * face section. writeFile flattens the geometry, splits it into quads and triangles, and gives
 * each distinct surface-and-color pair an index through getColors, numbering quads first and then
 * triangles. writeAppearances lists those pairs in index order, and writePrims writes each face as
 * four points followed by its appearance index. The nested Appearance class is the map key shared
 * by these steps, so the key built while writing a face must equal the one built while indexing
 * it.
 */
package eltabex.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.texture.TextureInfo;
import eltabex.geom.Geometry;
import eltabex.geom.Polygon;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;
import eltabex.geom.Triangle;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

/**
 * Class for writing EltaBex model as a GE1 file.
 */
public class GE1File {
    
    /**
     * Writes out the PyroMod as a GE1 file.
     * 
     * @param fileName The file name where it writes the GE1 file.
     * @param mod The PyroMod data structure to write.
     * @return True if data written successfully, False otherwise.
     * @throws IOException If we encounter I/O problems.
     */
    public static boolean writeFile(String fileName, PyroMod mod) throws IOException {
        System.out.println("Writing GE1 File...");
        
        // start timing
        long start = System.nanoTime();
        
        // get geometry
        Geometry geom = new Geometry();
        // Fills the empty Geometry with the primitives of every obstruction, which the exploded
        // copy then exposes by primitive class.
        mod.getObstructions().getGeometry(geom);
        geom.explode(); // ... exploded geometry is simplest to reason about

        // get geometry by primitive type
        Collection<Quad> quads = geom.get(Quad.class);
        Collection<Triangle> tris = geom.get(Triangle.class);
        System.out.println(String.format("   %d faces", quads.size() + tris.size()));

        // determine all appearances required for rendering in a 
        // consistently ordered collection
        Map<Appearance, Integer> appearances = new HashMap<>();
        // getColors returns the next unused index, so the triangle pass continues the numbering;
        // three distinct quad appearances get 0, 1 and 2, and the first new triangle appearance
        // gets 3, keeping indices contiguous from 0.
        int basePrim = getColors(quads, appearances, 0);
        getColors(tris, appearances, basePrim);
        System.out.println(String.format("   %d appearances", appearances.size()));

        // create printwriter to write to GE1 file
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
        try {

        writeAppearances(out, appearances);

        // then write polygons
        out.println("[FACES]");
        // The face count must equal the number of face lines written by the two writePrims calls
        // below, one line per quad or triangle.
        out.println((quads.size() + tris.size()));

        writePrims(out, quads, appearances, 4);
        writePrims(out, tris, appearances, 3);

        } finally {
            out.close();
        }
        // PrintWriter does not throw on write failures, so checkError is the only signal that the
        // output failed; in that case no timing is printed.
        if (out.checkError()) {
            return false;
        }
        
        // get ending time
        long end = System.nanoTime();
        // Converts elapsed nanoseconds to milliseconds, so 2,500,000 ns prints as 2.5.
        double time = ((double)(end - start)) / 1e6;
        System.out.println("GE1 Written in " + time + " ms");
        
        return true;
    }
    
    private static void writeAppearances(PrintWriter out, Map<Appearance, Integer> appearances) {
        Unit lengthUnit = SIUS.getInstance().getLengthUnit();
        
        // appearance array is in order
        Appearance[] sortedAppearances = new Appearance[appearances.size()];
        // Indices from getColors run from 0 to size minus 1 with no gaps or repeats, so every
        // array slot is filled exactly once.
        for (Appearance a : appearances.keySet()) {
            sortedAppearances[appearances.get(a)] = a;
        }
        
        // then write appearances
        out.println("[APPEARANCE]");
        out.println(sortedAppearances.length);
        float[] col = new float[4];
        for (int i = 0; i < sortedAppearances.length; i++) {
            Appearance a = sortedAppearances[i];

            Surface s = a.d_surf;
            Color c = a.d_color;
            
            // readable summary
            out.println(a.toString());
            
            // Without a surface there is no texture, so width and height stay 0.0 and the texture
            // id line is written empty.
            TextureInfo t = null;
            if (s != null) {
                t = s.getTextureInfo();
            }
            
            double w, h;
            String tid;
            w = h = 0.0;
            tid = "";
            if (t != null) {
                w = t.getWidth().getValue(lengthUnit);
                h = t.getHeight().getValue(lengthUnit);
                tid = t.getTexID();
            }
            
            // getComponents fills red, green, blue and alpha as floats from 0 to 1, so alpha is at
            // col[3].
            c.getComponents(col);
            
            // Alpha is written only for translucent colors, so opaque appearances have six numbers
            // on the line and translucent ones have seven.
            if (col[3] < 1.0f) {
                out.printf("%d %f %f %f %f %f %f\n", i, col[0], col[1], col[2], w, h, col[3]);
            } else {
                out.printf("%d %f %f %f %f %f\n", i, col[0], col[1], col[2], w, h);
            }
            out.println(tid);
        }
    }

    private static void writePrims(PrintWriter out, Collection<? extends Polygon> ps, Map<Appearance, Integer> appearances, int primType) {
        int numPrims = 4;

        // faces always have four points; repeat the last one to pad smaller primitives
        int extra = numPrims - primType + 1;
        // A primType of 5 or more gives no padding count, and the method returns without writing
        // anything.
        if (extra <= 0) return;
        int nmp1 = primType - 1;
        
        for (Polygon p : ps) {
            Point3d[] pts = p.getPoints();
            assert(pts.length == primType);
            for (int i = 0; i < nmp1; i++) {
                Point3d pt = pts[i];
                out.printf("%f %f %f ", pt.x, pt.y, pt.z);
            }
            Point3d pt = pts[nmp1];
            for (int i = 0; i < extra; i++) {
                out.printf("%f %f %f ", pt.x, pt.y, pt.z);
            }

            // Rebuilds the same key that getColors built for this polygon, so the lookup finds the
            // index assigned earlier.
            Appearance a = new Appearance(p.getProps().d_surf, getColor(p));
            Integer colIdx = appearances.get(a);
            assert colIdx != null;
            out.println(colIdx);
        }
    }

    private static int getColors(Collection<? extends Polygon> ps, Map<Appearance, Integer> appearances, int nextIdx) {
        for (Polygon p : ps) {
            Appearance a = new Appearance(p.getProps().d_surf, getColor(p));
            Integer colidx = appearances.get(a);
            // A repeated appearance keeps the index from its first occurrence, and nextIdx
            // advances only for new ones.
            if (colidx == null) {
                appearances.put(a, nextIdx++);
            }
        }
        return nextIdx;
    }

    /**
     * A color set on the primitive takes precedence over its surface color. When neither is set,
     * the default surface color is used.
     */
    private static Color getColor(Polygon p) {
        PrimProps pp = p.getProps();
        if (pp.d_color != null) return pp.d_color;
        if (pp.d_surf != null) return pp.d_surf.getColor();
        
        // Used when the primitive has neither its own color nor a surface.
        return FDS5Const.DEF_SURF_COLOR;
    }
    
    private static class Appearance {
        
        public final Surface d_surf;
        public final Color d_color;
        
        public Appearance(Surface s, Color c) {
            d_surf = s;
            d_color = c;
        }
        
        @Override
        public int hashCode() {
            // Null fields add 0, which keeps the hash consistent with equals, where two nulls are
            // treated as equal.
            return (d_surf == null ? 0 : d_surf.hashCode()) + (d_color == null ? 0 : d_color.hashCode());
        }
        
        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof Appearance)) return false;
            
            Appearance a = (Appearance) o;
            
            boolean surfEquals, colorEquals;
            surfEquals = colorEquals = false;
            
            // A null field matches only another null field, and a non-null field is compared with
            // equals.
            if (d_surf != null && a.d_surf != null) {
                surfEquals = d_surf.equals(a.d_surf);
            } else if (d_surf == null && a.d_surf == null) {
                surfEquals = true;
            }
            if (d_color != null && a.d_color != null) {
                colorEquals = d_color.equals(a.d_color);
            } else if (d_color == null && a.d_color == null) {
                colorEquals = true;
            }
            
            return surfEquals && colorEquals;
        }
        
        @Override
        public String toString() {
            String surfID, colorID;
            // Missing parts print as empty text, so a red color with no surface gives
            // Appearance[,r=255,g=0,b=0,a=255].
            surfID = d_surf != null ? d_surf.getName() : "";
            colorID = (d_color != null ?
                    String.format("r=%d,g=%d,b=%d,a=%d", 
                    d_color.getRed(),
                    d_color.getGreen(),
                    d_color.getBlue(),
                    d_color.getAlpha()) : "");
            
            return String.format("Appearance[%s,%s]", surfID, colorID);
        }
    }
}
