/*
 * Builds and runs a dialog that creates or edits slabs, each a triangle given by three points plus
 * a thickness. The constructor lays out the description, group, surface and colour rows, then the
 * option checkboxes, warning and texture origin through addExtraOptionsComponents, then the point
 * grid, with activation events on a second tab, and finally calls loadValues. In ADD mode the
 * fields keep their defaults; otherwise the statically imported load and save helpers read and
 * write every slab in the collection, with SlabPointField and SlabThicknessField converting
 * vertices and thickness to and from the current length unit. saveValues writes all fields while
 * the mediator's updates are paused, and in ADD mode it then adds the first slab to the chosen
 * group through a select task.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;
import static eltabex.gui.geom.FDSDialogsUtil.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.AbstractFDSObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.Slab;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ActivationPanel;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

/**
 * Dialog box for creating and editing triangles.
 */
public class SlabDialog extends guiDialog{
    /**
     * Collection handed to loadValues at the end of the constructor; saveValues takes its own
     * collection argument and does not read this field.
     */
    private final Collection<? extends Slab> d_slabs;
    private final PyroMod d_mediator;
    private final SurfaceManager d_surfMgr;
    /**
     * Either ADD or EDIT; loadValues treats any value other than ADD as an edit, but only EDIT
     * relaxes the empty-field rule in the constructor.
     */
    private final int d_iType;

    /**
      * List of FDS Groups
      */
    private final FDSCompositeComboBox d_ccbGroups;

    /**
      * Description
      */
    private final guiTextField d_tfDescription;

    /**
      * Location of triangle points fields
      */
    private final guiDoubleField d_dfX1;
    private final guiDoubleField d_dfY1;
    private final guiDoubleField d_dfZ1;
    private final guiDoubleField d_dfX2;
    private final guiDoubleField d_dfY2;
    private final guiDoubleField d_dfZ2;
    private final guiDoubleField d_dfX3;
    private final guiDoubleField d_dfY3;
    private final guiDoubleField d_dfZ3;

    /**
      * Thickness field
      */
    private final guiDoubleField d_dfThick;

    /**
      * Surface associated with the triangle
      */
    private final SurfaceComboBox d_cbSurfaces;

    /**
      * Color when rendered
      */
    private final ColorButton d_cbColor = new ColorButton();

    /**
      * Tells us if we should use the user-specified color
      */
    private final guiMultiStateCheckBox d_cbSpecifyColor = new guiMultiStateCheckBox(__("Specify Color"), false);

    /**
      * Smoothing
      */
    private final guiMultiStateCheckBox d_cbSmooth = new guiMultiStateCheckBox(__("Smooth"), false);

    /**
      * "Thicken"
      */
    private final guiMultiStateCheckBox d_cbThicken = new guiMultiStateCheckBox(__("Thicken"), false);

    /**
      * "Permit Holes"
      */
    private final guiMultiStateCheckBox d_cbPermitHoles = new guiMultiStateCheckBox(__("Permit Holes"), true);
    /**
     * Placed in the top panel by addExtraOptionsComponents, filled by loadTextureOrigin when
     * editing and read back by saveTexOrigin on every save.
     */
    private final TexOriginPanel d_texOrigin = new TexOriginPanel();

    /**
      * Time / Heat Detector activation events
      */
    private final ActivationPanel d_eventPanel;
    /**
     * Shown only while Smooth is checked and the selected surface burns away; updateWarningVis
     * recomputes this, and it must be assigned before addExtraOptionsComponents runs because that
     * method adds it to the layout.
     */
    private final MultiLineLabel d_smoothBurnAwayWarning;

    /// Constants
    public static final int ADD = 0;
    /**
     * Values accepted for the iType constructor argument and compared against d_iType.
     */
    public static final int EDIT = 1;

    /**
      * Length unit of the current unit system
      */
    private final Unit d_uLength;

