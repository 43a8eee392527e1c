package eltabex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point3d;

import net.sourceforge.jeuclid.swing.JMathComponent;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Fuel;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.gui.boundcond.SurfacePanel;
import eltabex.gui.particle.ParticleManagerDlg;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/** The Model menu's manager dialogs, opened as the menu opens them and driven through their buttons. */
public class ManagerDialogsTest
{
	static PyroMod mod;

	/** What is done with one dialog, on the event thread. */
	interface Step { void on( Container dlg ) throws Throwable; }

	@BeforeClass
	public static void startApp()
	{
		if ( EltaBex.getApp() == null )
			new EltaBex();
		mod = EltaBex.getApp().getMediator();
	}

	@Before
	public void newModel() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> mod.resetModel() );
	}

	/** The components of a class in layout order. */
	static <T> List<T> all( Container c, Class<T> k, List<T> out )
	{
		for ( final Component x : c.getComponents() )
		{
			if ( k.isInstance( x ) )
				out.add( k.cast( x ) );
			if ( x instanceof Container )
				all( (Container)x, k, out );
		}
		return out;
	}

	/** Replaces the text of a field as typing does. */
	static void type( Container dlg, int field, String text )
	{
		final JTextComponent t = all( dlg, JTextComponent.class, new ArrayList<JTextComponent>() ).get( field );
		t.selectAll();
		t.replaceSelection( text );
	}

	/** Clicks the first button whose label starts with the text. */
	static void click( Container dlg, String label )
	{
		for ( final AbstractButton b : all( dlg, AbstractButton.class, new ArrayList<AbstractButton>() ) )
			if ( b.getText() != null && b.getText().trim().startsWith( label ) )
			{
				b.doClick();
				return;
			}
		throw new AssertionError( "no button " + label );
	}

	/** A step typing into one field and pressing a button. */
	static Step typeAnd( int field, String text, String button )
	{
		return d -> { type( d, field, text ); click( d, button ); };
	}

	/**
	 * Runs the job on the event thread. Each dialog it opens in turn gets the next step, run on the
	 * event thread; a dialog beyond the steps, or a failing step, fails the test and is closed.
	 */
	static void drive( Runnable job, Step... steps ) throws Exception
	{
		final List<String> errors = Collections.synchronizedList( new ArrayList<String>() );
		final Set<Window> seen = Collections.newSetFromMap( new IdentityHashMap<Window, Boolean>() );
		for ( final Window w : Window.getWindows() )
			if ( w.isShowing() )
				seen.add( w );
		final boolean[] done = { false };
		final Thread driver = new Thread( () -> {
			int next = 0;
			while ( !done[0] )
			{
				for ( final Window w : Window.getWindows() )
				{
					if ( !w.isShowing() || !( w instanceof JDialog ) || !seen.add( w ) )
						continue;
					final JDialog d = (JDialog)w;
					final Step s = next < steps.length ? steps[next++] : null;
					SwingUtilities.invokeLater( () -> {
						try
						{
							if ( s == null )
								throw new AssertionError( "unexpected " + d.getTitle() + ": " + all( d,
									JOptionPane.class, new ArrayList<JOptionPane>() ) );
							s.on( d.getContentPane() );
						}
						catch ( final Throwable e )
						{
							e.printStackTrace();
							errors.add( e.toString() );
							d.setVisible( false );
						}
					} );
				}
				try { Thread.sleep( 40 ); } catch ( final InterruptedException e ) { return; }
			}
		} );
		driver.start();
		try
		{
			SwingUtilities.invokeAndWait( job );
		}
		finally
		{
			done[0] = true;
			driver.join();
		}
		assertTrue( errors.toString(), errors.isEmpty() );
	}

	/** Apply commits the edited density; rename and delete run as tasks on the manager. */
	@Test
	public void materialsNewEditRenameDelete() throws Exception
	{
		drive( () -> Actions.getMaterialManagerAction().actionPerformed( null ), d -> {
			click( d, "New" );
			final Material m = mod.getMaterialMgr().get( "FOAM" );
			type( d, 2, "40" );
			click( d, "Apply" );
			assertEquals( 40, m.getThermalProps().d_density.getValue( SI.KILOGRAM.divide( SI.METER.pow( 3 ) ) ), 1e-9 );
			click( d, "Rename" );
			assertEquals( "PU", m.getName() );
			click( d, "Delete" );
			assertNull( mod.getMaterialMgr().get( "PU" ) );
			click( d, "OK" );
		}, typeAnd( 0, "FOAM", "OK" ), typeAnd( 0, "PU", "OK" ) );
	}

	/** A pyrolysis reaction added to a material shows its rate formula in the reaction summary. */
	@Test
	public void materialPyrolysisReactionShowsItsRate() throws Exception
	{
		drive( () -> Actions.getMaterialManagerAction().actionPerformed( null ), d -> {
			click( d, "New" );
			all( d, JTabbedPane.class, new ArrayList<JTabbedPane>() ).get( 0 ).setSelectedIndex( 1 );
			click( d, "Add..." );
			SwingUtilities.getWindowAncestor( d ).validate();
			final JMathComponent rate = all( d, JMathComponent.class, new ArrayList<JMathComponent>() ).get( 0 );
			assertTrue( rate.getSize().toString(), rate.isShowing() && rate.getWidth() > 0 );
			click( d, "OK" );
		}, typeAnd( 0, "FOAM", "OK" ), d -> click( d, "OK" ) );
	}

	/** Deleting a surface in use asks for its replacement, and the obstruction takes it. */
	@Test
	public void surfacesNewEditRenameDeleteInUse() throws Exception
	{
		final AlignedBlock[] b = { null };
		drive( () -> Actions.getSurfaceManagerAction().actionPerformed( null ), d -> {
			click( d, "New" );
			final Surface s = mod.getSurfaceMgr().get( "FIRE" );
			type( d, 2, "1200" );
			click( d, "Apply" );
			final HeatRelease.Type hrr = ( (BurnerSurfDesc)s.getSurfDesc() ).d_heatRelease.d_type;
			assertEquals( 1200, hrr.val.getValue( SI.KILO( SI.WATT ).divide( SI.METER.pow( 2 ) ) ), 1e-9 );
			click( d, "Rename" );
			b[0] = new AlignedBlock( new UnitPoint3D( 0, 0, 0, SI.METER ), new UnitPoint3D( 1, 1, 1, SI.METER ),
				"B", s );
			mod.getObstructions().taskAdd( b[0] ).run();
			click( d, "Delete" );
			assertNull( mod.getSurfaceMgr().get( "PAN" ) );
			click( d, "OK" );
		}, d -> {
			all( d, JComboBox.class, new ArrayList<JComboBox>() ).get( 0 ).setSelectedIndex( 2 );
			typeAnd( 0, "FIRE", "OK" ).on( d );
		}, typeAnd( 0, "PAN", "OK" ), d -> {
			all( d, JComboBox.class, new ArrayList<JComboBox>() ).get( 0 ).setSelectedItem( mod.getSurfaceMgr().get( "INERT" ) );
			click( d, "OK" );
		} );
		assertEquals( "INERT", b[0].getSurface().getName() );
	}

	/** Rename asks to save the pending edit first; Cancel drops the background species change. */
	@Test
	public void speciesSaveOnRenameAndCancel() throws Exception
	{
		final String bg = mod.getSimParams().getMisc().getBackgroundSpecies();
		drive( () -> Actions.getExSpecListAction().actionPerformed( null ), d -> {
			click( d, "New" );
			final ExSpec x = mod.getExSpecList().get( "TRACER" );
			type( d, 3, "44" );
			click( d, "Rename" );
			assertEquals( "SF6", x.getName() );
			assertEquals( 44, x.getMolWt().getValueNoUnit(), 1e-9 );
			click( d, "Delete" );
			assertNull( mod.getExSpecList().get( "SF6" ) );
			final JComboBox<?> spec = all( d, JComboBox.class, new ArrayList<JComboBox>() ).get( 0 );
			spec.setSelectedIndex( spec.getSelectedIndex() == 0 ? 1 : 0 );
			click( d, "Cancel" );
		}, d -> { click( d, "Custom" ); typeAnd( 0, "TRACER", "OK" ).on( d ); }, d -> click( d, "Yes" ),
			typeAnd( 0, "SF6", "OK" ) );
		assertEquals( bg, mod.getSimParams().getMisc().getBackgroundSpecies() );
	}

	/** Answering No to the save prompt drops the edit; OK commits the last one. */
	@Test
	public void reactionsDiscardDeleteRenameAndOK() throws Exception
	{
		drive( () -> Actions.getReactionManagerAction().actionPerformed( null ), d -> {
			click( d, "New" );
			type( d, 2, "4" );
			click( d, "New" );
			click( d, "Delete" );
			click( d, "Rename" );
			type( d, 1, "2" );
			click( d, "OK" );
		}, typeAnd( 0, "R1", "OK" ), d -> click( d, "No" ), typeAnd( 0, "R2", "OK" ), typeAnd( 0, "FUEL", "OK" ) );
		assertNull( mod.getReactions().get( "R2" ) );
		final Fuel f = mod.getReactions().get( "FUEL" ).getFuel();
		assertEquals( 8, f.d_hydrogen, 0 );
		assertEquals( 2, f.d_carbon, 0 );
	}

	/** Cancel on the save prompt keeps the edit pending and the name; Apply then commits it. */
	@Test
	public void particlesCancelledRenameApplyDelete() throws Exception
	{
		drive( () -> Actions.getParticleAction().actionPerformed( null ), d -> {
			click( d, "New" );
			final Particle p = mod.getPartList().get( "DROP" );
			type( d, 2, "900" );
			click( d, "Rename" );
			assertEquals( "DROP", p.getName() );
			click( d, "Apply" );
			final GenericPartDesc g = (GenericPartDesc)p.getDescription();
			assertEquals( 900, g.d_thermalProps.d_density.getValue( SI.KILOGRAM.divide( SI.METER.pow( 3 ) ) ), 1e-9 );
			click( d, "Rename" );
			assertEquals( "MIST", p.getName() );
			click( d, "Delete" );
			assertNull( mod.getPartList().get( "MIST" ) );
			click( d, "OK" );
		}, typeAnd( 0, "DROP", "OK" ), d -> click( d, "Cancel" ), typeAnd( 0, "MIST", "OK" ) );
	}

	/** The new mesh takes the bounds and cell counts typed into the editor; OK applies them. */
	@Test
	public void newRegularMeshOfTypedBoundsAndCells() throws Exception
	{
		drive( () -> Actions.getGridAction().actionPerformed( null ), d -> {
			click( d, "New" );
			final String[] v = { "-1", "0", "0", "4", "5", "3", "10", "20", "12" };
			for ( int i = 0; i < v.length; i++ )
				type( d, 2 + i, v[i] );
			click( d, "OK" );
		}, typeAnd( 0, "ROOM", "OK" ) );
		final Grid g = mod.getGridManager().get( "ROOM" );
		assertEquals( new Point3d( -1, 0, 0 ), g.getMinPoint().getPoint3dValue( SI.METER ) );
		assertEquals( new Point3d( 4, 5, 3 ), g.getMaxPoint().getPoint3dValue( SI.METER ) );
		assertEquals( 10, g.getXDivisions().length );
		assertEquals( 20, g.getYDivisions().length );
		assertEquals( 0.25, g.getZDivisions()[5].getValue( SI.METER ), 1e-9 );
	}

	/** Rename refuses a name in use and asks again; cancelling the replacement keeps the surface. */
	@Test
	public void renameRefusesATakenNameAndReplaceCancelKeeps() throws Exception
	{
		final Surface a = new Surface( "A" );
		mod.getSurfaceMgr().taskAdd( a ).run();
		mod.getSurfaceMgr().taskAdd( new Surface( "B" ) ).run();
		final AlignedBlock b = new AlignedBlock( new UnitPoint3D( 0, 0, 0, SI.METER ),
			new UnitPoint3D( 1, 1, 1, SI.METER ), "B", a );
		mod.getObstructions().taskAdd( b ).run();
		drive( () -> Actions.getSurfaceManagerAction().actionPerformed( null ), d -> {
			( (SurfaceManagerDlg)SwingUtilities.getWindowAncestor( d ) ).getList().select( a );
			click( d, "Rename" );
			assertEquals( "C", a.getName() );
			click( d, "Delete" );
			click( d, "OK" );
		}, typeAnd( 0, "B", "OK" ), d -> click( d, "OK" ), typeAnd( 0, "C", "OK" ), d -> click( d, "Cancel" ) );
		assertSame( a, mod.getSurfaceMgr().get( "C" ) );
		assertSame( a, b.getSurface() );
	}

	/** Deleting an edited particle with others after it asks nothing and leaves the others as they were. */
	@Test
	public void deletingAnEditedParticleKeepsTheNextOne() throws Exception
	{
		final Particle[] p = { new Particle( "P1" ), new Particle( "P2" ), new Particle( "P3" ) };
		for ( final Particle x : p )
			mod.getPartList().taskAdd( x ).run();
		final Object next = p[2].getDescription();
		drive( () -> Actions.getParticleAction().actionPerformed( null ), d -> {
			( (ParticleManagerDlg)SwingUtilities.getWindowAncestor( d ) ).getList().select( p[1] );
			type( d, 2, "900" );
			click( d, "Delete" );
			click( d, "OK" );
		} );
		assertNull( mod.getPartList().get( "P2" ) );
		assertSame( next, p[2].getDescription() );
	}

	/** With no particle to select, the editor still shows the four tabs of the generic type. */
	@Test
	public void particleEditorWithoutParticlesShowsAllGenericTabs() throws Exception
	{
		mod.getPartList().taskRemoveAll( new ArrayList<Particle>( mod.getPartList().toCollection() ), null ).run();
		drive( () -> Actions.getParticleAction().actionPerformed( null ), d -> {
			final int tabs = all( d, JTabbedPane.class, new ArrayList<JTabbedPane>() ).get( 0 ).getTabCount();
			click( d, "OK" );
			assertEquals( 4, tabs );
		} );
	}

	/** A reaction with its heat ticked but left blank is added as exothermic without a heat. */
	@Test
	public void exothermicReactionWithABlankHeatIsAdded() throws Exception
	{
		drive( () -> Actions.getMaterialManagerAction().actionPerformed( null ), d -> {
			click( d, "New" );
			all( d, JTabbedPane.class, new ArrayList<JTabbedPane>() ).get( 0 ).setSelectedIndex( 1 );
			click( d, "Add..." );
			click( d, "OK" );
		}, typeAnd( 0, "FOAM", "OK" ), d -> {
			click( d, "Heat of Reaction" );
			click( d, "Exothermic" );
			click( d, "OK" );
		} );
		final SolidPyrolysis pyro = (SolidPyrolysis)mod.getMaterialMgr().get( "FOAM" ).getPyrolysis();
		assertEquals( 1, pyro.getReactions().size() );
	}

	/** A surface switched to Burner after a burner with a ramp was shown gets the default ramp. */
	@Test
	public void surfaceSwitchedToBurnerTakesTheDefaultRamp() throws Exception
	{
		final HeatRelease hr = new HeatRelease( new HeatRelease.HRRType( new HeatRelease.HRRType().val,
			new TimeFunction.TanH( new UnitDouble( 10, SI.SECOND ) ) ), new HeatRelease().d_extingCoeff );
		final Surface a = new Surface( "A", Color.RED, null, new BurnerSurfDesc( new TempRegulation(), hr, null ) );
		final Surface b = new Surface( "B" );
		mod.getSurfaceMgr().taskAdd( a ).run();
		mod.getSurfaceMgr().taskAdd( b ).run();
		drive( () -> Actions.getSurfaceManagerAction().actionPerformed( null ), d -> {
			final SurfaceManagerDlg dlg = (SurfaceManagerDlg)SwingUtilities.getWindowAncestor( d );
			dlg.getList().select( a );
			dlg.getList().select( b );
			for ( final JComboBox<?> c : all( d, JComboBox.class, new ArrayList<JComboBox>() ) )
				for ( int i = 0; i < c.getItemCount(); i++ )
					if ( SurfacePanel.BURNER.equals( c.getItemAt( i ) ) )
						c.setSelectedIndex( i );
			click( d, "OK" );
		} );
		assertEquals( TimeFunction.newDefault(), ( (BurnerSurfDesc)b.getSurfDesc() ).d_heatRelease.d_type.func );
	}
}
