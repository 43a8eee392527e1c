package eltabex;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import melvotra.gui.Application;
import melvotra.gui.guiFrame;

/** Handles a crash */
public class CrashCatcher {
	public void handle(Throwable ui) {

		StackTraceElement[] trace = ui.getStackTrace();

		// known bug in Sun's FilePane class that causes benign NPE
		// https://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6561072
		// ignore these
		if (trace.length > 3 && trace[0].getClassName().equals(
				"javax.swing.JComponent")
				&& trace[0].getMethodName().equals("repaint")
				&& trace[1].getClassName().equals("sun.swing.FilePane$2")
				&& trace[1].getMethodName().equals("repaintListSelection")
				&& trace[2].getClassName().equals("sun.swing.FilePane$2")
				&& trace[2].getMethodName().equals("repaintSelection")
				&& trace[3].getClassName().equals("sun.swing.FilePane$2")
				&& (trace[3].getMethodName().equals("focusLost") || trace[3]
						.getMethodName().equals("focusGained"))) {
			System.out
					.println("Non fatal NPE: http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6561072");
			System.out.println("trace[3]: " + trace[3].getClassName()
					+ trace[3].getMethodName());
			return;
		}

		// bugs caught here	are potentially fatal!		
		File errLog = writeLog(ui);

		StringBuffer msg = new StringBuffer();
		msg.append(Intl.__("EltaBex has encountered an unknown error and must shut down.\n\n")
				+ Intl.__("Please contact Thunderhead Engineering technical support via\n")
				+ Intl.__("email at support@melvotra.com."));

		if (errLog != null)
			msg.append("\n\n" + Intl.__("Log File") + ": " + errLog.getName());

		// if possible try to save the user's work
		EltaBex sim = EltaBex.getApp();
		AutoSave autosave = sim != null ? sim.getAutoSave() : null;
		if (autosave != null) {
			autosave.stop();
			if (autosave.isSaved()) {
				String autosaveFn = autosave.getFileName();
				if (autosaveFn != null)
					msg.append("\n" + Intl.__("Autosave File") + ": "
							+ autosaveFn);
			}
		}

		guiFrame fr = null;
		if (sim != null)
			fr = sim.getMainFrame();

		javax.swing.JOptionPane.showMessageDialog(fr, msg.toString(), Intl.__("Fatal Error"),
				javax.swing.JOptionPane.ERROR_MESSAGE);

		printStack(ui, System.err);
		
		// attempt to unlock the license if it is possible
		EltaBex.getLicenseManager().closeLM();
		System.exit(0);
	}

	/** Recursively prints the stack trace on the exception and all of its causes */
	private void printStack(Throwable t, PrintStream out) {
		if (t != null) {
			t.printStackTrace(out);
			printStack(t.getCause(), out);
		}
	}

	/** Recursively prints the stack trace on the exception and all of its causes */
	private void printStack(Throwable t, PrintWriter out) {
		if (t != null) {
			t.printStackTrace(out);
			printStack(t.getCause(), out);
		}
	}

	/**
	 * Writes a crash log to the installation directory. Stack traces are
	 * appended to the log, as is date information.
	 */
	private File writeLog(Throwable ui) {
		try {
			File errLog = File.createTempFile("eltabex_crash", ".log", new File(
					Application.getApp().getInstallDir()));

			PrintWriter out = new PrintWriter(errLog);
			DateFormat dtFmt = java.text.DateFormat.getDateTimeInstance();
			String dateStr = dtFmt.format(new java.util.Date());
			out.println("EltaBex Crash Log: " + dateStr);
			out.println();

			// print stack traces of exception and causes
			printStack(ui, out);

			out.close();

			return errLog;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
}
