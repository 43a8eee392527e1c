package melvotra.io;

import java.io.File;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Accepts a file when any added filter accepts it; with no filters added it accepts nothing.
 */
public class CompositeFileFilter extends FileFilter
{
    public final String d_description;
    private Set<FileFilter> d_filters;
	
	public CompositeFileFilter(String description)
	{
		d_filters = new theHashSet<FileFilter>(new PtrHasher());
		d_description = description;
	}
	
	public void addFilter(FileFilter filter)
	{
		d_filters.add(filter);
	}
	
	public void removeFilter(FileFilter filter)
	{
		d_filters.remove(filter);
	}
	
    /**
     * Whether the given file is accepted by any filter in this
     * filter.
     *
     * @param f the File to test
     * @return true if and only if the file is accepted by any filter
     *
     */
    public boolean accept(File f)
    {
        // Stops at the first accepting filter, so the remaining filters are not consulted.
        for( FileFilter filter : d_filters )
        {
			// return true if we have any sub-filter that will accept
			// the file as a match
            if( filter.accept(f) )
            {
                return true;
            }
        }
		
		// no match found
        return false;
    }

    /**
     * Returns the description associated with this filter.
     */
    public String getDescription()
    {
        return d_description;
    }
}
