package melvotra.io.nativexfer;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Loads the native library and holds the one NativeManager through which all Java to native
 * calls go.
 */
public final class Native
{
	private static final String LIBRARY = "melvotranative";

	public static final NativeManager manager;

	static
	{
		load();
		manager = new NativeManager();
	}

	private Native()
	{
	}

	/**
	 * Looks in native/ beside the folder or jar that holds these classes (target/native for
	 * target/classes or a jar in target), else on java.library.path.
	 */
	private static void load()
	{
		try
		{
			final File classes = new File(Native.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			final File lib = new File(new File(classes.getParentFile(), "native"), System.mapLibraryName(LIBRARY));
			if( lib.isFile() )
			{
				System.load(lib.getAbsolutePath());
				return;
			}
		}
		catch( URISyntaxException e )
		{
			// falls through to java.library.path
		}
		System.loadLibrary(LIBRARY);
	}
}
