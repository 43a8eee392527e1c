/*
 * Builds and runs the main window of a desktop editor for models that are turned into FDS input
 * files. A static block shows the splash screen and loads the native library. main then constructs
 * the application on the event thread, passes the command-line arguments to procArgs and calls
 * showApp. showApp lays out the tree view, the tabbed 3D, 2D and record views, the toolbar and the
 * menus, and then checks the license. All model data lives in the PyroMod mediator held in
 * d_mediator. The GUI observes that mediator's event channels to track unsaved changes, keep the
 * title current, restart autosave and enable the export actions. The View menu and the toolbars
 * around the shared ModelView are rebuilt whenever the selected tab changes. Saving goes through
 * doSave and writeModel into a .psm object stream, and FDS export goes through writeFDSFile and an
 * FDS renderer. The constructor must run before showApp, and showApp before any menu is built,
 * because the menus read the views that showApp creates.
 */
package eltabex;

import static eltabex.Intl.__;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.ActivationDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.PreferencesDialog;
import eltabex.gui.PyroLicensePrompts;
import eltabex.gui.SnapshotDialog;
import eltabex.io.ImportFDSFile;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.mv.ModelView;
import eltabex.mv.SnapToGrid;
import eltabex.recordview.RecordView;
import eltabex.treeview.PyroTreeView;
import eltabex.unitsystem.EnglishUS;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.Document;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MRUListener;
import melvotra.gui.MRUMenu;
import melvotra.gui.Modifiable;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.SelectableActionListener;
import melvotra.gui.SplashScreen;
import melvotra.gui.colorscheme.ColorMgrMenu;
import melvotra.gui.colorscheme.ColorScheme;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiExceptionError;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiMenu;
import melvotra.gui.guiPanel;
import melvotra.io.ExampleFileFilter;
import melvotra.io.MRUFileList;
import melvotra.io.nativexfer.Native;
import melvotra.util.Disposable;
import melvotra.util.DisposableCounter;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.theUtil;

/**
 *  ======================================================================= EltaBex
 *  Class
 *  ======================================================================= This class
 *  is responsible for housing the main EltaBex GUI assets and actions. It also manages
 *  preferences, configurations, key bindings, and other GUI-related operations.
 */
public class EltaBex extends Application implements Disposable
{
	/**
	 * Created in the static block before main runs, unless the nosplash system property is set;
	 * otherwise it stays null, so each use checks for null first.
	 */
	private static SplashScreen d_splash = null;	// splash screen to display on startup
	/**
	 * Shared by procArgs, which sets it to the first plain argument that names an existing file,
	 * and main, which queues an OpenModelTask for it after showApp; at most one startup file is
	 * taken.
	 */
	private static String file = null;  // file name to open on startup
	
	/**
	 * Assigned only in showApp, so it is null until the frame has been shown; quit, the License
	 * and Remove License actions and the About dialog all dereference it.
	 */
	private EltaBexLM d_licenseMgr;

	/**
	 * Declared without an initializer and assigned in createDocument, which releases the previous
	 * mediator first. The constructor uses it right after super returns, so createDocument must
	 * already have run by then; a field initializer here would run after super and overwrite that
	 * value.
	 */
	private PyroMod d_mediator;  // base mediator
	/**
	 * Null means the model has no file yet: doSave then prompts for a name and updateTitle shows
	 * Untitled. Set by doSave on success and by setFilename, and cleared by resetView.
	 */
	private String d_filename;	// current save filename

	/**
	 * Loaded from d_props in the constructor and stored back in savePreferences; doSave records
	 * each successfully saved file through the menu that wraps it.
	 */
	private MRUFileList d_mruModelFiles;  // most recently used model files
	private MRUMenu d_mruModelMenu;		// menu for most recently used files
	
	/**
	 * Kept apart from the model list by the MRU_FDS. entry prefix set in the constructor, because
	 * both lists are loaded from and stored into the same d_props.
	 */
	private MRUFileList d_mruFDSFiles; // most recently used text data files
	private MRUMenu d_mruFDSMenu; // menu for most recently used text data files
	/**
	 * Loaded from d_props in the constructor and stored back in savePreferences; getColorScheme
	 * and the View menu's color scheme submenu read it.
	 */
	private EltaBexColors d_colorManager;
	private ColorMgrMenu d_colorMenu;

	/**
	 * Decides whether quitting, opening, importing or starting a new model must first offer to
	 * save, and its own flag drives the asterisk in the frame title.
	 */
	private ModifiedDomainListener d_modifiedTracker;	// listener to determine if fps modified
	private PyroTreeView d_treeView;		// model tree
	/**
	 * One ModelView serves both the 3D and the 2D tab; select3DView and select2DView only swap the
	 * toolbars around its render component and switch its mode.
	 */
	private ModelView d_3dView;	// 3d model view
	/**
	 * Created in createModelView from the DefaultSnapSpacing preference; writeModel saves its
	 * spacing with the model and resetView restores the default.
	 */
	private SnapToGrid d_snapToGrid3D;  // 3d snap to grid object
	private RecordView d_recordView; // display view of records
	private JTabbedPane d_mainView; // pane for main data views
	/**
	 * Tab indexes. They must match the order in which createModelView adds the 3D, 2D and Record
	 * tabs, because ViewChangeListener, createViewMenu and the Select view actions all work by
	 * index.
	 */
	private static final int VIEW_3D = 0;
	private static final int VIEW_2D = 1;
	private static final int VIEW_RECORDS = 2;
	private JPanel d_3DTopPanel;	// top panel for 3d view 
	private JPanel d_3DPanel;		// panel for 3d view (has 3dtoppanel)
	private JPanel d_recordPanel;	// panel for trace view
	private ViewChangeListener d_viewChangeListener; // listener for view changes

	/**
	 * Created once in the constructor. The same action objects go into both the File menu and the
	 * toolbar, so a change to one action's enabled state or name shows in both places.
	 */
	private NewAction d_newAction;  // new file action
	private OpenAction d_openAction; // open file action
	private SaveAction d_saveAction; // action to save the model
	private SaveAsAction d_saveAsAction; // action to save the model under a new name
	private PreferencesAction d_prefsAction; // action to edit settings
	private ReadFDS5FileAction d_readFDS5FileAction; // action to read FDS data file
	private DXFConvertAction d_convertDXFAction; // action to convert dxf
	private ScreenShotAction d_screenShotAction;
	private WriteFDSFileAction d_writeFDSFileAction; // action to write FDS data file
	private ExportSurfaceDatabaseFileAction d_exportMatDBFileAction; // action to export the surface database
	private ExportReactionDatabaseFileAction d_exportReacDBFileAction; // action to export the reaction database

	private JMenuBar d_mainMenuBar;
	private JMenu d_fileMenu;
	private JMenu d_editMenu;
	private JMenu d_modelMenu;
	private JMenu d_deviceMenu;
	private JMenu d_outputMenu;
	private JMenu d_fdsMenu;
	private JMenu d_viewMenu;
	private JMenu d_helpMenu;

	/**
	 * Chosen in the constructor from the UnitSystemProp preference, changed by UnitsAction or
	 * setUnitSystem, and written back by name in savePreferences.
	 */
	private UnitSystem d_unitSystem;

	/**
	 * Preference keys below are plain strings into the shared d_props. getDefaultProperties sets
	 * defaults for some of them directly and passes the same Properties to
	 * ModelView.getDefaultPreferences for others.
	 */
	public static final String SortTreeProp = "Tree.sort";
	//	3D RELATED PREFERENCE KEYS
	public static final String ShowGridProp = "3D.showGrid";
	public static final String ShowBoundaryProp = "3D.showBoundary";
	public static final String ShowBoundaryLinesProp = "3D.showBoundaryLines";
	public static final String ShowThcpProp = "3D.showThcp";
	public static final String ShowHeatDetectorProp = "3D.showHeatDetectors";
	public static final String ShowSmodProp = "3D.showSmod";
	public static final String ShowSprkProp = "3D.showSprk";
	public static final String UseSVNavProp = "3D.useSVNav";

	//	2D/3D RELATED PREFERENCE KEYS
	public static final String EnableSnapToProp = "FPE.snap.enable";
	public static final String ShowSnapGridProp = "FPE.snap.showGrid";
	public static final String ShowSnapPointsProp = "FPE.snap.showPoints";
	public static final String DefaultSnapSpacing = "FPE.snap.defaultSpacing";

	//Mouse Preferences
	public static final String ShowSystemMouseProp = "FPE.mouse.showSystem";
	public static final String ShowGuidesProp = "FPE.mouse.showGuides";
	public static final String ShowOriginProp = "FPE.showOrigin";

	public static final String ShowTexturesProp2D = "FPE.showTextures";
	public static final String ShowTexturesProp3D = "3D.showTextures";
	public static final String ShowOutlinesProp2D = "FPE.showOutlines";
	public static final String ShowOutlinesProp3D = "3D.showOutlines";
	public static final String DrawWireframeProp2D = "FPE.drawWireframe";
	public static final String DrawWireframeProp3D = "3D.drawWireframe";
	public static final String UseSmoothLightingProp2D = "FPE.useSmoothLighting";
	public static final String UseSmoothLightingProp3D = "3D.useSmoothLighting";

	/**
	 * Preference keys for remembered dialog sizes, in x and y pairs with one pair per dialog.
	 */
	public static final String LastHeatDetectorDlgSizeX = "Dialog.size.x.heatDetectors";
	public static final String LastHeatDetectorDlgSizeY = "Dialog.size.y.heatDetectors";
	public static final String LastSlcfDlgSizeX = "Dialog.size.x.slcf";
	public static final String LastSlcfDlgSizeY = "Dialog.size.y.slcf";
	public static final String LastPl3dDlgSizeX = "Dialog.size.x.pl3d";
	public static final String LastPl3dDlgSizeY = "Dialog.size.y.pl3d";
	public static final String LastBndfDlgSizeX = "Dialog.size.x.bndf";
	public static final String LastBndfDlgSizeY = "Dialog.size.y.bndf";
	public static final String LastIsofDlgSizeX = "Dialog.size.x.isof";
	public static final String LastIsofDlgSizeY = "Dialog.size.y.isof";
	public static final String LastThcpDlgSizeX = "Dialog.size.x.thcp";
	public static final String LastThcpDlgSizeY = "Dialog.size.y.thcp";
	public static final String LastRampDlgSizeX = "Dialog.size.x.ramp";
	public static final String LastRampDlgSizeY = "Dialog.size.y.ramp";
	public static final String LastManageFloorsDlgSizeX = "Dialog.size.x.manageFloors";
	public static final String LastManageFloorsDlgSizeY = "Dialog.size.y.manageFloors";
	public static final String LastEditIsofDlgSizeX = "Dialog.size.x.editIsof";
	public static final String LastEditIsofDlgSizeY = "Dialog.size.y.editIsof";
	// Image Properties Dialog Keys
	public static final String LastConfigureBGImageX = "Dialog.size.x.bgImage";
	public static final String LastConfigureBGImageY = "Dialog.size.y.bgImage";
	
	/**
	 * Read into d_fdsRenderProps in the constructor and written back from it in savePreferences;
	 * it defaults to true.
	 */
	public static final String FDSFormatProp = "FDS.smartFormat";
		
	/**
	 * Holds the system name of the selected UnitSystem. The constructor picks EnglishUS only on an
	 * exact name match, and any other value gives SI.
	 */
	public static final String UnitSystemProp = "EltaBex.UnitSystem";

	public static final String LicenseDirProp = "EltaBex.licenseDir";
	/**
	 * When not empty, this value is the location handed to startLM, both in showApp and after a
	 * license is removed; otherwise LicenseDirProp is used. The default is the empty string.
	 */
	public static final String LicenseServerProp = "EltaBex.licenseServer";
	
	/**
	 * Last directory used for model files. The FDS import chooser and the FDS export chooser also
	 * start from it, and writeFDSFile updates it, so all three share one remembered directory.
	 */
	public static final String LastPSMFileDirProp = "File.lastDir.PSMFile";
	public static final String LastFDSDatabaseDirProp = "File.lastDir.FDSDatabase";
	public static final String LastScreenShotAbsoluteProp = "File.lastAbs.ScreenShot";
	
	public static final String LastScreenShotWidth = "File.screenShot.width";
	public static final String LastScreenShotHeight = "File.screenShot.height";
	public static final String LastScreenShotPyroButton = "File.screenShot.pyroButton";

	public static final String POVScreenShotAntiAlias = "File.screenShot.AntiAlias";
	public static final String POVScreenShotShadows = "File.screenShot.Shadows";
	public static final String POVScreenShotPOVFile = "File.screenShot.POVFile";

	/**
	 * Path of the external DXF converter run by DXFConvertAction; the default points into the
	 * install directory.
	 */
	public static final String DXFLocation = "DXFLocation";
	/** Use safe mode on this run */
	public static final String SafeModeProp = "SafeMode";

	/**
	 * Rasterization options, with defaults of false, true and true in getDefaultProperties.
	 */
	public static final String RastAllowDups = "Rast.allowDuplicates";
	public static final String RastMergeFrags = "Rast.mergeFrags";
	public static final String RastKeepHierarchy = "Rast.keepHierarchy";

	/**
	 * Translated once when the class initializes. It labels the grid entry that stands for no
	 * snapping grid.
	 */
	public static final String SKETCH_GRID_NAME = Intl.__("Sketch Grid");

	/**
	 * Set only from the first -sz and -loc arguments in procArgs and applied in showApp before the
	 * frame is shown; null leaves the frame's bounds as they are.
	 */
	private Pair size = null;	// requested frame size
	private Pair location = null;	// requested frame location

	private static final int TRIAL_VER = 8;	// number of days from last release in trial version
	private static final int DATE_LEVEL = 24; // cutoff date for dates

	/**
	 * Counts acquire and release calls on this object for the Disposable contract.
	 */
	private DisposableCounter d_dc = new DisposableCounter();
	/**
	 * Reused by procArgs for each -sz or -loc argument; nothing in it is read after the call that
	 * filled it.
	 */
	private StringTokenizer st;
	/**
	 * Null unless the constructor was asked for autosave; AutoSaveListener ends the current
	 * instance and replaces it with a new one.
	 */
	private AutoSave d_autosave;
	private AutoSaveListener d_autosaveListener;	// held here: the model's events keep observers weakly
	/**
	 * True when the VM is 64-bit or -x64 was passed. getToolPrefKey then selects the _x64
	 * preference keys, and the title gains the x64 suffix.
	 */
	private boolean d_use64BitBinaries = false;
	/**
	 * Final and shared: the same object carries the easy-read flag from the constructor into every
	 * FDS render in writeFDSFile and back into the preferences in savePreferences.
	 */
	private final FDSRenderProps d_fdsRenderProps = new FDSRenderProps();

