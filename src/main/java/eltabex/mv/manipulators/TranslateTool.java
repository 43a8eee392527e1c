/*
 * Moves the selected geoms, or copies and moves them in clone mode, by driving a
 * TranslateManipulator created through the base transform tool. While the tool is active, a
 * selection listener registered with the PyroMod's events passes each new IGeom selection to the
 * manipulator. Activation, view changes and selection changes all end in updateManipulator, which
 * refreshes the manipulator's working objects and then the manipulator manager.
 */
package eltabex.mv.manipulators;

import java.awt.Component;
import java.util.Collection;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.util.ASelectionChangedListener;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.IEventObserver;

/**
 * Interactive tool to translate (move, copy etc.) geoms
 */
public class TranslateTool extends ATransformTool {
	private final PyroMod d_mediator;
	/**
	 * Filters broadcast selection events down to IGeom instances; it only receives events between
	 * activate and deactivate.
	 */
	private final IEventObserver d_selList = new ASelectionChangedListener<IGeom>( IGeom.class ) {
		protected void updateSelection( Collection<IGeom> selection ) {
			updateManipulator( selection );
		}
	};

	public TranslateTool( PyroMod mediator, Component comp, QuickSaveRestoreLayer layer, ColorMgr colorMgr, guiStatusMessage smsg, ManipulatorManager mman ) {
		super( comp, layer, colorMgr, smsg, mman );
		d_mediator = mediator;
	}
	
	protected String getTaskDesc() {
		return cloneMode() ? Intl.__( "Copy/Move" ) : Intl.__( "Move" );
	}
	
	public void setView( View view ) {
		super.setView( view );
		// Feeds the objects already attached back in, so the manipulator is rebuilt for the new
		// view.
		updateManipulator( getTranslateManipulator().getAttachedObjects() );
	}
	
	@Override
	protected ATransformManipulator createManipulator() {
		return new TranslateManipulator();
	}
	
	private TranslateManipulator getTranslateManipulator() {
		// The cast relies on createManipulator supplying a TranslateManipulator.
		return ( TranslateManipulator ) getManipulator();
	}

	/**
	 * Subscribe to selection changes broadcasted by the PyroMod.
	 */
	public void activate() {
		super.activate();
		updateManipulator( getTranslateManipulator().getAttachedObjects() );
		// Registered after the initial refresh, so that refresh uses the objects already attached
		// rather than a broadcast selection.
		d_mediator.getEvents().addObserver( d_selList );
	}
	
	/**
	 * Forget selection changes broadcasted by the PyroMod.
	 */
	public void deactivate() {
		// Unsubscribes before the base class deactivates, so later selection events no longer
		// reach the manipulator.
		d_mediator.getEvents().removeObserver( d_selList );
		super.deactivate();
	}
	
	private void updateManipulator( Collection<? extends IGeom> selection ) {
		getTranslateManipulator().updateWorkingObjects( selection );
		getManipMan().updateManipulators();
	}
}
