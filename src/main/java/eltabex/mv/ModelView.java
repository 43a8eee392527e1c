/*
 * Builds and drives the model viewer: a stack of scenes drawn by one render component, four
 * cameras, a tool manager holding navigation, selection, manipulation and creation tools, the
 * toolbars, and the GUI actions that toggle display options. Model changes arrive as event batches
 * in update(). It sets flags on an EventResult, hands the same batch and result to every display
 * manager and to the manipulator manager, then does the flagged floor-box, group-box, camera,
 * clipping, selection and repaint work. enter3DMode and enter2DMode swap the camera, the
 * remembered tool, the visible toolbar buttons and the draw-property set together. The
 * constructor's order carries dependencies: display managers exist before the tools that draw with
 * them, and cameras exist before the view toolbar keyed by them and before the first mode switch.
 */
package eltabex.mv;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.IGeom;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.ManageFloorsTask;
import eltabex.geom.Geometry;
import eltabex.gui.FloorBGImageEditor;
import eltabex.gui.ManageFloorsDlg;
import eltabex.gui.MouseSelectionLogic;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.EventResult;
import eltabex.mv.displays.FDSObjectDisplayManager;
import eltabex.mv.displays.IDisplayManager;
import eltabex.mv.manipulators.GeomManipTool;
import eltabex.mv.manipulators.IManipulationTool;
import eltabex.mv.manipulators.ManipulatorManager;
import eltabex.mv.manipulators.RotateTool;
import eltabex.mv.manipulators.TranslateTool;

import melvotra.geometry.AABox;
import melvotra.gui.AbstractComponentListener;
import melvotra.gui.ActionGroup;
import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.MutuallyExclusiveAction;
import melvotra.gui.SelectableAction;
import melvotra.gui.SelectableActionListener;
import melvotra.gui.Utils;
import melvotra.gui.colorscheme.ColorChangedEvent;
import melvotra.gui.colorscheme.ColorChangedListener;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiStatusBar;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolManager;
import melvotra.scene3d.IntermediateGraphicsXfer;
import melvotra.scene3d.nativebuffered.AxesScene;
import melvotra.scene3d.nativebuffered.BoundsCalculator;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.ClearableBackground;
import melvotra.scene3d.nativebuffered.IBackground;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.ISceneObject;
import melvotra.scene3d.nativebuffered.Object3D;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.RenderFile;
import melvotra.scene3d.nativebuffered.SceneLayout;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.nativebuffered.theSceneLayout;
import melvotra.util.ATask;
import melvotra.util.DisposableObject;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;
import melvotra.util.theHashSet;

/**
 * ModelView is a view of the current EltaBex topology and objects. It contains
 * a RenderComponent, containing a ModelScene.
 * <p>
 * Responsibilities:
 * <ul>
 * <li>Responds to mediator events when graphical updates are necessary.
 * <li>Implements GUI commands to operate the view.
 * <li>Implements GUI commands to create various objects.
 * </ul>
 */
public class ModelView implements ColorChangedListener, IEventObserver {

    /**
     * Layer stack drawn on screen. Layers are added in the constructor in drawing-stack order,
     * with the background, grid and main scenes first and the axes and tool overlay last.
     */
    private final theSceneLayout d_layout = new theSceneLayout();
    private final AxesScene d_axes = new AxesScene();
    /**
     * Base layer of the stack, and the only scene whose background still clears color. Its
     * background object is kept in d_background so updateColors can recolor the whole view.
     */
    private final ModelScene d_backgroundScene = new ModelScene();
    private final ModelScene d_gridScene = new ModelScene();
    private final ModelScene d_mainScene = new ModelScene();
    /**
     * The two manipulator scenes sit above the save/restore layer. They hold objects being drawn
     * or dragged, which keeps them apart from the model geometry in d_mainScene.
     */
    private final ModelScene d_manipScene = new ModelScene();
    private final ModelScene d_manipToolScene = new ModelScene();
    /**
     * Overlay for the active cursor tool; updateCurrentTool hands it each CursorTool that becomes
     * current.
     */
    private final ToolLayer d_toolLayer = new ToolLayer();

    /**
     * Shared by the busy, selection, manipulation and navigation tools, and configured from the
     * buffer-drawing preferences in updatePrefs.
     */
    private final QuickSaveRestoreLayer d_sceneSaveRestoreLayer = new QuickSaveRestoreLayer();

    private final RenderComponent d_renderComp = new RenderComponent();
    /**
     * Off-screen renderer built on the same render component but given its own layout in the
     * constructor, so screenshots can leave out the overlay layers.
     */
    private final RenderFile d_renderFile = new RenderFile(d_renderComp);
    /**
     * Every camera change goes through this view, and fitClippingToLayout and the camera-reset
     * methods read its current camera.
     */
    private final View d_mainView = new View(d_renderComp, d_mainScene);
    /**
     * Picks objects from the main scene through the main view; only the selection tool receives
     * it.
     */
    private final Object3DPicker d_picker =
            new Object3DPicker(d_mainScene, d_mainView);
    private final MouseSelectionLogic d_selLogic;

    /**
     * Background of d_backgroundScene, captured once in the constructor; updateColors sets the
     * view's background color through it.
     */
    private final IBackground d_background;
    private final PyroMod d_mediator;
    private final EltaBexColors d_colors;

    /**
     * Origin marker at (0,0,0), drawn in the grid scene and shown only in orthographic views while
     * the origin action is selected.
     */
    private final Origin d_origin = new Origin(new Point3d(0, 0, 0));
    private final SnapToGrid d_sketchGrid;
    /**
     * Either d_sketchGrid or a ModelGridSnapper wrapping one model grid. setActiveSnapGrid is the
     * only place that changes it, and getCurrentSnappingGrid and isGridCurrentSnapper tell the two
     * cases apart by its type.
     */
    private Snapper d_currentSnapper;
    /**
     * Floor that new objects and floor-filtered displays follow; null means every floor is shown,
     * which is what the "All Floors" entry of the floor box maps to.
     */
    private Floor d_currentFloor;
    /**
     * Placeholder floor that is always the first item of the floor box. It is never passed to
     * setFloor; choosing it calls setFloor(null). The renderer prints only its name, without
     * elevations.
     */
    private Floor d_allFloorsFloor = new Floor(Intl.__("All Floors"),
                                        0, 0, Geometry.GEOM_LENGTH_UNIT, null);

    private final BooleanAction d_showGridAction;
    private final BooleanAction d_showBoundaryAction;
    private final BooleanAction d_showBoundaryLinesAction;
    private final SnapToAction d_snapToAction;
    private final BooleanAction d_showGuidesAction;
    private final BooleanAction d_showPointerAction;
    private final EditSnapSize d_editGridSizeAction;
    private final BooleanAction d_showSnapToGridAction;
    private final BooleanAction d_showSnapToPointsAction;
    private final BooleanAction d_showOriginAction;
    private final BooleanAction d_showBackgroundImages;
    private final ConfigureBGImageAction d_configureBGImageAction;
    private final ManageFloorsAction d_manageFloorsAction;
    private final BooleanAction d_useSVNavAction;
    private final BooleanAction d_fdsPreviewAction;
    private final ResetToAllObjectsAction d_resetToAllAction;
    private final ResetToSelectedObjectsAction d_resetToSelectedAction;
    private final BooleanAction d_showTexturesAction;
    private final BooleanAction d_showOutlinesAction;
    private final BooleanAction d_useSmoothLightingAction;
    /**
     * A pair of mutually exclusive actions backed by one UseWireframeAction class. Each carries a
     * fixed wireframe flag, and only the one being selected writes that flag into the current draw
     * properties.
     */
    private final MutuallyExclusiveAction d_wireframeAction;
    private final MutuallyExclusiveAction d_solidAction;

    private final JToolBar d_viewOptionsToolbar;
    private final JToolBar d_floorToolbar;
    private final JToolBar d_groupToolbar;
    private final JToolBar d_editToolbar;
    private final JToolBar d_viewToolbar;
    private final JToolBar d_createToolbar;

    private final guiStatusBar d_statusBar;
    private final JToggleButton d_wireframeButton;
    private final JToggleButton d_solidButton;
    private final JToggleButton d_showTexturesButton;
    private final JToggleButton d_showOutlinesButton;
    private final JToggleButton d_useSmoothLightingButton;
    private final guiStatusMessage d_statusMessage;
    /**
     * Maps each of the four cameras to its toggle button, so mode switches can select the button
     * of whichever camera became current. Built in createViewToolbar.
     */
    private Map<Camera, JToggleButton>
                                d_cameraButtonMap;
    private final JComboBox d_floorBox;
    private final FDSCompositeComboBox d_groupBox;

    /**
     * Tool that was current when beginWaitCursor swapped in the busy tool; endWaitCursor restores
     * it.
     */
    private Tool d_currentWaitingTool;
    private final ToolManager d_tools;
    /**
     * Orbit-style tool in the edit toolbar's navigation slot: d_svNavTool when the SV navigation
     * action is selected, otherwise d_compositeViewTool.
     */
    private CursorTool d_currentNavTool;
    private final ViewCompositeTool d_compositeViewTool;
    private final OrbitTool d_orbitTool;
    private final SmokeViewNavigationTool d_svNavTool;
    private final ModifiedGameRoamTool d_modGameRoamTool;
    private final DragTool d_dragTool;
    private final ZoomTool d_zoomTool;
    private final ZoomBoxTool d_zoomBoxTool;
    private final BusyTool d_busyTool;

    private final NewWallTool d_newWallTool;
    private final NewWallHoleTool d_newWallHoleTool;
    private final GridBlockTool d_gridBlockTool;
    private final GridHoleTool d_gridHoleTool;
    private final NewObstructionTool d_newObstructionTool;
    private final NewHoleTool d_newHoleTool;
    private final NewRoomTool d_newRoomTool;
    private final NewVentTool d_newVentTool;
    private final NewPartCloudTool d_newPartCloudTool;
    /**
     * Display manager for objects still being drawn. It targets d_manipScene and shares the main
     * material display manager. It is created in initDisplayManagers before the creation tools
     * that receive it.
     */
    private FDSObjectDisplayManager d_fdsDrawDispMan;

    private final SelectionTool d_selectionTool;
    private final GeomManipTool d_manipTool;
    private final TranslateTool d_translateTool;
    private final RotateTool d_rotateTool;
    private final ManipulatorManager d_manipMan;

    /**
     * Property sets that the creation tools read through the getters below. reset() restores them,
     * and setFloor moves the view bounds of the first three to the chosen floor.
     */
    private final FDSObjectProps d_newUnalignedProps;
    private final FDSObjectProps d_newAlignedProps;
    private final FDSObjectProps d_newFloorProps;
    private final FDSObjectProps d_newVentProps;

    /**
     * Indexes into d_cameras; the view-toolbar listeners and the mode switches pick cameras by
     * these values.
     */
    private static final int CAM_TOP = 0;
    private static final int CAM_FRONT = 1;
    private static final int CAM_LEFT = 2;
    private static final int CAM_PERSP = 3;

    private static final int MODE_3D = 0;
    private static final int MODE_2D = 1;
    /**
     * Starts at -1, matching neither mode, so the first enter3DMode call from the constructor runs
     * its whole body.
     */
    private int d_mode = -1;
    /**
     * Camera that was current when 3D mode was entered; enter2DMode returns to it, or to the top
     * camera if none was recorded.
     */
    private Camera d_lastEditCam = null;
    /**
     * Tools remembered per mode, so switching back restores whichever tool the user last had in
     * that mode.
     */
    private Tool d_last2DTool = null;
    private Tool d_last3DTool = null;
    /**
     * Separate draw settings for 2D and 3D, loaded from the "FPE." and "3D." preference keys.
     * d_currentProps points at one of them, and the display-option actions edit only that one.
     */
    private final PyroDrawProps d_2dProps, d_3dProps;
    private PyroDrawProps d_currentProps;

    /**
     * Filled by initCameras in CAM_TOP, CAM_FRONT, CAM_LEFT, CAM_PERSP order.
     */
    private final Camera d_cameras[] = new Camera[4];
    /**
     * Notified by ChangeViewListener after a toolbar view switch; other camera changes do not
     * reach it.
     */
    private Set<CameraChangeListener> d_cameraChangeListeners;

    private DisplayManager d_dispMan;
    /**
     * The six sub-managers of d_dispMan. reset, update and the other batch operations walk this
     * array in this order.
     */
    private IDisplayManager<?> d_allDispMans[];

