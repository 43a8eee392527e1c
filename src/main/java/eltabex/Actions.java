/*
 * Builds and holds the editor's Swing actions for one model and carries out what they do. Static
 * fields keep the model, a byte-array clipboard and the shared actions. init must run before any
 * action is performed or updateEnabled is called, because they all read s_mod. Most actions open a
 * dialog and, on OK, pass a Task to exec, so the edit is recorded by the model's task manager
 * under a description. Observers on the model's events and on the task manager call updateEnabled,
 * which follows the selection, the clipboard and the undo history. Paste goes through doTransfer,
 * and the run actions hand a written file to a monitor on its own thread.
 */
package eltabex;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import javax.vecmath.Vector3d;

import de.caff.dxf.file.DxfFile;
import de.caff.dxf.image.DxfImageProvider2D;

import eltabex.domain.ExSpec;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.IGeom;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.AlignedHole;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Slab;
import eltabex.domain.geom.Vent;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.ProfRec;
import eltabex.domain.output.Slice;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.AddGroupTask;
import eltabex.domain.tasks.AddObstrTask;
import eltabex.domain.tasks.AddPartCloudTask;
import eltabex.domain.tasks.AddSlabTask;
import eltabex.domain.tasks.AddVentTask;
import eltabex.domain.tasks.FilterGeomTask;
import eltabex.domain.tasks.RasterizeTask;
import eltabex.domain.tasks.ReorderObjectsTask;
import eltabex.domain.tasks.ScaleTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.ShowAllGeomTask;
import eltabex.domain.tasks.ShowSomeGeomTask;
import eltabex.domain.tasks.SimulationTask;
import eltabex.domain.tasks.TransformTask;
import eltabex.domain.tasks.TranslateTask;
import eltabex.dxf.ConvertDlg;
import eltabex.dxf.ImageUtil;
import eltabex.gui.ExSpecManagerDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.LibraryDlg;
import eltabex.gui.SimulationPropertiesDlg;
import eltabex.gui.TimeHistoryPlotDlg;
import eltabex.gui.boundcond.MaterialManagerDlg;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.gui.devices.ADeviceDlg;
import eltabex.gui.devices.AspiratorDlg;
import eltabex.gui.devices.AspiratorSamplerDlg;
import eltabex.gui.devices.DryPipeDlg;
import eltabex.gui.devices.FlowMeasurerDlg;
import eltabex.gui.devices.GasPointDevicesDlg;
import eltabex.gui.devices.HeatDetectorDlg;
import eltabex.gui.devices.HeatLinkModelManagerDlg;
import eltabex.gui.devices.HeatReleaseRateMeasurerDlg;
import eltabex.gui.devices.LayerInformationMeasurerDlg;
import eltabex.gui.devices.NozzleDlg;
import eltabex.gui.devices.PathObscurationMeasurerDlg;
import eltabex.gui.devices.SmokeDetectorDlg;
import eltabex.gui.devices.SmokeLinkModelMgrDlg;
import eltabex.gui.devices.SolidPointDeviceDlg;
import eltabex.gui.devices.SprayModelManagerDlg;
import eltabex.gui.devices.SprinklerDlg;
import eltabex.gui.devices.SprinklerLinkDlg;
import eltabex.gui.devices.SprinklerLinkModelManagerDlg;
import eltabex.gui.geom.FDSObjectDialog;
import eltabex.gui.geom.GroupChooserDlg;
import eltabex.gui.geom.HoleDialog;
import eltabex.gui.geom.MirrorDialog;
import eltabex.gui.geom.NewGroupDialog;
import eltabex.gui.geom.ParticleCloudDlg;
import eltabex.gui.geom.RasterizationPropsDlg;
import eltabex.gui.geom.RotateDialog;
import eltabex.gui.geom.SlabDialog;
import eltabex.gui.geom.TransformDialog;
import eltabex.gui.geom.VentDialog;
import eltabex.gui.grid.GridManagerDlg;
import eltabex.gui.output.BoundariesDlg;
import eltabex.gui.output.IsofDialog;
import eltabex.gui.output.MeasurementSetDialog;
import eltabex.gui.output.ProfListDlg;
import eltabex.gui.output.SlcfDialog;
import eltabex.gui.output.StatisticsDlg;
import eltabex.gui.particle.ParticleManagerDlg;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.io.ImportDXFTask;
import eltabex.io.TimeHistoryData;
import eltabex.io.fds.FDS;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.scene3d.nativebuffered.Image;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.CompositeTask;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.Task;
import melvotra.util.TaskManager;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * The hub of the menu, toolbar, tree and dialog actions. init builds the actions on the model of
 * the application; each action opens its dialog, runs its task through the model's task manager or
 * starts FDS or Smokeview.
 */
public class Actions
{
	/**
	 * The model every action and helper works on. init sets it, and it stays null until then, so
	 * no action may be performed before init has run.
	 */
	private static PyroMod s_mod;
	/** Serialized copy of the objects last cut or copied; null while nothing was copied. */
	private static byte[] s_clip;
	/** Held here because the model's events keep their observers weakly. */
	private static IEventObserver s_observer;

	/**
	 * Built once in init and shared by the menus, the toolbar and getContextMenu through the
	 * getters below. updateEnabled switches most of them on and off; the add actions other than
	 * s_addToGroup are never disabled there.
	 */
	private static guiAction s_undo, s_redo, s_cut, s_copy, s_copyFDS, s_paste, s_delete, s_editNode;
	private static guiAction s_addWall, s_addHole, s_addVent, s_addSlab, s_addPartCloud, s_addGroup,
		s_addToGroup;
	/**
	 * Enabled only while geometry is selected. s_rasterize instead follows the selected
	 * obstructions, just as s_addToGroup does.
	 */
	private static guiAction s_translate, s_mirror, s_scale, s_rotate, s_rasterize;
	/**
	 * s_showAll is never disabled, since it needs no selection.
	 */
	private static guiAction s_hideNode, s_showNode, s_hideUnselected, s_showAll;

	/**
	 * Preference key shared by every file chooser opened through chooseFile. Running Smokeview and
	 * plotting CSV results therefore start in the same remembered directory.
	 */
	private static final String LastRunDirProp = "File.lastDir.FDSRun";

	/**
	 * The static actions below are built when the class loads. They read s_mod and the main frame
	 * only when performed, so they may exist before init has run.
	 */
	public static final guiAction EDIT_LIBRARIES_ACTION = new guiAction( __( "Edit Libraries" ) + "..." )
	{
		public void actionPerformed( ActionEvent e )
		{
			new LibraryDlg( frame(), null ).doModal();
		}
	};

	/**
	 * Passes no statistic to init; the edit path in editSelectedNode passes the selected one
	 * instead.
	 */
	public static final guiAction MSR_STATS_ACTION = new guiAction( __( "Statistics" ) + "..." )
	{
		public void actionPerformed( ActionEvent e )
		{
			final StatisticsDlg dlg = new StatisticsDlg( frame() );
			dlg.init( s_mod.getMsrStatMgr(), null );
			dlg.doModal();
		}
	};

