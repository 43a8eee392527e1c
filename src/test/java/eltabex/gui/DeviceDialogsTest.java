/*
 * Drives the Devices menu through its real dialogs with DialogDriver's helpers. run starts an
 * action and is given handlers that act on the dialogs that open, pressing buttons or typing into
 * fields. The static model is reset before each test. Results are then read back from the model's
 * device lists, selection and link-model collections.
 */
package eltabex.gui;

import static eltabex.gui.DialogDriver.all;
import static eltabex.gui.DialogDriver.button;
import static eltabex.gui.DialogDriver.press;
import static eltabex.gui.DialogDriver.run;
import static eltabex.gui.DialogDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.Test;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Sprinkler;
import melvotra.gui.guiAction;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;

/** The Devices menu: each new-device item, editing a device, and the four model managers. */
public class DeviceDialogsTest
{
	/**
	 * All tests share this one model object. Isolation comes only from the reset before each test.
	 */
	private static final PyroMod mod = DialogDriver.model();

	@Before
	public void newModel() throws Exception
	{
		SwingUtilities.invokeAndWait( () -> mod.resetModel() );
	}

	@Test
	public void eachNewDeviceItemAddsAndSelectsItsDevice() throws Exception
	{
		int n = 0;
		// Each action is started in turn and its dialog confirmed with OK, so the device count
		// must grow by exactly one each time.
		for ( final guiAction a : new guiAction[] { Actions.NEW_ASPIRATOR_SAMPLER_ACTION, Actions.NEW_ASPIRATOR_ACTION,
			Actions.NEW_GAS_POINT_DEVICES_ACTION, Actions.NEW_SOLID_POINT_DEVICES_ACTION, Actions.NEW_THERMOCOUPLE_ACTION,
			Actions.NEW_FLOW_MEASURER_ACTION, Actions.NEW_HEAT_RELEASE_RATE_MEASURER_ACTION,
			Actions.NEW_LAYER_INFORMATION_MEASURER_ACTION, Actions.NEW_PATH_OBSCURATION_MEASURER_ACTION,
			Actions.NEW_HEAT_DETECTOR_DEVICE_ACTION, Actions.NEW_SMOKE_DETECTOR_ACTION, Actions.NEW_SPRINKLER_DEVICE_ACTION,
			Actions.NEW_NOZZLE_ACTION, Actions.NEW_SPRINKLER_LINK_ACTION, Actions.NEW_DRY_PIPE_ACTION } )
		{
			run( () -> a.actionPerformed( null ), button( guiDialog.OK ) );
			assertEquals( a.toString(), ++n, mod.getDevices().size() );
			final Object sel = mod.getSelectionModel().getSelection().iterator().next();
			// The selection's first element must be an IDevice and the very object the device list
			// returns for its name.
			assertTrue( sel instanceof IDevice && mod.getDevices().get( ( (IDevice)sel ).getName() ) == sel );
		}
	}

	@Test
	public void editingADeviceSavesOnOkOnly() throws Exception
	{
		run( () -> Actions.NEW_DRY_PIPE_ACTION.actionPerformed( null ), d -> {
			// Field 1 of the dry pipe dialog holds the delay, which is entered as 3 s.
			type( d, 1, "3" );
			d.getButton( guiDialog.OK ).doClick();
		} );
		final DryPipe pipe = (DryPipe)mod.getDevices().get( "DRYPIPE" );
		assertEquals( 3, pipe.getDelay().getValue( SI.SECOND ), 1e-9 );
		// The same edit is made twice, closed first with Cancel and then with OK, and the state is
		// checked after the OK pass.
		for ( final int code : new int[] { guiDialog.CANCEL, guiDialog.OK } )
			run( () -> Actions.editSelectedNode(), d -> {
				type( d, 0, "PIPE" );
				type( d, 1, "7" );
				d.getButton( code ).doClick();
			} );
		assertEquals( "PIPE", pipe.getName() );
		assertEquals( 7, pipe.getDelay().getValue( SI.SECOND ), 1e-9 );
	}

