/*
 * Builds the Swing panel where the user enters X, Y and Z cell counts for a uniform mesh, and
 * keeps its feedback labels in step with those counts: the cell size, a size ratio per axis with
 * an icon, a 2/3/5 factor warning and the cell totals across grids. Edits to the field documents
 * go to d_comm, with which observers register, while key releases in the fields or in the
 * GridPanel run updateWarnings, which reads the field text and the GridPanel extents afresh each
 * time. setValues loads a grid's division counts, or defaults when none is given, and createGrid
 * builds a Grid from the current counts. Static helpers test 2/3/5 factorability and check whether
 * a grid's divisions are equal.
 */
package eltabex.gui.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;

import melvotra.gui.Comm;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;
import melvotra.util.IntVR;

public class RegularGridCreator implements GridCreator {

	private static final DecimalFormat	FMT2	= new DecimalFormat("0.00");
	private static final DecimalFormat	FMT3	= new DecimalFormat("0.000");

	private static final Icon			ICON_GOOD		= new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/good.png"));
	private static final Icon			ICON_MAYBE		= new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/maybe.png"));
	private static final Icon			ICON_BAD		= new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/bad.png"));
	private static final Icon			ICON_NONE		= new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/none.png"));
	
	/**
	 * Mediator taken once at construction; updateTotalCells reads its grid manager to count cells
	 * in the other grids.
	 */
	private PyroMod d_pyMod = EltaBex.getApp().getMediator();

	private guiLabel			d_labX;
	private guiLabel			d_labY;
	private guiLabel			d_labZ;

	private guiIntField			d_fldX;
	private guiIntField			d_fldY;
	private guiIntField			d_fldZ;
	
	private guiLabel			d_labWarnRatioX;
	private guiLabel			d_labWarnRatioY;
	private guiLabel			d_labWarnRatioZ;
	private MultiLineLabel		d_warningLabel;
	
	private guiLabel			d_labCellsForGrid;
	private guiLabel			d_labTotalCells;
	
	private guiLabel			d_labCellSz;

	/**
	 * Grid being edited, or null for a new one; updateTotalCells leaves it out of the sum by
	 * reference identity, because the fields already give its counts.
	 */
	private Grid				d_currentGrid;

	private guiPanel			d_panel;
	private GridPanel			d_gp;

	private final Comm			d_comm = new Comm();

	/**
	 * Each darker() call scales the RGB parts by 0.7 and truncates, so orange (255,200,0) becomes
	 * (60,47,0) after four calls.
	 */
	private static final Color ORANGE_TEXT = Color.ORANGE.darker().darker().darker().darker();

	/**
	 * createPanel must run before setValues, since setValues writes into the fields that
	 * createPanel builds.
	 */
	public RegularGridCreator(GridPanel gp) {
		d_gp = gp;
		d_panel = createPanel();
		setValues(null);
		
		updateWarnings();
	}

	public void addObserver(Observer obs) {
		d_comm.addObserver(obs);
	}

	public void deleteObserver(Observer obs) {
		d_comm.deleteObserver(obs);
	}

	public guiPanel getPanel() {
		return d_panel;
	}

