package eltabex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JOptionPane;

import eltabex.io.EltaBexObjectInputStream;

import melvotra.gui.guiFrame;
import melvotra.io.CopyFile;
import melvotra.util.Task;

/** Opens a model from disk. */
public class OpenModelTask implements Task {
	private final EltaBex d_pySim;
	private final PyroMod d_pyMod;
	private final String d_fn;
	/** True if the model was sucessfully opened */
	private boolean d_success;
	
	/** An error that might have occurred opening the model */
	private Throwable d_errOpenModel = null;
	
	public OpenModelTask(EltaBex pySim, PyroMod pyMod, String fn) {
		d_pySim = pySim;
		d_pyMod = pyMod;
		d_fn = fn;
		d_success = false;
	}

	public boolean canUndo() { return false; }
	public void undo() { 
		assert canUndo();
	}
	public int getEst() { return 1; }
	public boolean success() { return d_success; }
	
	public void run() {
		d_pyMod.pauseUpdates();
		
		d_pySim.setLastDir("File.lastDir.PSMFile", new File(d_fn));
		if (openModel())
			d_success = true;
		else {
			if (d_errOpenModel != null)
				d_errOpenModel.printStackTrace();
			JOptionPane.showMessageDialog(d_pySim.getActiveFrame(), 
					String.format(Intl.__("Could not open %s.  File may be corrupt."), d_fn), 
					Intl.__("File Error"), JOptionPane.ERROR_MESSAGE);
			
		}
		d_pyMod.resumeUpdates();
	}
	
	/** Returns true if the model was successfully opened.  If false is returned
	 * d_errOpenModel may contain the error that occurred while opening
	 * the model. 
	 */
	private boolean openModel() {
		try {
			if (openCurrentModel())
				return true;

			if (openLegacyModel_2006_2()) {
				return true;
			}
		} catch (Throwable t) {
			d_errOpenModel = t;
			System.out.println("[11026] " + t.getMessage());
		}
		return false;
	}

	private boolean openCurrentModel() throws Throwable {
		EltaBexObjectInputStream in = null;
		try {
			FileInputStream fin = new FileInputStream(d_fn);
			BufferedInputStream bfin = new BufferedInputStream(fin);
			try {
				in = new EltaBexObjectInputStream(bfin);
			} catch (Throwable t) {
				fin.close();
				throw t;
			}
			
			if (!in.canOpenVersion())
				return false;
			
			d_pyMod.openModel(in);
			postRead(in, in.getVersion());
			revertToUntitledIfAutoSave();
			return true;
		} catch (Throwable t) {
			throw t;
		} finally {
			if (in != null)
				try { 
					in.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
		}
	}

	private boolean openLegacyModel_2006_2() throws Throwable {
		eltabex.legacy_2006_2.EltaBexObjectInputStream in = null;
		try {
			FileInputStream fin = new FileInputStream(d_fn);
			try {
				in = new eltabex.legacy_2006_2.EltaBexObjectInputStream(fin);
			} catch (Throwable t) {
				fin.close();
				throw t;
			}

			if (!in.canOpenVersion())
				return false;

			if (!doBackup(d_fn))
				return true;
			
			System.out.println("Reading legacy 2006.2 file...");
			
			eltabex.legacy_2006_2.PyroMod legacyMod = new eltabex.legacy_2006_2.PyroMod();

			legacyMod.openModel(in);
			
			System.out.println("Converting legacy 2006.2 file...");
			
			d_pyMod.fromLegacy(legacyMod);
			postReadLegacy(in, in.getVersion());
			revertToUntitledIfAutoSave();
			return true;
		} catch (Throwable t) {
			throw t;
		} finally {
			if (in != null)
				try { 
					in.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
		}
	}
	
	/**
	 * Prompt is user to create a back up of the data file.
	 * @param fn
	 * @return true if we can proceed
	 */
	private boolean doBackup(String fn) {
		final String title = Intl.__("Create Backup File");

		final String msg = Intl.__("This model was made with a previous version of EltaBex.\n" 
			+ "Some data may be lost during the conversion process.\n" 
			+ "Would you like to create a backup of the original data?");
		
		guiFrame fr = d_pySim.getActiveFrame();

		int resp = JOptionPane.showConfirmDialog(fr, msg, title,
				JOptionPane.YES_NO_CANCEL_OPTION);

		if (resp == JOptionPane.YES_OPTION) {
			File inFile = new File(fn);
			File outFile = new File(fn + ".bak");

			try {
				CopyFile.copy(inFile, outFile);
				String successTitle = Intl.__("Success");
				String successMsg = Intl.__("Backup created: ") + outFile.getName();
				JOptionPane.showMessageDialog(fr, successMsg, successTitle,
						JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException e) {
				e.printStackTrace();
				String errTitle = Intl.__("Error");
				String errMsg = Intl.__("EltaBex has encountered an error while trying to \n"
						+ "create the backup file.  Open operation aborted. \n"
						+ "Error details:\n") + e.getLocalizedMessage();
				JOptionPane.showMessageDialog(fr, errMsg, errTitle,
						JOptionPane.WARNING_MESSAGE);
				return false;
			}

		} else if (resp == JOptionPane.NO_OPTION) {
			return true;
		} else {
			// cancel option, user does not want to proceed without backup
			return false;
		}

		return true;
	}

	/** AutoSave uses a specially formatted file name, relying
	 * on the fact users do not create that in a typical
	 * manner.  Since it is possible that the user has to save
	 * to the autosave file in order to upgrade it to 
	 * our latest format, care is needed to make sure it
	 * is not set as the save-to filename if it isn't already. */
	private void revertToUntitledIfAutoSave() {
		int loc = d_fn.lastIndexOf(File.separatorChar);
		if (d_fn.substring(loc + 1).startsWith(AutoSave.AUTOSAVE_PREFIX)) 
			d_pySim.setFilename(null);
		else  {
			d_pySim.getMRUMenu().usedFile(d_fn);
			d_pySim.setFilename(d_fn);
		}
		// make sure the file name updates
		d_pyMod.getEvents().changed(d_pyMod, PyroMod.EVT_FILENAME_CHANGED, PyroMod.EVT_MODEL_CHANGED);
	}
	
	private void postReadLegacy(ObjectInputStream in, int version)
			throws IOException, ClassNotFoundException {
		if (version >= 7) {
			double s = in.readDouble();
			d_pySim.setSnapToSpacing(s);
		}
		if (version >= 11) {
			boolean showBGImages = in.readBoolean();
			d_pySim.getModelView().getShowBGImagesAction().setSelected(showBGImages); 
		}
		else // set the appropriate show/hide state of images
			d_pySim.getModelView().getShowBGImagesAction().setSelected(true);

		if (version >= 18) {
			eltabex.legacy_2006_2.domain.Grid g = (eltabex.legacy_2006_2.domain.Grid) in.readObject();
			d_pySim.get3DView().setActiveSnapGrid(eltabex.io.eltabexV4V5.Convert.fromLegacy(g));
		}
		else
			d_pySim.get3DView().setActiveSnapGrid(null);
		
	}

	private void postRead(ObjectInputStream in, int version)
			throws IOException, ClassNotFoundException {
		assert version > 19;
		
		double s = in.readDouble();
		d_pySim.setSnapToSpacing(s);
		boolean showBGImages = in.readBoolean();
		d_pySim.getModelView().getShowBGImagesAction().setSelected(showBGImages);
		d_pySim.get3DView().setActiveSnapGrid((eltabex.domain.Grid) in.readObject());
	}

}