    /**
      * Strings for open/closed
      */
    private final String OPEN = __("Open");
    private final String CLOSE = __("Close");
    private final String CREATE = __("Create");
    private final String REMOVE = __("Remove");
    private final String OPENS = __("Opens");
    private final String CLOSES = __("Closes");
    private final String CREATES = __("Creates");
    private final String REMOVES = __("Removes");

    /**
      * Constants
      */
    private static final int X_MIN = 0;
    private static final int X_MAX = 1;
    private static final int Y_MIN = 2;
    private static final int Y_MAX = 3;
    private static final int Z_MIN = 4;
    private static final int Z_MAX = 5;
    private static final int ALL   = 6;
    private static final int[] FACES = { X_MIN, X_MAX, Y_MIN, Y_MAX, Z_MIN, Z_MAX, ALL };

    /**
        Construct a SlabDialog box

        @param parent Frame to be parent of this dialog
        @param fdsComposite Parent group that will own this triangle.
        @param slabs Slabs being added or edited.
        @param surfMgr Surface manager.
        @param iType What kind of dialog:
            (a) Add triangle or (b) Edit triangle
      */
    public SlabDialog(JFrame parent, FDSComposite fdsComposite, Collection<? extends Slab> slabs, 
            SurfaceManager surfMgr, int iType) {
        super(parent, __("Triangle Properties"), 9);

        d_slabs  = slabs;
        // Read once here; the default sizes, the geometry and texture headings, and every
        // conversion in the point and thickness field adapters all use this unit, so the dialog
        // works in whatever length unit was active when it was built.
        d_uLength = EltaBex.getApp().getUnitSystem().getLengthUnit();
        d_mediator = EltaBex.getApp().getMediator();
        d_surfMgr = surfMgr;
        d_iType = iType;
        guiPanel pnlDialog = getDialogPane();
        guiPanel pnl;
        guiLabel lbl;

        pnlDialog.setLayout(new GridBagLayout());

        // Created early because addExtraOptionsComponents, called later in this constructor,
        // places this label in the top panel.
        d_smoothBurnAwayWarning =
            new MultiLineLabel(__("FDS does not allow smoothed obstructions "
                    + "to burn away.  Uncheck \"Smooth\" or change the "
                    + "surface to fix."));
        d_smoothBurnAwayWarning.setForeground(Color.RED);

        /// Create the list of FDS groups
        d_ccbGroups = new FDSCompositeComboBox(d_mediator.getObstructions());
        // Lists the mediator's obstructions and preselects the given composite; in ADD mode
        // saveValues adds the new slab to whichever composite is selected at save time.
        d_ccbGroups.setSelectedComposite(fdsComposite);

        /// Description
        d_tfDescription = new guiTextField(__("triangle"));

        /// Set the defaults for vertex locations and thickness
        double dDefaultThick   = UnitDouble.convert(0.20, SI.METER, d_uLength);
        // Defaults are given in metres and converted; with a centimetre length unit, for example,
        // the thickness becomes 20 and the leg length 100.
        double dDefaultLength = UnitDouble.convert(1.0, SI.METER, d_uLength);

        /// Vertex fields, default values for thickness and length
        d_dfX1 = new guiDoubleField(0.0);
        d_dfY1 = new guiDoubleField(0.0);
        d_dfZ1 = new guiDoubleField(0.0);
        // The default triangle is (0,0,0), (L,0,0), (0,L,0) with L the one-metre length: a right
        // triangle lying in the z = 0 plane.
        d_dfX2 = new guiDoubleField(dDefaultLength);
        d_dfY2 = new guiDoubleField(0.0);
        d_dfZ2 = new guiDoubleField(0.0);
        d_dfX3 = new guiDoubleField(0.0);
        d_dfY3 = new guiDoubleField(dDefaultLength);
        d_dfZ3 = new guiDoubleField(0.0);
        d_dfThick = new guiDoubleField(dDefaultThick);

        // Starts on the mediator's default surface; loadValues selects it again in ADD mode or
        // replaces it with the slabs' surface when editing.
        d_cbSurfaces = new SurfaceComboBox(surfMgr, d_mediator.getDefaultSurface());
        d_cbSurfaces.setFilter(AbstractFDSObject.getSurfaceFilter());

        /// When "Specify Color" is Selected, the chooser is enabled
        LinkStatus.link(d_cbSpecifyColor, new Component[]{d_cbColor});

        /// Event section separators
        TitleSeparator sepTime      = new TitleSeparator(__("Time Events")),
            sepHeatDetect = new TitleSeparator(__("Heat Detector Events"));

        /// Static descriptive labels
        TitleSeparator sepLocation = new TitleSeparator(__("Geometry") + " (" + d_uLength + "):");
        lbl = new guiLabel("=");

        guiLabel lblThick = new guiLabel(__("Thickness") + ":");
        guiLabel lblTX   = new guiLabel(__("X Coordinate") + ":");
        guiLabel lblTY   = new guiLabel(__("Y Coordinate") + ":");
        guiLabel lblTZ   = new guiLabel(__("Z Coordinate") + ":");
        guiLabel lblP1   = new guiLabel(__("Point 1") + ":");
        guiLabel lblP2   = new guiLabel(__("Point 2") + ":");
        guiLabel lblP3   = new guiLabel(__("Point 3") + ":");
        guiLabel lblSurf = new guiLabel(__("Surface") + ":");
        guiLabel lblDesc = new guiLabel(__("Description") + ":");
        guiLabel lblGroup = new guiLabel(__("Group") + ":");
        lbl = new guiLabel(__("Normal Direction") + ":");

        // Create property panel
        int iRow = 0;
        // Each row puts a label in column 0 and its control in column 1; iRow is only advanced on
        // the control's add, so both land on the same row.
        guiPanel pnlTop = new guiPanel(new GridBagLayout());
        GridBagUtil.add(pnlTop, lblDesc, 0, iRow, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnlTop, d_tfDescription,  1, iRow++, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.HORIZONTAL, 1., 0.);
        GridBagUtil.add(pnlTop, lblGroup, 0, iRow, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnlTop, d_ccbGroups, 1, iRow++, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        GridBagUtil.add(pnlTop, lblSurf, 0, iRow, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnlTop, d_cbSurfaces, 1, iRow++, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        GridBagUtil.add(pnlTop, d_cbSpecifyColor, 0, iRow, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnlTop, d_cbColor, 1, iRow++, 1, 1, 0, 0, 6, 12,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        /// Align the preferred size of the surface combo box
        /// with the Group combo box width

        d_cbSurfaces.setPreferredSize(d_ccbGroups.getPreferredSize());

        /// Extra component addition gets its own method
        iRow += addExtraOptionsComponents(pnlTop, iRow);

        // Row 0 holds the X, Y and Z headers in columns 1 to 3; the next three rows hold one point
        // each with its label in column 0, and the last row holds the thickness; the rightmost
        // column uses a zero right inset.
        int iRow2 = 0;
        pnl= new guiPanel(new GridBagLayout());

        GridBagUtil.add(pnl, lblTX,   1, iRow2, 1, 1, 0, 0,  6, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, lblTY,   2, iRow2, 1, 1, 0, 0,  6, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, lblTZ,   3, iRow2++, 1, 1, 0, 0,  6, 0,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        GridBagUtil.add(pnl, lblP1,  0, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfX1, 1, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfY1, 2, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfZ1, 3, iRow2++, 1, 1, 0, 0, 12, 0,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        GridBagUtil.add(pnl, lblP2,  0, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfX2, 1, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfY2, 2, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfZ2, 3, iRow2++, 1, 1, 0, 0, 12, 0,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        GridBagUtil.add(pnl, lblP3,  0, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfX3, 1, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfY3, 2, iRow2, 1, 1, 0, 0, 12, 6,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfZ3, 3, iRow2++, 1, 1, 0, 0, 12,  0,
                                            GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, lblThick, 0, iRow2, 1, 1,  0, 0,
            0, 6, GridBagConstraints.NONE, 0.,0., GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_dfThick, 1, iRow2++, 1, 1,  0, 0,
            0, 6, GridBagConstraints.NONE, 0., 0., GridBagConstraints.WEST);

        // Add/Edit Panel
        iRow = 0;
        guiPanel pnlCenter = new guiPanel(new GridBagLayout());

        // Stacks the top panel, the geometry separator and the point grid; only the point grid
        // takes vertical weight, so it absorbs extra height.
        GridBagUtil.add(pnlCenter, pnlTop, 0, iRow++, 2, 1,  6, 12,
            6, 12, GridBagConstraints.HORIZONTAL, 1., 0., GridBagConstraints.NORTHWEST);
        GridBagUtil.add(pnlCenter, sepLocation, 0, iRow++, 2, 1,  0, 12,
            6, 12);
        GridBagUtil.add(pnlCenter, pnl, 0, iRow++, 1, 1,  0, 12,
            12, 12, GridBagConstraints.NONE, 1., 1., GridBagConstraints.NORTHWEST);

        // Allow empty fields when editing existing triangles
        if(d_iType == EDIT) {
            // Only EDIT mode relaxes this; in ADD mode the point and thickness fields keep their
            // default handling of empty input.
            d_dfThick.setEmptyAllowed(true);
            d_dfX1.setEmptyAllowed(true);
            d_dfY1.setEmptyAllowed(true);
            d_dfZ1.setEmptyAllowed(true);
            d_dfX2.setEmptyAllowed(true);
            d_dfY2.setEmptyAllowed(true);
            d_dfZ2.setEmptyAllowed(true);
            d_dfX3.setEmptyAllowed(true);
            d_dfY3.setEmptyAllowed(true);
            d_dfZ3.setEmptyAllowed(true);
        }

        ///=======================
        /// The Activation Panel
        ///=======================

        d_eventPanel = new ActivationPanel(d_mediator);
        // The specification panel and the activation panel share the dialog pane as two tabs of
        // one tabbed pane.
        JTabbedPane tabs = new JTabbedPane();
        tabs.add(__("Specification"), pnlCenter);
        tabs.add(__("Activation Events"), d_eventPanel);
        pnlDialog.add(tabs);
        GridBagUtil.addGlue(pnlDialog);

        /// Focus the description when the dialog obtains focus
        addWindowFocusListener(new WindowFocusListener() {
                // Runs whenever the window regains focus, not only on first display, so returning
                // to the dialog moves the caret back to the description.
                public void windowGainedFocus(WindowEvent e) {
                    d_tfDescription.requestFocusInWindow();
                }
                public void windowLostFocus(WindowEvent e) {
                    // do nothing
                }
        });

        // pack lays out every component first so the preferred size is final; using it as the
        // minimum keeps the user from shrinking the dialog below its packed layout.
        pack();
        setMinimumSize(getPreferredSize());

        // One listener is shared by the surface combo and the Smooth checkbox, the only two inputs
        // that decide the warning's visibility.
        ItemListener listener = new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            updateWarningVis();
          }
        };

        d_cbSurfaces.addItemListener(listener);
        d_cbSmooth.addItemListener(listener);

        // Update the values
        loadValues(d_mediator, d_slabs);
        // Called explicitly after loading so the warning matches the loaded smooth state and
        // surface whether or not loading fired item events.
        updateWarningVis();
    }

    /**
     * Shows the warning only when both conditions hold; unchecking Smooth or picking a surface
     * that does not burn away hides it again.
     */
    private void updateWarningVis() {
      d_smoothBurnAwayWarning.setVisible(
          d_cbSmooth.isSelected() && isBurnAway(d_cbSurfaces));
    }

    /**
     * Returns true only for a non-null selection whose surface description is a LayeredSurfDesc
     * with d_burnAway set; a null selection or any other description kind yields false.
     */
    private boolean isBurnAway(SurfaceComboBox combo) {
      Surface surf = combo.getSelectedItem();

      if (surf != null && surf.getSurfDesc() instanceof LayeredSurfDesc) {
        return ((LayeredSurfDesc) surf.getSurfDesc()).d_burnAway;
      } else {
        return false;
      }
    }

    /**
     * Adds three rows starting at row: the options sub-panel spanning three columns, the warning
     * label, then the texture origin panel spanning ten columns; returns the first row after them,
     * so row 4 fills rows 4 to 6 and returns 7. It runs inside the constructor, after the checkbox
     * field initializers and after the warning label is assigned.
     */
    protected int addExtraOptionsComponents(guiPanel panel, int row) {
      guiPanel optionsPane = new
          guiPanel(new GridBagLayout());
      int col = 0;
      // Each option takes an equal horizontal weight of one third so the three checkboxes share
      // the row width evenly.
      GridBagUtil.add(optionsPane, d_cbSmooth, col++, 0, 1, 1, 0, 0, 6, 12,
                                                              GridBagConstraints.HORIZONTAL,
                                                              0.3333, 0.);
      GridBagUtil.add(optionsPane, d_cbThicken, col++, 0, 1, 1, 0, 0, 6, 12,
                                                               GridBagConstraints.HORIZONTAL,
                                                               0.3333, 0.);
      GridBagUtil.add(optionsPane, d_cbPermitHoles, col++, 0, 1, 1, 0, 0, 6, 12,
                                                               GridBagConstraints.HORIZONTAL,
                                                               0.3333, 0.);

      int iRow = 0;
      GridBagUtil.add(panel, optionsPane, 0, row+iRow++, 3, 1, 0, 0, 0, 0,
                                        GridBagConstraints.WEST, 1., 0.);
      GridBagUtil.add(panel, d_smoothBurnAwayWarning, 0, row+iRow++, 3, 1,
                                        0, 0, 6, 0, GridBagConstraints.HORIZONTAL,
                                        1, 0);
      GridBagUtil.add(panel, d_texOrigin, 0, row + iRow++, 10, 1, 0, 0, 6, 12,
                                        GridBagConstraints.NONE, 1, 1, GridBagConstraints.WEST);

      return row + iRow;
    }

    /**
     * Adapts vertex d_pIndex (0, 1 or 2) of a slab to a three-element coordinate array in
     * d_uLength for the generic load and save helpers.
     */
    private class SlabPointField implements Field<double[],Slab> {
      private final int d_pIndex;
      private final double[] d_pointData = new double[3];

      public SlabPointField(int pIndex) {
        d_pIndex = pIndex;
      }

      /**
       * Fills and returns the same internal array on every call, so a caller that keeps the result
       * must copy it before the next getValue overwrites it.
       */
      public double[] getValue(Slab slab) {
          slab.getPoints()[d_pIndex].getData(d_pointData, d_uLength);
          return d_pointData;
      }

      /**
       * Wraps the array in a new UnitPoint3D tagged with d_uLength, so the values are read as
       * being in the dialog's length unit.
       */
      public void setValue(Slab slab, double[] value) {
        slab.setPoint(d_pIndex, new UnitPoint3D(value, d_uLength));
      }
    }

    /**
     * Adapts a slab's thickness to a Double in d_uLength for the generic single-value load and
     * save helpers.
     */
    private class SlabThicknessField implements Field<Double,Slab> {
      public Double getValue(Slab slab) {
        return slab.getThickness().getValue(d_uLength);
      }

      public void setValue(Slab slab, Double value) {
        slab.setThickness(new UnitDouble(value, d_uLength));
      }
    }

    /**
     * In ADD mode sets the description to "Slab" (replacing the constructor's "triangle" text),
     * reselects the default surface and enables the group combo, leaving the slabs unread.
     * Otherwise it disables the group combo and loads each field from the whole collection, with
     * the activation panel loaded from the slabs' input pins.
     */
    public void loadValues(PyroMod mediator, Collection<? extends Slab> slabs) {
      if (d_iType == ADD) {
        d_tfDescription.setText(__("Slab"));
        d_cbSurfaces.setSelectedItem(mediator.getDefaultSurface());
        d_ccbGroups.setEnabled(true);
      } else {
        d_ccbGroups.setEnabled(false);
        loadName(slabs, d_tfDescription);
        loadIsSmoothed(slabs, d_cbSmooth);
        loadIsThickened(slabs, d_cbThicken);
        loadPermitsHoles(slabs, d_cbPermitHoles);
        loadColor(slabs, d_cbSpecifyColor, d_cbColor);
        loadSurface(slabs, d_cbSurfaces);
        // One adapter per vertex index pairs with that vertex's X, Y and Z fields, in the same
        // order saveValues uses.
        loadDoubles(slabs, new SlabPointField(0), d_dfX1, d_dfY1, d_dfZ1);
        loadDoubles(slabs, new SlabPointField(1), d_dfX2, d_dfY2, d_dfZ2);
        loadDoubles(slabs, new SlabPointField(2), d_dfX3, d_dfY3, d_dfZ3);
        loadDouble(slabs, new SlabThicknessField(), d_dfThick);
        // Texture origin is loaded last among the fields, after the point grid and thickness,
        // before the activation pins.
        loadTextureOrigin(slabs, d_texOrigin);

        // Add the input pins to the activation panel
        d_eventPanel.load(FDSComposite.getInputPins(slabs.iterator()));
      }
    }

    /**
      * Saves values
      */
    public boolean saveValues(PyroMod mediator, Collection<? extends Slab> slabs) {
      // Every field is written between pauseUpdates and resumeUpdates, which bracket the whole
      // batch of slab changes including the changedEvt calls.
      mediator.pauseUpdates();
      // saveName is told whether this is an add, so naming can differ between new slabs and edited
      // ones.
      saveName(d_iType == ADD, slabs, d_tfDescription);
      saveIsSmoothed(mediator, slabs, d_cbSmooth);
      saveIsThickened(mediator, slabs, d_cbThicken);
      savePermitsHoles(mediator, slabs, d_cbPermitHoles);
      saveColor(mediator, slabs, d_cbSpecifyColor, d_cbColor);
      saveSurface(mediator, slabs, d_cbSurfaces);
      // Saves each vertex through the same index and field triple used in loadValues, so point 1,
      // 2 and 3 map back to slab points 0, 1 and 2.
      saveDoubles(mediator, slabs, new SlabPointField(0), d_dfX1, d_dfY1, d_dfZ1);
      saveDoubles(mediator, slabs, new SlabPointField(1), d_dfX2, d_dfY2, d_dfZ2);
      saveDoubles(mediator, slabs, new SlabPointField(2), d_dfX3, d_dfY3, d_dfZ3);
      saveDouble(mediator, slabs, new SlabThicknessField(), d_dfThick);
      saveTexOrigin(mediator, slabs, d_texOrigin);

      // Save the activation events
      if(d_eventPanel.save(FDSComposite.getInputPins(slabs.iterator()))) {
        // Runs only when the activation panel's save returns true; each slab then gets changedEvt.
        for(Slab slab : slabs) {
          slab.changedEvt();
        }
      }

      // Resumed before the ADD branch, so adding and selecting the new slab happen with updates
      // already running.
      mediator.resumeUpdates();

      // Uses only the first slab from the iterator; an empty collection makes next() throw
      // NoSuchElementException. The group's add task is attached to a SelectTask, and running that
      // task carries out both the add and the selection.
      if(d_iType == ADD) {
        // Get the first slab out of the collection
        Slab slab = slabs.iterator().next();
        // Add this triangle to the selected group
        Task task = d_ccbGroups.getSelectedComposite().taskAdd(slab);
        // Add a selection task
        SelectTask sel = new SelectTask(d_mediator, slab);
        sel.addTask(task);
        // Execute the operation
        sel.run();
      }
      // Returns true on every path that finishes without an exception.
      return true;
    }
}
