package melvotra.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The most recently used file names, newest first, kept in properties under the entry prefix
 * followed by the position (MRU.0, MRU.1, ...).
 */
public class MRUFileList
{
    private static final int MAX_FILES = 4;

    private final List<String> d_files = new ArrayList<String>();
    private String d_prefix = "MRU.";

    public void setEntryPrefix(String prefix)
    {
        d_prefix = prefix;
    }

    /**
     * Moves the file to the front, dropping the oldest past the limit.
     */
    public void usedFile(String filename)
    {
        d_files.remove(filename);
        d_files.add(0, filename);
        while (d_files.size() > MAX_FILES)
            d_files.remove(d_files.size() - 1);
    }

    public void removeFile(String filename)
    {
        d_files.remove(filename);
    }

    public String[] getFileList()
    {
        return d_files.toArray(new String[d_files.size()]);
    }

    public void load(Properties props)
    {
        d_files.clear();
        for (int i = 0; i < MAX_FILES; i++) {
            String name = props.getProperty(d_prefix + i);
            if (name != null && !d_files.contains(name))
                d_files.add(name);
        }
    }

    public void store(Properties props)
    {
        for (int i = 0; i < MAX_FILES; i++) {
            if (i < d_files.size())
                props.setProperty(d_prefix + i, d_files.get(i));
            else
                props.remove(d_prefix + i);
        }
    }
}
