package melvotra.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import melvotra.Intl;

/**
 * Holds the application's frames, commands and preferences. Each constructed instance replaces the
 * one returned by getApp().
 */
public class Application
{
	private guiFrame  d_mainFrame;    //main window of application
	private String d_appName;
	protected Document d_document;
	private View d_activeView;

	protected Properties d_props;

	private Vector d_editorList;
	private static Application	s_theApp;

	private Command [] d_commands; //list of commands provided by all editors

	protected Vector d_frameList; //List of guiFrames in the gui.

	private String d_installDir; //Cached starting dir on app startup

	/*********************************************************************
		Constructor: Application
		Description: Save a pointer to the app, locate the install
			directory, load preferences and create the main frame.
	**********************************************************************/
	public Application(String appName, String args[])
	{
		d_frameList = new Vector();
		d_props = null;
		d_mainFrame = null;
		d_document = null;
		d_activeView = null;
		d_editorList = new Vector();

		// Must initialize commands before createDefaultFrame().
		d_commands = new Command[] { APP_QUIT_CMD };

		// Set before anything below can call quit() or getApp().
		s_theApp = this;
		d_appName = appName;

		// The install directory is the folder holding <appName>.exe, looked up first as a
		// classpath resource, then in the working directory.
		String exeName = "/" + appName + ".exe";
		URL exeUrl = this.getClass().getResource(exeName);

		try
		{
			if (exeUrl == null)
			{
				// Running outside of Jar, assume we're in the bin folder.
				File exe = new File(appName + ".exe").getCanonicalFile();
				if (exe.exists())
				{
					d_installDir = exe.getParent();
				}
				else
				{
					throw new IOException("Cannot find " + appName + ".exe in directory\n" + exe.getParent());
				}				
			}
			else
			{
				// Invoked from a Jar file.
				String path = URLDecoder.decode(exeUrl.getFile().replace("+", "%2B"), "UTF-8");
				// The URL path was decoded first because resource URLs percent-encode characters
				// such as a space (%20).
				File f = new File(path);
				File dir = f.getParentFile();
				d_installDir = dir.getCanonicalPath();
			}
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, "Error starting "
				+ appName + ":\n" + e.getMessage(), "Startup Error",
				JOptionPane.ERROR_MESSAGE);
			// Startup cannot continue without an install directory, so the process exits here.
			quit();
		}

		// The file is read first so that -D command-line arguments override its values.
		readPreferences();
		updatePreferences(args);

		// The Metal theme shows only where the system look and feel is not chosen below. Both are
		// set before any frame is built.
		MetalLookAndFeel.setCurrentTheme(new guiTheme());

