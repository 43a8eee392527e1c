/*
 * Lets the user place a raster image or a DXF drawing as a background image: pick a file, mark an
 * anchor point and two scale points on it, then type the model coordinates and a distance. The
 * outer dialog walks these steps through stepCompleted, which enables and highlights the next
 * group of controls. The nested ImageEditor holds the loaded image, draws it with the marked
 * points, and turns the entries into a model-to-image transform. Point tools in the editor report
 * clicks back through EditPointSetListener, and the text fields push their values into the editor
 * each time they validate. getImage builds the resulting ModelImage and registers its display with
 * the shared IntermediateGraphicsXfer, which the constructor acquires and dispose releases.
 */
package eltabex.mv;

import de.caff.dxf.file.DxfException;
import de.caff.dxf.image.DxfImageProvider2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.domain.texture.BufferModelImage;
import eltabex.domain.texture.FileModelImage;
import eltabex.domain.texture.ModelImage;
import eltabex.dxf.ImageUtil;
import eltabex.geom.Geometry;
import eltabex.mv.displays.BufferModelImageDisplay;
import eltabex.mv.displays.FileModelImageDisplay;
import eltabex.mv.displays.ModelImageDisplay;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.Utils;
import melvotra.gui.colorscheme.ColorChangedEvent;
import melvotra.gui.colorscheme.ColorChangedListener;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiAction;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiStatusBar;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.guiTFWithButton;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolManager;
import melvotra.io.ExampleFileFilter;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.IntermediateGraphicsXfer;
import melvotra.scene3d.nativebuffered.AxesScene;
import melvotra.scene3d.nativebuffered.BoundsCalculator;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.ILayer;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.Image;
import melvotra.scene3d.nativebuffered.ImageManager;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.TextRenderer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.nativebuffered.theSceneLayout;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

/**
 * Dialog for configuring the background image.
 */
