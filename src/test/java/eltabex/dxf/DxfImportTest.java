/*
 * Checks DXF import and background drawing on a small DXF written on the fly. writePlan builds a
 * closed four-vertex polyline on layer WALLS and a 3DFACE on layer FURN. The first test converts
 * each layer's entities with Dxf2Fds into one FDSComposite. ImportDXFTask then attaches that
 * composite to the model's obstructions, and the test inspects the groups, walls and faces under
 * it. The other tests render the same file to an image and check that a non-DXF file is rejected.
 */
package eltabex.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfException;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.image.DxfImageProvider2D;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSConvexPoly;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Wall;
import eltabex.io.ImportDXFTask;

public class DxfImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startApp() {
        if (EltaBex.getApp() == null)
            new EltaBex();
    }

    /** A closed polyline of walls on layer WALLS (red), a 3DFACE on layer FURN. */
    private File writePlan() throws Exception {
        // Group codes come in code/value line pairs. Layer WALLS has colour index 1 and layer FURN
        // has colour index 3, and the wall colour is later checked as Color.RED.
        File f = tmp.newFile("plan.dxf");
        Files.write(f.toPath(), String.join("\n",
            "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LAYER",
            "0", "LAYER", "2", "WALLS", "62", "1", "6", "CONTINUOUS",
            "0", "LAYER", "2", "FURN", "62", "3", "6", "CONTINUOUS", "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "POLYLINE", "8", "WALLS", "66", "1", "70", "1",
            "0", "VERTEX", "8", "WALLS", "10", "0", "20", "0",
            "0", "VERTEX", "8", "WALLS", "10", "400", "20", "0",
            "0", "VERTEX", "8", "WALLS", "10", "400", "20", "300",
            "0", "VERTEX", "8", "WALLS", "10", "0", "20", "300", "0", "SEQEND",
            "0", "3DFACE", "8", "FURN", "10", "100", "20", "100", "30", "0", "11", "200", "21", "100", "31", "0",
            "12", "200", "22", "200", "32", "50", "13", "100", "23", "200", "33", "50",
            "0", "ENDSEC", "0", "EOF", "").getBytes("ISO-8859-1"));
        return f;
    }

    private static List<FDSObject> children(FDSComposite c) {
        List<FDSObject> ret = new ArrayList<FDSObject>();
        for (FDSObject o : c)
            ret.add(o);
        return ret;
    }

    @Test
    public void importsLayersAsGroupsOfWallsAndObstructions() throws Exception {
        DxfFile dxf = new DxfFile(writePlan().getPath());
        Settings prefs = new Settings();
        // The background image is turned off, so the import adds geometry only.
        prefs.set(Settings.ADD_BG_IMAGE, Boolean.FALSE);
        FDSComposite root = new FDSComposite("plan.dxf");
        Dxf2Fds cvt = new Dxf2Fds(prefs, root);
        Layers layers = new Layers(dxf.getEntities().getModelSpaceEntitySet());
        // Each layer is registered with the converter before its entities are converted, so they
        // land in that layer's group.
        for (String layer : layers.getLayers()) {
            cvt.ep().addLayer(layer);
            for (DxfEntity e : layers.getEntities(layer))
                e.convert(cvt, dxf, null);
        }
        PyroMod mod = EltaBex.getApp().getMediator();
        // The import task attaches the converted tree to the model, which the assertSame on root's
        // parent checks.
        new ImportDXFTask(mod, root, null, prefs).run();

        assertSame(mod.getObstructions(), root.getParent());
        List<FDSObject> groups = children(root);
        assertEquals(2, groups.size());
        assertEquals("FURN", groups.get(0).getName());
        assertEquals("WALLS", groups.get(1).getName());

        // Points are read back in the source length unit, so the coordinates compare with the
        // drawing's own numbers.
        Unit u = prefs.getUnitVal(Settings.SRC_LENGTH_UNIT);
        // The WALLS group holds one composite for the polyline, and its four children are the
        // walls.
        List<FDSObject> walls = children((FDSComposite) children((FDSComposite) groups.get(1)).get(0));
        // A closed four-vertex outline gives four walls. The second runs from (400,0) to
        // (400,300), and the fourth ends back at (0,0).
        assertEquals(4, walls.size());
        Wall w = (Wall) walls.get(1);
        assertEquals(new Point2d(400, 0), w.getStartPoint().getP2dValue(u));
        assertEquals(new Point2d(400, 300), w.getEndPoint().getP2dValue(u));
        assertEquals(new Point2d(0, 0), ((Wall) walls.get(3)).getEndPoint().getP2dValue(u));
        assertEquals(Color.RED, w.getColor());

        List<FDSObject> faces = children((FDSComposite) groups.get(0));
        // The one 3DFACE is expected to yield two polygons, with the second one's point 1 at the
        // corner (200,200,50).
        assertEquals(2, faces.size());
        Point3d corner = ((FDSConvexPoly) faces.get(1)).getPoint(1).getPoint3dValue(u);
        assertTrue(corner.toString(), new Point3d(200, 200, 50).epsilonEquals(corner, 1e-9));
    }

    @Test
    public void drawsTheDrawingAsABackgroundImage() throws Exception {
        DxfImageProvider2D prov = new DxfImageProvider2D(writePlan().getPath());
        // The drawing is rendered on a black background at the resolution ImageUtil prefers for
        // its bounds.
        BufferedImage img = ImageUtil.toImage(prov, Color.BLACK, ImageUtil.getPreferredRes(prov.getBounds()));
        int w = img.getWidth(), h = img.getHeight();
        // The drawing's y = 0 edge lands on the image's bottom row, where the red component must
        // be set.
        assertTrue((img.getRGB(w / 2, h - 1) & 0xff0000) != 0); // the red wall along y = 0
        // The centre pixel must stay the black background once alpha is masked off.
        assertEquals(0, img.getRGB(w / 2, h / 2) & 0xffffff);
    }

    @Test(expected = DxfException.class)
    public void refusesAFileThatIsNoDxf() throws Exception {
        File f = tmp.newFile("notes.dxf");
        // A file named .dxf whose content is plain text must make the provider's constructor throw
        // DxfException.
        Files.write(f.toPath(), "a shopping list\nnot a drawing\n".getBytes("ISO-8859-1"));
        new DxfImageProvider2D(f.getPath());
    }
}