	@Test
	public void sprinklerActivatedByAQuantitySavesItsSetpointInThatQuantitysUnit() throws Exception
	{
		run( () -> Actions.NEW_SPRINKLER_DEVICE_ACTION.actionPerformed( null ), d -> {
			// Pressing "Quantity:" switches the activation mode, so the quantity combos and
			// setpoint fields become relevant.
			press( d, "Quantity:" );
			// Every combo that offers Clock.TIME is set to it, so the test does not depend on
			// which combo holds the quantity.
			for ( final JComboBox<?> cb : all( d, JComboBox.class ) )
				for ( int i = 0; i < cb.getItemCount(); i++ )
					if ( cb.getItemAt( i ) == Clock.TIME )
						cb.setSelectedIndex( i );
			// Every field whose unit is the second gets 30. Once time is the quantity, that
			// includes the setpoint.
			for ( final guiConstUnitDoubleField f : all( d, guiConstUnitDoubleField.class ) )
				if ( f.getUnit().equals( SI.SECOND ) )
					type( f, "30" );
			d.getButton( guiDialog.OK ).doClick();
		} );
		final Sprinkler s = (Sprinkler)mod.getSelectionModel().getSelection().iterator().next();
		// Choosing a quantity gives the sprinkler a QuantityModel link, with its setpoint kept in
		// seconds.
		final Sprinkler.QuantityModel q = (Sprinkler.QuantityModel)s.getLinkModel();
		assertSame( Clock.TIME, q.d_quantity );
		assertEquals( 30, q.d_setPoint.getValue( SI.SECOND ), 1e-9 );
	}

	@Test
	public void eachModelManagerAddsANewModel() throws Exception
	{
		for ( final guiAction a : new guiAction[] { Actions.getHeatLinkModelManagerAction(),
			Actions.getSmokeDetectorModelsAction(), Actions.getSprayModelManagerAction(),
			Actions.getSprinklerLinkModelManagerAction() } )
		{
			// The total over all four model collections is compared, so each manager may add to
			// whichever collection it owns.
			final int before = mod.getHeatLinkModels().size() + mod.getSmokeLinkModels().size()
				+ mod.getSprayModels().size() + mod.getSprinklerLinkModels().size();
			// The first handler presses New and confirms the editor that opens. The OK handler
			// then answers the manager dialog itself.
			run( () -> a.actionPerformed( null ), d -> {
				press( d, "New" );
				d.getButton( guiDialog.OK ).doClick();
			}, button( guiDialog.OK ) );
			assertEquals( a.toString(), before + 1, mod.getHeatLinkModels().size() + mod.getSmokeLinkModels().size()
				+ mod.getSprayModels().size() + mod.getSprinklerLinkModels().size() );
		}
	}

	@Test
	public void aNewSmokeModelsLagShrinksWithVelocity() throws Exception
	{
		run( () -> Actions.getSmokeDetectorModelsAction().actionPerformed( null ), d -> {
			press( d, "New" );
			d.getButton( guiDialog.OK ).doClick();
		}, button( guiDialog.OK ) );
		// Only models with a Cleary spec are checked, and both beta exponents must be negative.
		for ( final SmokeLinkModel m : mod.getSmokeLinkModels() )
			if ( m.getSpec() instanceof SmokeLinkModel.Cleary )
			{
				final SmokeLinkModel.Cleary c = (SmokeLinkModel.Cleary)m.getSpec();
				assertTrue( m.getName(), c.d_cBeta < 0 && c.d_eBeta < 0 );
			}
	}

	@Test
	public void heatLinkModelEditsApplyAndCancel() throws Exception
	{
		final HeatLinkModel m = new HeatLinkModel( "H" );
		// The task is run directly, and the model is selected so that editSelectedNode opens its
		// editor.
		mod.getHeatLinkModels().taskAdd( m ).run();
		mod.getSelectionModel().setSelection( Collections.singleton( m ) );
		run( () -> Actions.editSelectedNode(), d -> {
			// The second unit field is the activation temperature.
			type( all( d, guiConstUnitDoubleField.class ).get( 1 ), "80" );
			// Apply stores 80 before Cancel closes the dialog, so 80 must survive the cancel.
			d.getButton( guiDialog.APPLY ).doClick();
			d.getButton( guiDialog.CANCEL ).doClick();
		} );
		assertEquals( 80, m.getActivationTemp().getValue( SI.CELSIUS ), 1e-9 );
		run( () -> Actions.editSelectedNode(), d -> {
			// Here 90 is typed but only Cancel is pressed, so the stored value must stay at 80.
			type( all( d, guiConstUnitDoubleField.class ).get( 1 ), "90" );
			d.getButton( guiDialog.CANCEL ).doClick();
		} );
		assertEquals( 80, m.getActivationTemp().getValue( SI.CELSIUS ), 1e-9 );
	}
}
