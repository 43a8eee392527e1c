package eltabex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/** Periodacly saves a backup file of the users work */
public class AutoSave {
	/** The frequency that automatic backup will be written.  600,000 ms == 10 min */
	public static final long FREQ = 10 * 60 * 1000;
	public static final String AUTOSAVE_PREFIX = "~";
	
	/** Random number generator for anonamous files */
	private static final Random RAND = new Random();
	
	private final EltaBex d_pySim;
	private final PyroMod d_pyMod;
	/** Timer is used to perform the actual save on a regular basis */
	private final Timer d_timer;
	/** Shutdown hook to delete the backup file when the program is exited */
	private final Thread d_hook;
	/** The file to which we save the backup */
	private final File d_saveFile;
	/** True if the file has been sucessfully saved at least once */
	private boolean d_hasSaved;
	
	public AutoSave(EltaBex sim, PyroMod mod) {
		d_pySim = sim;
		d_pyMod = mod;
		
		d_hasSaved = false;
		
		// determine the name of the autosave file and where it should e written
		
		File sdir = getSaveDir(d_pySim);
		
		String fn = getSaveFn(d_pySim);
		
		if (sdir != null)
			d_saveFile = new File(sdir, fn);
		else {
			File f = null;
			try {
				f = File.createTempFile(fn, ".psm");
			} catch (Exception e) {
				e.printStackTrace();
			}
			d_saveFile = f;
		}
		
		// if we found a place to save the model, start the auto save regime
		if (d_saveFile != null) {
			d_timer = new Timer("Autosave Timer");
			TimerTask task = new TimerTask() {
				public void run() {
					synchronized (d_pyMod.getLockObj()) {
						save();
					}
				}
			};
			// perform regular autosaves starting 10 secs from now
			d_timer.schedule(task, 10000, FREQ);
			
			// create a shut down hook
			d_hook = new Thread() {
				public void run() {
					deleteSaveFile();
				}
			};
			
			Runtime.getRuntime().addShutdownHook(d_hook);
		}
		else {
			d_timer = null;
			d_hook = null;
		}
	}
	
	/** Returns the name to use for the save file.  The fn has the format
	 * "~<name>" in order to prevent this file from getting mixed
	 * up with normally saved documents.
	 */
	private String getSaveFn(EltaBex sim) {
		if (sim.getFilename() != null) {
			String path = d_pySim.getFilename();
			int loc = path.lastIndexOf(File.separatorChar);
			if (loc != -1)
				return "~" + path.substring(loc + 1);
			else
				return "~" + path;
		}
		else {
			return "~untitled" + RAND.nextInt(9999) + ".psm";
		}
	}

	/** Finds the directory we are most likely to have permission to 
	 * write to and returns it.  Null is a possible answer if no valid
	 * directory is found. 
	 */
	private File getSaveDir(EltaBex sim) {
		{
			String path = sim.getFilename();
			if (path != null) {
				int loc = path.lastIndexOf(File.separatorChar);
				if (loc != -1) {
					String dirPath = path.substring(0, loc);
					File f = new File(dirPath);
					if (f.canWrite())
						return f;
				}
			}
		}
		
		{
			File f = new File(d_pySim.getInstallDir());
			if (f.canWrite())
				return f;
		}
		
		return null;
	}
	
	/** Completely shuts down the AutoSave system, and deletes the
	 * autosave file if it exists.
	 */
	public void end() {
		stop();
		deleteSaveFile();
	}

	/** Stops the backup threads and removes the shutdown hook.  Normally
	 * this is called just before the program exits */	
	public void stop() {
		if (d_hook != null)
			Runtime.getRuntime().removeShutdownHook(d_hook);
		if (d_timer != null)
			d_timer.cancel();
	}
	
	/** Name of the save file */
	public String getFileName() { return d_saveFile.getName(); }
	
	/** Returns true if the model has been sucessfully saved to the backup file */ 
	public boolean isSaved() { return d_hasSaved; }
	
	
	/** Removes the save file */
	private void deleteSaveFile() {
		System.out.println("cleaning up autosave file: " + d_saveFile);
		d_saveFile.delete();
	}	

	
	/** Saves the current model to the backup file */
	public void save() {
		System.out.println("saving autosave file: " + d_saveFile);
		
		ObjectOutputStream out = null;
		
		boolean saved = false;
		File tmp = new File(d_saveFile.getPath() + ".tmp");
		
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
			out =  new ObjectOutputStream(os);

			saved = d_pySim.writeModel(d_pySim.getMediator(), out);
			
		}	catch (Throwable t) {
			System.err.println("autosave error");
			t.printStackTrace();
		} finally {
			try {  if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); saved = false; }
		}
		
		// replace the backup only once the new one is complete; otherwise clean up the
		// partial file and keep the last good backup
		if (saved) {
			try {
				Files.move(tmp.toPath(), d_saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
		}
		if (!saved)
			tmp.delete();
		
		if (saved)
			d_hasSaved = true;
	}
}
