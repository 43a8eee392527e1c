/*
 * Shows a DXF import preview with a layer tree of checkboxes, a units combo, a settings button and
 * a 3D view. Each checked layer's entities are converted by one shared Dxf2Fds converter into FDS
 * objects under a single root composite. Each imported layer gets its own display manager in the
 * scene. Clicking a row toggles that layer at once. Changing the unit or the settings notifies the
 * dialog as an observer, and update() then re-converts every checked layer, rebuilds the optional
 * floor image and reframes the camera. Callers read the outcome through getImportRoot, getSettings
 * and getFloor.
 */
package eltabex.dxf;

import de.caff.dxf.file.Dxf14Converter;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;
import de.caff.dxf.file.DxfFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreeCellRenderer;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.domain.Floor;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.texture.BufferModelImage;
import eltabex.geom.Geometry;
import eltabex.mv.DragTool;
import eltabex.mv.ModelScene;
import eltabex.mv.OrbitTool;
import eltabex.mv.ViewCompositeTool;
import eltabex.mv.ZoomTool;
import eltabex.mv.displays.FDSObjectDisplayManager;
import eltabex.mv.displays.FloorDisplayManager;
import eltabex.mv.displays.SurfaceDisplayManager;

import melvotra.geometry.AABox;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.tool.ToolManager;
import melvotra.scene3d.nativebuffered.AxesScene;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.Image;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.nativebuffered.theSceneLayout;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

/**
 * The dialog registers itself as observer of its own Settings object, so edits from the settings
 * dialog and the units combo both lead to update().
 */
public class ConvertDlg extends guiDialog implements Observer {
    /**
     * Used both as the render component's preferred width and height and as the viewport size
     * passed to every camera reset.
     */
    private final int LIST_HEIGHT = 500;
    
    private final PyroMod d_pyMod;
    private final DxfFile d_dxf;
    private final Layers d_layers;
    /**
     * Keys are layer names and values are always d_prefs, so only the presence of a key matters: a
     * layer is imported and drawn checked exactly when its name is here.
     */
    private final Hashtable d_settings;
    
    private final RenderComponent d_renComp;
    
    private final ModelScene d_model;
    private final SurfaceDisplayManager d_matDispMan;
    private final FDSObjectDisplayManager d_fdsDispMan;
    /**
     * Holds one display manager per imported layer, so one layer's geometry can be taken out of
     * the scene without rebuilding the others.
     */
    private final Map<String, FDSObjectDisplayManager> d_importDisp;
    private final FDSComposite d_root;
    private final Dxf2Fds d_dxf2FDS;
    
    /**
     * Tree row indices from getRowForLocation, where -1 means no row. The renderer reads them
     * while painting to show the hover, armed and pressed looks.
     */
    private int d_overRow, d_mouseDown, d_mouseUp;
    
    private final Settings d_prefs;
    /**
     * The order must match the index constants below, because both the listener and initUnits
     * translate between combo index and unit by position.
     */
    private static final String[] UNIT_OPTIONS = {
	Intl.__("Meters"), Intl.__("Centimeters"), Intl.__("Milimeters"),
	Intl.__("Feet"), Intl.__("Inches")};
    private static final int METERS = 0;
    private static final int CENTI = 1;
    private static final int MILLI = 2;
    private static final int FEET = 3;
    private static final int INCHES = 4;
    /**
     * Application-wide boolean preference that, when true, skips the 3DFACE/POLYLINE warning shown
     * in the constructor.
     */
    private static final String NO_WARN_3DFACE = "dxf.import.nowarn3dface";

    /**
     * Opens a SettingsDlg filled from the shared settings and writes the edits back only when the
     * dialog returns 1.
     */
    private static class EditPrefs extends guiAction {
	private final Settings d_prefs;
	private final JDialog d_parent;
	
	public EditPrefs(JDialog parent, Settings prefs) {
	    super(Intl.__("Settings") + "...");
	    d_prefs = prefs;
	    d_parent = parent;
	}
	