	private guiPanel createPanel() {
		guiPanel panel = new guiPanel();
		panel.setLayout(new GridBagLayout());
		
		// Create the X, Y, and Z divisions fields
		d_fldX = new guiIntField();
		d_fldY = new guiIntField();
		d_fldZ = new guiIntField();
		
		// add a Doc listener
		d_fldX.getDocument().addDocumentListener(d_comm);
		d_fldY.getDocument().addDocumentListener(d_comm);
		d_fldZ.getDocument().addDocumentListener(d_comm);

		// Create the labels on the left
		int row=0;
		
		d_labX = new guiLabel(Intl.__("X Cells") + ":");
		
		d_labWarnRatioX = mkRatioWarningLabel();
		
		GridBagUtil.add(panel, d_labX,            0,   row,   1,   1, 0, 0, 5, 12, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_fldX,            1,   row,   1,   1, 0, 0, 5, 12, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_labWarnRatioX,   2,   row,   1,   1, 0, 0, 5, 12, 0, 0, 0, GridBagConstraints.WEST);
		
		row++;
		
		d_labY = new guiLabel(Intl.__("Y Cells") + ":");
		d_labWarnRatioY = mkRatioWarningLabel();
		GridBagUtil.add(panel, d_labY,            0,   row,   1,   1, 0, 0, 5, 12, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_fldY,            1,   row,   1,   1, 0, 0, 5, 12, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_labWarnRatioY,   2,   row,   1,   1, 0, 0, 5, 12, 0, 0, 0, GridBagConstraints.WEST);
		
		row++;
		
		d_labZ = new guiLabel(Intl.__("Z Cells") + ":");
		d_labWarnRatioZ = mkRatioWarningLabel();
		GridBagUtil.add(panel, d_labZ,            0,   row,   1,   1, 0, 0, 12, 12, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_fldZ,            1,   row,   1,   1, 0, 0, 12, 12, 0, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_labWarnRatioZ,   2,   row,   1,   1, 0, 0, 12, 12, 0, 0, 0, GridBagConstraints.WEST);
		
		d_labCellSz = new guiLabel();
		
		// This placeholder text is replaced on the first updateTotalCells call.
		d_labCellsForGrid = new guiLabel(Intl.__("Number of cells for %s: %d"));
		d_labTotalCells = new guiLabel(Intl.__("Total number of cells: %d"));
		
		row++;
		GridBagUtil.add(panel, d_labCellSz,           0,   row,   6,   1, 0, 0, 12,  5, 0, 0, 0, GridBagConstraints.WEST);
		row++;
		GridBagUtil.add(panel, d_labCellsForGrid,     0,   row,   6,   1, 0, 0, 12,  5, 0, 0, 0, GridBagConstraints.WEST);
		row++;
		GridBagUtil.add(panel, d_labTotalCells,       0,   row,   6,   1, 0, 0, 12,  5, 0, 0, 0, GridBagConstraints.WEST);
		row++;
		
		// Hidden until updateInefWarning finds a Y or Z count that is not factorable by 2, 3 and
		// 5.
		d_warningLabel = new MultiLineLabel(Intl.__("The number of cells is potentially inefficient. For maximum efficiency, the number should be factorable by 2, 3 and 5."));
		d_warningLabel.setColumns(40);
		d_warningLabel.setForeground(Color.BLUE);
		d_warningLabel.setVisible(false);
		GridBagUtil.add(panel, d_warningLabel, 0, row, 6, 1, 0, 0, 12, 12, 0, 0, 0, GridBagConstraints.WEST);

		GridBagUtil.addGlue(panel);

		// Set the range of all the fields
		d_fldX.setValueRange(IntVR.above(1, true));
		d_fldY.setValueRange(IntVR.above(1, true));
		d_fldZ.setValueRange(IntVR.above(1, true));
		
		// Key releases in any field or in the grid panel, and item changes, all end up in
		// updateWarnings, so the labels follow typing without a separate apply step.
		UpdateComponentsListener updater = new UpdateComponentsListener();
		d_fldX.addKeyListener(updater);
		d_fldY.addKeyListener(updater);
		d_fldZ.addKeyListener(updater);
		d_gp.addKeyListener(updater);
		
		// All three ratio labels get the preferred size of a long warning (ratio 10000 plus a
		// suggestion), so the layout does not shift as their text changes.
		Dimension d = calcMinWarningLblSize(d_labWarnRatioX);
		d_labWarnRatioX.setPreferredSize(d);
		d_labWarnRatioY.setPreferredSize(d);
		d_labWarnRatioZ.setPreferredSize(d);
		
		System.out.println(d);

		return panel;
	}
	
	/**
	 * Each update reads the raw field text on its own and returns or falls back on bad input, so
	 * one invalid field never stops the other labels from refreshing.
	 */
	public void updateWarnings() {
		updateInefWarning();
		updateRatioWarnings();
		
		updateCellSz();
		updateTotalCells();
	}
	
	private guiLabel mkRatioWarningLabel() {
		guiLabel lbl = new guiLabel(Intl.__("Cell Size Ratio: %r"));
		lbl.setIcon(ICON_NONE);
		lbl.setToolTipText(Intl.__("<html>Ratio of this cell dimention to the shortest.<br>For best results, use cubic cells (ratio of 1.0)."));
		return lbl;
	}
	
	/**
	 * Division array lengths are the cell counts per axis, e.g. 20, 20 and 6 divisions give 2400
	 * cells.
	 */
	private static int countCells(Grid g) {
		return g.getXDivisions().length * g.getYDivisions().length * g.getZDivisions().length;
	}
	