		String os = System.getProperty("os.name");
		if (os.startsWith("Mac") || os.startsWith("Windows"))
		{
			try
			{
				String lookAndFeel =
					UIManager.getSystemLookAndFeelClassName();
				System.out.println("loading custom look and feel: " +
					lookAndFeel);
				UIManager.setLookAndFeel(lookAndFeel);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The document exists before the main frame, whose menu bar comes from the overridable
		// createMenuBar().
		d_document = createDocument();
		createDefaultFrame();
	}

	private void createDefaultFrame()
	{
		// Create the main frame
		d_mainFrame = new guiFrame();
		d_frameList.add(d_mainFrame);

		// Configure main frame
		d_mainFrame.setTitle(d_appName);
		d_mainFrame.setCloseCommand(APP_QUIT_CMD);
		d_mainFrame.setSize(MAIN_FRAME_RATIO);
		d_mainFrame.center();
		d_mainFrame.setJMenuBar(createMenuBar());
	}

	/***************************************************************
		Method: createMenuBar
		Description: Creates and returns empty menu bar.  Subclasses
			can override to add menu entries.
	****************************************************************/		
	public JMenuBar createMenuBar()
	{
		return new JMenuBar();
	}

	/***************************************************************
		Method: getMainFrame
		Description: Get a handle on the guiApp's single, sacred,
			non-closable frame
	****************************************************************/
	public guiFrame getMainFrame()
	{
		return d_mainFrame;
	}

	/***************************************************************
		Method: getAppName
		Description: Return the app name.
	****************************************************************/
	public String getAppName()
	{
		return d_appName;
	}

	/***************************************************************
		Method: toString
		Description: Override the default toString to return app name.
	****************************************************************/
	public String toString()
	{
		return this.getAppName();
	}

	/***************************************************************
		Method: createFrame
		Description: Create a new frame and add it to the list of
			client frames.
	****************************************************************/
	public guiFrame createFrame()
	{
		guiFrame newFrame = new guiFrame(); //create a new frame
		addFrame(newFrame);
		return newFrame;
	}

	/***************************************************************
		Method: addFrame
		Description: Add a frame to the frame list.
	****************************************************************/
	public void addFrame(guiFrame frame)
	{
		// Needs the main frame, so frames can be added only after the constructor has created it.
		frame.setIconImage(d_mainFrame.getIconImage());
		d_frameList.add(frame);
	}

	public void addEditor(Editor editor)
	{
		d_editorList.add(editor);
		Command cmds[] = editor.getCommands();
		d_commands = Command.merge(d_commands, cmds);
	}

	public void addCommand(Command command)
	{
		// Appends without merging, so a name may repeat; getCommand then returns the last one
		// added.
		List l = new ArrayList(Arrays.asList(d_commands));
		l.add(command);
		d_commands = (Command[])l.toArray(new Command[l.size()]);
	}

	public void loadMenu(String fileName)
	{
	}

	public void loadToolbar(String fileName)
	{
	}

	/***************************************************************
		Method: setActiveView
		Description: Record the view considered to be the "main" view.
	****************************************************************/
	public void setActiveView(View view)
	{
		d_activeView = view;
	}

	public View getActiveView()
	{
		return d_activeView;
	}

	public Command getCommand(String name)
	{
		Command cmd = null;
		for (int i = 0; i < d_commands.length; i++)
		{
			// No break, so the last command with a matching name wins. The result is null when
			// none matches.
			if (d_commands[i].name().equals(name))
			{
				cmd = d_commands[i];
			}
		}
		return cmd;
	}

	public void createView(Document doc)
	{
	}

	public Document createDocument()
	{
		return null;
	}

	public Document getDocument()
	{
		return d_document;
	}

	public void error(String message)
	{
		final String msg = message;
		error(new guiError()
		{
			public String getMessage()
			{
				return msg;
			}
		});
	}

	public void error(final guiError e)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(
					d_mainFrame, e.getMessage(), getAppName(),
					JOptionPane.ERROR_MESSAGE);
			}
		};
		
		try
		{
			// The dialog runs on the event thread. From any other thread the caller blocks until
			// the user dismisses it, and failures of invokeAndWait are dropped.
			if (SwingUtilities.isEventDispatchThread())
			{
				r.run();
			}
			else
			{
				SwingUtilities.invokeAndWait(r);
			}
		}
		catch (Exception e2)
		{
		}
	}

	public void error(int whichError)
	{
	}

	public void quit()
	{
		savePreferences();
		System.exit(0);
	}

	public static Application getApp()
	{
		return s_theApp;
	}

	//----------------------------------------------------------------------
	// WAIT CURSOR: Keep track of beginWaitCursor/endWaitCursor methods and
	// turn on cursor/disable input only when we're between beginWaitCursor()
	// and the matching endWaitCursor()
	//----------------------------------------------------------------------
	public void beginWaitCursor()
	{
		// Calls nest: only the first begin and the matching last end touch the frames, so every
		// begin needs exactly one end.
		d_waitCursorCount++;

		if (d_waitCursorCount == 1)
		{
			for (int i = 0; i < d_frameList.size(); i++)
			{
				JRootPane rootPane =
					((guiFrame)d_frameList.get(i)).getRootPane();
				rootPane.setCursor(Cursor.
					getPredefinedCursor(Cursor.WAIT_CURSOR));
				Component c = rootPane.getGlassPane();
				// The visible glass pane with a listener attached receives mouse events before the
				// components beneath it.
				c.addMouseListener(MOUSE_TRAP);
				c.setVisible(true);
			}
		}
	}

	/**
	 * One shared instance, so endWaitCursor removes the same listener that was added.
	 */
	private static final MouseListener MOUSE_TRAP = new MouseAdapter()
	{
		//Empty body - mouse events are trapped.
	};
	
	public void endWaitCursor()
	{
		d_waitCursorCount--;

		if (d_waitCursorCount == 0)
		{
			for (int i = 0; i < d_frameList.size(); i++)
			{
				JRootPane rootPane =
					((guiFrame)d_frameList.get(i)).getRootPane();
				rootPane.setCursor(Cursor.
					getDefaultCursor());
				Component c = rootPane.getGlassPane();
				c.removeMouseListener(MOUSE_TRAP);
				c.setVisible(false);
			}
		}
	}

	protected int waitCursorCount()
	{
		return d_waitCursorCount;
	}

	private int d_waitCursorCount = 0;

	/***************************************************************
		Method: removeFrame
		Description: Remove a frame from the frame list.  This does
			not actually close the frame, it simply removes it from
			the list.
	****************************************************************/
	public void removeFrame(guiFrame frame)
	{
		d_frameList.remove(frame);
	}

	/***************************************************************
		Method: getActiveFrame
		Description: Return the guiFrame considered to be active.
			The active frame is determined by comparing the active
			view with the view associated with each frame.
	****************************************************************/
	public guiFrame getActiveFrame()
	{
		int size = d_frameList.size();
		for (int i=0; i < size; i++)
		{
			// Returns the first frame whose view is the active view. With no active view, the
			// first frame without a view matches; null when none does.
			if (((guiFrame)d_frameList.get(i)).getView() == d_activeView)
			{
				return (guiFrame)d_frameList.get(i);
			}
		}
		return null;
	}

	public void savePreferences()
	{
		String filename = getPropertyFilename();
		
		try
		{
			OrderedProperties out = new OrderedProperties(d_props);
			FileOutputStream fos = new FileOutputStream(filename);
			try
			{
				out.store(fos, null);
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException e)
		{
			System.out.println("Error saving preferences to file: " +
				filename);
		}
	}

	public void readPreferences()
	{
		String filename = getPropertyFilename();

		try 
		{
			// Defaults are attached before loading, so if the file cannot be read d_props still
			// holds them.
			d_props = new Properties(getDefaultProperties());
			FileInputStream fis = new FileInputStream(filename);
			try
			{
				d_props.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch (IOException e)
		{
			System.out.println("Error retrieving preferences from file: " +
				filename);
			System.out.println("Using defaults.");
		}
	}

	/*******************************************************************
		Method:  updatePreferences
		Description:  Parses the command line argument list for
			instances of "-Dprop=value" and adds those properties
			(and values) to the app properties.  Omitting the
			equals sets the property to an empty string.
	********************************************************************/
	public void updatePreferences(String args[])
	{
		for (int i=0; i < args.length; i++)
		{
			String arg = args[i];

			if (arg.startsWith("-D"))
			{
				// "-Dx=1" sets x to "1"; "-Dx" and "-Dx=" both set x to "" because split drops
				// trailing empty parts; "-Dx=1=2" splits into three parts and is ignored.
				// Arguments without -D are skipped.
				String s[] = arg.substring(2).split("=");
				if (s.length == 1)
				{
					// No equals, set to empty string.
					d_props.setProperty(s[0], "");
				}
				else if (s.length == 2)
				{
					// Contained an equals.
					d_props.setProperty(s[0], s[1]);
				}
			}
		}
	}

	public Properties getDefaultProperties()
	{
		return null;
	}
	
	public String getPreference(String propKey)
	{
		return d_props.getProperty(propKey);
	}

	public boolean getBooleanPreference(String propKey)
	{
		// A missing value or anything other than "true", in any case, reads as false.
		return Boolean.valueOf(getPreference(propKey)).booleanValue();
	}

	public void setPreference(String propKey, String value)
	{
		d_props.setProperty(propKey, value);
	}

	public void setBooleanPreference(String propKey, boolean value)
	{
		setPreference(propKey, new Boolean(value).toString());
	}

	public String getWorkingDir()
	{
		return getPreference("WorkingDir");
	}

	public void setWorkingDir(String dir)
	{
		setPreference("WorkingDir", dir);
	}

	public String getResourceFile(String file)
	{
		// Plain concatenation, so file is taken relative to the install directory.
		return d_installDir + File.separator + file;
	}

	public static class AppQuitCommand extends CommandAction
	{
		public AppQuitCommand()
		{
			// TODO make this change language based on preferences
			super(Intl.__("Exit"), "");
			putValue(Action.SHORT_DESCRIPTION,
				"Exit");
			putValue(Action.LONG_DESCRIPTION,
				"Exit the application.");
		}

		public void actionPerformed(ActionEvent e)
		{
			Application.getApp().quit();
		}
	}
	/**
	 * Static, so it exists before any constructor puts it in d_commands.
	 */
	public static AppQuitCommand APP_QUIT_CMD = new AppQuitCommand();

	public static class CloseAllFramesCmd extends AbstractCommand
	{
		public CloseAllFramesCmd()
		{
			super("Close all windows", "");
		}

		public void execute()
		{
			super.execute();
			Application app = Application.getApp();
			// Walks backwards so indices stay valid if closing a frame removes it from the list.
			// Stops at the first frame that refuses to close and breaks the command chain.
			for(int i = app.d_frameList.size() - 1; i >= 0; i--)
			{
				if (app.d_frameList.get(i) != app.d_mainFrame) //can't destroy mainFrame
				{
					if(!((guiFrame)app.d_frameList.get(i)).close())
					{
						d_breakCommandChain = true;
						return;
					}
				}
			}
		}
	}
	public static CloseAllFramesCmd CLOSE_ALL_FRAMES_CMD = new CloseAllFramesCmd();

	public static class OptionsCmd extends AbstractCommand
	{
		public OptionsCmd()
		{
			super("Options...", "graphics/Preferences16.gif");
		}

		public void execute()
		{
		}

		public boolean isEnabled()
		{
			return false;
		}

		public String helpText()
		{
			return "Edit application options.";
		}
	}
	public static OptionsCmd OPTIONS_CMD = new OptionsCmd();

	private String getPropertyFilename()
	{
		String opsysDirSep = File.separator;
		String allUsersProfile = System.getenv("ALLUSERSPROFILE");
		// For an app named Foo this gives <ALLUSERSPROFILE>/Application Data/Foo/Foo.props.
		String filename = allUsersProfile + opsysDirSep + "Application Data" +
			opsysDirSep + getAppName() + opsysDirSep + getAppName() + ".props";

		System.out.println("Using properties file: " + filename);

		return filename;
	}

	public String getInstallDir()
	{
		return d_installDir;
	}

	public static final double MAIN_FRAME_RATIO = 0.7;
}