	public void actionPerformed(ActionEvent ev) {
	    SettingsDlg dlg = new SettingsDlg(d_parent);
	    dlg.init(d_prefs);
	    int ret = dlg.doModal();
	    if(ret == 1) {
		dlg.saveInto(d_prefs);
		// Notifies observers, which include the ConvertDlg, so the preview is rebuilt with the new
		// settings.
		d_prefs.notifyObservers();
	    }
	}
    }

    /**
     * Drives the checkbox look of tree rows from pointer position and toggles a layer when a left
     * click starts and ends on the same row.
     */
    private class MouseHandler implements MouseMotionListener, MouseListener {
	private final JTree d_tree;

	public MouseHandler(JTree tree) {
	    d_tree = tree;
	}

	private void over(int x, int y) {
	    // The repaint is required because the renderer holds no state of its own and reads
	    // d_overRow on every paint.
	    d_overRow = d_tree.getRowForLocation( x, y );
	    d_tree.repaint();
	}
	
	public void mouseDragged(MouseEvent ev) {
	    over( ev.getX(), ev.getY() );
	}

	public void mouseMoved(MouseEvent ev) {
	    over( ev.getX(), ev.getY() );
	}

	public void mouseClicked(MouseEvent e) {	    
	}

	public void mousePressed(MouseEvent ev) {
	    if(ev.getButton() == MouseEvent.BUTTON1) {
		d_mouseDown = d_tree.getRowForLocation( ev.getX(), ev.getY() );
		d_mouseUp = -1;
		d_tree.repaint();
	    }
	}

	public void mouseReleased(MouseEvent ev) {
	    if(ev.getButton() == MouseEvent.BUTTON1) {
		d_mouseUp = d_tree.getRowForLocation( ev.getX(), ev.getY() );
		// Example: press on row 2, drag, release on row 3 gives d_mouseUp=3 and d_mouseDown=2, so
		// nothing toggles. The row index is used directly as an index into getLayers(), so tree
		// rows and that array must share order.
		if( d_mouseUp >= 0 && d_mouseUp == d_mouseDown ) {
		    String layer = d_layers.getLayers()[d_mouseUp];
		    // Checked layers are unchecked and removed from the import, while unchecked ones are
		    // registered and converted with the shared settings.
		    if(d_settings.containsKey(layer)) {
			d_settings.remove(layer);
			removeLayer(layer.toString());
		    } else {
			d_settings.put(layer, d_prefs);
			addLayer(layer.toString(), d_dxf2FDS);
		    }
		    d_renComp.redraw();
		}
		// Clearing the press row makes the renderer stop drawing the row as armed or pressed.
		d_mouseDown = -1;
		d_tree.repaint();
	    }
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Recomputes the hover row from the exit point, so the rollover look is cleared once the
	 * pointer leaves the rows.
	 */
	public void mouseExited(MouseEvent ev) {
	    over( ev.getX(), ev.getY() );
	}
    }
    
    /**
     * Maps the combo index to a unit, stores it as the import unit and notifies observers, which
     * re-converts all checked layers in that unit.
     */
    private class UnitsComboListener implements ItemListener {
	public UnitsComboListener() {
	}
	
	public void itemStateChanged(ItemEvent e) {
	    Unit unit;
	    switch( ((guiComboBox)e.getSource()).getSelectedIndex() ) {
		case METERS:     unit = SI.METER; break;
		case CENTI:      unit = SI.CENTI(SI.METER); break;
		case MILLI:      unit = SI.MILLI(SI.METER); break;
		case FEET:       unit = NonSI.FOOT; break;
		case INCHES:     unit = NonSI.INCH; break;
		default:
		    assert false;
		    unit = null;
	    }
	    d_prefs.set("dxf.import.unit", unit);
	    d_prefs.notifyObservers();
	}
    }
    