	public void updateTotalCells() {
		int sumOfOtherGridCells = 0;
		
		for (Grid g : d_pyMod.getGridManager()) {
			if (d_currentGrid != g)
				sumOfOtherGridCells += countCells(g);
		}
		
		int x;
		try {
			// Unparsable or non-positive text counts as 1, so the totals stay defined while the
			// user is still typing.
			x = Math.max(1, Integer.parseInt(d_fldX.getText()));
		} catch (Throwable t) {
			x = 1;
		}
		
		int y;
		try {
			y = Math.max(1, Integer.parseInt(d_fldY.getText()));
		} catch (Throwable t) {
			y = 1;
		}
		
		int z;
		try {
			z = Math.max(1, Integer.parseInt(d_fldZ.getText()));
		} catch (Throwable t) {
			z = 1;
		}
		
		// Example: fields 20, 20, 6 give 2400; with one other 10x10x10 grid in the manager the
		// model total is 3400.
		int curGridCells = x * y * z;
		int totalCells = sumOfOtherGridCells + curGridCells;
		
		String s = String.format(Intl.__("Number of cells for mesh: %d"), curGridCells);
		d_labCellsForGrid.setText(s);
		
		// The model total only adds information when there are at least two grids; otherwise the
		// label is blanked.
		if (d_pyMod.getGridManager().size() > 1) {
			s = String.format(Intl.__("Total number of cells in model: %d"), totalCells);
			d_labTotalCells.setText(s);
		} else {
			d_labTotalCells.setText("");
		}
	}
	
	public void updateCellSz() {
		String s;
		
		double sizeX;
		double sizeY;
		double sizeZ;
		try {
			int xDiv = Integer.parseInt(d_fldX.getText());
			int yDiv = Integer.parseInt(d_fldY.getText());
			int zDiv = Integer.parseInt( d_fldZ.getText());
			
			// Any invalid count, empty extent or exception returns early and leaves the previous
			// cell size text in place.
			if ( (xDiv < 1) || (yDiv < 1) || (zDiv < 1))
				return;
			
			sizeX = d_gp.tryGetMaxX() - d_gp.tryGetMinX();
			sizeY = d_gp.tryGetMaxY() - d_gp.tryGetMinY();
			sizeZ = d_gp.tryGetMaxZ() - d_gp.tryGetMinZ();
			
			if ( (sizeX <= 0) || (sizeY <= 0) || (sizeZ <= 0))
				return;
			
			// Example: extents 10 x 10 x 3 with 20, 20, 6 cells give 0.50 x 0.50 x 0.50.
			sizeX /= xDiv;
			sizeY /= yDiv;
			sizeZ /= zDiv;
			
		} catch (Throwable t) {
			return;
		}
		
		String sz = FMT2.format(sizeX) + " x " + FMT2.format(sizeY) + " x " + FMT2.format(sizeZ);
		
		s = String.format(Intl.__("Cell Size (%1$s): %2$s"), d_gp.getUnit().toString(), sz);
		
		d_labCellSz.setText(s);
	}
	
	public void updateRatioWarnings() {
		// Labels are reset to blank text, ICON_NONE and the default color first, so every early
		// return below leaves them cleared, not showing stale ratios.
		d_labWarnRatioX.setText("");
		d_labWarnRatioY.setText("");
		d_labWarnRatioZ.setText("");
		
		d_labWarnRatioX.setIcon(ICON_NONE);
		d_labWarnRatioY.setIcon(ICON_NONE);
		d_labWarnRatioZ.setIcon(ICON_NONE);
		
		d_labWarnRatioX.setForeground(d_labTotalCells.getForeground());
		d_labWarnRatioY.setForeground(d_labTotalCells.getForeground());
		d_labWarnRatioZ.setForeground(d_labTotalCells.getForeground());
		
		int xDiv;
		int yDiv;
		int zDiv;
		double sizeX;
		double sizeY;
		double sizeZ;
		try {
			xDiv = Integer.parseInt(d_fldX.getText());
			yDiv = Integer.parseInt(d_fldY.getText());
			zDiv = Integer.parseInt( d_fldZ.getText());
			
			if ( (xDiv < 1) || (yDiv < 1) || (zDiv < 1))
				return;
			
			sizeX = d_gp.tryGetMaxX() - d_gp.tryGetMinX();
			sizeY = d_gp.tryGetMaxY() - d_gp.tryGetMinY();
			sizeZ = d_gp.tryGetMaxZ() - d_gp.tryGetMinZ();
			
			if ( (sizeX <= 0) || (sizeY <= 0) || (sizeZ <= 0))
				return;
			
		} catch (Throwable t) {
			return;
		}
		
		if ( (sizeX <= 0) || (sizeY <= 0) || (sizeZ <= 0))
			return;
		
		sizeX = sizeX / xDiv;
		sizeY = sizeY / yDiv;
		sizeZ = sizeZ / zDiv;
		
		// Ratios are taken against the smallest cell edge, so every ratio is at least 1 and the
		// smallest axis shows exactly 1.00.
		double minSize = min(sizeX, sizeY, sizeZ);
		
		updateRatioWarning(d_labWarnRatioX, xDiv, sizeX, minSize);
		updateRatioWarning(d_labWarnRatioY, yDiv, sizeY, minSize);
		updateRatioWarning(d_labWarnRatioZ, zDiv, sizeZ, minSize);
	}
	
