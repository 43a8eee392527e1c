/*
 * A file chooser filter that compares the text after a file's last dot, in lower case, with a list
 * of extensions. Directories always pass so the user can still move between folders.
 */
package melvotra.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files ending in one of its extensions, in any case. The description
 * lists the extensions, e.g. "JPEG (*.jpg, *.jpeg)".
 */
public class ExampleFileFilter extends FileFilter
{
    /**
     * Stored in lower case, so accept only has to lower the file's suffix before the lookup.
     */
    private final List<String> d_extensions = new ArrayList<String>();
    private final String d_description;

    public ExampleFileFilter(String extension, String description)
    {
        this(new String[] { extension }, description);
    }

    public ExampleFileFilter(String[] extensions, String description)
    {
        for (String ext : extensions)
            addExtension(ext);
        d_description = description;
    }

    public void addExtension(String extension)
    {
        d_extensions.add(extension.toLowerCase());
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        // A name with no dot is refused; for "photo.tar.gz" only "gz" is checked.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && d_extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    public String getDescription()
    {
        // With extensions jpg and jpeg and the description JPEG, this builds "JPEG (*.jpg,
        // *.jpeg)"; with no extensions it gives "JPEG ()".
        StringBuilder sb = new StringBuilder(d_description).append(" (");
        for (int i = 0; i < d_extensions.size(); i++)
            sb.append(i == 0 ? "*." : ", *.").append(d_extensions.get(i));
        return sb.append(")").toString();
    }
}