    /**
     * A single checkbox instance is reused to paint every row. All of its state is set again on
     * each call from the dialog's fields.
     */
    private class LayerCBRenderer extends guiCheckBox implements TreeCellRenderer {
	public LayerCBRenderer(Color bg) {
	    super("");
	    Insets i = this.getMargin();
	    i.left = 3;
	    setMargin(i);
	    setBackground(bg);
	    this.setBorderPaintedFlat(true);
	}
	
	public Component getTreeCellRendererComponent(JTree tree,
						      Object value,
						      boolean selected,
						      boolean expanded,
						      boolean leaf,
						      int row,
						      boolean hasFocus) {
	    setText(value.toString());
	    // Example: with the pointer over row 2 and no press, row 2 shows rollover. After pressing
	    // on row 2, rollover turns off and armed and pressed turn on. Dragging to row 3 clears all
	    // three looks for row 2.
	    this.getModel().setRollover( d_mouseDown != row && d_overRow == row );
	    this.getModel().setArmed( d_mouseDown == row && d_overRow == row );
	    this.getModel().setPressed( d_mouseDown == row && d_overRow == row );
	    // The check mark reflects import state only and does not reflect tree selection.
	    this.getModel().setSelected( d_settings.containsKey(value.toString()) );
	    return this;
	}
    }
    
    private final File d_dxfFile;
    private final Image d_img;
    private final Rectangle2D d_2dBounds;
    private final FloorDisplayManager d_fdMan;
    /**
     * Not final because each update() with the background image enabled replaces it.
     */
    private Floor d_floor;
    