	/**
	 * Temporarily swaps in a long sample text to measure it, then restores the original text.
	 */
	private static Dimension calcMinWarningLblSize(guiLabel lbl) {
		String s = lbl.getText();
		lbl.setText(getWarning(10000, 10000));
		Dimension d = lbl.getPreferredSize();
		lbl.setText(s);
		return d;
	}
	
	/**
	 * Formats the ratio to two decimals; above 1.25 it adds the suggested count. replaceFirst
	 * treats "%r" and "%s" as regex patterns, which here match literally.
	 */
	private static String getWarning(int curDivisions, double sizeRatio) {
		
		String warn = Intl.__("Cell Size Ratio: %r");
		warn = warn.replaceFirst("%r", FMT2.format(sizeRatio));
		
		if (sizeRatio > 1.25) {
			String s = " " + Intl.__("(suggested cells: %s)");
			
			s = s.replaceFirst("%s", Integer.toString(curDivisions));
			
			warn += s;
			
		}
		
		
		return warn;
	}
	
	/**
	 * The suggested count is the ratio times the current count, truncated: the count that would
	 * bring this axis's cell edge down to the smallest. Example: sizes 0.5, 0.5 and 1.0 with 3 Z
	 * cells give a Z ratio of 2.00 and a suggestion of 6.
	 */
	private static void updateRatioWarning(guiLabel lbl, int curDivisions, double size, double minSizeDimension) {
		double sizeRatio = size / minSizeDimension;
		
		lbl.setText(getWarning(((int)(sizeRatio * curDivisions)), sizeRatio));
		
		// Ratio 2 or more is bad (orange text), above 1.25 up to 2 is doubtful, and 1.25 or less
		// is good.
		if (sizeRatio >= 2) {
			lbl.setIcon(ICON_BAD);
			
			lbl.setForeground(ORANGE_TEXT);
		} else if (sizeRatio > 1.25) {
			lbl.setIcon(ICON_MAYBE);
		} else {
			lbl.setIcon(ICON_GOOD);
		}
	}
	
	/**
	 * Only the Y and Z counts are checked; if either text fails to parse, label colors and warning
	 * visibility keep their previous state.
	 */
	private void updateInefWarning() {

		try {
			int yCells = Integer.parseInt(d_fldY.getText());
			int zCells = Integer.parseInt(d_fldZ.getText());
			
			boolean warnY = !div235(yCells);
			boolean warnZ = !div235(zCells);
			
			Color cWarn = Color.BLUE;
			Color cDef = Color.BLACK;
			
			d_labY.setForeground(warnY ? cWarn : cDef);
			d_labZ.setForeground(warnZ ? cWarn : cDef);
			
			d_warningLabel.setVisible(warnY || warnZ);
			
		} catch (NumberFormatException ex) {
			
		}
	}
	
	/**
	 * Smallest of one or more values; with no extra arguments it returns a.
	 */
	private double min(double a, double... bs) {
		double curMin = a;
		
		for (double b : bs) {
			curMin = Math.min(curMin, b);
		}
		
		return curMin;
	}

	/**
	 * Defaults 20, 20 and 6 are what setValues(null) puts into the fields.
	 */
	public int getDefaultDivsX() {
		return 20;
	}

	public int getDefaultDivsY() {
		return 20;
	}

	public int getDefaultDivsZ() {
		return 6;
	}

	public String getPanelName() {
		return Intl.__("Uniform");
	}

