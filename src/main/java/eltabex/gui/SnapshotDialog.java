/*
 * Collects an output path, an image size and a renderer choice, then writes a snapshot of the
 * model view either through the view's screenshot generator or through POVRayWriter. The
 * constructor creates the widgets, setInitialProperties restores earlier choices from the
 * application's preferences and wires the listeners, and buildPanel lays everything out. Switching
 * between the two radio buttons keeps the enabled options, the chooser's filters, the size limits
 * and the file extension in step with the chosen renderer. doModal runs the chosen export once the
 * dialog closes with result 1, and an export that returns normally writes its settings back to the
 * preferences.
 */
package eltabex.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UncheckedIOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.io.POVRayWriter;
import eltabex.mv.ModelView;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.io.ExampleFileFilter;
import melvotra.util.IntVR;

/**
 * Dialog that handles export of a snapshot image to a file.
 */
public class SnapshotDialog extends guiDialog {
	// system specific line separator
	private static final String nl = System.getProperty("line.separator");
	// information important to the window
	private final ModelView d_mv;
	/**
	 * Application object that supplies the preferences read at start and written after export, the
	 * wait cursor and the active frame used as the chooser's parent.
	 */
	private final EltaBex d_pyro;
	// graphic buttons
	private final JRadioButton d_snapshotButton;
	/**
	 * Selecting this button first checks the MegaPOV location and may switch the selection back to
	 * the snapshot button.
	 */
	private final JRadioButton d_povrayButton;
	/**
	 * This and the next two check boxes only affect runPOV; they are enabled only while POV-Ray is
	 * the selected renderer.
	 */
	private final JCheckBox d_antiAlia;
	private final JCheckBox d_shadows;
	private final JCheckBox d_povFile;
	// screeenshot type
	private final TitleSeparator d_exportTypeTitle;
	// contents of the dialog
	private guiFileChooser d_filenameChooser;
	private final guiPanel d_dlgPanel;
	/**
	 * Read-only text holding the output path; only Browse and the renderer buttons change it, and
	 * runPOV and takeShot read it directly.
	 */
	private final guiTextField d_filenameField;
	private final JButton d_filenameButton;
	/**
	 * Width and height limits are replaced whenever the renderer changes, so their range depends
	 * on the current mode.
	 */
	private guiIntField d_widthField;
	private guiIntField d_heightField;
	private final JButton d_useSizeButton;
	// file filters
	private ExampleFileFilter d_filterJpeg;
	/**
	 * Filters are created once and then added to or removed from the chooser as the renderer
	 * changes; PNG and TARGA stay in both modes.
	 */
	private ExampleFileFilter d_filterPng;
	private ExampleFileFilter d_filterBmp;
	private ExampleFileFilter d_filterTiff;
	private ExampleFileFilter d_filterTarga;
	private ExampleFileFilter d_filterGif;
	/**
	 * Offered only in POV-Ray mode and removed again when the snapshot button is chosen.
	 */
	private ExampleFileFilter d_filterPpm;