public class ConfigureBGImageDlg extends guiDialog
{
    /**
     * Creates a new <code>ConfigureBGImageDlg</code> instance.
     *
     * @param parent a <code>JFrame</code> value
     * @param parentSurface an <code>IRenderSurface</code> value. e.g. a
     * <code>RenderComponent</code>. This is used for display list construction.
     *
     */
    public ConfigureBGImageDlg(JFrame parent, IRenderSurface parentSurface, EltaBexColors colors, IntermediateGraphicsXfer igx)
    {
	super(parent, Intl.__("Configure Background Image"), 9);
	
        // Acquires the shared transfer object, which dispose releases; the pair stays balanced
        // only if dispose runs for this dialog.
        igx.acquire();
        d_igx = igx;
	EltaBex app = (EltaBex) Application.getApp();

	d_parent = parentSurface;
	// The editor is built before any panel because buildDialogPanel fetches its tool buttons and
	// buildImagePanel embeds its render component, toolbar and status bar.
	d_imageEditor = new ImageEditor(colors, parentSurface);
	d_imageEditor.getRenderComponent().setPreferredSize(new Dimension(600, 400));
	// Each finished click with a point tool moves the workflow on. The anchor unlocks the scale
	// panel, A unlocks B, and B unlocks the distance entry and ends step-by-step mode.
	d_imageEditor.setEditPointSetListener(
	    new ImageEditor.EditPointSetListener() {
		public void editPointSet(int editEvent, Point2d point) {
		    switch (editEvent) {
		    case EDIT_POINT_ANCHOR:
			stepCompleted(STEP_ANCHOR_IMAGE_SET);
			break;
		    case EDIT_POINT_A:
			stepCompleted(STEP_SCALE_POINTA_SET);
			break;
		    case EDIT_POINT_B:
			stepCompleted(STEP_SCALE_POINTB_SET);
			break;
		    }
		}
	    });
	// Anchor X and Y are entered and shown in the application's length unit; only the A–B distance
	// has its own unit chooser.
	d_lengthUnit = app.getUnitSystem().getLengthUnit();
	// Slider and field both run from 0 to 100 and start at full opacity. stateChanged below
	// divides by the slider maximum, so 100 maps to 1.0 and 40 maps to 0.4.
	d_opacitySlider = new JSlider(0, 0, 100, 100);
	d_opacityField = new guiIntField(100, IntVR.between(0, 100, true, true));
	d_opacityField.setColumns(3);
	d_opacityField.setHorizontalAlignment(SwingConstants.RIGHT);

	// Units offered for the A–B distance; ModelValueField reads the selected item directly as the
	// distance unit.
	Unit lengthUnits[] = {
	    SI.METER,
	    SI.CENTI(SI.METER), // cm
	    NonSI.FOOT,
	    NonSI.INCH
	};
	d_lengthCB = new guiComboBox<>(lengthUnits);

	Container pane = getDialogPane();
	pane.setLayout(new GridBagLayout());
	GridBagUtil.add(pane, buildFileChooserPanel(),
	    1, 1, 2, 1, 11, 11, 0, 11, 2, 1.0, 0.0, 18);
	GridBagUtil.add(pane, buildDialogPanel(),
	    1, 2, 1, 1, 11, 11, 0, 0, 3, 0.0, 1.0, 18);
	GridBagUtil.add(pane, buildImagePanel(),
	    2, 2, 1, 1, 11, 11, 0, 11, 1, 1.0, 1.0, 18);

	// Changing the unit re-runs validation on the distance field. Its override pushes the anchor
	// and the distance, now in the new unit, into the editor before the repaint.
	d_lengthCB.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    d_distAB.validateData();
		    d_imageEditor.getRenderComponent().repaint();
		}
	    });

	d_opacityField.addKeyListener(new KeyListener() {
		public void keyPressed(KeyEvent ke) {
		}
		// Only a valid entry from 0 to 100 is copied to the slider. The slider's change listener
		// then applies the opacity, so typing and dragging share one path.
		public void keyReleased(KeyEvent ke) {
		    if (!d_opacityField.validateData(false, false)) return;
		    int value = d_opacityField.getValue().intValue();
		    d_opacitySlider.setValue(value);
		}
		public void keyTyped(KeyEvent ke) {
		}
	    });

	d_opacitySlider.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent ce) {
		    int value = d_opacitySlider.getValue();
		    // Setting the field from code fires no key events, so this listener and the field's
		    // key listener do not feed back into each other.
		    d_opacityField.setValue(value);
		    float opacity = (float) value / (float) d_opacitySlider.getMaximum();
		    d_imageEditor.setOpacity(opacity);
		    d_imageEditor.getRenderComponent().repaint();
		}
	    });

	// This listener can only be attached after buildDialogPanel has run, because that is where the
	// check box is created. It copies the check box state into the editor, which then measures
	// scale from the anchor instead of point A.
	d_cbUseAnchorPointForA.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    JCheckBox cb = (JCheckBox) ae.getSource();
		    if (cb.isSelected()) {
			d_imageEditor.setUseAnchorForA(true);
		    } else {
			d_imageEditor.setUseAnchorForA(false);
		    }
		    d_imageEditor.getRenderComponent().repaint();
		}
	    });

	// The dialog is kept alive after a modal run so the caller can still call getImage after OK;
	// doModal disposes it on any other result.
	setDisposeAfterModal(false);
	setResizable(true);
	setMinimumSizeEnabled(true);
    }

    /**
     * Builds step 1: a title and a text field with a browse button. A file becomes the current
     * image either through the chooser's approve path or when the text field loses focus while
     * holding an existing path.
     */
    private guiPanel buildFileChooserPanel()
    {
	guiPanel panel = new guiPanel();
	panel.setLayout(new GridBagLayout());

	d_imgFilenameTitle = new JLabel(Intl.__("1. Choose image file:"));
	d_imgFilenameTitle.setFont(new Font("Sans Serif", Font.BOLD, 11));
	GridBagUtil.add(panel, d_imgFilenameTitle,
	    1, 1, 1, 1, 0, 0, 0, 0, 3, 0.0, 1.0, 17);

	d_imgFilename = new guiTFWithButton();
	// The chooser restores the last directory and records it again under the same preference key.
	// On approval it loads the chosen file at once, rather than waiting for focus to leave the
	// text field.
	guiFileChooser fc = new guiFileChooser("bmp", "BMP File") {

		public int showDialog(Component component, String command)
		{
		    setCurrentDirectory(((EltaBex) Application.getApp()).getLastDir("File.lastDir.PSMFile"));
		    int retVal = super.showDialog(component, command);
		    if (retVal == JFileChooser.APPROVE_OPTION) {
			((EltaBex) Application.getApp()).setLastDir("File.lastDir.PSMFile", getSelectedFile());
			pickNewImageFile(getFilename());
		    }
		    return retVal;
		}
	    };
	ExampleFileFilter gif = new ExampleFileFilter("gif", "GIF File");
	ExampleFileFilter jpg = new ExampleFileFilter("jpg", "JPEG File");
	jpg.addExtension("jif");
	jpg.addExtension("jpeg");
	jpg.addExtension("jpe");
	ExampleFileFilter png = new ExampleFileFilter("png", "PNG File");
	ExampleFileFilter tif = new ExampleFileFilter("tif", "TIF File");
	tif.addExtension("tiff");
	ExampleFileFilter tga = new ExampleFileFilter("tga", "TARGA File");
	tga.addExtension("targa");
	// The DXF filter also accepts zip, matching the dxf-or-zip suffix test in pickNewImageFile and
	// in ImageEditor.resetTempBGImage.
	ExampleFileFilter dxf = new ExampleFileFilter("dxf", "AutoCAD DXF");
        dxf.addExtension("zip");
	fc.addChoosableFileFilter(dxf);
	fc.addChoosableFileFilter(gif);
	fc.addChoosableFileFilter(jpg);
	fc.addChoosableFileFilter(png);
	fc.addChoosableFileFilter(tga);
	fc.addChoosableFileFilter(tif);
	// Starts on the combined filter of all the types added above, with the accept-all filter still
	// offered.
	fc.setAllSupportedTypesFilterEnabled(true);
	fc.setAcceptAllFileFilterUsed(true);
	fc.setFileFilter(fc.getAllSupportedTypesFilter());
	d_imgFilename.setButtonCommand(new guiTFWithButton.BrowseFileCmd(
		d_imgFilename.getTextField(), fc));
	d_imgFilename.getTextField().addFocusListener(new FocusListener() {
		public void focusGained(FocusEvent e)
		{
		}
		public void focusLost(FocusEvent e)
		{
		    String filename = d_imgFilename.getTextField().getText();
		    File file = new File(filename);
		    // An existing path goes to pickNewImageFile, which ignores it if the editor already
		    // holds that file, so repeated focus changes do not reload the image.
		    if (file.exists()) {
			pickNewImageFile(filename);
		    } else {
			// The red border is wrapped around the current border only once. While d_imgError is
			// true, the outer border is this CompoundBorder, which pickNewImageFile unwraps.
			if (!d_imgError) {
			    d_imgError = true;
			    Border border = d_imgFilename.getTextField().getBorder();
			    d_imgFilename.getTextField().setBorder(
				BorderFactory.createCompoundBorder(
				    BorderFactory.createLineBorder(Color.RED),
				    border));
			}
			System.out.println("Image file not found: " + filename);
		    }
		}
	    });
	GridBagUtil.add(panel, d_imgFilename,
	    2, 1, 1, 1, 0, 11, 0, 0, 1, 1.0, 1.0, 17);

	d_imgFilenamePanel = panel;
	return panel;
    }

    /**
     * Builds steps 2 and 3 as two sub-panels stacked in one column. Their titles and descriptions
     * are kept in fields so showPanel can recolor them. The anchor, A and B buttons are the
     * editor's own tool-manager buttons, so enabling them here or in stepCompleted acts on the
     * same tools.
     */
    private guiPanel buildDialogPanel()
    {
	guiPanel panel = new guiPanel();
	panel.setLayout(new GridBagLayout());
	int locY = 1;

	d_anchorPanel = new guiPanel(new GridBagLayout());
	locY = 1;
	d_anchorTitle = new JLabel(Intl.__("2. Set Anchor Point:"));
	d_anchorTitle.setFont(new Font("Sans Serif", Font.BOLD, 11));
	GridBagUtil.add(d_anchorPanel, d_anchorTitle,
	    1, locY++, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0, 18);
	// The description quotes the anchor button's own text, so it stays in step with the label
	// ImageEditor gives that tool.
	d_anchorDesc = new MultiLineLabel(Intl.__("The Anchor Point is a reference point that determines where to place the image in the model.  To set it, make sure the button, \"") +
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAnchorTool()).getText() +
	    Intl.__(",\" is selected below, and click on the image at the desired anchor location.  Then enter the coordinates for the corresponding point in the model."));
	GridBagUtil.add(d_anchorPanel, d_anchorDesc,
	    1, locY++, 2, 1, 6, 11, 0, 0, 2, 1.0, 0.0, 18);
	GridBagUtil.add(d_anchorPanel,
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAnchorTool()),
	    1, locY++, 1, 1, 6, 12, 0, 0, 0, 0.0, 0.0, 17);
	// Anchor coordinates take any value, since no range is given. Each released key validates the
	// field, and a valid value reaches the editor through ModelValueField.validateData.
	d_modelX = new ModelValueField(0.0, null);
	d_modelX.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent evt)
		{
		    d_modelX.validateData(false, false);
		    d_imageEditor.getRenderComponent().repaint();
		}
	    });
	GridBagUtil.add(d_anchorPanel,
	    new ComponentPair(
		new JLabel(Intl.__("Model X") + " (" + d_lengthUnit + "):"), d_modelX, true),
	    1, locY++, 1, 1, 6, 12, 0, 0, 0, 1.0, 0.0, 18);
	d_modelY = new ModelValueField(0.0, null);
	d_modelY.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent evt)
		{
		    d_modelY.validateData(false, false);
		    d_imageEditor.getRenderComponent().repaint();
		}
	    });
	GridBagUtil.add(d_anchorPanel,
	    new ComponentPair(
		new JLabel(Intl.__("Model Y") + " (" + d_lengthUnit + "):"), d_modelY, true),
	    1, locY++, 1, 1, 6, 12, 0, 0, 0, 1.0, 0.0, 18);

	d_scalePanel = new guiPanel(new GridBagLayout());
	locY = 1;
	d_scaleTitle = new JLabel(Intl.__("3. Set Scale:"));
	d_scaleTitle.setFont(new Font("Sans Serif", Font.BOLD, 11));
	GridBagUtil.add(d_scalePanel, d_scaleTitle,
	    1, locY++, 1, 1, 11, 0, 0, 0);
	d_scaleDesc = new MultiLineLabel(Intl.__("The Scale determines how big the image will appear in the model.  To set the scale, find two points in the image that are a known distance apart, and use the buttons, \"Choose Point A\" and \"Choose Point B\" to set the two points.  Then specify their separation in model coordinates below."));
	GridBagUtil.add(d_scalePanel, d_scaleDesc,
	    1, locY++, 2, 1, 6, 11, 0, 0, 2, 1.0, 0.0, 18);

	guiPanel panel2 = new guiPanel(new GridBagLayout());
	d_cbUseAnchorPointForA = new JCheckBox(Intl.__("Use Anchor"));
	// Checking the box counts A as already set, because the anchor serves as A, and switches
	// straight to the B tool. Clearing it falls back to the anchor-set step, so the A button is
	// offered again.
	d_cbUseAnchorPointForA.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    if (d_cbUseAnchorPointForA.isSelected()) {
			stepCompleted(STEP_SCALE_POINTA_SET);
			d_imageEditor.getToolManager().setCurrentTool(d_imageEditor.getBPointTool());
			d_imageEditor.getRenderComponent().repaint();
		    } else {
			stepCompleted(STEP_ANCHOR_IMAGE_SET);
		    }
		}
	    });
	GridBagUtil.add(panel2,
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAPointTool()),
	    0, 0, 1, 1, 6, 0, 0, 0, 0, 0.0, 0.0, 17);
	GridBagUtil.add(panel2, d_cbUseAnchorPointForA,
	    1, 0, 1, 1, 6, 6, 0, 0, 0, 0.0, 0.0, 17);
	GridBagUtil.add(d_scalePanel, panel2,
	    1, locY++, 2, 1, 6, 12, 0, 0, 0, 0.0, 0.0, 18);
	GridBagUtil.add(d_scalePanel,
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()),
	    1, locY++, 1, 1, 6, 12, 0, 0, 0, 0.0, 0.0, 17);
	// The distance starts at 1 and its range is bounded below by zero; the editor divides by this
	// distance when it computes the scale.
	d_distAB = new ModelValueField(1.0, DoubleVR.above(0.0, false));
	d_distAB.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent evt)
		{
		    d_distAB.validateData(false, false);
		    d_imageEditor.getRenderComponent().repaint();
		}
	    });
        d_distAB.setHorizontalAlignment(SwingConstants.RIGHT);
	// locY is advanced only after the unit chooser is added, so the distance field and its unit
	// share one row.
	GridBagUtil.add(d_scalePanel,
	    new ComponentPair(new JLabel(Intl.__("Dist. A to B:")), d_distAB, true),
	    1, locY, 1, 1, 6, 12, 0, 0, 0, 1.0, 0.0, 18);
	GridBagUtil.add(d_scalePanel, d_lengthCB,
	    2, locY++, 1, 1, 6, 0, 0, 0, 0, 0.0, 0.0, 17);

	locY = 1;
	GridBagUtil.add(panel, d_anchorPanel,
	    1, locY++, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0, 18);
	GridBagUtil.add(panel, d_scalePanel,
	    1, locY++, 1, 1, 0, 0, 0, 0, 0, 1.0, 0.0, 18);
	GridBagUtil.add(panel, Box.createVerticalGlue(),
	    1, 99, 1, 1, 0, 0, 0, 0, 1, 1.0, 1.0, 18);

	return panel;
    }

    /**
     * Wraps the editor's toolbar, render view and status bar in a bordered panel and adds the
     * opacity row beneath it. The constructor creates the slider and field before calling this, so
     * they already exist here.
     */
    private guiPanel buildImagePanel()
    {
	d_imagePanel = new guiPanel(new BorderLayout());
	guiPanel panel = new guiPanel();
	panel.setLayout(new BorderLayout());
	panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	guiPanel panelEdit = new guiPanel(new BorderLayout());
	panelEdit.add(d_imageEditor.getEditToolbar(), BorderLayout.NORTH);
	panelEdit.add(d_imageEditor.getRenderComponent(), BorderLayout.CENTER);
	guiPanel panelStatus = new guiPanel(new BorderLayout());
	panelStatus.add(d_imageEditor.getStatusBar(), BorderLayout.SOUTH);
	panel.add(panelEdit, BorderLayout.CENTER);
	panel.add(panelStatus, BorderLayout.SOUTH);

	guiPanel panelBottom = new guiPanel(new GridBagLayout());
	int locX = 0;
	GridBagUtil.add(panelBottom, new guiLabel(Intl.__("Image Brightness (Opacity)") + ": "),
	    locX++, 0, 1, 1, 6, 6, 0, 6, 0, 0.0, 0.0, 17);
	GridBagUtil.add(panelBottom, d_opacitySlider,
	    locX++, 0, 1, 1, 6, 0, 0, 6, 2, 1.0, 0.0, 17);
	GridBagUtil.add(panelBottom, d_opacityField,
	    locX++, 0, 1, 1, 6, 0, 0, 6, 0, 0.0, 0.0, 17);
	GridBagUtil.add(panelBottom, new guiLabel("%"),
	    locX++, 0, 1, 1, 6, 0, 0, 6, 0, 0.0, 0.0, 17);

	d_imagePanel.add(panel, BorderLayout.CENTER);
	d_imagePanel.add(panelBottom, BorderLayout.SOUTH);

	return d_imagePanel;
    }

    protected void finalize() throws Throwable
    {
	super.finalize();
    }

    /**
     * Releases the transfer object acquired in the constructor and drops the editor.
     * pickNewImageFile returns early when the editor is null, so a late focus event after disposal
     * does nothing.
     */
    public void dispose()
    {
        d_igx.release();
	d_imageEditor = null;
        d_image = null;
	super.dispose();
    }

    public void paint(Graphics g)
    {
	super.paint(g);
	// Checked on every paint: if the render component cannot set up its resources, the modal run
	// is ended instead of showing a view that cannot render.
	if (!((RenderComponent) d_imageEditor.getRenderComponent()).
		initResources()) {
	    endModal(8);
	}
    }

    /**
     * Only a result other than OK disposes here. After OK, disposal is left to the caller. The size
     * is saved in both cases.
     */
    public int doModal()
    {
	loadPreferredSize("Dialog.size.x.bgImage", "Dialog.size.y.bgImage");
	int result = super.doModal();
	if (result != OK) {
	    dispose();
	}
	savePreferredSize("Dialog.size.x.bgImage", "Dialog.size.y.bgImage");
	return result;
    }

    /**
     * Moves the guided workflow on by enabling and focusing the controls of the next step.
     * STEP_ANCHOR_MODEL_SET, STEP_SCALE_DISTAB_SET and STEP_SCALE_DISTAB_UNIT_SET change nothing,
     * but extractExtraInfo still calls them so the full sequence runs. Completing point B is the
     * last step: it enables the distance entry, leaves step-by-step mode and enables dialog button
     * 1, which setImage keeps disabled while no image is given.
     */
    private void stepCompleted(int step)
    {
	switch (step) {
	case STEP_IMAGE_SPECIFIED :
	    showPanel(d_anchorPanel, true);
	    d_modelX.setEnabled(true);
	    d_modelY.setEnabled(true);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAnchorTool()).setEnabled(true);
	    d_modelX.requestFocus();
	    d_imageEditor.getToolManager().setCurrentTool(d_imageEditor.getAnchorTool());
	    break;
	case STEP_ANCHOR_IMAGE_SET :
	    showPanel(d_scalePanel, true);
	    d_cbUseAnchorPointForA.setEnabled(true);
	    // When the anchor stands in for A, A is skipped and B is offered next.
	    if (!d_cbUseAnchorPointForA.isSelected()) {
		d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAPointTool()).setEnabled(true);
		d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAPointTool()).requestFocus();
	    } else {
		d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()).setEnabled(true);
		d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()).requestFocus();
	    }
	    break;
	case STEP_ANCHOR_MODEL_SET :
	    break;
	case STEP_SCALE_POINTA_SET :
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()).setEnabled(true);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()).requestFocus();
	    break;
	case STEP_SCALE_POINTB_SET :
	    d_distAB.setEnabled(true);
	    d_lengthCB.setEnabled(true);
	    d_distAB.requestFocus();
	    d_stepByStepMode = false;
	    getButton(1).setEnabled(true);
	    break;
	case STEP_SCALE_DISTAB_SET :
	    break;
	case STEP_SCALE_DISTAB_UNIT_SET :
	    break;
	}
    }

    /**
     * Colors the active step's labels blue and the others black. Only enable=true is handled; a
     * false flag, or any other panel, leaves all colors as they were. The file step has no
     * description label, so only its title changes.
     */
    private void showPanel(guiPanel panel, boolean enable)
    {
	if (panel == d_imgFilenamePanel && enable) {
	    d_imgFilenameTitle.setForeground(Color.BLUE);
	    d_scaleTitle.setForeground(Color.BLACK);
	    d_scaleDesc.setForeground(Color.BLACK);
	    d_anchorTitle.setForeground(Color.BLACK);
	    d_anchorDesc.setForeground(Color.BLACK);
	} else if (panel == d_anchorPanel && enable) {
	    d_imgFilenameTitle.setForeground(Color.BLACK);
	    d_scaleTitle.setForeground(Color.BLACK);
	    d_scaleDesc.setForeground(Color.BLACK);
	    d_anchorTitle.setForeground(Color.BLUE);
	    d_anchorDesc.setForeground(Color.BLUE);
	} else if (panel == d_scalePanel && enable) {
	    d_imgFilenameTitle.setForeground(Color.BLACK);
	    d_scaleTitle.setForeground(Color.BLUE);
	    d_scaleDesc.setForeground(Color.BLUE);
	    d_anchorTitle.setForeground(Color.BLACK);
	    d_anchorDesc.setForeground(Color.BLACK);
	}
    }

    /**
     * After packing, the render component has its final size, so the camera is refit to show the
     * whole scene at that size.
     */
    public void pack()
    {
	super.pack();
	d_imageEditor.resetCamera();
    }

    public void setImage(ModelImage image)
    {
        setImage(image, true);
    }
    
    /**
     * A null image starts step-by-step mode: every control after the file chooser is disabled,
     * button 1 included, until stepCompleted unlocks them one by one. A non-null image enables
     * everything at once. load=false keeps the raster already in the editor; extractExtraInfo uses
     * it that way. Both branches then fill the fields through loadValues.
     */
    public void setImage(ModelImage image, boolean load)
    {
	d_image = image;

	if (image != null) {
            if (load) d_imageEditor.loadImage(image.getID());
	    d_stepByStepMode = false;
	} else {
            if (load) d_imageEditor.loadImage(null);
	    d_stepByStepMode = true;
	}
	if (d_stepByStepMode) {
	    d_modelX.setEnabled(false);
	    d_modelY.setEnabled(false);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAnchorTool()).setEnabled(false);
	    d_cbUseAnchorPointForA.setEnabled(false);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAPointTool()).setEnabled(false);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()).setEnabled(false);
	    d_distAB.setEnabled(false);
	    d_lengthCB.setEnabled(false);
	    showPanel(d_imgFilenamePanel, true);
	    getButton(1).setEnabled(false);
	} else {
	    d_modelX.setEnabled(true);
	    d_modelY.setEnabled(true);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAnchorTool()).setEnabled(true);
	    d_cbUseAnchorPointForA.setEnabled(true);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getAPointTool()).setEnabled(true);
	    d_imageEditor.getToolManager().getToolbarButton(d_imageEditor.getBPointTool()).setEnabled(true);
	    d_distAB.setEnabled(true);
	    d_lengthCB.setEnabled(true);
	    showPanel(d_imgFilenamePanel, true);
	    getButton(1).setEnabled(true);
	}
	loadValues(d_image);
    }

    /**
     * Asks for the DXF drawing's length unit. Cancel and Unknown both fall back to inches, so each
     * branch of the chain yields a unit. Options are compared as translated strings, so the first
     * matching option wins.
     */
    private static Unit promptLengthUnit(Component parent)
    {
	Unit lengthUnit = null;

	String title = Intl.__("DXF Unit Selection");
	String text = Intl.__("What is the length unit in this file?");
	String options[] = {
	    Intl.__("Unknown"),
	    Intl.__("Meters"),
	    Intl.__("Centimeters"),
	    Intl.__("Millimeters"),
	    Intl.__("Feet"),
	    Intl.__("Inches")
	};
	Object selection = JOptionPane.showInputDialog(parent, text, title,
	    JOptionPane.QUESTION_MESSAGE, null, options, Intl.__("Unknown"));
	if (selection == null) {
	    // user hit cancel, select inches
	    lengthUnit = NonSI.INCH;
	} else if (selection.equals(options[0])) {
	    lengthUnit = NonSI.INCH;
	} else if (selection.equals(options[1])) {
	    lengthUnit = SI.METER;
	} else if (selection.equals(options[2])) {
	    lengthUnit = SI.CENTI(SI.METER);
	} else if (selection.equals(options[3])) {
	    lengthUnit = SI.MILLI(SI.METER);
	} else if (selection.equals(options[4])) {
	    lengthUnit = NonSI.FOOT;
	} else if (selection.equals(options[5])) {
	    lengthUnit = NonSI.INCH;
	}

	return lengthUnit;
    }

    /**
     * Derives the placement of a freshly rasterized DXF so the user need not click any points.
     * Image point (0, 0) becomes the anchor and is tied to the drawing's minimum X and Y. A is
     * that same point and B lies at the raster's full width, with the drawing width as their
     * distance. Example: a raster 2000 units wide for a drawing 10 m wide gives 200 image units
     * per metre.
     */
    private void extractExtraInfo(BufferModelImage tempImage, Unit unit, Rectangle2D dxfBounds)
    {
	// Works on a clone, so the editor's temp image itself is not changed; only the values read
	// back through setImage reach the editor.
	BufferModelImage newImage = (BufferModelImage) tempImage.clone();

	Point2d anchorImage = new Point2d(
	    0.0,
	    0.0);
	UnitPoint2D anchorModel = new UnitPoint2D(
	    dxfBounds.getMinX(),
	    dxfBounds.getMinY(),
	    unit);
	newImage.setAnchorImage(anchorImage);
	newImage.setAnchorModel(anchorModel);
	// These step calls replay the guided sequence, so the same controls end up enabled as if the
	// user had clicked each point.
	stepCompleted(STEP_ANCHOR_IMAGE_SET);
	stepCompleted(STEP_ANCHOR_MODEL_SET);

	Point2d aImage = new Point2d(
	    0.0, 0.0);
	Point2d bImage = new Point2d(
	    newImage.getBaseImage().getWidth(), 0.0);
	UnitDouble distAB = new UnitDouble(
	    dxfBounds.getWidth(),
	    unit);
	newImage.setAImage(aImage);
	newImage.setBImage(bImage);
	newImage.setDistABModel(distAB);
	stepCompleted(STEP_SCALE_POINTA_SET);
	stepCompleted(STEP_SCALE_POINTB_SET);
	stepCompleted(STEP_SCALE_DISTAB_SET);
	stepCompleted(STEP_SCALE_DISTAB_UNIT_SET);
	d_stepByStepMode = false;

	// Passes load=false because the editor already holds this raster; reloading would drop the
	// temp image and its display. loadValues then pushes the derived points into the editor.
	// The previously edited image is kept so getImage can unregister its graphics.
	ModelImage previousImage = d_image;
	setImage(newImage, false);
	d_image = previousImage;

	// set visible region to whole image
	d_imageEditor.resetCamera();
    }

    /**
     * Loads a newly chosen file into the editor. Any error border is removed first, even when the
     * call then returns early. A DXF whose bounds could not be read leaves the workflow where it
     * was, since the editor has already shown the error. A readable DXF advances and is placed
     * automatically from the prompted unit; any other file advances to the anchor step for manual
     * placement.
     */
    private void pickNewImageFile(String file)
    {
	if (d_imgError) {
	    Border border = d_imgFilename.getTextField().getBorder();
	    d_imgFilename.getTextField().setBorder(
		((CompoundBorder) border).getInsideBorder());
	    d_imgError = false;
	}
	if (file == null || d_imageEditor == null) return;
	// getImageFilename returns an empty string when nothing is loaded, so any non-empty name
	// counts as new.
	if (!file.equals(d_imageEditor.getImageFilename())) {
	    System.out.println("Picked file: " + file);
	    d_imageEditor.loadImage(file);
	    // Detected by case-insensitive suffix, the same test the editor uses to pick the DXF
	    // loader.
	    boolean dxf = file.toLowerCase().endsWith("dxf") || file.toLowerCase().endsWith("zip");
	    boolean dxfBounds = d_imageEditor.getDXFBounds() != null;
	    if (dxf && dxfBounds) {
		stepCompleted(STEP_IMAGE_SPECIFIED);

		// prompt user for the DXF length unit
		Unit unit = promptLengthUnit(this);
		if (unit != null) {
		    extractExtraInfo((BufferModelImage) d_imageEditor.getTempImage(),
			unit,
			d_imageEditor.getDXFBounds());
		}
	    } else if (!dxf) {
		stepCompleted(STEP_IMAGE_SPECIFIED);
	    }
	    d_imageEditor.getRenderComponent().repaint();
	}
    }

    /**
     * Copies an image's placement into the fields and the editor, or resets both to defaults for
     * null. The anchor is shown in the application unit, while the distance keeps its stored unit
     * and selects it in the chooser. Opacity is truncated to a whole percentage, e.g. 0.755
     * becomes 75. The check box is derived, not stored: it is set whenever A equals the anchor
     * image point, so an A placed exactly on the anchor reopens as checked.
     */
    private void loadValues(ModelImage image)
    {
	if (image == null) {
	    d_imgFilename.getTextField().setText("");
	    d_modelX.setValue(0.0);
	    d_modelY.setValue(0.0);
	    d_distAB.setValue(1.0);
	    d_lengthCB.setSelectedItem(Geometry.GEOM_LENGTH_UNIT);
	    d_opacityField.setValue(100);
	    d_opacitySlider.setValue(100);
	    d_cbUseAnchorPointForA.setSelected(false);
	    d_imageEditor.reset();
	} else {
	    d_imgFilename.getTextField().setText(image.getID());
	    d_modelX.setValue(image.getAnchorModel().x.
		getValue(d_lengthUnit));
	    d_modelY.setValue(image.getAnchorModel().y.
		getValue(d_lengthUnit));
	    Unit du = image.getDistABModel().getUnit();
	    d_distAB.setValue(image.getDistABModel().getValue(du));
	    d_lengthCB.setSelectedItem(du);
	    int opacity = (int) (image.getOpacity() * 100);
	    d_opacityField.setValue(opacity);
	    d_opacitySlider.setValue(opacity);
	    boolean useAnchorPointForA =
		image.getAnchorImage().equals(image.getAImage());
	    d_cbUseAnchorPointForA.setSelected(useAnchorPointForA);

	    // update the background image editor
	    d_imageEditor.setAnchorModel(image.getAnchorModel());
	    d_imageEditor.setAnchorImage(image.getAnchorImage());
	    d_imageEditor.setAImage(image.getAImage());
	    d_imageEditor.setBImage(image.getBImage());
	    d_imageEditor.setDistABModel(image.getDistABModel());
	    d_imageEditor.setOpacity(image.getOpacity());
	    d_imageEditor.setUseAnchorForA(useAnchorPointForA);
	}
    }

    /**
     * Builds the result from the editor's current state. The graphics of the image given to
     * setImage are unregistered by ID first; createImage then registers the editor's display under
     * the new image's ID.
     */
    public ModelImage getImage()
    {
        if (d_image != null) {
            d_igx.unregisterGraphics(d_image.getID());
        }
	return d_imageEditor.createImage(d_igx);
    }

    private ModelImage d_image;
    /**
     * Workflow steps passed to stepCompleted, in the order the user meets them.
     */
    private final static int STEP_IMAGE_SPECIFIED = 0;
    private final static int STEP_ANCHOR_IMAGE_SET = 1;
    private final static int STEP_ANCHOR_MODEL_SET = 2;
    private final static int STEP_SCALE_POINTA_SET = 3;
    private final static int STEP_SCALE_POINTB_SET = 4;
    private final static int STEP_SCALE_DISTAB_SET = 5;
    private final static int STEP_SCALE_DISTAB_UNIT_SET = 6;
    /**
     * True while the guided workflow is still locking controls; setImage(null) sets it, and
     * placing point B or giving a non-null image clears it.
     */
    private boolean d_stepByStepMode = false;
    /**
     * Shared formatter for the coordinates in PointTool.getStatusMessage.
     */
    private static NumberFormat d_numFormat = NumberFormat.getNumberInstance();
    private final IRenderSurface d_parent;
    private guiPanel d_imgFilenamePanel;
    private guiTFWithButton d_imgFilename;
    /**
     * True while the filename field carries the red error border added when focus is lost.
     */
    private boolean d_imgError;
    private JLabel d_imgFilenameTitle;
    private guiPanel d_anchorPanel;
    private MultiLineLabel d_anchorDesc;
    private ModelValueField d_modelX;
    private ModelValueField d_modelY;
    private JLabel d_anchorTitle;
    private guiPanel d_scalePanel;
    private MultiLineLabel d_scaleDesc;
    private JCheckBox d_cbUseAnchorPointForA;
    private ModelValueField d_distAB;
    private JLabel d_scaleTitle;
    private ImageEditor d_imageEditor;
    private IntermediateGraphicsXfer d_igx;
    private guiPanel d_imagePanel;
    private JSlider d_opacitySlider;
    private guiIntField d_opacityField;
    private guiComboBox<Unit> d_lengthCB;
    private Unit d_lengthUnit;

    /*
     * Nested class. 
     */
    class ModelValueField extends guiDoubleField
    {
	public ModelValueField(double initval, DoubleVR rg)
	{
	    super(initval, rg);
	}

	/**
	 * Whichever of the three fields validates, a successful result pushes all of them: the anchor
	 * from X and Y in the application unit, and the distance in the chooser's unit. Example: X 2,
	 * Y 3 and a distance of 4 with feet selected give anchor (2, 3) and 4 ft. A failed validation
	 * pushes nothing, so the editor keeps the last valid values.
	 */
	public boolean validateData(boolean queue, boolean recheck)
	{
	    boolean result = super.validateData(queue, recheck);
	    if (result) {
		d_imageEditor.setAnchorModel(new UnitPoint2D(
		    d_modelX.getValue().doubleValue(), 
		    d_modelY.getValue().doubleValue(),
		    d_lengthUnit));
		d_imageEditor.setDistABModel(new UnitDouble(
		    d_distAB.getValue().doubleValue(),
		    d_lengthCB.getSelectedItem()));
	    }
	    return result;
	}
    }

    /*
     * Nested class. 
     */
    class ComponentPair extends guiPanel
    {
	/**
	 * Puts a label to the left of a field; the two branches differ only in the constraints given
	 * to the field.
	 */
	public ComponentPair(Component label, Component field, boolean rightward)
	{
	    super();

	    setLayout(new GridBagLayout());
	    if (rightward) {
		GridBagUtil.add(this, label,
		    1, 1, 1, 1, 0, 0, 0, 6, 3, 0.0, 1.0, 17);
		GridBagUtil.add(this, field,
		    2, 1, 1, 1, 0, 0, 0, 0, 3, 0.0, 1.0, 13);
	    } else {
		GridBagUtil.add(this, label,
		    1, 1, 1, 1, 0, 0, 0, 6, 3, 0.0, 1.0, 17);
		GridBagUtil.add(this, field,
		    2, 1, 1, 1, 0, 0, 0, 0, 1, 1.0, 1.0, 17);
	    }
	}
    }

    /**
     * Owns the loaded background image and an orthographic view of it with pan and zoom tools and
     * three point tools. Clicked image points live in the tools, while the anchor's model position
     * and the A–B distance live in fields; getModelToImageTransform combines them. The origin
     * marker shows where model (0, 0) falls on the image, and createImage packages the state as a
     * new ModelImage.
     */
    public static class ImageEditor implements ColorChangedListener
    {
	private final theSceneLayout d_layout = new theSceneLayout();
	private final AxesScene d_axes = new AxesScene();
	private final ModelScene d_mainScene = new ModelScene();
	private final RenderComponent d_renderComp;
	private final View d_mainView;
	private final ToolLayer d_toolLayer = new ToolLayer();
	private final Origin d_origin = new Origin(new Point3d(0, 0, 0));
	private final OrthoCamera d_camera;
	private final TextRenderer d_textRenderer;
	private final EltaBexColors d_colors;

	// tools
	private final ToolManager d_tools;
	private final AnchorTool d_anchorTool;
	private final APointTool d_aPointTool;
	private final BPointTool d_bPointTool;
	private final DragTool d_dragTool;
	private final ZoomTool d_zoomTool;
	private final ZoomBoxTool d_zoomBoxTool;
	private final ToolDisplay d_toolDisplay;

	private final JToolBar d_editToolbar;

	private final guiStatusBar d_statusBar;
	private final guiStatusMessage d_statusMessage;
	private final ResetAction d_resetAction = new ResetAction();

	private ModelImage d_tempImage;
	private ModelImageDisplay d_tempImageDisplay;
	/**
	 * Kept so that images loaded later start with the current opacity.
	 */
	private float d_opacity = 1.0f;
	/**
	 * Null until the first setAnchorModel. getModelToImageTransform dereferences it, so it must be
	 * set before anything recomputes the origin.
	 */
	private UnitPoint2D d_anchorModel;
	private UnitDouble d_distABModel = new UnitDouble(0, SI.METER);
	private boolean d_useAnchorForA;
	private EditPointSetListener d_editPointSetListener;

	// flags indicating completion of necessary steps
	private boolean d_anchorSet = false;
	private boolean d_aSet = false;
	private boolean d_bSet = false;

	/**
	 * Bounds of the last DXF read. Each loadImage clears it, and it is set again only when the DXF
	 * parses, which is how pickNewImageFile detects a failed DXF.
	 */
	private Rectangle2D d_dxfBounds;

	public ImageEditor(EltaBexColors colors, IRenderSurface parent)
	{
	    d_colors = colors;

	    // render component and view
	    d_renderComp = new RenderComponent(parent);
	    d_mainView = new View(d_renderComp, d_mainScene);
	    d_renderComp.setLayout(d_layout);

	    // scene drawing properties and camera
	    d_mainScene.getDrawProps().setLightingEnabled(false);
	    d_mainScene.forceImmediate(true);
	    // Looks from z = 1 toward the origin with y up, so the image plane z = 0 is seen face-on.
	    d_camera = new OrthoCamera(
		new Point3d(0, 0, 1), new Point3d(0, 0, 0),
		new Vector3d(0, 1, 0), 0.0, 2.0, 10.0);

	    // text renderer
	    d_textRenderer = new TextRenderer();
	    d_textRenderer.setFontSize(12);
	    d_textRenderer.setCamera(d_camera);
	    d_textRenderer.setPadding(new int[] {4, 4, 4, 4});

	    // status bar
	    d_statusBar = new guiStatusBar();
	    d_statusBar.setLabelBorder(guiStatusBar.BEVEL_BORDER);
	    d_statusMessage = new guiStatusMessage();
	    d_statusBar.setStatusMessage(d_statusMessage);

	    // set up tools
	    d_tools = new ToolManager(d_renderComp);
	    d_anchorTool = new AnchorTool(d_renderComp, d_colors);
	    d_tools.addTool(d_anchorTool, Intl.__("Choose Anchor Point"), "Set the Anchor Point", null);
	    d_aPointTool = new APointTool(d_renderComp, d_colors);
	    d_tools.addTool(d_aPointTool, Intl.__("Choose Point A"), "Set Point A", null);
	    d_bPointTool = new BPointTool(d_renderComp, d_colors);
	    d_tools.addTool(d_bPointTool, Intl.__("Choose Point B"), "Set Point B", null);

	    d_dragTool = new DragTool(d_renderComp, null, d_colors, d_statusMessage);
	    d_tools.addTool(
		d_dragTool, "Drag", Intl.__("Pan View"),
		new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/drag16.gif")));
	    d_zoomTool = new ZoomTool(d_renderComp, null, d_colors, d_statusMessage);
	    d_tools.addTool(
		d_zoomTool, "Zoom", Intl.__("Zoom"),
		new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/Zoom16.gif")));
	    d_zoomBoxTool = new ZoomBoxTool(d_renderComp, null, d_colors, d_statusMessage);
	    d_tools.addTool(
		d_zoomBoxTool, "Zoom Box", Intl.__("Zoom Box"),
		new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/zoombox16.gif")));
	    // On every tool change, the new tool is bound to the view and the tool layer.
	    d_tools.addToolChangeListener(new ToolManager.ToolChangeListener() {
		    public void toolWillChanged(Tool oldTool, Tool tool)
		    {
			updateCurrentTool();
		    }
		});
	    d_toolDisplay = new ToolDisplay();

	    // Panning is the starting tool; the dialog switches to the anchor tool once an image is
	    // chosen.
	    d_tools.setCurrentTool(d_dragTool);

	    // add layers to the render surface
	    d_layout.addLayer(d_mainScene, true);
	    d_layout.addLayer(d_toolDisplay, true);
	    d_layout.addLayer(d_axes, true);
	    d_layout.addLayer(d_toolLayer, false);

	    // configure the camera
	    setCamera(d_camera);

	    // add origin
	    d_mainScene.addRenderableObjects(Arrays.asList(new Origin[] {d_origin}));

	    // create toolbars
	    d_editToolbar = createEditToolbar();

	    // colors
	    updateColors();
	}

	public Rectangle2D getDXFBounds()
	{
	    return d_dxfBounds;
	}

	public ModelImage getTempImage()
	{
	    return d_tempImage;
	}

	/**
	 * Constructs the toolbar for edit mode operations.
	 */
	private JToolBar createEditToolbar()
	{
	    // Holds only the view tools and reset; the anchor, A and B buttons are placed in the
	    // dialog's step panels instead.
	    JToolBar bar = new JToolBar();
	    bar.add(d_tools.getToolbarButton(d_dragTool));
	    bar.add(d_tools.getToolbarButton(d_zoomTool));
	    bar.add(d_tools.getToolbarButton(d_zoomBoxTool));
	    bar.add(d_resetAction);

	    Utils.noToolBarFocus(bar);
	    bar.setMinimumSize(new Dimension(0, 0));
	    return bar;
	}

	protected void finalize() throws Throwable
	{
	    System.out.println("finalizing image editor");
	    System.out.flush();
	    super.finalize();
	}

	// -----------------------------------------------------------------------
	// ColorChangedListener implementation
	// -----------------------------------------------------------------------

	public void colorChanged(ColorChangedEvent e)
	{
	    updateColors();
	    d_renderComp.repaint();
	}

	public void updateColors()
	{
	    Color bgTemp = d_colors.getColor(EltaBexColors.BACKGROUND_COLOR);
	    d_mainScene.getBackground().setColor(bgTemp);

	    // axes scene
	    float arr[] = bgTemp.getComponents(new float[4]);
	    // The axes background is the scene background at 90 % alpha.
	    d_axes.setBackgroundColor(new Color(arr[0], arr[1], arr[2], 0.9f));
	    d_axes.setAxisColor(d_colors.getColor(EltaBexColors.AXIS_COLOR));
	    d_axes.setBoxColor(d_colors.getColor(EltaBexColors.AXIS_BOX_COLOR));
	    d_axes.setTextColor(d_colors.getColor(EltaBexColors.AXIS_TEXT_COLOR));

	    // origin
	    d_origin.setColor(d_colors.getColor(EltaBexColors.ORIGIN2D_COLOR));
	}

	/**
	 * Replaces the current image. Passing null clears it, and passing null while nothing is loaded
	 * returns at once. The old display leaves the scene before the new one is built, and the
	 * camera is then refit. If a DXF fails to parse, d_tempImage stays null and no display is
	 * added.
	 */
	public void loadImage(String filename)
	{
	    if (d_tempImage == null && filename == null) {
		return;
	    }
	    d_dxfBounds = null;

	    // get rid of any existing image display
	    if (d_tempImageDisplay != null) {
		d_mainScene.removeRenderableObjects(
		    Arrays.asList(new ModelImageDisplay[] {d_tempImageDisplay}));
		d_tempImageDisplay = null;
	    }
	    d_tempImage = null;

	    // add an image display for the specified image
	    if (filename != null) {
		resetTempBGImage(filename);
		// Each image kind has its own display class; an image of neither kind gets no display.
		if (d_tempImage instanceof FileModelImage) {
		    d_tempImageDisplay =
			new FileModelImageDisplay((FileModelImage) d_tempImage);
		} else if (d_tempImage instanceof BufferModelImage) {
		    d_tempImageDisplay =
			new BufferModelImageDisplay((BufferModelImage) d_tempImage);
		}
		if (d_tempImageDisplay != null) {
		    d_mainScene.addRenderableObjects(
			Arrays.asList(new ModelImageDisplay[] {d_tempImageDisplay}));
		}
		resetCamera();
	    }
	}

	private void resetTempBGImage(String filename)
	{
	    if (filename.toLowerCase().endsWith("dxf") || filename.toLowerCase().endsWith("zip")) {
		resetTempBGImageDXF(filename);
	    } else {
		Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
		// Raster defaults: image point (0, 0) is tied to model (0, 0), and A at (0, 0) and B at
		// (1, 0) are 1 unit apart. This gives one image unit per model unit until the user places
		// points.
		d_tempImage = new FileModelImage(filename,
		    new Point2d(0.0, 0.0),
		    new UnitPoint2D(0.0, 0.0, lengthUnit),
		    new Point2d(0.0, 0.0),
		    new Point2d(1.0, 0.0),
		    new UnitDouble(1.0, lengthUnit),
		    new UnitDouble(0.0, lengthUnit),
		    d_opacity);
	    }
	}

	private void resetTempBGImageDXF(final String filename)
	{
	    DxfImageProvider2D dxfProv;

	    try {
		// On a parse error, the message is shown over the render view, and d_tempImage and
		// d_dxfBounds stay null; callers treat this as the failure signal.
		dxfProv = new DxfImageProvider2D(filename);
		d_dxfBounds = dxfProv.getBounds();
	    } catch (DxfException e) {
		String title = Intl.__("DXF Error");
		String message = e.getMessage();
		JOptionPane.showMessageDialog(d_renderComp,
		    message, title, JOptionPane.ERROR_MESSAGE);
		d_tempImage = null;
		return;
	    }

	    final DxfImageProvider2D dxfProv2 = dxfProv;
	    // The Creator rasterizes the drawing in black at a resolution derived from its bounds, and
	    // is handed to ImageManager together with the filename. The provider is copied to a final
	    // local so the anonymous class can capture it.
	    Image img = ImageManager.getImage(
		filename, new ImageManager.Creator() {
		    public Image create(String filename) {
			float res = ImageUtil.getPreferredRes(d_dxfBounds);
			return Image.fromBufferedImage(filename,
			    ImageUtil.toImage(dxfProv2, Color.BLACK, res));
		    }
		});

	    // dxf images start with origin at 0, 0
	    d_tempImage = new BufferModelImage(filename,
		img,
		new Point2d(0.0, 0.0),
		new UnitPoint2D(0.0, 0.0, Geometry.GEOM_LENGTH_UNIT),
		new Point2d(0.0, 0.0),
		new Point2d(1.0, 0.0),
		new UnitDouble(1.0, Geometry.GEOM_LENGTH_UNIT),
		new UnitDouble(0.0, Geometry.GEOM_LENGTH_UNIT),
		d_opacity);
	}

	public String getImageFilename()
	{
	    return (d_tempImage != null) ? d_tempImage.getID() : "";
	}

	/**
	 * Restores a blank placement. The point setters mark their flags as set, so the flags are
	 * cleared only after them. The anchor model is set first because setDistABModel and
	 * setUseAnchorForA recompute the origin from it.
	 */
	public void reset()
	{
	    setAnchorModel(new UnitPoint2D(0.0, 0.0, SI.METER));
	    setAnchorImage(new Point2d(0.0, 0.0));
	    setAImage(new Point2d(0.0, 0.0));
	    setBImage(new Point2d(0.0, 0.0));
	    setDistABModel(new UnitDouble(1.0, SI.METER));
	    setOpacity(1.0f);
	    setUseAnchorForA(false);
	    d_anchorSet = d_aSet = d_bSet = false;
	    d_toolDisplay.update();
	}

	public void setOpacity(float value)
	{
	    d_opacity = value;
	    if (d_tempImage != null) {
		d_tempImage.setOpacity(value);
		d_tempImageDisplay.update();
	    }
	}

	/**
	 * The anchor tool is marked dirty as well, because its label includes the model coordinates
	 * (see AnchorTool.toString).
	 */
	public void setAnchorModel(UnitPoint2D point)
	{
	    d_anchorModel = point;
	    updateOrigin();
	    d_anchorTool.markNativeDirty();
	    d_toolDisplay.update();
	}

	public void setAnchorImage(Point2d point)
	{
	    d_anchorTool.setPoint(point);
	    d_anchorSet = true;
	    d_toolDisplay.update();
	}

	public void setAImage(Point2d point)
	{
	    d_aPointTool.setPoint(point);
	    d_aSet = true;
	    d_toolDisplay.update();
	}

	public void setBImage(Point2d point)
	{
	    d_bPointTool.setPoint(point);
	    d_bSet = true;
	    d_toolDisplay.update();
	}

	public void setDistABModel(UnitDouble dist)
	{
	    d_distABModel = dist;
	    updateOrigin();
	    d_toolDisplay.update();
	}

	public void setUseAnchorForA(boolean useAnchorForA)
	{
	    d_useAnchorForA = useAnchorForA;
	    // The A tool is disabled while the anchor stands in for A; the scale is then measured from
	    // the anchor point.
	    d_tools.getToolAction(d_aPointTool).setEnabled(!useAnchorForA);

	    updateOrigin();
	    d_toolDisplay.update();
	}

	/**
	 * Builds a new image of the same kind as the loaded one from the tool points, the anchor
	 * model, the distance and the opacity, keeping the loaded image's z location. A is the anchor
	 * point when the anchor stands in for it. Returns null if the loaded image is neither kind.
	 * When igx is given, the current display is registered with it under the image ID.
	 */
	public ModelImage createImage(IntermediateGraphicsXfer igx)
	{
            if (igx != null) {
                igx.registerGraphics(d_tempImage.getID(), d_tempImageDisplay);
            }
	    Point2d aPoint = (d_useAnchorForA) ?
		d_anchorTool.getPoint() : d_aPointTool.getPoint();
	    ModelImage image = null;
	    if (d_tempImage instanceof FileModelImage) {
		image = new FileModelImage(d_tempImage.getID(),
		    d_anchorTool.getPoint(), d_anchorModel,
		    aPoint, d_bPointTool.getPoint(),
		    d_distABModel, d_tempImage.getZLocationModel(),
		    d_opacity);
	    } else if (d_tempImage instanceof BufferModelImage) {
		image = new BufferModelImage(d_tempImage.getID(),
		    ((BufferModelImage) d_tempImage).getBaseImage(),
		    d_anchorTool.getPoint(), d_anchorModel,
		    aPoint, d_bPointTool.getPoint(),
		    d_distABModel, d_tempImage.getZLocationModel(),
		    d_opacity);
	    }

	    return image;
	}

	public void setEditPointSetListener(EditPointSetListener listener)
	{
	    d_editPointSetListener = listener;
	}

	public Component getRenderComponent()
	{
	    return d_renderComp;
	}

	public ToolManager getToolManager()
	{
	    return d_tools;
	}

	public guiStatusBar getStatusBar()
	{
	    return d_statusBar;
	}

	public JToolBar getEditToolbar()
	{
	    return d_editToolbar;
	}

	public AnchorTool getAnchorTool()
	{
	    return d_anchorTool;
	}

	public APointTool getAPointTool()
	{
	    return d_aPointTool;
	}

	public BPointTool getBPointTool()
	{
	    return d_bPointTool;
	}

	/**
	 * Moves the origin marker to where model (0, 0) falls in image space; called after changes to
	 * the anchor model, the distance, the anchor-for-A choice and each point tool's point.
	 */
	private void updateOrigin()
	{
	    Point2d modelOrigin = modelToImage(new Point3d(0, 0, 0));
	    d_origin.setLocation(new Point3d(modelOrigin.x, modelOrigin.y, 0));
	}

	public Point2d modelToImage(Point3d model)
	{
	    AffineTransform modelToImage = getModelToImageTransform();
	    Point2D.Double src = new Point2D.Double(model.x, model.y);
	    Point2D.Double dst = new Point2D.Double();
	    modelToImage.transform(src, dst);
	    return new Point2d(dst.getX(), dst.getY());
	}

	/**
	 * Maps model to image as image = anchorImage + scale × (model − anchorModel), with model
	 * values in the geometry length unit. Example: anchor image (100, 50), anchor model (2, 3) and
	 * scale 50 send model (0, 0) to (100 − 100, 50 − 150) = (0, −100). The transforms compose
	 * right to left, so the last translate is applied to the point first.
	 */
	public AffineTransform getModelToImageTransform()
	{
	    UnitDouble modelToImageScale = getModelToImageScale();
	    Unit lengthUnit = Geometry.GEOM_LENGTH_UNIT;
	    double scale = modelToImageScale.getValue(lengthUnit);
	    AffineTransform modelToImage = new AffineTransform();
	    modelToImage.translate(
		d_anchorTool.getPoint().x,
		d_anchorTool.getPoint().y);
	    modelToImage.scale(scale, scale);
	    modelToImage.translate(
		-d_anchorModel.x.getValue(lengthUnit),
		-d_anchorModel.y.getValue(lengthUnit));
	    return modelToImage;
	}

	/**
	 * Scale is the image-space distance from A to B divided by the entered A–B distance, converted
	 * to the geometry length unit. Example: A (0, 0), B (200, 0), distance 4 gives 50 image units per
	 * model unit. When the anchor stands in for A, the anchor's image point is measured instead.
	 * Coincident A and B give a ratio of zero.
	 */
	public UnitDouble getModelToImageScale()
	{
	    Point2d aPoint = (d_useAnchorForA) ?
		d_anchorTool.getPoint() : d_aPointTool.getPoint();
	    double distAB = aPoint.distance(d_bPointTool.getPoint());
	    return new UnitDouble(distAB /
		d_distABModel.getValue(Geometry.GEOM_LENGTH_UNIT), Geometry.GEOM_LENGTH_UNIT);
	}

	/**
	 * Sets the camera.
	 *
	 * @param camera A <code>Camera</code> instance.
	 */
	public void setCamera(Camera camera)
	{
	    // The origin marker and the axes follow the scene camera, and the current tool is rebound
	    // to the view.
	    d_mainScene.setCamera(camera);
	    d_origin.setBaseCamera(d_mainScene.getCamera());
	    d_axes.setBaseCamera(d_mainScene.getCamera());
	    updateCurrentTool();
	}

	/**
	 * Resets the camera to show the entire scene.
	 *
	 */
	public void resetCamera()
	{
	    // Fits the camera to the bounds of every layer at the component's current size. Before
	    // layout that size can be zero, which is why pack calls this again.
	    Camera cam = d_mainScene.getCamera();
	    BoundsCalculator bbc = new BoundsCalculator();
	    bbc.add(d_layout);
	    cam.reset(bbc.getBounds().ensureValidSize(5),
		d_renderComp.getWidth(),
		d_renderComp.getHeight());
	}

	private void updateCurrentTool()
	{
	    // Only cursor tools need the view and the tool layer; other tools are left as they are.
	    Tool tool = d_tools.getCurrentTool();
	    if (tool instanceof CursorTool) {
		CursorTool ctool = (CursorTool) tool;
		ctool.setView(d_mainView);
		d_toolLayer.setActiveTool(ctool);
	    }
	}

	/*
	 * Natively mirrored layer that draws the anchor, A and B points.
	 */
	private class ToolDisplay extends ANativelyMirrored implements ILayer
	{
	    public ToolDisplay()
	    {
		nativeConstructed(ToolDisplay.class);
	    }

	    /**
	     * Writes, in this order: the camera, the text renderer, the three tools, the anchor, A and
	     * B image points, the four flags, and the distance as text.
	     */
	    public void writeNativeData(INativeStream strm)
	    {
		strm.writeBoolean(true);
		strm.write(d_mainScene.getCamera());
		strm.write(d_textRenderer);
		strm.write(d_anchorTool, d_aPointTool, d_bPointTool);

		Point2d anchor = d_anchorTool.getPoint();
		strm.writeDoubles(anchor.x, anchor.y);

		Point2d a = d_aPointTool.getPoint();
		Point2d b = d_bPointTool.getPoint();
		strm.writeDoubles(a.x, a.y);
		strm.writeDoubles(b.x, b.y);

		strm.writeBooleans(d_useAnchorForA, d_anchorSet, d_aSet, d_bSet);
		strm.writeString(d_distABModel.toString());
	    }

	    public Class resolveNativeClass()
	    {
		return ToolDisplay.class;
	    }

	    /**
	     * Called by the editor's setters and by the point tools after a point, flag or distance
	     * changes.
	     */
	    public void update()
	    {
		markNativeDirty();
	    }
	}

	/**
	 * Base for the anchor, A and B tools. A press places the point at the pressed position,
	 * dragging moves it, and the release reports the point with the tool's edit code to the
	 * listener. Subclasses override updatePoint to set their flag or to reject a position.
	 */
	private class PointTool extends CursorTool
	{
	    private Point2d d_point = new Point2d(0.0, 0.0);
	    private int d_editEvent;
	    private String d_text = "";

	    public PointTool(Component comp, ColorMgr colors, int editEvent, String text)
	    {
		super(comp, null, colors, d_statusMessage);
		d_editEvent = editEvent;
		d_text = text;
		nativeConstructed(PointTool.class);
	    }

	    public Point2d getPoint()
	    {
		return d_point;
	    }
	    
	    public void setPoint(Point2d point)
	    {
		d_point = point;
		markNativeDirty();
	    }

	    /**
	     * The label that writeNativeData sends for this point.
	     */
	    public String toString()
	    {
		return d_text;
	    }

	    public boolean shouldSnap()
	    {
		return false;
	    }

	    public void mousePressed(MouseEvent event)
	    {
		super.mousePressed(event);
		updatePoint(getP0());
		getView().getSurface().repaint();
	    }

	    public void mouseDragged(MouseEvent e)
	    {
		super.mouseDragged(e, false);
		updatePoint(getP1());
		getView().getSurface().repaint();
	    }
	    
	    public void mouseReleased(MouseEvent e)
	    {
		super.mouseReleased(e, false);
		// The listener is called even when a subclass rejected the last position, so the dialog
		// can advance with the previous point still in place.
		if (d_editPointSetListener != null) {
		    d_editPointSetListener.editPointSet(d_editEvent, getPoint());
		}
	    }

	    private void updatePoint(Point3d pt)
	    {
		updatePoint(new Point2d(pt.x, pt.y));
	    }

	    /**
	     * Keeps the origin marker and the overlay in step with the new point.
	     */
	    protected void updatePoint(Point2d point)
	    {
		setPoint(point);
		updateOrigin();
		d_toolDisplay.update();
	    }

	    protected String getStatusMessage()
	    {
		return Intl.__("Image Position") + ": (" + d_numFormat.format(getP1().x) +
		    "," + d_numFormat.format(getP1().y) + ")";
	    }

	    public void writeNativeData(INativeStream strm)
	    {
		super.writeNativeData(strm);
		strm.writeDoubles(d_point.x, d_point.y);
		strm.writeString(toString());
		strm.write(d_mainScene.getCamera());
		strm.write(d_textRenderer);
	    }

	    public Class resolveNativeClass()
	    {
		return PointTool.class;
	    }
	}

	private class AnchorTool extends PointTool
	{
	    public AnchorTool(Component comp, ColorMgr colors)
	    {
		super(comp, colors, EditPointSetListener.EDIT_POINT_ANCHOR, Intl.__("Anchor"));
	    }

	    /**
	     * The flag is set before the point, so the overlay update in the base class already sees
	     * it.
	     */
	    protected void updatePoint(Point2d point)
	    {
		d_anchorSet = true;
		super.updatePoint(point);
	    }

	    /**
	     * Appends the model coordinates once an anchor model is known.
	     */
	    public String toString()
	    {
		if (d_anchorModel != null) {
		    return super.toString() + " " + d_anchorModel.toString();
		}
		return super.toString();
	    }
	}

	private class APointTool extends PointTool
	{
	    public APointTool(Component comp, ColorMgr colors)
	    {
		super(comp, colors, EditPointSetListener.EDIT_POINT_A, "A");
	    }

	    /**
	     * A point equal to B is ignored, leaving A and its flag unchanged, because coincident A
	     * and B would give a zero image distance.
	     */
	    protected void updatePoint(Point2d point)
	    {
		if (point.equals(d_bPointTool.getPoint())) {
		    // setting A and B to the same location causes an
		    // undefined scale factor
		} else {
		    d_aSet = true;
		    super.updatePoint(point);
		}
	    }

	    protected String getStatusMessage()
	    {
		// Warns only once both ends of the scale line are placed; whether the anchor or A counts
		// as the first end follows the check box.
		if ((d_useAnchorForA && d_anchorSet && d_bSet) ||
		    (!d_useAnchorForA && d_aSet && d_bSet)) {
		    if (getPoint().equals(d_bPointTool.getPoint())) {
			return Intl.__("Setting A and B to the same location causes an undefined scale factor.");
		    } else {
			return super.getStatusMessage();
		    }
		} else {
		    return super.getStatusMessage();
		}
	    }
	}

	private class BPointTool extends PointTool
	{
	    public BPointTool(Component comp, ColorMgr colors)
	    {
		super(comp, colors, EditPointSetListener.EDIT_POINT_B, "B");
	    }

	    /**
	     * Unlike A, B is accepted even on top of A; the status message then warns about it.
	     */
	    protected void updatePoint(Point2d point)
	    {
		if (point.equals(d_aPointTool.getPoint())) {
		    // setting A and B to the same location causes an
		    // undefined scale factor
		}
		d_bSet = true;
		super.updatePoint(point);
	    }

	    protected String getStatusMessage()
	    {
		if ((d_useAnchorForA && d_anchorSet && d_bSet) ||
		    (!d_useAnchorForA && d_aSet && d_bSet)) {
		    if (getPoint().equals(d_aPointTool.getPoint())) {
			return Intl.__("Setting A and B to the same location causes an undefined scale factor.");
		    } else {
			return super.getStatusMessage();
		    }
		} else {
		    return super.getStatusMessage();
		}
	    }
	}

	/**
	 * The <b>ResetAction</b> class provides an action that displays the
	 * entire scene.
	 */
	private class ResetAction extends guiAction
	{
	    public ResetAction()
	    {
		super(Intl.__("Reset View"), new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/ZoomFit16.gif")));
		putValue(Action.SHORT_DESCRIPTION, Intl.__("Reset View"));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('r'));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('R'));
	    }

	    /**
	     * Refits the camera to the whole scene and repaints.
	     */
	    public void actionPerformed(ActionEvent event)
	    {
		resetCamera();
		d_renderComp.repaint();
	    }
	}

	/**
	 * Codes the dialog constructor's switch maps to steps: anchor, then A, then B.
	 */
	public interface EditPointSetListener
	{
	    public final static int EDIT_POINT_ANCHOR = 0;
	    public final static int EDIT_POINT_A = 1;
	    public final static int EDIT_POINT_B = 2;

	    /**
	     * Called on mouse release with the tool's code and its current point.
	     */
	    public void editPointSet(int editEvent, Point2d point);
	}
    }
}