	/**
	 * Counts come from the lengths of the grid's division arrays; updateWarnings then refreshes
	 * every label for the new values.
	 */
	public void setValues(Grid grid) {
		d_currentGrid = grid;
		if(grid != null) {
			d_fldX.setValue(grid.getXDivisions().length);
			d_fldY.setValue(grid.getYDivisions().length);
			d_fldZ.setValue(grid.getZDivisions().length);
		} else {
			d_fldX.setValue(getDefaultDivsX());
			d_fldY.setValue(getDefaultDivsY());
			d_fldZ.setValue(getDefaultDivsZ());
		}
		
		updateWarnings();
	}

	/**
	 * Short-circuits, so validation stops at the first failing field and later fields are not
	 * validated.
	 */
	public boolean validateData() {
		boolean aOK = d_fldX.validateData();
		aOK         = aOK && d_fldY.validateData();
		aOK         = aOK && d_fldZ.validateData();

		return aOK;
	}

	public int getNumX() {
		return d_fldX.getValue().intValue();
	}

	public int getNumY() {
		return d_fldY.getValue().intValue();
	}

	public int getNumZ() {
		return d_fldZ.getValue().intValue();
	}

	/**
	 * Uses the current field values, so validateData should pass first; the grid is always named
	 * "Mesh".
	 */
	public Grid createGrid(UnitPoint3D ptMin, UnitPoint3D ptMax) {
		return new Grid("Mesh", ptMin, ptMax, getNumX(), getNumY(), getNumZ());
	}
	
	public void calcCellSizes() {
	}
	
	/** returns true iff num is greater than 1 and has no prime factors other than 2, 3 and 5 */
	public static boolean div235(int num) {
		// Zero and negatives fail at once; 1 reaches none of the branches and returns false.
		// Example: 20 -> 10 -> 5 gives true, 14 -> 7 gives false.
		if (num < 1)
			return false;
		
		if ( (num == 2) || (num == 3) || (num == 5)) {
			return true;
			
		} else if ((num % 2) == 0) {
			return div235(num / 2);
			
		} else if ((num % 3) == 0) {
			return div235(num / 3);
			
		} else if ((num % 5) == 0) {
			return div235(num / 5);
		}
		
		return false;
	}
	
	/**
	 * Steps down to the nearest 2/3/5 number, e.g. 14 -> 13 -> 12 returns 12; returns -1 when
	 * nothing above 1 is found, as for input 1.
	 */
	public static int getNextDiv235Down(int startNum) {
		int ret = startNum;
		
		while ((ret > 1) && !(div235(ret))) {
			--ret;
		}
		
		return (ret <= 1) ? -1 : ret;
	}
	
	/**
	 * Steps up, e.g. 11 returns 12 and 7 returns 8; returns -1 only if the search reaches
	 * Integer.MAX_VALUE.
	 */
	public static int getNextDiv235Up(int startNum) {
		int ret = startNum;
		
		while ((ret < Integer.MAX_VALUE) && !(div235(ret))) {
			++ret;
		}
		
		return (ret == Integer.MAX_VALUE) ? -1 : ret;
	}
	
	/**
	 * Compares every division on each axis with that axis's first division by exact double
	 * equality, in the app's length unit; each axis needs at least one division or the [0] read
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean isGridRegular(Grid g) {
		Unit lengthUnit = EltaBex.getApp().getUnitSystem().getLengthUnit();
		
		double curX = g.getXDivisions()[0].getValue(lengthUnit);
		double curY = g.getYDivisions()[0].getValue(lengthUnit);
		double curZ = g.getZDivisions()[0].getValue(lengthUnit);
		
		for (int i = 0; i < g.getXDivisions().length; ++i)
			if (g.getXDivisions()[i].getValue(lengthUnit) != curX)
				return false;
		
		for (int i = 0; i < g.getYDivisions().length; ++i)
			if (g.getYDivisions()[i].getValue(lengthUnit) != curY)
				return false;
		
		for (int i = 0; i < g.getZDivisions().length; ++i)
			if (g.getZDivisions()[i].getValue(lengthUnit) != curZ)
				return false;
		
		return true;
	}
	
	/**
	 * Sends key releases and item changes to updateWarnings; key presses and typed events do
	 * nothing, so the field text is already updated when the labels are recomputed.
	 */
	private class UpdateComponentsListener implements KeyListener, ItemListener {

		public void keyPressed(KeyEvent e) {}

		public void keyReleased(KeyEvent e) {
			updateWarnings();
		}

		public void keyTyped(KeyEvent e) {}

		public void itemStateChanged(ItemEvent e) {
			updateWarnings();
		}
	}
}