	/**
	 * Every widget and filter must exist before setInitialProperties runs, because it reads and
	 * configures all of them.
	 */
	public SnapshotDialog(JFrame owner, EltaBex pyro, ModelView mv) {
		super(owner, Intl.__("Snapshot Properties"), 9);
		d_mv = mv;
		d_pyro = pyro;
		d_dlgPanel = getDialogPane();
		d_dlgPanel.setLayout(new GridBagLayout());

		d_filenameField = new guiTextField("");
		d_filenameButton = new JButton(Intl.__("Browse") + "...");
		d_snapshotButton = new JRadioButton(Intl.__("EltaBex"));
		d_povrayButton = new JRadioButton(Intl.__("POV-Ray"));
		d_antiAlia = new JCheckBox(Intl.__("Anti-alias"));
		d_shadows = new JCheckBox(Intl.__("Shadows"));
		d_povFile = new JCheckBox(Intl.__("Export POV File"));
		d_exportTypeTitle = new TitleSeparator(Intl.__("Render Program"));
		d_filenameChooser = new guiFileChooser();
		d_widthField = new guiIntField();
		d_heightField = new guiIntField();
		d_useSizeButton = new JButton(Intl.__("Use window size"));

		d_filterJpeg = new ExampleFileFilter("jpg", "JPEG");
		d_filterPng = new ExampleFileFilter("png", "PNG");
		d_filterBmp = new ExampleFileFilter("bmp", "BMP");
		d_filterTiff = new ExampleFileFilter("tif", "TIFF");
		d_filterTarga = new ExampleFileFilter("tga", "TARGA");
		d_filterGif = new ExampleFileFilter("gif", "GIF");
		d_filterPpm = new ExampleFileFilter("ppm", "PPM");

		setInitialProperties();

		// Browse preselects the current path in the chooser; on approval the absolute path fills
		// the field and its tooltip, while cancelling leaves the field unchanged.
		d_filenameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				d_filenameChooser.setSelectedFile(new File(d_filenameField
						.getText()));
				d_filenameChooser.ensureFileIsVisible(new File(d_filenameField
						.getText()));
				if (d_filenameChooser.showSaveDialog(d_pyro.getActiveFrame()) == JFileChooser.APPROVE_OPTION) {
					final String sFilename = d_filenameChooser.getSelectedFile()
							.getAbsolutePath();
					d_filenameField.setText(sFilename);
					d_filenameField.setToolTipText(sFilename);
				}
			}
		});

		buildPanel();

	}

	/**
	 * Any result other than 1 closes the dialog without exporting or saving preferences.
	 */
	public int doModal() {
		int rc = super.doModal();

		if (rc == 1) {
			// The wait cursor covers the whole export, including any error message it shows.
			d_pyro.beginWaitCursor();
			// Both radio buttons share one group and one of them starts selected, so POV-Ray runs
			// whenever the EltaBex button is not selected.
			if (d_snapshotButton.isSelected())
				takeShot();
			else
				runPOV();
			d_pyro.endWaitCursor();
		}

		return rc;
	}

	/**
	 * Lays out the file and size controls in the dialog pane.
	 */
	private void buildPanel() {
		guiLabel filenameLabel = new guiLabel(Intl.__("File") + ":"), sizeLabel = new guiLabel(
				Intl.__("Size")
						+ ":"), labelPyroFast = new guiLabel(
				Intl.__("(fast, medium quality)")), labelPOVSlow = new guiLabel(
				Intl.__("(slow, high quality)")), labelx = new guiLabel("x");
		guiPanel labelPanel = new guiPanel(new GridBagLayout());

		int currentRow = 0;
		GridBagUtil.add(labelPanel, filenameLabel, 0, currentRow, 1, 1, 0, 0,
				0, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(labelPanel, d_filenameField, 1, currentRow, 1, 1, 0, 0,
				0, 6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(labelPanel, d_filenameButton, 2, currentRow, 1, 1, 0,
				0, 0, 0, 0, 0.0, 0.0,
				GridBagConstraints.WEST);

		guiPanel sizePanel = new guiPanel(new GridBagLayout());

		currentRow = 0;
		++currentRow;
		GridBagUtil.add(sizePanel, sizeLabel, 0, currentRow, 1, 1, 0, 0, 0,
				6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(sizePanel, d_widthField, 1, currentRow, 1, 1, 0, 0, 0,
				6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(sizePanel, labelx, 2, currentRow, 1, 1, 0, 0, 0,
				6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(sizePanel, d_heightField, 3, currentRow, 1, 1, 0, 0, 0,
				6, 0, 0.0, 0.0,
				GridBagConstraints.WEST);
		GridBagUtil.add(sizePanel, d_useSizeButton, 4, currentRow, 1, 1, 0, 0,
				0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);

		guiPanel exportPanel = new guiPanel(new GridBagLayout());

		currentRow = 0;
		GridBagUtil.add(exportPanel, d_exportTypeTitle, 0, currentRow, 2, 1, 0,
				0, 6, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(exportPanel, d_snapshotButton, 0, ++currentRow, 1, 1,
				0, 12, 2, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(exportPanel, labelPyroFast, 1, currentRow, 1, 1, 0, 6,
				2, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(exportPanel, d_povrayButton, 0, ++currentRow, 1, 1, 0,
				12, 2, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(exportPanel, labelPOVSlow, 1, currentRow, 1, 1, 0, 6,
				2, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);

		guiPanel povrayPanel = new guiPanel(new GridBagLayout());

		currentRow = 0;
		GridBagUtil.add(povrayPanel, d_antiAlia, 0, currentRow, 1, 1, 0, 24, 6,
				6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(povrayPanel, d_shadows, 1, currentRow, 1, 1, 0, 0, 6, 6,
				0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(povrayPanel, d_povFile, 2, currentRow, 1, 1, 0, 0, 6,
				0, 0, 0.0, 0.0, GridBagConstraints.WEST);

		currentRow = 0;
		GridBagUtil.add(d_dlgPanel, labelPanel, 0, ++currentRow, 1, 1, 0, 0, 6,
				0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_dlgPanel, sizePanel, 0, ++currentRow, 1, 1, 0, 0, 6,
				0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_dlgPanel, exportPanel, 0, ++currentRow, 1, 1, 0, 0, 6,
				0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(d_dlgPanel, povrayPanel, 0, ++currentRow, 1, 1, 0, 0, 6,
				0, 0, 0.0, 0.0, GridBagConstraints.WEST);
	}

	private void setInitialProperties() {
		// Keeps the field's natural height but fixes its preferred width at 200.
		int height = d_filenameField.getPreferredSize().height;
		d_filenameField.setPreferredSize(new Dimension(200, height));
		d_filenameField.setEditable(false);
		File dirFile;
		{
			// A stored absolute path wins; otherwise the default name snapshot.png is placed in
			// the last used directory or, failing that, in the install directory.
			String filename = d_pyro
					.getPreference("File.lastAbs.ScreenShot");
			if (filename != null && !filename.equals("")) {
				d_filenameField.setText(filename);
				dirFile = d_pyro
						.getLastDir("File.lastDir.PSMFile");
			} else {
				if (d_pyro
						.getLastDir("File.lastDir.PSMFile") != null) {
					dirFile = d_pyro
							.getLastDir("File.lastDir.PSMFile");
					d_filenameField.setText(dirFile.getAbsolutePath()
							+ File.separator + "snapshot.png");
				} else {
					dirFile = new File(Application.getApp().getInstallDir());
					d_filenameField.setText(dirFile.getAbsolutePath()
							+ File.separator + "snapshot.png");
				}
			}
			// The tooltip shows the full path, which may be wider than the fixed-width field.
			d_filenameField.setToolTipText(d_filenameField.getText());
		}
		// Size limits follow the last-used renderer. The EltaBex snapshot is capped at the
		// generator's maximum size, while POV-Ray allows 1 to 5000000.
		if (d_pyro.getBooleanPreference("File.screenShot.pyroButton")) {
			Dimension dim = d_mv.getScreenshotGenerator().getMaximumSize();
			d_widthField.setValueRange(IntVR.between(1, dim.width, true, true));
			d_heightField.setValueRange(IntVR.between(1, dim.height, true, true));
		} else {
			d_widthField.setValueRange(IntVR.between(1, 5000000, true, true));
			d_heightField.setValueRange(IntVR.between(1, 5000000, true, true));
		}
		// Five columns fit values up to 99999 without scrolling.
		d_widthField.setColumns(5);
		d_heightField.setColumns(5);
		{
			// The view size is filled in first and then replaced by the stored size, and a missing
			// stored width or height becomes 1. Both setValue calls sit after both parses, so a
			// bad value leaves both fields at the view size: with width "640" and height "abc",
			// parsing the height throws before either field is set.
			fillSizeFromView();
			try {
				int width = 1;
				int shotHeight = 1;
				String value = d_pyro
						.getPreference("File.screenShot.width");
				if (value != null && !value.equals(""))
					width = new Integer(value).intValue();
				value = d_pyro.getPreference("File.screenShot.height");
				if (value != null && !value.equals(""))
					shotHeight = new Integer(value).intValue();
				d_widthField.setValue(width);
				d_heightField.setValue(shotHeight);
			} catch (NumberFormatException ex) {
			}
		}
		// Copies the render component's current pixel size into the two fields on demand.
		d_useSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fillSizeFromView();
			}
		});
		// The same stored flag picks the selected radio button, which options are enabled and
		// which file filters are offered.
		boolean pyroButton = d_pyro
				.getBooleanPreference("File.screenShot.pyroButton");
		d_snapshotButton.setSelected(pyroButton);
		d_povrayButton.setSelected(!pyroButton);
		d_antiAlia.setSelected(d_pyro
				.getBooleanPreference("File.screenShot.AntiAlias"));
		d_antiAlia.setEnabled(!pyroButton);
		d_shadows.setSelected(d_pyro
				.getBooleanPreference("File.screenShot.Shadows"));
		d_shadows.setEnabled(!pyroButton);
		d_povFile.setSelected(d_pyro
				.getBooleanPreference("File.screenShot.POVFile"));
		d_povFile.setEnabled(!pyroButton);
		d_filenameChooser.setCurrentDirectory(dirFile);
		// Snapshot mode offers BMP, JPEG, PNG, TARGA and TIFF; POV-Ray mode offers PNG, TARGA and
		// PPM. The extra extensions let each filter match the alternative spellings of its format.
		if (pyroButton) {
			d_filenameChooser.addChoosableFileFilter(d_filterBmp);
			d_filterJpeg.addExtension("jif");
			d_filterJpeg.addExtension("jpeg");
			d_filterJpeg.addExtension("jpe");
			d_filenameChooser.addChoosableFileFilter(d_filterJpeg);
			d_filenameChooser.addChoosableFileFilter(d_filterPng);
			d_filterTarga.addExtension("targa");
			d_filenameChooser.addChoosableFileFilter(d_filterTarga);
			d_filterTiff.addExtension("tiff");
			d_filenameChooser.addChoosableFileFilter(d_filterTiff);
		} else {
			d_filenameChooser.addChoosableFileFilter(d_filterPng);
			d_filterTarga.addExtension("targa");
			d_filenameChooser.addChoosableFileFilter(d_filterTarga);
			d_filenameChooser.addChoosableFileFilter(d_filterPpm);
		}
		// With the accept-all filter off, the chooser lists only files that match the renderer's
		// filters.
		d_filenameChooser.setAcceptAllFileFilterUsed(false);

		// Grouping the buttons makes them mutually exclusive, which doModal relies on when it
		// treats "snapshot not selected" as POV-Ray.
		final ButtonGroup grp = new ButtonGroup();
		grp.add(d_snapshotButton);
		grp.add(d_povrayButton);
		d_snapshotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d_antiAlia.setEnabled(false);
				d_shadows.setEnabled(false);
				d_povFile.setEnabled(false);
				// Restores the snapshot-only formats, drops PPM and caps the size at the
				// generator's maximum, as at start in snapshot mode.
				d_filenameChooser.addChoosableFileFilter(d_filterBmp);
				d_filenameChooser.addChoosableFileFilter(d_filterJpeg);
				d_filenameChooser.addChoosableFileFilter(d_filterTiff);
				d_filenameChooser.removeChoosableFileFilter(d_filterPpm);
				Dimension dim = d_mv.getScreenshotGenerator().getMaximumSize();
				d_widthField.setValueRange(IntVR.between(1, dim.width, true, true));
				d_heightField.setValueRange(IntVR.between(1, dim.height, true, true));
				// Only a trailing ".ppm" is rewritten, so "out/shot.ppm" becomes "out/shot.png"
				// and other names keep their extension.
				if (d_filenameField.getText().endsWith(".ppm")) {
					d_filenameField.setText(d_filenameField.getText().replaceAll(
							"\\.ppm$", ".png"));
				}
			}
		});
		d_povrayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// POV-Ray needs the MegaPOV location preference to be set and to name an existing
				// file. Otherwise the selection returns to EltaBex and no option, filter or range
				// changes.
				String megaPOVLoc = Application.getApp().getPreference("MPOVLocation");
				if (megaPOVLoc != null) {
					if (!(new File(megaPOVLoc).exists())) {
						JOptionPane.showMessageDialog(
								Application.getApp().getActiveFrame(),
								Intl.__("The location specified for MegaPOV is invalid.  Please specify a valid file by")+nl+Intl.__("going to \"File->Preferences.\""),
								Intl.__("Invalid MegaPOV File Specified"),
								JOptionPane.ERROR_MESSAGE);
						d_snapshotButton.setSelected(true);
						return;
					}
					d_antiAlia.setEnabled(true);
					d_shadows.setEnabled(true);
					d_povFile.setEnabled(true);
					// Mirrors the snapshot listener: it removes BMP, JPEG and TIFF, adds PPM and
					// lifts the upper size limit, keeping only a lower bound of 1.
					d_filenameChooser.removeChoosableFileFilter(d_filterBmp);
					d_filenameChooser.removeChoosableFileFilter(d_filterJpeg);
					d_filenameChooser.removeChoosableFileFilter(d_filterTiff);
					d_filenameChooser.addChoosableFileFilter(d_filterPpm);
					d_widthField.setValueRange(IntVR.above(1, true));
					d_heightField.setValueRange(IntVR.above(1, true));
					// Names already ending in a POV-Ray format are kept. The checks are
					// case-sensitive, so "shot.PNG" still gets its extension replaced.
					String fileName = d_filenameField.getText();
					if (!(fileName.endsWith(".png")
							|| fileName.endsWith(".tga")
							|| fileName.endsWith(".targa") || fileName
							.endsWith(".ppm"))) {
						// A dot at or before the last separator belongs to a directory, or there
						// is no dot at all, so ".tga" is appended: "my.dir/shot" becomes
						// "my.dir/shot.tga", while "out/shot.jpg" becomes "out/shot.tga".
						int index = fileName.lastIndexOf(".");
						if (index <= fileName.lastIndexOf(File.separatorChar)) {
							d_filenameField.setText(fileName + ".tga");
						} else {
							d_filenameField.setText(fileName.substring(0, index)
									+ ".tga");
						}
					}
				} else {					
					d_snapshotButton.setSelected(true);
					JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(),
							Intl.__("The location for MegaPOV has not yet been specified.  Please do so by")+nl+Intl.__("going to \"File->Preferences.\""),
							Intl.__("Invalid MegaPOV File Specified"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	/**
	 * Uses the render component's current size, so the result follows the window as it is at the
	 * moment of the call.
	 */
	private void fillSizeFromView() {
		d_widthField.setValue(d_mv.getRenderComponent().getWidth());
		d_heightField.setValue(d_mv.getRenderComponent().getHeight());
	}

	/**
	 * Writes the POV-Ray output and stores every POV option, then marks POV-Ray as the last
	 * renderer so the next dialog opens in that mode.
	 */
	private void runPOV() {
		String filename = d_filenameField.getText();
		// A path is rejected only when it has no dot anywhere, so a dot in a directory name is
		// enough to pass.
		if (filename.lastIndexOf(".") < 0) {
			JOptionPane.showMessageDialog(d_dlgPanel, "Enter a file name.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int w = d_widthField.getValue().intValue();
		int h = d_heightField.getValue().intValue();
		boolean antialias = d_antiAlia.isSelected();
		boolean shadows = d_shadows.isSelected();
		boolean povFile = d_povFile.isSelected();

		// The settings are saved only after the writer returns.
		POVRayWriter.writePOVRayFile(d_pyro, filename, w, h, antialias,
				shadows, povFile);

		// Stores the written path under the key that setInitialProperties reads back as the last
		// directory.
		d_pyro.setLastDir("File.lastDir.PSMFile", new File(
				filename));
		d_pyro.setPreference("File.lastAbs.ScreenShot", filename);
		// Saves the raw field text, which setInitialProperties later parses with Integer; text
		// that does not parse leaves the view size in place next time.
		d_pyro.setPreference("File.screenShot.width", d_widthField
				.getText());
		d_pyro.setPreference("File.screenShot.height", d_heightField
				.getText());
		d_pyro.setBooleanPreference("File.screenShot.AntiAlias",
				antialias);
		d_pyro.setBooleanPreference("File.screenShot.Shadows", shadows);
		d_pyro.setBooleanPreference("File.screenShot.POVFile", povFile);
		// False selects POV-Ray mode and its POV-only filters on the next start.
		d_pyro.setPreference("File.screenShot.pyroButton", Boolean.FALSE
				.toString());
	}

	/**
	 * Returns false when the name has no dot or when writing fails; in both cases no preference is
	 * changed.
	 */
	private boolean takeShot() {
		String filename = d_filenameField.getText();
		if (filename.lastIndexOf(".") < 0) {
			JOptionPane.showMessageDialog(d_dlgPanel, "Enter a file name.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The generator takes the requested size before writing, so the file has the field
		// dimensions rather than the window's.
		d_mv.getScreenshotGenerator().setSize(
				d_widthField.getValue().intValue(),
				d_heightField.getValue().intValue());
		try {
			d_mv.getScreenshotGenerator().writeFile(filename);
		} catch (UncheckedIOException e) {
			// Shows the message of the underlying cause of the UncheckedIOException.
			JOptionPane.showMessageDialog(d_dlgPanel, Intl.__("An error occurred creating the file")
					+ ":\n" + e.getCause().getMessage(), Intl.__("File Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Saves the same path and size keys as runPOV but leaves the POV option preferences
		// untouched.
		d_pyro.setLastDir("File.lastDir.PSMFile", new File(
				filename));
		d_pyro.setPreference("File.lastAbs.ScreenShot", filename);
		d_pyro.setPreference("File.screenShot.width", d_widthField
				.getText());
		d_pyro.setPreference("File.screenShot.height", d_heightField
				.getText());
		// Records EltaBex as the last renderer, which restores snapshot mode and its size cap next
		// time.
		d_pyro.setPreference(
				"File.screenShot.pyroButton",
				Boolean.TRUE.toString());

		// Repaints the view after the generator has been resized and has written the file.
		d_mv.getRenderComponent().repaint();
		return true;
	}

}
