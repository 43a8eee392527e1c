package eltabex.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import eltabex.EltaBex;
import eltabex.PyroMod;
import melvotra.gui.guiDialog;

/** Runs a menu job on the event thread and works the dialogs it opens, one step a dialog. */
class DialogDriver
{
	/** What is done in one dialog, on the event thread; it ends by pressing a button. */
	interface Step { void run( guiDialog dlg ) throws Exception; }

	static PyroMod model()
	{
		if ( EltaBex.getApp() == null )
			new EltaBex();
		return EltaBex.getApp().getMediator();
	}

	/** The components of a class in layout order. */
	static <T> List<T> all( Container c, Class<T> k )
	{
		final List<T> out = new ArrayList<T>();
		for ( final Component x : c.getComponents() )
			if ( k.isInstance( x ) )
				out.add( k.cast( x ) );
			else if ( x instanceof Container )
				out.addAll( all( (Container)x, k ) );
		return out;
	}

	/** Types over the text of a field, as a user does. */
	static void type( JTextComponent field, String text )
	{
		field.selectAll();
		field.replaceSelection( text );
	}

	static void type( Container dlg, int field, String text )
	{
		type( all( dlg, JTextComponent.class ).get( field ), text );
	}

	/** Clicks the first button whose label starts with the text. */
	static void press( Container dlg, String label )
	{
		for ( final AbstractButton b : all( dlg, AbstractButton.class ) )
			if ( b.getText() != null && b.getText().trim().startsWith( label ) )
			{
				b.doClick();
				return;
			}
		throw new AssertionError( "no button " + label );
	}

	static Step button( int code )
	{
		return d -> d.getButton( code ).doClick();
	}

	/**
	 * Runs the job; each dialog it opens in turn gets the next step. A message box, an
	 * exception on the event thread, a step not reached or a dialog left open fails the test.
	 */
	static void run( Runnable job, Step... steps ) throws Exception
	{
		final List<String> errors = new ArrayList<String>();
		final List<Window> seen = new ArrayList<Window>();
		final boolean[] done = { false };
		SwingUtilities.invokeLater( () -> {
			final Thread edt = Thread.currentThread();
			final Thread.UncaughtExceptionHandler old = edt.getUncaughtExceptionHandler();
			edt.setUncaughtExceptionHandler( ( t, e ) -> { e.printStackTrace(); errors.add( e.toString() ); } );
			try
			{
				job.run();
			}
			catch ( final Throwable e )
			{
				e.printStackTrace();
				errors.add( e.toString() );
			}
			edt.setUncaughtExceptionHandler( old );
			done[0] = true;
		} );
		for ( int tick = 0; !done[0] && tick < 400; tick++ )
		{
			Thread.sleep( 50 );
			for ( final Window w : Window.getWindows() )
			{
				if ( !w.isShowing() || !( w instanceof JDialog ) || seen.contains( w ) )
					continue;
				seen.add( w );
				final Component top = ( (JDialog)w ).getContentPane().getComponent( 0 );
				if ( top instanceof JOptionPane )
				{
					errors.add( String.valueOf( ( (JOptionPane)top ).getMessage() ) );
					SwingUtilities.invokeLater( () -> w.setVisible( false ) );
				}
				else if ( w instanceof guiDialog )
				{
					final int n = seen.size() - 1;
					final guiDialog dlg = (guiDialog)w;
					SwingUtilities.invokeLater( () -> {
						try
						{
							if ( n < steps.length )
								steps[n].run( dlg );
							else
								errors.add( "unexpected " + dlg.getTitle() );
						}
						catch ( final Exception e )
						{
							errors.add( e.toString() );
						}
						if ( dlg.isShowing() && errors.size() > 0 )
							dlg.setVisible( false );
					} );
				}
			}
		}
		if ( !done[0] )
		{
			errors.add( "job did not end" );
			for ( final Window w : Window.getWindows() )
				if ( w instanceof JDialog )
					SwingUtilities.invokeLater( () -> w.setVisible( false ) );
		}
		else if ( seen.size() < steps.length )
			errors.add( "only " + seen.size() + " dialogs opened" );
		assertTrue( errors.toString(), errors.isEmpty() );
	}
}
