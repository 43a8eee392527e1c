/*
 * Swing dialog that edits one or more vents, either creating a new vent or changing existing ones.
 * The constructor builds a tabbed layout with a specification tab and an activation-events tab,
 * then fills the fields from the vents through loadValues. validateData checks the entries.
 * saveValues writes them back inside a paused-update block on the model. With one vent the dialog
 * offers plane, bounds, normal direction and fire spread. With several vents it shows the shared
 * bounds read-only and applies only color, texture origin and events to every vent. Listeners on
 * the plane and surface combo boxes keep the normal choices, the bounds panels, the fire spread
 * panel and the events tab consistent with the current selection.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObjectIterator;
import eltabex.domain.geom.FireSpread;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.geom.Vent;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ActivationPanel;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.io.fds.v5.common.GeomUtil;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Rectifier;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.DoubleVR;

public class VentDialog extends guiDialog {
	private PyroMod d_mediator;
	private SurfaceManager d_surfMgr;
	/**
	 * Vents being edited; a single null element means a new vent is to be created, and saveValues
	 * stores the created vent back into element 0.
	 */
	private Vent[] d_vents;
	private FDSComposite d_fdscParent;
	private int d_iType;
	private FDSCompositeComboBox d_ccbGroups;
	private guiTextField d_tfDescription;
	private guiDoubleField d_dfMinX;
	private guiDoubleField d_dfMinY;
	private guiDoubleField d_dfMinZ;
	private guiDoubleField d_dfMaxX;
	private guiDoubleField d_dfMaxY;
	private guiDoubleField d_dfMaxZ;
	private SurfaceComboBox d_cbSurfaces;
	private guiComboBox<String> d_cbSelectedPlane;
	private guiComboBox<Integer> d_cbNormal;
	private guiDoubleField d_dfPlaneValue;
	private ColorButton d_cbColor = new ColorButton();
	private guiMultiStateCheckBox d_cbSpecifyColor = new guiMultiStateCheckBox(Intl.__("Specify Color"), false);
	private TexOriginPanel d_texOriginPanel;
	private ActivationPanel d_eventPanel;
	private JTabbedPane d_tabbedPane;

	private final guiPanel d_fireSpreadPnl;
	private final Point3DPanel d_fireOriginPnl;
	private final guiConstUnitDoubleField d_spreadRateFld;

	private Vector<JComponent> d_vPlaneComponents;

	private guiPanel d_xPanel;
	private guiPanel d_yPanel;
	private guiPanel d_zPanel;

	private int d_type;
	private boolean d_bVentsHaveSameSurface = true;

	public static final int ADD = 0;
	public static final int EDIT = 1;

	/**
	 * Plane codes passed to selectPlane; NO_PLANE disables all three bounds panels and is used
	 * when several vents are edited.
	 */
	public static final int X_PLANE = 0;
	public static final int Y_PLANE = 1;
	public static final int Z_PLANE = 2;
	public static final int NO_PLANE = 3;

	private final Unit d_uLength;

	private final String OPEN = Intl.__("Open");
	private final String CLOSE = Intl.__("Close");
	private final String ACTIVATE = Intl.__("Activate ");
	private final String DEACTIVATE = Intl.__("Deactivate ");
	private final String OPENS = Intl.__("Opens");
	private final String CLOSES = Intl.__("Closes");
	private final String ACTIVATES = Intl.__("Activates");
	private final String DEACTIVATES = Intl.__("Deactivates");

	/**
	 * Display names of the plane combo box; their order matches the X/Y/Z plane codes, so a combo
	 * index can be used directly as a plane code through d_aiPlanes.
	 */
	private final String[] d_asPlaneNames = { " X  ", " Y  ", " Z  " };
	private final int[] d_aiPlanes = { X_PLANE, Y_PLANE, Z_PLANE };

	/**
	 * Normal-direction codes offered per plane: 0 means automatic, and a signed value gives the
	 * direction along the axis, with magnitude 1, 2 or 3 for X, Y or Z. NormalListCellRenderer
	 * shows them as text, and GeomUtil converts them to and from world vectors.
	 */
	private final Integer[] d_aiXNormals = { new Integer(0), new Integer(-1),
			new Integer(1) };
	private final Integer[] d_aiYNormals = { new Integer(0), new Integer(-2),
			new Integer(2) };
	private final Integer[] d_aiZNormals = { new Integer(0), new Integer(-3),
			new Integer(3) };

	public VentDialog(JFrame parent, SurfaceManager surface_mgr, Vent[] vents,
			FDSComposite fdsc_parent, int type) {

		super(parent, Intl.__("Vent Properties"), 9);

		d_mediator = ((EltaBex) Application.getApp()).getMediator();
		d_surfMgr = surface_mgr;
		d_vents = vents;
		d_fdscParent = fdsc_parent;
		d_iType = type;

		guiPanel main = getDialogPane();
		main.setLayout(new GridBagLayout());

		// Units
		d_uLength = ((EltaBex) Application.getApp()).getUnitSystem()
				.getLengthUnit();

		int row;

		d_ccbGroups = new FDSCompositeComboBox(d_mediator.getObstructions());

		d_tfDescription = new guiTextField(__("Vent"));
		d_dfMinX = new guiDoubleField(0.0);
		d_dfMinY = new guiDoubleField(0.0);
		d_dfMinZ = new guiDoubleField(0.0);
		d_dfMaxX = new guiDoubleField(1.0);
		d_dfMaxY = new guiDoubleField(1.0);
		d_dfMaxZ = new guiDoubleField(1.0);
		d_cbSelectedPlane = new guiComboBox<>(d_asPlaneNames);
		// Swaps the normal choices to the axis of the newly chosen plane while keeping the same
		// list position. For example, with "-X" at index 1 selected, choosing Y loads {0, -2, 2}
		// and re-selects index 1, giving -2 ("-Y").
		d_cbSelectedPlane.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				int sel = d_cbNormal.getSelectedIndex();

				if (d_cbSelectedPlane.getSelectedItem()
						.equals(d_asPlaneNames[0])) {
					d_cbNormal.setItems(Arrays.asList(d_aiXNormals));
				} else if (d_cbSelectedPlane.getSelectedItem()
						.equals(d_asPlaneNames[1])) {
					d_cbNormal.setItems(Arrays.asList(d_aiYNormals));
				} else {
					d_cbNormal.setItems(Arrays.asList(d_aiZNormals));
				}

				d_cbNormal.setSelectedIndex(sel);

			}
		});
		d_dfPlaneValue = new guiDoubleField(0.0);
		d_cbSurfaces = new SurfaceComboBox(d_surfMgr, d_mediator.getDefaultSurface());
		d_cbSurfaces.setFilter(Vent.getSurfaceFilter());

		// Enables the fire spread panel only for surfaces that Vent accepts for fire spread, then
		// re-evaluates whether the origin may be edited.
		d_cbSurfaces.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Surface surf = d_cbSurfaces.getSelectedItem();
				d_fireSpreadPnl.setEnabled(Vent.isValidFireSpreadSurf(surf));
				updateFireSpreadOriginEnabled();
			}
		});
		// Created after the plane listener above that reads it; the listener only runs on later
		// selection changes, such as those made in loadValues, by which time this field is set.
		d_cbNormal = new guiComboBox<>(d_aiXNormals);
		d_cbNormal.setRenderer(new NormalListCellRenderer());

		int n = 8;
		d_dfMinX.setColumns(n);
		d_dfMaxX.setColumns(n);
		d_dfMinY.setColumns(n);
		d_dfMaxY.setColumns(n);
		d_dfMinZ.setColumns(n);
		d_dfMaxZ.setColumns(n);
		d_dfPlaneValue.setColumns(n);
		// A second listener on the plane combo box, which enables or disables the bounds panels to
		// match the chosen plane.
		d_cbSelectedPlane.addActionListener(new SelectPlaneAction());

		LinkStatus.link(d_cbSpecifyColor, new Component[] { d_cbColor });

		d_texOriginPanel = new TexOriginPanel();
		d_fireOriginPnl = new Point3DPanel(__("Origin"));
		// The spread rate field is constrained by the DoubleVR range. Its key and focus listeners
		// recompute the origin panel's enabled state after each typed character and when the field
		// loses focus.
		d_spreadRateFld = new guiConstUnitDoubleField(EltaBex.getApp()
				.getUnitSystem().getVelocityUnit(), DoubleVR.above(0, true));

		d_spreadRateFld.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateFireSpreadOriginEnabled();
			}

		});

		d_spreadRateFld.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				updateFireSpreadOriginEnabled();
			}
		});

		TitleSeparator geomSep = new TitleSeparator(Intl.__("Geometry") + " ("
				+ d_uLength + "):");
		guiLabel planeLabel = new guiLabel(Intl.__("Lies in the Plane") + ":");
		TitleSeparator boundsSep = new TitleSeparator(Intl.__("Bounds") + ":");
		guiLabel euqalsLabel = new guiLabel("=");
		guiLabel xMinLabel = new guiLabel(Intl.__("Min X") + ":");
		guiLabel xMaxLabel = new guiLabel(Intl.__("Max X") + ":");
		guiLabel yMinLabel = new guiLabel(Intl.__("Min Y") + ":");
		guiLabel yMaxLabel = new guiLabel(Intl.__("Max Y") + ":");
		guiLabel zMinLabel = new guiLabel(Intl.__("Min Z") + ":");
		guiLabel zMaxLabel = new guiLabel(Intl.__("Max Z") + ":");
		guiLabel surfaceLabel = new guiLabel(Intl.__("Type") + ":");
		guiLabel descLabel = new guiLabel(__("Description") + ":");
		guiLabel compositeLabel = new guiLabel(Intl.__("Group") + ":");
		guiLabel alignLabel = new guiLabel(Intl.__("Normal Direction") + ":");

		TitleSeparator fireSpreadSep = new TitleSeparator(__("Fire Spread"));
		guiLabel spreadRateLbl = new guiLabel(__("Spread Rate:"));
		guiLabel spreadRateUnit = new guiLabel(d_spreadRateFld.getUnit()
				.toString());

		// collect the components that describe the vent's plane
		d_vPlaneComponents = new Vector<JComponent>(7);

		d_vPlaneComponents.add(planeLabel);
		d_vPlaneComponents.add(d_cbSelectedPlane);
		d_vPlaneComponents.add(d_dfPlaneValue);
		d_vPlaneComponents.add(euqalsLabel);
		d_vPlaneComponents.add(boundsSep);

		// Vent Specification Panel

		/* TITLE AND TYPE OF SURFACE */

		row = 0;
		guiPanel titlePane = new guiPanel(new GridBagLayout());

		GridBagUtil.add(titlePane, descLabel, 0, row, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(titlePane, d_tfDescription, 1, row++, 1, 1, 0, 0, 6,
				12, 2, 1.0, 0.0);

		GridBagUtil.add(titlePane, compositeLabel, 0, row, 1, 1, 0, 0, 6, 12,
				0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(titlePane, d_ccbGroups, 1, row++, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);

		GridBagUtil.add(titlePane, surfaceLabel, 0, row, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(titlePane, d_cbSurfaces, 1, row++, 1, 1, 0, 0, 6, 12,
				0, 0.0, 0.0, GridBagConstraints.WEST);

		GridBagUtil.add(titlePane, d_cbSpecifyColor, 0, row, 1, 1, 0, 0, 6, 12,
				0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(titlePane, d_cbColor, 1, row++, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);

		// Fix so all comboboxes appear the same size.
		d_cbSurfaces.setPreferredSize(d_ccbGroups.getPreferredSize());
		// The texture origin panel spans all columns of the title pane in its own row below the
		// color controls.
		GridBagUtil.add(titlePane, d_texOriginPanel, 0, row++, 10, 1, 0, 0, 0,
				12, GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST);

		/* FIRE SPREAD */

		d_fireSpreadPnl = new guiPanel(new GridBagLayout());
		row = 0;
		GridBagUtil.add(d_fireSpreadPnl, fireSpreadSep, 0, row, 5, 1, 0, 0, 6,
				12, GridBagConstraints.HORIZONTAL, 1.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(d_fireSpreadPnl, spreadRateLbl, 0, ++row, 1, 1, 0, 12,
				6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(d_fireSpreadPnl, d_spreadRateFld, 1, row, 1, 1, 0, 0,
				6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(d_fireSpreadPnl, spreadRateUnit, 2, row, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(d_fireSpreadPnl, d_fireOriginPnl, 0, ++row, 5, 1, 0,
				12, 0, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		// Initial enabled state follows the surface preselected in the surface combo box; later
		// changes come from the surface item listener.
		d_fireSpreadPnl.setEnabled(Vent
				.isValidFireSpreadSurf(d_cbSurfaces.getSelectedItem()));

		/* PLANE AND NORMAL */

		row = 0;
		guiPanel planeNormalPane = new guiPanel(new GridBagLayout());

		GridBagUtil.add(planeNormalPane, planeLabel, 0, row, 1, 1, 0, 0, 0, 12,
				0, 0.0, 0.0, GridBagConstraints.WEST);
		guiPanel selectedPlanePane = new guiPanel(new GridBagLayout());
		d_cbSelectedPlane
				.setPreferredSize(new Dimension(45, d_cbSelectedPlane
						.getHeight()));
		GridBagUtil.add(selectedPlanePane, d_cbSelectedPlane, 0, 0, 1, 1, 0, 0,
				0, 6, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(selectedPlanePane, euqalsLabel, 1, 0, 1, 1, 0, 0, 0, 6,
				0, 0, 0, GridBagConstraints.WEST);

		GridBagUtil.add(selectedPlanePane, d_dfPlaneValue, 2, 0, 1, 1, 0, 0, 0,
				0, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(planeNormalPane, selectedPlanePane, 1, row, 1, 1, 0, 0,
				0, 0, 0, 0, 0, GridBagConstraints.WEST);

		/* BOUNDS */

		guiPanel boundsPane = new guiPanel(new GridBagLayout());

		row = 0;

		d_xPanel = new guiPanel(new GridBagLayout());

		GridBagUtil.add(d_xPanel, xMinLabel, 0, row, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_xPanel, d_dfMinX, 1, row++, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_xPanel, xMaxLabel, 0, row, 1, 1, 0, 0, 0, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_xPanel, d_dfMaxX, 1, row, 1, 1, 0, 0, 0, 0, 0, 0.0,
				0.0, GridBagConstraints.WEST);

		row = 0;

		d_yPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(d_yPanel, yMinLabel, 0, row, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_yPanel, d_dfMinY, 1, row++, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_yPanel, yMaxLabel, 0, row, 1, 1, 0, 0, 0, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_yPanel, d_dfMaxY, 1, row, 1, 1, 0, 0, 0, 0, 0, 0.0,
				0.0, GridBagConstraints.WEST);

		row = 0;

		d_zPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(d_zPanel, zMinLabel, 0, row, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_zPanel, d_dfMinZ, 1, row++, 1, 1, 0, 0, 6, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_zPanel, zMaxLabel, 0, row, 1, 1, 0, 0, 0, 12, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_zPanel, d_dfMaxZ, 1, row, 1, 1, 0, 0, 0, 0, 0, 0.0,
				0.0, GridBagConstraints.WEST);

		row = 0;

		GridBagUtil.add(boundsPane, d_xPanel, 0, row, 1, 1, 0, 0, 0, 0, 0,
				0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundsPane, d_yPanel, 1, row, 1, 1, 0, 0, 0, 0, 0, 0.0,
				0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundsPane, d_zPanel, 2, row, 1, 1, 0, 0, 0, 0, 0, 0.0,
				0.0, GridBagConstraints.WEST);

		/* NORMAL */

		guiPanel normalPane = new guiPanel(new GridBagLayout());

		row = 0;

		GridBagUtil.add(normalPane, alignLabel, 0, row, 1, 1, 0, 0, 0, 12, 0,
				1.0, 1.0, GridBagConstraints.WEST);
		GridBagUtil.add(normalPane, d_cbNormal, 1, row++, 2, 1, 0, 0, 0, 0, 0,
				1.0, 1.0, GridBagConstraints.WEST);

		/* Specifications Tab */

		row = 0;

		guiPanel specPane = new guiPanel(new GridBagLayout());

		GridBagUtil.add(specPane, titlePane, 0, row++, 2, 1, 12, 12, 6, 12,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.NORTHWEST);

		// Fire spread settings apply to one vent only, so the panel is added to the layout only in
		// single-vent mode.
		if (d_vents.length == 1) {
			// Add fire spread panel if only one vent is selected.
			GridBagUtil.add(specPane, d_fireSpreadPnl, 0, row++, 2, 1, 0, 12,
					12, 12, GridBagConstraints.HORIZONTAL, 1.0, 0.0,
					GridBagConstraints.NORTHWEST);
		}

		GridBagUtil.add(specPane, geomSep, 0, row++, 2, 1, 0, 12, 12, 12);

		// Single-vent mode shows plane, normal and bounds controls. Multi-vent mode shows only the
		// bounds pane, which loadValues disables, as a read-only view of the combined extent.
		if (d_vents.length == 1) {
			GridBagUtil.add(specPane, planeNormalPane, 0, row++, 2, 1, 0, 24, 6,
					12, 0, 0.0, 0.0, GridBagConstraints.NORTHWEST);
			GridBagUtil.add(specPane, normalPane, 0, row++, 2, 1, 0, 24, 12, 12,
					0, 1.0, 1.0, GridBagConstraints.NORTHWEST);

			GridBagUtil.add(specPane, boundsSep, 0, row++, 2, 1, 0, 24, 12, 12);

			GridBagUtil.add(specPane, boundsPane, 1, row++, 1, 1, 0, 36, 12, 12,
					0, 1.0, 1.0, GridBagConstraints.NORTHWEST);
		} else if (d_vents.length > 1) {
			GridBagUtil.add(specPane, boundsPane, 0, row++, 1, 1, 0, 24, 12,
					12, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST);
		}

		GridBagUtil.addGlue(specPane);

		/* Event Tab */

		d_eventPanel = new ActivationPanel(d_mediator);

		/* Tabs */

		d_tabbedPane = new JTabbedPane();
		d_tabbedPane.add(__("Specification"), specPane);
		d_tabbedPane.add(__("Activation Events"), d_eventPanel);

		// Registered after the tabbed pane exists because updateTabs adds or removes the events
		// tab on it.
		d_cbSurfaces.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateTabs();
			}
		});

		main.add(d_tabbedPane);

		/* load values */

		loadValues(d_mediator, d_vents, d_fdscParent);
		// Runs after loadValues so the events tab matches the surface that was just loaded, since
		// setting the surface may happen before this listener has any effect on a fresh dialog.
		updateTabs();

		// Set focus to the first field when the window becomes active.
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				d_tfDescription.requestFocusInWindow();
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
			}
		});
	}

	/**
	 * Update the enabled status of the fire origin panel. Don't let the user
	 * modify the origin if the spread rate is 0, because the changes will be
	 * ignored.
	 */
	private void updateFireSpreadOriginEnabled() {
		// When the spread rate cannot be validated, the origin panel keeps whatever enabled state
		// it had.
		if (!d_spreadRateFld.validateData(false, false)) {
			// Invalid spread rate -> do nothing.
			return;
		}

		// The origin is editable only while the fire spread panel is enabled and the rate is
		// strictly positive; with the panel disabled, the origin panel is left unchanged.
		if (d_fireSpreadPnl.isEnabled()) {
			d_fireOriginPnl.setEnabled(d_spreadRateFld.getValue()
					.getValueNoUnit() > 0);
		}
	}

	/**
	 * Update the global position of the fire origin. This function makes sure
	 * the fire origin is synchronized with the location of the vent.
	 *
	 * THIS FUNCTION IS NOT USED.
	 */
	private void updateFireSpreadOrigin() {
		String planeSel = d_cbSelectedPlane.getSelectedItem();
		UnitDouble planeVal = new UnitDouble(d_dfPlaneValue.getValue(),
				d_uLength);

		if (planeSel.equals(d_asPlaneNames[0])) {
			d_fireOriginPnl.setX(planeVal);
		} else if (planeSel.equals(d_asPlaneNames[1])) {
			d_fireOriginPnl.setY(planeVal);
		} else {
			d_fireOriginPnl.setZ(planeVal);
		}
	}

	/**
	 * Without a selected surface the tabs stay as they are.
	 */
	private void updateTabs() {
		Surface surf = d_cbSurfaces.getSelectedItem();
		if (surf != null) {
			updateTabs(surf);
		}
	}

	/* Show/hide the events tab */
	private void updateTabs(Surface surf) {
		// Surfaces named OPEN or MIRROR get no events tab. Other surfaces get it re-added at the
		// end if missing, so the specification tab stays first.
		if (surf.getName().equals("OPEN")
				|| surf.getName().equals("MIRROR")) {
			if (areEventsEnabled()) {
				d_tabbedPane.remove(d_eventPanel);
			}
		} else {
			if (!areEventsEnabled()) {
				d_tabbedPane.add(__("Activation Events"), d_eventPanel);
			}
		}
	}

	/** @return true iff the 'Activation Events' tab is visible in the dialog. */
	private boolean areEventsEnabled() {
		// Tab visibility is inferred from the tab count; this holds only while the pane contains
		// the specification tab plus, at most, the events tab.
		return d_tabbedPane.getComponentCount() == 2;
	}

	@Override
	public boolean validateData() {
		// The base class checks run first; only if they pass are the geometry and fire spread
		// checked here.
		if (!super.validateData()) {
			return false;
		}

		// The ranges are only checked if a single vent is selected.
		if (d_vents.length > 1) {
			return true;
		}

		double minX = d_dfMinX.getValue();
		double maxX = d_dfMaxX.getValue();
		double minZ = d_dfMinZ.getValue();
		double maxZ = d_dfMaxZ.getValue();
		double minY = d_dfMinY.getValue();
		double maxY = d_dfMaxY.getValue();

		// Each flag selects which min/max pairs are checked; the axis fixed by the plane is
		// skipped because its bounds come from the single plane value. For example, the Z plane
		// (index 2) checks X and Y but not Z. The first failing pair wins and focus moves to its
		// min field.
		int selPlane = d_cbSelectedPlane.getSelectedIndex();
		boolean bYX = selPlane == 1 || selPlane == 2;
		boolean bXZ = selPlane == 0 || selPlane == 2;
		boolean bXY = selPlane == 0 || selPlane == 1;

		if (bYX && minX >= maxX) {
			d_dfMinX.requestFocus();
			showMessageBox(__("Min X must be less than Max X."));
			return false;
		} else if (bXZ && minY >= maxY) {
			d_dfMinY.requestFocus();
			showMessageBox(__("Min Y must be less than Max Y."));
			return false;
		} else if (bXY && minZ >= maxZ) {
			d_dfMinZ.requestFocus();
			showMessageBox(__("Min Z must be less than Max Z."));
			return false;
		} else if (!d_fireSpreadPnl.isEnabled()
				|| d_spreadRateFld.getValue().getValueNoUnit() <= 0) {
			// No fire spread panel or no fire spread.
			return true;
		}

		/* Validate fire source. */

		// Source must lie somewhere on the vent's plane.
		Point3d pt = d_fireOriginPnl.save().getPoint3dValue(d_uLength);
		if (!(pt.x < minX || pt.x > maxX || pt.y < minY || pt.y > maxY
				|| pt.z < minZ || pt.z > maxZ)) {
			return true;
		}

		d_fireOriginPnl.requestFocus();
		showMessageBox(__("The fire origin must lie on the vent."));
		return false;
	}

	public boolean saveValues(PyroMod m, Vent[] vents, SurfaceManager sm) {
		// Model updates are paused for the whole save and resumed before returning; the method
		// returns true on every path that completes.
		m.pauseUpdates();

		// Local variables.
		Point3d min, max;
		Surface surface = null;
		Vent newVent = null;
		// The texture origin is read once and applied to every vent when the panel returns a
		// non-null value.
		TexOrigin texOrigin = d_texOriginPanel.save();

		for (int i = 0; i < vents.length; i++) {

			// Geometry, name, surface, normal and fire spread are written only in single-vent
			// mode; multi-vent saves skip this block.
			if (vents.length == 1) {
				// set vent geometry only if one vent is selected.
				min = new Point3d(d_dfMinX.getValue(), d_dfMinY.getValue(),
						d_dfMinZ.getValue());

				max = new Point3d(d_dfMaxX.getValue(), d_dfMaxY.getValue(),
						d_dfMaxZ.getValue());

				// The plane value overrides both min and max of the fixed axis, making the box
				// flat. For example, X plane value 2.5 with Min X 0 and Max X 1 gives min.x =
				// max.x = 2.5.
				int selectedIndex = d_cbSelectedPlane.getSelectedIndex();
				if (selectedIndex == 0) {
					// x plane
					max.x = min.x = d_dfPlaneValue.getValue();
				} else if (selectedIndex == 1) {
					// y plane
					max.y = min.y = d_dfPlaneValue.getValue();
				} else if (selectedIndex == 2) {
					// z plane
					max.z = min.z = d_dfPlaneValue.getValue();
				}

				Rectifier.rectify(min, max);

				UnitPoint3D minPt = new UnitPoint3D(min, d_uLength);
				UnitPoint3D maxPt = new UnitPoint3D(max, d_uLength);

				surface = d_cbSurfaces.getSelectedItem();

				/* Creating vent */

				if (vents[0] == null) {
					newVent = new Vent(minPt, maxPt, d_tfDescription.getText(),
							surface);

					// Add new vent to the selected group.
					FDSComposite comp = d_ccbGroups
							.getSelectedComposite();
					SelectTask selectTask = new SelectTask(d_mediator, newVent);
					selectTask.addTask(comp.taskAdd(newVent));
					selectTask.run();

					vents[0] = newVent;
				} else {
					/* Edit vent */
					Vent existingVent = vents[0];

					// Edit path: the existing vent's geometry, name and surface are replaced in
					// place.
					existingVent.setActualGeometry(minPt, maxPt);

					existingVent.taskSetName(d_tfDescription.getText()).run();

					existingVent.setSurface(surface);

				}

				// set normal component of vector
				vents[0].setNormal(GeomUtil.toWorldVec(d_cbNormal
						.getSelectedItem()));

				// if a valid fire source is specified set it, otherwise, remove
				// it
				FireSpread fs = null;
				// The same condition validateData uses. A vent with a disabled panel or zero rate
				// gets a null fire spread, which removes any previous one.
				if (d_fireSpreadPnl.isEnabled()
						&& d_spreadRateFld.getValue().getValueNoUnit() > 0) {
					fs = new FireSpread(d_fireOriginPnl.save(),
							d_spreadRateFld.getValue());
				}

				vents[0].setFireSpread(fs);

			} // end of single vent operations

			// set color of vents unless the checkbox is in its mixed state
			if (d_cbSpecifyColor.getState() != 2) {
				if (d_cbSpecifyColor.isSelected()) {
					vents[i].setColor(d_cbColor.getColor());
				} else {
					vents[i].setColor(null);
				}
			}

			// set texture origin if one was given
			if (texOrigin != null) {
				vents[i].setTextureOrigin(texOrigin);
			}

		}

		// Save events
		if (areEventsEnabled()) {
			if (d_eventPanel.save(getPins(vents))) {
				for (Vent vent : vents) {
					vent.changedEvt();
				}
			}

		} else {
			for (OneLogicInPin pin : getPins(vents)) {
				pin.disconnectAll();
			}
		}

		m.resumeUpdates();
		return true;
	}

	/**
	 * Fills the dialog from the given vents; a null first element, or an empty array, leaves
	 * defaults for a new vent.
	 */
	public void loadValues(PyroMod model, Vent[] vents, FDSComposite fdsComp) {
		// Several vents cannot share one plane, so all bounds panels start disabled.
		if (vents.length > 1) {
			// Disable all bounds panels
			selectPlane(NO_PLANE);
		}

		d_bVentsHaveSameSurface = ventSurfacesAreEqual(vents);

		// Existing vents keep their group, so the group combo box is disabled; in multi-vent mode
		// the name and surface are also locked.
		if (vents.length >= 1 && vents[0] != null) {

			d_ccbGroups.setEnabled(false);

			d_cbSurfaces.setSelectedItem(vents[0].getSurface());

			if (vents.length == 1) {

				// only set name text field for a single selected vent
				d_tfDescription.setText(vents[0].getName());

			} else {

				// multiple vents selected

				d_tfDescription.setText("<" + vents.length + " "
						+ __("Vents Selected") + ">");
				d_tfDescription.setEnabled(false);
				d_cbSurfaces.setEnabled(false);

			}

			// update 'Specify Color' checkbox

			boolean boxes_same_color = true;
			Color color = vents[0].getColor();
			for (int i = 0; i < vents.length; i++) {

				if ((vents[i].getColor() == null && color != null)
						|| (vents[i].getColor() != null && color == null)
						|| (vents[i].getColor() != null && color != null && !vents[i]
								.getColor().equals(color))) {
					boxes_same_color = false;
				}
			}

			if (boxes_same_color) {
				if (color != null) {
					d_cbSpecifyColor.setSelected(true);
					d_cbColor.setColor(color);
				} else {
					d_cbSpecifyColor.setSelected(false);
				}
			} else {
				// mixed state
				d_cbSpecifyColor.setState(2);
			}

			// Get bounds
			FDSObjectIterator it = new FDSObjectIterator(vents, false);
			UnitAABox unitBnds = FDSComposite.getBounds(it);

			UnitPoint3D minU = unitBnds.getMin();
			UnitPoint3D maxU = unitBnds.getMax();

			Point3d minNoUnit = minU.getValue(d_uLength);
			Point3d maxNoUnit = maxU.getValue(d_uLength);

			// set bounding values
			d_dfMinX.setValue(minNoUnit.x);
			d_dfMaxX.setValue(maxNoUnit.x);
			d_dfMinY.setValue(minNoUnit.y);
			d_dfMaxY.setValue(maxNoUnit.y);
			d_dfMinZ.setValue(minNoUnit.z);
			d_dfMaxZ.setValue(maxNoUnit.z);

			// The first axis with zero thickness, tested X then Y then Z, is taken as the vent's
			// plane. For example, min (0,2,0) and max (1,2,1) give the Y plane with value 2. Only
			// a single vent changes the plane combo box.
			if (minNoUnit.x == maxNoUnit.x) {
				d_dfPlaneValue.setValue(minNoUnit.x);
				if (vents.length == 1) {
					d_cbSelectedPlane.setSelectedIndex(0);
					selectPlane(X_PLANE);
				}
			} else if (minNoUnit.y == maxNoUnit.y) {
				d_dfPlaneValue.setValue(minNoUnit.y);
				if (vents.length == 1) {
					d_cbSelectedPlane.setSelectedIndex(1);
					selectPlane(Y_PLANE);
				}
			} else if (minNoUnit.z == maxNoUnit.z) {
				d_dfPlaneValue.setValue(minNoUnit.z);
				if (vents.length == 1) {
					d_cbSelectedPlane.setSelectedIndex(2);
					selectPlane(Z_PLANE);
				}
			}

			// A box that is not flat on any axis, or a multi-vent selection, leaves all bounds
			// panels disabled.
			if ((minNoUnit.z != maxNoUnit.z && minNoUnit.x != maxNoUnit.x && minNoUnit.y != maxNoUnit.y)
					|| vents.length > 1) {
				d_xPanel.setEnabled(false);
				d_yPanel.setEnabled(false);
				d_zPanel.setEnabled(false);
			}

			// set normal component of vector for one vent
			if (vents.length == 1) {
				// The stored normal is turned back into the integer code matched against the
				// normal combo items.
				d_cbNormal.setSelectedItem(GeomUtil.toFDSVec(vents[0]
						.getNormal()));

				// load texture origin
				d_texOriginPanel.load(vents[0].getTextureOrigin());

				// load fire source
				FireSpread fs = vents[0].getFireSpread();
				// Without a fire spread, the origin defaults to the vent's center and the rate to
				// zero, which keeps the origin panel disabled after the call at the end of this
				// method.
				if (fs != null) {
					d_fireOriginPnl.load(fs.d_source);
					d_spreadRateFld.setValue(fs.d_spreadRate);
				} else {
					d_fireOriginPnl.load(vents[0].getBounds().getCenter());
					d_spreadRateFld.setValue(SIUS.newud(0.0, UnitSystem.VELOCITY));
				}
			} else {
				d_texOriginPanel.load(null);
			}

			// Load events
			d_eventPanel.load(getPins(vents));

		} else {
			// Load default values
			selectPlane(X_PLANE);
			d_cbSelectedPlane.setSelectedIndex(0);
		}

		/* Select FDS Composite */
		d_ccbGroups.setSelectedComposite(fdsComp);

		// Runs last so the origin panel's enabled state reflects the spread rate just loaded.
		updateFireSpreadOriginEnabled();
	}

	/**
	 * Collects the input pins of all given vents for the activation panel.
	 */
	private Collection<OneLogicInPin> getPins(Vent[] vents) {
		return FDSComposite.getInputPins(Arrays.asList(vents).iterator());
	}

	/**
	 * Compares surfaces by name. One vent, or a null first vent, counts as equal, and the first
	 * mismatch returns false.
	 */
	public boolean ventSurfacesAreEqual(Vent[] vents) {
		if (vents.length > 1 && vents[0] != null) {
			String surfName = vents[0].getSurface().getName();
			for (int i = 1; i < vents.length; i++) {
				if (!surfName.equals(vents[i].getSurface().getName())) {
					return false;
				}
			}
		}

		return true;
	}

	/* Enable the bounds panels that are not fixed by the selected plane */
	public void selectPlane(int plane) {
		// Each case disables the panel of the axis fixed by the plane and enables the others. The
		// pane is revalidated so the changed states are laid out again.
		switch (plane) {
		case X_PLANE:
			d_xPanel.setEnabled(false);
			d_yPanel.setEnabled(true);
			d_zPanel.setEnabled(true);
			break;

		case Y_PLANE:

			d_xPanel.setEnabled(true);
			d_yPanel.setEnabled(false);
			d_zPanel.setEnabled(true);
			break;

		case Z_PLANE:

			d_xPanel.setEnabled(true);
			d_yPanel.setEnabled(true);
			d_zPanel.setEnabled(false);
			break;

		case NO_PLANE:
			d_xPanel.setEnabled(false);
			d_yPanel.setEnabled(false);
			d_zPanel.setEnabled(false);
			break;

		default:
			break;
		}

		getDialogPane().revalidate();
	}

	/**
	 * Converts the plane combo index to a plane code through d_aiPlanes and applies it to the
	 * bounds panels.
	 */
	private class SelectPlaneAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectPlane(d_aiPlanes[d_cbSelectedPlane.getSelectedIndex()]);
		}
	}

	/* Render the text for the 'Direction' field */
	private class NormalListCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			JLabel component = (JLabel) super.getListCellRendererComponent(list,
					value, index, isSelected, cellHasFocus);

			switch ((Integer) value) {
			case 0:
				component.setText(__("Automatic (Recommended)"));
				break;
			case 1:
				component.setText("+X");
				break;
			case 2:
				component.setText("+Y");
				break;
			case 3:
				component.setText("+Z");
				break;
			case -1:
				component.setText("-X");
				break;
			case -2:
				component.setText("-Y");
				break;
			case -3:
				component.setText("-Z");
				break;
			}

			return component;
		}
	}

}