	/**
	 * Each device action only supplies its dialog through createDlg. DeviceAction.actionPerformed
	 * shows the dialog, saves a new device and adds it with a select step.
	 */
	public static final guiAction NEW_ASPIRATOR_SAMPLER_ACTION = new DeviceAction( __( "New Aspiration Sampler" ) + "..." )
	{
		ADeviceDlg createDlg() { return new AspiratorSamplerDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_ASPIRATOR_ACTION = new DeviceAction( __( "New Aspiration Detection System" ) + "..." )
	{
		ADeviceDlg createDlg() { return new AspiratorDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_GAS_POINT_DEVICES_ACTION = new DeviceAction( __( "New Gas-phase Device" ) + "..." )
	{
		ADeviceDlg createDlg() { return new GasPointDevicesDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_SOLID_POINT_DEVICES_ACTION = new DeviceAction( __( "New Solid-phase Device" ) + "..." )
	{
		ADeviceDlg createDlg() { return new SolidPointDeviceDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_THERMOCOUPLE_ACTION = new DeviceAction( __( "New Thermocouple" ) + "..." )
	{
		// Reuses the gas-phase dialog, narrowed by specializeToType to the thermocouple
		// measurement with its own title and ID prefix.
		ADeviceDlg createDlg()
		{
			final GasPointDevicesDlg dlg = new GasPointDevicesDlg( frame(), s_mod );
			dlg.specializeToType( __( "Thermocouple" ), __( "THCP" ), Measurements.THERMOCOUPLE );
			return dlg;
		}
	};
	public static final guiAction NEW_FLOW_MEASURER_ACTION = new DeviceAction( __( "New Flow Measuring Device" ) + "..." )
	{
		ADeviceDlg createDlg() { return new FlowMeasurerDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_HEAT_RELEASE_RATE_MEASURER_ACTION = new DeviceAction( __( "New Heat Release Rate Device" ) + "..." )
	{
		ADeviceDlg createDlg() { return new HeatReleaseRateMeasurerDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_LAYER_INFORMATION_MEASURER_ACTION = new DeviceAction( __( "New Layer Zoning Device" ) + "..." )
	{
		ADeviceDlg createDlg() { return new LayerInformationMeasurerDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_PATH_OBSCURATION_MEASURER_ACTION = new DeviceAction( __( "New Path Obscuration Device" ) + "..." )
	{
		ADeviceDlg createDlg() { return new PathObscurationMeasurerDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_HEAT_DETECTOR_DEVICE_ACTION = new DeviceAction( __( "New Heat Detector" ) + "..." )
	{
		ADeviceDlg createDlg() { return new HeatDetectorDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_SMOKE_DETECTOR_ACTION = new DeviceAction( __( "New Smoke Detector" ) + "..." )
	{
		ADeviceDlg createDlg() { return new SmokeDetectorDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_SPRINKLER_DEVICE_ACTION = new DeviceAction( __( "New Sprinkler" ) + "..." )
	{
		ADeviceDlg createDlg() { return new SprinklerDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_NOZZLE_ACTION = new DeviceAction( __( "New Nozzle" ) + "..." )
	{
		ADeviceDlg createDlg() { return new NozzleDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_SPRINKLER_LINK_ACTION = new DeviceAction( __( "New Sprinkler Link" ) + "..." )
	{
		ADeviceDlg createDlg() { return new SprinklerLinkDlg( frame(), s_mod ); }
	};
	public static final guiAction NEW_DRY_PIPE_ACTION = new DeviceAction( __( "New Dry Pipe" ) + "..." )
	{
		ADeviceDlg createDlg() { return new DryPipeDlg( frame(), s_mod ); }
	};

	/**
	 * Builds the actions on the given model. EltaBex calls it once, before the menus are made.
	 */
	public static void init( PyroMod mod )
	{
		// Set before anything else, because updateEnabled at the end of init and every anonymous
		// action below read s_mod.
		s_mod = mod;

		// Undo and redo simply defer to the task manager. updateEnabled rewrites their names with
		// the description of the task concerned.
		s_undo = new guiAction( __( "Undo" ), createIcon( "eltabex/icons/undo16.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { s_mod.getTaskManager().undo(); }
		};
		// accel binds Ctrl plus the key, here Ctrl+Z.
		accel( s_undo, KeyEvent.VK_Z );
		s_redo = new guiAction( __( "Redo" ), createIcon( "eltabex/icons/redo16.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { s_mod.getTaskManager().redo(); }
		};
		accel( s_redo, KeyEvent.VK_Y );
		s_cut = new guiAction( __( "Cut" ), createIcon( "melvotra/gui/graphics/Cut16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				final Collection<IPyroObject> sel = selObjs();
				// The selection is serialized before the delete runs, so the clipboard holds a
				// snapshot of the objects as they were. If the user cancels the delete,
				// getDeleteTask returns null and exec does nothing, but the snapshot is kept.
				s_clip = serialize( sel );
				exec( getDeleteTask( s_mod, sel ), __( "Cut" ) );
				// Refreshed here so that Paste becomes enabled even when no task ran and so no
				// task-manager notice arrived.
				updateEnabled();
			}
		};
		accel( s_cut, KeyEvent.VK_X );
		s_copy = new guiAction( __( "Copy" ), createIcon( "melvotra/gui/graphics/Copy16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Serializing copies the whole object graph, so later edits to the selected
				// objects do not change what Paste inserts.
				s_clip = serialize( selObjs() );
				updateEnabled();
			}
		};
		accel( s_copy, KeyEvent.VK_C );
		s_copyFDS = new guiAction( __( "Copy as FDS Text" ), createIcon( "eltabex/icons/blank16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// a selected group hands on the objects it holds, deeply, as the file export walks them
				final List<IPyroObject> objs = new ArrayList<IPyroObject>();
				// Groups are flattened with toCollection(FDSObject.class, true). For example, a
				// group holding two blocks and a subgroup with a vent yields all three leaf
				// objects. The renderer then gets no composite from a selected group.
				for ( final IPyroObject o : selObjs() )
					if ( o instanceof FDSComposite )
						objs.addAll( ( (FDSComposite)o ).toCollection( FDSObject.class, true ) );
					else
						objs.add( o );
				// The text goes to the system clipboard, not to s_clip, so this copy never enables
				// or feeds the Paste action.
				final String text = FDS.newRenderer( s_mod ).renderObjects(
					EltaBex.getApp().getFDSRenderProps(), objs );
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( text ), null );
			}
		};
		s_paste = new guiAction( __( "Paste" ), createIcon( "melvotra/gui/graphics/Paste16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Pastes into the same model it was copied from. deserialize makes fresh objects
				// on each call, so pasting twice adds two separate sets. doTransfer's cancel
				// result is not needed here.
				if ( s_clip != null )
					doTransfer( s_mod, s_mod, deserialize( s_clip ) );
			}
		};
		accel( s_paste, KeyEvent.VK_V );
		s_delete = new guiAction( __( "Delete" ), createIcon( "melvotra/gui/graphics/X.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				exec( getDeleteTask( s_mod, selObjs() ), __( "Delete" ) );
			}
		};
		// Plain Delete with no modifier, unlike the Ctrl bindings made by accel.
		s_delete.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ) );
		s_editNode = new guiAction( __( "Properties" ) + "...", createIcon( "eltabex/icons/properties16.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { editSelectedNode(); }
		};

		s_addWall = new guiAction( __( "New Obstruction" ) + "...", createIcon( "eltabex/icons/block16_2.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// The new block and its default surface sit in a one-element list that the dialog
				// edits. On cancel the block is dropped and nothing reaches the model.
				final List<FDSObject> objs = one( new AlignedBlock( __( "Obstruction" ), s_mod.getDefaultSurface() ) );
				// The dialog opens in ADD mode at the model's paste location. On OK, AddObstrTask
				// reads its settings from the same dialog.
				final FDSObjectDialog dlg = new FDSObjectDialog( frame(), s_mod, objs, s_mod.getObstPasteLocation(), FDSObjectDialog.ADD );
				if ( dlg.doModal() == guiDialog.OK )
					exec( new AddObstrTask( objs, dlg ), __( "New Obstruction" ) );
			}
		};
		s_addHole = new guiAction( __( "New Hole" ) + "...", createIcon( "eltabex/icons/hole16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				final List<FDSObject> objs = one( new AlignedHole() );
				final HoleDialog dlg = new HoleDialog( frame(), s_mod, objs, s_mod.getObstPasteLocation(), FDSObjectDialog.ADD );
				if ( dlg.doModal() == guiDialog.OK )
					exec( new AddObstrTask( objs, dlg ), __( "New Hole" ) );
			}
		};
		s_addVent = new guiAction( __( "New Vent" ) + "...", createIcon( "eltabex/icons/vent16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// An empty slot tells the dialog to make the vent and add it.
				final Vent[] vents = new Vent[1];
				final VentDialog dlg = new VentDialog( frame(), s_mod.getSurfaceMgr(), vents,
					s_mod.getObstPasteLocation(), VentDialog.ADD );
				// The task gets the very array handed to the dialog, so whatever the dialog put in
				// the slot is what gets added.
				if ( dlg.doModal() == guiDialog.OK )
					exec( new AddVentTask( s_mod, vents, s_mod.getSurfaceMgr(), dlg ), __( "New Vent" ) );
			}
		};
		s_addSlab = new guiAction( __( "New Slab" ) + "...", createIcon( "eltabex/icons/triangle.png" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Same pattern as obstructions: a one-element list that the dialog fills and
				// AddSlabTask then adds.
				final List<Slab> slabs = one( new Slab( s_mod.getDefaultSurface() ) );
				final SlabDialog dlg = new SlabDialog( frame(), s_mod.getObstPasteLocation(), slabs,
					s_mod.getSurfaceMgr(), SlabDialog.ADD );
				if ( dlg.doModal() == guiDialog.OK )
					exec( new AddSlabTask( s_mod, slabs, dlg ), __( "New Slab" ) );
			}
		};
		s_addPartCloud = new guiAction( __( "New Particle Cloud" ) + "...", createIcon( "eltabex/icons/partCloud16.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// An empty slot tells the dialog to make the cloud and add it.
				final PartCloud[] clouds = new PartCloud[1];
				final ParticleCloudDlg dlg = new ParticleCloudDlg( frame(), clouds, s_mod.getObstPasteLocation(),
					ParticleCloudDlg.ADD );
				if ( dlg.doModal() == guiDialog.OK )
					exec( new AddPartCloudTask( s_mod, clouds, dlg ), __( "New Particle Cloud" ) );
			}
		};
		s_addGroup = new guiAction( __( "New Group" ) + "...", createIcon( "eltabex/icons/composite16_2.gif" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				final NewGroupDialog dlg = new NewGroupDialog( frame(), s_mod.getObstPasteLocation() );
				// The dialog supplies both the parent group and the description of the new
				// composite. AddGroupTask builds the group from them.
				if ( dlg.doModal() == guiDialog.OK )
					exec( new AddGroupTask( s_mod, dlg.getParentComposite(), dlg.getCompositeDescription() ),
						__( "New Group" ) );
			}
		};
		s_addToGroup = new guiAction( __( "Add to Group" ) + "..." )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Acts only on selected obstructions, not on devices or other model objects.
				final List<FDSObject> objs = s_mod.getSelectionModel().getSelObst();
				final GroupChooserDlg dlg = new GroupChooserDlg( frame(), s_mod.getObstructions(),
					s_mod.getObstPasteLocation(), objs );
				if ( dlg.doModal() != guiDialog.OK )
					return;
				FDSComposite group = dlg.getGroup();
				final CompositeTask<PyroMod> task = new CompositeTask<PyroMod>( s_mod );
				// When the user asks for a new group, it is created inside the chosen one. Its add
				// task is queued first, so the reorder that follows can move the objects into it.
				if ( dlg.isCreateNew() )
				{
					final FDSComposite sub = new FDSComposite( dlg.getNewText() );
					task.addTask( group.taskAdd( sub ) );
					group = sub;
				}
				// The objects move into the target group starting at index 0. Both steps sit in
				// one composite task and run under a single description.
				task.addTask( new ReorderObjectsTask( s_mod, group, objs.toArray( new FDSObject[objs.size()] ), 0 ) );
				exec( task, __( "Add to Group" ) );
			}
		};

		s_translate = new guiAction( __( "Translate" ) + "..." )
		{
			// Translate and Scale use the local dialogs below, while Mirror and Rotate come from
			// the geom dialogs. Each gets a snapshot of the selected geometry and issues its own
			// task.
			public void actionPerformed( ActionEvent e ) { new TranslateDialog( selGeoms() ).doModal(); }
		};
		s_mirror = new guiAction( __( "Mirror" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { new MirrorDialog( s_mod, selGeoms() ).doModal(); }
		};
		s_scale = new guiAction( __( "Scale" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { new ScaleDialog( selGeoms() ).doModal(); }
		};
		s_rotate = new guiAction( __( "Rotate" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { new RotateDialog( s_mod, selGeoms() ).doModal(); }
		};
		s_rasterize = new guiAction( __( "Rasterize" ) + "..." )
		{
			public void actionPerformed( ActionEvent e )
			{
				final RasterizationPropsDlg dlg = new RasterizationPropsDlg();
				if ( dlg.doModal() == guiDialog.OK )
					exec( new RasterizeTask( s_mod, s_mod.getSelectionModel().getSelObst(), dlg.getProps() ),
						__( "Rasterize" ) );
			}
		};

		s_hideNode = new guiAction( __( "Hide Objects" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Visibility changes go through exec like edits, so they are recorded by the task
				// manager with their own descriptions.
				exec( new ShowSomeGeomTask( s_mod, selGeoms(), false ), __( "Hide Objects" ) );
			}
		};
		s_showNode = new guiAction( __( "Show Objects" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				exec( new ShowSomeGeomTask( s_mod, selGeoms(), true ), __( "Show Objects" ) );
			}
		};
		s_hideUnselected = new guiAction( __( "Hide Unselected Objects" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				// FilterGeomTask is given the selected geometry, the set to keep while the rest is
				// hidden.
				exec( new FilterGeomTask( s_mod, selGeoms() ), __( "Hide Unselected Objects" ) );
			}
		};
		s_showAll = new guiAction( __( "Show All Objects" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				exec( new ShowAllGeomTask( s_mod ), __( "Show All Objects" ) );
			}
		};

		s_observer = new IEventObserver()
		{
			public void update( Events evts )
			{
				updateEnabled();
			}
		};
		// Refreshes the enabled state whenever the model raises events, for example on a selection
		// change.
		s_mod.getEvents().addObserver( s_observer );
		// The task manager takes a java.util.Observer. Refreshing on its notices keeps the undo
		// and redo names in step with the history.
		s_mod.getTaskManager().addObserver( new Observer()
		{
			public void update( Observable o, Object arg )
			{
				updateEnabled();
			}
		} );
		// Sets the initial state, since no event has fired yet.
		updateEnabled();
	}

	/**
	 * Brings the enabled state of the actions up to date with the model after the main window is
	 * activated.
	 */
	public static void applicationActivated( EltaBex app )
	{
		// The actions are bound to s_mod, so they are refreshed only when the activated window's
		// mediator is that same model object.
		if ( app.getMediator() == s_mod )
			updateEnabled();
	}

	private static void updateEnabled()
	{
		// Uses selObjs, so selecting only a manager node, or only the root obstruction group,
		// counts as no selection. Cut, Copy, Delete and Properties then stay disabled.
		final boolean sel = !selObjs().isEmpty();
		final TaskManager tm = s_mod.getTaskManager();
		s_undo.setEnabled( tm.canUndo() );
		s_redo.setEnabled( tm.canRedo() );
		// The Edit menu names the task that undo or redo would take back or run again.
		s_undo.putValue( Action.NAME, tm.getUndoText() == null ? __( "Undo" ) : __( "Undo" ) + " " + tm.getUndoText() );
		s_redo.putValue( Action.NAME, tm.getRedoText() == null ? __( "Redo" ) : __( "Redo" ) + " " + tm.getRedoText() );
		s_cut.setEnabled( sel );
		s_copy.setEnabled( sel );
		s_copyFDS.setEnabled( sel );
		s_delete.setEnabled( sel );
		s_editNode.setEnabled( sel );
		// Paste depends only on whether something was ever cut or copied, not on the current
		// selection.
		s_paste.setEnabled( s_clip != null );
		final boolean geom = !selGeoms().isEmpty();
		// The transform and visibility actions need at least one selected IGeom.
		for ( final guiAction a : new guiAction[] { s_translate, s_mirror, s_scale, s_rotate, s_hideNode,
			s_showNode, s_hideUnselected } )
			a.setEnabled( geom );
		// Add to Group and Rasterize both act on getSelObst, so both are enabled by the same
		// non-empty test.
		s_addToGroup.setEnabled( !s_mod.getSelectionModel().getSelObst().isEmpty() );
		s_rasterize.setEnabled( s_addToGroup.isEnabled() );
	}

	public static ImageIcon createIcon( String path )
	{
		// Looks the path up through the system class loader. A missing resource yields a null icon
		// rather than an error, and the action is built without one.
		final URL url = ClassLoader.getSystemResource( path );
		return url == null ? null : new ImageIcon( url );
	}

	public static guiAction getUndoAction() { return s_undo; }
	public static guiAction getRedoAction() { return s_redo; }
	public static guiAction getCutAction() { return s_cut; }
	public static guiAction getCopyAction() { return s_copy; }
	public static guiAction getCopyFDSAction() { return s_copyFDS; }
	public static guiAction getPasteAction() { return s_paste; }
	public static guiAction getDeleteAction() { return s_delete; }
	public static guiAction getEditNodeAction() { return s_editNode; }
	public static guiAction getAddWallAction() { return s_addWall; }
	public static guiAction getAddHoleAction() { return s_addHole; }
	public static guiAction getAddVentAction() { return s_addVent; }
	public static guiAction getAddSlabAction() { return s_addSlab; }
	public static guiAction getAddPartCloudAction() { return s_addPartCloud; }
	public static guiAction getAddGroupAction() { return s_addGroup; }
	public static guiAction getAddToGroupAction() { return s_addToGroup; }
	public static guiAction getTranslateAction() { return s_translate; }
	public static guiAction getMirrorAction() { return s_mirror; }
	public static guiAction getScaleAction() { return s_scale; }
	public static guiAction getRotateAction() { return s_rotate; }
	public static guiAction getRasterizeAction() { return s_rasterize; }
	public static guiAction getHideNodeAction() { return s_hideNode; }
	public static guiAction getShowNodeAction() { return s_showNode; }
	public static guiAction getHideUnselectedNodeAction() { return s_hideUnselected; }
	public static guiAction getShowAllNodesAction() { return s_showAll; }

	/**
	 * Unlike the fields above, each of these getters builds a new action on every call.
	 * updateEnabled never touches them, so they stay enabled.
	 */
	public static guiAction getGridAction()
	{
		return new guiAction( __( "Edit Meshes" ) + "...", createIcon( "eltabex/icons/3dgrid_smooth16.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { editGrids( null ); }
		};
	}

	public static guiAction getMaterialManagerAction()
	{
		return new guiAction( __( "Edit Materials" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editMaterials( null ); }
		};
	}

	public static guiAction getSurfaceManagerAction()
	{
		return new guiAction( __( "Edit Surfaces" ) + "...", createIcon( "eltabex/icons/surf2.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { editSurfaces( null ); }
		};
	}

	public static guiAction getExSpecListAction()
	{
		return new guiAction( __( "Edit Species" ) + "..." )
		{
			public void actionPerformed( ActionEvent e )
			{
				// Species editing has no preselected entry. editSelectedNode reaches this dialog
				// by performing a fresh action of this kind.
				final ExSpecManagerDlg dlg = new ExSpecManagerDlg( frame() );
				dlg.init( s_mod.getExSpecList() );
				dlg.doModal();
			}
		};
	}

	public static guiAction getReactionManagerAction()
	{
		return new guiAction( __( "Edit Reactions" ) + "...", createIcon( "eltabex/icons/reaction16.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { editReactions( null ); }
		};
	}

	public static guiAction getParticleAction()
	{
		return new guiAction( __( "Edit Particles" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editParticles( null ); }
		};
	}

	public static guiAction getHeatLinkModelManagerAction()
	{
		return new guiAction( __( "Edit Heat Detector Link Models" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editHeatLinkModels( null ); }
		};
	}

	public static guiAction getSmokeDetectorModelsAction()
	{
		return new guiAction( __( "Edit Smoke Detector Models" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editSmokeLinkModels( null ); }
		};
	}

	public static guiAction getSprayModelManagerAction()
	{
		return new guiAction( __( "Edit Spray Models" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editSprayModel( null ); }
		};
	}

	public static guiAction getSprinklerLinkModelManagerAction()
	{
		return new guiAction( __( "Edit Sprinkler Link Models" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editSprinklerLinkModels( null ); }
		};
	}

	public static guiAction getProfListAction()
	{
		return new guiAction( __( "Solid Profiles" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editProfiles(); }
		};
	}

	public static guiAction getSliceAction()
	{
		return new guiAction( __( "Slices" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { new SlcfDialog( frame() ).doModal(); }
		};
	}

	public static guiAction getBoundaryConditionAction()
	{
		return new guiAction( __( "Boundary Quantities" ) + "..." )
		{
			// Boundary quantities are stored by the dialog's saveValues in saveIfOK, not by a Task
			// passed to exec.
			public void actionPerformed( ActionEvent e ) { saveIfOK( new BoundariesDlg( frame(), s_mod ) ); }
		};
	}

	public static guiAction getIsosurfaceAction()
	{
		return new guiAction( __( "Isosurfaces" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { new IsofDialog( frame() ).doModal(); }
		};
	}

	public static guiAction getPlot3DAction()
	{
		return new guiAction( __( "Plot3D Data" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editPlot3d(); }
		};
	}

	public static guiAction getEditSimulationPropertiesAction()
	{
		return new guiAction( __( "Simulation Parameters" ) + "..." )
		{
			public void actionPerformed( ActionEvent e ) { editSimParams(); }
		};
	}

	public static guiAction getRunFDSAction()
	{
		// Each run action pairs a monitor mode with the resume flag that RunAction sets while the
		// file is written.
		return new RunAction( __( "Run FDS" ) + "...", FDSRunMonitor.FDS_RUN_MODE, false );
	}

	public static guiAction getResumeFDSAction()
	{
		return new RunAction( __( "Resume FDS" ) + "...", FDSRunMonitor.FDS_RUN_MODE, true );
	}

	public static guiAction getRunFDSmpiAction()
	{
		return new RunAction( __( "Run FDS Parallel" ) + "...", FDSRunMonitor.FDS_MPI_RUN_MODE, false );
	}

	public static guiAction getResumeFDSmpiAction()
	{
		return new RunAction( __( "Resume FDS Parallel" ) + "...", FDSRunMonitor.FDS_MPI_RUN_MODE, true );
	}

	public static guiAction getSmokeviewPreviewAction()
	{
		return new guiAction( __( "Preview in Smokeview" ) )
		{
			public void actionPerformed( ActionEvent e )
			{
				try
				{
					// The preview file goes into a fixed folder under the system temp directory.
					// mkdirs leaves any existing folder as it is.
					final File dir = new File( System.getProperty( "java.io.tmpdir" ), "eltabex_preview" );
					dir.mkdirs();
					final String model = EltaBex.getApp().getFilename();
					// Drops only the last extension: "house.psm" becomes "house", "a.b.fds"
					// becomes "a.b", a name without a dot is kept, and an unsaved model gives
					// "untitled".
					final String name = model == null ? "untitled" : new File( model ).getName().replaceFirst( "\\.[^.]*$", "" );
					final File file = new File( dir, name + ".fds" );
					// A zero end time makes FDS write the geometry only.
					final SimParams.Time time = s_mod.getSimParams().getTime();
					// The stop time is kept so that it can be restored once the preview file is
					// written.
					final UnitDouble stop = time.getStopTime();
					time.setStopTime( new UnitDouble( 0.0, SI.SECOND ) );
					try
					{
						FDS.newRenderer( s_mod ).renderFile( file.getPath(), EltaBex.getApp().getFDSRenderProps() );
						// The run window reads the end time of the file it runs.
						startMonitor( __( "Smokeview Preview" ), file, FDSRunMonitor.SV_PREVIEW_MODE );
					}
					finally
					{
						// Restored in finally, so the model keeps its real end time even when
						// rendering throws. The temporary change is made directly, not through the
						// task manager.
						time.setStopTime( stop );
					}
				}
				catch ( final IOException ex )
				{
					// Failures to write the preview file are shown through the application's error
					// report.
					EltaBex.getApp().error( ex.getMessage() );
				}
			}
		};
	}

	public static guiAction getRunSmokeviewAction()
	{
		return new guiAction( __( "Run Smokeview" ) + "..." )
		{
			public void actionPerformed( ActionEvent e )
			{
				// chooseFile requires an existing .smv file and remembers its directory under
				// LastRunDirProp.
				final File file = chooseFile( "smv", __( "Smokeview Files" ) );
				if ( file != null )
					startMonitor( __( "Smokeview" ), file, FDSRunMonitor.SV_RUN_MODE );
			}
		};
	}

	public static guiAction getTCPlotsAction()
	{
		return new guiAction( __( "Plot Time History Results" ) + "..." )
		{
			public void actionPerformed( ActionEvent e )
			{
				final File file = chooseFile( "csv", __( "FDS Output Files" ) );
				if ( file == null )
					return;
				try
				{
					// TimeHistoryData reads the chosen CSV file here; a read failure is reported
					// through the catch below.
					new TimeHistoryPlotDlg( frame(), new TimeHistoryData( file ) ).setVisible( true );
				}
				catch ( final IOException ex )
				{
					EltaBex.getApp().error( ex.getMessage() );
				}
			}
		};
	}

	public static guiAction getImportDXFAction()
	{
		return new guiAction( __( "DXF File" ) + "...", createIcon( "eltabex/icons/blank16.gif" ) )
		{
			public void actionPerformed( ActionEvent e ) { importDXF(); }
		};
	}

	/**
	 * Opens the editor for the first selected object, with the first matching type winning. Types
	 * without a branch, Floor among them, open nothing.
	 */
	public static void editSelectedNode()
	{
		final Collection<IPyroObject> sel = selObjs();
		if ( sel.isEmpty() )
			return;
		final Object obj = sel.iterator().next();
		// For geometry, every selected obstruction is edited together, not just the first object.
		if ( obj instanceof FDSObject )
			editObsts( s_mod.getSelectionModel().getSelObst() );
		else if ( obj instanceof IDevice )
			editDevice( (IDevice)obj );
		else if ( obj instanceof Grid )
			editGrids( (Grid)obj );
		else if ( obj instanceof Material )
			editMaterials( (Material)obj );
		else if ( obj instanceof Surface )
			editSurfaces( (Surface)obj );
		else if ( obj instanceof Reaction )
			editReactions( (Reaction)obj );
		else if ( obj instanceof ExSpec )
			getExSpecListAction().actionPerformed( null );
		else if ( obj instanceof Particle )
			editParticles( (Particle)obj );
		else if ( obj instanceof SprayModel )
			editSprayModel( (SprayModel)obj );
		else if ( obj instanceof HeatLinkModel )
			editHeatLinkModels( (HeatLinkModel)obj );
		else if ( obj instanceof SmokeLinkModel )
			editSmokeLinkModels( (SmokeLinkModel)obj );
		else if ( obj instanceof SprinklerLinkModel )
			editSprinklerLinkModels( (SprinklerLinkModel)obj );
		else if ( obj instanceof IMeasurementStat )
		{
			final StatisticsDlg dlg = new StatisticsDlg( frame() );
			dlg.init( s_mod.getMsrStatMgr(), (IMeasurementStat)obj );
			dlg.doModal();
		}
		else if ( obj instanceof Slice )
			new SlcfDialog( frame() ).doModal();
		else if ( obj instanceof Isosurface )
			new IsofDialog( frame() ).doModal();
		else if ( obj instanceof ProfRec )
			editProfiles();
		else if ( obj instanceof Boundaries )
			saveIfOK( new BoundariesDlg( frame(), s_mod ) );
		else if ( obj instanceof Plot3d )
			editPlot3d();
		else if ( obj instanceof SimParams )
			editSimParams();
	}

	/**
	 * p may be null. It is handed to init as the entry to show, and the getter actions pass null.
	 */
	public static void editParticles( Particle p )
	{
		final ParticleManagerDlg dlg = new ParticleManagerDlg( frame() );
		dlg.init( s_mod.getPartList(), p );
		dlg.doModal();
	}

	public static void editSprayModel( SprayModel m )
	{
		final SprayModelManagerDlg dlg = new SprayModelManagerDlg( frame() );
		dlg.init( s_mod.getSprayModels(), m );
		dlg.doModal();
	}

	public static void editHeatLinkModels( HeatLinkModel m )
	{
		final HeatLinkModelManagerDlg dlg = new HeatLinkModelManagerDlg( frame() );
		dlg.init( s_mod.getHeatLinkModels(), m );
		dlg.doModal();
	}

	public static void editSmokeLinkModels( SmokeLinkModel m )
	{
		final SmokeLinkModelMgrDlg dlg = new SmokeLinkModelMgrDlg( frame() );
		dlg.init( s_mod.getSmokeLinkModels(), m );
		dlg.doModal();
	}

	public static void editSprinklerLinkModels( SprinklerLinkModel m )
	{
		final SprinklerLinkModelManagerDlg dlg = new SprinklerLinkModelManagerDlg( frame() );
		dlg.init( s_mod.getSprinklerLinkModels(), m );
		dlg.doModal();
	}

	private static void editGrids( Grid g )
	{
		final GridManagerDlg dlg = new GridManagerDlg( frame() );
		dlg.init( s_mod.getGridManager(), g );
		dlg.doModal();
	}

	private static void editMaterials( Material m )
	{
		final MaterialManagerDlg dlg = new MaterialManagerDlg( frame() );
		dlg.init( s_mod.getMaterialMgr(), m );
		dlg.doModal();
	}

	private static void editSurfaces( Surface s )
	{
		final SurfaceManagerDlg dlg = new SurfaceManagerDlg( frame() );
		dlg.init( s_mod.getSurfaceMgr(), s );
		dlg.doModal();
	}

	private static void editReactions( Reaction r )
	{
		final ReactionManagerDlg dlg = new ReactionManagerDlg( frame() );
		dlg.init( s_mod.getReactions(), r );
		dlg.doModal();
	}

	private static void editProfiles()
	{
		// The dialog works in the length unit of the application's current unit system.
		final ProfListDlg dlg = new ProfListDlg( frame(), EltaBex.getApp().getUnitSystem().getLengthUnit(),
			s_mod.getMeasurements() );
		dlg.init( s_mod.getProfList() );
		// On OK the dialog builds a task that saves the profiles into the model's list, and exec
		// runs it.
		if ( dlg.doModal() == guiDialog.OK )
			exec( dlg.taskSaveTo( s_mod, s_mod.getProfList() ), __( "Edit Solid Profiles" ) );
	}

	private static void editPlot3d()
	{
		// Uses the same save-on-OK path as the boundary dialog, sized from the properties stored
		// under the EltaBex Plot3D keys.
		saveIfOK( new MeasurementSetDialog( frame(), __( "Plot3D Data" ), s_mod.getMeasurements(),
			s_mod.getPlot3d(), 5, EltaBex.LastPl3dDlgSizeX, EltaBex.LastPl3dDlgSizeY ) );
	}

	private static void editSimParams()
	{
		final SimulationPropertiesDlg dlg = new SimulationPropertiesDlg( frame() );
		// SimulationTask reads the parameters entered in the dialog and applies them to the model.
		if ( dlg.doModal() == guiDialog.OK )
			exec( new SimulationTask( s_mod, dlg ), __( "Edit Simulation Parameters" ) );
	}

	private static void saveIfOK( MeasurementSetDialog dlg )
	{
		// The dialog stores its own values only after the user confirms with OK.
		if ( dlg.doModal() == guiDialog.OK )
			dlg.saveValues();
	}

	/**
	 * Opens the property dialog that fits the selected objects: holes, vents, slabs, particle
	 * clouds or, for anything else, the obstruction dialog.
	 */
	private static void editObsts( final List<FDSObject> objs )
	{
		// Needs a non-empty list, since the first object picks the parent and the dialog kind.
		final FDSObject first = objs.get( 0 );
		final FDSComposite parent = first.getParent();
		final int n = objs.size();
		final Task task;
		// A specific dialog is used only when every object has that type. For example, [Vent,
		// Vent] opens VentDialog, while [Vent, AlignedBlock] falls through to the obstruction or
		// hole dialog.
		if ( first instanceof Vent && all( objs, Vent.class ) )
		{
			final Vent[] vents = objs.toArray( new Vent[n] );
			final VentDialog dlg = new VentDialog( frame(), s_mod.getSurfaceMgr(), vents, parent, VentDialog.EDIT );
			task = dlg.doModal() == guiDialog.OK ? new AddVentTask( s_mod, vents, s_mod.getSurfaceMgr(), dlg ) : null;
		}
		else if ( first instanceof Slab && all( objs, Slab.class ) )
		{
			// Raw List because SlabDialog and AddSlabTask take a list of slabs; all() has just
			// checked that each element is a Slab.
			final List slabs = objs;
			final SlabDialog dlg = new SlabDialog( frame(), parent, slabs, s_mod.getSurfaceMgr(), SlabDialog.EDIT );
			task = dlg.doModal() == guiDialog.OK ? new AddSlabTask( s_mod, slabs, dlg ) : null;
		}
		else if ( first instanceof PartCloud && all( objs, PartCloud.class ) )
		{
			final PartCloud[] clouds = objs.toArray( new PartCloud[n] );
			final ParticleCloudDlg dlg = new ParticleCloudDlg( frame(), clouds, parent, ParticleCloudDlg.EDIT );
			task = dlg.doModal() == guiDialog.OK ? new AddPartCloudTask( s_mod, clouds, dlg ) : null;
		}
		else
		{
			// The hole dialog is chosen by the first object's isHole alone, even when the others
			// differ.
			final FDSObjectDialog dlg = first.isHole()
				? new HoleDialog( frame(), s_mod, objs, parent, FDSObjectDialog.EDIT )
				: new FDSObjectDialog( frame(), s_mod, objs, parent, FDSObjectDialog.EDIT );
			task = dlg.doModal() == guiDialog.OK ? new AddObstrTask( objs, dlg ) : null;
		}
		// The task stays null on cancel, so nothing is recorded.
		if ( task != null )
			exec( task, __( "Edit Objects" ) );
	}

	/**
	 * Returns true for an empty collection.
	 */
	private static boolean all( Collection<?> objs, Class<?> type )
	{
		for ( final Object o : objs )
			if ( !type.isInstance( o ) )
				return false;
		return true;
	}

	@SuppressWarnings( "unchecked" )
	private static void editDevice( final IDevice devc )
	{
		final ADeviceDlg dlg = deviceDlg( devc );
		// A device class that deviceDlg does not know opens nothing.
		if ( dlg == null )
			return;
		// The dialog is filled from the existing device before it is shown.
		dlg.load( devc );
		if ( dlg.doModal() == guiDialog.OK )
			exec( new Task()
			{
				public boolean canUndo() { return false; }
				public void undo() { throw new UnsupportedOperationException(); }
				public int getEst() { return 0; }
				public void run() { dlg.save( devc ); }
			}, __( "Edit Device" ) );
	}

	/**
	 * The first matching class wins, so the order matters for any device that is an instance of
	 * more than one of these types.
	 */
	private static ADeviceDlg deviceDlg( IDevice d )
	{
		final JFrame f = frame();
		if ( d instanceof Aspirator ) return new AspiratorDlg( f, s_mod );
		if ( d instanceof AspiratorSampler ) return new AspiratorSamplerDlg( f, s_mod );
		if ( d instanceof GasPointMeasurer ) return new GasPointDevicesDlg( f, s_mod );
		if ( d instanceof SolidPointMeasurer ) return new SolidPointDeviceDlg( f, s_mod );
		if ( d instanceof FlowMeasurer ) return new FlowMeasurerDlg( f, s_mod );
		if ( d instanceof AABoxMeasurer ) return new HeatReleaseRateMeasurerDlg( f, s_mod );
		if ( d instanceof LayerMeasurer ) return new LayerInformationMeasurerDlg( f, s_mod );
		if ( d instanceof PathObscurationMeasurer ) return new PathObscurationMeasurerDlg( f, s_mod );
		if ( d instanceof HeatDetector ) return new HeatDetectorDlg( f, s_mod );
		if ( d instanceof SmokeDetector ) return new SmokeDetectorDlg( f, s_mod );
		if ( d instanceof SprinklerLink ) return new SprinklerLinkDlg( f, s_mod );
		if ( d instanceof Sprinkler ) return new SprinklerDlg( f, s_mod );
		if ( d instanceof Nozzle ) return new NozzleDlg( f, s_mod );
		if ( d instanceof DryPipe ) return new DryPipeDlg( f, s_mod );
		return null;
	}

	/**
	 * Builds a new menu on each call. sel only shapes the menu; the enabled state of each item
	 * still comes from updateEnabled and the model's selection.
	 */
	public static JPopupMenu getContextMenu( Collection<?> sel )
	{
		final JPopupMenu menu = new JPopupMenu();
		menu.add( s_editNode );
		menu.addSeparator();
		menu.add( s_cut );
		menu.add( s_copy );
		menu.add( s_copyFDS );
		menu.add( s_paste );
		menu.add( s_delete );
		// The geometry block is added once, for the first IGeom in sel. Add to Group appears only
		// when that first IGeom is an FDSObject.
		for ( final Object o : sel )
			if ( o instanceof IGeom )
			{
				menu.addSeparator();
				if ( o instanceof FDSObject )
					menu.add( s_addToGroup );
				menu.add( s_translate );
				menu.add( s_mirror );
				menu.add( s_scale );
				menu.add( s_rotate );
				menu.addSeparator();
				menu.add( s_hideNode );
				menu.add( s_showNode );
				menu.add( s_hideUnselected );
				break;
			}
		// Show All comes last and is present whatever is selected.
		menu.add( s_showAll );
		return menu;
	}

	/**
	 * Builds a task that removes the objects from their managers. Where other objects depend on
	 * one of them the user chooses its replacement; null when the user cancels.
	 */
	@SuppressWarnings( "unchecked" )
	public static Task getDeleteTask( PyroMod mod, Collection<? extends IPyroObject> objs )
	{
		// Groups the objects by their manager in first-seen order. For example, two blocks in one
		// group plus a surface give two entries: the parent composite with the blocks, then the
		// surface manager with the surface.
		final Map<IPyroManager, List<IPyroObject>> byMgr = new LinkedHashMap<IPyroManager, List<IPyroObject>>();
		for ( final IPyroObject o : objs )
		{
			final IPyroManager mgr = getManager( mod, o );
			// Objects with no manager are left out. If none remain, the result is null and exec
			// ignores it.
			if ( mgr == null )
				continue;
			if ( !byMgr.containsKey( mgr ) )
				byMgr.put( mgr, new ArrayList<IPyroObject>() );
			byMgr.get( mgr ).add( o );
		}
		if ( byMgr.isEmpty() )
			return null;
		final CompositeTask<PyroMod> task = new CompositeTask<PyroMod>( mod );
		for ( final Map.Entry<IPyroManager, List<IPyroObject>> en : byMgr.entrySet() )
		{
			final List reps = replacements( mod, en.getKey(), en.getValue() );
			// One cancelled replacement dialog abandons the whole delete. Nothing has run yet,
			// because the removals are only queued.
			if ( reps == null )
				return null;
			// Each manager removes its objects with the replacements the user chose for their
			// dependents. The removals run in map order inside one composite task.
			task.addTask( en.getKey().taskRemoveAll( en.getValue(), reps ) );
		}
		return task;
	}

	@SuppressWarnings( "unchecked" )
	private static <T extends INamed> List<T> replacements( PyroMod mod, IPyroManager mgr, List objs )
	{
		// Bridges the raw manager and list to the generic call. The dialogs show "Delete" and get
		// null as the last argument.
		return mod.getReplacementsFor( (IPyroManager<T>)mgr, __( "Delete" ), (List<T>)objs, null );
	}

	private static IPyroManager getManager( PyroMod mod, Object o )
	{
		// An FDSObject's manager is its parent composite, so a detached object with a null parent
		// is skipped by the caller.
		if ( o instanceof FDSObject ) return ( (FDSObject)o ).getParent();
		if ( o instanceof IDevice ) return mod.getDevices();
		if ( o instanceof Grid ) return mod.getGridManager();
		if ( o instanceof Floor ) return mod.getFloorManager();
		if ( o instanceof Material ) return mod.getMaterialMgr();
		if ( o instanceof Surface ) return mod.getSurfaceMgr();
		if ( o instanceof Reaction ) return mod.getReactions();
		if ( o instanceof ExSpec ) return mod.getExSpecList();
		if ( o instanceof Particle ) return mod.getPartList();
		if ( o instanceof SprayModel ) return mod.getSprayModels();
		if ( o instanceof HeatLinkModel ) return mod.getHeatLinkModels();
		if ( o instanceof SmokeLinkModel ) return mod.getSmokeLinkModels();
		if ( o instanceof SprinklerLinkModel ) return mod.getSprinklerLinkModels();
		if ( o instanceof ProfRec ) return mod.getProfList();
		if ( o instanceof Slice ) return mod.getSlcfList();
		if ( o instanceof Isosurface ) return mod.getIsofList();
		if ( o instanceof IMeasurementStat ) return mod.getMsrStatMgr();
		return null;
	}

	/**
	 * Copies the objects of model s into model t. An object that t already holds is replaced, kept
	 * or added under a unique name, as the user chooses. Returns false when the user cancels.
	 */
	@SuppressWarnings( "unchecked" )
	public static boolean doTransfer( PyroMod s, PyroMod t, Collection<?> objs )
	{
		// The round trip through bytes yields new objects, so the source objects are never added
		// to t or changed here.
		final List<IPyroObject> copies = deserialize( serialize( objs ) );
		// What the copies refer to (surfaces, materials ...) is t's own where t holds it; else it is pasted too.
		final DepSnapshot deps = new DepSnapshot( DepSnapshot.COLLECT_REVERSE | DepSnapshot.COLLECT_DEPENDEDONS );
		deps.take( copies );
		// For each object the copies depend on, t's paster decides what happens. Without an
		// existing match it is pasted too, placed first so it is added before its dependents. With
		// a match, the dependents are repointed to t's object.
		for ( final IPyroObject on : deps.getAllDependedOn() )
		{
			final PyroMod.IPaster p = t.getPaster( on.getClass() );
			final IPyroObject existing = p == null ? null : p.getExisting( on );
			// The contains check keeps an object that is itself among the copies from being added
			// twice.
			if ( existing == null && p != null && !copies.contains( on ) )
				copies.add( 0, on );
			else if ( existing != null )
				for ( final IDirectDependent dep : deps.getDependents( on ) )
				{
					// Replacement tasks run at once on the dependents rather than joining the
					// paste task, so they are not part of the undo entry.
					final Task rep = dep.taskReplaceDep( on, existing );
					if ( rep != null )
						rep.run();
				}
		}
		final CompositeTask<PyroMod> task = new CompositeTask<PyroMod>( t );
		for ( final IPyroObject obj : copies )
		{
			final PyroMod.IPaster p = t.getPaster( obj.getClass() );
			// Objects whose class has no paster in t are skipped without notice.
			if ( p == null )
				continue;
			final IPyroObject existing = p.getExisting( obj );
			if ( existing == null )
			{
				// A null existing object makes taskReplace a plain add.
				task.addTask( p.taskReplace( null, obj ) );
				continue;
			}
			// "Add Unique" is offered only when the paster can rename the object. Cancel is always
			// the last option.
			final String[] opts = p.canMakeUnique( obj )
				? new String[] { __( "Replace" ), __( "Keep Existing" ), __( "Add Unique" ), __( "Cancel" ) }
				: new String[] { __( "Replace" ), __( "Keep Existing" ), __( "Cancel" ) };
			final int ans = JOptionPane.showOptionDialog( frame(),
				String.format( __( "%s already exists." ), p.describeObject( existing ) ), __( "Paste" ),
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, opts, opts[0] );
			// Closing the dialog gives a negative answer. With three options, index 2 is Cancel
			// and is caught by the length test, so ans == 2 can only mean Add Unique.
			if ( ans < 0 || ans == opts.length - 1 )
				return false;
			// Answer 0 replaces t's object and answer 1 keeps it, adding nothing. Add Unique lets
			// the paster queue its own tasks into the composite.
			if ( ans == 0 )
				task.addTask( p.taskReplace( existing, obj ) );
			else if ( ans == 2 )
				p.taskMakeUniqueAndAdd( task, obj );
		}
		// All additions and replacements run as one task under "Paste", even when every clash was
		// kept.
		t.getTaskManager().exec( task, __( "Paste" ) );
		return true;
	}

	/**
	 * Writes the objects to an FDS file the user picks, starting from initial. Returns the file, or
	 * null when the user cancels or the file cannot be written.
	 */
	public static File exportToFile( Component parent, File initial, PyroMod model,
		Collection<? extends IPyroObject> objs, String lastDirProp )
	{
		final EltaBex app = EltaBex.getApp();
		final guiFileChooser chooser = new guiFileChooser( "fds", __( "FDS 5 Input Files" ) );
		// Starts in initial's folder when a file is given, else in the directory remembered under
		// lastDirProp.
		chooser.setCurrentDirectory( initial != null ? initial.getParentFile() : app.getLastDir( lastDirProp ) );
		if ( initial != null )
			chooser.setSelectedFile( initial );
		if ( chooser.showSaveDialog( parent ) != JFileChooser.APPROVE_OPTION )
			return null;
		String path = chooser.getSelectedFile().getAbsolutePath();
		// Appends .fds unless the name already ends in it in any case: "Room.FDS" is kept and
		// "room" becomes "room.fds".
		if ( !path.toLowerCase().endsWith( ".fds" ) )
			path += ".fds";
		final File file = new File( path );
		// The directory is remembered before writing, so it is kept even when the write fails.
		app.setLastDir( lastDirProp, file );
		try
		{
			// Only the given objects are rendered into the file, using the application's FDS
			// render settings.
			FDS.newRenderer( model ).renderFile( path, app.getFDSRenderProps(), objs );
			return file;
		}
		catch ( final IOException e )
		{
			JOptionPane.showMessageDialog( parent, __( "An error occurred creating the file" ) + ":\n"
				+ e.getMessage(), __( "File Error" ), JOptionPane.ERROR_MESSAGE );
			return null;
		}
	}

	private static void importDXF()
	{
		final guiFileChooser chooser = new guiFileChooser( "dxf", "AutoCAD DXF" );
		chooser.setMustExist( true );
		chooser.setCurrentDirectory( EltaBex.getApp().getLastDir( EltaBex.LastPSMFileDirProp ) );
		if ( chooser.showOpenDialog( frame() ) != JFileChooser.APPROVE_OPTION )
			return;
		final String path = chooser.getFilename();
		try
		{
			// The drawing is rendered to an image at the resolution ImageUtil prefers for its
			// bounds; the image serves as a backdrop for the convert dialog.
			final DxfImageProvider2D prov = new DxfImageProvider2D( path );
			final Rectangle2D bounds = prov.getBounds();
			final Image img = Image.fromBufferedImage( path,
				ImageUtil.toImage( prov, java.awt.Color.BLACK, ImageUtil.getPreferredRes( bounds ) ) );
			// The file is parsed a second time as a DxfFile, so the dialog gets its model-space
			// entities alongside the image.
			final DxfFile dxf = new DxfFile( path );
			final ConvertDlg dlg = new ConvertDlg( frame(), s_mod, new File( path ), dxf,
				dxf.getEntities().getModelSpaceEntitySet(), bounds, img );
			if ( dlg.doModal() == guiDialog.OK )
				exec( new ImportDXFTask( s_mod, dlg.getImportRoot(), dlg.getFloor(), dlg.getSettings() ),
					__( "Import DXF" ) );
		}
		catch ( final Exception e )
		{
			JOptionPane.showMessageDialog( frame(), e.getMessage(), __( "DXF Error" ), JOptionPane.ERROR_MESSAGE );
		}
	}

	private static File chooseFile( String ext, String desc )
	{
		final guiFileChooser chooser = new guiFileChooser( ext, desc );
		chooser.setMustExist( true );
		// Reads and stores the directory under the shared run-directory key.
		chooser.setCurrentDirectory( EltaBex.getApp().getLastDir( LastRunDirProp ) );
		if ( chooser.showOpenDialog( frame() ) != JFileChooser.APPROVE_OPTION )
			return null;
		final File file = new File( chooser.getFilename() );
		EltaBex.getApp().setLastDir( LastRunDirProp, file );
		return file;
	}

	/**
	 * The monitor window is built here; the run itself blocks until the program exits, so it goes
	 * on its own thread.
	 */
	private static void startMonitor( String title, File file, final int mode )
	{
		// The monitor is built on the caller's thread.
		final FDSRunMonitor mon = new FDSRunMonitor( title, file.getAbsolutePath() );
		// The mesh count is read before the thread starts, so the worker never touches the model.
		final int nGrids = s_mod.getGridManager().size();
		new Thread()
		{
			public void run()
			{
				// Any mode other than the two Smokeview modes and the parallel mode starts a plain
				// FDS run.
				if ( mode == FDSRunMonitor.SV_PREVIEW_MODE )
					mon.previewSmokeview();
				else if ( mode == FDSRunMonitor.SV_RUN_MODE )
					mon.startSmokeview();
				else if ( mode == FDSRunMonitor.FDS_MPI_RUN_MODE )
					mon.startFDSmpi( nGrids );
				else
					mon.startFDS();
			}
		}.start();
	}

	/** Writes the FDS file the user picks and runs FDS on it; resume sets the restart flag first. */
	private static class RunAction extends guiAction
	{
		private final int d_mode;
		private final boolean d_resume;

		RunAction( String name, int mode, boolean resume )
		{
			super( name, createIcon( "eltabex/icons/fds_icon16.gif" ) );
			d_mode = mode;
			d_resume = resume;
		}

		public void actionPerformed( ActionEvent e )
		{
			// Only one simulation may run at a time, as reported by the static check on
			// FDSRunMonitor.
			if ( FDSRunMonitor.isRunning() )
			{
				JOptionPane.showMessageDialog( frame(), __( "An FDS simulation is already running." ),
					__( "Simulation in Progress" ), JOptionPane.ERROR_MESSAGE );
				return;
			}
			// The resume flag is set only while the file is written and reset to false afterwards,
			// whatever it held before. The model is therefore not left marked for restart.
			s_mod.getSimParams().getMisc().setResume( d_resume );
			final File file = EltaBex.getApp().writeFDSFile();
			s_mod.getSimParams().getMisc().setResume( false );
			// A null file means nothing was written, for example because the user cancelled, so no
			// run starts.
			if ( file != null )
				startMonitor( __( "FDS Simulation" ) + " - " + file.getName(), file, d_mode );
		}
	}

	/** Opens a device dialog and adds the device it makes. */
	private static abstract class DeviceAction extends guiAction
	{
		DeviceAction( String name )
		{
			super( name );
		}

		abstract ADeviceDlg createDlg();

		public void actionPerformed( ActionEvent e )
		{
			final ADeviceDlg dlg = createDlg();
			if ( dlg.doModal() != guiDialog.OK )
				return;
			// save(null) makes a new device from the dialog, whereas editDevice passes the
			// existing one to update it.
			final IDevice devc = dlg.save( null );
			// The add is nested inside SelectTask, and the task runs under this action's own menu
			// name.
			final SelectTask task = new SelectTask( s_mod, devc );
			task.addTask( s_mod.getDevices().taskAdd( devc ) );
			exec( task, (String)getValue( NAME ) );
		}
	}

	/** Moves or copies the selection by an offset. */
	private static class TranslateDialog extends TransformDialog
	{
		/**
		 * The offsets start at 0, so confirming without changes moves nothing.
		 */
		private final guiDoubleField d_x = new guiDoubleField( 0.0 ), d_y = new guiDoubleField( 0.0 ),
			d_z = new guiDoubleField( 0.0 );
		/**
		 * The unit is taken when the dialog is built, and the offset is read in it. For example,
		 * entries 2, 0, 0 in metres give a 2 m shift along x.
		 */
		private final Unit d_unit = EltaBex.getApp().getUnitSystem().getLengthUnit();

		TranslateDialog( Collection<? extends IGeom> geoms )
		{
			super( __( "Translate" ), s_mod, geoms, true, true );
			final guiPanel pane = getDialogPane();
			pane.setLayout( new java.awt.GridBagLayout() );
			GridBagUtil.add( pane, getModePanel(), 0, 0, 2, 1, 0, 0, 6, 0, 2, 1.0, 0.0, 17 );
			// addXYZ places its rows below the mode panel that is already in the pane.
			addXYZ( pane, __( "Offset" ) + " (" + d_unit + ")", d_x, d_y, d_z );
			// super.init runs only after every field is on the pane.
			super.init();
		}

		protected String getTaskDesc()
		{
			return getMode() == TransformTask.MODE_COPY ? __( "Copy/Translate Objects" ) : __( "Translate Objects" );
		}

		protected void setBase( UnitPoint3D pt )
		{
			// A translation has no base point; the offset stays as entered.
		}

		protected Task taskTransform( Collection<? extends IGeom> selected )
		{
			return new TranslateTask( getMediator(), selected, getMode(), getNumCopies(),
				new UnitPoint3D( d_x.getValue().doubleValue(), d_y.getValue().doubleValue(),
					d_z.getValue().doubleValue(), d_unit ) );
		}
	}

	/** Scales the selection about a base point. */
	private static class ScaleDialog extends TransformDialog
	{
		/**
		 * The base starts at the origin and the factors at 1, so the initial entries leave the
		 * geometry unchanged.
		 */
		private final guiDoubleField d_bx = new guiDoubleField( 0.0 ), d_by = new guiDoubleField( 0.0 ),
			d_bz = new guiDoubleField( 0.0 );
		private final guiDoubleField d_sx = new guiDoubleField( 1.0 ), d_sy = new guiDoubleField( 1.0 ),
			d_sz = new guiDoubleField( 1.0 );
		private final Unit d_unit = EltaBex.getApp().getUnitSystem().getLengthUnit();

		ScaleDialog( Collection<? extends IGeom> geoms )
		{
			super( __( "Scale" ), s_mod, geoms, true, true );
			final guiPanel pane = getDialogPane();
			pane.setLayout( new java.awt.GridBagLayout() );
			GridBagUtil.add( pane, getModePanel(), 0, 0, 2, 1, 0, 0, 6, 0, 2, 1.0, 0.0, 17 );
			addXYZ( pane, __( "Scale Factors" ), d_sx, d_sy, d_sz );
			addXYZ( pane, __( "Base Point" ) + " (" + d_unit + ")", d_bx, d_by, d_bz );
			// The button sits on row 20, below both field groups. It is expected to call setBase
			// with the centre point.
			GridBagUtil.add( pane, getCenterForBaseButton(), 1, 20, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17 );
			super.init();
		}

		protected String getTaskDesc()
		{
			return getMode() == TransformTask.MODE_COPY ? __( "Copy/Scale Objects" ) : __( "Scale Objects" );
		}

		/**
		 * Converts the point into the dialog's length unit before filling the base fields.
		 */
		protected void setBase( UnitPoint3D pt )
		{
			d_bx.setValue( pt.x( d_unit ) );
			d_by.setValue( pt.y( d_unit ) );
			d_bz.setValue( pt.z( d_unit ) );
		}

		public boolean validateData()
		{
			if ( !super.validateData() )
				return false;
			// Any zero factor is refused, for example 1, 1, 0; negative factors pass.
			if ( d_sx.getValue().doubleValue() != 0 && d_sy.getValue().doubleValue() != 0 && d_sz.getValue().doubleValue() != 0 )
				return true;
			showMessageBox( __( "Scale factors cannot be zero." ) );
			return false;
		}

		protected Task taskTransform( Collection<? extends IGeom> selected )
		{
			return new ScaleTask( getMediator(), selected, getMode(), getNumCopies(),
				new UnitPoint3D( d_bx.getValue().doubleValue(), d_by.getValue().doubleValue(),
					d_bz.getValue().doubleValue(), d_unit ),
				new Vector3d( d_sx.getValue().doubleValue(), d_sy.getValue().doubleValue(),
					d_sz.getValue().doubleValue() ) );
		}
	}

	/** Adds a titled X/Y/Z row group below what the pane holds. */
	private static void addXYZ( guiPanel pane, String title, guiDoubleField x, guiDoubleField y, guiDoubleField z )
	{
		// The first row follows the pane's component count. In ScaleDialog the mode panel gives
		// count 1, so the factor title is row 2 and X, Y, Z rows 3 to 5. That adds 7 components,
		// so the base title is row 9 and its fields rows 10 to 12.
		int row = pane.getComponentCount() + 1;
		GridBagUtil.add( pane, new guiLabel( title + ":" ), 0, row++, 2, 1, 6, 0, 6, 0, 0, 0.0, 0.0, 17 );
		final String[] names = { "X:", "Y:", "Z:" };
		final guiDoubleField[] fields = { x, y, z };
		for ( int i = 0; i < 3; i++, row++ )
		{
			fields[i].setColumns( 8 );
			GridBagUtil.add( pane, new guiLabel( names[i] ), 0, row, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0, 17 );
			GridBagUtil.add( pane, fields[i], 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17 );
		}
	}

	private static JFrame frame()
	{
		// Looked up on each call, so dialogs always attach to the application's current main
		// frame.
		return EltaBex.getApp().getMainFrame();
	}

	private static void accel( guiAction a, int key )
	{
		// Binds Ctrl plus the given key.
		a.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( key, ActionEvent.CTRL_MASK ) );
	}

	private static void exec( Task task, String desc )
	{
		// Null tasks, from cancelled deletes or dialogs, are dropped here.
		if ( task != null )
			s_mod.getTaskManager().exec( task, desc );
	}

	private static <T> List<T> one( T obj )
	{
		// A mutable one-element list, since the dialogs and add tasks take a List they may work
		// on.
		final List<T> l = new ArrayList<T>( 1 );
		l.add( obj );
		return l;
	}

	/** The selected model objects, managers left out but the groups under the model's root. */
	@SuppressWarnings( "unchecked" )
	private static Collection<IPyroObject> selObjs()
	{
		final List<IPyroObject> objs = new ArrayList<IPyroObject>();
		// Because && binds tighter than ||, an object is kept when it is not a manager, or when it
		// is a group other than the root obstruction composite. A selected surface manager is
		// dropped, a subgroup is kept and the root group is dropped.
		for ( final Object o : s_mod.getSelectionModel().getSelection() )
			if ( o instanceof IPyroObject
				&& ( !( o instanceof IPyroManager ) || o instanceof FDSComposite && o != s_mod.getObstructions() ) )
				objs.add( (IPyroObject)o );
		return objs;
	}

	@SuppressWarnings( "unchecked" )
	private static Collection<? extends IGeom> selGeoms()
	{
		// Copied into a new list, so later selection changes do not alter what a dialog or task
		// was given.
		return new ArrayList<IGeom>( s_mod.getSelectionModel().getSelected( IGeom.class ) );
	}

	private static byte[] serialize( Collection<?> objs )
	{
		try
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final ObjectOutputStream out = new ObjectOutputStream( bytes );
			// Written as an ArrayList, whatever the collection type, so that deserialize can read
			// it back as a List. Every element must be serializable.
			out.writeObject( new ArrayList<Object>( objs ) );
			out.close();
			return bytes.toByteArray();
		}
		catch ( final IOException e )
		{
			// Any write failure, such as an object that cannot be serialized, is rethrown
			// unchecked.
			throw new IllegalStateException( e );
		}
	}

	@SuppressWarnings( "unchecked" )
	private static List<IPyroObject> deserialize( byte[] data )
	{
		try
		{
			// The cast is unchecked; the data always comes from serialize, which writes a list.
			return (List<IPyroObject>)new ObjectInputStream( new ByteArrayInputStream( data ) ).readObject();
		}
		catch ( final Exception e )
		{
			throw new IllegalStateException( e );
		}
	}
}