	/**
	 * Runs when the class is first initialized, before main's body. This puts the splash on screen
	 * and loads the native library before any window or 3D view is created.
	 */
	static
	{
		if ( System.getProperty( "nosplash" ) == null )
			d_splash = new SplashScreen( EltaBex.class.getResource( "EltaBexSplash.jpg" ) );
		// Loading here means no instance method, and so no view that needs native code, can run
		// before the library is present.
		loadLibraries();
	}


	/*
	 *  ======================================================================= main
	 *  ======================================================================= This static
	 *  method is the EltaBex entry method. Upon execution, this method instantiates an
	 *  instance of EltaBex and attaches all the necessary listeners and introductions.
	 */
	/**
	 *  @param <CODE>args</CODE> The string array of filename arguments. These are used
	 *  to load EltaBex models / FDS files in a standalone manner.
	 */
	public static void main( final String[] args )
	{
		// The whole startup runs on the event dispatch thread, as Swing requires for creating and
		// showing components. procArgs runs after construction, so -sz and -loc are read only here
		// but applied later by showApp.
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				// Autosave is on for normal launches; the no-argument constructor leaves it off.
				final EltaBex imAPyro = new EltaBex(args, true);

				//	feed the command line arguments to EltaBex so that it may process
				//	filenames
				for ( int i = 0; i < args.length; i++ )
					imAPyro.procArgs( args[i] );

				//	publish the app to the screen
				imAPyro.showApp();

				//	if the user requests a file is to be loaded, queue an open file
				if ( file != null )
					SwingUtilities.invokeLater( new Runnable()
						{
							public void run()
							{
								// This is queued behind the events already pending, so the open
								// task starts only after showApp has returned, which includes the
								// license check and any activation dialog.
								final PyroMod mediator = imAPyro.getMediator();
								final OpenModelTask task = new OpenModelTask( imAPyro, mediator, file );
								// The task runs through the mediator's task manager with a title,
								// the same way the Open action and the recent-files menu open
								// models.
								mediator.getTaskManager().exec( task, Intl.__( "Open EltaBex File" ) );
							}
						} );
			}
		} );
	}

	/*
	 *  ======================================================================= procArgs
	 *  ======================================================================= This method
	 *  is used to process command line arguments passed by the user.
	 */
	/**
	 *  @param <CODE>file</CODE> The command line argument.
	 */
	public void procArgs( String file )
	{
		// Only the first -sz is consumed. Once size is set, a later -sz falls through, fails the
		// file test because it starts with a dash, is not -D, and is reported as unused. Example:
		// -sz1024,768 gives size (1024, 768). A value without a comma throws
		// NoSuchElementException, and a non-number throws NumberFormatException.
		if ( file.startsWith( "-sz" ) )
			if ( size == null )
			{
				st = new StringTokenizer( file.substring( 3, file.length() ), "," );
				size = new Pair( Integer.parseInt( st.nextToken() ), Integer.parseInt( st.nextToken() ) );
				return;
			}

		// Same pattern as -sz with a four-character prefix: -loc100,50 sets location (100, 50).
		if ( file.startsWith( "-loc" ) )
			if ( location == null )
			{
				st = new StringTokenizer( file.substring( 4, file.length() ), "," );
				location = new Pair( Integer.parseInt( st.nextToken() ), Integer.parseInt( st.nextToken() ) );
				return;
			}

		// The parameter shadows the static field, hence the class-qualified name. Only the first
		// argument without a leading dash is considered: it is kept if the file exists and
		// reported otherwise, and either way processing of that argument ends. Later plain
		// arguments reach the final message.
		if ( EltaBex.file == null && !file.startsWith( "-" ) )
		{
			if ( new File( file ).exists() )
				EltaBex.file = file;
			else
				System.out.println( "Invalid File Name: " + file );
			return;
		}

		// Arguments starting with -D are ignored silently. Anything else that is left, -x64
		// included, is printed as unused, even though the constructor reads -x64 itself.
		if ( file.startsWith( "-D" ) )
			return;

		System.out.println( "Unused Parameter: " + file );
	}

	/*
	 *  ======================================================================= acquire
	 *  ======================================================================= This method
	 *  is used to add a reference to this object. This method is used for controlling peers
	 *  of Disposable objects.
	 */
	public void acquire()
	{
		d_dc.acquire( this );
	}

	/*
	 *  ======================================================================= release
	 *  ======================================================================= This method
	 *  is used to remove a reference to this object. This method is used for controlling
	 *  peers of Disposable objects.
	 */
	public void release()
	{
		d_dc.release( this );
	}

	/*
	 *  ======================================================================= dispose
	 *  ======================================================================= This method
	 *  is used to dispose of this object.
	 */
	public void dispose()
	{
		// Releases only the mediator and the 3D view; the frame and the license manager are not
		// touched here.
		theUtil.release( d_mediator );
		theUtil.release( d_3dView );	// release 3D objects on shutdown
	}

	/*
	 *  ======================================================================= EltaBex
	 *  ======================================================================= This
	 *  constructor instantiates a EltaBex application with no autosave.
	 */
	public EltaBex()
	{
		this( false );
	}

	/*
	 *  ======================================================================= EltaBex
	 *  ======================================================================= This
	 *  constructor instantiates a EltaBex application.
	 */
	/**
	 *  @param <CODE>autosave</CODE> The flag indicating status of autosave.
	 */
	public EltaBex( boolean autosave )
	{
		// With an empty argument list -x64 cannot be seen, so only the VM's word size sets
		// d_use64BitBinaries for instances built through these two constructors.
		this( new String[0], autosave );
	}

	/**
	 * Looks for an exact, case-sensitive -x64, so -X64 does not count.
	 */
	private static boolean is64BitSet( String[] args )
	{
		for ( final String arg : args )
			if ( arg.equals( "-x64" ) )
				return true;
		return false;
	}

	/**
	 * Example: true gives "EltaBex x64 Edition". updateTitle appends the modified mark and the
	 * file part to this base.
	 */
	private static String getFrameTitleBase( boolean x64bin )
	{
		return "EltaBex"
				+ ( x64bin ? " x64 Edition" : "" );
	}

	/*
	 *  ======================================================================= EltaBex
	 *  ======================================================================= This
	 *  constructor instantiates a EltaBex application.
	 */
	/**
	 *  @param <CODE>args</CODE> The arguments passed via command prompt.
	 *  @param <CODE>autosave</CODE> The flag indicating status of autosave.
	 */
	public EltaBex( String[] args, boolean autosave )
	{
		// The superclass constructor runs before anything below. d_mediator and d_props are used
		// right after it, so it must have provided d_props and caused createDocument to run.
		super( "EltaBex", args );

        // The non-short-circuit | evaluates both tests; either one being true selects the 64-bit
        // tools.
        d_use64BitBinaries = is64BitVM() | is64BitSet( args );
        getMainFrame().setTitle( getFrameTitleBase( d_use64BitBinaries ) );

		// Any value under SafeModeProp counts. The three drawing preferences are switched off
		// before any view is created, and quit removes SafeModeProp again.
		if ( this.getPreference( SafeModeProp ) != null )
		{
			System.out.println( "Starting in SAFE MODE" );
			this.setBooleanPreference( "EnableColorBufferDrawing", false );
			this.setBooleanPreference( "EnableDepthBufferDrawing", false );
			this.setBooleanPreference( "UseVertexBuffers", false );
		}

		// getPreference must return a non-null value here; getDefaultProperties supplies the SI
		// name as the default. An exact match with the EnglishUS name selects English units, and
		// any other string, including an unknown name, selects SI.
		if ( this.getPreference( EltaBex.UnitSystemProp ).equals( EnglishUS.getInstance().getSystemName() ) )
			d_unitSystem = EnglishUS.getInstance();
		else
			d_unitSystem = SIUS.getInstance();

		// Both recent-file lists and the color manager are loaded now, so they exist before
		// showApp builds the File and View menus that wrap them.
		d_mruModelFiles = new MRUFileList();	// create MRU Panel
		d_mruModelFiles.load( d_props );	// load MRU Filelist prefs
		d_mruFDSFiles = new MRUFileList();
        d_mruFDSFiles.setEntryPrefix( "MRU_FDS." );
		d_mruFDSFiles.load( d_props );
		d_colorManager = new EltaBexColors();
		d_colorManager.load( d_props );

		// Registered on the mediator's events before any action is created, so changes are tracked
		// from the first user action on.
		d_modifiedTracker = new ModifiedDomainListener();
		d_mediator.getEvents().addObserver( d_modifiedTracker );

		//	create actions
		Actions.init( d_mediator );

		// The two export actions add themselves as observers of d_mediator's events in their
		// constructors, so the mediator must already exist at this point.
		d_newAction = new NewAction();
		d_openAction = new OpenAction();
		d_saveAction = new SaveAction();
		d_saveAsAction = new SaveAsAction();
		d_prefsAction = new PreferencesAction();
		d_readFDS5FileAction = new ReadFDS5FileAction();
		d_convertDXFAction = new DXFConvertAction();
		d_screenShotAction = new ScreenShotAction();
		d_writeFDSFileAction = new WriteFDSFileAction();
		d_exportMatDBFileAction = new ExportSurfaceDatabaseFileAction();
		d_exportReacDBFileAction = new ExportReactionDatabaseFileAction();
		
		// Loads the easy-read flag into the shared render properties; savePreferences writes it
		// back.
		d_fdsRenderProps.setEasyReadFormat( this.getBooleanPreference( EltaBex.FDSFormatProp ) );

		// Called once now, and again each time the main frame is activated, through the listener
		// below and windowActivated.
		Actions.applicationActivated( this );
		getMainFrame().addWindowListener( new WindowAdapter()
		{
			public void windowActivated( WindowEvent e )
			{
				EltaBex.this.windowActivated( e );
			}
		} );

		// Only the first AutoSave is made here; AutoSaveListener replaces it when the file name or
		// the model changes.
		if ( autosave == true )
		{
			d_autosave = new AutoSave( this, d_mediator );
			d_autosaveListener = new AutoSaveListener();
			d_mediator.getEvents().addObserver( d_autosaveListener );
		}
		
        // Unless -Ddebug is given, CrashCatcher handles the exceptions that escape the AWT event
        // thread.
        if (System.getProperty("debug") == null) {
            // The handler is set on the thread that runs this Runnable, the event dispatch thread,
            // so only exceptions escaping that thread reach CrashCatcher.
            EventQueue.invokeLater( new Runnable()
            {
                public void run()
                {
                    Thread.currentThread().setUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()
                    {
                        public void uncaughtException( Thread t, Throwable e )
                        {
                            new CrashCatcher().handle( e );
                        }
                    } );
                }
            } );
        }
	}

	/*
	 *  ======================================================================= getApp
	 *  ======================================================================= This method
	 *  obtains the current application's peer.
	 */
	/**
	 *  @return The current application's peer.
	 */
	public static EltaBex getApp()
	{
		// Casts the superclass's singleton, so it throws ClassCastException if the running
		// application is some other Application subclass.
		return (EltaBex)Application.getApp();
	}

	/*
	 *  ======================================================================= getFullAppName
	 *  ======================================================================= This method
	 *  retrieves the name of the application and its version.
	 */
	/**
	 *  @return The application name string.
	 */
	public String getFullAppName()
	{
		return getAppName() + " - Version 2008.2";
	}

	/*
	 *  ======================================================================= getDefaultProperties
	 *  ======================================================================= This method
	 *  builds the default application preferences.
	 */
	/**
	 *  @return <CODE>properties</CODE> The configured properties.
	 */
	public Properties getDefaultProperties()
	{
		// A new Properties object is built on every call; nothing here reads the current
		// preferences.
		Properties p = new Properties();
		p.setProperty( SortTreeProp, Boolean.FALSE.toString() );
		p.setProperty( ShowSystemMouseProp, Boolean.FALSE.toString() );
		p.setProperty( ShowGuidesProp, Boolean.TRUE.toString() );
		p.setProperty( ShowOriginProp, Boolean.TRUE.toString() );

		// ModelView adds its own defaults to the same object first. A key set below replaces one
		// of the same name set there, because a later setProperty overwrites an earlier one.
		ModelView.getDefaultPreferences( p );
		p.setProperty( EltaBex.FDSFormatProp, Boolean.TRUE.toString() );
		p.setProperty( EltaBex.UnitSystemProp, SIUS.getInstance().getSystemName() );

		// Tool paths are built from the install directory, File.separator and a .exe suffix.
		String sep = File.separator;

		String ender = ".exe";

		p.setProperty( "MPOVLocation", "C:\\Documents and Settings\\jsmith\\My Documents\\megapov-1.2.1-windows\\bin\\megapov.exe" );
		p.setProperty( DXFLocation, Application.getApp().getInstallDir() + sep +
			"dxf2fds" + sep + "DXF2FDS" + ender );
        // fdsDir is always the install directory's fds folder. fdsDirName comes from the fds.dir
        // system property, with fds as the default, and is used only for the x64 FDS, FDS MPI and
        // mpiexec entries. Example with install directory C:\App and -Dfds.dir=fds64:
        // FDSLocation_x64 is C:\App\fds64\fds5_win64.exe, while SVLocation_x64 and
        // RUNFDSLocation_x64 stay under C:\App\fds.
        final String fdsDir = Application.getApp().getInstallDir() + sep + "fds" + sep;
        final String fdsDirName = System.getProperty("fds.dir", "fds");
        final String fdsDirName_x64 = Application.getApp().getInstallDir() + sep +
            fdsDirName + sep;
 		p.setProperty( "SVLocation", fdsDir + "smokeview" + ender );
		p.setProperty( "SVLocation_x64", fdsDir + "smokeview" + ender );

		p.setProperty( "FDSLocation", fdsDir + "fds5" + ender );
		p.setProperty( "FDSLocation_x64", fdsDirName_x64 + "fds5_win64" + ender );
        p.setProperty( "FDSMPILocation",
			fdsDir + "fds5_mpi" + ender );
		p.setProperty( "FDSMPILocation_x64",
			fdsDirName_x64 + "fds5_mpi_win64" + ender );
		p.setProperty( "RUNFDSLocation", fdsDir + "runfds" + ender );
		p.setProperty( "RUNFDSLocation_x64", fdsDir + "runfds" + ender );
		p.setProperty( "MPIEXECLocation", fdsDir + "mpiexec" + ender );
		p.setProperty( "MPIEXECLocation_x64", fdsDirName_x64 + "mpiexec" + ender );
		// The 32-bit and 64-bit tool sets get different port values, 52200 and 52300, which
		// getSmpdPort reads back through getToolPrefKey.
		p.setProperty( "SMPDPort", "52200" );
		p.setProperty( "SMPDPort_x64", "52300" );

		p.setProperty( EltaBex.LicenseDirProp, this.getDefaultLicenseDir() );
		p.setProperty( LicenseDirProp, getDefaultLicenseDir() );
		p.setProperty( LicenseServerProp, "" );
		// Screenshots default to 1024 by 768.
		p.setProperty( LastScreenShotWidth, "1024" );
		p.setProperty( LastScreenShotHeight, "768" );
		p.setProperty( LastScreenShotPyroButton, Boolean.TRUE.toString() );
		p.setProperty( POVScreenShotAntiAlias, Boolean.FALSE.toString() );
		p.setProperty( POVScreenShotShadows, Boolean.TRUE.toString() );
		p.setProperty( POVScreenShotPOVFile, Boolean.FALSE.toString() );
		// Database exports start in the install directory's fds folder until setLastDir records
		// another directory.
		p.setProperty( LastFDSDatabaseDirProp, Application.getApp().getInstallDir() + 
			sep + "fds" );
		p.setProperty( RastAllowDups, Boolean.FALSE.toString() );
		p.setProperty( RastMergeFrags, Boolean.TRUE.toString() );
		p.setProperty( RastKeepHierarchy, Boolean.TRUE.toString() );
		return p;
	}

	/**
	 * Fixed once the constructor has run; every tool location getter below depends on it.
	 */
	public boolean use64BitTools()
	{
    return d_use64BitBinaries;
	}
	
	/**
	 * Example: with d_use64BitBinaries true, getFDSLocation reads FDSLocation_x64, and otherwise
	 * FDSLocation. The getters below differ only in the key pair they pass.
	 */
	private String getToolPrefKey( String devKey, String x64Key )
	{
		return this.use64BitTools()? x64Key: devKey;
	}

	public String getFDSLocation()
	{
		return getPreference( getToolPrefKey( "FDSLocation", "FDSLocation_x64" ) );
	}

	public String getRunFDSLocation()
	{
		return getPreference( getToolPrefKey( "RUNFDSLocation", "RUNFDSLocation_x64" ) );
	}

	public String getFDSMPILocation()
	{
		return getPreference( getToolPrefKey( "FDSMPILocation", "FDSMPILocation_x64" ) );
	}

	public String getMPIExecLocation()
	{
		return getPreference( getToolPrefKey( "MPIEXECLocation", "MPIEXECLocation_x64" ) );
	}

	public String getSmpdPort()
	{
		return getPreference( getToolPrefKey( "SMPDPort", "SMPDPort_x64" ) );
	}

	public String getSmokeviewLocation()
	{
		return getPreference( getToolPrefKey( "SVLocation", "SVLocation_x64" ) );
	}

	/*
	 *  ======================================================================= getDefaultLicenseDir
	 *  ======================================================================= This method
	 *  retrieves the default path to the user's license.
	 */
	/**
	 *  @return The default license path.
	 */
	private String getDefaultLicenseDir()
	{
		// Built from the ALLUSERSPROFILE environment variable with a fixed Application Data,
		// EltaBex, license tail; the result is only a default stored under LicenseDirProp.
		final String sep = File.separator;
		return System.getenv( "ALLUSERSPROFILE" ) + sep + "Application Data" + sep
			 + "EltaBex" + sep + "license";
	}
	public AutoSave getAutoSave()
	{
		// Null when the constructor was not asked for autosave.
		return d_autosave;
	}
	
	public FDSRenderProps getFDSRenderProps()
	{
		return d_fdsRenderProps;
	}

	/*
	 *  ======================================================================= showApp
	 *  ======================================================================= This
	 *  method shows the EltaBex GUI.
	 */
	public void showApp()
	{
		//	heavyweight tooltips
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled( false );

		// Size and location are applied before setVisible, so the frame first appears with the
		// requested bounds.
		final JFrame f = getMainFrame();

		//set GUI requested size and location
		if ( size != null )
		{
			f.setSize( new Dimension( size.getFirst(), size.getSecond() ) );
		}
		if ( location != null )
		{
			f.setLocation( new Point( location.getFirst(), location.getSecond() ) );
		}

		final URL url = ClassLoader.getSystemResource( "eltabex/icons/EltaBexIcon16.gif" );
		f.setIconImage( Toolkit.getDefaultToolkit().createImage( url ) );

		// Registered before the views exist; its constructor sets the title at once from
		// d_filename and the modified flag.
		d_mediator.getEvents().addObserver( new FrameDomainListener( f ) );
		// The tree and model views must exist before nowCreateMenuBar, because createViewMenu
		// reads d_mainView's selected tab and d_3dView's actions.
		final Component treeView = createTreeView();
		final Component fpeView = createModelView();
		final Container content = f.getContentPane();

		content.setLayout( new BorderLayout() );
		JSplitPane oSpl3D = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, treeView, fpeView );
		content.add( oSpl3D, BorderLayout.CENTER );
		// The tree view gets the left 250 pixels at first.
		oSpl3D.setDividerLocation( 250 );
		// Replaces the empty bar from createMenuBar with the real menus and installs them on the
		// frame.
		nowCreateMenuBar();
		content.add( createToolbar(), BorderLayout.NORTH );
		f.setVisible( true );
		// The splash is hidden only after the frame is visible, so some window stays on screen
		// throughout startup.
		if ( d_splash != null )
			d_splash.hideSplash();
  
		getPreference( EltaBex.LicenseDirProp );

		// number of months since November 1, 2005
		Calendar zero = Calendar.getInstance();
		zero.set( 2005, 10, 1 );	// month counting starts at 0
		final long currentTimeMillis = Calendar.getInstance().getTimeInMillis()
			- zero.getTimeInMillis();
		final int months = (int)( currentTimeMillis / 2629800000L );

		String lmServer = null;

		// A non-empty server preference is the license location; otherwise the license directory
		// preference is used. getPreference must not return null for LicenseServerProp, whose
		// default is the empty string.
		final String propServer = getPreference( EltaBex.LicenseServerProp );
		if ( !propServer.equals( "" ) )
			lmServer = propServer;

		if ( lmServer == null )
			lmServer = getPreference( EltaBex.LicenseDirProp );

		try
		{
			// If startLM returns false, the activation dialog runs modally, and the authorization
			// check below decides what happens next. Any Throwable while starting or activating
			// ends the process with status -1.
			d_licenseMgr = new EltaBexLM();
			if ( !d_licenseMgr.startLM( lmServer ) )
			{
				// prompt user for activation
				new ActivationDlg( this.getMainFrame(), d_licenseMgr ).doModal();
			}
		}
		catch ( final Throwable t )
		{
			t.printStackTrace();
			System.exit( -1 );
		}
		
		if ( !d_licenseMgr.isAuthorized() )
		{
			// As in RemoveLicenseAction, an unlicensed state ends the process even if quit
			// returns without exiting.
			quit();
			System.exit( 0 );
		}
			
		boolean noReminder = false;
		assert d_licenseMgr.isAuthorized();
		// Example: 12 days left shows the renewal reminder, and 0 or 45 do not. Only 0 is
		// excluded, so a negative count would also show it.
		final int daysRemaining = d_licenseMgr.getDaysRemaining();

		// warn user of rental period expiration
		if ( !noReminder && ( daysRemaining <= 30 && daysRemaining != 0 ) )
		{
			// reminder was shown
			noReminder = true;
			// The splash is hidden again in case it is still showing, so it cannot cover the
			// reminder dialog.
			if ( d_splash != null )
				d_splash.hideSplash();
			assert d_licenseMgr.isAuthorized();
			PyroLicensePrompts.showRenewReminder( this.getActiveFrame(), d_licenseMgr, 30,
				daysRemaining );
		}
	}

	/*
	 *  ======================================================================= getLastDir
	 *  ======================================================================= This method
	 *  retrieves the last accessed directory for the specified preference key.
	 */
	/**
	 *  @param <CODE>prefKey</CODE> The preference key used to lookup the last used
	 *  directory.
	 *
	 *  @return The file path.
	 */
	public File getLastDir( String prefKey )
	{
		// Returns null when the key has no value; callers pass the result straight to file
		// choosers as the start directory.
		final String dirStr = getPreference( prefKey );
		if ( dirStr == null )
			return null;
		return new File( dirStr );
	}

	/*
	 *  ======================================================================= setLastDir
	 *  ======================================================================= This method
	 *  configures the EltaBex preference for last accessed directory.
	 */
	/**
	 *  @param <CODE>prefKey</CODE> The preference key used to configure the last used
	 *  directory.
	 *  @param <CODE>file</CODE> The file to record.
	 */
	public void setLastDir( String prefKey, File file )
	{
		// Stores the parent directory, not the file: setLastDir(key, new File("C:\\m\\a.psm"))
		// records C:\m. A null file, or a file without a parent, changes nothing.
		if ( file != null )
		{
			final File parentDir = file.getParentFile();
			if ( parentDir != null )
				setPreference( prefKey, parentDir.getAbsolutePath() );
		}
	}

	/*
	 *  ======================================================================= windowActivated
	 *  ======================================================================= This method
	 *  executes when the window is activated. It utilizes the Actions manager to notify the
	 *  system that EltaBex has been activated.
	 */
	/**
	 *  @param <CODE>e</CODE> The window event.
	 */
	private void windowActivated( WindowEvent e )
	{
		// Tells Actions that this application is active each time the frame is activated, matching
		// the call made in the constructor.
		Actions.applicationActivated( this );
	}

	/*
	 *  ======================================================================= createToolbar
	 *  ======================================================================= This method
	 *  constructs the EltaBex toolbar.
	 */
	/**
	 *  @return The configured EltaBex toolbar.
	 */
	private JToolBar createToolbar()
	{
		// The toolbar reuses the same action objects as the menus, so enabled state and names stay
		// in step between the two.
		final JToolBar oTB = new JToolBar();

		//	add file actions
		oTB.add( getNewAction() );
		oTB.add( getOpenAction() );
		oTB.add( getSaveAction() );

		oTB.addSeparator();

		oTB.add( getReadFDS5FileAction() );
		oTB.add( getWriteFDSFileAction() );

		oTB.addSeparator();

		//	add edit actions
		oTB.add( Actions.getUndoAction() );
		oTB.add( Actions.getRedoAction() );
		oTB.add( Actions.getCutAction() );
		oTB.add( Actions.getCopyAction() );
		oTB.add( Actions.getPasteAction() );
		oTB.add( Actions.getDeleteAction() );

		oTB.addSeparator();
		oTB.add( Actions.getEditNodeAction() );
		oTB.addSeparator();

		oTB.add( Actions.getAddWallAction() );
		oTB.add( Actions.getAddHoleAction() );
		oTB.add( Actions.getAddVentAction() );
		oTB.add( Actions.getAddSlabAction() );
		oTB.add( Actions.getAddPartCloudAction() );
		oTB.add( Actions.getAddGroupAction() );

		// Buttons are made unfocusable, so clicking one leaves keyboard focus where it was, for
		// example on the render component.
		final Component[] c = oTB.getComponents();
		for ( int i = 0; i < c.length; i++ )
			c[i].setFocusable( false );

		// A zero minimum size lets the toolbar shrink with the frame instead of holding a minimum
		// width.
		oTB.setMinimumSize( new Dimension( 0, 0 ) );

		return oTB;
	}

	/*
	 *  ======================================================================= quit
	 *  ======================================================================= This method
	 *  executes when EltaBex is about to terminate.
	 */
	public void quit()
	{
		// Both prompts must return true, and they run in this order, so a cancelled save prompt
		// means the simulation prompt never shows. Only then is the license released and
		// SafeModeProp dropped from d_props, so any later save of d_props no longer holds it.
		if ( promptSaveIfModified() && promptComfirmIfRunning() )
		{
			d_licenseMgr.closeLM();
			d_props.remove( SafeModeProp );
			super.quit();
		}
	}

	/*
	 *  ======================================================================= savePreferences
	 *  ======================================================================= This method
	 *  saves all the preferences from the application to the file.
	 */
	public void savePreferences()
	{
		// Values kept outside d_props are copied into it first, and super.savePreferences runs
		// last so it sees the current values. d_3dView must exist, so this needs the views that
		// showApp builds.
		d_mruModelFiles.store( d_props );
		d_mruFDSFiles.store( d_props );
		d_colorManager.store( d_props );
		setPreference( EltaBex.UnitSystemProp, d_unitSystem.getSystemName() );
		d_3dView.savePreferences();
		setBooleanPreference( EltaBex.FDSFormatProp, d_fdsRenderProps.getEasyReadFormat() );
		super.savePreferences();
	}

	/*
	 *  ======================================================================= promptSaveIfModified
	 *  ======================================================================= This method
	 *  prompts the user to save any modifications before terminating.
	 */
	private boolean promptSaveIfModified()
	{
		// Returns true when nothing is unsaved or the user answers No. Yes returns doSave's
		// result, which is false only when its chooser is cancelled. Cancel or closing the dialog
		// returns false, because JOptionPane.CLOSED_OPTION is not NO_OPTION.
		if ( d_modifiedTracker.isModified() )
		{
			final int response = JOptionPane.showConfirmDialog( getMainFrame(),
				Intl.__( "Save file now" ) + "?", Intl.__( "File Modified" ), JOptionPane.YES_NO_CANCEL_OPTION );

			if ( response == JOptionPane.YES_OPTION )
				return doSave( false );

			if ( response != JOptionPane.NO_OPTION )
				return false;

		}

		return true;
	}

	/*
	 *  ======================================================================= promptComfirmIfRunning
	 *  ======================================================================= This method
	 *  prompts the user to terminate the FDS program.
	 */
	private boolean promptComfirmIfRunning()
	{
		// While a run is in progress, only an explicit OK returns true; Cancel or closing the
		// dialog keeps the application open.
		if ( FDSRunMonitor.isRunning() )
		{
			final int response = JOptionPane.showConfirmDialog( getMainFrame(),
				"Exit and terminate FDS simulation?",
				"Simulation in Progress", JOptionPane.OK_CANCEL_OPTION );

			if ( response == JOptionPane.OK_OPTION )
			{
				return true;
			}

			return false;
		}

		return true;
	}

	/*
	 *  ======================================================================= createDocument
	 *  ======================================================================= This method
	 *  creates a new instance of the base mediator.
	 */
	/**
	 *  @return <CODE>null</CODE> This method will always return null.
	 */
	public Document createDocument()
	{
		// Releases the previous mediator before replacing it, so this object holds one mediator at
		// a time. The result is always null: the model lives in d_mediator, not in a Document.
		theUtil.release( d_mediator );

		d_mediator = new PyroMod( true );

		return null;
	}

	/*
	 *  ======================================================================= getMediator
	 *  ======================================================================= This method
	 *  retrieves the base PyroMod mediator.
	 */
	/**
	 *  @return The <CODE>PyroMod</CODE> peer object.
	 */
	public PyroMod getMediator()
	{
		return d_mediator;
	}

	/*
	 *  ======================================================================= get3DView
	 *  ======================================================================= This method
	 *  retrieves the current 3D ModelView instance. This is an OpenGL panel that displays
	 *  all the forms.
	 */
	/**
	 *  @return The current <CODE>ModelView</CODE>.
	 */
	public ModelView get3DView()
	{
		// Same object that getModelView returns.
		return d_3dView;
	}

	/*
	 *  ======================================================================= getTreeView
	 *  ======================================================================= This method
	 *  retrieves the current EltaBex object tree view.
	 */
	/**
	 *  @return The current EltaBex object tree view.
	 */
	public PyroTreeView getTreeView()
	{
		return d_treeView;
	}

	/*
	 *  ======================================================================= getColorScheme
	 *  ======================================================================= This method
	 *  retrieves the current color scheme.
	 */
	/**
	 *  @return The current color scheme.
	 */
	public ColorScheme getColorScheme()
	{
		return d_colorManager.getCurrentColorScheme();
	}

	/*
	 *  ======================================================================= getColorManager
	 *  ======================================================================= This method
	 *  retrieves the current color scheme manager.
	 */
	/**
	 *  @return The current color scheme manager.
	 */
	public EltaBexColors getColorManager()
	{
		return d_colorManager;
	}
	
	// the real menu bar is built by nowCreateMenuBar
	public JMenuBar createMenuBar()
	{
		// The bar returned here stays empty, because the real menus need d_mainView and d_3dView,
		// which exist only after showApp has built them.
		return new JMenuBar();
	}

	public JMenuBar nowCreateMenuBar()
	{
		// Popup menus are made heavyweight for the same reason as the tooltips in showApp.
		JPopupMenu.setDefaultLightWeightPopupEnabled( false );

		// Each create method stores its menu in a field. createMainMenuBar must come last, because
		// it adds those fields to the bar in order.
		createFileMenu();
		createEditMenu();
		createModelMenu();
		createDeviceMenu();
		createOutputMenu();
		createFDSMenu();
		createViewMenu();
		createHelpMenu();
		createMainMenuBar();
		return d_mainMenuBar;
	}

	/*
	 *  ======================================================================= createMainMenuBar
	 *  ======================================================================= This method
	 *  constructs the de facto EltaBex menu.
	 */
	private JMenuBar createMainMenuBar()
	{
		// A new bar is built on every call. updateMenus calls this again after rebuilding the View
		// menu, so the other menus are reused while the bar itself is replaced.
		d_mainMenuBar = new JMenuBar();

		d_mainMenuBar.add( d_fileMenu );
		d_mainMenuBar.add( d_editMenu );
		d_mainMenuBar.add( d_modelMenu );
		d_mainMenuBar.add( d_deviceMenu );
		d_mainMenuBar.add( d_outputMenu );
		d_mainMenuBar.add( d_fdsMenu );
		d_mainMenuBar.add( d_viewMenu );
		d_mainMenuBar.add( d_helpMenu );

		final JFrame frm = this.getMainFrame();
		frm.setJMenuBar( d_mainMenuBar );
		frm.setVisible( true );

		return d_mainMenuBar;
	}

	/*
	 *  ======================================================================= createFileMenu
	 *  ======================================================================= This method
	 *  constructs the file menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> file menu.
	 */
	public JMenu createFileMenu()
	{
		d_fileMenu = new guiMenu( Intl.__( "&File" ) );

		d_fileMenu.add( d_newAction );
		d_fileMenu.add( d_openAction );

		d_fileMenu.add( d_saveAction );
		d_fileMenu.add( d_saveAsAction );
		d_fileMenu.addSeparator();

		d_fileMenu.add( d_prefsAction );
		d_fileMenu.addSeparator();

		final JMenu importMenu = new guiMenu( Intl.__( "Import" ) );

		importMenu.add( d_readFDS5FileAction );
		importMenu.add( Actions.getImportDXFAction() );

		d_fileMenu.add( importMenu );

		final JMenu exportMenu = new guiMenu( Intl.__( "Export" ) );
		exportMenu.add( d_writeFDSFileAction );
			exportMenu.add( d_exportMatDBFileAction );
			exportMenu.add( d_exportReacDBFileAction );
		d_fileMenu.add( exportMenu );
		d_fileMenu.add( d_screenShotAction );

		d_fileMenu.addSeparator();

			// Choosing a recent model first runs the same save prompt as Open. A cancelled prompt
			// returns true to MRUMenu; otherwise the open task's success is returned.
			d_mruModelMenu = new MRUMenu( Intl.__( "Recent EltaBex Files" ), d_mruModelFiles,
				new MRUListener()
				{
					public boolean itemSelected( int itemNo, String filename )
					{
						if ( !EltaBex.this.promptSaveIfModified() )
							return true; // they canceled

						final PyroMod mediator = EltaBex.this.getMediator();
						final OpenModelTask task = new OpenModelTask( EltaBex.this, mediator,
							filename );
						mediator.getTaskManager().exec( task, Intl.__( "Open EltaBex File" ) );

						return task.success();
					}
				} );
			d_fileMenu.add( d_mruModelMenu );

			// MRU list for fds input
			d_mruFDSMenu = new MRUMenu( Intl.__( "Recent FDS Files" ), d_mruFDSFiles,
				new MRUListener()
				{
					// Same flow as the model list, but the chosen file is imported with
					// ImportFDSFile and that task's success is returned.
					public boolean itemSelected( int itemNo, String filename )
					{
						if ( !EltaBex.this.promptSaveIfModified() ) return true; // they canceled
						final PyroMod mediator = EltaBex.this.getMediator();
						final ImportFDSFile task = new ImportFDSFile( EltaBex.this, mediator, filename );
						mediator.getTaskManager().exec( task, Intl.__( "Import FDS File" ) );
						return task.getSuccess();
					}
				} );
			d_fileMenu.add( d_mruFDSMenu );
			d_fileMenu.addSeparator();
			// Exit goes through quit, so it gets the same save and simulation prompts as any other
			// way of quitting.
			d_fileMenu.add( new ExitAction() );

		return d_fileMenu;
	}

	/*
	 *  ======================================================================= createEditMenu
	 *  ======================================================================= This method
	 *  constructs the edit menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> edit menu.
	 */
	public JMenu createEditMenu()
	{
		// The same undo, redo, clipboard and delete action objects as the toolbar, plus the FDS
		// copy action, which only this menu offers.
		d_editMenu = new guiMenu( Intl.__( "&Edit" ) );

		//	Add Actions
		d_editMenu.add( Actions.getUndoAction() );
		d_editMenu.add( Actions.getRedoAction() );
		d_editMenu.addSeparator();
		d_editMenu.add( Actions.getCutAction() );
		d_editMenu.add( Actions.getCopyAction() );
		d_editMenu.add( Actions.getCopyFDSAction() );
		d_editMenu.add( Actions.getPasteAction() );
		d_editMenu.add( Actions.getDeleteAction() );
		return d_editMenu;
	}

	/*
	 *  ======================================================================= createModelMenu
	 *  ======================================================================= This method
	 *  constructs the model menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> model menu.
	 */
	public JMenu createModelMenu()
	{
		d_modelMenu = new guiMenu( Intl.__( "&Model" ) );
		// The add and edit-node entries are the same action objects as on the toolbar.
		d_modelMenu.add( Actions.EDIT_LIBRARIES_ACTION );
		d_modelMenu.addSeparator();

		d_modelMenu.add( Actions.getGridAction() );
		d_modelMenu.add( Actions.getMaterialManagerAction() );
		d_modelMenu.add( Actions.getSurfaceManagerAction() );
		d_modelMenu.add( Actions.getExSpecListAction() );
		d_modelMenu.add( Actions.getReactionManagerAction() );
		d_modelMenu.add( Actions.getParticleAction() );
		d_modelMenu.addSeparator();

		d_modelMenu.add( Actions.getAddWallAction() );
		d_modelMenu.add( Actions.getAddHoleAction() );
		d_modelMenu.add( Actions.getAddVentAction() );
		d_modelMenu.add( Actions.getAddSlabAction() );
		d_modelMenu.add( Actions.getAddPartCloudAction() );
		d_modelMenu.add( Actions.getAddGroupAction() );
		d_modelMenu.addSeparator();

		d_modelMenu.add( Actions.getAddToGroupAction() );
		d_modelMenu.add( Actions.getTranslateAction() );
		d_modelMenu.add( Actions.getMirrorAction() );
		d_modelMenu.add( Actions.getScaleAction() );
		d_modelMenu.add( Actions.getRotateAction() );
		d_modelMenu.add( Actions.getRasterizeAction() );
		d_modelMenu.addSeparator();

		d_modelMenu.add( Actions.getEditNodeAction() );

		return d_modelMenu;
	}

	/*
	 *  ======================================================================= createDeviceMenu
	 *  ======================================================================= This method
	 *  constructs the device menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> device menu.
	 */
	public JMenu createDeviceMenu()
	{
		d_deviceMenu = new guiMenu( Intl.__( "&Devices" ) );
		d_deviceMenu.add( Actions.NEW_ASPIRATOR_SAMPLER_ACTION );
		d_deviceMenu.add( Actions.NEW_ASPIRATOR_ACTION );
		d_deviceMenu.addSeparator();
		d_deviceMenu.add( Actions.NEW_GAS_POINT_DEVICES_ACTION );
		d_deviceMenu.add( Actions.NEW_SOLID_POINT_DEVICES_ACTION );
		d_deviceMenu.addSeparator();
		d_deviceMenu.add( Actions.NEW_THERMOCOUPLE_ACTION );
		d_deviceMenu.add( Actions.NEW_FLOW_MEASURER_ACTION );
		d_deviceMenu.add( Actions.NEW_HEAT_RELEASE_RATE_MEASURER_ACTION );
		d_deviceMenu.add( Actions.NEW_LAYER_INFORMATION_MEASURER_ACTION );
		d_deviceMenu.add( Actions.NEW_PATH_OBSCURATION_MEASURER_ACTION );
		d_deviceMenu.addSeparator();

		d_deviceMenu.add( Actions.NEW_HEAT_DETECTOR_DEVICE_ACTION );
		d_deviceMenu.add( Actions.getHeatLinkModelManagerAction() );
		d_deviceMenu.add( Actions.NEW_SMOKE_DETECTOR_ACTION );
		d_deviceMenu.add( Actions.getSmokeDetectorModelsAction() );
		d_deviceMenu.addSeparator();

		d_deviceMenu.add( Actions.NEW_SPRINKLER_DEVICE_ACTION );
		d_deviceMenu.add( Actions.NEW_NOZZLE_ACTION );
		d_deviceMenu.add( Actions.NEW_SPRINKLER_LINK_ACTION );
		d_deviceMenu.add( Actions.getSprayModelManagerAction() );
		d_deviceMenu.add( Actions.getSprinklerLinkModelManagerAction() );
		d_deviceMenu.add( Actions.NEW_DRY_PIPE_ACTION );

		return d_deviceMenu;
	}

	/*
	 *  ======================================================================= createOutputMenu
	 *  ======================================================================= This method
	 *  constructs the output menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> output menu.
	 */
	public JMenu createOutputMenu()
	{
		d_outputMenu = new guiMenu( Intl.__( "&Output" ) );

		d_outputMenu.add( Actions.getProfListAction() );
		d_outputMenu.add( Actions.getSliceAction() );
		d_outputMenu.add( Actions.getBoundaryConditionAction() );
		d_outputMenu.add( Actions.getIsosurfaceAction() );
		d_outputMenu.add( Actions.getPlot3DAction() );
		d_outputMenu.add( Actions.MSR_STATS_ACTION );

		return d_outputMenu;
	}

	/*
	 *  ======================================================================= createFDSMenu
	 *  ======================================================================= This method
	 *  constructs the FDS menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> FDS menu.
	 */
	public JMenu createFDSMenu()
	{
		d_fdsMenu = new guiMenu( Intl.__( "F&DS" ) );

		d_fdsMenu.add( Actions.getEditSimulationPropertiesAction() );

		d_fdsMenu.addSeparator();
		d_fdsMenu.add( Actions.getRunFDSAction() );

		d_fdsMenu.add( Actions.getResumeFDSAction() );

		d_fdsMenu.add( Actions.getRunFDSmpiAction() );
		d_fdsMenu.add( Actions.getResumeFDSmpiAction() );

		d_fdsMenu.addSeparator();
		d_fdsMenu.add( Actions.getSmokeviewPreviewAction() );
		d_fdsMenu.add( Actions.getRunSmokeviewAction() );
		d_fdsMenu.add( Actions.getTCPlotsAction() );
		return d_fdsMenu;
	}

	/*
	 *  ======================================================================= createViewMenu
	 *  ======================================================================= This method
	 *  constructs the view menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> view menu.
	 */
	public JMenu createViewMenu()
	{
		// The menu's contents depend on the tab selected when it is built, so ViewChangeListener
		// rebuilds it through updateMenus on every tab change. Example: on the Record tab (index
		// 2) only the view radio items, Units and the node visibility entries appear.
		int selectedTabIndex = d_mainView.getSelectedIndex(); // tab index

		d_viewMenu = new guiMenu( Intl.__( "&View" ) );

		final JRadioButtonMenuItem show3D = new JRadioButtonMenuItem( new Select3DViewAction() );
		final JRadioButtonMenuItem show2D = new JRadioButtonMenuItem( new Select2DViewAction() );
		final JRadioButtonMenuItem showRecords = new JRadioButtonMenuItem( new SelectRecordViewAction() );
		final ButtonGroup viewGroup = new ButtonGroup();

		viewGroup.add( show3D );
		viewGroup.add( show2D );
		viewGroup.add( showRecords );
		d_viewMenu.add( show3D );
		d_viewMenu.add( show2D );
		d_viewMenu.add( showRecords );
		// The radio item matching the current tab starts selected. Choosing another one runs its
		// action, which changes the tab and so rebuilds this menu.
		if ( selectedTabIndex == VIEW_2D )
			show2D.setSelected( true );
		else if ( selectedTabIndex == VIEW_3D )
			show3D.setSelected( true );

		else if ( selectedTabIndex == VIEW_RECORDS )
			showRecords.setSelected( true );
		//	Add viewing actions
		d_viewMenu.addSeparator();

		if ( selectedTabIndex == VIEW_3D )
		{
			// Each check box is built from the action, and a SelectableActionListener made from
			// the item and the action is registered on the action, so later property changes of
			// the action reach the item.
			final BooleanAction showGridAction = d_3dView.getShowGridAction();
			final JCheckBoxMenuItem showGridMenuItem = new JCheckBoxMenuItem( showGridAction );
			showGridAction.addPropertyChangeListener( new SelectableActionListener( showGridMenuItem,
				showGridAction ) );
			d_viewMenu.add( showGridMenuItem );

			final BooleanAction showBoundaryAction = d_3dView.getShowBoundaryAction();
			final JCheckBoxMenuItem showBoundaryMenuItem = new JCheckBoxMenuItem( showBoundaryAction );
			showBoundaryAction.addPropertyChangeListener( new SelectableActionListener( showBoundaryMenuItem,
				showBoundaryAction ) );
			d_viewMenu.add( showBoundaryMenuItem );

			final BooleanAction showBoundaryLinesAction = d_3dView.getShowBoundaryLinesAction();
			final JCheckBoxMenuItem showBoundaryLinesMenuItem = new JCheckBoxMenuItem(
				showBoundaryLinesAction );
			showBoundaryLinesAction.addPropertyChangeListener( new SelectableActionListener(
				showBoundaryLinesMenuItem, showBoundaryLinesAction ) );
			d_viewMenu.add( showBoundaryLinesMenuItem );

			d_viewMenu.addSeparator();

			final BooleanAction useSVNavAction = d_3dView.getUseSVNavAction();
			final JCheckBoxMenuItem useSVNavMItem = new JCheckBoxMenuItem( useSVNavAction );
			useSVNavAction.addPropertyChangeListener( new SelectableActionListener( useSVNavMItem,
				useSVNavAction ) );
			d_viewMenu.add( useSVNavMItem );
			d_viewMenu.addSeparator();
		}

      
		if ( selectedTabIndex == VIEW_2D )
		{
			// The mesh submenu is filled by SelectGridMenuListener when it opens, so it lists the
			// grids present at that moment.
			final JMenu selectGridMenu = new guiMenu(
				Intl.__( "Select Mesh" ) );
			selectGridMenu.addMenuListener( new SelectGridMenuListener() );
			d_viewMenu.add( selectGridMenu );

			final JCheckBoxMenuItem showSnapToGridMenuItem =
				new JCheckBoxMenuItem( d_3dView.getShowSnapToGridAction() );
			d_3dView.getShowSnapToGridAction().addPropertyChangeListener(
				new SelectableActionListener( showSnapToGridMenuItem, d_3dView.getShowSnapToGridAction() ) );
			d_viewMenu.add( showSnapToGridMenuItem );

			final JCheckBoxMenuItem showSnapToPointsMenuItem =
				new JCheckBoxMenuItem( d_3dView.getShowSnapToPointsAction() );
			d_3dView.getShowSnapToPointsAction().addPropertyChangeListener(
				new SelectableActionListener( showSnapToPointsMenuItem, d_3dView.getShowSnapToPointsAction() ) );
			d_viewMenu.add( showSnapToPointsMenuItem );

			final JCheckBoxMenuItem snapToMenuItem =
				new JCheckBoxMenuItem( d_3dView.getSnapToAction() );
			d_3dView.getSnapToAction().addPropertyChangeListener(
				new SelectableActionListener( snapToMenuItem, d_3dView.getSnapToAction() ) );
			d_viewMenu.add( snapToMenuItem );

			d_viewMenu.add( d_3dView.getEditSnapSizeAction() );

			final JCheckBoxMenuItem showOriginMenuItem =
				new JCheckBoxMenuItem( d_3dView.getShowOriginAction() );
			d_3dView.getShowOriginAction().addPropertyChangeListener(
				new SelectableActionListener( showOriginMenuItem, d_3dView.getShowOriginAction() ) );
			d_viewMenu.add( showOriginMenuItem );

			d_viewMenu.addSeparator();
		}

		// These entries appear on both drawing tabs, because the same ModelView serves both.
		if ( selectedTabIndex == VIEW_2D || selectedTabIndex == VIEW_3D )
		{
			final JCheckBoxMenuItem showBGImagesMenuItem =
				new JCheckBoxMenuItem( d_3dView.getShowBGImagesAction() );
			d_3dView.getShowBGImagesAction().addPropertyChangeListener(
				new SelectableActionListener( showBGImagesMenuItem, d_3dView.getShowBGImagesAction() ) );
			d_viewMenu.add( showBGImagesMenuItem );

			final BooleanAction setFDSPreviewAction = d_3dView.getFDSPreviewAction();
			final JCheckBoxMenuItem setFDSPreviewMItem = new JCheckBoxMenuItem( setFDSPreviewAction );
			setFDSPreviewAction.addPropertyChangeListener( new SelectableActionListener( setFDSPreviewMItem,
				setFDSPreviewAction ) );
			d_viewMenu.add( setFDSPreviewMItem );

			d_viewMenu.addSeparator();

			final JCheckBoxMenuItem showGuidesMenuItem =
				new JCheckBoxMenuItem( d_3dView.getShowGuidesAction() );
			d_3dView.getShowGuidesAction().addPropertyChangeListener(
				new SelectableActionListener( showGuidesMenuItem, d_3dView.getShowGuidesAction() ) );
			d_viewMenu.add( showGuidesMenuItem );

			final JCheckBoxMenuItem showPointerMenuItem =
				new JCheckBoxMenuItem( d_3dView.getShowPointerAction() );
			d_3dView.getShowPointerAction().addPropertyChangeListener(
				new SelectableActionListener( showPointerMenuItem, d_3dView.getShowPointerAction() ) );
			d_viewMenu.add( showPointerMenuItem );
			d_viewMenu.addSeparator();
		}

		//	color schemes
		if ( selectedTabIndex == VIEW_3D || selectedTabIndex == VIEW_2D )
		{
			// A new ColorMgrMenu is made on each rebuild and stored in d_colorMenu, replacing the
			// previous one.
			d_colorMenu = new ColorMgrMenu( Intl.__( "&Color Scheme" ), d_colorManager );
			d_viewMenu.add( d_colorMenu );
		}

		// The radio selection follows the class of the current unit system. Choosing an item runs
		// UnitsAction, which switches d_unitSystem and fires EVT_UNITSYSTEM_CHANGED.
		final JMenu unitMenu = new guiMenu( Intl.__( "&Units" ) );
		final JRadioButtonMenuItem siMenuItem = new JRadioButtonMenuItem( new UnitsAction( SIUS.getInstance() ) );
		final JRadioButtonMenuItem enMenuItem = new JRadioButtonMenuItem( new UnitsAction( EnglishUS.getInstance() ) );
		final ButtonGroup group = new ButtonGroup();

		group.add( siMenuItem );
		group.add( enMenuItem );

		if ( getUnitSystem() instanceof SIUS )
			siMenuItem.setSelected( true );
		else if ( getUnitSystem() instanceof EnglishUS )
			enMenuItem.setSelected( true );
		unitMenu.add( siMenuItem );
		unitMenu.add( enMenuItem );

		d_viewMenu.add( unitMenu );
		d_viewMenu.addSeparator();

		d_viewMenu.add( Actions.getHideNodeAction() );
		d_viewMenu.add( Actions.getShowNodeAction() );
		d_viewMenu.add( Actions.getHideUnselectedNodeAction() );
		d_viewMenu.add( Actions.getShowAllNodesAction() );

		if ( selectedTabIndex == VIEW_3D || selectedTabIndex == VIEW_2D )
		{
			d_viewMenu.addSeparator();

			d_viewMenu.add( d_3dView.getResetToAllAction() );
			d_viewMenu.add( d_3dView.getResetToSelectedAction() );
		}

		return d_viewMenu;
	}

	/*
	 *  ======================================================================= createHelpMenu
	 *  ======================================================================= This method
	 *  constructs the help menu.
	 */
	/**
	 *  @return The <CODE>JMenu</CODE> help menu.
	 */
	public JMenu createHelpMenu()
	{
		d_helpMenu = new guiMenu( Intl.__( "&Help" ) );

		// Opens the same activation dialog that showApp shows when startLM fails, with the current
		// license manager.
		final guiAction licAction = new guiAction( Intl.__( "&License" ) + "..." )
		{
			public void actionPerformed( ActionEvent e )
			{
				new ActivationDlg( EltaBex.getApp().getMainFrame(), d_licenseMgr ).doModal();
			}
		};
		d_helpMenu.add( licAction );
		d_helpMenu.add( new RemoveLicenseAction() );

		d_helpMenu.addSeparator();
		d_helpMenu.add( new HelpAboutAction() );

		return d_helpMenu;
	}

	public void updateMenus()
	{
		// Only the View menu is rebuilt. createMainMenuBar then puts the existing menus and the
		// new View menu into a fresh bar on the frame.
		createViewMenu();
		createMainMenuBar();
	}

	//	menu that allows for the selection of a grid
	private void populateSelectGridMenu( JMenu selectGridMenu )
	{
		// Rebuilt from scratch each time the submenu opens. The sketch item is selected first.
		// When a grid matches the current snapping grid, its item is selected afterwards and the
		// button group clears the sketch item. Example: with grids A and B and B active, the menu
		// ends with B selected; with no active grid, the sketch item stays selected.
		selectGridMenu.removeAll();
		final ButtonGroup buttonGroup = new ButtonGroup();

		final JRadioButtonMenuItem sketchItem = new JRadioButtonMenuItem( new SelectGridAction( null ) );
		buttonGroup.add( sketchItem );
		selectGridMenu.add( sketchItem );

		sketchItem.setSelected( true );

		for ( final Grid grid : d_mediator.getGridManager() )
		{
			final JRadioButtonMenuItem gridItem = new JRadioButtonMenuItem( new SelectGridAction( grid ) );
			buttonGroup.add( gridItem );
			selectGridMenu.add( gridItem );

			// This compares identity, so only the very Grid object the view holds is marked, not
			// an equal one.
			if ( d_3dView.getCurrentSnappingGrid() == grid )
				gridItem.setSelected( true );
		}
	}

	/*
	 *  ======================================================================= createTreeView
	 *  ======================================================================= This method
	 *  constructs the GUI components for the tree view panel.
	 */
	/**
	 *  @return The scroll pane holding the tree view.
	 */
	public Component createTreeView()
	{
		d_treeView = new PyroTreeView( getMediator() );
		final JScrollPane p = new JScrollPane( d_treeView );
		// The horizontal scroll bar is always shown, even when the tree fits.
		p.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );

		return p;
	}

	/*
	 *  ======================================================================= createModelView
	 *  ======================================================================= This method
	 *  constructs the GUI components for the model view panel.
	 */
	/**
	 *  @return The <CODE>JTabbedPane</CODE> model view tabbed panel.
	 */
	public Component createModelView()
	{
		// Double.parseDouble throws NullPointerException if the preference is missing and
		// NumberFormatException if it is not a number.
		final double initialSnapSpacing = Double.parseDouble( this.getPreference( EltaBex.DefaultSnapSpacing ) );

		d_snapToGrid3D = new SnapToGrid( initialSnapSpacing );
		// Adding the snap grid, and below the record view, as targets makes their own modified
		// flags count in isModified, and lets a filename change clear them as well.
		d_modifiedTracker.addTarget( d_snapToGrid3D ); // consider 3d snap grid modifications

		d_3dView = new ModelView( d_mediator, d_colorManager, d_snapToGrid3D );

		// Add 3D panel
        
		d_3DPanel = new JPanel( new BorderLayout() );
		d_3DTopPanel = new JPanel( new BorderLayout() ); // 3d top panel

		// The render component stays in the center of d_3DTopPanel for the life of the view;
		// clear3dPanels keeps it while swapping the toolbars around it.
		d_3DTopPanel.add( d_3dView.getRenderComponent(), BorderLayout.CENTER );
		d_3DPanel.add( d_3DTopPanel, BorderLayout.CENTER );
	   

		d_recordView = new RecordView( d_mediator );
		d_modifiedTracker.addTarget( d_recordView );

		d_mainView = new JTabbedPane( SwingConstants.BOTTOM );

		d_mainView.add( Intl.__( "3D View" ), d_3DPanel );
		// The 2D tab has no component of its own. Choosing it runs select2DView, which reuses
		// d_3DPanel and puts the view into 2D mode.
		d_mainView.add( Intl.__( "2D View" ), null );
		d_mainView.add( Intl.__( "Record View" ), d_recordView );

		// add a listener to determine when the user selects a new tab
		d_viewChangeListener = new ViewChangeListener();
		// Added only after all three tabs exist, so inserting them cannot call updateMenus before
		// nowCreateMenuBar has built the menus.
		d_mainView.addChangeListener( d_viewChangeListener );

		// Sets up the 3D toolbars directly, because tab 0 is already selected and no change event
		// will come for it.
		select3DView();

		return d_mainView;
	}


	/*
	 *  ======================================================================= setUnitSystem
	 *  ======================================================================= This method
	 *  configures the unit system member.
	 */
	/**
	 *  @param <CODE>s</CODE> The unit system representation.
	 */
	public void setUnitSystem( UnitSystem s )
	{
		// Unlike UnitsAction, this fires no event, so observers are not told of the change.
		d_unitSystem = s;
	}

	/*
	 *  ======================================================================= getUnitSystem
	 *  ======================================================================= This method
	 *  retrieves the unit system member.
	 */
	/**
	 *  @return The unit system representation.
	 */
	public UnitSystem getUnitSystem()
	{
		return d_unitSystem;
	}

	/*
	 *  ======================================================================= beginWaitCursor
	 *  ======================================================================= This method
	 *  shows the wait cursor, running on the event dispatch thread.
	 */
	public void beginWaitCursor()
	{
		// Runs the work on the event dispatch thread: directly when already on it, and otherwise
		// through invokeAndWait, which blocks the caller until it is done. An exception from
		// invokeAndWait is only printed.
		Runnable r = beginWCRun();
		if ( EventQueue.isDispatchThread() )
			r.run();
		else
			try
			{
				EventQueue.invokeAndWait( r );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
	}

	private Runnable beginWCRun()
	{
		return new Runnable()
		{
			public void run()
			{
				// Checked before super.beginWaitCursor here, and after super.endWaitCursor in
				// endWCRun. If the superclass counts nested calls, the model view gets its begin
				// only on the outermost call and its end only when the last one closes. Example:
				// begin, begin, end, end reaches the model view as one begin and one end.
				if ( waitCursorCount() == 0 )
					getModelView().beginWaitCursor();
				EltaBex.super.beginWaitCursor();
			}
		};
	}

	/*
	 *  ======================================================================= endWaitCursor
	 *  ======================================================================= This method
	 *  terminates the wait cursor task.
	 */
	public void endWaitCursor()
	{
		// Same thread handling as beginWaitCursor.
		Runnable r = endWCRun();
		if ( EventQueue.isDispatchThread() )
			r.run();
		else
			try
			{
				EventQueue.invokeAndWait( r );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
	}

	private Runnable endWCRun()
	{
		return new Runnable()
		{
			public void run()
			{
				EltaBex.super.endWaitCursor();
				if ( waitCursorCount() == 0 )
					getModelView().endWaitCursor();
			}
		};
	}

	/*
	 *  ======================================================================= getLicenseManager
	 *  ======================================================================= This method
	 *  retrieves the current license manager.
	 */
	/**
	 *  @return The current license manager.
	 */
	public static EltaBexLM getLicenseManager()
	{
		// Assumes the running application is a EltaBex instance; otherwise the cast throws.
		return ((EltaBex)Application.getApp()).d_licenseMgr;
	}

	public static boolean is64BitVM()
	{
		// Where the VM defines sun.arch.data.model, its value decides. Without it, the lowercased
		// VM name is searched for 64.
		final String dataModel = System.getProperty( "sun.arch.data.model", null );
		if ( dataModel == null )
			return System.getProperty( "java.vm.name" ).toLowerCase().indexOf( "64" ) >= 0;
		return dataModel.equals( "64" );
	}

	/**
	 * One native library (stubs/native) serves what FreeImage and BufferedScene3D served: Native
	 * loads it as its class initializes, from the build's native folder.
	 */
	public static void loadLibraries()
	{
		System.out.print( "loading native library..." );
		// Reading a static field of Native makes the JVM initialize that class, and that
		// initialization loads the library; getClass only gives the expression a use. The static
		// block calls this before main runs.
		Native.manager.getClass();
		System.out.println( "done" );
	}

	// title shows the file name, with an asterisk when modified
	private void updateTitle()
	{
		String title = getFrameTitleBase( d_use64BitBinaries ) + " - ";
		// Only the listener's own flag drives the asterisk, not its targets. Example: "EltaBex x64
		// Edition - *C:\m\a.psm", or "EltaBex - Untitled".
		if ( d_modifiedTracker.d_modified )
			title = title + "*";
		if ( d_filename == null )
			title = title + "Untitled";
		else
			title = title + d_filename;
		getMainFrame().setTitle( title );
	}

	private void resetView()
	{
		// Restores the view state that writeModel saves to its starting values: default snap
		// spacing, background images on, no snapping grid, and no file name. NewAction calls this
		// before resetting the model.
		final double initialSnapSpacing = Double.parseDouble( this.getPreference( EltaBex.DefaultSnapSpacing ) );
		d_snapToGrid3D.setSpacing( initialSnapSpacing );
		d_3dView.getShowBGImagesAction().setSelected( true );
		d_3dView.setActiveSnapGrid( null );
		d_filename = null;
	}

	public void setFilename( String filename )
	{
		// Sets the name without firing EVT_FILENAME_CHANGED, so the title and the modified state
		// change only when such an event arrives.
		d_filename = filename;
	}

	public void setSnapToSpacing( double spacing )
	{
		d_snapToGrid3D.setSpacing( spacing );
	}

	public ModelView getModelView()
	{
		return d_3dView;
	}

	public MRUMenu getMRUMenu()
	{
		return d_mruModelMenu;
	}

	public MRUMenu getFDSMRUMenu()
	{
		return d_mruFDSMenu;
	}

	public String getFilename()
	{
		return d_filename;
	}


///////////////////////////////////////////
// INNER CLASSES

	// restarts autosave whenever the model or its file name changes
	private class AutoSaveListener implements IEventObserver
	{
		public void update( Events evts )
		{
			// For each PyroMod channel that holds either change, the current AutoSave is ended and
			// replaced once. Channels that hold only other changes are skipped.
			for ( final EventChannel ch : evts.getAffectedChannels( PyroMod.class ) )
			{
				if ( !ch.containsChange( PyroMod.EVT_FILENAME_CHANGED )
					&& !ch.containsChange( PyroMod.EVT_MODEL_CHANGED ) )
					continue;

				if ( d_autosave != null )
					d_autosave.end();
				d_autosave = new AutoSave( EltaBex.this, d_mediator );
			}
		}
	}

	// CLASS: public Pair
	private class Pair
	{
		private int first, second;

		public Pair( int f, int s )
		{
			first = f;
			second = s;
		}

		public int getFirst()
		{
			return first;
		}

		public int getSecond()
		{
			return second;
		}
	}

	// CLASS: class SelectRecordViewAction extends guiAction
	// public guiAction(String name)
	// creates an action with the name specified.
	class SelectRecordViewAction extends guiAction
	{
		public SelectRecordViewAction()
		{
			super( __( "Show Record View" ), null );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Only the tab changes here; ViewChangeListener then rebuilds the View menu and swaps
			// the panels. The two other Select view actions work the same way.
			d_mainView.setSelectedIndex( VIEW_RECORDS );
		} // actionPerformed
	}

	// CLASS: class Select2DViewAction extends guiAction
	// public guiAction(String name)
	// creates an action with the name specified.
	class Select2DViewAction extends guiAction
	{
		public Select2DViewAction()
		{
			super( __( "Show 2D View" ), null );
		}

		public void actionPerformed( ActionEvent e )
		{
			d_mainView.setSelectedIndex( VIEW_2D );
		} // actionPerformed
	}

	// CLASS: class Select3DViewAction extends guiAction
	// public guiAction(String name)
	// creates an action with the name specified.
	class Select3DViewAction extends guiAction
	{
		public Select3DViewAction()
		{
			super( __( "Show 3D View" ), null );
		}

		public void actionPerformed( ActionEvent e )
		{
			d_mainView.setSelectedIndex( VIEW_3D );
		} // actionPerformed
	}

	// CLASS: private class ExitAction extends guiAction
	private class ExitAction extends guiAction
	{
		public ExitAction()
		{
			super( __( "E&xit" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			quit();
		}
	}

	// CLASS: private class ReadFDS5FileAction extends guiAction
	private class ReadFDS5FileAction extends guiAction
	{
		public ReadFDS5FileAction()
		{
			super( Intl.__( "FDS File..." ),
				Actions.createIcon( "melvotra/gui/graphics/Import16.gif" ) );
			putValue( SHORT_DESCRIPTION, __( "Read FDS File" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Unsaved changes are offered for saving first, as in Open; cancelling stops before
			// the chooser opens.
			if ( !promptSaveIfModified() )
				return;

			//	this code will bring up a file chooser dialog allowing the user to select a file to import
			final guiFileChooser chooser = new guiFileChooser();
			// Accepts files ending in fds, data or txt; the chooser starts in the directory
			// remembered for model files.
			final ExampleFileFilter fdsFileFilter =
				new ExampleFileFilter( new String[] {"fds", "data", "txt"},
					__( "FDS 5 Input Files" ) );
			chooser.addChoosableFileFilter( fdsFileFilter );
			chooser.setFileFilter( fdsFileFilter );
			chooser.setCurrentDirectory( getLastDir( LastPSMFileDirProp ) );

			if ( chooser.showOpenDialog( Application.getApp().getMainFrame() ) == JFileChooser.APPROVE_OPTION )
			{
				final String oPath = chooser.getFilename();

				final PyroMod mediator = EltaBex.this.getMediator();
				final ImportFDSFile task = new ImportFDSFile( EltaBex.this, mediator, oPath );
				mediator.getTaskManager().exec( task, Intl.__( "Import FDS File" ) );
			}
		}
	}

	// CLASS: class DXFConvertAction extends guiAction
	private class DXFConvertAction extends guiAction
	{
		public DXFConvertAction()
		{
			super( __( "DXF File" ) + "...",
				Actions.createIcon( "eltabex/icons/blank16.gif" ) );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			final Application app = Application.getApp();
			final String dxf2fdsLoc = app.getPreference( EltaBex.DXFLocation );
			// The quoted path is the only element of the command array, with no arguments. Passing
			// null for the environment and the directory runs it with the inherited environment in
			// the current working directory.
			final String command = "\"" + dxf2fdsLoc + "\"";

			int ret;
			try
			{
				Process proc = Runtime.getRuntime().exec(
					new String[] {command}, null, null );
				// waitFor holds the calling thread until the converter exits; the exit code is
				// only printed.
				ret = proc.waitFor();
				System.out.println( "dxf finished (" + ret + ")" );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	// CLASS: private class RemoveLicenseAction extends guiAction
	private class RemoveLicenseAction extends guiAction
	{
		public RemoveLicenseAction()
		{
			super( Intl.__( "&Remove License..." ),
				Actions.createIcon( "eltabex/icons/blank16.gif" ) );
		}

		public boolean isEltaBexLicenseFile( File file )
		{
			// A file counts only if it is not a directory, its path ends in .lic, and its text
			// contains the marker. Lines are joined without separators, so the marker must sit
			// within one line. Any read error, including a missing file, is printed and gives
			// false.
			if ( !file.isDirectory() && file.getPath().endsWith( ".lic" ) )
				try
				{
					final BufferedReader reader = new BufferedReader(
						new FileReader( file ) );
					final StringBuffer buffer = new StringBuffer();
					while ( reader.ready() )
						buffer.append( reader.readLine() );
					reader.close();
					return buffer.toString().contains( "LICENSE theng eltabex" );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

			return false;
		}

		public void actionPerformed( ActionEvent e )
		{
			final int response = JOptionPane.showConfirmDialog( EltaBex.getApp().getMainFrame(),
				Intl.__( "Permenantly remove license?" ), Intl.__( "Remove License" ),
				JOptionPane.OK_CANCEL_OPTION );
			if ( response == JOptionPane.OK_OPTION )
			{
				try
				{
					final String llocs = d_licenseMgr.getLicenseLocation();
					// The license location may list several paths separated by semicolons, and
					// each is checked and deleted on its own. Example: "a.lic;dir" deletes a.lic
					// if it holds the marker and skips dir.
					final String[] locs = llocs.split( ";" );

					int deleted = 0;
					for ( final String loc : locs )
					{
						final File file = new File( loc );
						if ( isEltaBexLicenseFile( file ) )
						{
							System.out.println( "deleted \"" + file.getPath() + "\"" );
							if ( file.delete() )
							{
								// deleted becomes non-zero once any file is removed, and later
								// failures do not reset it.
								deleted |= 1;
							}
							else
								System.err.println( "   failed!" );
						}
					}

					if ( deleted != 0 )
					{
						// confirmation codes shown to the user
						final String[] code = new String[] {
							"4180 0800 79",	//  0
							"F702 9441 09",	//  1
							"0596 6901 89",	//  2
							"6397 3748 90",	//  3
							"0862 9511 36",	//  4
							"7803 8309 91",	//  5
							"E728 9052 64",	//  6
							"4941 0445 46",	//  7
							"D956 2798 04",	//  8
							"D469 5095 05" };	//  9
						// Picks an index from 0 to length minus one at random; the chosen code is
						// only shown, never stored.
						final int c = ( int )( code.length * Math.random() ) % code.length;

						JOptionPane.showMessageDialog( EltaBex.getApp().getMainFrame(),
							Intl.__( "License successfully removed.\n\nConfirmation code:  "
								+ code[c] ),
							Intl.__( "Remove License" ), JOptionPane.WARNING_MESSAGE );

						// Restarts the license manager the way showApp does, server first and
						// directory second, so a license found at another listed location can
						// still authorize the run.
						String server = EltaBex.this.getPreference( EltaBex.LicenseServerProp );
						if ( server.equals( "" ) )
							server = EltaBex.this.getPreference( EltaBex.LicenseDirProp );
						EltaBex.this.d_licenseMgr.closeLM();
						EltaBex.this.d_licenseMgr.startLM( server );

						if ( !EltaBex.this.d_licenseMgr.isAuthorized() )
						{
							JOptionPane.showMessageDialog( EltaBex.getApp().getMainFrame(),
								Intl.__( "EltaBex is not Licensed and will close." ),
								Intl.__( "EltaBex (Unlicensed)" ), JOptionPane.ERROR_MESSAGE );
							EltaBex.getApp().quit();
							System.exit( 0 );
						}
					}
				}
				catch ( final Exception x )
				{
					x.printStackTrace();
				}
			}
		}
	}

	class PreferencesAction extends guiAction
	{
		public PreferencesAction()
		{
			super( __( "&Preferences" ) + "..." );
		}

		public void actionPerformed( ActionEvent e )
		{
			final PreferencesDialog dlg = new PreferencesDialog();
			// A dialog result of OK broadcasts EVT_PREFS_CHANGED. ModifiedDomainListener does not
			// count this as a model change.
			if ( dlg.doModal() == guiDialog.OK )
			{
				final PyroMod mediator = ( (EltaBex)Application.getApp() ).getMediator();
				mediator.getEvents().changed( mediator, PyroMod.EVT_PREFS_CHANGED );
			}
		}
	}

	/**************************************************************************************/
	/* class ModifiedDomainListener implements IEventObserver
	// public ModifiedDomainListener()
	// creates an ModifiedDomainListener
	 */
	/**************************************************************************************/
	private class ModifiedDomainListener implements IEventObserver
	{
		/**
		 * This listener's own flag. Targets keep their own flags, and isModified combines the two;
		 * updateTitle reads only this one.
		 */
		private boolean d_modified;
		/**
		 * Modifiable objects added through addTarget; createModelView adds the 3D snap grid and
		 * the record view.
		 */
		private Vector d_targets;

		// Constructor =======================================================================
		public ModifiedDomainListener()
		{
			d_modified = false;
			d_targets = new Vector();
		} // ModifiedDomainListener

		/* ModifiedDomainListener.update =======================================================
		// public void update(Events evts)
		// invoked when the mediator dispatches an event
		*/
		public void update( Events evts )
		{
			// any grid change other than visibility marks it as modified
			for ( final EventChannel ch : evts.getAffectedChannels( Grid.class ) )
				if ( !ch.areChangesOnly()
					|| !ch.areChangesExclusiveTo( PyroMod.EVT_VISIBILITY_CHANGED ) )
				{
					// Example: a Grid channel holding only EVT_VISIBILITY_CHANGED changes leaves
					// the flag alone, while one that is not changes-only, or that also holds
					// another change, sets it. The break stops at the first such Grid channel.
					setModified( true );
					break;
				}
			for ( final EventChannel ch : evts.getAffectedChannels( FDSObject.class ) )
				if ( !ch.areChangesOnly()
					|| !ch.areChangesExclusiveTo( PyroMod.EVT_SEL ) )
				{
					// FDSObject channels follow the same rule, with selection changes as the case
					// that leaves the flag alone.
					setModified( true );
					break;
				}
			// any change to PyroMod event *except* selection change marks it as modified!
			for ( final EventChannel ch : evts.getAffectedChannels( PyroMod.class ) )
			{
				// selection change does not mark it as modified!
				if ( !ch.areChangesExclusiveTo( PyroMod.EVT_SEL ) )
				{
					// A filename change on a PyroMod channel resets the own flag and every
					// target's flag here, whatever other changes the channel holds; doSave and
					// NewAction both fire it.
					if ( ch.containsChange( PyroMod.EVT_FILENAME_CHANGED ) )
					{
						setModified( false );
						// Now let targets know this as well!
						for ( int i = 0; i < d_targets.size(); ++i )
							( (Modifiable)d_targets.get( i ) ).setModified( false );
					}
					// preference, unit system and file name changes do not mark it as modified!
					else if ( !ch.areChangesExclusiveTo( PyroMod.EVT_PREFS_CHANGED,
						PyroMod.EVT_UNITSYSTEM_CHANGED,
						PyroMod.EVT_FILENAME_CHANGED ) )
						setModified( true );
				}
			}
			// any change other than selection or visibility marks it as modified
			for ( final EventChannel ch : evts.getAffectedChannels(
				Object.class,
				FDSObjectRasterization.class,
				PyroMod.class,
				FDSObject.class,
				Grid.class ) )
				if ( !ch.areChangesOnly()
					|| !ch.areChangesExclusiveTo( PyroMod.EVT_SEL,
						PyroMod.EVT_VISIBILITY_CHANGED ) )
				{
					// Unlike the first two loops, this one has no break, so setModified, and with
					// it updateTitle, can run once per matching channel.
					setModified( true );
				}
		} // update

		// this method will set the modified field and update the title of the application.
		// the application's title bar shows an asterisk when modified.
		private void setModified( boolean b )
		{
			// Every call rewrites the frame title, so the asterisk follows the flag at once.
			d_modified = b;
			updateTitle();
		} // setModified

		// public void addTarget(Modifiable target)
		// adds a target to the modified domain listener
		public void addTarget( Modifiable target )
		{
			d_targets.add( target );
		} // addTarget

		// public boolean isModified()
		// returns true if any of the listeners have not been saved
		public boolean isModified()
		{
			// quick test... see if this has been modified
			if ( d_modified )
				return true;

			// Targets are asked only when the own flag is false, and the first modified target
			// ends the search.
			for ( int i = 0; i < d_targets.size(); ++i )
				if ( ( (Modifiable)d_targets.get( i ) ).isModified() )
					return true;

			// we didn't get any positives... unmodified
			return false;
		} // isModified
	}

	// keeps up with the frame's title
	// this assigns the proper title as documents are edited/created
	/**************************************************************************************/
	/* class FrameDomainListener implements IEventObserver
	// public FrameDomainListener(JFrame frame)
	// creates an FrameDomainListener for the frame
	 */
	/**************************************************************************************/
	class FrameDomainListener implements IEventObserver
	{
		private JFrame d_frame;

		// Constructor =======================================================================
		public FrameDomainListener( JFrame frame )
		{
			d_frame = frame;
			// Sets the title once at registration, so the frame has the right title before any
			// event arrives.
			updateTitle();
		} // FrameDomainListener

		/* FrameDomainListener.update ==========================================================
		// public void update(Events evts)
		// invoked when the mediator dispatches an event
		*/
		public void update( Events evts )
		{
			// Here only filename changes update the title; changes of the modified flag update it
			// through setModified.
			for ( final EventChannel ch : evts.getAffectedChannels( PyroMod.class ) )
				if ( ch.containsChange( PyroMod.EVT_FILENAME_CHANGED ) )
				{
					updateTitle();
					break; // title updated only once
				}
		} // update
	}

	private class OpenAction extends guiAction
	{
		public OpenAction()
		{
			super( __( "&Open" ) + "...",
				Actions.createIcon( "melvotra/gui/graphics/Open16.gif" ) );
			putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK ) );
			putValue( SHORT_DESCRIPTION, __( "Open" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Cancelling the save prompt stops the open before the chooser appears.
			if ( !promptSaveIfModified() )
				return;

			final guiFileChooser chooser = new guiFileChooser(
				"psm",
				"EltaBex Model Files" );
			chooser.setCurrentDirectory( getLastDir( LastPSMFileDirProp ) );
			// The chooser accepts only existing files; OpenModelTask then reads the chosen model
			// under the task manager.
			chooser.setMustExist( true );

			if ( chooser.showOpenDialog( Application.getApp().getMainFrame() ) == JFileChooser.APPROVE_OPTION )
			{
				final String filename = chooser.getFilename();

				final PyroMod mediator = EltaBex.this.getMediator();
				final OpenModelTask task = new OpenModelTask( EltaBex.this, mediator, filename );
				mediator.getTaskManager().exec( task, __( "Open Model" ) );
			}
		}
	}

	// CLASS: class HelpAboutAction extends guiAction
	class HelpAboutAction extends guiAction
	{
		public HelpAboutAction()
		{
			super( __( "About" ) + "..." );
		}

		public void actionPerformed( ActionEvent e )
		{
			final guiDialog dlg = new guiDialog( getMainFrame(),
				getFullAppName(), 1 );
			// Memory figures come from Runtime and are divided by 1024 with integer division, so
			// 52,428,800 free bytes shows as 51200KB.
			final Runtime rt = Runtime.getRuntime();
			final guiPanel mainPanel = dlg.getDialogPane();
			final MultiLineLabel infoLabel = new MultiLineLabel(
				"\n\n"
					+ __( "Developed by" )
					+ " Example Engineering Co.\nhttp://www.vendor.example\n\nCopyright (c) 2002-2008 All Rights Reserved.\n"
					+ d_licenseMgr.getDescription() + "\n\n" + __( "Free Java Memory" ) + ":  " +
					rt.freeMemory() / 1024 + "KB\n" + __( "Java Memory Limit" ) + ":  "
					+ rt.totalMemory() / 1024 + "KB" );
			infoLabel.setPreferredSize( new Dimension( 350, 200 ) );
			infoLabel.setBackground( Color.white );

			final JLabel rev =
				new JLabel( __( "Revision" ) + ":  " + "2008.2.1113" );
			rev.setBackground( Color.white );
			mainPanel.setLayout( new GridBagLayout() );

			final JLabel imagePanel =
				new JLabel( new ImageIcon( ClassLoader.getSystemResource(
					"eltabex/EltaBexAbout.jpg" ) ) );
			imagePanel.setBorder( BorderFactory.createLineBorder( Color.black ) );

			GridBagUtil.add( mainPanel, rev, 0, 0, 1, 1,
				18, 12, 28, 0, 0, 1.0, 1.0,
				18 );

			GridBagUtil.add( mainPanel, infoLabel, 0, 1, 1, 1,
				0, 12, 0, 0, 0,
				1.0, 1.0, 18 );
			GridBagUtil.add( mainPanel, imagePanel, 0, 0, 3, 3,
				0, 0, 0, 0 );

			// The dialog's own OK button is reused, placed after the two extra buttons, and made
			// the default button so Enter presses it.
			final JButton okButton = dlg.getButton( 1 );

			final JButton conditionsButton = new JButton( __( "Disclaimer" ) );
			conditionsButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					final String conditionsStr =
						__( "Thunderhead Engineering makes no warranty, expressed or implied, to \n" ) +
							__( "users of EltaBex, and accepts no responsibility for its use. Users of EltaBex\n" ) +
							__( "assume sole responsibility under Federal law for determining the appropriateness\n" ) +
							__( "of its use in any particular application, for any conclusions drawn from the\n" ) +
							__( "results of its use, and for any actions taken or not taken as a result of\n" ) +
							__( "analyses performed using these tools.\n\n" ) +
							__( "The US Department of Commerce makes no warranty, expressed or \n" ) +
							__( "implied, to users of the Fire Dynamics Simulator (FDS), and accepts no \n" ) +
							__( "responsibility for its use. Users of FDS assume sole responsibility under\n" ) +
							__( "Federal law for determining the appropriateness of its use in any \n" ) +
							__( "particular application; for any conclusions drawn from the results of \n" ) +
							__( "its use; and for any actions taken or not taken as a result of analyses \n" ) +
							__( "performed using these tools." );
					JOptionPane.showMessageDialog( dlg, conditionsStr,
						__( "Disclaimer" ), JOptionPane.INFORMATION_MESSAGE );
				}
			} );

			final JButton creditsButton = new JButton( __( "Credits" ) );
			creditsButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					String creditsStr = __(
						"EltaBex uses the following open source libraries:\n" );

					creditsStr += "        FreeImage v3.11.0\n";
					creditsStr += "        ImageInfo v1.1\n";
					creditsStr += "        FreeType v2.2.1\n";
					creditsStr += "        FTGL v2.15";

					JOptionPane.showMessageDialog( dlg, creditsStr,
						__( "Credits" ), JOptionPane.INFORMATION_MESSAGE );
				}
			} );

			dlg.setButtons( new JComponent[] {
				conditionsButton, creditsButton, okButton
			} );

			dlg.getRootPane().setDefaultButton( okButton );

			dlg.pack();
			dlg.center();
			dlg.setModal( true );
			dlg.setVisible( true );
		}
	}

	// CLASS: private class NewAction extends guiAction
	private class NewAction extends guiAction
	{
		public NewAction()
		{
			super( __( "&New" ),
				new ImageIcon( ClassLoader.getSystemResource( "melvotra/gui/graphics/New16.gif" ) ) );
			putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK ) );
			putValue( SHORT_DESCRIPTION, __( "New" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			if ( !promptSaveIfModified() )
				return;

			// pause updates while the tree and 3d view are out of sync with the data
			getMediator().pauseUpdates( false );
			// resetView runs before the reset task and sets d_filename to null, so the title shows
			// Untitled once the filename event fired below is handled. That event is sent only
			// after resumeUpdates.
			resetView();

			final PyroMod mediator = getMediator();
			final ResetModelTask task = new ResetModelTask( mediator );
			mediator.getTaskManager().exec( task, Intl.__( "New Model" ) );

			// re-sync everything
			getMediator().resumeUpdates();
			// notify observers that the model filename has changed (thus removing its name)
			getMediator().getEvents().changed( getMediator(), PyroMod.EVT_MODEL_CHANGED,
				PyroMod.EVT_FILENAME_CHANGED );
		}
	}

	/**
	 *  This class is used for saving the model and data to a single file.
	 *
	 */
	class SaveAction extends guiAction
	{
		public SaveAction()
		{
			super( __( "&Save" ),
				new ImageIcon( ClassLoader.getSystemResource( "melvotra/gui/graphics/Save16.gif" ) ) );
			putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK ) );
			putValue( SHORT_DESCRIPTION, __( "Save" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Saves under d_filename and prompts only when there is none yet; Save As always
			// prompts.
			doSave( false );
		}
	}

	/**
	 *  This class is used for saving the model to a new file.
	 *
	 */
	class SaveAsAction extends guiAction
	{
		public SaveAsAction()
		{
			super( __( "S&ave As" ) + "...",
				new ImageIcon( ClassLoader.getSystemResource( "melvotra/gui/graphics/SaveAs16.gif" ) ) );
			putValue( SHORT_DESCRIPTION, __( "Save As" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			doSave( true );
		}
	}

	class ExportSurfaceDatabaseFileAction extends guiAction
		implements IEventObserver
	{
		public ExportSurfaceDatabaseFileAction()
		{
			super( __( "Surface Database" ) + "...",
				new ImageIcon( ClassLoader.getSystemResource( "eltabex/icons/surf2.gif" ) ) );
			putValue( SHORT_DESCRIPTION, __( "Export Surface Database" ) );
			// The enabled state is set once now and then again on every event batch that touches
			// Surface channels.
			updateEnabled();
			d_mediator.getEvents().addObserver( this );
		}

		public void actionPerformed( ActionEvent e )
		{
			final PyroMod mediator = getMediator();
			final IPyroManager mgr = mediator.getSurfaceMgr();

			// Exports every surface the manager holds, starting in the remembered database
			// directory.
			Actions.exportToFile( getMainFrame(), null, mediator, mgr.toCollection(),
				LastFDSDatabaseDirProp );
		}

		public void update( Events evts )
		{
			if ( !evts.getAffectedChannels( Surface.class ).isEmpty() )
				updateEnabled();
		}

		private void updateEnabled()
		{
			// only make sense to perform if there are surfaces
			setEnabled( d_mediator.getSurfaceMgr().size() > 0 );
		}
	}

	class ExportReactionDatabaseFileAction extends guiAction
		implements IEventObserver
	{
		public ExportReactionDatabaseFileAction()
		{
			super( __( "Reaction Database" ) + "...",
				new ImageIcon( ClassLoader.getSystemResource( "eltabex/icons/reaction16.gif" ) ) );
			putValue( SHORT_DESCRIPTION, __( "Export Reaction Database" ) );
			// Same pattern as the surface export, driven by Reaction channels and the reactions
			// manager.
			updateEnabled();
			d_mediator.getEvents().addObserver( this );
		}

		public void actionPerformed( ActionEvent e )
		{
			final PyroMod mediator = getMediator();
			final IPyroManager mgr = mediator.getReactions();

			Actions.exportToFile( getMainFrame(), null, mediator, mgr.toCollection(),
				LastFDSDatabaseDirProp );
		}

		public void update( Events evts )
		{
			if ( !evts.getAffectedChannels( Reaction.class ).isEmpty() )
				updateEnabled();
		}

		private void updateEnabled()
		{
			// only make sense to perform if there are reactions
			setEnabled( d_mediator.getReactions().size() > 0 );
		}
	}

	class UnitsAction extends guiAction
	{
		public UnitSystem d_unitSys;

		public UnitsAction( UnitSystem s )
		{
			super( s.getSystemName() );
			putValue( SHORT_DESCRIPTION, __( "Show values in" ) + " " + s + " " + __( "units" ) );
			d_unitSys = s;
		}

		public void actionPerformed( ActionEvent e )
		{
			// Switches units directly on the application and announces the switch. The PyroMod
			// branch of ModifiedDomainListener does not count this event as a model change, and
			// savePreferences stores the new system's name.
			d_unitSystem = d_unitSys;

			d_mediator.getEvents().changed( d_mediator, PyroMod.EVT_UNITSYSTEM_CHANGED );
		}
	}

	/**
	 *  This class is used for writing the model to an FDS input file.
	 *
	 */
	class WriteFDSFileAction extends guiAction
	{
		public WriteFDSFileAction()
		{
			super( __( "FDS File" ) + "...",
				new ImageIcon( ClassLoader.getSystemResource( "melvotra/gui/graphics/Export16.gif" ) ) );

			putValue( SHORT_DESCRIPTION, __( "Write FDS File" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			writeFDSFile();
		}
	}

	public class ScreenShotAction extends guiAction
	{
		public ScreenShotAction()
		{
			super( __( "Snapshot" ) + "...", null );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Passes the running application and the 3D view to the dialog, which runs modally.
			final SnapshotDialog dlg =
				new SnapshotDialog( getActiveFrame(), (EltaBex)Application.getApp(), d_3dView );
			dlg.doModal();
		}
	}

	public File writeFDSFile()
	{
		try
		{
			final guiFileChooser chooser = new guiFileChooser();
			final ExampleFileFilter simpleFilter =
				new ExampleFileFilter( "fds", __( "FDS 5 Input Files" ) );
			chooser.addChoosableFileFilter( simpleFilter );
			chooser.setFileFilter( simpleFilter );

			// Cancelling the chooser returns null, and so does any IOException from creating or
			// rendering the file, after it has been shown to the user.
			final String filename = getFilename();
			try
			{
				chooser.setCurrentDirectory( getLastDir( LastPSMFileDirProp ) );
			}
			catch ( final ArrayIndexOutOfBoundsException e )
			{
				// the chooser sometimes goes array out of bounds
				// exception aborts set directory call as well
				System.err.println( e.getMessage() );
				chooser.setCurrentDirectory( null ); // force use java.user.dir
			}
			chooser.setAcceptAllFileFilterUsed( true );
			File defaultFile;

			if ( filename != null )
			{
				// The default name is the part after the last backslash, minus its last three
				// characters, plus fds. Example: C:\m\a.psm gives a.fds; with no model file yet,
				// untitled.fds is used.
				String str = filename.substring(
					( filename.lastIndexOf( '\\' ) ) + 1,
					( filename.length() ) );
				str = str.substring( 0, str.length() - 3 ) + "fds";
				defaultFile = new File( str );
			}
			else
			{
				defaultFile = new File( "untitled.fds" );
			}

			try
			{
				chooser.setSelectedFile( defaultFile );
			}
			catch ( final ArrayIndexOutOfBoundsException e )
			{
				// the chooser sometimes goes array out of bounds
				System.err.println( e.getMessage() );
				chooser.setSelectedFile( new File( "untitled.fds" ) );
			}
			chooser.setDialogTitle( __( "Choose a Location to Save the FDS Data File" ) );

			if ( chooser.showSaveDialog( Application.getApp().getMainFrame() ) != JFileChooser.APPROVE_OPTION )
				return null;

			File oFile = chooser.getSelectedFile();

		   // The chosen directory also becomes the remembered model directory, because both share
		   // LastPSMFileDirProp.
		   EltaBex.this.setLastDir( EltaBex.LastPSMFileDirProp, oFile );

			// A missing file is created first; if that fails, the IOException raised here is
			// reported by the handler below.
			if ( !oFile.exists() && !oFile.createNewFile() )
				throw new IOException( "Unable to create new file" );

			// this is blocking
			final PyroMod mediator = getMediator();
			mediator.getTextureDB();
			final String dataFilePath = oFile.getAbsolutePath();
			oFile.getParentFile();
			mediator.getDBDir();

			// The wait cursor is ended in finally, so a render failure does not leave it on; the
			// renderer gets the shared d_fdsRenderProps.
			beginWaitCursor();
			try
			{
				FDS.newRenderer( mediator ).renderFile( dataFilePath, d_fdsRenderProps );
			}
			finally
			{
				endWaitCursor();
			}
			
			return oFile;
		}
		catch ( final IOException e )
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog( getMainFrame(),
				__( "An error occurred creating the file" ) + ":\n" + e.getMessage(),
				__( "File Error" ), JOptionPane.ERROR_MESSAGE );
		}
		return null;
	}

	private boolean doSave( boolean promptFilename )
	{
		// Returns false only when the chooser is cancelled; a write error is reported and still
		// returns true. The chooser opens for Save As or when the model has no file yet,
		// preselecting untitled.psm in the remembered directory or the current file.
		final String existingFilename = d_filename;
		String filename;
		if ( promptFilename || d_filename == null )
		{
			final guiFileChooser chooser = new guiFileChooser( "psm",
				"EltaBex Model Files" );
			chooser.setAcceptAllFileFilterUsed( true );

			File startDir = getLastDir( LastPSMFileDirProp );
			if ( existingFilename == null )
			{
				chooser.setSelectedFile( new File( startDir, "untitled.psm" ) );
				chooser.setCurrentDirectory( startDir );
			}
			else
			{
				chooser.setSelectedFile( new File( existingFilename ) );
				chooser.setCurrentDirectory( startDir );
			}

			if ( chooser.showSaveDialog( Application.getApp().getMainFrame() ) != JFileChooser.APPROVE_OPTION )
				return false;

			filename = chooser.getSelectedFile().getAbsolutePath();
			// The extension check ignores case: Model.PSM is kept as it is, and model becomes
			// model.psm.
			if ( !filename.toLowerCase().endsWith( ".psm" ) )
				filename = filename.concat( ".psm" );

			// The directory is remembered before writing, so it is kept even if the save fails.
			setLastDir( LastPSMFileDirProp, new File( filename ) );
		}
		else
			filename = d_filename;

		beginWaitCursor();
		// first ensure we have points properly saved
		d_recordView.applyChanges();
		ObjectOutputStream objectOutStr = null;
		boolean success = false;
		try
		{
			// FileOutputStream creates or truncates the file before any model data is written.
			objectOutStr = new ObjectOutputStream( new BufferedOutputStream(
				new FileOutputStream( filename ) ) );

			success = writeModel( d_mediator, objectOutStr );
		}
		catch ( final IOException e )
		{
			error( new guiExceptionError( e ) );
			// The return still runs the finally block, which ends the wait cursor and leaves
			// d_filename unchanged.
			return true; // they did not actually cancel
		}
		finally
		{
			try
			{
				if ( objectOutStr != null )
					objectOutStr.close();
			}
			catch ( final IOException e )
			{
				// A close failure after a successful write is reported and cancels the success;
				// after a failed write it is not reported again.
				if ( success )
					error( new guiExceptionError( e ) );
				success = false;
			}
			// Only a fully written and closed file becomes the current file: it is added to the
			// recent list, and the filename event resets the modified state and updates the title.
			if ( success ) // reset filename
			{
				d_mruModelMenu.usedFile( filename );
				d_filename = filename;
				d_mediator.getEvents().changed( d_mediator, PyroMod.EVT_FILENAME_CHANGED );
			}
			endWaitCursor();
		}

		return true;
	}

	/**
	 *  Write the current model to the stream specified
	 *
	 *
	 */
	public boolean writeModel( PyroMod mod, ObjectOutputStream objectOutStr ) throws IOException
	{
		// Without the snap grid or the 3D view, nothing is written and false is returned, leaving
		// only the stream header that the ObjectOutputStream constructor wrote. Otherwise the
		// fields go out in this order: format code, model, snap spacing, background image flag and
		// current snapping grid. A reader must take them back in the same order.
		if ( d_snapToGrid3D != null && d_3dView != null )
		{
			objectOutStr.write( EltaBexObjectInputStream.FORMAT_CODE );
			// The model's own result is returned, although the view fields are still written after
			// it.
			boolean bRet = mod.saveModel( objectOutStr );
			objectOutStr.writeDouble( d_snapToGrid3D.getSpacing() );
			objectOutStr.writeBoolean( d_3dView.getShowBGImagesAction().isSelected() );
			objectOutStr.writeObject( d_3dView.getCurrentSnappingGrid() );

			return bRet;
		}

		return false;
	}

	public void select3DView()
	{
		// The old toolbars are removed first, so switching tabs repeatedly does not stack them.
		// The 3D toolbar leaves out the view, group and create toolbars and the status bar that
		// select2DView adds.
		clear3dPanels();
		final JToolBar oMainToolBar = new JToolBar();

		oMainToolBar.setFloatable( false );
		oMainToolBar.add( d_3dView.getViewOptionsToolbar() );
		oMainToolBar.add( d_3dView.getFloorToolbar() );
      
       oMainToolBar.add( d_3dView.getEditToolbar() );
		oMainToolBar.setMinimumSize( new Dimension( 300, 50 ) );

		d_3DTopPanel.add( oMainToolBar, BorderLayout.NORTH );

		d_3dView.enter3DMode();
		d_3dView.getRenderComponent().repaint();
		// Focus goes to the render component after the mode switch, so keyboard input reaches the
		// view.
		d_3dView.getRenderComponent().requestFocus();
	}

	public void select2DView()
	{
		// Unlike select3DView, this also hides the record view and shows d_3DPanel, because the 2D
		// tab has no component of its own.
		d_recordView.setVisible( false );
		d_3DPanel.setVisible( true );
		clear3dPanels();
		final JToolBar oMainToolBar = new JToolBar();

		oMainToolBar.setFloatable( false );

		oMainToolBar.add( d_3dView.getViewToolbar() );
		oMainToolBar.add( d_3dView.getViewOptionsToolbar() );
		oMainToolBar.add( d_3dView.getFloorToolbar() );
		oMainToolBar.add( d_3dView.getEditToolbar() );
		oMainToolBar.add( d_3dView.getGroupToolbar() );
		oMainToolBar.setMinimumSize( new Dimension( 300, 50 ) );

		d_3DTopPanel.add( oMainToolBar, BorderLayout.NORTH );

		// The status bar goes into d_3DPanel rather than the top panel, and clear3dPanels removes
		// it again on the next switch.
		d_3DPanel.add( d_3dView.getStatusBar(), BorderLayout.SOUTH );
		// The create toolbar is turned vertical so it fits along the west edge.
		d_3dView.getCreateToolbar().setOrientation( SwingConstants.VERTICAL );
		d_3DTopPanel.add( d_3dView.getCreateToolbar(), BorderLayout.WEST );

		d_3dView.enter2DMode();
		d_3dView.getRenderComponent().repaint();
		d_3dView.getRenderComponent().requestFocus();
	}

	private void clear3dPanels()
	{
		// Leaves exactly d_3DTopPanel inside d_3DPanel and the render component inside
		// d_3DTopPanel; toolbars, the status bar and anything else are removed. The components are
		// copied into an array first, so removals do not disturb the loop.
		Component components[] = d_3DPanel.getComponents();

		for ( int i = 0; i < components.length; i++ )
		{
			if ( components[i] != d_3DTopPanel )
				d_3DPanel.remove( components[i] );
		}

		components = d_3DTopPanel.getComponents();

		for ( int i = 0; i < components.length; i++ )
		{
			if ( components[i] != d_3dView.getRenderComponent() )
				d_3DTopPanel.remove( components[i] );
		}
	}

	public void selectFPEView()
	{
		d_3DPanel.setVisible( false );
	}

	public void selectRecordView()
	{
		// Hides d_3DPanel while the Record tab shows its RecordView.
		d_3DPanel.setVisible( false );

	}

	class ViewChangeListener implements ChangeListener
	{
		public void stateChanged( ChangeEvent e )
		{
			// The View menu is rebuilt before the panels are swapped. An index other than the
			// three tabs, such as -1, only rebuilds the menus.
			updateMenus();

			switch ( d_mainView.getSelectedIndex() )
			{
				case VIEW_3D:
					select3DView();
					break;
				case VIEW_2D:
					select2DView();
					break;
				case VIEW_RECORDS:
					selectRecordView();
					break;
			}
		}
	}

	public NewAction getNewAction()
	{
		return d_newAction;
	}

	public OpenAction getOpenAction()
	{
		return d_openAction;
	}

	public ReadFDS5FileAction getReadFDS5FileAction()
	{
		return d_readFDS5FileAction;
	}

	public SaveAction getSaveAction()
	{
		return d_saveAction;
	}

	public ScreenShotAction getScreenShotAction()
	{
		return d_screenShotAction;
	}
	
	public SaveAsAction getSaveAsAction()
	{
		return d_saveAsAction;
	}

	public WriteFDSFileAction getWriteFDSFileAction()
	{
		return d_writeFDSFileAction;
	}

	public class SelectGridAction extends guiAction
	{
		private final Grid d_grid;

		public SelectGridAction( Grid grid )
		{
			// A null grid stands for the sketch grid and is labelled with SKETCH_GRID_NAME;
			// choosing it clears the active snapping grid.
			super( grid == null ? SKETCH_GRID_NAME : grid.getName() );
			d_grid = grid;
		}

		public void actionPerformed( ActionEvent e )
		{
			EltaBex.getApp();

			d_3dView.setActiveSnapGrid( d_grid );
			// Repaints right away so the snapping display follows the choice.
			d_3dView.getRenderComponent().repaint();
		}
	}

	class SelectGridMenuListener implements MenuListener
	{
		public void menuCanceled( MenuEvent e )
		{
		}

		public void menuDeselected( MenuEvent e )
		{
		}

		public void menuSelected( MenuEvent e )
		{
			final JMenu selectGridMenu = (JMenu)e.getSource();
			// Fills the menu each time it opens, so grids added or removed since the last opening
			// are shown.
			populateSelectGridMenu( selectGridMenu );
		}
	}
}
