/*
 * Runs the surface manager dialog: a ManagerDlg list of surfaces with a SurfacePanel editor and
 * four actions for new, library, rename and delete. init must be called with a SurfaceManager
 * before use; it hands the manager to the rename action and the base class and may preselect a
 * surface. Each list selection change recomputes which actions are enabled. Closing the window
 * releases the native images of heavy textures that no surface references any more.
 */
package eltabex.gui.boundcond;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.util.Task;

public class SurfaceManagerDlg extends ManagerDlg {
	
	private final Action[] d_actions;
	private final IEditor d_editor; // most of our work is delegated to this editor
	
	private SurfaceManager d_surfMgr = null;
	private JFrame d_owner;
	
	public SurfaceManagerDlg(JFrame parent) {
		super(parent,Intl.__("Edit Surfaces"));
		
		d_owner = parent;
		
		// updateActions and init address these by index, so the order New, Library, Rename, Delete
		// must be kept.
		d_actions = new Action[] {
			new NewAction(),
			new ManagerDlg.LibraryAction(Surface.class),
			new RenameAction<Surface>(this,Intl.__("surface")),
			new ManagerDlg.DeleteAction()
		};
		
		
		d_editor = new SurfacePanel(this);
		addWindowListener(new TextureReleaser());
	}
	
	/**
	 * New and Library need only a manager; Rename and Delete also need a selected surface that is
	 * not predefined. For example, with nothing selected ix is -1 and only the first two are
	 * enabled.
	 */
	private void updateActions() {
		int ix = getList().getSelectedIx();
		
		// Set state based on what's selected
		boolean isPredefined = false;
		if(ix > -1) {
			isPredefined = ((Surface)getList().getItem(ix)).isPredefined();
		}
		
		d_actions[0].setEnabled(d_surfMgr != null);
		d_actions[1].setEnabled(d_surfMgr != null);
		d_actions[2].setEnabled(d_surfMgr != null && ix > -1 && !isPredefined);
		d_actions[3].setEnabled(d_surfMgr != null && ix > -1 && !isPredefined);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		updateActions();
	}
	
	public void init(SurfaceManager surfMgr,Surface currOnOpen) {
		d_surfMgr = surfMgr;
		
		((RenameAction<Surface>) d_actions[2]).init(surfMgr);
		
		// The rename action receives the manager just before the base class is initialised with
		// it.
		super.init(d_surfMgr,d_editor,d_actions);
		
		// A null currOnOpen leaves the list without a selection made by this method.
		if(currOnOpen != null) {
			getList().select(currOnOpen);
			d_editor.init(currOnOpen);
		}
		
		updateActions();
	}
	
	private class TextureReleaser extends WindowAdapter {
		/**
		 * Collects the texture IDs of every surface in the model, then releases the native image
		 * of each heavy texture in the database whose name is not among them. It reads d_surfMgr,
		 * so it relies on init having run before the window closes.
		 */
		public void windowClosed(WindowEvent e) {
			// Release all textures that are no longer in use by surfaces
			PyroMod mdl = d_surfMgr.getDomain();
			
			TextureDB texDB = mdl.getTextureDB();
			
			Set<String> usedNames = new HashSet<String>();
			for(Surface surf : mdl.getSurfaceMgr()) {
				TextureInfo texInfo = surf.getTextureInfo();
				if(texInfo != null) {
					usedNames.add(texInfo.getTexID());
				}
			}
			
			for(String name : texDB.names()) {
				Texture tex = texDB.getTexture(name);
				if(tex.isHeavy() && !usedNames.contains(name)) {
					tex.releaseNativeImage();
				}
			}
		}
	}
	
	private class NewAction extends guiAction {
		public NewAction() {
			super(Intl.__("New") + "...");
		}
		
		public void actionPerformed(ActionEvent ignored) {
			// If preSave returns false the flow stops before any dialog is shown.
			if(!preSave()) {
				return;
			}
			
			int selIx = getList().getSelectedIx();
			
			// Get base material for new mat dialog; use selection if possible,
			// otherwise return to library default
			Surface defaultSurf = new Surface(); // library default
			Surface base;
			if(selIx >= 0) {
				base = (Surface)getList().getItem(selIx);
			}
			else {
				base = defaultSurf;
			}
			
			// Get info for/run new surface dialog
			NewSurfaceDlg newSurfDlg = 
				new NewSurfaceDlg(d_surfMgr,defaultSurf,base);
			PyroMod mdl = d_surfMgr.getDomain();
			
			if(newSurfDlg.doModal() != guiDialog.OK) {
				return;
			}
			
			// The dialog may hand back a different base, and null falls back to the library
			// default; the new surface copies color, texture info and surface description from
			// that base.
			base = newSurfDlg.getBaseMat();
			if(base == null) {
				base = defaultSurf;
			}
			
			Surface newSurf = new Surface(newSurfDlg.getName(),
					base.getColor(),base.getTextureInfo(),
					base.getSurfDesc());
			
			// The add task runs inside a SelectTask executed by the model's task manager under the
			// label New Surface. The list is then refreshed, the new surface selected and the
			// editor's modified flag cleared after that selection.
			Task task = d_surfMgr.taskAdd(newSurf);
			SelectTask st = new SelectTask(mdl,newSurf);
			st.addTask(task);
			mdl.getTaskManager().exec(st,Intl.__("New Surface"));
			
			getList().updateModelView(d_surfMgr);
			getList().select(newSurf);
			d_editor.getEditorPanel().setModified(false);
			
			updateActions();
		}
	}
}
