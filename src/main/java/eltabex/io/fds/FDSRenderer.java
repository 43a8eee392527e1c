/*
 * Gathers the model's FDS-enabled objects, works out which objects outside that set they depend
 * on, and passes both to a subclass that writes the actual text or file. Public entry points
 * either collect objects from the model or take a caller's collection, then compute a dependency
 * snapshot before calling an abstract render method. The only shared state is the model. Static
 * helpers write records, a SmokeView ini file, GE1 files, textures and file copies, and clean up
 * CHID and title strings.
 */
package eltabex.io.fds;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.io.GE1File;

import melvotra.io.StringPrintWriter;
import melvotra.util.FilteredCollection;

public abstract class FDSRenderer {
    private final PyroMod d_model;

    /**
     * Builds the object list in a fixed order: sim parameters, misc objects, grids, species by
     * name, the active reaction, devices, then outputs and measurement stats. The renderers
     * receive objects in this order, and only objects that pass FDSEnabledFilter are returned.
     */
    private Collection<IPyroObject> collectPyroObjects() {
        Collection<IPyroObject> retval = new ArrayList<IPyroObject>();

        // sim
        retval.add(d_model.getSimParams());

        // misc
        retval.addAll(d_model.getFDSObjectManager().toCollection());

        // extra and required
        retval.addAll(d_model.getGridManager().toCollection());
        retval.addAll(d_model.getExSpecList().sortByName());
        Reaction reac = d_model.getReactions().getActiveReaction();
        // There may be no active reaction, so nothing is added in that case rather than a null
        // element.
        if (reac != null) {
            retval.add(reac);
        }
        retval.addAll(d_model.getDevices().sortByName());
        retval.add(d_model.getBoundaryOutput());
        retval.add(d_model.getPlot3d());
        // Each output list container is added just before its own members.
        retval.add(d_model.getIsofList());
        retval.addAll(d_model.getIsofList().toCollection());
        retval.add(d_model.getProfList());
        retval.addAll(d_model.getProfList().sortByName());
        retval.add(d_model.getSlcfList());
        retval.addAll(d_model.getSlcfList().sortByName());
        retval.addAll(d_model.getMsrStatMgr().toCollection());

        // filter...
        return new FilteredCollection<IPyroObject>(retval, IPyroObject.class,
                new FDSEnabledFilter());
    }

    /**
     * dependedOn describes objects referred to by objs but not contained in it, as produced by
     * collectDependedOns.
     */
    protected abstract void renderObjects(PrintWriter out, FDSRenderProps fmtProps,
            Collection<? extends IPyroObject> objs, DepSnapshot dependedOn);

    /**
     * Receives the File built from the caller's path plus the same snapshot that renderObjects
     * gets.
     */
    protected abstract void renderFileForVersion(File file, FDSRenderProps fmtProps,
            Collection<? extends IPyroObject> objs, DepSnapshot dependedOn) throws IOException;

    protected FDSRenderer(PyroMod model) {
        d_model = model;
    }

    protected PyroMod getModel() {
        return d_model;
    }

    /** Renders the given model to a file */
    public void renderFile(String path, FDSRenderProps fmtProps) throws IOException {
        // Renders every enabled model object, using the same collection that renderAllObjects
        // uses.
        Collection<IPyroObject> objs = collectPyroObjects();
        renderFile(path, fmtProps, objs);
    }

    public void renderFile(String path, FDSRenderProps fmtProps, Collection<? extends IPyroObject> objs)
            throws IOException {
        // The snapshot is computed from exactly the objects being rendered, so a caller-supplied
        // subset gets its own dependencies.
        DepSnapshot dependedOn = collectDependedOns(objs);
        File file = new File(path);
        renderFileForVersion(file, fmtProps, objs, dependedOn);
    }

    public String renderAllObjects(FDSRenderProps fmtProps) {
        Collection<IPyroObject> objs = collectPyroObjects();
        return renderObjects(fmtProps, objs);
    }

    public String renderObjects(FDSRenderProps fmtProps, Collection<? extends IPyroObject> objs) {
        // collect depended-ons
        DepSnapshot dependedOn = collectDependedOns(objs);

        // *** render
        StringPrintWriter buf = new StringPrintWriter(1024);
        // Output goes to an in-memory writer, so the result is the full rendered text as one
        // string.
        renderObjects(buf, fmtProps, objs, dependedOn);
        return buf.toString();
    }

    /**
     * The snapshot first records dependencies for all of objs. Members of objs are then removed
     * from the depended-on set and from the reverse-map keys, so what remains concerns only
     * objects outside the collection.
     */
    private static DepSnapshot collectDependedOns(Collection<? extends IPyroObject> objs) {
        DepSnapshot dependedOn = new DepSnapshot(6);
        dependedOn.take(objs);
        dependedOn.getAllDependedOn().removeAll(objs);
        dependedOn.getReverseMap().keySet().removeAll(objs);
        return dependedOn;
    }

    //
    // Helpers (Static)
    //

    public static void writeRecords(PrintWriter out, FDSRenderProps fmtProps, FDSRenderRecord... records) {
        // Records are written in argument order, and each one ends with the newline from fmtProps.
        for (FDSRenderRecord rec : records) {
            rec.renderRecord(out, fmtProps);
        }
    }

    public static void writeRecords(PrintWriter out, FDSRenderProps fmtProps,
            Collection<FDSRenderRecord> records) {
        for (FDSRenderRecord rec : records) {
            rec.renderRecord(out, fmtProps);
        }
    }

