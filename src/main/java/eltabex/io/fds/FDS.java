package eltabex.io.fds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltabex.PyroMod;
import eltabex.io.fds.v5.parsers.FDS5Parser;
import eltabex.io.fds.v5.renderers.FDS5Renderer;

/**
 * Makes the parser and renderer for an FDS version and tells which version a file is written for.
 */
public class FDS {
    private static final Pattern RECORD = Pattern.compile("(?m)^[ \\t]*&([A-Za-z0-9_]+)");

    /**
     * Returns 4 for a file with records that only FDS 4 has (GRID, PDIM, THCP, SPRK...), 5 for any
     * other file with records, and 0 when the file can't be read or holds no record.
     */
    public static int classify(String fileName) {
        String text;
        try {
            text = new String(Files.readAllBytes(new File(fileName).toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            return 0;
        }
        int ver = 0;
        Matcher m = RECORD.matcher(text);
        while (m.find()) {
            String type = m.group(1).toUpperCase();
            if (type.equals("GRID") || type.equals("PDIM") || type.equals("THCP")
                    || type.equals("SPRK") || type.equals("PL3D") || type.equals("HEAT")
                    || type.equals("SMOD") || type.equals("PIPE"))
                return 4;
            ver = 5;
        }
        return ver;
    }

    public static FDSParser newParser(int version) {
        if (version != 5)
            throw new IllegalArgumentException("Unsupported FDS version: " + version);
        return new FDS5Parser();
    }

    /** The parser for the version the file is written for. */
    public static FDSParser newParser(String fileName) {
        return newParser(classify(fileName));
    }

    public static FDSRenderer newRenderer(PyroMod model) {
        return new FDS5Renderer(model);
    }
}
