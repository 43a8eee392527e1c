package melvotra.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import melvotra.Intl;
import melvotra.io.ExampleFileFilter;

/**
 * A file chooser that can insist on an existing file, asks before saving over one, and can offer
 * a filter accepting every file that any of its other filters accepts.
 */
public class guiFileChooser extends JFileChooser
{
    private boolean d_mustExist = false;
    private FileFilter d_allSupported;


    public guiFileChooser()
    {
        super();
    }


    /**
     * Starts with a filter for one extension selected.
     */
    public guiFileChooser(String extension, String description)
    {
        super();
        ExampleFileFilter filter = new ExampleFileFilter(extension, description);
        addChoosableFileFilter(filter);
        setFileFilter(filter);
    }


    public void setMustExist(boolean mustExist)
    {
        d_mustExist = mustExist;
    }


    /**
     * Refuses a file that does not exist while setMustExist(true) is in force, and asks before a
     * save dialog overwrites a file.
     */
    public void approveSelection()
    {
        File f = getSelectedFile();
        if (d_mustExist && f != null && !f.exists()) {
            JOptionPane.showMessageDialog(this,
                Intl.__("Can't find selected file. Please select an existing file."),
                Intl.__("Can't find file"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (getDialogType() == SAVE_DIALOG && f != null && f.exists()
            && JOptionPane.showConfirmDialog(this, Intl.__("File already exists. Overwrite?"),
                   Intl.__("Overwrite existing file?"), JOptionPane.YES_NO_OPTION)
               != JOptionPane.YES_OPTION)
        {
            return;
        }
        super.approveSelection();
    }


    /**
     * @return the path of the selected file, or null if none
     */
    public String getFilename()
    {
        File f = getSelectedFile();
        return (f == null) ? null : f.getPath();
    }


    /**
     * Adds or removes a filter accepting what any other filter accepts.
     */
    public void setAllSupportedTypesFilterEnabled(boolean enabled)
    {
        if (d_allSupported != null)
            removeChoosableFileFilter(d_allSupported);
        d_allSupported = null;
        if (!enabled)
            return;
        d_allSupported = new FileFilter() {
                public boolean accept(File f) {
                    for (FileFilter ff : getChoosableFileFilters()) {
                        if (ff != this && ff != getAcceptAllFileFilter() && ff.accept(f))
                            return true;
                    }
                    return false;
                }

                public String getDescription() {
                    return Intl.__("All Supported Types");
                }
            };
        addChoosableFileFilter(d_allSupported);
    }


    /** @return the filter of setAllSupportedTypesFilterEnabled(true), or null */
    public FileFilter getAllSupportedTypesFilter()
    {
        return d_allSupported;
    }
}