    /**
     * The GE1 file is named baseCHID inside renderDir, and the result of GE1File.writeFile is
     * returned unchanged.
     */
    protected static boolean writeGE1(File renderDir, String baseCHID, PyroMod model) throws IOException {
        File file = new File(renderDir, baseCHID);
        return GE1File.writeFile(file.getAbsolutePath(), model);
    }

    protected static void writeSmokeViewIni(File renderDir, String baseCHID, boolean blockLocationSet)
            throws IOException {
        // FileWriter replaces any existing file. Each preference is written as a key line followed
        // by a value line.
        final PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
                new File(renderDir, baseCHID))));

        // BLOCKLOCATION is written only when the caller says block locations are set. The two
        // preferences after it are always written.
        if (blockLocationSet) {
            writeSVINIPref(out, "BLOCKLOCATION", 5);
        }
        writeSVINIPref(out, "SHOWNORMALWHENSMOOTH", 1);
        writeSVINIPref(out, "SHOWALLTEXTURES", 1);

        // Closing flushes the buffered writer. Without it the file could be left empty.
        out.close();
    }

    private static void writeSVINIPref(PrintWriter out, String key, Object value) {
        out.println(key);
        out.println(value.toString());
    }

    /**
     * The TreeSet removes duplicate IDs and sorts them, so each texture used by any Surface is
     * written once, in name order. Errors are printed and the texture is skipped; nothing is
     * thrown to the caller.
     */
    protected static void copyTextures(TextureDB texDB, File renderDir, Collection<? extends IPyroObject> objs) {
        // collect all texture names
        Set<String> texIDs = new TreeSet<String>();
        for (IPyroObject obj : objs) {
            if (obj instanceof Surface) {
                Surface surf = (Surface) obj;

                TextureInfo texInfo = surf.getTextureInfo();
                if (texInfo != null) {
                    texIDs.add(texInfo.getTexID());
                }
            }
        }

        // collect all textures -> default info
        for (String texID : texIDs) {
            // This check runs only when assertions are enabled. Otherwise a missing ID relies on
            // getDefaultInfo and the null test below.
            assert texDB.names().contains(texID);
            final TextureInfo texInfo = texDB.getDefaultInfo(texID);
            if (texInfo != null) {
                // The output file is named after the default info's texture ID, which may differ
                // from the ID the surface used.
                String insideTex = texInfo.getTexID();
                final Texture tex = texDB.getTexture(insideTex);
                File outputFile = new File(renderDir, insideTex);
                try {
                    // An existing file is not an error here. An IOException skips only this
                    // texture.
                    outputFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    continue;
                }

                // The format name is the text after the last dot, so "wood.png" gives "png". A
                // name with no dot yields the whole name, because lastIndexOf returns -1.
                String ext = insideTex.substring(insideTex.lastIndexOf('.') + 1);
                ImageOutputStream imageOutputStream = null;
                try {
                    imageOutputStream = new FileImageOutputStream(outputFile);
                    ImageIO.write(tex.getImage(), ext, imageOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not the write succeeded.
                    if (imageOutputStream != null) {
                        try {
                            imageOutputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    protected static void copyFile(File infile, File outfile) throws IOException {
        // The nested finally blocks close the output channel first, then the input channel, even
        // if the transfer fails.
        FileChannel inputChannel = new FileInputStream(infile).getChannel();
        try {
            FileChannel outputChannel = new FileOutputStream(outfile).getChannel();
            try {
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            } finally {
                outputChannel.close();
            }
        } finally {
            inputChannel.close();
        }
    }

    /**
     * Makes the given string a proper CHID.  Specifically, replaces spaces and dots with
     * underscores, and truncates to the given maximum length.  Also filters out the path
     * and the trailing extension (e.g. ".fds") from the string, so it can be used to convert
     * "test.fds" to "test".
     *
     * @param chid The string to convert to a proper CHID.
     * @param maxChidLen The maximum length of the returned CHID.
     *
     * @return The proper chid, or null if the given chid is null.
     */
    public static String getProperCHID(String chid, int maxChidLen) {
        if (chid == null) {
            return null;
        }
        // For example, with maxChidLen 5, " dir/my run.v2.fds " becomes "my run.v2.fds", then "my
        // run.v2", then "my_run_v2", then "my_ru". The extension is cut before dots are replaced,
        // so only the last dot is treated as one.
        chid = chid.trim();

        // get just the filename
        chid = new File(chid).getName();

        // remove extension
        int i = chid.lastIndexOf('.');
        // A name that starts with its only dot, such as ".fds", becomes an empty string.
        if (i >= 0) {
            chid = chid.substring(0, i);
        }

        // spaces & dots to underscores
        chid = chid.replace('.', '_');
        chid = chid.replace(' ', '_');

        // length
        if (chid.length() > maxChidLen) {
            chid = chid.substring(0, maxChidLen);
        }

        return chid;
    }

    /**
     * Makes the given string a proper TITLE.  Namely, keeps it to maxLen
     * characters or shorter.  This operation removes whitespace
     * from the ends of the given string.
     *
     * @param title The string to make proper.  If null, null is returned.
     * @param maxLen The maximum length of the returned title.
     * @return The filtered version, or null if the given title is null.
     */
    public static String getProperTitle(String title, int maxLen) {
        if (title == null) {
            return null;
        }
        // Trimming happens before the length check. With maxLen 4, "  Fire test " becomes "Fire".
        title = title.trim();

        if (title.length() > maxLen) {
            title = title.substring(0, maxLen);
        }
        return title;
    }
}
