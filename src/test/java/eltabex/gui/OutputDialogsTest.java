/*
 * Exercises the Output menu's dialogs and the time-history plot window against one shared model,
 * which newModel resets on the event thread before each test. Most tests write values straight
 * into the first guiTable model of the dialog and press OK or Cancel. They then compare the
 * model's output lists with domain objects built to match. The plot test instead answers a file
 * chooser from a second thread, then inspects the Graph inside the frame that opens.
 */
package eltabex.gui;

import static eltabex.gui.DialogDriver.all;
import static eltabex.gui.DialogDriver.button;
import static eltabex.gui.DialogDriver.press;
import static eltabex.gui.DialogDriver.run;
import static eltabex.gui.DialogDriver.type;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.Test;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.ProfRec;
import melvotra.gui.Graph;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.table.guiTable;
import melvotra.units.UnitDouble;

/** The Output menu's dialogs and the time-history plot window. */
public class OutputDialogsTest
{
	private static final PyroMod mod = DialogDriver.model();

	@Before
	public void newModel() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> mod.resetModel() );
	}

	/**
	 * First guiTable that DialogDriver.all finds in the dialog. The tests rely on each of these
	 * dialogs having one.
	 */
	private static TableModel table( guiDialog d )
	{
		return all( d, guiTable.class ).get( 0 ).getModel();
	}

	/**
	 * First quantity of the given output type after Measurements.sort, so the same one is picked
	 * on every run. next throws if the type has no quantities.
	 */
	private static Measurement first( int outputType )
	{
		return Measurements.sort( mod.getMeasurements().getQuantities( outputType ) ).iterator().next();
	}

	@Test
	public void slicesAreSavedOnOkAndShownAgain() throws Exception
	{
		final Measurement msr = first( 128 );
		// One slice row: axis Y, position 1.5, the quantity and YES. It is expected back as
		// PlanarSlice with axis index 1, 1.5 m and true.
		final Object[] row = { "Y", 1.5, msr, "YES" };
		run( () -> Actions.getSliceAction().actionPerformed( null ), d -> {
			for ( int c = 0; c < 4; c++ )
				table( d ).setValueAt( row[c], 0, c );
			d.getButton( guiDialog.OK ).doClick();
		} );
		assertEquals( Collections.singletonList( new PlanarSlice( 1, new UnitDouble( 1.5, SI.METER ), msr, true ) ),
			new ArrayList<Object>( mod.getSlcfList().toCollection() ) );
		// Reopening the dialog must show the saved slice as the same four cell values, which are
		// read before Cancel closes it.
		run( () -> Actions.getSliceAction().actionPerformed( null ), d -> {
			for ( int c = 0; c < 4; c++ )
				assertEquals( row[c], table( d ).getValueAt( 0, c ) );
			d.getButton( guiDialog.CANCEL ).doClick();
		} );
	}

	@Test
	public void isosurfacesAreSavedForTheCheckedQuantities() throws Exception
	{
		final List<UnitDouble> contours = Arrays.asList( new UnitDouble( 300, SI.KELVIN ) );
		run( () -> Actions.getIsosurfaceAction().actionPerformed( null ), d -> {
			// Checks row 1 in column 0 and puts the contour list in column 2. The expected
			// Isosurface uses the second sorted quantity of output type 32, matching that row.
			table( d ).setValueAt( true, 1, 0 );
			table( d ).setValueAt( contours, 1, 2 );
			d.getButton( guiDialog.OK ).doClick();
		} );
		final Measurement msr = new ArrayList<Measurement>( Measurements.sort( mod.getMeasurements().getQuantities( 32 ) ) ).get( 1 );
		assertEquals( Collections.singletonList( new Isosurface( msr, contours ) ),
			new ArrayList<Object>( mod.getIsofList().toCollection() ) );
	}

	@Test
	public void solidProfilesAreSavedAsOneUndoableStep() throws Exception
	{
		final Measurement msr = first( 256 );
		run( () -> Actions.getProfListAction().actionPerformed( null ), d -> {
			// Name P, point (1, 2, 3) m, orientation Z- and the quantity. Z- is expected to be
			// stored as IOR -3.
			final Object[] row = { "P", 1.0, 2.0, 3.0, "Z-", msr };
			for ( int c = 0; c < 6; c++ )
				table( d ).setValueAt( row[c], 0, c );
			d.getButton( guiDialog.OK ).doClick();
		} );
		final ProfRec p = (ProfRec)mod.getProfList().iterator().next();
		assertEquals( "P", p.getName() );
		assertEquals( -3, p.getIOR() );
		assertEquals( msr, p.getQuantity() );
		assertEquals( new Point3d( 1, 2, 3 ), p.getPoint().getPoint3dValue( SI.METER ) );
		// A single undo must remove the profile, so the OK added it as one task.
		SwingUtilities.invokeAndWait( () -> Actions.getUndoAction().actionPerformed( null ) );
		assertEquals( 0, mod.getProfList().size() );
	}

	@Test
	public void boundaryQuantitiesSaveOnOkAndPlot3DKeepsOnCancel() throws Exception
	{
		run( () -> Actions.getBoundaryConditionAction().actionPerformed( null ), d -> {
			final TableModel t = table( d );
			// Checks column 0 only on the row whose description in column 1 is the pressure
			// coefficient.
			for ( int r = 0; r < t.getRowCount(); r++ )
				if ( t.getValueAt( r, 1 ).equals( Measurements.PRESSURE_COEFFICIENT.getDescription() ) )
					t.setValueAt( true, r, 0 );
			// The first unit field gets 2.5, read back below as the characteristic velocity in
			// m/s.
			type( all( d, guiConstUnitDoubleField.class ).get( 0 ), "2.5" );
			d.getButton( guiDialog.OK ).doClick();
		} );
		assertEquals( Collections.singleton( Measurements.PRESSURE_COEFFICIENT ), mod.getBoundaryOutput().getMeasurements() );
		assertEquals( 2.5, mod.getBoundaryOutput().getPressCoeffCharVel().getValue( SI.METER.divide( SI.SECOND ) ), 1e-9 );

		// A HashSet copy taken before the dialog opens, so the check after Cancel compares against
		// the earlier contents.
		final Set<Measurement> plot3d = new HashSet<Measurement>( mod.getPlot3d().getMeasurements() );
		run( () -> Actions.getPlot3DAction().actionPerformed( null ), d -> {
			press( d, "Clear Selection" );
			d.getButton( guiDialog.CANCEL ).doClick();
		} );
		assertEquals( plot3d, mod.getPlot3d().getMeasurements() );
	}

	@Test
	public void newStatisticIsAddedForTheChosenQuantity() throws Exception
	{
		// Two answers are given: the first presses New and then OK in the statistics dialog, the
		// second presses OK.
		run( () -> Actions.MSR_STATS_ACTION.actionPerformed( null ), d -> {
			press( d, "New" );
			d.getButton( guiDialog.OK ).doClick();
		}, button( guiDialog.OK ) );
		assertEquals( 1, mod.getMsrStatMgr().size() );
		final IMeasurementStat s = mod.getMsrStatMgr().iterator().next();
		// A new statistic is named after its quantity's description.
		assertEquals( s.getMeasurement().getDescription(), s.getName() );
	}

	@Test
	public void timeHistoryPlotShowsTheChosenColumn() throws Exception
	{
		final File csv = File.createTempFile( "devc", ".csv" );
		csv.deleteOnExit();
		// A units line, a names line and three rows. T1 runs from 20 to 30 and HRR from 0 to 40,
		// the Y ranges checked below.
		Files.write( csv.toPath(), Arrays.asList( "s,C,kW", "Time,T1,HRR", "0,20,0", "1,25,40", "2,30,10" ) );
		// invokeAndWait below returns only when the action does, so the chooser is answered from
		// this thread. It polls every 50 ms for up to 200 ticks, about 10 s, for a showing dialog
		// that holds a JFileChooser, and approves the csv on the event thread.
		final Thread answer = new Thread( () -> {
			for ( int tick = 0; tick < 200; tick++ )
			{
				try { Thread.sleep( 50 ); } catch ( final InterruptedException e ) { return; }
				for ( final Window w : Window.getWindows() )
					if ( w.isShowing() && w instanceof JDialog && !all( (JDialog)w, JFileChooser.class ).isEmpty() )
					{
						final JFileChooser fc = all( (JDialog)w, JFileChooser.class ).get( 0 );
						SwingUtilities.invokeLater( () -> {
							fc.setSelectedFile( csv );
							fc.approveSelection();
						} );
						return;
					}
			}
		} );
		answer.start();
		SwingUtilities.invokeAndWait( () -> Actions.getTCPlotsAction().actionPerformed( null ) );
		// If no chooser showed within the ticks, the thread just ends, and the search below fails
		// with no plot window.
		answer.join();
		SwingUtilities.invokeAndWait( () -> {
			for ( final Frame f : Frame.getFrames() )
				if ( f instanceof TimeHistoryPlotDlg && f.isShowing() )
				{
					final Graph g = all( f, Graph.class ).get( 0 );
					final JList<?> list = all( f, JList.class ).get( 0 );
					// Each triple is list index, expected min Y and expected max Y: index 0 is T1
					// (20 to 30), index 1 is HRR (0 to 40).
					for ( final int[] range : new int[][] { { 0, 20, 30 }, { 1, 0, 40 } } )
					{
						list.setSelectedIndex( range[0] );
						// The graph is painted into an off-screen 200 by 100 image before its Y
						// range is read.
						g.paint( new BufferedImage( 200, 100, BufferedImage.TYPE_INT_ARGB ).createGraphics() );
						assertEquals( range[1], g.getMinY(), 0 );
						assertEquals( range[2], g.getMaxY(), 0 );
					}
					// Closes the plot frame so later tests don't find it among the frames.
					f.dispose();
					return;
				}
			// Reached only when no showing TimeHistoryPlotDlg frame exists.
			throw new AssertionError( "no plot window" );
		} );
	}
}