    /**
     * Order matters here. Settings must exist, and the warning must have run, before the converter
     * is created. Every layer is then converted before the bounding box is measured for the floor
     * and camera.
     */
    public ConvertDlg(JFrame frame, PyroMod pyMod, File dxfFile, DxfFile dxf,
		      DxfEntitySet ents, Rectangle2D bounds, Image img) {
	super(frame, Intl.__("Import DXF"), 9);
	setResizable(true);
	setPreferredSize(new Dimension(640, 480));
	
	d_pyMod = pyMod;
	d_dxf = dxf;
	d_dxfFile = dxfFile;
	d_2dBounds = bounds;
	d_img = img;
	
	// -1 marks that no row is hovered or pressed.
	d_overRow = -1;
	d_mouseDown = -1;
	d_mouseUp = -1;
	
	d_settings = new Hashtable();
	
	d_layers = new Layers(ents);
	
	d_importDisp = new Hashtable<String, FDSObjectDisplayManager>();
	
	d_root = new FDSComposite(dxfFile.getName());
	d_prefs = new Settings();
	d_prefs.addObserver(this);
	// Records the unit the converter should store geometry in, the same unit the bounding box is
	// later converted to for the camera.
	d_prefs.set("dxf.store.unit", Geometry.GEOM_LENGTH_UNIT);
	JButton prefs = new JButton(new EditPrefs(this, d_prefs));

	Container cp = getDialogPane();
	cp.setLayout(new GridBagLayout());

	LayerPanel lp = new LayerPanel(d_layers);
	JTree tree = lp.getTree();
	tree.setCellRenderer(new LayerCBRenderer(tree.getBackground()));
	MouseHandler h = new MouseHandler(tree);
	tree.addMouseMotionListener(h);
	tree.addMouseListener(h);
	
	// Add units combo box
	guiLabel unitsLabel = new guiLabel(Intl.__("Units:"));
	guiComboBox unitsCombo = new guiComboBox(UNIT_OPTIONS);
	// The combo is initialised before its listener is attached, so setting the initial selection
	// fires no settings notification and no re-conversion.
	initUnits(unitsCombo, d_prefs);
	unitsCombo.addItemListener(new UnitsComboListener());
	guiPanel unitsPanel = new guiPanel( new GridBagLayout() );
	GridBagUtil.add(unitsPanel, unitsLabel, 0, 0, 1, 1, 0, 0, 0, 12,
	    GridBagConstraints.NONE,
	    0.0, 0.0,
	    GridBagConstraints.WEST);
	GridBagUtil.add(unitsPanel, unitsCombo, 1, 0, 1, 1, 0, 0, 0, 0,
	    GridBagConstraints.HORIZONTAL,
	    1.0, 1.0,
	    GridBagConstraints.EAST);
	
	// Column 0 stacks the layer list in row 1, the settings button in row 2 and the units row in
	// row 3. The 3D view fills column 1 across all four rows.
	GridBagUtil.add(cp, lp, 0, 1, 1, 1, 0, 0, 12, 12,
	    GridBagConstraints.BOTH,
	    0.0, 1.0);

	GridBagUtil.add(cp, unitsPanel, 0, 3, 1, 1, 0, 0, 0, 12,
	    GridBagConstraints.HORIZONTAL, 0.0, 0.0);
	
	GridBagUtil.add(cp, prefs, 0, 2, 1, 1, 0, 0, 12, 12,
	    GridBagConstraints.HORIZONTAL,
	    0.0, 0.0);
	
	d_renComp = new RenderComponent();
	d_renComp.setPreferredSize( new Dimension(LIST_HEIGHT, LIST_HEIGHT) );
	theSceneLayout sLayout = new theSceneLayout();
	
	AxesScene axes = new AxesScene();
	d_model = new ModelScene();
	d_model.forceImmediate(true);
	sLayout.addLayer( d_model, true );
	sLayout.addLayer( axes, true );
	d_renComp.setLayout( sLayout );
	
	EltaBexColors appColors = EltaBex.getApp().getColorManager();
	Color c = appColors.getColor(EltaBexColors.BACKGROUND_COLOR);

	d_model.getBackground().setColor( c );
	
	// Copies the background's RGB with 0.9 alpha for the axes overlay, so the overlay blends with
	// the model background.
	float[] comp = c.getComponents( new float[4] );
	axes.setBackgroundColor( new Color(comp[0], comp[1], comp[2], 0.9f) );
	axes.setAxisColor( appColors.getColor(EltaBexColors.AXIS_COLOR) );
	axes.setBoxColor( appColors.getColor(EltaBexColors.AXIS_BOX_COLOR) ); 
	axes.setTextColor( appColors.getColor(EltaBexColors.AXIS_TEXT_COLOR) );
	
	View view = new View(d_renComp, d_model);
	
	ToolManager tools = new ToolManager(d_renComp);
	
	DragTool dragTool = new DragTool(d_renComp, null, appColors, null);
	ZoomTool zoomTool = new ZoomTool(d_renComp, null, appColors, null);
	OrbitTool orbitTool = new OrbitTool(d_renComp, null, appColors, null);
	ViewCompositeTool composite = new ViewCompositeTool(d_renComp, null,
	    appColors, null, null, dragTool, zoomTool, orbitTool);
	tools.addTool(composite, "Navigation", "Navigation", null);
	
	composite.setView(view);
	composite.setCurrentTool(null);
	tools.setCurrentTool(composite);
	
	// Add the scene component (enclose in a panel to force a border)
	guiPanel holder = new guiPanel( new BorderLayout() );
	holder.setBorder( new LineBorder(Color.BLACK) );
	holder.add(d_renComp, BorderLayout.CENTER);
	GridBagUtil.add(cp, holder, 1, 0, 1, 4, 0, 0, 0, 0,
	    GridBagConstraints.BOTH, 1.0, 1.0);
		
	// Placed at (0,-1,0) facing the origin with z up. Its framing is replaced by the reset at the
	// end of the constructor.
	Camera c2 = new PerspectiveCamera(new Point3d(0, -1, 0),
	    new Point3d(0, 0, 0), new Vector3d(0, 0, 1), 0.1, 10000, 65.0);
	d_model.setCamera(c2);
	axes.setBaseCamera( c2 );
	
	// Existing model materials and objects are displayed first, so the imported geometry is
	// previewed together with the current model.
	d_matDispMan = new SurfaceDisplayManager(d_pyMod);
	d_matDispMan.addAll();
	
	d_fdsDispMan = new FDSObjectDisplayManager(d_pyMod, d_model, d_matDispMan);
	d_fdsDispMan.addAll();
	
	// Before 3DFACE and POLYLINE entities are converted the user is warned, unless that was
	// turned off. Cancel leaves them out.
	if( !EltaBex.getApp().getBooleanPreference(NO_WARN_3DFACE) && warnFor(ents) ) {
	    Warn3DFACEDlg warn = new Warn3DFACEDlg(frame);
	    // Any result other than OK turns both options off before the converter is created, so
	    // those entities are skipped in every later conversion.
	    if( warn.doModal() != guiDialog.OK ) {
		d_prefs.set(Settings.USE_3DFACE, Boolean.FALSE);
		d_prefs.set(Settings.USE_POLYLINE, Boolean.FALSE);
	    }
	    // The "don't warn again" choice is saved whatever the answer was.
	    EltaBex.getApp().setBooleanPreference(NO_WARN_3DFACE, warn.getNoWarnAgain());
	}
	
	// One converter instance serves all layers and writes every converted object under d_root.
	d_dxf2FDS = new Dxf2Fds(d_prefs, d_root);
	Iterator it = Arrays.asList( d_layers.getLayers() ).iterator();
	while( it.hasNext() ) {
	    String layer = (String)it.next();
	    // Every layer starts checked and imported.
	    d_settings.put(layer, d_prefs);
	    addLayer( layer, d_dxf2FDS );
	}
	
	// The counts are taken after the initial conversion of all layers. They are final so the
	// anonymous listener can capture them.
	final Map supported = d_dxf2FDS.getSupportedCount();
	final Map unsupported = d_dxf2FDS.getUnsupportedCount();
	
	addWindowListener( new WindowAdapter() {
	    public void windowOpened(WindowEvent e) {
		// Deferred so the statistics dialog appears only after this window has been shown.
		SwingUtilities.invokeLater( new StatsDlg(
		    ConvertDlg.this, supported, unsupported) );
	    }
	} );
	
	d_fdMan = new FloorDisplayManager(d_pyMod, d_model, null);
	
	// The box is measured in the import unit, used in that unit for floor elevations, then
	// converted in place to the geometry unit for the camera.
	Unit modelUnit = d_prefs.getUnitVal("dxf.import.unit");
	AABox box = getBoundingBox(modelUnit);
	if( d_prefs.getBoolVal("dxf.import.bgimage") ) {
	    d_floor = updateFloor(new UnitDouble(box.getMin().z, modelUnit),
		new UnitDouble(box.getMax().z, modelUnit));
	    d_fdMan.addDisplays( new Floor[] {d_floor} );    
	}
	
	changeBBUnits(box, modelUnit, Geometry.GEOM_LENGTH_UNIT);
	
	c2.reset( box,
	    LIST_HEIGHT,
	    LIST_HEIGHT );
    }
    
