/*
 * Shows the objects of one category from the application's current model beside the same category
 * from a separate library model read from an FDS file, and lets the user copy, delete, create,
 * load and save. A static registry maps each object class to a retriever that supplies a display
 * name, the manager holding that category in any PyroMod, and an optional filter. The combo box
 * selection picks the retriever that fills both lists, names their cells and scopes every copy or
 * delete. d_libUnsaved records unsaved library edits, and checkSaveNewLib is consulted before the
 * library is replaced or the dialog hidden.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseResult;
import eltabex.util.ANameSorter;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.ExampleFileFilter;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;
import melvotra.util.theUtil;

public class LibraryDlg extends guiDialog {
	/**
	 * Describes one selectable category: its label, how to find its manager in a given model, the
	 * class used as registry key, and an optional filter applied whenever its objects are listed
	 * or saved.
	 */
	public static interface IMgrRetriever<T extends IPyroObject> {
		public String getDescription();
		public IPyroManager<T> getManager(PyroMod mod);
		public Class<T> getType();
		public IObjectFilter<T> getFilter();
	}

	/**
	 * Holds the label, type and filter so concrete retrievers only implement getManager; the
	 * two-argument constructor leaves the filter null, meaning no filtering.
	 */
	public static abstract class AMgrRetriever<T extends IPyroObject> implements IMgrRetriever<T> {
		private final Class<T> d_type;
		private final String d_desc;
		private final IObjectFilter<T> d_filter;

		public AMgrRetriever(final String desc, final Class<T> type) {
			this(desc, type, null);
		}

		public AMgrRetriever(final String desc, final Class<T> type, final IObjectFilter<T> filter) {
			d_desc = desc;
			d_filter = filter;
			d_type = type;
		}

		public String getDescription() {
			return d_desc;
		}

		public Class<T> getType() {
			return d_type;
		}

		public IObjectFilter<T> getFilter() {
			return d_filter;
		}
	}

	/**
	 * Keyed by getType(), so registering two retrievers for the same class keeps only the last;
	 * HashMap iteration order is unspecified, which is why the constructor sorts the values before
	 * filling the combo box.
	 */
	private final static Map<Class<? extends IPyroObject>, IMgrRetriever> s_retrievers = new HashMap<Class<? extends IPyroObject>, IMgrRetriever>();

	static {
		// Each registration binds a category label to the PyroMod accessor for that category;
		// adding a category here makes it appear in the combo box and be written by saveLibrary.
		registerRetriever(new AMgrRetriever<Material>(Intl.__("Materials"), Material.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getMaterialMgr();
			}
		});
		// Surface filter based on isPredefined; only the surface retriever receives it, so other
		// categories are listed unfiltered.
		IObjectFilter<Surface> f = new IObjectFilter<Surface>() {
			@Override
			public boolean shouldFilter(final Surface s) {
				return s.isPredefined();
			}
		};
		registerRetriever(new AMgrRetriever<Surface>(Intl.__("Surfaces"), Surface.class, f) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getSurfaceMgr();
			}
		});
		registerRetriever(new AMgrRetriever<Reaction>(Intl.__("Gas-phase Reactions"), Reaction.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getReactions();
			}
		});
		registerRetriever(new AMgrRetriever<SmokeLinkModel>(Intl.__("Smoke Detector Models"), SmokeLinkModel.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getSmokeLinkModels();
			}
		});
		registerRetriever(new AMgrRetriever<HeatLinkModel>(Intl.__("Heat Detector Models"), HeatLinkModel.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getHeatLinkModels();
			}
		});
		registerRetriever(new AMgrRetriever<SprinklerLinkModel>(Intl.__("Sprinkler Link Models"), SprinklerLinkModel.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getSprinklerLinkModels();
			}
		});
		registerRetriever(new AMgrRetriever<SprayModel>(Intl.__("Spray Models"), SprayModel.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getSprayModels();
			}
		});
		registerRetriever(new AMgrRetriever<Particle>(Intl.__("Particles"), Particle.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getPartList();
			}
		});
		registerRetriever(new AMgrRetriever<ExSpec>(Intl.__("Extra Species"), ExSpec.class) {
			@Override
			public IPyroManager getManager(final PyroMod mod) {
				return mod.getExSpecList();
			}
		});
	}

	/**
	 * Stores the retriever under its own type so the constructor can preselect it from an
	 * initialClass.
	 */
	private static <T extends IPyroObject> void registerRetriever(final IMgrRetriever<T> rev) {
		s_retrievers.put(rev.getType(), rev);
	}

	/**
	 * Application model shown in the left list; the library model is a separate PyroMod held in
	 * d_libModel.
	 */
	private final PyroMod d_mediator;
	private final guiComboBox<IMgrRetriever> d_libCB;
	private final JList d_modelObjs;
	private final JList d_libObjs;
	private final JButton d_loadFromLibBtn;
	private final JButton d_saveToLibBtn;
	private final JButton d_chooseLibBtn;
	private final JButton d_saveLibBtn;
	private final JButton d_newLibBtn;
	private final JButton d_deleteLibObjBtn;
	private final JButton d_deleteModelObjBtn;
	private final guiLabel d_libLbl;
	/**
	 * File chooser reused across loads so it remembers its directory and the fds filter.
	 */
	private guiFileChooser d_libChooser;
	private String d_currentLib = "";
	/**
	 * Library model on the right; it is set by init before any list is filled, and a failed load
	 * leaves the previous one in place.
	 */
	private PyroMod d_libModel = null;
	/**
	 * True after library edits or a new library; checked before hiding, loading or creating so
	 * edits are not dropped silently.
	 */
	private boolean d_libUnsaved = false;

	/**
	 * initialClass chooses the category shown first; null selects the first category in sorted
	 * order.
	 */
	public LibraryDlg(final JFrame owner, final Class<? extends IPyroObject> initialClass) {
		super(owner, Intl.__("EltaBex Libraries"), 16);
		d_mediator = EltaBex.getApp().getMediator();
		// Every window listener installed by the parent dialog is removed first, so closing the
		// window only runs CloseListener, which sets d_status and hides the dialog.
		WindowListener[] listeners = getWindowListeners();
		for (int i = 0; i < listeners.length; i++) {
			removeWindowListener(listeners[i]);
		}
		addWindowListener(new CloseListener());
		// Data Type ComboBox
		d_libCB = new guiComboBox<IMgrRetriever>();
		// Combo items are retrievers, so the renderer shows their description instead of
		// toString().
		d_libCB.setRenderer(new RetrieverRenderer());
		// Any category change reloads both lists from the newly selected manager.
		d_libCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				updateLibSelection();
			}
		});
		// Library file chooser
		d_libChooser = new guiFileChooser();
		d_libChooser.setAcceptAllFileFilterUsed(true);
		d_libChooser.addChoosableFileFilter(new ExampleFileFilter("fds", "Database" + " File"));
		// Lists
		d_modelObjs = new JList(new DefaultListModel());
		d_libObjs = new JList(new DefaultListModel());
		JScrollPane modlst = new JScrollPane(d_modelObjs);
		JScrollPane liblst = new JScrollPane(d_libObjs);
		// Scroll bars are always shown so both lists keep the same width whether or not they
		// overflow.
		modlst.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		liblst.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		modlst.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		liblst.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		Dimension d = new Dimension(170, 200);
		liblst.setPreferredSize(d);
		modlst.setPreferredSize(d);
		// Transfer Buttons
		d_loadFromLibBtn = new JButton("<--");
		d_saveToLibBtn = new JButton("-->");
		d_chooseLibBtn = new JButton(Intl.__("Load Library...")); // load lib button
		d_saveLibBtn = new JButton(Intl.__("Save Current Library..."));
		d_newLibBtn = new JButton(Intl.__("Create New Library"));
		d_deleteModelObjBtn = new JButton(Intl.__("Delete Selected Objects..."));
		d_deleteLibObjBtn = new JButton(Intl.__("Delete Selected Objects..."));
		d_chooseLibBtn.addActionListener(new LoadLibraryAction());
		d_saveToLibBtn.addActionListener(new SaveToLibraryAction());
		d_loadFromLibBtn.addActionListener(new LoadFromLibraryAction());
		d_saveLibBtn.addActionListener(new SaveLibraryAction());
		d_newLibBtn.addActionListener(new CreateLibraryAction());
		// Labels
		guiLabel modlab = new guiLabel(Intl.__("Current Model"));
		d_libLbl = new guiLabel(Intl.__("Library - \"untitled\""));
		// The library label gets the list width so long file names do not widen the right column;
		// the full path is in its tooltip.
		Dimension ds = d_libLbl.getPreferredSize();
		ds.width = d.width;
		d_libLbl.setPreferredSize(ds);
		// Arrange lib buttons
		int y = 0;
		guiPanel libPan = new guiPanel(new GridBagLayout());
		GridBagUtil.add(libPan, d_libLbl, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		GridBagUtil.add(libPan, liblst, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);
		GridBagUtil.add(libPan, d_newLibBtn, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		GridBagUtil.add(libPan, d_chooseLibBtn, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		GridBagUtil.add(libPan, d_saveLibBtn, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		GridBagUtil.add(libPan, d_deleteLibObjBtn, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		// Arrange model buttons
		y = 0;
		guiPanel modPan = new guiPanel(new GridBagLayout());
		GridBagUtil.add(modPan, modlab, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		GridBagUtil.add(modPan, modlst, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);
		GridBagUtil.add(modPan, d_deleteModelObjBtn, 0, y++, 1, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		// Arrange arrow buttons
		JPanel btnPan = new JPanel(new GridLayout(2, 1, 0, 6));
		btnPan.add(d_loadFromLibBtn);
		btnPan.add(d_saveToLibBtn);
		// Arrange real panel
		guiPanel realPan = new guiPanel(new GridBagLayout());
		GridBagUtil.add(realPan, modPan, 0, 1, 1, 4, 0, 0, 6, 0, GridBagConstraints.VERTICAL, 0, 1, GridBagConstraints.WEST);
		GridBagUtil.add(realPan, btnPan, 1, 1, 1, 4, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(realPan, libPan, 2, 1, 1, 4, 0, 0, 6, 0, GridBagConstraints.VERTICAL, 0, 1, GridBagConstraints.WEST);
		guiPanel dialogPane = getDialogPane();
		dialogPane.setLayout(new GridBagLayout());
		GridBagUtil.add(dialogPane, new guiLabel(Intl.__("Category:")), 0, 0, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(dialogPane, d_libCB, 1, 0, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(dialogPane, new JSeparator(SwingConstants.HORIZONTAL), 0, 1, 10, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		GridBagUtil.add(dialogPane, realPan, 0, 2, 10, 1, 0, 0, 6, 6, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);
		// Set the actions for the list views.
		ListSelectionListener listSel = new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				updateActions();
			}
		};
		d_modelObjs.addListSelectionListener(listSel);
		d_libObjs.addListSelectionListener(listSel);
		// Create the deletion operations
		DeleteModelObjectsAction delModAct = new DeleteModelObjectsAction();
		DeleteLibraryObjectsAction delAct = new DeleteLibraryObjectsAction();
		d_modelObjs.addKeyListener(delModAct);
		d_libObjs.addKeyListener(delAct);
		d_deleteLibObjBtn.addActionListener(delAct);
		d_deleteModelObjBtn.addActionListener(delModAct);
		// Set the cell renderer
		ManagerRenderer mu = new ManagerRenderer();
		d_modelObjs.setCellRenderer(mu);
		d_libObjs.setCellRenderer(mu);
		// Transfer and delete buttons start disabled because no list item is selected yet.
		d_saveToLibBtn.setEnabled(false);
		d_loadFromLibBtn.setEnabled(false);
		d_deleteModelObjBtn.setEnabled(false);
		d_deleteLibObjBtn.setEnabled(false);
		// Must run before updateLibSelection, because loadList reads d_libModel and init
		// guarantees it is non-null by loading a file or creating an empty model.
		init();
		// Categories are sorted by description via ANameSorter so the combo order is alphabetical
		// by label.
		Collection<IMgrRetriever> coll = s_retrievers.values();
		coll = theUtil.sort(new ANameSorter<IMgrRetriever>() {
			@Override
			protected String getName(final IMgrRetriever w) {
				return w.getDescription();
			}
		}, coll);
		d_libCB.setItems(coll);
		if (initialClass != null) {
			d_libCB.setSelectedItem(s_retrievers.get(initialClass));
		} else {
			d_libCB.setSelectedIndex(0);
		}
		// Called explicitly so both lists are filled whether or not the selection change above
		// fired the item listener.
		updateLibSelection();
	}

	/**
	 * Both sides are refreshed together so the lists always show the same category.
	 */
	private void updateLibSelection() {
		loadList(d_mediator, d_modelObjs);
		loadList(d_libModel, d_libObjs);
	}

	/**
	 * The selected retriever decides the category and the argument decides which model, so the
	 * same call serves the application model and the library.
	 */
	private IPyroManager getManager(final PyroMod model) {
		return d_libCB.getSelectedItem().getManager(model);
	}

	private IObjectFilter<? extends IPyroObject> getFilter() {
		return d_libCB.getSelectedItem().getFilter();
	}

	/**
	 * Left-to-right copy and model delete need a model selection; right-to-left copy and library
	 * delete need a library selection.
	 */
	private void updateActions() {
		boolean modSelected = !d_modelObjs.isSelectionEmpty();
		boolean libSelected = !d_libObjs.isSelectionEmpty();
		d_deleteLibObjBtn.setEnabled(libSelected);
		d_loadFromLibBtn.setEnabled(libSelected);
		d_deleteModelObjBtn.setEnabled(modSelected);
		d_saveToLibBtn.setEnabled(modSelected);
	}

	/**
	 * Hiding is vetoed when the user cancels the unsaved-library prompt or a chosen save fails;
	 * otherwise the current library path is stored as LastLib for the next dialog. Window closing
	 * reaches here through CloseListener.
	 */
	@Override
	public void setVisible(final boolean b) {
		if (!b) {
			if (checkSaveNewLib()) {
				EltaBex.getApp().setPreference("LastLib", d_currentLib);
			} else {
				return;
			}
		}
		super.setVisible(b);
	}

	/**
	 * Fallback order is the LastLib preference, then PyroMod.DEF_DATABASE_FILEPATH, then an empty
	 * new library. Parse warnings are not shown here. The empty fallback is reset to saved so
	 * closing an untouched dialog does not prompt. Always returns true.
	 */
	private boolean init() {
		String lib = EltaBex.getApp().getPreference("LastLib");
		if (lib != null) {
			if (!loadLibraryModelFromFile(lib, false)) {
				lib = PyroMod.DEF_DATABASE_FILEPATH;
				if (loadLibraryModelFromFile(lib, false)) {
					setCurrentLibrary(lib);
				} else {
					createLibrary();
					d_libUnsaved = false;
				}
			} else {
				setCurrentLibrary(lib);
			}
			return true;
		}
		lib = PyroMod.DEF_DATABASE_FILEPATH;
		if (loadLibraryModelFromFile(lib, false)) {
			setCurrentLibrary(lib);
		} else {
			createLibrary();
			d_libUnsaved = false;
		}
		return true;
	}

	/**
	 * Besides the label, records the file as the last FDS database directory; the label shows only
	 * the file name while the tooltip has the absolute path.
	 */
	private void setCurrentLibrary(final String path) {
		d_currentLib = path;
		File f = new File(d_currentLib);
		EltaBex.getApp().setLastDir("File.lastDir.FDSDatabase", f);
		String string = String.format(Intl.__("Library: ...%s"), f.getName());
		String toolTip = String.format(Intl.__("Library: %s"), f.getAbsolutePath());
		d_libLbl.setText(string);
		d_libLbl.setToolTipText(toolTip);
	}

	/**
	 * Does nothing if the user cancels or a requested save fails. The relative name untitled.fds
	 * becomes the suggested file when the new library is later saved.
	 */
	public void createLibrary() {
		if (!checkSaveNewLib()) {
			return;
		}
		d_libModel = new PyroMod();
		d_libUnsaved = true;
		setCurrentLibrary("untitled.fds");
	}

	/**
	 * Returns true when nothing is unsaved, the user answers No, or the chosen save succeeds;
	 * Cancel, closing the prompt, or a failed or declined save return false so callers abort.
	 */
	private boolean checkSaveNewLib() {
		if (d_libUnsaved) {
			int res = JOptionPane.showConfirmDialog(this,
			    Intl.__("The current library has not been saved.  Would you like to do so now?"), Intl.__("Save New Library") + "?",
			    JOptionPane.YES_NO_CANCEL_OPTION);
			if (res == JOptionPane.YES_OPTION) {
				return saveLibrary();
			} else if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The chooser opens on the current library file when it exists, otherwise in the last database
	 * directory. A read failure shows a message and keeps the previous library model and path.
	 */
	private boolean loadLibraryModel() {
		if (!checkSaveNewLib()) {
			return false;
		}
		File f = new File(d_currentLib);
		if (f.isFile()) {
			d_libChooser.setSelectedFile(f);
		} else {
			d_libChooser.setCurrentDirectory(EltaBex.getApp().getLastDir("File.lastDir.FDSDatabase"));
		}
		if (d_libChooser.showOpenDialog(this) != guiFileChooser.APPROVE_OPTION) {
			return false;
		}
		f = d_libChooser.getSelectedFile();
		if (loadLibraryModelFromFile(f.getAbsolutePath(), true)) {
			setCurrentLibrary(f.getAbsolutePath());
			return true;
		}
		JOptionPane.showMessageDialog(this, String.format(Intl.__("The file \"%s\" could not be read."), f.getAbsolutePath()));
		return false;
	}

	/**
	 * d_libModel is replaced only after a successful parse, so a failed load keeps the previous
	 * library model. Any exception is reported only as false. Showing a message is up to the caller.
	 */
	public boolean loadLibraryModelFromFile(final String path, final boolean showParseErrs) {
		// Recorded before parsing, so the directory is remembered even when the file fails to
		// load.
		EltaBex.getApp().setLastDir("File.lastDir.FDSDatabase", new File(path));
		try {
			// Parsing into a fresh model and assigning it only afterwards keeps a half-parsed
			// model out of d_libModel.
			PyroMod mod = new PyroMod();
			FDSParseResult res = FDS.newParser(path).parseFile(path, mod);
			d_libModel = mod;
			if (showParseErrs) {
				res.warningReport.showWarnings(this);
			}
			// A just-loaded library matches its file, so there is nothing to prompt about.
			d_libUnsaved = false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Gathers objects of every registered category, with each retriever's filter applied, and
	 * exports them through Actions.exportToFile with the current path as the suggested file. A
	 * null result is reported as false and leaves state unchanged; otherwise the chosen file
	 * becomes the current library.
	 */
	public boolean saveLibrary() {
		Collection<IPyroObject> objs = new ArrayList<IPyroObject>();
		for (IMgrRetriever rev : s_retrievers.values()) {
			objs.addAll(getObjects(d_libModel, rev));
		}
		File nSel = Actions.exportToFile(this, new File(d_currentLib), d_libModel, objs, "File.lastDir.FDSDatabase");
		if (nSel == null) {
			return false;
		}
		setCurrentLibrary(nSel.getAbsolutePath());
		d_libUnsaved = false;
		return true;
	}

	/**
	 * Returns false when nothing is selected or Actions.getDeleteTask yields no task. The task
	 * runs through the model's task manager, then the list is rebuilt and any selected objects
	 * that still exist stay selected.
	 */
	private boolean deleteObjs(final JList list, final PyroMod model) {
		Object[] vals = list.getSelectedValues();
		if (vals.length == 0) {
			return false;
		}
		Collection<IPyroObject> delpred = new ArrayList<IPyroObject>(vals.length);
		for (int i = 0; i < vals.length; i++) {
			delpred.add((IPyroObject) vals[i]);
		}
		Task del = Actions.getDeleteTask(model, delpred);
		if (del == null) {
			return false;
		}
		model.getTaskManager().exec(del, Intl.__("Delete Objects"));
		if (vals.length > 0) {
			loadList(model, list);
			preserveSelection(delpred, list, getManager(model));
		}
		return true;
	}

	/**
	 * Only objects the manager still reports via getExisting are reselected, at their row in the
	 * rebuilt list. Example: selection {a, b, c}, a and b deleted, c now at row 1 gives a
	 * selection of [1].
	 */
	private void preserveSelection(final Collection<? extends IPyroObject> sel, final JList trg, final IPyroManager mgr) {
		List<Integer> selIndexes = new ArrayList<Integer>();
		trg.clearSelection();
		Collection<IPyroObject> selPreds = new ArrayList<IPyroObject>(sel.size());
		for (IPyroObject p : sel) {
			IPyroObject ne = mgr.getExisting(p);
			if (ne != null) {
				selIndexes.add(Integer.valueOf(indexOf(trg, p)));
			}
		}
		trg.setSelectedIndices(theUtil.toIntArray(selIndexes));
	}

	/**
	 * Matches by reference (==), not equals, because list rows are the manager's own instances.
	 */
	private int indexOf(final JList list, final IPyroObject obj) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i) == obj) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Objects come from the manager sorted by name; with a filter they are wrapped in a
	 * FilteredCollection typed by the retriever, otherwise returned as sorted.
	 */
	private static Collection<IPyroObject> getObjects(final PyroMod model, final IMgrRetriever rev) {
		IPyroManager mgr = rev.getManager(model);
		IObjectFilter f = rev.getFilter();
		Collection<IPyroObject> sorted = mgr.sortByName();
		if (f != null) {
			sorted = new FilteredCollection<IPyroObject>(sorted, rev.getType(), f);
		}
		return sorted;
	}

	/**
	 * Replaces the list's contents with an array snapshot, which drops its selection; callers that
	 * need one restore it afterwards.
	 */
	private void loadList(final PyroMod model, final JList list) {
		IMgrRetriever ret = d_libCB.getSelectedItem();
		Collection<IPyroObject> sorted = getObjects(model, ret);
		list.setListData(sorted.toArray());
	}

	/**
	 * Collects current rows into a set built with PtrHasher so the before and after contents can
	 * be compared.
	 */
	private Set<? extends IPyroObject> getListContents(final JList list) {
		Set<IPyroObject> set = new theHashSet<IPyroObject>(new PtrHasher<IPyroObject>());
		ListModel lm = list.getModel();
		for (int i = 0; i < lm.getSize(); i++) {
			set.add((IPyroObject) lm.getElementAt(i));
		}
		return set;
	}

	/**
	 * An empty selection returns true with nothing done; a false result from Actions.doTransfer
	 * leaves the target list untouched. The target's rows are captured before the transfer and
	 * subtracted afterwards, so only newly added objects are selected. Example: target {x, y},
	 * transfer adds z, difference {z}, z selected.
	 */
	public boolean copyListSelection(final JList src, final JList trg, final PyroMod s, final PyroMod t) {
		Set preSelection = getListContents(trg);
		Object[] oObjs = src.getSelectedValues();
		Set objs = new theHashSet(new PtrHasher(), Arrays.asList(oObjs));
		if (objs.isEmpty()) {
			return true;
		}
		if (!Actions.doTransfer(s, t, objs)) {
			return false;
		}
		loadList(t, trg);
		Set postSelection = getListContents(trg);
		postSelection.removeAll(preSelection);
		preserveSelection(postSelection, trg, getManager(t));
		return true;
	}

	/**
	 * Sets the dialog status to 8 and goes through setVisible(false), so the unsaved-library
	 * prompt can still keep the dialog open.
	 */
	private class CloseListener extends WindowAdapter {
		@Override
		public void windowClosing(final WindowEvent e) {
			d_status = 8;
			setVisible(false);
		}
	}

	/**
	 * Reloads the library list from d_libModel whether a new model was created or the user
	 * cancelled.
	 */
	private class CreateLibraryAction implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			createLibrary();
			loadList(d_libModel, d_libObjs);
		}
	}

	/**
	 * The list is reloaded only when a new library was read; a cancel or failure leaves it as is.
	 */
	private class LoadLibraryAction implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (loadLibraryModel()) {
				loadList(d_libModel, d_libObjs);
			}
		}
	}

	/**
	 * The result is ignored; on failure d_libUnsaved stays true and the close prompt will ask
	 * again.
	 */
	private class SaveLibraryAction implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			saveLibrary();
		}
	}

	/**
	 * Copies from library to application model; the library is unchanged, so d_libUnsaved is left
	 * alone.
	 */
	private class LoadFromLibraryAction implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			copyListSelection(d_libObjs, d_modelObjs, d_libModel, d_mediator);
		}
	}

	/**
	 * Marks the library unsaved whenever copyListSelection returns true, including when the
	 * selection was empty.
	 */
	private class SaveToLibraryAction implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (copyListSelection(d_modelObjs, d_libObjs, d_mediator, d_libModel)) {
				d_libUnsaved = true;
			}
		}
	}

	/**
	 * Deletes from the application model; keys other than Delete fall through to KeyAdapter's
	 * default.
	 */
	private class DeleteModelObjectsAction extends KeyAdapter implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			deleteObjs(d_modelObjs, d_mediator);
		}

		@Override
		public void keyReleased(final KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				deleteObjs(d_modelObjs, d_mediator);
			} else {
				super.keyReleased(e);
			}
		}
	};

	/**
	 * Deletes from the library model; the same handler serves the button and the Delete key.
	 */
	private class DeleteLibraryObjectsAction extends KeyAdapter implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			deleteSurfs();
		}

		@Override
		public void keyReleased(final KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				deleteSurfs();
			} else {
				super.keyReleased(e);
			}
		}

		/**
		 * Marks the library unsaved only when deleteObjs actually ran a delete task.
		 */
		private void deleteSurfs() {
			if (deleteObjs(d_libObjs, d_libModel)) {
				d_libUnsaved = true;
			}
		}
	};

	/**
	 * Shared by both lists; it picks the model's manager by which list is painting and uses its
	 * describeObject text under the current category.
	 */
	private class ManagerRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(final JList list, final Object val, final int index, final boolean isSelected, final boolean cellHasFocus) {
			super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
			String name = "";
			IPyroManager mgr = list == d_modelObjs ? getManager(d_mediator) : getManager(d_libModel);
			IPyroObject io = (IPyroObject) val;
			name = mgr.describeObject(io);
			setText(name);
			return this;
		}
	}

	/**
	 * Renders combo items by their retriever description.
	 */
	private class RetrieverRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(final JList list, final Object val, final int index, final boolean isSelected, final boolean cellHasFocus) {
			super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
			setText(((IMgrRetriever) val).getDescription());
			return this;
		}
	}
}
