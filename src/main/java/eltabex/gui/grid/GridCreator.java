package eltabex.gui.grid;

import java.util.Observer;

import eltabex.domain.Grid;

import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

/**
 * Interface for creating grids.
 * 
 *
 */
public interface GridCreator
{
	/*
	 * Static Constants
	 */
	// The types of creators are:
	public static final int REGULAR = 0, NON_REGULAR = 1,
							NUM_CREATORS = 2;
	
	/*
	 * Public Methods
	 */
	public guiPanel getPanel();
	
	/**
	 * Returns the panel's name.
	 * 
	 * @return --the panel's name
	 */
	public String getPanelName();
	/**
	 * Calculates the amount of cells in each direction based
	 * on the panel's specific data.
	 */
	public void calcCellSizes();
	/**
	 * Creates a grid with the panel specific settings as
	 * well as the bounds of the grid.
	 * 
	 * @return --a new grid based on the inputs the user specified
	 */
	public Grid createGrid(UnitPoint3D min, UnitPoint3D max);
	/**
	 * Validates the data in the panel.
	 * @return --true if valid; false if not.
	 */
	public boolean validateData();
	/**
	 * Sets the panel specific values of the panel using
	 * the inputted grid.
	 * @param grid -- a grid
	 */
	public void setValues(Grid grid);
		
	/*
	 * Observable methods
	 */
	public void addObserver(Observer o);
	/**
	 * Removes an observer registered through addObserver. The pair has the same signatures as
	 * java.util.Observable's, so an implementation can inherit both.
	 */
	public void deleteObserver(Observer o);
};