    //--------------------------------------------------------------------------

    /**
     * Constructs the ModelView.
     *
     * @param mediator Mediator for retrieving data for the viewer.
     * @param sketchGrid A SnapToGrid to be used as the sketch snapper.
     */
    public ModelView(PyroMod mediator, EltaBexColors colors,
                     SnapToGrid sketchGrid)
    {
        d_mediator = mediator;
        d_colors = colors;

        // Must run before any tool is built, because the creation tools take d_fdsDrawDispMan and
        // the manipulator manager takes d_dispMan; both would still be null otherwise.
        initDisplayManagers();

        final EltaBex app = (EltaBex)Application.getApp();

        // Shared by the selection tool to turn mouse input over the render component into
        // selection changes on the mediator.
        d_selLogic = new MouseSelectionLogic(d_mediator, d_renderComp);

        // Turn off color clearing for all but the base layer
        final ClearableBackground b_b =
                                (ClearableBackground)d_gridScene.getBackground();
        // Only the background scene clears color. The grid, main and manipulator scenes draw over
        // what lies beneath them instead of wiping it each frame.
        b_b.setColorClearEnabled(false);
        final ClearableBackground bm =
                                (ClearableBackground)d_mainScene.getBackground();
        bm.setColorClearEnabled(false);
        final ClearableBackground bma =
                                (ClearableBackground)d_manipScene.getBackground();
        bma.setColorClearEnabled(false);
        final ClearableBackground bmta =
                            (ClearableBackground)d_manipToolScene.getBackground();
        bmta.setColorClearEnabled(false);

        // The background scene keeps its clearing enabled, so the color set here later becomes the
        // view's background.
        d_background = d_backgroundScene.getBackground();

        // Set up scene layout for drawing
        d_layout.addLayer(d_backgroundScene, true);
        d_layout.addLayer(d_gridScene, true);
        d_layout.addLayer(d_mainScene, true);
        // The save/restore layer sits after the three model layers and before the manipulator,
        // axes and tool layers, and it is the first layer added with false rather than true.
        d_layout.addLayer(d_sceneSaveRestoreLayer, false);
        d_layout.addLayer(d_manipScene, false);
        d_layout.addLayer(d_manipToolScene, false);
        d_layout.addLayer(d_axes, false);
        d_layout.addLayer(d_toolLayer, false);
        d_renderComp.setLayout(d_layout);

        // set up render file for printing/saving
        SceneLayout slayout = new SceneLayout();
        // The file layout holds only the background, grid, main and manipulator scenes, so saved
        // or printed images leave out the save/restore layer, axes and tool overlay.
        slayout.addLayer(d_backgroundScene, true);
        slayout.addLayer(d_gridScene, true);
        slayout.addLayer(d_mainScene, true);
        slayout.addLayer(d_manipScene, true);
        slayout.addLayer(d_manipToolScene, true);
        d_renderFile.setLayout(slayout);

        // init draw properties
        d_2dProps = new PyroDrawProps();
        // Wireframe, texture, outline and smooth-lighting flags for 2D come from the "FPE."
        // preferences; lighting itself is always on.
        d_2dProps.setLightingEnabled(true);
        d_2dProps.setDrawWireframe(app.getBooleanPreference("FPE.drawWireframe"));
        d_2dProps.setShowTextures(app.getBooleanPreference("FPE.showTextures"));
        d_2dProps.setDrawOutlines(app.getBooleanPreference("FPE.showOutlines"));
        d_2dProps.setSmoothLightingEnabled(app.getBooleanPreference("FPE.useSmoothLighting"));

        // Same settings for 3D from the "3D." preferences. The two sets are saved back separately
        // by savePreferences.
        d_3dProps = new PyroDrawProps();
        d_3dProps.setLightingEnabled(true);
        d_3dProps.setDrawWireframe(app.getBooleanPreference("3D.drawWireframe"));
        d_3dProps.setShowTextures(app.getBooleanPreference("3D.showTextures"));
        d_3dProps.setDrawOutlines(app.getBooleanPreference("3D.showOutlines"));
        d_3dProps.setSmoothLightingEnabled(app.getBooleanPreference("3D.useSmoothLighting"));

        // Initialize obstruction properties
        d_newUnalignedProps = new FDSObjectProps(d_mediator);
        d_newAlignedProps = new FDSObjectProps(d_mediator);
        d_newFloorProps = new FDSObjectProps(d_mediator);
        d_newVentProps = new FDSObjectProps(d_mediator);

        // Initialize snappers
        d_sketchGrid = sketchGrid;
        // Snapping starts on the sketch grid; the update handler switches to a model grid once
        // meshes are loaded.
        d_currentSnapper = d_sketchGrid;

        // Initialize GUI actions
        d_showGridAction = new ShowGridAction(app.getBooleanPreference("3D.showGrid"));
        d_showBoundaryAction = new ShowBoundaryAction(app.getBooleanPreference("3D.showBoundary"));
        d_showBoundaryLinesAction = new ShowBoundaryLinesAction(app.getBooleanPreference("3D.showBoundaryLines"));
        d_snapToAction = new SnapToAction(app.getBooleanPreference("FPE.snap.enable"));
        d_showGuidesAction = new ShowGuidesAction(app.getBooleanPreference("FPE.mouse.showGuides"));
        d_showPointerAction = new ShowSystemMouseAction(app.getBooleanPreference("FPE.mouse.showSystem"));
        d_editGridSizeAction = new EditSnapSize();
        d_showSnapToGridAction = new ShowSnapToGridAction(app.getBooleanPreference("FPE.snap.showGrid"));
        d_showSnapToPointsAction = new ShowSnapToPointsAction(app.getBooleanPreference("FPE.snap.showPoints"));
        d_showOriginAction = new ShowOriginAction(app.getBooleanPreference("FPE.showOrigin"));
        // Background images start shown regardless of stored preferences, and savePreferences does
        // not store this choice.
        d_showBackgroundImages = new ShowBackgroundImagesAction(true);
        d_configureBGImageAction = new ConfigureBGImageAction();
        d_manageFloorsAction = new ManageFloorsAction();
        d_useSVNavAction = new UseSVNavigationAction(app.getBooleanPreference("3D.useSVNav"));
        d_resetToAllAction = new ResetToAllObjectsAction();
        d_resetToSelectedAction = new ResetToSelectedObjectsAction();
        // The display-option actions start from the 3D properties because the constructor enters
        // 3D mode. setCurrentDrawProps later re-syncs them whenever the mode changes.
        d_showTexturesAction = new ShowTexturesAction(d_3dProps.showTextures());
        d_showOutlinesAction = new ShowOutlinesAction(d_3dProps.drawOutlines());
        d_useSmoothLightingAction = new UseSmoothLightingAction(d_3dProps.useSmoothLighting());
        // Wireframe starts selected when the 3D wireframe preference is true, and solid starts
        // selected otherwise, so exactly one of the pair begins selected.
        d_wireframeAction = new UseWireframeAction("Wireframe", Intl.__("Use wireframe rendering"),
                                            d_3dProps.drawWireframe(),
                                            "eltabex/icons/wireframe.png", true);
        d_solidAction = new UseWireframeAction("Solid", Intl.__("Use solid rendering"),
                                            !d_3dProps.drawWireframe(),
                                            "eltabex/icons/solid.png", false);
        d_fdsPreviewAction = new FDSPreviewAction(false);

        d_statusBar = new guiStatusBar();
        d_statusBar.setLabelBorder(guiStatusBar.BEVEL_BORDER);
        d_statusMessage = new guiStatusMessage();
        // This status message is passed to every tool so tools can report to the shared status
        // bar.
        d_statusBar.setStatusMessage(d_statusMessage);

        // Initialize GUI controls
        d_wireframeButton = createToggleButton(d_wireframeAction);
        d_solidButton = createToggleButton(d_solidAction);
        // The ButtonGroup keeps only one of the two buttons pressed on screen, while the
        // ActionGroup in createViewOptionsToolbar ties the two actions together.
        ButtonGroup bg = new ButtonGroup();
        bg.add(d_wireframeButton);
        bg.add(d_solidButton);
        d_showTexturesButton = createToggleButton(d_showTexturesAction);
        d_showOutlinesButton = createToggleButton(d_showOutlinesAction);
        d_useSmoothLightingButton = createToggleButton(d_useSmoothLightingAction);
        d_floorBox = new JComboBox();
        d_floorBox.setRenderer(new FloorBoxRenderer());
        d_floorBox.addActionListener(
            new ActionListener() {
                // Turns a floor-box choice into setFloor: the "All Floors" entry becomes null, any
                // other entry is cast to Floor, then the view repaints.
                public void actionPerformed(ActionEvent ae) {
                    Object selObj = d_floorBox.getSelectedItem();
                    // Ignoring a null selection and re-selection of the current floor stops the
                    // box's own refills from running setFloor again for no change.
                    if (selObj == null || selObj == d_currentFloor)
                        return;
                    if (selObj.equals(d_allFloorsFloor))
                        setFloor(null);
                    else
                        setFloor((Floor)selObj);
                    d_renderComp.repaint();
                }
            }
        );
        // Makes the drop-down list open as a heavyweight window instead of a lightweight component
        // painted inside the frame.
        d_floorBox.setLightWeightPopupEnabled(false);
        d_groupBox = new FDSCompositeComboBox();
        d_groupBox.setLightWeightPopupEnabled(false);

        //------------------------------

        // Initialize tool manager
        d_tools = new ToolManager(getRenderComponent());

        // Initialize tools
        d_busyTool = new BusyTool(getRenderComponent(), d_sceneSaveRestoreLayer,
                                    getColors(), d_statusMessage);
        // Registered with no icon; beginWaitCursor and endWaitCursor switch to and from it.
        d_tools.addTool(d_busyTool, "Busy", "Busy", null);

        // Each creation tool gets the same status message, the shared draw display manager, and
        // this view, which supplies the snapper, current floor, group and new-object properties.
        d_newWallTool = new NewWallTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_newWallTool, "New Wall", Intl.__("Draw a Wall"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/block16_2.gif")));

        d_newWallHoleTool = new NewWallHoleTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_newWallHoleTool, "New Wall Hole", Intl.__("Draw a Wall Hole"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/wall_hole16.png")));

        d_gridBlockTool = new GridBlockTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_gridBlockTool, "New Block", Intl.__("Draw a Block"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/cube16.png")));

        d_gridHoleTool = new GridHoleTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_gridHoleTool, "New Block Hole", Intl.__("Draw a Block Hole"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/hole16.gif")));

        d_newObstructionTool = new NewObstructionTool(getRenderComponent(),
                                         getColors(), d_statusMessage,
                                         d_fdsDrawDispMan, this);
        d_tools.addTool(d_newObstructionTool, "New Obstruction", Intl.__("Draw an Obstruction"),
                 new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/floor16.png")));

        d_newHoleTool = new NewHoleTool(getRenderComponent(),
                                         getColors(), d_statusMessage,
                                         d_fdsDrawDispMan, this);
        d_tools.addTool(d_newHoleTool, "New Hole", Intl.__("Draw a Hole"),
                 new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/floor_hole.png")));

        d_newRoomTool = new NewRoomTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_newRoomTool, "New Room", Intl.__("Draw a Room"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/room16_2.png")));

        d_newVentTool = new NewVentTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_newVentTool, "Vent", Intl.__("Draw a Vent"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/vent16.gif")));

        d_newPartCloudTool = new NewPartCloudTool(getRenderComponent(), getColors(),
                                         d_statusMessage, d_fdsDrawDispMan,
                                         this);
        d_tools.addTool(d_newPartCloudTool, "New Particle Cloud",
            Intl.__("Draw a Particle Cloud"),
            new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/partCloud16.gif")));

        // The selection tool is never added to the tool manager. It is only handed to the
        // manipulation, SV navigation, roam and composite view tools.
        d_selectionTool = new SelectionTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_picker,
                                         d_selLogic);

        // Receives the manipulator scenes, the save/restore layer and the main display manager.
        // update forwards every event batch to it after the display managers.
        d_manipMan = new ManipulatorManager(d_mediator, this,
                                         d_manipScene, d_manipToolScene,
                                         d_sceneSaveRestoreLayer,
                                         d_dispMan);
        d_translateTool = new TranslateTool(d_mediator, getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_manipMan);
        d_tools.addTool(d_translateTool, "Translate", Intl.__("Translate Objects"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/move.png")));

        d_rotateTool = new RotateTool(d_mediator, getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_manipMan);
        d_tools.addTool(d_rotateTool, "Rotate", Intl.__("Rotate Objects"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/rotateObj.png")));

        // The default 2D tool. It combines selection with the rotate and translate tools, whose
        // own buttons are visible only in 2D mode.
        d_manipTool = new GeomManipTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_manipMan,
                                         d_selectionTool,
                                         d_rotateTool, d_translateTool);
        d_tools.addTool(d_manipTool, "Select/Manipulate",
                                         Intl.__("Select and Manipulate Objects"),
                new ImageIcon(ClassLoader.
                    getSystemResource("melvotra/gui/graphics/pointer16.gif")));

        d_orbitTool = new OrbitTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage);
        d_tools.addTool(d_orbitTool, "Rotate", Intl.__("Rotate View"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/orbit.png")));
        d_svNavTool = new SmokeViewNavigationTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_selectionTool);
        d_tools.addTool(d_svNavTool, "SmokeView Navigation", Intl.__("SmokeView Navigation"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/orbit16.png")));

        d_modGameRoamTool = new ModifiedGameRoamTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_selectionTool);
        d_tools.addTool(d_modGameRoamTool, "Roam", Intl.__("Roam"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/running_man.gif")));
        d_dragTool = new DragTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage);
        d_tools.addTool(d_dragTool, "Drag", Intl.__("Pan View"),
                new ImageIcon(ClassLoader.
                    getSystemResource("melvotra/gui/graphics/drag16.gif")));
        d_zoomTool = new ZoomTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage);
        d_tools.addTool(d_zoomTool, "Zoom", Intl.__("Zoom"),
                new ImageIcon(ClassLoader.
                    getSystemResource("melvotra/gui/graphics/Zoom16.gif")));
        d_zoomBoxTool = new ZoomBoxTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage);
        d_tools.addTool(d_zoomBoxTool, "Zoom Box", Intl.__("Zoom Box"),
                new ImageIcon(ClassLoader.
                    getSystemResource("melvotra/gui/graphics/zoombox16.gif")));
        // Combines selection with drag, zoom and orbit. It is the default navigation tool when the
        // SV navigation preference is off.
        d_compositeViewTool = new ViewCompositeTool(getRenderComponent(),
                                         d_sceneSaveRestoreLayer, getColors(),
                                         d_statusMessage, d_selectionTool,
                                         d_dragTool, d_zoomTool, d_orbitTool);
        d_tools.addTool(d_compositeViewTool, "3D Orbit Navigation",
                        Intl.__("3D Orbit Navigation"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/orbit16.png")));
        // Runs each time the tool manager switches tools, so the new tool gets the current view,
        // snapper and cursor settings.
        d_tools.addToolChangeListener(new ToolManager.ToolChangeListener() {
            public void toolWillChanged(Tool old, Tool nu) {
                updateCurrentTool();
            }
        });

        // Set proper tool for camera mode
        if (d_useSVNavAction.isSelected())
            d_currentNavTool = d_svNavTool;
        else
            d_currentNavTool = d_compositeViewTool;

        // Initialize cameras
        initCameras();

        // Set up top toolbars
        d_floorToolbar = createFloorToolbar();
        d_groupToolbar = createGroupToolbar();

        // Set up bottom toolbars
        d_editToolbar = createEditToolbar();

        d_viewToolbar = createViewToolbar();
        d_createToolbar = createCreationToolbar();

        d_viewOptionsToolbar = createViewOptionsToolbar();

        // Rotate and translate buttons start hidden; enter2DMode shows them and enter3DMode hides
        // them again.
        d_tools.getToolbarButton(d_rotateTool).setVisible(false);
        d_tools.getToolbarButton(d_translateTool).setVisible(false);

        // Turn off particle cloud creation until particle classes are loaded.
        d_tools.getToolbarButton(d_newPartCloudTool).setEnabled(
                                        d_mediator.getPartList().size() > 0);

        // updateColors, enter3DMode and resetFloorBox need the cameras, the camera button map and
        // the toolbars, which is why they come only after all of those exist.
        updateColors();
        // The first call always runs, because d_mode starts at -1. It selects the perspective
        // camera, its toggle button and the current navigation tool.
        enter3DMode();
        resetFloorBox(true);
        updateGroupBox();
        // Turns the buffer-drawing and vertex-buffer preferences into layer and scene settings
        // before the first paint.
        updatePrefs();

        // Must come after tools set up so that actions are updated
        d_resetToSelectedAction.setEnabled(!d_mediator.getSelectionModel().
                getSelected(IGeom.class).isEmpty());

        // Add sketch grid and origin to grid scene
        d_gridScene.addRenderableObjects(Arrays.asList(new IRenderable[]{d_origin, d_sketchGrid}));

        // Clears and rebuilds every display from the mediator's current model and restores the
        // new-object property sets.
        reset();

        // Need to reset cameras once component size is known
        d_renderComp.addComponentListener(
            new AbstractComponentListener() {
                // Camera resets use the component's width and height, which are not known until
                // the first resize. After that one reset the listener removes itself, so later
                // resizes keep the user's camera.
                public void componentResized(ComponentEvent ce) {
                    d_renderComp.removeComponentListener(this);
                    resetCameras(d_cameras);
                    d_renderComp.repaint();
                }
            }
        );

        // Register as a color listener
        d_colors.addColorChangedListener(this);

        // Registered last, so no event batch reaches update before every field it uses is set.
        d_mediator.getEvents().addObserver(this);
    }

    //--------------------------------------------------------------------------

    private void initCameras() {
        // The first point of each orthographic camera lies one unit from the origin on the axis
        // that matches its view; every camera targets the origin. Real framing comes later from
        // resetCameras once the component has a size.
        d_cameras[CAM_TOP] = new OrthoCamera(new Point3d(0, 0, 1),
                                    new Point3d(0, 0, 0),
                                    new Vector3d(0, 1, 0),
                                    0, 10000f, 1);
        d_cameras[CAM_FRONT] = new OrthoCamera(new Point3d(0, -1, 0),
                                    new Point3d(0, 0, 0),
                                    new Vector3d(0, 0, 1),
                                    0, 10000f, 1);
        d_cameras[CAM_LEFT] = new OrthoCamera(new Point3d(-1, 0, 0),
                                    new Point3d(0, 0, 0),
                                    new Vector3d(0, 0, 1),
                                    0, 10000f, 1);
        // The perspective camera starts at the same position as the top camera but with different
        // near and field parameters; it is the camera used in 3D mode.
        d_cameras[CAM_PERSP] = new PerspectiveCamera(
                                    new Point3d(0, 0, 1),
                                    new Point3d(0, 0, 0),
                                    new Vector3d(0, 1, 0),
                                    0.1, 10000f, 65);

        // Created here so add/removeCameraChangeListener work as soon as construction reaches this
        // point.
        d_cameraChangeListeners = new theHashSet<>(
                                            new PtrHasher());
    }

    //--------------------------------------------------------------------------

    private void initDisplayManagers() {
        // Create display managers (draws objects in scene)
        d_dispMan = new DisplayManager(d_mediator, this, d_mainScene, true, null);
        // Order of this array is the order in which processEvents, removeAll and addAll reach the
        // sub-managers; the material manager comes first.
        d_allDispMans = new IDisplayManager[]{
                    d_dispMan.d_materialDispMan,
                    d_dispMan.d_gridDispMan,
                    d_dispMan.d_floorDispMan,
                    d_dispMan.d_fdsDispMan,
                    d_dispMan.d_devcDispMan,
                    d_dispMan.d_rastDispMan};

        // Create display manager for drawing new objects
        d_fdsDrawDispMan = new FDSObjectDisplayManager(d_mediator, d_manipScene,
                                            d_dispMan.d_materialDispMan);
    }

    //--------------------------------------------------------------------------

    private final JToolBar createViewOptionsToolbar() {
        // Holds the wireframe/solid pair and the texture, outline and smooth-lighting toggles.
        // Every button here mirrors an action through createToggleButton.
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);

        // Links the two wireframe actions so that selecting one deselects the other at the action
        // level.
        ActionGroup ag = new ActionGroup();
        ag.add(d_wireframeAction);
        ag.add(d_solidAction);

        tb.addSeparator();
        tb.add(d_wireframeButton);
        tb.add(d_solidButton);
        tb.addSeparator();
        tb.add(d_showTexturesButton);
        tb.add(d_showOutlinesButton);
        tb.add(d_useSmoothLightingButton);
        Utils.noToolBarFocus(tb);
        return tb;
    }

    //--------------------------------------------------------------------------

    private final JToolBar createFloorToolbar() {
        // Floor selector toolbar: a label, the floor box, then the manage-floors and
        // background-image actions.
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(new guiLabel(Intl.__("Show") + ": "));
        tb.add(d_floorBox);
        tb.addSeparator();
        tb.add(getManageFloorsAction());
        // Takes the height of the manage-floors button, the last component added, and caps the
        // floor box at that height with its preferred width, so the box does not stretch
        // vertically in the toolbar.
        int h = tb.getComponent(tb.getComponentCount()-1).getPreferredSize().height;
        d_floorBox.setMaximumSize(new Dimension(
                        d_floorBox.getPreferredSize().width, h));
        tb.add(d_configureBGImageAction);
        Utils.noToolBarFocus(tb);
        return tb;
    }

    //--------------------------------------------------------------------------

    private final JToolBar createGroupToolbar() {
        // Group selector toolbar. The selected composite in d_groupBox is what
        // getNewObstructionGroup returns to the creation tools.
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(new guiLabel(Intl.__("Group") + ": "));
        tb.add(d_groupBox);
        Utils.noToolBarFocus(tb);
        return tb;
    }

    //--------------------------------------------------------------------------

    private final JToolBar createEditToolbar() {
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);

        // Edit buttons come first, then a separator, then the navigation slot. setCurrentNavTool
        // replaces the button in that slot by its index.
        tb.add(d_tools.getToolbarButton(d_manipTool));
        tb.add(d_tools.getToolbarButton(d_translateTool));
        tb.add(d_tools.getToolbarButton(d_rotateTool));
        tb.addSeparator();
        // This button gets swapped when the navigation tool changes
        tb.add(d_tools.getToolbarButton(d_currentNavTool));
        tb.add(d_tools.getToolbarButton(d_modGameRoamTool));
        tb.add(d_tools.getToolbarButton(d_dragTool));
        tb.add(d_tools.getToolbarButton(d_zoomTool));
        tb.add(d_tools.getToolbarButton(d_zoomBoxTool));
        tb.add(d_resetToAllAction);
        tb.add(d_resetToSelectedAction);

        Utils.noToolBarFocus(tb);
        return tb;
    }

    //--------------------------------------------------------------------------

    private final JToolBar createViewToolbar() {
        // Builds one toggle per camera, so a click runs setMainCamera for that camera's index.
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);

        ChangeViewListener listener1,listener2,listener3,listener4;
        listener1 = new ChangeViewListener("Top", Intl.__("Top View"),
                            "melvotra/gui/graphics/ViewXY.gif", CAM_TOP);
        listener2 = new ChangeViewListener("Front", Intl.__("Front View"),
                            "melvotra/gui/graphics/ViewXZ.gif", CAM_FRONT);
        listener3 = new ChangeViewListener("Left", Intl.__("Left View"),
                            "melvotra/gui/graphics/ViewYZ.gif", CAM_LEFT);
        listener4 = new ChangeViewListener("Perspective",
                            Intl.__("Perspective View"),
                            "melvotra/gui/graphics/ViewXYZ.gif", CAM_PERSP);

        // Keys are the camera objects of d_cameras, so lookups in the mode switches must pass
        // those same objects.
        d_cameraButtonMap = new theHashMap<>(new PtrHasher());
        d_cameraButtonMap.put(d_cameras[CAM_TOP], createToggleButton(listener1));
        d_cameraButtonMap.put(d_cameras[CAM_LEFT], createToggleButton(listener3));
        d_cameraButtonMap.put(d_cameras[CAM_FRONT], createToggleButton(listener2));
        d_cameraButtonMap.put(d_cameras[CAM_PERSP], createToggleButton(listener4));
        // All four buttons share one ButtonGroup, so selecting the perspective button on entering
        // 3D releases whichever orthographic button was pressed.
        ButtonGroup bg = new ButtonGroup();
        for (JToggleButton b : d_cameraButtonMap.values())
            bg.add(b);

        // Only the three orthographic buttons go on the toolbar; the perspective button exists
        // only to be selected by enter3DMode.
        tb.add(d_cameraButtonMap.get(d_cameras[CAM_TOP]));
        tb.add(d_cameraButtonMap.get(d_cameras[CAM_FRONT]));
        tb.add(d_cameraButtonMap.get(d_cameras[CAM_LEFT]));
        Utils.noToolBarFocus(tb);
        return tb;
    }

    //--------------------------------------------------------------------------

    private JToggleButton createToggleButton(SelectableAction a) {
        // Builds a toggle button that shows the action's icon and tooltip and runs the action when
        // clicked.
        JToggleButton b = new JToggleButton((Icon)a.getValue(Action.SMALL_ICON));
        b.setToolTipText((String)a.getValue(Action.SHORT_DESCRIPTION));
        b.addActionListener(a);
        // Keeps the button's pressed state in step when the action's selection changes from code,
        // for example from setCurrentDrawProps.
        a.addPropertyChangeListener(
                new SelectableActionListener(b, a));
        b.setSelected(a.isSelected());
        return b;
    }

    //--------------------------------------------------------------------------

    private final JToolBar createCreationToolbar() {
        // Holds the creation tool buttons and the tool-properties action.
        JToolBar tb = new JToolBar();
        // Unlike the other toolbars, this one can be dragged out of its container.
        tb.setFloatable(true);
        tb.add(d_tools.getToolbarButton(d_newObstructionTool));
        tb.add(d_tools.getToolbarButton(d_newHoleTool));
        tb.add(d_tools.getToolbarButton(d_newWallTool));
        tb.add(d_tools.getToolbarButton(d_newWallHoleTool));
        tb.add(d_tools.getToolbarButton(d_gridBlockTool));
        tb.add(d_tools.getToolbarButton(d_gridHoleTool));
        tb.add(d_tools.getToolbarButton(d_newVentTool));
        tb.add(d_tools.getToolbarButton(d_newRoomTool));
        tb.addSeparator();
        tb.add(d_tools.getToolbarButton(d_newPartCloudTool));
        tb.addSeparator();
        tb.add(d_tools.getToolPropsAction());

        Utils.noToolBarFocus(tb);

        return tb;
    }

    //--------------------------------------------------------------------------

    public void enter3DMode() {
        // Switching to 3D does nothing if already in 3D. Otherwise it records the current camera
        // and 2D tool, moves to the perspective camera, and restores the last 3D tool, falling
        // back to the current navigation tool.
        if (d_mode != MODE_3D) {
            // Saved before the camera changes, so a later enter2DMode returns to the orthographic
            // view the user last had.
            d_lastEditCam = d_mainScene.getCamera();
            setMainCamera(d_cameras[CAM_PERSP]);
            d_cameraButtonMap.get(d_mainScene.getCamera()).setSelected(true);
            // On the very first call this records whatever tool is current at construction time as
            // the tool to restore in 2D.
            d_last2DTool = d_tools.getCurrentTool();
            if (d_last3DTool == null)
                d_last3DTool = d_currentNavTool;
            // setCurrentTool sends the tool-change event, which runs updateCurrentTool for the
            // restored tool.
            d_tools.setCurrentTool(d_last3DTool);
            d_tools.getToolbarButton(d_compositeViewTool).setVisible(true);
            d_tools.getToolbarButton(d_modGameRoamTool).setVisible(true);
            d_tools.getToolbarButton(d_svNavTool).setVisible(true);
            d_tools.getToolbarButton(d_rotateTool).setVisible(false);
            d_tools.getToolbarButton(d_translateTool).setVisible(false);
            // Swaps in the 3D settings and re-syncs every display-option action and button to
            // them.
            setCurrentDrawProps(d_3dProps);
            d_mode = MODE_3D;

            // Focus goes to the render component so keyboard navigation works at once.
            d_renderComp.requestFocus();
        }
    }

    //--------------------------------------------------------------------------

    public void enter2DMode() {
        // Mirror of enter3DMode. It restores the last edit camera, defaulting to the top view, and
        // the last 2D tool, defaulting to the manipulation tool, then shows rotate/translate and
        // hides the 3D navigation buttons.
        if (d_mode != MODE_2D) {
            if (d_lastEditCam == null)
                d_lastEditCam = d_cameras[CAM_TOP];
            setMainCamera(d_lastEditCam);
            d_cameraButtonMap.get(d_mainScene.getCamera()).setSelected(true);
            // The tool being left is remembered as the 3D tool, so returning to 3D restores it.
            d_last3DTool = d_tools.getCurrentTool();
            if (d_last2DTool == null)
                d_last2DTool = d_manipTool;
            d_tools.setCurrentTool(d_last2DTool);
            d_tools.getToolbarButton(d_compositeViewTool).setVisible(false);
            d_tools.getToolbarButton(d_modGameRoamTool).setVisible(false);
            d_tools.getToolbarButton(d_svNavTool).setVisible(false);
            d_tools.getToolbarButton(d_rotateTool).setVisible(true);
            d_tools.getToolbarButton(d_translateTool).setVisible(true);
            // Applying the 2D settings also sets the actions' selected states, which is what
            // updates the view-options toolbar.
            setCurrentDrawProps(d_2dProps);
            d_mode = MODE_2D;

            d_renderComp.requestFocus();
        }
    }

    //--------------------------------------------------------------------------

    private void setCurrentDrawProps(PyroDrawProps props) {
        // The main and manipulator scenes share the one props object, so objects being drawn
        // render the same way as the model.
        d_currentProps = props;
        d_mainScene.setDrawProps(props);
        d_manipScene.setDrawProps(props);

        // Setting the actions also runs their setSelected overrides, which write the same values
        // back into d_currentProps and repaint.
        d_useSmoothLightingAction.setSelected(d_currentProps.useSmoothLighting());
        d_showTexturesAction.setSelected(d_currentProps.showTextures());
        d_showOutlinesAction.setSelected(d_currentProps.drawOutlines());
        d_wireframeAction.setSelected(d_currentProps.drawWireframe());
        d_solidAction.setSelected(!d_currentProps.drawWireframe());
        // Outline and smooth-lighting controls are enabled only in solid mode. The solid button is
        // read after the wireframe and solid actions are set, so it reflects the new mode.
        d_showOutlinesAction.setEnabled(d_solidButton.isSelected());
        d_useSmoothLightingAction.setEnabled(d_solidButton.isSelected());
    }

    //--------------------------------------------------------------------------

    /**
     * Updates graphics settings from current EltaBex preferences.
     */
    private void updatePrefs() {
        // Reads the buffer-drawing and vertex-buffer preferences. It runs in the constructor and
        // again whenever the mediator signals a preferences change.
        EltaBex app = (EltaBex)Application.getApp();

        boolean useColorBuffer = app.getBooleanPreference(
                                        "EnableColorBufferDrawing");
        // The preferences decide whether color and depth saving may be scheduled, while the
        // layer's immediate color and depth flags are both switched off.
        d_sceneSaveRestoreLayer.setColorScheduleEnabled(useColorBuffer);
        d_sceneSaveRestoreLayer.setColorEnabled(false);

        boolean useDepthBuffer = app.getBooleanPreference(
                                        "EnableDepthBufferDrawing");
        d_sceneSaveRestoreLayer.setDepthScheduleEnabled(useDepthBuffer);
        d_sceneSaveRestoreLayer.setDepthEnabled(false);

        boolean useVertexBuffers = app.getBooleanPreference("UseVertexBuffers");
        // With vertex buffers disabled in preferences, the main scene is forced into immediate
        // drawing.
        d_mainScene.forceImmediate(!useVertexBuffers);
    }

    //--------------------------------------------------------------------------

    /**
     * Render component accessor.
     */
    public RenderComponent getRenderComponent() { return d_renderComp; }

    //--------------------------------------------------------------------------

    /**
     * File rendering accessor.
     */
    public RenderFile getScreenshotGenerator() { return d_renderFile; }

    //--------------------------------------------------------------------------

    /**
     * 3D model scene accessor.
     */
    public ModelScene getMainScene() { return d_mainScene; }

    //--------------------------------------------------------------------------

    /**
     * Scene layout accessor.
     */
    public SceneLayout getSceneLayout() { return d_layout; }

    //--------------------------------------------------------------------------

    /**
     * Save/restore layer accessor.
     */
    public QuickSaveRestoreLayer getSaveRestoreLayer() {
        return d_sceneSaveRestoreLayer;
    }

    //--------------------------------------------------------------------------

    /**
     * Color manager accessor.
     */
    public EltaBexColors getColors() {
        return d_colors;
    }

    //--------------------------------------------------------------------------

    public void colorChanged(ColorChangedEvent colorChangedEvent) {
        // Recolors every color-dependent piece and repaints, so a scheme change shows at once.
        updateColors();
        d_renderComp.repaint();
    }

    //--------------------------------------------------------------------------

    public void updateColors()
    {
        // Sets the background color of the base scene and derives the axes panel background from
        // it.
        Color bgColor = d_colors.getColor(EltaBexColors.BACKGROUND_COLOR);
        d_background.setColor(bgColor);

        // The components come back as floats from 0 to 1. A white background, for example, gives
        // an axes panel of (1, 1, 1) with alpha 0.9.
        float[] comps = bgColor.getComponents(new float[4]);
        d_axes.setBackgroundColor(new Color(comps[0], comps[1], comps[2], 0.9f));
        d_axes.setAxisColor(d_colors.getColor(EltaBexColors.AXIS_COLOR));
        d_axes.setBoxColor(d_colors.getColor(EltaBexColors.AXIS_BOX_COLOR));
        d_axes.setTextColor(d_colors.getColor(EltaBexColors.AXIS_TEXT_COLOR));
        d_origin.setColor(d_colors.getColor(EltaBexColors.ORIGIN2D_COLOR));
        d_sketchGrid.setLineColor(d_colors.getColor(EltaBexColors.SNAP_TO_GRID_COLOR));
        d_sketchGrid.setPointColor(d_colors.getColor(EltaBexColors.SNAP_TO_POINTS_COLOR));
    }

    //--------------------------------------------------------------------------

    /**
     * Updates display in response to status changes in the mediator model.
     */
    public void update(Events events) {
        // One EventResult collects flags from every check below and from every display manager;
        // the follow-up work runs once at the end, whatever the number of channels.
        EventResult rslt = new EventResult();

        // Status events that force redraw...
        for (EventChannel ch : events.getAffectedChannels(FDSObject.class)) {
            // Added or removed objects can change the selection and the set of groups, so both the
            // reset-to-selected action and the group box need refreshing.
            if (ch.hasAddedObjs() || ch.hasRemovedObjs()) {
                rslt.d_selectionChanged = true;
                rslt.d_groupBoxUpdateNeeded = true;
            }

            // A selection-only change needs just the reset-to-selected action re-checked.
            if (ch.containsChange(PyroMod.EVT_SEL)) {
                rslt.d_selectionChanged = true;
            }
        }

        for (EventChannel ch : events.getAffectedChannels(Floor.class)) {
            // Any floor change rebuilds the floor box, keeping the current choice if that floor
            // still exists.
            rslt.d_floorBoxResetNeeded = true;
        }

        for (EventChannel ch : events.getAffectedChannels(Grid.class)) {
            // Marks the batch as processed before any grid-specific work, so the redraw decision
            // at the end takes grid events into account.
            rslt.eventProcessed();

            // Reset data snapper as necessary
            Grid activeGrid = getCurrentSnappingGrid();

            // Reset camera if all grids are added
            // Do this before setting the active snap grid
            if (!ch.getAddedObjs().isEmpty()) {
                // Only when the added grids make up the whole grid manager and no FDS objects
                // exist. With a new model holding three meshes and no obstructions, adding all
                // three at once resets the cameras; adding one mesh to two existing ones does not.
                if (isCamResetNeeded(d_mediator.getGridManager(),
                                    ch.getAddedObjs(),
                                    d_mediator.getFDSObjectManager()))
                {
                    rslt.d_cameraResetNeeded = true;
                }

                // If all meshes were just added, make the first one active in 2D.
                if (d_mediator.getGridManager().size() == ch.getAddedObjs().size())
                {
                    // When every grid in the manager arrived in this batch, the first grid from
                    // its iterator becomes the active snapping grid, replacing any earlier choice.
                    Grid grid = d_mediator.getGridManager().iterator().next();
                    setActiveSnapGrid(grid);
                }
            }

            // General changes to grids are checked with the same whole-manager rule as additions,
            // so editing every mesh of an obstruction-free model also re-frames the cameras.
            Collection chGeom = ch.getChangedObjs(EventChannel.EVT_GENERAL);
            if (!chGeom.isEmpty()) {
                if (isCamResetNeeded(d_mediator.getGridManager(), chGeom,
                                d_mediator.getFDSObjectManager()))
                {
                    rslt.d_cameraResetNeeded = true;
                }

                // activeGrid was read before this batch changed the snapper, and it is non-null
                // only when the current snapper is a ModelGridSnapper, which makes the cast below
                // hold.
                if (activeGrid != null && ch.isChanged(activeGrid)) {
                    // The snapper is reset so it uses the changed grid's new data.
                    ModelGridSnapper snapper = (ModelGridSnapper)d_currentSnapper;
                    snapper.resetData();
                }
            }

            // Check if active grid is removed last (after camera reset check).
            if (activeGrid != null &&
                    ch.getRemovedObjs().contains(activeGrid))
            {
                // Removing the active grid falls back to the sketch grid. This is checked after
                // the camera tests, which still use the grid state from the start of the batch.
                setActiveSnapGrid(null);
            }

            // Needs to be in this branch, since grids can change visibility
            // when they don't appear in any of the numbered event types above.
            if (ch.containsChange(PyroMod.EVT_VISIBILITY_CHANGED)) {
                // Grid visibility also affects whether the sketch grid is drawn, because
                // updateSketchGridVisibility reads the snap-to-grid action.
                updateSketchGridVisibility();
            }
        }

        // ShowSnapToGridAction posts its visibility change on the sketch grid itself, so those
        // changes arrive on this channel.
        for (EventChannel ch : events.getAffectedChannels(SnapToGrid.class)) {
            if (ch.containsChange(PyroMod.EVT_VISIBILITY_CHANGED)) {
                updateSketchGridVisibility();
                // One visibility update covers any number of such channels.
                break;
            }
        }

        // A device selection change, addition or removal affects whether anything selected exists,
        // which the reset-to-selected action depends on.
        for (EventChannel ch : events.getAffectedChannels(IDevice.class)) {
            if     (ch.containsChange(PyroMod.EVT_SEL)
                 || ch.hasAddedObjs()
                 || ch.hasRemovedObjs())
            {
                rslt.d_selectionChanged = true;
                break;
            }
        }

        // Only the first matching kind of change is handled per channel, in order: unit system,
        // model replacement, then preferences.
        for (EventChannel ch : events.getAffectedChannels(PyroMod.class)) {
            if (ch.containsChange(PyroMod.EVT_UNITSYSTEM_CHANGED)) {
                rslt.eventProcessed();
                // The floor box labels show elevations in the current length unit, so the box must
                // be laid out again after a unit change.
                d_floorBox.revalidate();
                // A unit change only needs the floor box refreshed and does not trigger a model
                // repaint.
                rslt.noRedrawOnEvent();
            } else if (ch.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
                rslt.eventProcessed();
                rslt.d_selectionChanged = true;
                rslt.d_cameraResetNeeded = true;
                // A new model rebuilds all displays through reset and flags a camera reset and a
                // selection re-check.
                reset();
            } else if (ch.containsChange(PyroMod.EVT_PREFS_CHANGED)) {
                // Preference changes are applied at once; they set no redraw flag here.
                updatePrefs();
            }
        }

        // The particle-cloud tool is enabled only while at least one particle class exists.
        for (EventChannel ch : events.getAffectedChannels(Particle.class)) {
            // If the toolbar button is selected and no particle classes exist,
            // select manipulation tool instead.
            if (ch.hasRemovedObjs() || ch.hasAddedObjs()) {
                // Reads whether the particle-cloud tool is active before its button may be
                // disabled.
                boolean rebuild = d_tools.
                        getToolbarButton(d_newPartCloudTool).isSelected();
                d_tools.getToolbarButton(d_newPartCloudTool).setEnabled(
                                        d_mediator.getPartList().size() > 0);
                // If the last particle class was removed while that tool was active, the
                // manipulation tool takes over.
                if (rebuild && d_mediator.getPartList().size() == 0)
                    d_tools.setCurrentTool(d_manipTool);
            }
        }

        // Tell all managers to process their events...
        for (IDisplayManager<?> dm : d_allDispMans)
            dm.processEvents(events, rslt);
        // The manipulator manager sees the batch and the shared result after the display managers.
        d_manipMan.processEvents(events, rslt);

        // Process results
        if (rslt.d_floorBoxResetNeeded)
            resetFloorBox(false);

        if (rslt.d_groupBoxUpdateNeeded)
            updateGroupBox();

        if (rslt.d_cameraResetNeeded)
            resetCameras(d_cameras);

        // Runs after every batch, because display updates can move the layout's bounds even when
        // no camera reset was needed.
        fitClippingToLayout();

        // Enabled exactly when at least one geometric object is selected.
        if (rslt.d_selectionChanged)
            d_resetToSelectedAction.setEnabled(
                    !d_mediator.getSelectionModel().getSelected(IGeom.class).isEmpty());

        // Repaints once for the whole batch, and only if some step asked for a redraw.
        if (rslt.isRedrawNeeded()) {
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private <T extends IPyroObject> boolean isCamResetNeeded(
                                            IPyroManager<T> changedMgr,
                                            Collection<? extends T> chObjs,
                                            IPyroManager<?>... mgrs)
    {
        // Returns true only if chObjs is non-empty, its size equals changedMgr.size(), and every
        // manager in mgrs is empty. Example: a grid manager with 2 grids, 2 grids changed, and an
        // empty FDS object manager gives true; with any FDS object present it gives false. Sizes
        // are compared, not the members themselves.
        boolean needed = false;
        // First make sure all objects of the manager are covered
        if (!chObjs.isEmpty() && changedMgr.size() == chObjs.size())
        {
            // Now make sure the other managers hold no objects.
            boolean ok = true;
            // With no extra managers passed, the loop does not run and the size match alone
            // decides.
            for (IPyroManager<?> mgr : mgrs) {
                if (!mgr.toCollection().isEmpty()) {
                    ok = false;
                    break;
                }
            }

            if (ok)
                needed = true;
        }

        return needed;
    }

    //--------------------------------------------------------------------------

    /**
     * Removes everything from the scene and GUI components and redraws for
     * a new model / navigation mode.
     */
    public void reset() {

        // Remove everything from managers...save a lot of processing
        for (IDisplayManager<?> dm : d_allDispMans)
            dm.removeAll();
        // Every display was just dropped, so the virtual machine is asked to collect garbage
        // before the displays are rebuilt.
        System.gc();

        // Reset toolbars, action states
        resetFloorBox(true);
        // The floor box goes back to "All Floors" and the group box is refreshed for the new model
        // before any displays are built.
        updateGroupBox();
        // Block preview mode is turned off for a new model.
        d_fdsPreviewAction.setSelected(false);

        // Rebuild everything
        for (IDisplayManager<?> dm : d_allDispMans)
            dm.addAll();

        // New-object properties go back to defaults; only the unaligned set gets sawtooth turned
        // back on afterwards.
        d_newUnalignedProps.reset();
        d_newUnalignedProps.setSawtooth(true);
        d_newAlignedProps.reset();
        d_newFloorProps.reset();
        d_newVentProps.reset();
    }

    //--------------------------------------------------------------------------

    /**
     * Adjusts the clipping depth of orthogonal cameras to accommodate any
     * changes in the layout, such as the selection expanding the visible space.
     */
    public void fitClippingToLayout() {
        // Only orthographic cameras have their clipping depth fitted; in perspective this does
        // nothing.
        if (d_mainView.getCamera() instanceof OrthoCamera) {
            OrthoCamera cam = (OrthoCamera)d_mainView.getCamera();
            // Make sure the bounding box is ok.
            AABox bb = d_layout.getBoundingBox().ensureValidSize(5);
            // The view's surface layout is updated before clipping is fitted to the bounding box.
            d_mainView.getSurface().updateLayout();
            cam.fitClipping(bb);
        }
    }

//-------------

    private void updateSketchGridVisibility() {
        // Grid is only visible when in orthogonal view and the grid is currently
        // being used to snap objects.
        d_sketchGrid.setLinesVisible(
                    d_mainScene.getCamera() instanceof OrthoCamera
                    && d_currentSnapper == d_sketchGrid
                    && d_showSnapToGridAction.isSelected());
        // Lines and points share the first two conditions: an orthographic camera and the sketch
        // grid as current snapper. Each then needs its own show action. In perspective, or while a
        // model grid is active, both stay hidden whatever the actions say.
        d_sketchGrid.setPointsVisible(
                    d_mainScene.getCamera() instanceof OrthoCamera
                    && d_currentSnapper == d_sketchGrid
                    && d_showSnapToPointsAction.isSelected());
    }

    //--------------------------------------------------------------------------

    private void updateOriginVisibility() {
        // The origin is drawn only in orthographic views and only while its show action is
        // selected.
        d_origin.setVisible(d_mainScene.getCamera() instanceof OrthoCamera
                            && d_showOriginAction.isSelected());
    }

    //--------------------------------------------------------------------------

    public void addCameraChangeListener(CameraChangeListener l) {
        // Listeners are notified only by the view-toolbar buttons, not by mode switches or direct
        // setMainCamera calls.
        d_cameraChangeListeners.add(l);
    }

    //--------------------------------------------------------------------------

    public void removeCameraChangeListener(CameraChangeListener l) {
        d_cameraChangeListeners.remove(l);
    }

   //--------------------------------------------------------------------------

    public void setMainCamera(Camera c) {
        // Tool availability is adjusted only for orthographic cameras; switching to perspective
        // leaves the room and wall tool actions as they were.
        if (c instanceof OrthoCamera) {
            // Rooms, walls and wall holes can be drawn only in the top view, so front and left
            // views disable their tools.
            final boolean topView = (c == d_cameras[CAM_TOP]);
            // Only enable drawing of rooms, walls if in top view
            d_tools.getToolAction(d_newRoomTool).setEnabled(topView);
            d_tools.getToolAction(d_newWallTool).setEnabled(topView);
            d_tools.getToolAction(d_newWallHoleTool).setEnabled(topView);

            // If the active tool was just disabled, the manipulation tool replaces it, so no
            // unusable tool stays active.
            if (d_tools.getCurrentTool() != null) {
                if (!d_tools.getToolAction(d_tools.getCurrentTool()).isEnabled())
                    d_tools.setCurrentTool(d_manipTool);
            }
        }
        // All five scenes share one camera, keeping the layers aligned on screen.
        d_backgroundScene.setCamera(c);
        d_gridScene.setCamera(c);
        d_mainScene.setCamera(c);
        d_manipScene.setCamera(c);
        d_manipToolScene.setCamera(c);

        // Orthogonal views draw floors and grids in their own scenes
        if (c instanceof OrthoCamera) {
            // In orthographic views floors draw in the background scene and grids in the grid
            // scene, behind the model; in perspective both draw inside the main scene with the
            // model.
            d_dispMan.d_floorDispMan.setScene(d_backgroundScene);
            d_dispMan.d_gridDispMan.setScene(d_gridScene);
        } else {
            d_dispMan.d_floorDispMan.setScene(d_mainScene);
            d_dispMan.d_gridDispMan.setScene(d_mainScene);
        }

        // The sketch grid, origin and axes size themselves from the camera, so they are given the
        // new one.
        d_sketchGrid.setBaseCamera(d_mainScene.getCamera());
        d_origin.setBaseCamera(d_mainScene.getCamera());
        d_axes.setBaseCamera(d_mainScene.getCamera());

        // Grid and floor displays are rebuilt because their target scene may have changed above.
        d_dispMan.d_gridDispMan.updateDisplays(
                                d_mediator.getGridManager().toCollection());
        d_dispMan.d_floorDispMan.updateDisplays(
                                d_mediator.getFloorManager().toCollection());
        updateSketchGridVisibility();
        updateOriginVisibility();
        // The manipulator manager is pointed at the main view again after every camera change.
        d_manipMan.setView(d_mainView);
        updateCurrentTool();

        // Clipping is fitted last, after the floor and grid displays have moved to their scenes.
        fitClippingToLayout();
    }

    //--------------------------------------------------------------------------

    public View getMainView() {
        return d_mainView;
    }

    //--------------------------------------------------------------------------

    public Snapper getCurrentSnapper() {
        // Returns null unless snapping is enabled and the main camera is orthographic; otherwise
        // it returns the current snapper, which is the sketch grid or a model-grid snapper.
        Snapper sn = null;
        if (d_snapToAction.isSelected()
                && d_mainScene.getCamera() instanceof OrthoCamera)
        {
            sn = d_currentSnapper;
        }
        return sn;
    }

    //--------------------------------------------------------------------------

    /**
     * @return The currently active grid for snapping or null if the sketch grid
     * is active.
     */
    public Grid getCurrentSnappingGrid() {
        // Unlike getCurrentSnapper, this ignores the snap action and camera type and reports only
        // which grid backs the snapper.
        if (d_currentSnapper instanceof ModelGridSnapper) {
            ModelGridSnapper mgs = (ModelGridSnapper)d_currentSnapper;

            return mgs.getGrid();
        } else
            return null;
    }

    //--------------------------------------------------------------------------

    public boolean isGridCurrentSnapper(Grid grid) {
        // Passing null asks whether the sketch grid is active; a grid argument matches only the
        // exact grid wrapped by the current model-grid snapper.
        boolean ok;
        if (grid != null) {
            if (    d_currentSnapper instanceof ModelGridSnapper
                    && ((ModelGridSnapper)d_currentSnapper).getGrid() == grid)
                ok = true;
            else
                ok = false;
        } else
            ok = (d_currentSnapper == d_sketchGrid);
        return ok;
    }

    //--------------------------------------------------------------------------

    public void setActiveSnapGrid(Grid grid) {
        // A new ModelGridSnapper is built on every call, even when the same grid is chosen again.
        if (grid == null)
            d_currentSnapper = d_sketchGrid;
        else
            d_currentSnapper = new ModelGridSnapper(grid);
        // Sketch-grid spacing can be edited only while the sketch grid is the snapper.
        d_editGridSizeAction.setEnabled(d_currentSnapper == d_sketchGrid);
        // Grid displays are rebuilt, the sketch grid is hidden or shown, and the current tool is
        // given the new snapper.
        d_dispMan.d_gridDispMan.updateDisplays(
                                d_mediator.getGridManager().toCollection());
        updateSketchGridVisibility();
        updateCurrentTool();
        fitClippingToLayout();
    }

    //--------------------------------------------------------------------------

    protected void setFloor(Floor fl) {
        // Null stands for all floors: displays stop filtering by floor and the background-image
        // action is disabled, since it needs a concrete floor.
        d_currentFloor = fl;

        // Update properties so that new objects are created on the
        // current floor.
        if (d_currentFloor != null) {
            // The floor's bottom and top become the min and max view of the unaligned and aligned
            // property sets, with each pair of setters placed between pauseNotifications and
            // resumeNotifications.
            d_newUnalignedProps.pauseNotifications();
            d_newUnalignedProps.setMinView(d_currentFloor.getBottom());
            d_newUnalignedProps.setMaxView(d_currentFloor.getTop());
            d_newUnalignedProps.resumeNotifications();
            d_newAlignedProps.pauseNotifications();
            d_newAlignedProps.setMinView(d_currentFloor.getBottom());
            d_newAlignedProps.setMaxView(d_currentFloor.getTop());
            d_newAlignedProps.resumeNotifications();
            // The floor properties take only the floor's bottom as their min view.
            d_newFloorProps.setMinView(d_currentFloor.getBottom());
            // Background images belong to a particular floor, so configuring one is offered only
            // while a floor is chosen.
            d_configureBGImageAction.setEnabled(true);
        } else {
            d_configureBGImageAction.setEnabled(false);
        }
        // The FDS object, device and rasterization display managers filter by this floor; floor
        // displays are then rebuilt.
        d_dispMan.d_fdsDispMan.setCurrentFloor(d_currentFloor);
        d_dispMan.d_devcDispMan.setCurrentFloor(d_currentFloor);
        d_dispMan.d_rastDispMan.setCurrentFloor(d_currentFloor);
        d_dispMan.d_floorDispMan.updateDisplays(
                                d_mediator.getFloorManager().toCollection());
        fitClippingToLayout();
    }

    //--------------------------------------------------------------------------

    public Floor getCurrentFloor() {
        return d_currentFloor;
    }

    //--------------------------------------------------------------------------

    private void resetFloorBox(boolean useAllAsFrom) {
        // Get current selection
        Floor sel = (Floor)d_floorBox.getSelectedItem();

        // Must zap action listeners (or else updates to the box (remove/add) will
        // result in a bunch of unnecessary model change events)
        ActionListener[] al = d_floorBox.getActionListeners();
        // The floor box's action listeners are detached while its items are rebuilt, so removing
        // and adding items does not run setFloor for each change.
        for (int i=0; i<al.length; i++)
            d_floorBox.removeActionListener(al[i]);

        // Listeners are back in place before the final selection, so that one selection still runs
        // setFloor. With useAllAsFrom false, the previous floor is kept only if the floor manager
        // still has it; otherwise the box falls back to "All Floors".
        FloorManager floors = d_mediator.getFloorManager();

        // reset the items
        d_floorBox.removeAllItems();
        // The "All Floors" entry always comes first.
        d_floorBox.addItem(d_allFloorsFloor);
        Floor[] flArr = new Floor[floors.size()];
        flArr = floors.toCollection().toArray(flArr);
        // Floors are added in the reverse of the order Floor.sortByLevel leaves them in the array.
        Floor.sortByLevel(flArr);
        for (int i=flArr.length-1; i>=0; i--)
            d_floorBox.addItem(flArr[i]);
        // The guard allows this to run before the edit toolbar has been built.
        if (d_editToolbar != null)
            d_editToolbar.revalidate();

        // Restore action listeners
        for (int i=0; i<al.length; i++)
            d_floorBox.addActionListener(al[i]);

        // Reset the selection
        if (useAllAsFrom)
            d_floorBox.setSelectedItem(d_allFloorsFloor);
        else
            if (sel != null && floors.getExisting(sel) != null)
                d_floorBox.setSelectedItem(sel);
            else
                d_floorBox.setSelectedItem(d_allFloorsFloor);

        // Limit the box to its preferred size
        d_floorBox.setMaximumSize(d_floorBox.getPreferredSize());
    }

    //--------------------------------------------------------------------------

    private void updateGroupBox() {
        // The group box is rebuilt from the mediator's root composite of obstructions.
        FDSComposite rootObs = d_mediator.getObstructions();

        // Get current selection
        FDSComposite sel = d_groupBox.getSelectedComposite();

        // Update tree model
        d_groupBox.setRoot(rootObs);

        // The previous group stays selected if it can still be found. Otherwise, or if none was
        // selected, the first entry is chosen.
        if (sel != null) {
            d_groupBox.setSelectedComposite(sel);
            if (d_groupBox.getSelectedIndex() < 0)
                d_groupBox.setSelectedIndex(0);
        } else
            d_groupBox.setSelectedIndex(0);
    }

    //--------------------------------------------------------------------------

    public void setCurrentNavTool(CursorTool tool) {
        // If the old navigation tool was in use, the new one becomes current in its place;
        // otherwise only the toolbar changes.
        boolean active = d_currentNavTool.isActive();
        CursorTool old = d_currentNavTool;
        d_currentNavTool = tool;
        if (active)
            d_tools.setCurrentTool(d_currentNavTool);

        // Update the toolbar
        int ci = d_editToolbar.getComponentIndex(d_tools.getToolbarButton(old));
        // The new tool's button goes into the same slot the old button occupied in the edit
        // toolbar.
        d_editToolbar.remove(ci);
        d_editToolbar.add(d_tools.getToolbarButton(d_currentNavTool), ci);
    }

    //--------------------------------------------------------------------------

    public void resetCurrentCamera() {
        // Re-frames only the main view's camera on the visible scene bounds.
        resetCameras(d_mainView.getCamera());
    }

    //--------------------------------------------------------------------------

    public void resetCameras(Camera... cams) {
        // Use grid, background, model scenes for calculating approximate bounds
        BoundsCalculator boundsCalc = new BoundsCalculator();
        // Bounds come from the grid, background and main scenes only; the manipulator scenes are
        // left out.
        boundsCalc.add(d_gridScene);
        boundsCalc.add(d_backgroundScene);
        boundsCalc.add(d_mainScene);
        // Make sure our box isn't a mathematical line, if only one object is
        // present.
        AABox bb = boundsCalc.getBounds().ensureValidSize(5);
        // Each camera is fitted to the box at the component's current pixel size. Passing
        // d_cameras resets all four at once.
        for (Camera cam : cams)
            cam.reset(bb, d_renderComp.getWidth(),
                                              d_renderComp.getHeight());
    }

    //--------------------------------------------------------------------------

    public void resetCurrentCamera(Collection<? extends Object3D> objs) {
        // Re-frames only the main view's camera on the given objects.
        resetCameras(objs, d_mainView.getCamera());
    }

    //--------------------------------------------------------------------------

    public void resetCameras(Collection<? extends Object3D> objs, Camera... cams) {
        // Bounds are computed from the given objects alone, not from the scenes.
        Object3D objs3[] = new Object3D[objs.size()];
        objs3 = objs.toArray(objs3);
        BoundsCalculator boundsCalc = new BoundsCalculator();
        boundsCalc.add(objs3);
        // Make sure our box isn't a mathematical line, if only one object is
        // present.
        AABox bb = boundsCalc.getBounds().ensureValidSize(5);
        // Unlike the scene-based overload, this one fits clipping afterwards.
        for (Camera cam : cams)
            cam.reset(bb, d_renderComp.getWidth(),
                                    d_renderComp.getHeight());
        // NOTE: An issue with this is that objects outside the rendered
        // layout may have been part of the calculation.
        fitClippingToLayout();
    }

    //--------------------------------------------------------------------------

    public void beginWaitCursor() {
        // Meant to be paired one-to-one with endWaitCursor, because only a single previous tool is
        // remembered.
        d_currentWaitingTool = d_tools.getCurrentTool();
        d_tools.setCurrentTool(d_busyTool);
    }

    //--------------------------------------------------------------------------

    public void endWaitCursor() {
        // Restores the tool recorded by beginWaitCursor.
        d_tools.setCurrentTool(d_currentWaitingTool);
    }

    //--------------------------------------------------------------------------

    public FDSComposite getNewObstructionGroup() {
        // Group that new obstructions are added to, taken from the group box.
        return d_groupBox.getSelectedComposite();
    }

    //--------------------------------------------------------------------------

    public FDSObjectProps getNewAlignedObstructionProps() {
        return d_newAlignedProps;
    }

    //--------------------------------------------------------------------------

    public FDSObjectProps getNewUnalignedObstructionProps() {
        return d_newUnalignedProps;
    }

    //--------------------------------------------------------------------------

    public FDSObjectProps getNewFloorProps() {
        return d_newFloorProps;
    }

    //--------------------------------------------------------------------------

    public FDSObjectProps getNewVentProps() {
        return d_newVentProps;
    }

    //--------------------------------------------------------------------------

    public guiStatusBar getStatusBar() { return d_statusBar; }

    //--------------------------------------------------------------------------

    public SnapToAction getSnapToAction() { return d_snapToAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getShowGuidesAction() { return d_showGuidesAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getShowPointerAction() { return d_showPointerAction; }

    //--------------------------------------------------------------------------

    public EditSnapSize getEditSnapSizeAction() { return d_editGridSizeAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getShowGridAction() { return d_showGridAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getShowBoundaryAction() { return d_showBoundaryAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getShowBoundaryLinesAction() {
        return d_showBoundaryLinesAction;
    }

    //--------------------------------------------------------------------------

    public BooleanAction getShowSnapToGridAction() {
        return d_showSnapToGridAction;
    }

    //--------------------------------------------------------------------------

    public BooleanAction getShowSnapToPointsAction() {
        return d_showSnapToPointsAction;
    }

    //--------------------------------------------------------------------------

    public BooleanAction getShowOriginAction() { return d_showOriginAction; }

    //--------------------------------------------------------------------------

    public ManageFloorsAction getManageFloorsAction() {
        return d_manageFloorsAction;
    }

    //--------------------------------------------------------------------------

    public BooleanAction getShowBGImagesAction() { return d_showBackgroundImages; }

    //--------------------------------------------------------------------------

    public BooleanAction getUseSVNavAction() { return d_useSVNavAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getFDSPreviewAction() { return d_fdsPreviewAction; }

    //--------------------------------------------------------------------------

    public ResetToAllObjectsAction getResetToAllAction() {
        return d_resetToAllAction;
    }

    //--------------------------------------------------------------------------

    public ResetToSelectedObjectsAction getResetToSelectedAction() {
        return d_resetToSelectedAction;
    }

    //--------------------------------------------------------------------------

    public BooleanAction getShowTexturesAction() { return d_showTexturesAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getShowOutlinesAction() { return d_showOutlinesAction; }

    //--------------------------------------------------------------------------

    public BooleanAction getUseSmoothShadingAction() {
        return d_useSmoothLightingAction;
    }

    //--------------------------------------------------------------------------

    public MutuallyExclusiveAction getDrawWireframeAction() {
        return d_wireframeAction;
    }

    //--------------------------------------------------------------------------

    /**
     * Add default preferences managed by this view to the given Properties.
     */
    public static void getDefaultPreferences(Properties props) {
        // Defaults cover the draw options for both modes, visibility flags, snapping, SV
        // navigation and buffer drawing. The snap default spacing is stored as the string form of
        // the double 1, which is "1.0".
        props.setProperty("FPE.drawWireframe", Boolean.FALSE.toString());
        props.setProperty("3D.drawWireframe", Boolean.FALSE.toString());
        props.setProperty("FPE.showTextures", Boolean.TRUE.toString());
        props.setProperty("3D.showTextures", Boolean.TRUE.toString());
        props.setProperty("FPE.showOutlines", Boolean.TRUE.toString());
        props.setProperty("3D.showOutlines", Boolean.TRUE.toString());
        props.setProperty("FPE.useSmoothLighting", Boolean.FALSE.toString());
        props.setProperty("3D.useSmoothLighting", Boolean.TRUE.toString());
        props.setProperty("3D.showGrid", Boolean.TRUE.toString());
        props.setProperty("3D.showBoundary", Boolean.TRUE.toString());
        props.setProperty("3D.showThcp", Boolean.TRUE.toString());
        props.setProperty("3D.showSprk", Boolean.TRUE.toString());
        props.setProperty("3D.showHeatDetectors", Boolean.TRUE.toString());
        props.setProperty("3D.showSmod", Boolean.TRUE.toString());
        props.setProperty("FPE.snap.enable", Boolean.TRUE.toString());
        props.setProperty("FPE.snap.showGrid", Boolean.TRUE.toString());
        props.setProperty("FPE.snap.showPoints", Boolean.TRUE.toString());
        props.setProperty("FPE.snap.defaultSpacing", (new Double(1)).toString());
        props.setProperty("3D.useSVNav", Boolean.FALSE.toString());
        props.setProperty("EnableColorBufferDrawing", Boolean.TRUE.toString());
        props.setProperty("EnableDepthBufferDrawing", Boolean.TRUE.toString());
        props.setProperty("UseVertexBuffers", Boolean.TRUE.toString());
    }

    //--------------------------------------------------------------------------

    /**
     * Save preferences managed by this view.
     */
    public void savePreferences() {
        // Draw options are saved from the 2D and 3D property sets, not from the actions, because
        // the actions reflect only the current mode.
        Application app = Application.getApp();

        app.setBooleanPreference("3D.showGrid",
                    getShowGridAction().isSelected());
        app.setBooleanPreference("3D.showBoundary",
                    getShowBoundaryAction().isSelected());
        app.setBooleanPreference("3D.showBoundaryLines",
                    getShowBoundaryLinesAction().isSelected());
        app.setBooleanPreference("FPE.snap.enable",
                    getSnapToAction().isSelected());
        app.setBooleanPreference("FPE.snap.showGrid",
                    getShowSnapToGridAction().isSelected());
        app.setBooleanPreference("FPE.snap.showPoints",
                    getShowSnapToPointsAction().isSelected());
        app.setBooleanPreference("FPE.mouse.showSystem",
                    getShowPointerAction().isSelected());
        app.setBooleanPreference("FPE.mouse.showGuides",
                    getShowGuidesAction().isSelected());
        app.setBooleanPreference("FPE.showOrigin",
                    getShowOriginAction().isSelected());
        app.setBooleanPreference("3D.useSVNav",
                    getUseSVNavAction().isSelected());
        app.setBooleanPreference("FPE.drawWireframe",
                    d_2dProps.drawWireframe());
        app.setBooleanPreference("3D.drawWireframe",
                    d_3dProps.drawWireframe());
        app.setBooleanPreference("FPE.showTextures",
                    d_2dProps.showTextures());
        app.setBooleanPreference("3D.showTextures",
                    d_3dProps.showTextures());
        app.setBooleanPreference("FPE.showOutlines",
                    d_2dProps.drawOutlines());
        app.setBooleanPreference("3D.showOutlines",
                    d_3dProps.drawOutlines());
        app.setBooleanPreference("FPE.useSmoothLighting",
                    d_2dProps.useSmoothLighting());
        app.setBooleanPreference("3D.useSmoothLighting",
                    d_3dProps.useSmoothLighting());
    }

    //--------------------------------------------------------------------------

    public JToolBar getViewOptionsToolbar() { return d_viewOptionsToolbar; }

    //--------------------------------------------------------------------------

    public JToolBar getFloorToolbar() { return d_floorToolbar; }

    //--------------------------------------------------------------------------

    public JToolBar getGroupToolbar() { return d_groupToolbar; }

    //--------------------------------------------------------------------------

    public JToolBar getEditToolbar() { return d_editToolbar; }

    //--------------------------------------------------------------------------

    public JToolBar getViewToolbar() { return d_viewToolbar; }

    //--------------------------------------------------------------------------

    public JToolBar getCreateToolbar() { return d_createToolbar; }

    //--------------------------------------------------------------------------

    private void updateCurrentTool() {
        // Pushes the view's settings into the current tool. It runs on every tool change and after
        // changes to snapping, guides, pointer, camera or snap grid.
        Tool t = d_tools.getCurrentTool();
        // Only cursor tools get the guide, pointer, view and snapper settings and become the tool
        // layer's active tool.
        if (t instanceof CursorTool) {
            CursorTool ct = (CursorTool)t;
            ct.setGuidesVisible(d_showGuidesAction.isSelected());
            ct.setPointerVisible(d_showPointerAction.isSelected());
            ct.setView(getMainView());
            ct.setSnapper(getCurrentSnapper());
            // getCurrentSnapper already returns null when snapping is off or the view is not
            // orthographic, and the enabled flag is passed as well.
            ct.setSnappingEnabled(d_snapToAction.isSelected());
            d_toolLayer.setActiveTool(ct);
        }

        // The manipulator manager holds the current tool only while it is a manipulation tool, and
        // is cleared otherwise.
        if (t instanceof IManipulationTool)
            d_manipMan.setManipTool((IManipulationTool)t);
        else
            d_manipMan.setManipTool(null);
    }

    //--------------------------------------------------------------------------

    public interface CameraChangeListener {
        /**
         * Receives the newly chosen camera after the view toolbar has switched to it.
         */
        public void cameraChanged(Camera cam);
    }

    //--------------------------------------------------------------------------

    private class ChangeViewListener extends BooleanAction {

        /**
         * Index into d_cameras chosen by this button.
         */
        private int d_camera;

        //----------------------------------------------------------------------

        public ChangeViewListener(String name, String tooltip,
                                  String icon, int which)
        {
            super(name, false, new ImageIcon(ClassLoader.getSystemResource(
                                icon)));

            putValue(SHORT_DESCRIPTION, tooltip);

            d_camera = which;
        }

        //----------------------------------------------------------------------

        public void actionPerformed(ActionEvent ev) {
            // The camera is switched first, then listeners are told, then the view repaints.
            setMainCamera(d_cameras[d_camera]);

            for (CameraChangeListener l : d_cameraChangeListeners)
                l.cameraChanged(d_cameras[d_camera]);

            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ConfigureBGImageAction extends guiAction {
        //----------------------------------------------------------------------

        public ConfigureBGImageAction() {
            // Enabled only while a concrete floor is chosen, as set by setFloor.
            super(Intl.__("Configure Background Image") + "...",
                    new ImageIcon(ClassLoader.getSystemResource(
                            "eltabex/icons/ConfigureBackgroundImage16.gif")));
            putValue(SHORT_DESCRIPTION,
                    Intl.__("Configure Background Image for the Current Floor"));
        }

        //----------------------------------------------------------------------

        public void actionPerformed(ActionEvent ev) {
            // Runs the image dialog for the current floor, then releases the helper.
            EditModelImageAction edit = new EditModelImageAction();
            edit.editFloor(d_currentFloor);
            edit.release();
        }
    }

    //--------------------------------------------------------------------------

    private class EditModelImageAction
                    extends DisposableObject
                    implements FloorBGImageEditor.EditBGImageAction
    {
        /**
         * Shared graphics transfer helper handed to the image dialog, and released in dispose.
         */
        private final IntermediateGraphicsXfer d_igx = new IntermediateGraphicsXfer();

        //----------------------------------------------------------------------

        @Override
        public boolean editFloor(Floor fl) {
            // This returns true only when the dialog closes with OK. The image is then applied.
            boolean done = false;

            // The dialog is parented to the frame that contains the render component and starts
            // with the floor's current image.
            ConfigureBGImageDlg dlg = new ConfigureBGImageDlg(
                    (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class,
                        d_renderComp),
                    d_renderComp, ((EltaBex)Application.getApp()).getColorManager(),
                    d_igx);
            dlg.setImage(fl.getBgImage());
            if (dlg.doModal() == guiDialog.OK) {
                // The image is changed only through a task executed by the mediator's task
                // manager; cancelling leaves the floor untouched and returns false.
                ATask task = new ATask(false) {
                    @Override
                    public void undo() {
                    }

                    @Override
                    public void run() {
                        // The task's run applies the dialog's chosen image to the floor.
                        fl.setBgImage(dlg.getImage());
                    }
                };
                d_mediator.getTaskManager().exec(task, Intl.__("Edit Background Image"));
                dlg.dispose();
                done = true;
            }

            return done;
        }

        //----------------------------------------------------------------------

        @Override
        public void dispose() {
            // Releases the graphics transfer helper when this object is disposed.
            d_igx.release();
        }
    }

    //--------------------------------------------------------------------------

    private class ManageFloorsAction extends guiAction {

        public ManageFloorsAction() {
            super(Intl.__("Manage Floors"),
                    new ImageIcon(ClassLoader.
                            getSystemResource("eltabex/icons/managefloors16_2.gif")));

            putValue(SHORT_DESCRIPTION, Intl.__("Define Floor Locations") );
        }

        public void actionPerformed(ActionEvent ev) {
            // The manage-floors dialog gets an image-editing helper so it can edit per-floor
            // background images.
            EditModelImageAction ema = new EditModelImageAction();
            ManageFloorsDlg mfd = new ManageFloorsDlg(
                                            Application.getApp().getMainFrame(),
                                            d_mediator, ema);
            ema.release();
            // Floor changes are applied only when the dialog returns OK. They run as a task through
            // the task manager.
            if (mfd.doModal() == guiDialog.OK)
            {
                // All floor edits from the dialog are applied together as one task, only after OK.
                ManageFloorsTask task = new ManageFloorsTask(mfd);
                d_mediator.getTaskManager().exec(task, Intl.__("Edit Floors"));
            }
        }
    }

    //--------------------------------------------------------------------------

    private class ShowBackgroundImagesAction extends BooleanAction {

        public ShowBackgroundImagesAction(boolean initState) {
            super(Intl.__("Show Background Images"), initState);
        }

        public void setSelected(boolean selected) {
            // The view does not redraw here; it posts a visibility change for every floor, and the
            // update path rebuilds the displays.
            super.setSelected(selected);
            // Just trigger a change event
            d_mediator.getEvents().changed(
                    d_mediator.getFloorManager().toCollection(),
                    PyroMod.EVT_VISIBILITY_CHANGED);
        }
    }

    //--------------------------------------------------------------------------

    public class SnapToAction extends BooleanAction {

        public SnapToAction(boolean initState) {
            super(Intl.__("Snap to Mesh"), initState);
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The current tool learns the new snapping state at once.
            updateCurrentTool();
        }
    }

    //--------------------------------------------------------------------------

    public class EditSnapSize extends guiAction {
        //----------------------------------------------------------------------

        public EditSnapSize() {
            super(Intl.__("Set Sketch Grid Spacing") + "...");
        }

        //----------------------------------------------------------------------

        public void actionPerformed(ActionEvent e) {
            // The dialog starts from the current sketch-grid spacing.
            EditSnapToGridDlg dlg = new EditSnapToGridDlg(
                                        Application.getApp().getActiveFrame(),
                                        d_sketchGrid.getSpacing());
            // The spacing changes only when the dialog returns OK.
            if (dlg.doModal() == guiDialog.OK) {
                // Only the sketch grid's spacing changes; model grids are not affected.
                d_sketchGrid.setSpacing(dlg.getSpacing());
                d_renderComp.repaint();
            }
        }
    }

    //--------------------------------------------------------------------------

    private class ShowSnapToGridAction extends BooleanAction {
        //----------------------------------------------------------------------

        public ShowSnapToGridAction(boolean initState) {
            super(Intl.__("Show Mesh"), initState,
                    new ImageIcon(ClassLoader.getSystemResource(
                        "eltabex/icons/snaptogrid16.gif")));
        }

        //----------------------------------------------------------------------

        public void setSelected(boolean selected) {
            // Both change notices, for all grids and for the sketch grid, go out between
            // pauseUpdates and resumeUpdates, and reach update through its Grid and SnapToGrid
            // channels.
            super.setSelected(selected);
            // Just trigger a change event
            d_mediator.pauseUpdates();
            d_mediator.getEvents().changed(d_mediator.getGridManager().toCollection(),
                                PyroMod.EVT_VISIBILITY_CHANGED);
            d_mediator.getEvents().changed(d_sketchGrid,
                                PyroMod.EVT_VISIBILITY_CHANGED);
            d_mediator.resumeUpdates();
        }
    }

    //--------------------------------------------------------------------------

    private class ShowSnapToPointsAction extends BooleanAction {
        //----------------------------------------------------------------------

        public ShowSnapToPointsAction(boolean initState) {
            super(Intl.__("Show Snap-to Points"), initState);
        }

        //----------------------------------------------------------------------

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Only points visibility depends on this action, so the sketch-grid visibility is
            // recomputed and the view repainted.
            updateSketchGridVisibility();
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ShowOriginAction extends BooleanAction {
        //----------------------------------------------------------------------

        public ShowOriginAction(boolean initState) {
            super(Intl.__("Show Origin"), initState);
        }

        //----------------------------------------------------------------------

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The origin's visibility is recomputed against both this action and the camera type.
            updateOriginVisibility();
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ShowGridAction extends BooleanAction {

        public ShowGridAction(boolean initState) {
            super(Intl.__("Show Meshes"), initState);
        }

        public void setSelected(boolean selected) {
            // Posts a visibility change for every grid, so grid displays react through the normal
            // update path.
            super.setSelected(selected);
            // Just trigger a change event
            d_mediator.getEvents().changed(d_mediator.getGridManager().toCollection(),
                                PyroMod.EVT_VISIBILITY_CHANGED);
        }
    }

    //--------------------------------------------------------------------------

    private class ShowBoundaryAction extends BooleanAction {
        //----------------------------------------------------------------------

        public ShowBoundaryAction(boolean initState) {
            super(Intl.__("Show Mesh Boundaries"), initState);
        }

        //----------------------------------------------------------------------

        public void setSelected(boolean selected) {
            // Boundary visibility goes through the same grid visibility event as the mesh action.
            super.setSelected(selected);
            // Just trigger a change event
            d_mediator.getEvents().changed(d_mediator.getGridManager().toCollection(),
                                PyroMod.EVT_VISIBILITY_CHANGED);
        }
    }

    //--------------------------------------------------------------------------

    private class ShowBoundaryLinesAction extends BooleanAction {
        //----------------------------------------------------------------------

        public ShowBoundaryLinesAction(boolean initState) {
            super(Intl.__("Show Mesh Boundary Outlines"), initState);
        }

        //----------------------------------------------------------------------

        public void setSelected(boolean selected) {
            // Outline visibility goes through the same grid visibility event.
            super.setSelected(selected);
            // Just trigger a change event
            d_mediator.getEvents().changed(d_mediator.getGridManager().toCollection(),
                                PyroMod.EVT_VISIBILITY_CHANGED);
        }
    }

    //--------------------------------------------------------------------------

    private class ShowSystemMouseAction extends BooleanAction {

        public ShowSystemMouseAction(boolean initState) {
            super(Intl.__("Show System Mouse"), initState);
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The pointer setting reaches the tool only through updateCurrentTool.
            updateCurrentTool();
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ShowGuidesAction extends BooleanAction {
        public ShowGuidesAction(boolean initState) {
            super(Intl.__("Show Cursor Guides"), initState);
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Guide visibility reaches the current cursor tool through updateCurrentTool.
            updateCurrentTool();
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ShowTexturesAction extends BooleanAction {
        public ShowTexturesAction(boolean initState) {
            super(Intl.__("Show Textures"), initState,
                    new ImageIcon(ClassLoader.getSystemResource(
                            "eltabex/icons/textures.png")));

            putValue(SHORT_DESCRIPTION, Intl.__("Show Textures"));
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Writes into whichever property set belongs to the current mode, so 2D and 3D keep
            // separate texture settings.
            d_currentProps.setShowTextures(selected);
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ShowOutlinesAction extends BooleanAction {
        public ShowOutlinesAction(boolean initState) {
            super(Intl.__("Show Object Outlines"), initState,
                    new ImageIcon(ClassLoader.getSystemResource(
                            "eltabex/icons/outlines.png")));

            putValue(SHORT_DESCRIPTION, Intl.__("Show Object Outlines"));
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Outline drawing is stored per mode, like textures.
            d_currentProps.setDrawOutlines(selected);
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class UseSmoothLightingAction extends BooleanAction {
        public UseSmoothLightingAction(boolean initState) {
            super(Intl.__("Use Smooth Lighting"), initState,
                    new ImageIcon(ClassLoader.getSystemResource(
                            "eltabex/icons/shaded.png")));

            putValue(SHORT_DESCRIPTION, Intl.__("Use Smooth Lighting"));
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Smooth lighting is stored per mode as well.
            d_currentProps.setSmoothLightingEnabled(selected);
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class UseWireframeAction extends MutuallyExclusiveAction {
        /**
         * True for the wireframe action and false for the solid action; it is the value written
         * into the draw properties when this action is selected.
         */
        private final boolean d_wireframe;

        public UseWireframeAction(String name, String tooltip, boolean initState,
                String icon, boolean wireframe) {
            super(name, initState,
                    new ImageIcon(ClassLoader.getSystemResource(icon)));
            putValue(SHORT_DESCRIPTION, tooltip);
            d_wireframe = wireframe;
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Deselection does nothing, since the partner action being selected carries the new
            // state.
            if (selected) {
                d_currentProps.setDrawWireframe(d_wireframe);
                // In wireframe the outline, smooth-lighting and texture buttons are disabled;
                // selecting solid enables them again.
                d_showOutlinesButton.setEnabled(!d_wireframe);
                d_useSmoothLightingButton.setEnabled(!d_wireframe);
                d_showTexturesButton.setEnabled(!d_wireframe);
                d_renderComp.repaint();
            }
        }
    }

    //--------------------------------------------------------------------------

    private class UseSVNavigationAction extends BooleanAction {
        public UseSVNavigationAction(boolean initState) {
            super(Intl.__("Use Smokeview-like Navigation"), initState);
        }

        public void setSelected(boolean selected) {
            // Swaps the edit toolbar's navigation button and, if navigation was active, the
            // current tool.
            super.setSelected(selected);
            // Swap "3D Orbit Navigation" and "Smokeview-like Navigation" tools
            if (selected)
                setCurrentNavTool(d_svNavTool);
            else
                setCurrentNavTool(d_compositeViewTool);
        }
    }

    //--------------------------------------------------------------------------

    public class FDSPreviewAction extends BooleanAction {
        public FDSPreviewAction(boolean initState) {
            super(Intl.__("Preview as Blocks"), initState);
        }
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Only the rasterization display manager changes; reset() turns this back off for each
            // new model.
            d_dispMan.d_rastDispMan.setPreviewEnabled(selected);
        }
    }

    //--------------------------------------------------------------------------

    private class ResetToAllObjectsAction extends guiAction {
        public ResetToAllObjectsAction() {
            super(Intl.__("Reset View to All Objects"),
                new ImageIcon(ClassLoader.
                    getSystemResource("melvotra/gui/graphics/ZoomFit16.gif")));
            putValue(Action.SHORT_DESCRIPTION,
                        Intl.__("Reset View to All Visible Objects"));
            // Ctrl+R re-frames the main camera on the visible scene bounds.
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
        }
        public void actionPerformed(ActionEvent ev) {
            resetCurrentCamera();
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class ResetToSelectedObjectsAction extends guiAction {
        public ResetToSelectedObjectsAction() {
            super(Intl.__("Reset View to Selected Objects"),
                new ImageIcon(ClassLoader.
                    getSystemResource("eltabex/icons/ZoomSelectedObjs16.gif")));
            putValue(Action.SHORT_DESCRIPTION,
                        Intl.__("Reset View to Visible, Selected Objects"));
            // Ctrl+E frames only the selected objects.
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK));
        }
        public void actionPerformed(ActionEvent ev) {
            // Selected obstructions and devices are gathered separately and turned into their
            // display objects.
            List selObsts = d_mediator.getSelectionModel().getSelObst();
            FDSObjectCollection<FDSObject> objs = new FDSObjectCollection<>(
                                        selObsts, true, FDSObject.class);
            Collection selDevs =
                    d_mediator.getSelectionModel().getSelected(IDevice.class);

            Set sceneObjs = new theHashSet<>(
                                                new PtrHasher());
            // Add all visible display objects
            for (FDSObject obj : objs) {
                // Both an obstruction's display and, if one exists, its rasterization display are
                // used, so block preview framing also covers the rasterized shape.
                ISceneObject sobj = (ISceneObject)d_dispMan.d_fdsDispMan.getDisplay(obj);
                sceneObjs.add(sobj);
                sobj = d_dispMan.d_rastDispMan.getDisplay(
                        d_mediator.getRasterizations().getRasterization(obj));
                if (sobj != null)
                    sceneObjs.add(sobj);
            }
            // Device displays are added the same way as obstruction displays.
            for (IDevice dev : (Collection<IDevice>)selDevs) {
                ISceneObject sobj = (ISceneObject)d_dispMan.d_devcDispMan.getDisplay(dev);
                sceneObjs.add(sobj);
            }
            // Make sure we have something
            if (sceneObjs.isEmpty())
                return;
            // With nothing selected this point is never reached, and the camera stays as it was.
            resetCurrentCamera(sceneObjs);
            d_renderComp.repaint();
        }
    }

    //--------------------------------------------------------------------------

    private class FloorBoxRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(
                        JList list,
                        Object value,
                        int index,
                        boolean isSelected,
                        boolean cellHasFocus)
        {
            // The default renderer sets colors and selection state; only the text is replaced
            // afterwards.
            super.getListCellRendererComponent(list, value, index,
                                                isSelected, cellHasFocus);
            if (value != null) {
                String name;
                // Include floor elevations in minimum/maximum Z in parentheses
                if (value == d_allFloorsFloor)
                    name = d_allFloorsFloor.getName();
                else {
                    // Other floors show name and elevation range, for example "Level 1 (0 < z <
                    // 3.05)" for a floor from 0 to 3.048 in the current length unit.
                    Floor floor = (Floor)value;
                    EltaBex app = (EltaBex)Application.getApp();
                    NumberFormat format = NumberFormat.
                        getNumberInstance();
                    // Elevations are formatted in the default locale with at most two fraction
                    // digits.
                    format.setMaximumFractionDigits(2);
                    name = floor.getName() + " ("
                                    + format.format(floor.getBottom().
                                                    getValue(app.getUnitSystem().
                                                    getLengthUnit()))
                                    + " < z < "
                                    + format.format(floor.getTop().
                                                    getValue(app.getUnitSystem().
                                                    getLengthUnit()))
                                    + ")";
                }
                setText(name);
                // The text of the cell just rendered also becomes the floor box's tooltip.
                d_floorBox.setToolTipText(name);
            }
            // The renderer returns itself, as DefaultListCellRenderer expects.
            return this;
        }
    }
}