    /**
     * Whether the set holds 3DFACE or POLYLINE entities that the settings import.
     */
    private boolean warnFor(DxfEntitySet ents) {
	// Returns on the first entity whose type is enabled in the settings. An empty set gives false,
	// so no warning is shown.
	for(DxfEntity e : ents) {
	    String t = e.getMainAutocadClassName();
	    if( t.equals("3DFACE") && d_prefs.getBoolVal(Settings.USE_3DFACE)
		|| t.equals("POLYLINE") && d_prefs.getBoolVal(Settings.USE_POLYLINE) )
		return true;
	}
	return false;
    }
    
    /**
     * Every display manager is emptied before the window is disposed: base objects, each imported
     * layer, materials and floor.
     */
    public void dispose() {
	d_fdsDispMan.removeAll();
	Iterator it = d_importDisp.values().iterator();
	while(it.hasNext()) {
	    FDSObjectDisplayManager disp = (FDSObjectDisplayManager)it.next();
	    disp.removeAll();
	}
	d_matDispMan.removeAll();
	d_fdMan.removeAll();
	super.dispose();
    }
    
    /**
     * Holds the converted objects of the currently checked layers.
     */
    public FDSComposite getImportRoot() {
	return d_root;
    }
    
    public Settings getSettings() {
	return d_prefs;
    }
    
    public Floor getFloor() {
	return d_floor;
    }
    
    /**
     * Unites the bounds of all existing model objects with the imported root, all expressed in the
     * given unit. If the result is invalid, for example with an empty model and no layer checked,
     * it falls back to the DXF's 2D bounds as a flat box at z=0.
     */
    private AABox getBoundingBox(final Unit unit) {
	AABox box = new AABox();
	Iterator it = d_pyMod.getFDSObjectManager().iterator();
	while(it.hasNext()) {
	    FDSObject obj = (FDSObject)it.next();
	    box.add( obj.getBounds().getValue(unit) );
	}
	box.add( d_root.getBounds().getValue(unit) );
	
	if(! box.isValid()) {
	    Point3d p1 = new Point3d(d_2dBounds.getMinX(),
		d_2dBounds.getMinY(), 0);
	    Point3d p2 = new Point3d(d_2dBounds.getMaxX(),
		d_2dBounds.getMaxY(), 0);
	    box = new AABox(p1, p2);
	}
	
	return box;
    }
    
    /**
     * A layer with no converter object has been removed, so its manager is emptied. Otherwise a
     * fresh manager is built. put replaces any older manager without emptying it, so re-adding
     * relies on removeLayer having run first, as update() does.
     */
    private void updateDisplays(String layer) {
	FDSObject disp = d_dxf2FDS.ep().getLayer(layer);
	if(disp == null) {
	    FDSObjectDisplayManager man = d_importDisp.remove(layer);
	    man.removeAll();
	} else {
	    d_importDisp.put(layer, createDisplays( (FDSComposite)disp ));
	}
    }
    
    private FDSObjectDisplayManager createDisplays(FDSComposite cmp) {
	FDSObjectDisplayManager man = new FDSObjectDisplayManager(d_pyMod,
	    d_model, d_matDispMan);
	createDisplay(man, cmp);
	return man;
    }
    
    /**
     * Recurses through nested composites and displays only the leaf objects. Composites get no
     * display of their own.
     */
    private void createDisplay(FDSObjectDisplayManager man, FDSObject obj) {
	if(obj instanceof FDSComposite) {
	    Iterator it = ((FDSComposite)obj).iterator();
	    while(it.hasNext()) {
		createDisplay( man, (FDSObject)it.next() );
	    }
	} else {
	    man.addDisplays( new FDSObject[] {obj} ); 
	}
    }

    /**
     * Builds a floor from the DXF background image, using the lower-left corner of the DXF 2D
     * bounds and their width in the import unit. The floor spans bottom to top.
     */
    private Floor updateFloor(UnitDouble bottom, UnitDouble top) {
	Unit modelUnit = d_prefs.getUnitVal("dxf.import.unit");
	UnitPoint2D cornerA = new UnitPoint2D(d_2dBounds.getMinX(),
	    d_2dBounds.getMinY(), modelUnit);
	UnitDouble w = new UnitDouble(d_2dBounds.getWidth(), modelUnit);
	
	BufferModelImage i1 = new BufferModelImage( d_dxfFile.getPath(), d_img,
	    new Point2d(0, 0), cornerA, new Point2d(0, 0), new Point2d(d_img
		.getWidth(), 0), w, bottom, 0.5f );
	
	return new Floor(d_dxfFile.getName(), bottom, top, i1);
    }
    
    /**
     * The layer is registered with the converter's entity processor before conversion, so the
     * entities converted next are collected under that layer name.
     */
    private void addLayer(String layerName, Dxf14Converter converter) {
	List layer = d_layers.getEntities(layerName);
	Iterator it = layer.iterator();
    
	DxfFile dxf = d_dxf;
	d_dxf2FDS.ep().addLayer(layerName);
	while( it.hasNext() ) {
	    DxfEntity ent = (DxfEntity)it.next();
	    ent.convert(converter, dxf, null);
	}
	updateDisplays(layerName);
    }
    
    /**
     * Requires the layer to be currently imported. The display update then finds no converter
     * object and drops the layer's manager.
     */
    private void removeLayer(String layerName) {
	assert( d_dxf2FDS.ep().getLayer(layerName) != null );
	d_dxf2FDS.ep().removeLayer(layerName);
	updateDisplays(layerName);
    }
    
    /**
     * Selects the combo entry matching the stored import unit. Any other unit leaves nothing
     * selected (-1).
     */
    private static void initUnits(guiComboBox box, Settings prefs) {
	Unit u = prefs.getUnitVal("dxf.import.unit");
	if( u.equals(SI.METER) ) {
	    box.setSelectedIndex(METERS);
	} else if( u.equals(SI.CENTI(SI.METER)) ) {
	    box.setSelectedIndex(CENTI); 
	} else if( u.equals(SI.MILLI(SI.METER)) ) {
	    box.setSelectedIndex(MILLI); 
	} else if( u.equals(NonSI.FOOT) ) {
	    box.setSelectedIndex(FEET);
	} else if( u.equals(NonSI.INCH) ) {
	    box.setSelectedIndex(INCHES);
	} else {
	    box.setSelectedIndex(-1);
	}
    }

    /**
     * The rebuild is queued on the Swing event thread and shows a wait cursor while it runs. The
     * new settings are pushed to the converter before any layer is converted again.
     */
    public void update(Observable o, Object arg) {
	SwingUtilities.invokeLater( new Runnable() {
	    public void run() {
		ConvertDlg.this.setCursor(
		    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		d_dxf2FDS.ep().updateSettings(d_prefs);
		Iterator it = Arrays.asList( d_layers.getLayers() ).iterator();
		while( it.hasNext() ) {
		    String layer = (String)it.next();
		    if(d_settings.containsKey(layer)) {
			// Removing before adding drops the old manager and objects, so the layer is converted
			// from scratch under the new settings.
			removeLayer(layer);
			addLayer(layer, d_dxf2FDS);
		    }
		}
    
		Unit modelUnit = d_prefs.getUnitVal("dxf.import.unit");
		AABox box = getBoundingBox(modelUnit);
		
		// Floor displays are always cleared. They are added back only when the background-image
		// option is on.
		d_fdMan.removeAll();
		if( d_prefs.getBoolVal("dxf.import.bgimage") ) {
		    UnitDouble min = new UnitDouble(box.getMin().z, modelUnit);
		    UnitDouble max = new UnitDouble(box.getMax().z, modelUnit);
		    d_floor = updateFloor(min, max);
		    d_fdMan.addDisplays( new Floor[] {d_floor} );    
		}
    
		changeBBUnits(box, modelUnit, Geometry.GEOM_LENGTH_UNIT);
System.out.println(box);
		
		d_model.getCamera().reset( box, LIST_HEIGHT, LIST_HEIGHT );

		d_renComp.redraw();
		ConvertDlg.this.setCursor(
		    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	} );
    }
    
    /**
     * Converts both box corners in place from one unit to another. For example, from millimetres
     * to metres, a min corner of (1000, 2500, 0) becomes (1, 2.5, 0).
     */
    private static void changeBBUnits(AABox box, Unit from, Unit to) {
	Converter conv = from.getConverterTo(to);
	Point3d p1 = box.getMin();
	p1.x = conv.convert(p1.x);
	p1.y = conv.convert(p1.y);
	p1.z = conv.convert(p1.z);
	Point3d p2 = box.getMax();
	p2.x = conv.convert(p2.x);
	p2.y = conv.convert(p2.y);
	p2.z = conv.convert(p2.z);
	
	// Writes the converted corners back into the box, which the caller then passes to the camera
	// reset.
	box.set(p1, p2); 
    }
}
