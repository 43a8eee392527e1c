/*
 * Edits one Surface boundary condition in a Swing panel: a header with ID, description, colour and
 * texture, a surface-type combo box, and a tabbed pane whose tabs change with the chosen type. The
 * owner calls init to load a surface, which resets every inner sub-panel to defaults through
 * clearPanels and then fills only the panels the surface's description uses. validateData checks
 * the panels now shown as tabs, and commit writes the header back and replaces the description
 * with one built from the sub-panels of the selected type. The inner panels share the outer unit
 * system, combo box and tab pane, and AirFlowPanel reads and writes the shared SpecInjPanel
 * directly. Type and option labels are matched by reference, so each list these controls show is
 * built from the same constant String objects.
 */
package eltabex.gui.boundcond;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.Ramp;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.particle.Particle;
import eltabex.gui.TextureButton;
import eltabex.gui.TextureDlg;
import eltabex.gui.TimeFunctionEditor;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.ComponentGroup;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.table.ComboBoxTableCell;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.CSVLineParser;
import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

/**
 * Keeps one set of sub-panels for the whole life of the editor. Switching surfaces or types only
 * reloads their values and regroups them into tabs, so a panel left out of the tabs still holds
 * values until the next clearPanels or loadData.
 */
public class SurfacePanel extends guiPanel
implements IEditor<Surface>
{
	// Tab Panes
	private final TempRegPanel d_tempRegPanel;
	/**
	 * Refers to this panel so the inner cell editors can pass it as the parent component when they
	 * show entry-error messages.
	 */
	private final SurfacePanel d_surfPanel;
	private final AirFlowPanel d_airFlowPanel;
	private final SpecInjPanel d_specInjPanel;
	private final PartInjPanel d_partInjPanel;
	private final ReactionPanel d_reactionPanel;
	private final LayersPanel d_layersPanel;
	private final BurnerPanel d_burnerPanel;

	/**
	 * Kept in a field so the same listener instance stays registered on the type combo box; it
	 * reacts to every item event the combo sends.
	 */
	private final ItemListener d_surfTypeItemListener;

	private final guiDialog d_parent;
	/**
	 * Read once at construction. Every unit field, unit label and column header inside the
	 * sub-panels is built from this system, and values typed into the tables are tagged with its
	 * units.
	 */
	private UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
	private final SurfaceManager d_surfMgr;
	private final MaterialManager d_matMgr;

	// surface currently being edited
	private Surface d_currentSurf;

	// Profile list box component
	private final guiComboBox<String> d_profileListBox;
	/**
	 * Surface type labels. The combo box holds these exact String objects and the code tests the
	 * selection with ==, so a new type must be added both to the item lists and to every
	 * comparison chain.
	 */
	public static final String INERT = Intl.__("Inert");
	public static final String ADIABATIC = Intl.__("Adiabatic");
	public static final String MIRROR = Intl.__("Mirror");
	public static final String OPEN = Intl.__("Open");
	public static final String BURNER = Intl.__("Burner");
	public static final String CONSTANT_TEMP = Intl.__("Heater/Cooler");
	public static final String LAYERED = Intl.__("Layered");
	public static final String SUPPLY = Intl.__("Supply");
	public static final String EXHAUST = Intl.__("Exhaust");
	public static final String FAN = Intl.__("Fan");

	// Sub tab panel component names
	public static final String AIR_FLOW = Intl.__("Air Flow");
	public static final String SPECIES_INJECTION = Intl.__("Species Injection");
	public static final String PARTICLE_INJECTION = Intl.__("Particle Injection");
	public static final String HEAT_RELEASE = Intl.__("Heat Release");
	public static final String TEMPERATURE = Intl.__("Temperature");
	public static final String LAYERS = Intl.__("Material Layers");													

	// Surface Name field component
	private final guiTextField d_surfID;
	/**
	 * Free-text description; init fills it from getFYI and commit writes it back with setFYI.
	 */
	private final guiTextField d_fyi;
	private final ColorButton d_color;
	private final TextureButton d_texture;



	// Tab panes component
	private final JTabbedPane d_tabs;

	//holds instance of exspeclist
	private ExSpecList d_exSpecList;

	// initialize SurfacePanel
	public SurfacePanel(guiDialog parent)
	{
		// The mediator supplies the surface manager, the material manager and the ExSpec list
		// once. SpecInjPanel rebuilds its rows from this same list object on every loadData, so
		// changes to that list show up at the next load.
		PyroMod pyMod = EltaBex.getApp().getMediator();
		this.d_surfMgr		= pyMod.getSurfaceMgr();
		this.d_matMgr		= pyMod.getMaterialMgr();
		this.d_exSpecList   = pyMod.getExSpecList();
		
		
		d_surfPanel = this;
		setLayout(new GridBagLayout());
		d_parent = parent;

		// Surface Fields/Texture Info
		guiLabel surfaceID = new guiLabel(Intl.__("Surface ID:"));
		surfaceID.setToolTipText("ID");
		d_surfID = new guiTextField();
		// The ID is shown read-only, and commit never writes a name back, so a surface is not
		// renamed from this panel.
		d_surfID.setEditable(false);

		guiLabel description = new guiLabel(Intl.__("Description:"));
		description.setToolTipText("FYI");
		d_fyi = new guiTextField();

		guiLabel color = new guiLabel(Intl.__("Color:"));
		color.setToolTipText("COLOR");
		guiLabel texture = new guiLabel(Intl.__("Texture:"));
		texture.setToolTipText("TEXTURE_MAP");
		d_color = new ColorButton();
		// The colour button and the texture button both report to the d_comm observer.
		d_color.addObserver(d_comm);
		// Sub tab panel instantiation
		d_burnerPanel	= new BurnerPanel();
		d_specInjPanel = new SpecInjPanel();
		d_partInjPanel = new PartInjPanel();
		d_tempRegPanel = new TempRegPanel(Intl.__("Temperature"));
		d_airFlowPanel = new AirFlowPanel();
		d_reactionPanel = new ReactionPanel();
		d_layersPanel = new LayersPanel();
		
		//texture edit button
		d_texture = new TextureButton(null);
		d_texture.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog starts from the button's current texture. Only an OK result replaces
				// it, so cancelling keeps the previous choice.
				TextureDlg dlg = new TextureDlg(d_parent, 
												pyMod.getTextureDB(), 
												d_texture.getTexture());
				if(dlg.doModal() == guiDialog.OK)
				{
					d_texture.setTexture(dlg.getTexture());
				}
			}
		});

		d_texture.addObserver(d_comm);

		// Labels sit in column 0 and fields span columns 1 to 3. The last add of each row uses
		// row++ so the next pair starts on a new grid row. The colour row holds four components
		// and advances only after the texture button.
		int row = 0;
		GridBagUtil.add(	this, surfaceID,
							0, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);

		GridBagUtil.add(	this, d_surfID,
							1, row++, 3, 1,
							0, 0, 6, 1,
							GridBagConstraints.HORIZONTAL, 1.0, 0.0,
							GridBagConstraints.WEST);
		GridBagUtil.add(	this, description,
							0, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);

		GridBagUtil.add(	this, d_fyi,
							1, row++, 3, 1,
							0, 0, 6, 1,
							GridBagConstraints.HORIZONTAL, 1.0, 0.0,
							GridBagConstraints.WEST);
		GridBagUtil.add(	this, color,
							0, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);


		GridBagUtil.add(	this, d_color,
							1, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0);

		GridBagUtil.add(	this, texture,
							2, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);

		GridBagUtil.add(	this, d_texture,
							3, row++, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 1.0, 0.0);

		// make tab pane listener to listen for when predefined surf props selection changes
		d_surfTypeItemListener = new ItemListener()
		{
			// Rebuilds the tab set for the chosen type. It does not look at the event's state
			// change, so a deselection event rebuilds the tabs too. When a change sends a
			// deselection and then a selection, the selection runs last and decides the tabs. The
			// non-static branches read d_currentSurf, so init must have loaded a surface before
			// the user or loadSurface changes the selection.
			public void itemStateChanged(ItemEvent e)
			{
				String itemState = e.getItem().toString();
				
				// Any type change first marks the panel modified. Each non-static branch clears
				// the flag again when the loaded surface already has that kind of description. For
				// example, picking Fan and then going back to a loaded Burner's own type leaves
				// the panel unmodified. The static types, which reach the final else, keep the
				// flag set.
				d_tabs.removeAll();
				setModified(true);

				// Reference comparison against the constants. Layered surfaces show the layers,
				// reaction and both injection tabs.
				if (itemState == LAYERED)
				{
					d_tabs.addTab(LAYERS, d_layersPanel);
					d_tabs.addTab(Intl.__("Reaction"), d_reactionPanel);
					d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
					d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					// Layered surfaces offer both mass-fraction and mass-flux injection, so both
					// radio buttons stay visible.
					d_specInjPanel.setInjectionOptions(true, true);
					
					if (d_currentSurf.getSurfDesc() instanceof LayeredSurfDesc)
					   setModified(false);
				}
				else if (itemState == FAN)
				{
					// Fans hide the individual-species mass flux option and remove the bounds on
					// the flow rate, so a fan can be given a negative velocity or flux.
					d_tabs.add(AIR_FLOW, d_airFlowPanel);
					d_airFlowPanel.enableExSpecMassFlux(false);
					d_airFlowPanel.setVelAboveZeroOnly(false);
					
					if (d_currentSurf.getSurfDesc() instanceof FanSurfDesc)
						setModified(false);
				}
				else if (itemState == EXHAUST)
				{
					// Exhaust vents keep the individual-species option hidden but bound the rates
					// below by zero. No species tab is added, and AirFlowPanel skips species
					// injection while EXHAUST is selected.
					d_tabs.add(AIR_FLOW, d_airFlowPanel);
					d_airFlowPanel.enableExSpecMassFlux(false);
					d_airFlowPanel.setVelAboveZeroOnly(true);
					
					if (d_currentSurf.getSurfDesc() instanceof InFlowSurfDesc)
						setModified(false);
				}
				else if (itemState == SUPPLY)
				{
					// Supply vents show the air flow, temperature and both injection tabs.
					// updateBlower runs first so SpecInjPanel offers only the injection mode that
					// matches the current flow-rate radio button. Then the individual-species
					// option is made visible and the rates are bounded below by zero.
					d_tabs.addTab(AIR_FLOW, d_airFlowPanel);
					d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
					d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
					d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					d_airFlowPanel.updateBlower();
					d_airFlowPanel.enableExSpecMassFlux(true);
					d_airFlowPanel.setVelAboveZeroOnly(true);
					
					if (d_currentSurf.getSurfDesc() instanceof BlowerSurfDesc)
						setModified(false);
				}
				else if (itemState == CONSTANT_TEMP)
				{
					// Heater/Cooler surfaces use the shared temperature panel plus particle
					// injection.
					d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
					d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					
					if (d_currentSurf.getSurfDesc() instanceof ConstantTempSurfDesc)
						setModified(false);
				}
				else if (itemState == BURNER)
				{
					// Burners use BurnerPanel, which carries its own heat release and temperature
					// fields, plus particle injection.
					d_tabs.addTab(HEAT_RELEASE, d_burnerPanel);
					d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					
					if (d_currentSurf.getSurfDesc() instanceof BurnerSurfDesc)
						setModified(false);
				}
				else
				{
					// Adiabatic, Inert, Mirror and Open have no editable properties and get a
					// fresh empty placeholder tab.
					d_tabs.addTab(Intl.__("Properties"), getEmptyPanel());
				}				
			}
		};

		// surface type combo box, rebuilding the tabs when the selection changes
		d_profileListBox = new guiComboBox<>(new String[] {ADIABATIC, 
														INERT, 
														BURNER, 
														CONSTANT_TEMP, 
														SUPPLY, 
														EXHAUST, 
														FAN,
														LAYERED});
		// The listener is added after the items are set, so building the combo does not run it.
		d_profileListBox.addItemListener(d_surfTypeItemListener);

		// Profile List Box
		GridBagUtil.add(	this, new guiLabel(Intl.__("Surface Type") + ":"),
							0, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);
		GridBagUtil.add(	this, d_profileListBox,
							1, row++, 3, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);

		// Tabbed panel display
		d_tabs = new JTabbedPane();
		// A placeholder tab gives the pane a tab strip before any surface is loaded.
		d_tabs.add(getEmptyPanel(), Intl.__("Properties"));
		// The pane has not been laid out yet, so getSize reports 0 by 0. The preferred size
		// therefore ends up as whatever determineMinimumTabbedPaneSize returns; for example, 0 by
		// 0 grows to 520 by 460 when that is the measured size.
		Dimension preferredSize = d_tabs.getSize();
		Dimension maxMinSize = determineMinimumTabbedPaneSize();
		d_tabs.setPreferredSize(preferredSize);
		if( maxMinSize.width > preferredSize.width)
			preferredSize.width = maxMinSize.width;
		if( maxMinSize.height > preferredSize.height)
			preferredSize.height = maxMinSize.height;
		d_tabs.setPreferredSize(preferredSize);
		// A grid width of 100 lets the tab pane span every column used by the header rows above.
		GridBagUtil.add(	this, d_tabs,
							0, row++, 100, 1,
							0, 0, 0, 0,
							GridBagConstraints.BOTH, 1.0, 1.0);

		// initially disable surface panel
		setEnabled(false);
		setModified(false);
	}

	/*Compute a minimum viewable size for tabbed pane if multiple lines of tabs
      are needed/allowed.  Dimensions are based on each tab having a minimum usable
      size, equal to minimum size of largest sub panel
     */
	private Dimension determineMinimumTabbedPaneSize()
	{
		Dimension maxMinDimension = new Dimension(0, 0);
		Vector components = new Vector();
		components.add(d_burnerPanel);
		components.add(d_specInjPanel);
		components.add(d_partInjPanel);
		components.add(d_tempRegPanel);
		components.add(d_airFlowPanel);
		components.add(d_reactionPanel);
		components.add(d_layersPanel);
		for( int js=0; js<components.size(); js++)
		{
			guiPanel component = (guiPanel)components.get(js);
		
			Dimension minDimension = component.getPreferredSize();
			if( minDimension.width > maxMinDimension.width)
				maxMinDimension.width = minDimension.width;
			if( minDimension.height > maxMinDimension.height)
				maxMinDimension.height = minDimension.height;
		}
		JTabbedPane tabBlock = new JTabbedPane();
		// A throwaway pane with one title and no content measures the extra size that the tab
		// strip and borders add around a panel.
		tabBlock.add( null, "blah");
		Dimension blockDimension = tabBlock.getPreferredSize();

		maxMinDimension.width += blockDimension.width;
		maxMinDimension.height += blockDimension.height;
		return( maxMinDimension);
	}

	// if the input surface is valid, then enable this panel
	public void init(Surface data)
	{
		setEnabled(data != null);
		d_tabs.setEnabled(data != null);

		if(data != null)
		{
			// loadSurface runs first. It selects a type in the combo box, which can fire the type
			// listener and set the modified flag; the setModified(false) at the end clears that.
			loadSurface(data);
			d_surfID.setText(data.getName());
			d_fyi.setText(data.getFYI());
			d_color.setColor(data.getColor());
			d_texture.setTexture(data.getTextureInfo());

			if(data.isPredefined())
			{
			    setEnabled(false);
			}
		}
		
		// initialize is loading a surface so it cannot be modified
		setModified(false);
	}

	public void setEnabled(boolean flag)
	{
		super.setEnabled(flag);
	}

	/**
	 * Requires a non-predefined surface, which is checked only when assertions are enabled. It
	 * updates the given object in place and returns it, and the surface name is not touched. After
	 * committing, the task manager's undo history is cleared, so earlier edits can no longer be
	 * undone.
	 */
	public Surface commit(Surface data)
	{
	    assert !data.isPredefined();

		// set the data values from the gui components
		saveSurface(data);
		data.setFYI(d_fyi.getText());
		data.setColor(d_color.getColor());
		data.setTexture(d_texture.getTexture());

		// clear the undo history once the data is committed
		EltaBex.getApp().getMediator().getTaskManager().clearHistory();
		setModified(false);

		return( data);
	}


	
	/**
	 * Replaces the surface's description with a new object built from the sub-panels of the
	 * selected type. Mirror and Open match no branch, so such a surface keeps its existing
	 * description. Species injection for Supply is not a separate argument: AirFlowPanel.saveData
	 * embeds it in the flow rate.
	 */
	private void saveSurface(Surface data)
	{
		String surfName = d_profileListBox.getSelectedItem();
		d_texture.getTexture();

		if( surfName==INERT )
		{
			data.setSurfDesc(new SurfDescStatic.Inert());

		}
		else if( surfName==ADIABATIC )
		{
			data.setSurfDesc(new SurfDescStatic.Adiabatic());

		}
		else if( surfName==EXHAUST )
		{
			// AirFlowPanel.saveData leaves species injection null while EXHAUST is selected.
			data.setSurfDesc(new InFlowSurfDesc(d_airFlowPanel.saveData()));

		}
		else if( surfName==LAYERED )
		{
			// The burn-away flag lives on ReactionPanel's check box and is passed alongside the
			// reaction.
			data.setSurfDesc(new LayeredSurfDesc(d_reactionPanel.saveData(),
					d_layersPanel.saveData(),
					d_specInjPanel.saveData(),
					d_partInjPanel.saveData(),
					d_reactionPanel.burnAway()));

		}
		else if( surfName==SUPPLY )
		{
			data.setSurfDesc(new BlowerSurfDesc(d_tempRegPanel.saveData(),
					d_airFlowPanel.saveData(),
					d_partInjPanel.saveData()));
		}
		else if( surfName== FAN ) 
		{
			data.setSurfDesc(new FanSurfDesc(d_airFlowPanel.saveData()));
		}
		else if( surfName==CONSTANT_TEMP )
		{
			data.setSurfDesc(new ConstantTempSurfDesc(d_tempRegPanel.saveData(),
					d_partInjPanel.saveData()));
		}
		else if( surfName==BURNER )
		{
		    // The temperature and heat release come from BurnerPanel's own sub-panels, not from
		    // the shared d_tempRegPanel used by Supply and Heater/Cooler.
		    data.setSurfDesc(new BurnerSurfDesc(d_burnerPanel.getTempRegulation(),
                                                d_burnerPanel.getHeatRelease(),
                                                d_partInjPanel.saveData()));
		}

	}

	/**
	 * Remembers the selected tab and empties the tabs. It then resets every sub-panel, adds and
	 * fills only the tabs the description needs, and selects the matching type. d_currentSurf is
	 * set before any combo change so that the type listener's instanceof checks test the new
	 * surface.
	 */
	private void loadSurface(Surface data)
	{
	    guiPanel selectedTab = (guiPanel)d_tabs.getSelectedComponent();
	    d_tabs.removeAll();
		
		d_currentSurf = data;
		// Resetting every panel first means that a tab the user adds later by switching type
		// starts from defaults, not from the previously edited surface.
		clearPanels();
		
		ISurfDesc description = data.getSurfDesc();
		
		// The item list is reset to the standard eight types on every load, undoing a Mirror/Open
		// list left by the previous surface.
		d_profileListBox.setItems(Arrays.asList(ADIABATIC, 
				INERT, 
				BURNER, 
				CONSTANT_TEMP, 
				SUPPLY, 
				EXHAUST, 
				FAN,
				LAYERED));
		
		// Static descriptions all get the empty placeholder tab. Any static type other than
		// Adiabatic, Mirror or Open is shown as Inert.
		if(description instanceof SurfDescStatic)
		{
			d_tabs.addTab(Intl.__("Properties"), getEmptyPanel());

			if (description instanceof SurfDescStatic.Adiabatic)
			{
				d_profileListBox.setSelectedItem(ADIABATIC);
			}
			else if (description instanceof SurfDescStatic.Mirror)
			{
				// Mirror and Open surfaces can only switch among Mirror, Open and Heater/Cooler.
				d_profileListBox.setItems(Arrays.asList(MIRROR, OPEN, CONSTANT_TEMP));
				d_profileListBox.setSelectedItem(MIRROR);
			}
			else if (description instanceof SurfDescStatic.Open)
			{
				d_profileListBox.setItems(Arrays.asList(MIRROR, OPEN, CONSTANT_TEMP));
				d_profileListBox.setSelectedItem(OPEN);
			}
			else 
			{
				d_profileListBox.setSelectedItem(INERT);
			}
			
		}
		else if(description instanceof LayeredSurfDesc)
		{
			LayeredSurfDesc layeredSurfDesc = (LayeredSurfDesc)description;
			d_tabs.addTab(LAYERS, d_layersPanel);
			d_layersPanel.loadData(layeredSurfDesc.d_surfComp);
			
			d_tabs.addTab(Intl.__("Reaction"), d_reactionPanel);
			d_reactionPanel.loadData(layeredSurfDesc.d_iReac, layeredSurfDesc.d_burnAway);

			d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
			d_specInjPanel.loadData(layeredSurfDesc.d_specInj);

			d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
			d_partInjPanel.loadData(layeredSurfDesc.d_partInj);
			
			// The type is selected last. If this changes the selection, the listener rebuilds the
			// same tabs, keeps the loaded values, and its instanceof check clears the modified
			// flag.
			d_profileListBox.setSelectedItem(LAYERED);

		}
		else if (description instanceof FanSurfDesc)
		{
			d_tabs.add(AIR_FLOW, d_airFlowPanel);
			// Fans load with the above-zero bound off, matching the unbounded range that the
			// listener's Fan branch sets.
			d_airFlowPanel.loadData(((FanSurfDesc)description).d_airFlow, false);
			d_profileListBox.setSelectedItem(FAN);
		}
		else if (description instanceof InFlowSurfDesc)
		{
			d_tabs.add(AIR_FLOW, d_airFlowPanel);
			// loadData fills the shared SpecInjPanel from the rate's species injections unless the
			// combo currently shows EXHAUST. The check reads the combo before the next line
			// switches it.
			d_airFlowPanel.loadData(((InFlowSurfDesc)data.getSurfDesc()).d_airFlow, true);
			d_profileListBox.setSelectedItem(EXHAUST);
		}
		else if (description instanceof BlowerSurfDesc) 
		{
			// The species tab is not loaded directly here; AirFlowPanel.loadData below fills it
			// from the blower's flow rate.
			d_tabs.addTab(AIR_FLOW, d_airFlowPanel);
			BlowerSurfDesc blowerDesc = (BlowerSurfDesc)description;
			d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
			d_tempRegPanel.loadData(blowerDesc.d_tempReg);
			d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
			d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
			d_partInjPanel.loadData(blowerDesc.d_partInj);

			// This loads before the combo switches to SUPPLY, so updateBlower inside loadData has
			// no effect unless SUPPLY was already selected. If setSelectedItem then changes the
			// selection, the listener's SUPPLY branch runs updateBlower again with the loaded
			// flow-rate choice.
			d_airFlowPanel.loadData(blowerDesc.d_airFlow, true);
			d_profileListBox.setSelectedItem(SUPPLY);
		}
		else if(description instanceof BurnerSurfDesc)
		{
		    d_tabs.addTab(HEAT_RELEASE, d_burnerPanel);
		    BurnerSurfDesc burnDesc = (BurnerSurfDesc)data.getSurfDesc();
		    // BurnerPanel.loadData takes the heat release first and the temperature second.
		    d_burnerPanel.loadData(burnDesc.d_heatRelease, burnDesc.d_temperature);
		    d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
			d_partInjPanel.loadData(burnDesc.d_partInj);
			
			d_profileListBox.setSelectedItem(BURNER);
		}
		else if(description instanceof ConstantTempSurfDesc)
		{
			d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
			d_tempRegPanel.loadData(((ConstantTempSurfDesc)data.getSurfDesc()).d_tempReg);
			d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
			d_partInjPanel.loadData(((ConstantTempSurfDesc)data.getSurfDesc()).d_partInj);
			
			d_profileListBox.setSelectedItem(CONSTANT_TEMP);
		}
		else
		{
			// A description of any other class falls back to the first item, Adiabatic.
			d_tabs.addTab(Intl.__("Properties"), getEmptyPanel());
			d_profileListBox.setSelectedIndex(0);
		}
		
		// Restores the tab the user was on when the new surface uses the same panel. JTabbedPane
		// throws IllegalArgumentException when the component is absent from the pane or is null;
		// in that case the pane keeps its default selection.
		try {
		    d_tabs.setSelectedComponent(selectedTab);
		} catch(IllegalArgumentException iae) {}
		
		d_profileListBox.revalidate();
	}

	/**
	 * Each loadData with null puts its panel back to defaults. Air flow defaults bound the rates
	 * above zero, and reaction defaults have burn-away off.
	 */
	private void clearPanels()
	{
		d_tempRegPanel.loadData(null);
		d_airFlowPanel.loadData(null, true);
		d_specInjPanel.loadData(null);
		d_partInjPanel.loadData(null);
		d_reactionPanel.loadData(null, false);
		d_layersPanel.loadData(null);
		d_burnerPanel.loadData(null, null);
	}

	/**
	 * The panel itself is the editor component handed to the owner.
	 */
	public guiPanel getEditorPanel() { return( this); }

	/**
	 * Each call makes a new empty panel, so placeholder tabs never share a component.
	 */
	private guiPanel getEmptyPanel() { return( new guiPanel()); }


	/** Does comprehensive data validation of components.
	 */

	public boolean validateData()
	{
		if(super.validateData() == false)
			return(false);

		// make sure particle injection is valid (a particle type is selected if
		// emit particles is selected
		if(	(d_tabs.indexOfComponent(d_partInjPanel) > -1) &&
		   (d_partInjPanel.d_emitPartCB.isSelected() == true) &&
		   (d_partInjPanel.d_particleCombo.getSelectedItem() == null))
		{
			d_tabs.setSelectedComponent(d_partInjPanel);
			guiDialog.showInvalidEntryMessage(this, Intl.__("A Particle Type must be chosen if Emit Particles is selected."));
			return(false);
		}
		// if spec injection isn't OK, then let the user know
		else if((d_tabs.indexOfComponent(d_specInjPanel) > -1) &&
				(d_specInjPanel.isMassFracOK() == false))
		{
			// Mass fractions are only summed in mass-fraction mode; see isMassFracOK for the
			// tolerance.
			d_tabs.setSelectedComponent(d_specInjPanel);
			guiDialog.showInvalidEntryMessage(this, Intl.__("The values for mass fraction must add up to 1 or less."));
			return(false);
		}

		// make sure spec injection has ramp data
		else if((d_tabs.indexOfComponent(d_specInjPanel) > -1) &&
				(d_specInjPanel.isRampTableSet() == false))
		{
			// Fails when a species with a positive value uses a custom ramp that has no values
			// yet.
			d_tabs.setSelectedComponent(d_specInjPanel);
			guiDialog.showInvalidEntryMessage(this, Intl.__("Included species cannot have empty ramp value tables."));
			return(false);
		}

		return( true);
	}

	/** Creates an empty TimeFunction Editor with the default Rampup time label.
	 *  similar functionality can be achieved with the newTimeFuncEditor
	 * ( String ) method by passing Intl.__("Ramp-Up Time")
	 * @return empty TimeFunctionEditor
	 */

	private TimeFunctionEditor newTimeFuncEditor()
	{
		String rampUpLabel = Intl.__("Ramp-Up Time");
		return( this.newTimeFuncEditor( rampUpLabel));
	}

	/** Creates an empty TimeFunction Editor
	 * @param timeFuncLabel is the label for the time variable which
	 * appears when the user selects custom
	 * @return empty TimeFunctionEditor
	 */

	private TimeFunctionEditor newTimeFuncEditor(String timeFuncLabel)
	{
		TimeFunctionEditor editor
		= new TimeFunctionEditor( timeFuncLabel, 29 );
		return( editor);
	}

	// --------------------------------------------------------------------------------
	//                           AirFlowPanel
	// --------------------------------------------------------------------------------

	private class AirFlowPanel
	extends guiPanel
	{

		/**
		 * Four radio buttons in one ButtonGroup choose how the normal flow rate is given. saveData
		 * builds the matching AirFlow.Rate subclass from whichever button is selected, and
		 * enableExSpecMassFlux can hide the individual-species button.
		 */
		private guiRadioButton d_velRB;
		private guiRadioButton d_volumeFluxRB;
		private guiRadioButton d_massFluxTotalRB;
		private guiRadioButton d_exSpecMassFluxRB;
		private final guiConstUnitDoubleField d_vel;
		private final guiConstUnitDoubleField d_volumeFlux;
		private final guiConstUnitDoubleField d_massFluxTotal;
		/**
		 * Two tangential velocity components; whenever either is non-zero, updateSlip disables the
		 * slip index.
		 */
		private final guiConstUnitDoubleField d_velT;
		private final guiConstUnitDoubleField d_velBT;
		private final guiConstUnitDoubleField d_atmProfOrig;
		private guiDoubleField d_slipIndex;
		private guiDoubleField d_atmProfExp;
		private guiComboBox d_windCombo;

		/**
		 * Holds the exponent and origin fields that apply only to the Atmospheric wind profile;
		 * they are hidden for the other two profiles.
		 */
		private final ComponentGroup d_windGroup;

		/**
		 * One ramp function shared by all four rate kinds; saveData attaches it to whichever rate
		 * is built.
		 */
		private final TimeFunctionEditor d_RampTimeEditor;

		public AirFlowPanel()
		{
			setLayout(new GridBagLayout());

			d_velRB = new guiRadioButton(Intl.__("Specify Velocity") + ":");
			d_vel = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit());

			d_volumeFluxRB = new guiRadioButton(Intl.__("Specify Volume Flux") + ":");
			d_volumeFlux = new guiConstUnitDoubleField(d_currentUS.getVolumeFluxUnit());

			d_massFluxTotalRB = new guiRadioButton(Intl.__("Specify Total Mass Flux") + ":");
			d_massFluxTotal = new guiConstUnitDoubleField(d_currentUS.getMLRPUA());
			d_massFluxTotal.setPreferredSize(new Dimension(150,20));

			d_exSpecMassFluxRB = new guiRadioButton(Intl.__("Specify Mass Flux of Individual Species"));
			
			guiLabel tangentVel = new guiLabel(Intl.__("Tangential Velocity:"));

			d_velT = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit());
			d_velBT = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit());

			setColumns(6, d_velT, d_velBT);

			// All three key events call updateSlip. Key presses and typed keys reach listeners
			// before the field's text changes, so the release event is the one that sees the final
			// text.
			KeyListener l = new KeyListener() {

				public void keyPressed(KeyEvent e) {
					updateSlip();
				}

				public void keyReleased(KeyEvent e) {
					updateSlip();
				}

				public void keyTyped(KeyEvent e) {
					updateSlip();
				}

			};

			d_velT.addKeyListener(l);
			d_velBT.addKeyListener(l);

			d_RampTimeEditor = newTimeFuncEditor();

			guiLabel slip = new guiLabel(Intl.__("Slip Index") + ":");
			// The slip index is limited to the range -1 to 1 and starts at 0.5.
			d_slipIndex = new guiDoubleField(0.5, DoubleVR.between(-1, 1, true, true));

			guiLabel windExp = new guiLabel(Intl.__("Atmospheric Profile Exponent") + ":");
			d_atmProfExp = new guiDoubleField(0.3);

			guiLabel atmProf = new guiLabel(Intl.__("Atmospheric Profile Origin") + ":");
			d_atmProfOrig = new guiConstUnitDoubleField(d_currentUS.getLengthUnit());
			guiLabel originUnit = new guiLabel(d_currentUS.getLengthUnit().toString());

			d_windGroup = new ComponentGroup();
			d_windGroup.add(windExp);
			d_windGroup.add(d_atmProfExp);
			d_windGroup.add(atmProf);
			d_windGroup.add(d_atmProfOrig);
			d_windGroup.add(originUnit);
			d_windGroup.setVisible(false);

			guiLabel windProf = new guiLabel(Intl.__("Wind Profile") + ":");
			final String topHat = Intl.__("Top Hat (Default)");
			final String atmospheric = Intl.__("Atmospheric");
			final String parabolic = Intl.__("Parabolic");

			// The order matters: loadData and saveData use index 0 for top hat, 1 for parabolic
			// and 2 for atmospheric.
			String[] windList = new String[] {topHat, parabolic, atmospheric};
			d_windCombo = new guiComboBox(windList);
			d_windCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Reference comparison with the local atmospheric label, which is the same
					// object the combo holds.
					if(e.getItem().toString() == atmospheric) {
						d_windGroup.setVisible(true);
					} else {
						d_windGroup.setVisible(false);
					}
				}
			});




			Unit velUnit = d_currentUS.getVelocityUnit();
			Unit volumeUnit = d_currentUS.getVolumeFluxUnit();
			Unit massFluxUnit = d_currentUS.getUnit(UnitSystem.MASS_FLUX);

			int row = 0;
			// Rows follow one grid: the radio button or label in columns 0 and 1, the field in
			// columns 2 and 3, and the unit label in column 4.
			GridBagUtil.add(	this, new TitleSeparator(Intl.__("Normal Flow Rate")),
					0, row++, 10, 1,
					12, 12, 6, 0,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0,
					GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_velRB,
					0, row, 2, 1,
					0, 30, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_vel,
								2, row, 2, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, new guiLabel(velUnit.toString()),
								4, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_volumeFluxRB,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_volumeFlux,
								2, row, 2, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, new guiLabel(volumeUnit.toString()),
								4, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_massFluxTotalRB,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_massFluxTotal,
								2, row, 2, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, new guiLabel(massFluxUnit.toString()),
								4, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);

			// The individual-species option has no value field; per-species mass fluxes are
			// entered in SpecInjPanel instead.
			GridBagUtil.add(	this, d_exSpecMassFluxRB,
								0, row++, 10, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			
			guiPanel tangentialVel = new guiPanel(new GridBagLayout());
			GridBagUtil.add(	tangentialVel, d_velT,
								0, 0, 1, 1,
								0, 0, 0, 12,
								GridBagConstraints.HORIZONTAL, 1.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	tangentialVel, d_velBT,
								1, 0, 1, 1,
								0, 0, 0, 0,
								GridBagConstraints.HORIZONTAL, 1.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, tangentVel,
								0, row, 2, 1,
								0, 12, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, tangentialVel,
								2, row, 2, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, new guiLabel(velUnit.toString()),
								4, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, slip,
								0, row, 2, 1,
								0, 12, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_slipIndex,
								2, row++, 2, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);

			// The ramp editor lays out its own label, combo and value on one row.
			d_RampTimeEditor.addToPanel(this, 0, row++, 0, 12, 6, 12);

			GridBagUtil.add(	this, windProf,
								0, row, 1, 1,
								0, 12, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_windCombo,
								1, row++, 1, 1,
								0, 0, 6, 6,
								GridBagConstraints.NONE, 0, 0.0,
								GridBagConstraints.WEST);
			// The separator and the rows below it carry the atmospheric-profile fields that
			// d_windGroup shows or hides.
			GridBagUtil.add(	this, new JSeparator(JSeparator.HORIZONTAL),
								0, row++, 10, 1,
								0, 12, 6, 0,
								GridBagConstraints.HORIZONTAL, 0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, windExp,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_atmProfExp,
								2, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, atmProf,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_atmProfOrig,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, originUnit,
								3, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0, 0.0,
								GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);

			// Create button group to prevent multiple selection
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(d_velRB);
			buttonGroup.add(d_volumeFluxRB);
			buttonGroup.add(d_massFluxTotalRB);
			buttonGroup.add(d_exSpecMassFluxRB);

			// Velocity is the default rate kind, matching loadData's reset.
			d_velRB.setSelected(true);

			LinkStatus.link(d_velRB, d_vel);
			LinkStatus.link(d_volumeFluxRB, d_volumeFlux);
			LinkStatus.link(d_massFluxTotalRB, d_massFluxTotal);

			// A programmatic setSelected fires no ActionEvent, so this listener reacts only to
			// user clicks. loadData calls updateBlower itself after changing the selection.
			ActionListener li = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// a radio button has been pressed
					updateBlower();
				}
			};

			d_volumeFluxRB.addActionListener(li);
			d_velRB.addActionListener(li);
			d_massFluxTotalRB.addActionListener(li);
			d_exSpecMassFluxRB.addActionListener(li);
		}
		
		/**
		 * When the individual-species option is hidden while it is selected, velocity is selected
		 * first so the group never keeps a hidden selection.
		 */
		private void enableExSpecMassFlux(boolean enable)
		{
			if(enable == false && d_exSpecMassFluxRB.isSelected())
			{
				d_velRB.setSelected(true);
			}
			d_exSpecMassFluxRB.setVisible(enable);
		}
		
		/**
		 * Enables the slip index only when both tangential components are exactly zero. For
		 * example, 0 and 0 enables it, while 0 and 2 disables it. When either field holds invalid
		 * text, the enabled state is left as it was.
		 */
		private void updateSlip()
		{
		    if(d_velT.validateData(false, false) && d_velBT.validateData(false, false)) {
    			double tanU = d_velT.getValue().getValueNoUnit();
    			double tanV = d_velBT.getValue().getValueNoUnit();
    
    			if(tanU == 0 && tanV == 0) {
    				d_slipIndex.setEnabled(true);
    			} else {
    				d_slipIndex.setEnabled(false);
    			}
		    }
		}
		
		/**
		 * Only JTextField instances get the column count; other components are passed over.
		 */
		private void setColumns(int columns, Component... components) {
			for(Component c : components) {
				if(c instanceof JTextField) {
					((JTextField) c).setColumns(columns);
				}
			}
		}

		/**
		 * Acts only for Supply. Individual-species mass flux forces SpecInjPanel into
		 * mass-flux-only mode, and every other rate kind forces mass-fraction-only mode. The type
		 * is compared with equals here.
		 */
		public void updateBlower() 
		{
			if(d_profileListBox.getSelectedItem().equals(SUPPLY))
			{
				if(d_exSpecMassFluxRB.isSelected()) 
				{
					d_specInjPanel.setInjectionOptions(true, false);
				}
				else
				{
					d_specInjPanel.setInjectionOptions(false, true);
				}
			}
		}
		
		/**
		 * True bounds velocity, volume flux and total mass flux below by zero, as used for Exhaust
		 * and Supply. False removes all bounds, as used for Fan.
		 */
		private void setVelAboveZeroOnly(boolean zero)
		{
			if(zero)
			{
				d_vel.setValueRange(UnitDoubleVR.above(0, d_currentUS.getVelocityUnit(), true));
				d_volumeFlux.setValueRange(UnitDoubleVR.above(0, d_currentUS.getVolumeFluxUnit(), true));
				d_massFluxTotal.setValueRange(UnitDoubleVR.above(0, d_currentUS.getMLRPUA(), true));
			}
			else
			{
				d_vel.setValueRange(UnitDoubleVR.UNBOUNDED);
				d_volumeFlux.setValueRange(UnitDoubleVR.UNBOUNDED);
				d_massFluxTotal.setValueRange(UnitDoubleVR.UNBOUNDED);
			}
		}

		/**
		 * Resets every field to AirFlow defaults before reading data, so a null argument leaves a
		 * panel of defaults with velocity and top hat selected. The tangential defaults are read
		 * through a NormalVel cast of the default AirFlow's rate.
		 */
		public void loadData(AirFlow data, boolean velAboveZeroOnly)
		{
			// Initialize!
			AirFlow def = new AirFlow();
			d_slipIndex.setValue(def.d_slipFactor);
			d_vel.setValue(new AirFlow.NormalVel().val);
			d_velT.setValue(((AirFlow.NormalVel)def.d_rate).tanVelU);
			d_velBT.setValue(((AirFlow.NormalVel)def.d_rate).tanVelV);
			d_RampTimeEditor.loadFunction(def.d_rate.func);
			d_volumeFlux.setValue(new AirFlow.VolumeFlux().val);
			d_massFluxTotal.setValue(new AirFlow.TotalMassFlux().val);
			d_atmProfExp.setValue(new AirFlow.AtmosphericProf().d_exponent);
			d_atmProfOrig.setValue(new AirFlow.AtmosphericProf().d_origin);
			d_velRB.setSelected(true);
			// Called explicitly because setSelected on the velocity button fires no action event.
			updateBlower();
			d_windCombo.setSelectedIndex(0);
			setVelAboveZeroOnly(velAboveZeroOnly);
			updateSlip();

			if(data == null)
				return;

			// Any rate that is not NormalVel, VolumeFlux or TotalMassFlux selects the
			// individual-species button and carries no rate value.
			if(data.d_rate instanceof AirFlow.NormalVel) {
				d_velRB.setSelected(true);
				d_vel.setValue(((AirFlow.NormalVel)data.d_rate).val);
			} else if(data.d_rate instanceof AirFlow.VolumeFlux) {
				d_volumeFluxRB.setSelected(true);
				d_volumeFlux.setValue(((AirFlow.VolumeFlux)data.d_rate).val);
			} else if(data.d_rate instanceof AirFlow.TotalMassFlux) {
				d_massFluxTotalRB.setSelected(true);
				d_massFluxTotal.setValue(((AirFlow.TotalMassFlux)data.d_rate).val);
			}
			else
			{
				d_exSpecMassFluxRB.setSelected(true);
			}

			// The species injections travel inside the rate, so they are loaded into the shared
			// SpecInjPanel here, except while EXHAUST is selected.
			if(d_profileListBox.getSelectedItem() != EXHAUST)
				d_specInjPanel.loadData(data.d_rate.specInj);

			d_velT.setValue(data.d_rate.tanVelU);
			d_velBT.setValue(data.d_rate.tanVelV);

			d_RampTimeEditor.loadFunction(data.d_rate.func);

			d_slipIndex.setValue(data.d_slipFactor);

			// Unknown profile classes fall back to top hat. The atmospheric fields are overwritten
			// only for an atmospheric profile.
			if(data.d_profile instanceof AirFlow.ParabolicProf) {
				d_windCombo.setSelectedIndex(1);
				d_windGroup.setVisible(false);
			} else if(data.d_profile instanceof AirFlow.AtmosphericProf) {
				d_windCombo.setSelectedIndex(2);
				d_windGroup.setVisible(true);

				AirFlow.AtmosphericProf ap = (AirFlow.AtmosphericProf)data.d_profile;
				d_atmProfExp.setValue(ap.d_exponent);
				d_atmProfOrig.setValue(ap.d_origin);
			} else {
				d_windCombo.setSelectedIndex(0);
				d_windGroup.setVisible(false);
			}
			
			// Run again because the tangential values have just changed.
			updateSlip();
		}

		/**
		 * Assembles the AirFlow from the selected rate kind, the shared ramp, the tangential
		 * velocities, the slip index and the wind profile index. Species injection is read from
		 * SpecInjPanel and stored on the rate, or left null while EXHAUST is selected. For
		 * example, with volume flux selected and profile index 2, the result holds a VolumeFlux
		 * rate and an AtmosphericProf built from the exponent and origin fields.
		 */
		public AirFlow saveData()
		{
			SpecInjList specInj = null;

			if(d_profileListBox.getSelectedItem() != EXHAUST)
				specInj = d_specInjPanel.saveData();

			TimeFunction ramp = d_RampTimeEditor.saveFunction();

			UnitDouble velT = d_velT.getValue();
			UnitDouble velBT = d_velBT.getValue();
			AirFlow.Rate rate;

			if(d_velRB.isSelected()) {
				rate = new AirFlow.NormalVel(d_vel.getValue(), velT, velBT, ramp, specInj);
			} else if(d_volumeFluxRB.isSelected()) {
				rate = new AirFlow.VolumeFlux(d_volumeFlux.getValue(), velT, velBT, ramp, specInj);
			} else if(d_massFluxTotalRB.isSelected()) {
				rate = new AirFlow.TotalMassFlux(d_massFluxTotal.getValue(), velT, velBT, ramp, specInj);
			} else {
				rate = new AirFlow.ExSpecMassFlux(velT, velBT, ramp, specInj) ;
			}

			// The slip index is saved even while updateSlip has disabled the field.
			double slip = d_slipIndex.getValue().doubleValue();

			AirFlow.IProfile prof;

			int selectedProf = d_windCombo.getSelectedIndex();

			if(selectedProf == 1) { // Parabolic
				prof = new AirFlow.ParabolicProf();
			} else if(selectedProf == 2) { // Atmospheric
				prof = new AirFlow.AtmosphericProf(d_atmProfExp.getValue().doubleValue(), d_atmProfOrig.getValue());
			} else {
				prof = new AirFlow.TopHatProf();
			}

			return( new AirFlow(rate, slip, prof));
		}
	}

	/**
	 * Stacks a heat release panel over a temperature panel. Both belong to the burner alone, so
	 * their values do not mix with the shared temperature tab.
	 */
	private class BurnerPanel extends guiPanel
	{
		private final HRPanel	d_hrPanel;
		private final TempRegPanel d_tempPanel;
		
		public BurnerPanel() 
		{
			setLayout(new GridBagLayout());
			
			d_hrPanel		= new HRPanel(Intl.__("Heat Release"));
			d_tempPanel		= new TempRegPanel(Intl.__("Temperature"));
			
			GridBagUtil.add(	this, d_hrPanel, 
								0, 0, 1, 1, 
								0, 0, 0, 0, 
								GridBagConstraints.NONE, 0.0, 0.0, 
								GridBagConstraints.WEST);
							
			GridBagUtil.add(	this, d_tempPanel, 
								0, 1, 1, 1, 
								0, 0, 0, 0, 
								GridBagConstraints.NONE, 0.0, 0.0, 
								GridBagConstraints.WEST);
								
			GridBagUtil.addGlue(this);
		}
		
		public HeatRelease getHeatRelease() {return d_hrPanel.saveData();}
		public TempRegulation getTempRegulation() {return d_tempPanel.saveData();}
		
		/**
		 * Null for either argument resets that sub-panel to defaults.
		 */
		public void loadData(HeatRelease hr, TempRegulation tr)
		{
			d_hrPanel.loadData(hr);
			d_tempPanel.loadData(tr);
		}
	}

	// --------------------------------------------------------------------------------
	//                            TempRegPanel
	// --------------------------------------------------------------------------------

	private class TempRegPanel
	extends guiPanel
	{
		/**
		 * Holds temperature, convective heat flux, ramp-up and emissivity. The title argument only
		 * labels the separator, so the same class serves the Temperature tab and BurnerPanel.
		 */
		private guiConstUnitDoubleField d_surfTemp;
		private guiConstUnitDoubleField d_convHF;
		private final TimeFunctionEditor d_RampTimeEditor;
		private final guiDoubleField d_emissivityFld;

		public TempRegPanel(String title)
		{
			setLayout(new GridBagLayout());

			int row = 0;
			GridBagUtil.add(	this, new TitleSeparator(title),
								0, row++, 4, 1,
								12, 12, 6, 0,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);

			d_surfTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_surfTemp.aliasValue(null, "TMPA", "");
			d_convHF = new guiConstUnitDoubleField(d_currentUS.getHeatFlux());
			d_RampTimeEditor = newTimeFuncEditor();
			d_emissivityFld = new guiDoubleField();

			guiLabel surfTempLab = new guiLabel(Intl.__("Surface Temperature:"));
			guiLabel surfTempUnitLab = new guiLabel(d_currentUS.getTempUnit().toString());
			guiLabel hrUnitLab = new guiLabel(Intl.__("Convective Heat Flux:"));
			guiLabel hrUnit = new guiLabel(d_currentUS.getHeatFlux().toString());
			guiLabel emissLab = new guiLabel(Intl.__("Emissivity:"));

			GridBagUtil.add(	this, surfTempLab,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_surfTemp,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, surfTempUnitLab,
								3, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, hrUnitLab,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_convHF,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, hrUnit,
								3, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			d_RampTimeEditor.addToPanel(this, 0, row++, 0, 30, 6, 12);
			
			GridBagUtil.add(	this, emissLab,
								0, row, 2, 1,
								0, 12, 6, 12,
								GridBagConstraints.NONE, 0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_emissivityFld,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0, 0.0,
								GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);
		}

		/**
		 * Loads TempRegulation defaults first, so a null argument leaves a reset panel; otherwise
		 * every field is replaced from the data.
		 */
		public void loadData(TempRegulation data)
		{
			// Initialize first
			TempRegulation defData = new TempRegulation();

			d_surfTemp.setValue(defData.d_temperature);
			d_convHF.setValue(defData.d_heatFlux);
			d_emissivityFld.setValue(defData.d_emissivity);
			d_RampTimeEditor.loadFunction(defData.d_rampup);

			if(data == null)
				return;

			d_surfTemp.setValue(data.d_temperature);
			d_convHF.setValue(data.d_heatFlux);
			d_RampTimeEditor.loadFunction(data.d_rampup);
			d_emissivityFld.setValue(data.d_emissivity);
		}

		/**
		 * Builds a new TempRegulation from the four fields; the emissivity is passed as a plain
		 * double.
		 */
		public TempRegulation saveData()
		{
			TimeFunction ramp = d_RampTimeEditor.saveFunction();

			return( new TempRegulation(	d_surfTemp.getValue(),
					d_convHF.getValue(),
					ramp,
					d_emissivityFld.getValue().doubleValue()));
		}
	}

	// --------------------------------------------------------------------------------
	//                            PartInjPanel
	// --------------------------------------------------------------------------------

	private class PartInjPanel
	extends guiPanel
	{
		/**
		 * Holds the emission flag, particle type, particles per cell and a mass flux. The check
		 * box governs the rest of the panel, and the mass flux is further limited to particles
		 * that have mass.
		 */
		private guiCheckBox d_emitPartCB;
		private guiIntField d_nppc;
		private final guiLabel d_massFluxLab;
		private final guiConstUnitDoubleField d_massFlux;
		private final guiLabel d_massFluxUnitLab;
		private final ParticleComboBox d_particleCombo;

		public PartInjPanel()
		{
			setLayout(new GridBagLayout());

			int row = 0;
			d_emitPartCB = new guiCheckBox(Intl.__("Emit Particles"));

			guiLabel particleTypeLab = new guiLabel(Intl.__("Particle Type") + ":");
			// Lists the particles of the mediator's particle list with no preselection.
			d_particleCombo = new ParticleComboBox(EltaBex.getApp().getMediator().getPartList(), null, null);
			JButton changeButton = new JButton(Intl.__("Edit Particles") + "...");
			guiLabel nppcLab = new guiLabel(Intl.__("Number of Particles Per Cell") + ":");
			d_nppc = new guiIntField(1);

			d_massFluxLab = new guiLabel(Intl.__("Mass Flux") + ":");
			d_massFluxLab.setToolTipText("PARTICLE_MASS_FLUX");
			d_massFlux = new guiConstUnitDoubleField(d_currentUS.getMLRPUA());
			d_massFluxUnitLab = new guiLabel(d_currentUS.getMLRPUA().toString());

			// The mass flux starts disabled; updateMassFluxStatus turns it on only when a particle
			// with mass is chosen while emitting.
			d_massFluxLab.setEnabled(false);
			d_massFlux.setEnabled(false);

			// One listener serves the check box, the particle combo and the edit button. Only the
			// button opens the particle editor, starting at the current particle. If that leaves
			// no selection while items remain, the first item is picked. Every source then
			// refreshes the mass flux state.
			ActionListener li = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(e.getSource() instanceof JButton) {
						Actions.editParticles(d_particleCombo.getSelectedItem());

						if(d_particleCombo.getSelectedItem() == null && d_particleCombo.getItemCount() > 0) {
							d_particleCombo.setSelectedIndex(0);
						}
					}

					updateMassFluxStatus();
				}
			};

			GridBagUtil.add(	this, d_emitPartCB,
							0, row++, 2, 1,
							12, 12, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, particleTypeLab,
							0, row, 2, 1,
							0, 30, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_particleCombo,
							2, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.HORIZONTAL, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, changeButton,
							3, row++, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, nppcLab,
							0, row, 2, 1,
							0, 30, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_nppc,
							2, row++, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.HORIZONTAL, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_massFluxLab,
							0, row, 2, 1,
							0, 30, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_massFlux,
							2, row, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.HORIZONTAL, 0.0, 0.0,
							GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_massFluxUnitLab,
							3, row++, 1, 1,
							0, 0, 6, 12,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);

			LinkStatus.link(d_emitPartCB,
								new Component[] {	particleTypeLab,
													d_particleCombo,
													changeButton,
													nppcLab,
													d_nppc,
													d_massFluxLab,
													d_massFlux,
													d_massFluxUnitLab} );
							
			d_emitPartCB.addActionListener(li);
			d_particleCombo.addActionListener(li);
			changeButton.addActionListener(li);
		}

		/**
		 * For example, emitting with a massless particle, or with no particle chosen, keeps the
		 * mass flux label, field and unit disabled.
		 */
		private void updateMassFluxStatus() {
			Particle p = d_particleCombo.getSelectedItem();

			if(d_emitPartCB.isSelected() && p != null && p.isMassless() == false) {
				d_massFluxLab.setEnabled(true);
				d_massFlux.setEnabled(true);
				d_massFluxUnitLab.setEnabled(true);
			} else {
				d_massFluxLab.setEnabled(false);
				d_massFlux.setEnabled(false);
				d_massFluxUnitLab.setEnabled(false);
			}
		}
		
		/**
		 * Resets particles per cell and mass flux to ParticleInjection defaults. No data, or no
		 * particle, unticks emission and selects the first massless particle in the combo, if
		 * there is one. Otherwise emission is ticked and the particle, the count and, when
		 * present, the mass flux are copied.
		 */
		public void loadData(ParticleInjection data)
		{
			// Initialize components
			d_nppc.setValue(new ParticleInjection().d_numPartsPerCell);
			d_massFlux.setValue(new ParticleInjection().d_massFlux);
			
			if( (data == null) ||
				(data.getParticle() == null) )
			{
				d_emitPartCB.setSelected( false);
				for (int i = 0; i < d_particleCombo.getItemCount(); i++) {
					if(d_particleCombo.getItemAt(i).isMassless()) {
						d_particleCombo.setSelectedIndex(i);
						break;
					}
				}
				return;
			}
			d_emitPartCB.setSelected(true);
			d_particleCombo.setSelectedItem(data.getParticle());
			d_nppc.setValue(data.d_numPartsPerCell);

			if(data.d_massFlux != null)
			    d_massFlux.setValue(data.d_massFlux);
			
			updateMassFluxStatus();
		}
		
		/**
		 * Returns null when emission is off. Otherwise the mass flux is included even if its field
		 * is disabled for a massless particle.
		 */
		public ParticleInjection saveData()
		{
			if(d_emitPartCB.isSelected())
			{
				return( new ParticleInjection(d_particleCombo.getSelectedItem(), 
											d_nppc.getValue().intValue(),
											d_massFlux.getValue()));
			}
			return( null);
		}
	}

	// --------------------------------------------------------------------------------
	//                            SpecInjPanel
	// --------------------------------------------------------------------------------

	private class SpecInjPanel
	extends guiPanel
	{
		/**
		 * The table has one row per ExSpec. Column 0 holds the species, and column 1 a Double that
		 * is a mass fraction or a mass flux depending on the radio buttons. Column 2 holds the
		 * ramp type label, and column 3 the ramp value: 1.0 for default, a time UnitDouble for
		 * tanh or t-squared, or the row's edit button for custom.
		 */
		private final guiTableEditor d_editor;
		private final guiTable d_table;
		private final guiRadioButton d_massFracRB;
		private final guiRadioButton d_massFluxRB;
		private final guiConstUnitDoubleField d_bgMassFlux;
		private final TimeFunctionEditor d_bgMFRampEditor;
		private final ComponentGroup d_bgMFGroup;
		/**
		 * The ramp type labels are TimeFunctionEditor's own constants and are compared by
		 * reference against what the ramp combo cell stores.
		 */
		private final String DEFAULT = TimeFunctionEditor.STR_DEFAULT;
		private final String TANH = TimeFunctionEditor.STR_TANH;
		private final String TSQUARED = TimeFunctionEditor.STR_TSQUARED;
		private final String CUSTOM = TimeFunctionEditor.STR_CUSTOM;
		private final String MASSFRAC = Intl.__("Mass Fraction");
		private final String MASSFLUX = Intl.__("Mass Flux");
		/**
		 * Serves as both the editor and the renderer of column 2.
		 */
		final ComboBoxTableCell d_rampCell;

		/**
		 * One button and one RampAction per row, indexed by row number; loadData replaces both
		 * arrays with ones sized to the ExSpec list.
		 */
		private JButton[] d_tableButton = new JButton[1];
		private TimeFunctionEditor.RampAction[] d_rampAction = new TimeFunctionEditor.RampAction[1];
		/**
		 * Maps each ExSpec to its table row so loadData can find the row for an injected species.
		 */
		private Map<ExSpec, Integer> d_esMap = null;
		private ExSpec[] d_availExSpec = null;

		public SpecInjPanel()
		{
			setLayout(new GridBagLayout());

			d_massFracRB = new guiRadioButton(String.format(Intl.__("Inject by Mass Fraction (%1$s)"), 
					d_currentUS.getMassFractionUnit().toString()));								

			d_massFluxRB = new guiRadioButton(String.format(Intl.__("Inject by Mass Flux (%1$s)"), 
					d_currentUS.getMLRPUA().toString()));

			d_massFracRB.setSelected(true);

			// Create button group to prevent multiple selection
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(d_massFluxRB);
			buttonGroup.add(d_massFracRB);
			// The background mass flux starts at 0; saveData stores it only when it is positive
			// and mass flux mode is selected.
			d_bgMassFlux = new guiConstUnitDoubleField(d_currentUS.getUnit(UnitSystem.MASS_FLUX),
					0, DoubleVR.above(0, true));
			d_bgMFRampEditor = newTimeFuncEditor(Intl.__("Background Species Ramp"));

			// in case the unit system changes/injection type changes
			ItemListener il = new ItemListener()
			{
				public void itemStateChanged(ItemEvent e) 
				{
					if(d_massFracRB.isSelected())
					{
						d_table.getColumnModel().getColumn(1).setHeaderValue(MASSFRAC + " (" + d_currentUS.getMassFractionUnit().toString() + ")");
					}
					else
					{
						d_table.getColumnModel().getColumn(1).setHeaderValue(MASSFLUX + " (" + d_currentUS.getMLRPUA().toString() + ")");
					}
					
					d_table.addNotify();
				}
			};

			d_massFluxRB.addItemListener(il);
			d_massFracRB.addItemListener(il);
			d_table = new guiTable(new SpecInjTable(), 0);
			d_table.getColumnModel().getColumn(0).setCellRenderer(new ExSpecRenderer());
			d_table.getColumnModel().getColumn(1).setCellEditor(new MassEditor());
			d_table.getColumnModel().getColumn(1).setCellRenderer(new MassRenderer());
						
			d_rampCell = new ComboBoxTableCell(new String[] {DEFAULT, 
															TANH, 
															TSQUARED, 
															CUSTOM});
			
			// After a ramp type is chosen, column 3 is reset to suit it. Custom puts the row's
			// button there. Tanh and t-squared insert 1.0 in the current time unit only when the
			// cell does not already hold a time value, so switching between those two keeps the
			// time. Default writes 1.0 and rewrites the type label. For example, a row moved from
			// default to tanh gets 1.0 time units.
			d_rampCell.addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
					// Not interested
				}

				public void editingStopped(ChangeEvent e) {
					// When this is changed, reset the ramp value to a default based on the choice
					int editedRow = d_rampCell.getEditedRow();

					String s = (String)d_table.getValueAt(editedRow, 2);

					if(s == CUSTOM) {
						d_table.setValueAt(d_tableButton[editedRow], editedRow, 3);
					} else if(s == TANH) {
						if(!(d_table.getValueAt(editedRow, 3) instanceof UnitDouble)) {
							d_table.setValueAt(new UnitDouble(1.0, d_currentUS.getTimeUnit()), editedRow, 3);
						}
					} else if(s == TSQUARED) {
						if(!(d_table.getValueAt(editedRow, 3) instanceof UnitDouble)) {
							d_table.setValueAt(new UnitDouble(1.0, d_currentUS.getTimeUnit()), editedRow, 3);
						}
					} else {
						// Default, so reset value
						d_table.setValueAt(1.0, editedRow, 3);
						d_table.setValueAt(DEFAULT, editedRow, 2);
					}
				}
			});
			d_table.getColumnModel().getColumn(2).setCellEditor(d_rampCell);
			d_table.getColumnModel().getColumn(2).setCellRenderer(d_rampCell);
			d_table.getColumnModel().getColumn(3).setCellEditor(new RampValueEditor());
			d_table.getColumnModel().getColumn(3).setCellRenderer(new RampValueRenderer());

			d_table.getColumnModel().getColumn(0).setPreferredWidth(120);
			d_table.getColumnModel().getColumn(1).setPreferredWidth(50);
			d_table.getColumnModel().getColumn(2).setPreferredWidth(50);
			d_table.getColumnModel().getColumn(3).setPreferredWidth(100);

			d_editor = new guiTableEditor(d_table, 0);
			d_table.autoSizeColumns(100);

			guiLabel bgMassFlux = new guiLabel(Intl.__("Mass Flux of Background Species:"));

			GridBagUtil.add(	this, d_massFracRB,
								0, 0, 2, 1,
								12, 12, 6, 0,
								GridBagConstraints.NONE, 0, 0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_massFluxRB,
								0, 1, 2, 1,
								0, 12, 0, 0,
								GridBagConstraints.NONE, 0, 0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, bgMassFlux,
								0, 2, 2, 1,
								6, 30, 0, 0, GridBagConstraints.NONE, 
								0, 0, GridBagConstraints.WEST);

			GridBagUtil.add(	this, d_bgMassFlux,
								2, 2, 1, 1,
								6, 6, 0, 0,
								GridBagConstraints.NONE, 0, 0,
								GridBagConstraints.WEST);

			d_bgMFRampEditor.addToPanel(this, 0, 3, 6, 30, 0, 0);
			GridBagUtil.add(	this, d_editor,
								0, 4, 10, 1,
								12, 12, 12, 12,
								GridBagConstraints.BOTH, 1, 1);

			// The background flux controls, including the parts of its ramp editor, form one
			// group. The group follows the mass flux radio button, and setInjectionOptions hides
			// it when mass flux is not allowed.
			d_bgMFGroup = new ComponentGroup(bgMassFlux, d_bgMassFlux,
					d_bgMFRampEditor.getLabel(), d_bgMFRampEditor.getCombo(),
					d_bgMFRampEditor.getEditor(), d_bgMFRampEditor.getUnits());

			LinkStatus.link(d_massFluxRB, d_bgMFGroup);
		}

		/**
		 * With both modes allowed, both radio buttons are shown and the selection is kept. With
		 * one mode allowed, that mode is selected and both buttons are hidden. For example, (true,
		 * false) selects mass flux, hides the buttons and shows the background group.
		 */
		public void setInjectionOptions(boolean allowMassFlux, boolean allowMassFrac) {
			assert allowMassFlux || allowMassFrac; // at least one injection type must be allowed

			d_massFluxRB.setEnabled(allowMassFlux);
			d_massFracRB.setEnabled(allowMassFrac);

			boolean alsoShowRadills = true;

			if(allowMassFlux && !allowMassFrac) {
				d_massFluxRB.setSelected(true);
				alsoShowRadills = false;
			} else if(!allowMassFlux && allowMassFrac) {
				d_massFracRB.setSelected(true);
				alsoShowRadills = false;
			}

			d_massFluxRB.setVisible(alsoShowRadills);
			d_massFracRB.setVisible(alsoShowRadills);

			d_bgMFGroup.setVisible(allowMassFlux);

			if(allowMassFlux)
				d_bgMFRampEditor.updateComponents();
		}

		public boolean validateData()
		{
			if(super.validateData() == false)
				return(false);

			// When commitEditing reports failure, the Species Injection tab is brought forward so
			// the open cell is visible.
			if(d_table.commitEditing() == false)
			{
				d_tabs.setSelectedComponent( d_specInjPanel);
				return( false);
			}

			return(true);
		}

		/**
		 * Rebuilds every row from the current ExSpec list, sorted by name, with value 0.0, the
		 * default ramp and ramp value 1.0, plus a fresh button and RampAction per row. Null data,
		 * or no injections, leave those zero rows in mass-fraction mode.
		 */
		public void loadData(SpecInjList data)
		{
			d_table.selectAll();
			d_table.removeSelectedRows();

			d_massFracRB.setSelected(true);
			d_bgMassFlux.setValue(new UnitDouble(0, d_currentUS.getUnit(UnitSystem.MASS_FLUX)));
			d_bgMFRampEditor.loadFunction(TimeFunction.newDefault());

			d_tableButton = new JButton[d_exSpecList.size()];
			d_rampAction = new TimeFunctionEditor.RampAction[d_exSpecList.size()];

			Collection exSpecList = d_exSpecList.sortByName();
			d_availExSpec = (ExSpec[])exSpecList.toArray(new ExSpec[exSpecList.size()]);

			d_esMap = new theHashMap(new PtrHasher());
			int i = 0;

			for(ExSpec e : d_availExSpec)
			{
				// Setup initial values
				d_table.setValueAt(e, i, 0);

				d_table.setValueAt(0.0, i, 1);

				d_table.setValueAt(1.0, i, 3);
				d_table.setValueAt(DEFAULT, i, 2);

				d_tableButton[i] = new JButton(Intl.__("Edit Values") + "...");
				d_rampAction[i] = new TimeFunctionEditor.RampAction(this);

				d_tableButton[i].addActionListener(d_rampAction[i]);

				d_esMap.put(e, i++);
			}

			Unit massFracUnit = d_currentUS.getMassFractionUnit();
			Unit massFluxUnit = d_currentUS.getUnit(UnitSystem.MASS_FLUX);

			if( (data == null) || (data.getInjections() == null))
				return;

			// injection type 1 is mass fraction, 0 is mass flux
			if(data.injType == 1)
			{
			    d_table.getColumnModel().getColumn(1).setHeaderValue(MASSFRAC + " (" + massFracUnit + ")");
				d_massFracRB.setSelected(true);
			}
			else
			{
				d_massFluxRB.setSelected(true);
				d_table.getColumnModel().getColumn(1).setHeaderValue(MASSFLUX + " (" + massFluxUnit + ")");
			}

			for(SpeciesInjection spec : data.getInjections())
			{
				// Each injected species is looked up in the current ExSpec list, whose map gives
				// its row.
				int rowToEdit = d_esMap.get(spec.species);
				double value;

				// Mass flux values are stored as UnitDouble and converted to the current mass flux
				// unit for the table; mass fractions are plain Doubles.
				if(spec.val instanceof UnitDouble)
					value = ((UnitDouble)spec.val).getValue(massFluxUnit);
				else
					value = ((Double)spec.val).doubleValue();

				d_table.setValueAt(value, rowToEdit, 1);

				TimeFunction ramp = spec.func;
				
				if(ramp instanceof TimeFunction.Custom)
				{
					d_rampAction[rowToEdit].setRamp((Ramp)spec.func.val);

					d_table.setValueAt(CUSTOM, rowToEdit, 2);
					d_table.setValueAt(d_tableButton[rowToEdit], rowToEdit, 3);
				}
				else if(ramp instanceof TimeFunction.TanH &&
						((UnitDouble)spec.func.val).getValue(d_currentUS.getTimeUnit()) == 1)
				{
					// A tanh ramp of exactly 1 in the current time unit is displayed as the
					// default choice with value 1.0.
					d_table.setValueAt(DEFAULT, rowToEdit, 2);
					d_table.setValueAt(1.0, rowToEdit, 3);
				}
				else if(ramp instanceof TimeFunction.TanH)
				{
					d_table.setValueAt(TANH, rowToEdit, 2);
					d_table.setValueAt((UnitDouble)ramp.val, rowToEdit, 3);
				}
				else if(ramp instanceof TimeFunction.TSquared)
				{
					d_table.setValueAt(TSQUARED, rowToEdit, 2);
					d_table.setValueAt((UnitDouble)ramp.val, rowToEdit, 3);
				}
			}

			TimeBasedValue<UnitDouble> bgInjection = data.d_bgInjection;

			// The background flux is restored only for mass flux injections; otherwise the reset
			// values stay.
			if(bgInjection == null || data.injType != 0)
				return;

			UnitDouble bgMFValue = bgInjection.val;

			d_bgMassFlux.setValue(bgMFValue);
			d_bgMFRampEditor.loadFunction(bgInjection.func);
		}

		/**
		 * Rows with value 0 and the default ramp are dropped, but a zero row with a non-default
		 * ramp is still saved. Mass flux values become UnitDouble in the current mass flux unit,
		 * while fractions stay Double. Returns null when no row is saved and no background flux
		 * applies, for example when all rows are 0 with default ramps in mass-fraction mode.
		 */
		public SpecInjList saveData()
		{
			ArrayList injections = new ArrayList(d_table.getRowCount());
			// injection type 1 is mass fraction, 0 is mass flux
			int injType = 0;

			if(d_massFracRB.isSelected())
			{
				injType = 1;
			}
			
			Unit massFluxUnit = d_currentUS.getUnit(UnitSystem.MASS_FLUX);

			for(int r = 0; r < d_table.getRowCount() ; r++)
			{
				double value = ((Double)d_table.getValueAt(r, 1)).doubleValue();
				String rampVal = (String)d_table.getValueAt(r, 2);
				TimeFunction ramp;

				if(rampVal == CUSTOM)
				{
					ramp = new TimeFunction.Custom(d_rampAction[r].getRamp());
				}
				else if(rampVal == TANH)
				{
					ramp = new TimeFunction.TanH((UnitDouble)d_table.getValueAt(r, 3));
				}
				else if(rampVal == TSQUARED)
				{
					ramp = new TimeFunction.TSquared((UnitDouble)d_table.getValueAt(r, 3));
				}
				else // DEFAULT
				{
					ramp = TimeFunction.newDefault();
				}

				if(value == 0 && ramp.equals(TimeFunction.newDefault()))
				{
					continue;
				}

				ExSpec spec = (ExSpec)d_table.getValueAt(r, 0);
				Object val;

				if(injType == 0)
				{
					val = new UnitDouble(value, massFluxUnit);
				}
				else
				{
					val = value;
				}

				injections.add(new SpeciesInjection(spec, val, ramp));
			}
			
			TimeBasedValue<UnitDouble> bgInjection = null;
			
			if(d_massFluxRB.isSelected()) {
				UnitDouble mf = d_bgMassFlux.getValue();

				// The positivity test uses SI units, so it does not depend on the display unit.
				if(mf.getValue(SIUS.unit(UnitSystem.MASS_FLUX)) > 0) {
					bgInjection = new TimeBasedValue<UnitDouble>(mf, d_bgMFRampEditor.saveFunction());
				}
			}

			if(injections.isEmpty() && bgInjection == null)
				return null;

			return( new SpecInjList(injType, bgInjection, injections));
		}

		/**
		 * Only rows with a positive value are checked; a custom ramp in such a row needs values
		 * set through its RampAction.
		 */
		public boolean isRampTableSet()
		{
			for(int r = 0; r < d_table.getRowCount() ; r++)
			{
				double massFrac = ((Double)d_table.getValueAt(r, 1)).doubleValue();

				if(massFrac > 0.0)
				{
					String rampType = (String)d_table.getValueAt(r, 2);

					if(rampType == CUSTOM && d_rampAction[r].getRamp() == null)
					{
						return( false);
					}
				}
			}
			return( true);
		}

		/**
		 * In mass-fraction mode, the column sum must not exceed 1.00000001; for example, 0.6 and
		 * 0.5 sum to 1.1 and fail. Mass-flux mode always passes.
		 */
		public boolean isMassFracOK()
		{
			if(d_massFracRB.isSelected())
			{
				double totalMassFrac = 0.0f;
				for(int r = 0; r < d_table.getRowCount() ; r++)
				{
					totalMassFrac += ((Double)d_table.getValueAt(r, 1)).doubleValue();
				}
				if( totalMassFrac < 1e-8)
				{
					return( true);
				}
				else if(totalMassFrac > 1.00000001)
				{
					return( false);
				}
			}
			return( true);
		}

		/**
		 * Column 1's header follows the mass flux radio button. Column 0 is never editable, and
		 * column 3 is not editable while the row's ramp type is null, empty or default.
		 */
		private class SpecInjTable extends guiDefaultTableModel
		{
			public String getColumnName(int col) {
				switch(col) {
				case 0:
					return(Intl.__("Species"));
				case 1:
					if(d_massFluxRB.isSelected())
						return MASSFLUX + " (" + d_currentUS.getMLRPUA().toString() + ")";
					else
						return MASSFRAC + " (" + d_currentUS.getMassFractionUnit() + ")";
				case 2:
					return(Intl.__("Ramp-Up Type"));
				case 3:
					return(Intl.__("Ramp Value"));
				}

				return(null);
			}

			public int getColumnCount() { return(4); }

			public Class getColumnClass(int col) {
				switch(col) {
				case 0:
					return(ExSpec.class);
				case 1:
					return(Double.class);
				case 2:
					return(String.class);
				case 3:
					return(Object.class);
				}

				assert(false); // Shouldn't happen
				return(null);
			}

			public boolean isCellEditable(int row, int col) {
				if(col == 0)
					return(false);

				if(col == 3) {
					String s = (String)d_table.getValueAt(row, 2);

					if(s == null || s == DEFAULT || s == "")
						return(false);
				}

				return(true);
			}
		}

		/**
		 * Edits column 1 through a plain text field and writes the accepted value to the table
		 * itself before finishing. Empty text stores 0. Text that Global.parseDouble rejects keeps
		 * the editor open, and a negative value shows a message and keeps it open.
		 */
		private class MassEditor extends AbstractCellEditor implements TableCellEditor
		{
			private JTextField d_field = new JTextField();
			private double d_value = 0.0f;
			private int d_row;

			public MassEditor() {
			}

			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				d_row = row;
				if(value != null) {
					d_value = ((Double)value).doubleValue();
					d_field.setText("" + d_value);
				} else {
					d_field.setText("");
				}

				return(d_field);
			}

			public boolean stopCellEditing() {
				if(d_field.getText().length() < 1)
				{
					d_value = 0;
					d_table.setValueAt(d_value, d_row, 1);
					return( super.stopCellEditing());
				}

				try {
					d_value = Global.parseDouble(d_field.getText());
				} catch(ParseException pe) {
					return(false);
				}

				if(d_value < 0.0) {
					guiDialog.showInvalidEntryMessage(d_surfPanel, Intl.__("The value must be positive."));
					return(false);
				}

				d_table.setValueAt(d_value, d_row, 1);
				return(super.stopCellEditing());
			}

			public Object getCellEditorValue() {
				return(d_value);
			}
		}

		private class MassRenderer extends DefaultTableCellRenderer
		{
			/**
			 * Any setAlignmentX call sets left text alignment instead, whatever the argument.
			 */
			public void setAlignmentX(float align) {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
		}

		private class ExSpecRenderer extends DefaultTableCellRenderer
		{
			/**
			 * Shows the species name; the cell value must be a non-null ExSpec.
			 */
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component r = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				setText(((ExSpec)value).getName());

				return(r);
			}
		}

		/**
		 * Edits column 3 according to the row's ramp type. Default shows 1.0, and tanh and
		 * t-squared show the time in the current time unit. Custom hands over the row's own
		 * button; stopping then returns true at once, and the editor value is that button.
		 */
		private class RampValueEditor extends AbstractCellEditor implements TableCellEditor
		{
			private JTextField d_field = new JTextField();
			private boolean isButton = false;
			private UnitDouble d_ud;
			private int d_row;

			public RampValueEditor() {
			}

			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				d_row = row;
				String name = (String)d_table.getValueAt(row, 2);

				if(name == DEFAULT) {
					d_field.setText("1.0");
				} else if(name == TANH) {
					d_ud = (UnitDouble)value;
					d_field.setText(renderUD(table, row, column, d_ud, d_currentUS.getTimeUnit()));
				} else if(name == TSQUARED) {
					d_ud = (UnitDouble)value;
					d_field.setText(renderUD(table, row, column, d_ud, d_currentUS.getTimeUnit()));
				} else if(name == CUSTOM) {
					isButton = true;
					return(d_tableButton[d_row]);
				}

				isButton = false;
				return(d_field);
			}

			public boolean stopCellEditing() {
				if(isButton)
				{
					return true;
				}
				
				// The text is read in the current time unit. A null result from parseUD is
				// reported as a blank value, and a negative time is refused while zero is
				// accepted.
				UnitDouble ud = parseUD(d_field.getText(), d_currentUS.getTimeUnit());

				if(ud == null) {
				    guiDialog.showInvalidEntryMessage(d_surfPanel, Intl.__("The ramp value cannot be blank."));
					return(false);
				}
				
				if(ud.getValue(d_currentUS.getTimeUnit()) < 0) {
				    guiDialog.showInvalidEntryMessage(d_surfPanel, Intl.__("The ramp value must be greater than or equal to 0."));
					return(false);
				}

				d_ud = ud;
				return(super.stopCellEditing());
			}

			public Object getCellEditorValue() {

				if(isButton)
				{
					return( d_tableButton[d_row]);
				}
				return( d_ud);
			}
		}

		/**
		 * Time values show their number in the current time unit, and a button cell is drawn as
		 * the row's button itself. Any other value, such as the default's Double, shows 1.0.
		 */
		private class RampValueRenderer extends DefaultTableCellRenderer
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component r = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if(value instanceof UnitDouble)
				{
					setText(renderUD(table, row, column, (UnitDouble)value, d_currentUS.getTimeUnit()));
				}
				else if(value instanceof JButton)
				{
					return( d_tableButton[row]);
				}
				else
				{
					setText("1.0");
				}

				return(r);
			}
		}

		/**
		 * Returns the value in the given unit joined to an empty string, or an empty string for
		 * null.
		 */
		private String renderUD(JTable table, int row, int column, UnitDouble ud, Unit unit) {
			StringBuffer s = new StringBuffer();

			if(ud != null)
				return("" + ud.getValue(unit));
			else
				return("");
		}

		/** @return UnitDouble sets desired field if string is a valid value. Otherwise null.
		 */
		private UnitDouble parseUD(String field, Unit unit) {
			double value;

			// The text is taken as already being in the given unit, so no conversion happens.
			try {
				value = Global.parseDouble(field);
				return(new UnitDouble(value, unit));
			} catch(ParseException pe) {
				return(null);
			}
		}
	}

	// --------------------------------------------------------------------------------
	//                            ReactionPanel
	// --------------------------------------------------------------------------------

	private class ReactionPanel
	extends guiPanel
	{
		/**
		 * Two radio groups: material-governed versus manual reaction, and immediate ignition
		 * versus ignition at a temperature. The heat release panel and the ignition sub-panel
		 * belong to the manual choice.
		 */
		private guiRadioButton d_matRB;
		private guiRadioButton d_manualRB;
		private guiRadioButton d_burnImRB;
		private guiRadioButton d_igniteAtRB;
		private guiConstUnitDoubleField d_igniteAt;
		private guiConstUnitDoubleField d_hov;
		private guiCheckBox d_hovCB;

		private HRPanel d_hrReactionPanel;
		private guiCheckBox d_burnAwayCB;

		public ReactionPanel()
		{
			// Use GridBagLayout
			setLayout(new GridBagLayout());

			d_matRB = new guiRadioButton(Intl.__("Governed by Material"));
			d_manualRB = new guiRadioButton(Intl.__("Governed Manually"));

			guiLabel ignTypeLab = new guiLabel(Intl.__("Ignition"));

			d_burnImRB = new guiRadioButton(Intl.__("Burn Immediately"));
			d_igniteAtRB = new guiRadioButton(Intl.__("Ignite at") + ":");

			d_igniteAt = new guiConstUnitDoubleField(d_currentUS.getTempUnit());

			d_hovCB = new guiCheckBox(Intl.__("Heat of Vaporization") + ":");
			d_hov = new guiConstUnitDoubleField(d_currentUS.getHeatOfVaporization());

			d_hrReactionPanel = new HRPanel(Intl.__("Heat Release"));

			d_burnAwayCB = new guiCheckBox(Intl.__("Allow obstruction to burn away"));

			// Lets fill up the panel
			guiPanel ignPanel = new guiPanel();
			ignPanel.setLayout(new GridBagLayout());

			int row = 0;
			GridBagUtil.add(	this, d_matRB,
								0, row++, 1, 1,
								12, 12, 6, 12,
								GridBagConstraints.NONE, 0, 0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_manualRB,
								0, row++, 1, 1,
								0, 12, 0, 12,
								GridBagConstraints.NONE, 0, 0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_hrReactionPanel,
								0, row++, 4, 1,
								0, 30, 0, 12,
								GridBagConstraints.BOTH, 1.0, 0.0);

			int subrow = 0;
			GridBagUtil.add(	ignPanel, ignTypeLab,
								0, subrow++, 1, 1,
								6, 12, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, d_burnImRB,
								0, subrow++, 1, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, d_igniteAtRB,
								0, subrow, 1, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, d_igniteAt,
								1, subrow, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, new guiLabel(d_igniteAt.getUnit().toString()),
								2, subrow++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, d_hovCB,
								0, subrow, 1, 1,
								0, 12, 6, 52,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, d_hov,
								1, subrow, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	ignPanel, new guiLabel(d_hov.getUnit().toString()),
								2, subrow++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);

			GridBagUtil.addGlue(ignPanel);
			GridBagUtil.add(	this, ignPanel,
								0, row++, 4, 1,
								-6, 30, 6, 12,
								GridBagConstraints.BOTH, 1.0, 0.0);

			GridBagUtil.add(	this, d_burnAwayCB,
								0, row++, 4, 1,
								0, 12, 6, 12,
								GridBagConstraints.NONE, 0, 0.0);

			GridBagUtil.addGlue(this);

			// Create button group to prevent multiple selection
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(d_matRB);
			buttonGroup.add(d_manualRB);
			d_matRB.setSelected(true);

			// A second ButtonGroup keeps the ignition choice independent of the material/manual
			// choice.
			buttonGroup = new ButtonGroup();
			buttonGroup.add(d_burnImRB);
			buttonGroup.add(d_igniteAtRB);
			d_burnImRB.setSelected(true);

			LinkStatus.link(d_manualRB, d_hrReactionPanel);
			LinkStatus.link(d_manualRB, ignPanel);
			LinkStatus.link(d_igniteAtRB, d_igniteAt);
			LinkStatus.link(d_hovCB, d_hov);
		}

		/**
		 * Resets everything first, taking the ignition temperature and heat of vaporization
		 * defaults from new ManualReac objects and burn-away from the argument. Null data
		 * therefore means material-governed with defaults.
		 */
		public void loadData(Fuel.IReaction data, boolean burnAway)
		{
			// Initialize
			d_hrReactionPanel.loadData(null);
			d_matRB.setSelected(true);
			d_burnImRB.setSelected(true);
			d_igniteAt.setValue(new Fuel.ManualReac.TemperatureIgnite().d_temperature);
			d_hov.setValue(new Fuel.ManualReac().d_heatOfVap);
			d_hovCB.setSelected(false);
			d_burnAwayCB.setSelected(burnAway);

			if(data == null)
				return;

			// Material reactions still load the ManualReac default heat release, so switching to
			// manual shows those values.
			if(data instanceof Fuel.MaterialReac)
			{
				d_matRB.setSelected(true);
				// Just setup default data values for manual mode in the background
				d_hrReactionPanel.loadData(new Fuel.ManualReac().d_heatRelease);
				d_burnImRB.setSelected(true);
			}
			else
			{
				// Any reaction that is not a MaterialReac is read as a ManualReac.
				Fuel.ManualReac reac = (Fuel.ManualReac)data;

				d_manualRB.setSelected(true);
				d_hrReactionPanel.loadData(reac.d_heatRelease);

				// Any ignition other than ImmediateIgnite is read as a TemperatureIgnite.
				if(reac.d_ignition instanceof Fuel.ManualReac.ImmediateIgnite)
				{
					d_burnImRB.setSelected(true);
				}
				else
				{
					d_igniteAtRB.setSelected(true);
					d_igniteAt.setValue(((Fuel.ManualReac.TemperatureIgnite)reac.d_ignition).d_temperature);
				}

				// A null heat of vaporization leaves the check box off.
				if(reac.d_heatOfVap != null)
				{
					d_hovCB.setSelected(true);
					d_hov.setValue(reac.d_heatOfVap);
				} else {
					d_hovCB.setSelected(false);
				}
			}
		}

		/**
		 * Material mode returns a fresh MaterialReac and ignores every manual field. Manual mode
		 * passes the heat of vaporization only when its box is ticked, and null otherwise.
		 */
		public Fuel.IReaction saveData()
		{
			if(d_matRB.isSelected())
				return( new Fuel.MaterialReac());
			
			UnitDouble heatOfVap = null;

			if(d_hovCB.isSelected())
			{
				heatOfVap = d_hov.getValue();
			}

			if(d_burnImRB.isSelected())
			{
				return( new Fuel.ManualReac( d_hrReactionPanel.saveData(), 
											heatOfVap,
											new Fuel.ManualReac.ImmediateIgnite()));
			}
			else
			{
				return( new Fuel.ManualReac( d_hrReactionPanel.saveData(), 
											heatOfVap,
											new Fuel.ManualReac.TemperatureIgnite(d_igniteAt.getValue())));
			}
		}

		/**
		 * Read separately by saveSurface, since the flag is not part of the reaction object.
		 */
		public boolean burnAway() {
			return(d_burnAwayCB.isSelected());
		}
	}

	// --------------------------------------------------------------------------------
	//                            LayersPanel
	// --------------------------------------------------------------------------------

	private class LayersPanel
	extends guiPanel
	{
		/**
		 * Holds the initial temperature, temperature ramp, backing, and a table of up to
		 * d_rowLimit layers, each with thickness, composition and an edit button. d_messageLabel
		 * shows the latest parsing or validation error in red.
		 */
		private guiConstUnitDoubleField d_initInternTemp;
		private TimeFunctionEditor d_tempRampEditor;
		private BackingComboBox d_backingCombo;
		private guiTable d_table;
		private guiLabel d_messageLabel;
		/**
		 * Caps the table rows and sizes d_compEditButtons, so the two must stay in step.
		 */
		private int d_rowLimit = 20;
		private JButton[] d_compEditButtons;

		public LayersPanel()
		{
			setLayout(new GridBagLayout());

			int row = 0;
			guiLabel initInternTempLab = new guiLabel(Intl.__("Initial Internal Temperature") + ":");
			d_initInternTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_initInternTemp.aliasValue(null, "TMPA", "");
			d_messageLabel = new guiLabel("");
			d_messageLabel.setForeground(Color.red);

			d_tempRampEditor = newTimeFuncEditor(Intl.__("Temperature Ramp"));

			Unit tempUnit = d_currentUS.getTempUnit();

			GridBagUtil.add(	this, initInternTempLab,
								0, row, 2, 1,
								12, 12, 6, 6,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_initInternTemp,
								2, row, 1, 1,
								12, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, new guiLabel(tempUnit.toString()),
								3, row++, 1, 1,
								12, 0, 6, 6,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			guiLabel backLab = new guiLabel(Intl.__("Backing") + ":");
			d_backingCombo = new BackingComboBox(d_currentUS);

			GridBagUtil.add(	this, backLab,
								0, row, 2, 1,
								0, 12, 6, 6,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_backingCombo,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_backingCombo.d_airTempLab,
								3, row, 1, 1,
								0, 0, 6, 6,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_backingCombo.d_airTempFld,
								4, row, 1, 1,
								0, 0, 6, 6,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_backingCombo.d_tempLab,
							5, row++, 1, 1,
							0, 0, 6, 6,
							GridBagConstraints.NONE, 0.0, 0.0,
							GridBagConstraints.WEST);


			d_tempRampEditor.addToPanel(this, 0, row++, 0, 12, 6, 6);

			// Create table; it can only be edited when materials exist
			if (d_matMgr.size() > 0)
				d_table = new guiTable(new SurfLayersTable(), guiTable.CAN_ADD_ROW + guiTable.SHOW_ROW_HEADERS);
			else
			{
				d_table = new guiTable(new SurfLayersTable(), 0);
				d_table.setEnabled(false);
			}

			// Each button is bound to a fixed row index, so the button for row js always opens the
			// composition of row js.
			d_compEditButtons = new JButton[ d_rowLimit];
			for( int js=0; js<d_rowLimit; js++)
			{
				d_compEditButtons[js] = new JButton( Intl.__("Edit") + "...");
				d_compEditButtons[js].addActionListener(
						new CompositionEditAction( d_matMgr, d_table, js));
			}
			d_table.setRowLimit( d_rowLimit);

			// Column 0 is a thickness in the current length unit, column 1 a Collection of
			// SurfComponents, and column 2 the row's edit button.
			d_table.getColumnModel().getColumn(0).setCellEditor(new UnitDoubleEditor());
			d_table.getColumnModel().getColumn(0).setCellRenderer(new UnitDoubleRenderer());

			d_table.getColumnModel().getColumn(1).setCellEditor(new SurfCompCollectionEditor(d_surfMgr, d_matMgr));
			d_table.getColumnModel().getColumn(1).setCellRenderer(new SurfCompCollectionRenderer());

			d_table.getColumnModel().getColumn(2).setCellEditor(
					new EditCompEditor() );
			d_table.getColumnModel().getColumn(2).setCellRenderer(
					new EditCompRenderer() );
			d_table.getColumnModel().getColumn(0).setPreferredWidth(40);
			d_table.getColumnModel().getColumn(1).setPreferredWidth(150);
			d_table.getColumnModel().getColumn(2).setPreferredWidth(40);

			// The viewport width comes from the auto-sized columns; the height is fixed at 200.
			int preferredWidth = d_table.autoSizeColumns( 200);
			d_table.setPreferredScrollableViewportSize(new Dimension(preferredWidth, 200));
			guiTableEditor tableEditor = new guiTableEditor(d_table, 30);

			GridBagUtil.add(	this, new guiLabel(LAYERS),
								0, row++, 2, 1,
								0, 12, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0);
			GridBagUtil.add(	this, tableEditor,
								0, row++, 10, 1,
								0, 30, 6, 12,
								GridBagConstraints.BOTH, 1.0, 1.0);
			// A 20-pixel vertical strut in the same cell as the message keeps that row's height
			// while the message is empty.
			GridBagUtil.add(	this, d_messageLabel,
								0, row, 10, 1,
								0, 30, 12, 12,
								GridBagConstraints.NONE, 0.0, 0.0);
			GridBagUtil.add(	this, Box.createVerticalStrut(20),
								0, row++, 10, 1,
								0, 30, 12, 12,
								GridBagConstraints.NONE, 0.0, 0.0);
		}

		/**
		 * Resets the temperature and backing to defaults and removes all rows; null data stops
		 * there. Otherwise each layer becomes a row with its own edit button. Row i takes
		 * d_compEditButtons[i], so at most d_rowLimit layers can be loaded.
		 */
		public void loadData(SurfComposition data)
		{
			d_initInternTemp.setValue(new SurfComposition().d_initInnerTemp);
			d_backingCombo.setBacking(Backing.newDefault());

			// Remove all data init
			d_table.selectAll();
			d_table.removeSelectedRows();
			d_table.clearSelection();

			if(data == null)
				return;

			d_initInternTemp.setValue(data.d_initInnerTemp);
			d_backingCombo.setBacking(data.d_backing);

			List layers = data.d_layers;

			ResizableTableModel model = (ResizableTableModel)d_table.getModel();

			for(int i = 0 ; i < layers.size() ; i++)
			{
				Object[] row = new Object[3];
				row[0] = ((SurfComposition.SurfLayer)layers.get(i)).d_thickness;
				row[1] = ((SurfComposition.SurfLayer)layers.get(i)).getComponents();
				row[2] = d_compEditButtons[i];
				model.insertRow(i, row);
			}

			d_tempRampEditor.loadFunction(data.d_tempRamp);
		}

		/**
		 * Rows missing either thickness or composition are skipped. validateData refuses rows that
		 * have only one of the two, so normally only wholly empty rows are dropped here.
		 */
		public SurfComposition saveData()
		{
			List<SurfComposition.SurfLayer> layers = new ArrayList(d_table.getRowCount());
			for(int r = 0; r < d_table.getRowCount() ; r++)
			{
				if( (d_table.getValueAt(r, 0) != null) &&
					(d_table.getValueAt(r, 1) != null) )
				{
					layers.add(new SurfComposition.SurfLayer((UnitDouble)d_table.getValueAt(r, 0),
							(Collection<SurfComposition.SurfLayer.SurfComponent>)d_table.getValueAt(r, 1)));
				}
			}

			return( new SurfComposition(d_initInternTemp.getValue(),
					d_tempRampEditor.saveFunction(),
					d_backingCombo.getBacking(), layers));
		}

		private class SurfLayersTable
		extends guiDefaultTableModel
		{
			public String getColumnName(int col) {
				switch(col) {
				case 0: return(String.format(Intl.__("Thickness (%s)"), d_currentUS.getLengthUnit().toString()));
				case 1: return(Intl.__("Material Composition"));
				case 2: return(Intl.__("Edit"));
				}

				return(null);
			}

			public int getColumnCount() { return(3); }

			public Class getColumnClass(int col) {
				switch(col) {
				case 0: return(UnitDouble.class);
				case 1: return( Collection.class);
				case 2: return( javax.swing.JButton.class);
				}

				assert(false); // Shouldn't happen
				return(null);
			}

			/**
			 * Each editability query also refreshes column 2 with the rows' buttons, so rows added
			 * through the table get their edit button before they are edited.
			 */
			public boolean isCellEditable(int row, int col)
			{
				setEditColumn();
				return( super.isCellEditable( row, col));
			}
		}

		/** Takes string from field and parses it into a mass fraction values
		 *  and a material names.
		 * @param collectionString input string from the table.
		 * @param mtlMgr Material manager used to obtain material object pointers
		 * @return List made up of Surfcomponents
		 */

		private Collection<SurfComposition.SurfLayer.SurfComponent>
		parseSCCollection(String collectionString, MaterialManager mtlMgr)
		{
			Collection<SurfComposition.SurfLayer.SurfComponent> list
			= new ArrayList<SurfComposition.SurfLayer.SurfComponent>();

			// Clears the previous message. The parser is given space and semicolon as separators
			// and a double quote as the quote character, matching renderSCCollection's output.
			d_messageLabel.setText("");
			List input = CSVLineParser.parse(collectionString, " ;", "\"");
			// A single token naming a known material means that material at fraction 1.0; for
			// example, "wood" gives one component of 1.0 wood.
			if (input.size() == 1)
			{
				Material mtl = mtlMgr.get((String)input.get(0));
				if(mtl != null)
				{
					list.add(new SurfComposition.SurfLayer.SurfComponent(1.0, mtl));
					return( list);
				}
			}
			// Otherwise the tokens are read as fraction and material pairs. The first bad fraction
			// or unknown material sets the message and returns null. For example, "0.4 wood; 0.6
			// steel" gives two components.
			for( int js=0; js<(input.size()-1); )
			{
				String fracString = (String) input.get(js);
				double mass = -1;
				String mtlString = (String) input.get(js+1);
				try
				{
					double fractionToEnter = Global.parseDouble(fracString);

					// Mass fractions must be greater than 0 and less than or equal to 1
					if(fractionToEnter <= 0 || fractionToEnter > 1)
						throw new ParseException("", 0);

					mass = fractionToEnter;
				}
				catch( ParseException e)
				{
					d_messageLabel.setText(String.format(Intl.__("%1$s is not a valid mass fraction"), fracString));
					return( null);
				}

				Material foundMtl = mtlMgr.get( mtlString);
				if( foundMtl==null)
				{
					d_messageLabel.setText(String.format(Intl.__("%1$s is not a valid material"), mtlString));
					return( null);
				}
				list.add( new SurfComposition.SurfLayer.SurfComponent( mass, foundMtl));
				js += 2;
			}

			// Values and materials come in pairs, so there must be an even number of entries
			if((input.size() % 2) == 1) {
				// For example, "0.4 wood; 0.6" leaves the trailing 0.6 unpaired and is refused. A
				// single unknown name is refused the same way.
				String s = (String)input.get(input.size() - 1);
				d_messageLabel.setText(String.format(Intl.__("A material is needed after the value %1$s"), s));
				return(null);
			}

			return( list);
		}

		/** @param ud value to render
		 * @return String representation of the unit double in the desired units
		 */
		private String renderUD(JTable table, int row, int column, UnitDouble ud){
			if(ud != null) {
				return("" + Global.format(ud.getValue(d_currentUS.getLengthUnit())));
			} else {
				return("");
			}
		}

		/** Converts a string to UnitDouble with the desired units
		 * @return Returns a UnitDouble with the approriate value and
		 * desired units.  If string has invalid information, the
		 * return value is null.
		 */

		private UnitDouble parseUD(String field) {
			Unit unit = d_currentUS.getLengthUnit();
			double thickness;

			try {
				thickness = Global.parseDouble(field);
				return(new UnitDouble(thickness, unit));
			} catch( ParseException pe) {
				return(null);
			}
		}

		/**
		 * Empty text clears the thickness to null; text that does not parse keeps the cell in
		 * editing.
		 */
		private class UnitDoubleEditor extends AbstractCellEditor implements TableCellEditor
		{
			private JTextField d_field = new JTextField();
			private UnitDouble d_ud;

			public UnitDoubleEditor()
			{
			}

			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				d_ud = (UnitDouble)value;
				d_field.setText(renderUD(table, row, column, d_ud));

				return(d_field);
			}

			public boolean stopCellEditing()
			{
				if(d_field.getText().equals(""))
				{
					d_ud = null;
					super.stopCellEditing();
					return true;
				}
				else
				{
					UnitDouble ud = parseUD(d_field.getText());

					if(ud == null)
					{
						return(false);
					}

					d_ud = ud;
					super.stopCellEditing();
					return true;
				}
			}

			public Object getCellEditorValue()
			{
				return(d_ud);
			}
		}

		private class UnitDoubleRenderer extends DefaultTableCellRenderer
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component r = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if(value == null)
				{
					setText("");
				}
				else
				{
					UnitDouble ud = (UnitDouble)value;
					setText(renderUD(table, row, column, ud));
				}

				return(r);
			}
		}

		/**
		 * Parses the text into components and refuses sums outside 0.999999 to 1.000001. It then
		 * merges repeated materials and limits the result to 20 materials. It keeps the managers
		 * passed to it in its own fields.
		 */
		private class SurfCompCollectionEditor extends AbstractCellEditor implements TableCellEditor
		{
			private JTextField d_field = new JTextField();
			/**
			 * Holds the value returned by getCellEditorValue; stopCellEditing keeps its previous
			 * value so it can be restored after a refused edit.
			 */
			private Collection<SurfComposition.SurfLayer.SurfComponent> d_list;
			private SurfaceManager d_surfMgr;
			private MaterialManager d_matMgr;

			public SurfCompCollectionEditor(SurfaceManager surfMgr, MaterialManager matMgr)
			{
				d_surfMgr = surfMgr;
				d_matMgr = matMgr;
			}

			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				d_list = (Collection<SurfComposition.SurfLayer.SurfComponent>)value;
				d_field.setText(renderSCCollection(table, row, column, d_list));
				return(d_field);
			}

			public boolean stopCellEditing()
			{
				Collection<SurfComposition.SurfLayer.SurfComponent> field = parseSCCollection(d_field.getText(), d_matMgr);
				Collection<SurfComposition.SurfLayer.SurfComponent> l = d_list;

				// parseSCCollection has already put the reason in the message label; focus returns
				// to the field and editing continues.
				if(field == null)
				{
					d_field.grabFocus();
					return(false);
				}
				else if(field.size() < 1)
				{
					// No components clears the cell to null.
					d_list = null;
				}
				else // the List has entries
				{
					double total = 0;

					// check for the mass fraction sum
					for(SurfComposition.SurfLayer.SurfComponent sc : field)
					{
						total += sc.d_massFraction;
					}

					// Mass fraction should be 1
					if(total < 0.999999 || total > 1.000001)
					{
						// For example, 0.5 and 0.4 sum to 0.9 and are refused.
						d_messageLabel.setText(Intl.__("Mass fraction values must add up to 1"));
						return( false);
					}

					// Make a list of surface components with room for every input entry
					d_list = new ArrayList<SurfComposition.SurfLayer.SurfComponent>(field.size());

					// Address materials which are listed multiple times:
					// search for unique materials in the Collection
					ArrayList<Material> mtlList = new ArrayList( field.size());
					// Unique materials are kept in order of first appearance.
					for( SurfComposition.SurfLayer.SurfComponent sc: field)
					{
						if( !(mtlList.contains( sc.d_material)) )
						{
							mtlList.add( sc.d_material);
						}
					}

					// go through the unique materials and save a SurfComponent for each
					if( mtlList.size()!=field.size())
					{
						// For example, "0.3 wood; 0.2 steel; 0.5 wood" sums to 1.0 and becomes 0.8
						// wood and 0.2 steel.
						for( Material mat: mtlList)
						{
							double searchTotal = 0.0;

							for( SurfComposition.SurfLayer.SurfComponent sc: field)
							{
								if( mat.equals( sc.d_material) )
									searchTotal += sc.d_massFraction;
							}

							// Save the accumulated mass fraction of a material
							d_list.add(new SurfComposition.SurfLayer.SurfComponent(searchTotal, mat));
						}
					}

					// nothing special, the list is valid
					else
					{
						d_list = field;
					}

					// More than 20 distinct materials restores the previous list and keeps
					// editing.
					if( d_list.size()>20)
					{
						d_messageLabel.setText(Intl.__("No more than 20 materials are allowed"));
						d_list = l;
						return( false);
					}

				}

				super.stopCellEditing();
				return(true);
			}

			public Object getCellEditorValue()
			{
				return( d_list);
			}
		}

		/** Displays a Material Mass Fraction List in the cell and renders it.
		 */
		private class SurfCompCollectionRenderer extends DefaultTableCellRenderer
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component r = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				
				// Display the SurfComp, adjusting units as needed
				Collection<SurfComposition.SurfLayer.SurfComponent> cc = (Collection<SurfComposition.SurfLayer.SurfComponent>)value;
				setText( renderSCCollection( table, row, column, cc));

				return(r);
			}
		}
		/** Takes in a surface component and generate the approiate string using
		 *  preset display formats.
		 * @param table model table
		 * @param row target row
		 * @param column target column
		 * @param sComp input compostion
		 * @return display string of mass fractions and material names
		 */
		private String renderSCCollection(JTable table, int row, int column, Collection<SurfComposition.SurfLayer.SurfComponent> sComp)
		{
			// For example, 0.5 of a material whose name has a space and 0.5 of wood come out as
			// the fraction and the quoted name, then "; ", then the wood pair. The fractions are
			// written by Global.format.
			StringBuffer s = new StringBuffer();

			if( (sComp!=null) &&
				(sComp.size()>0) )
			{
				int numComps = 0;

				// Display the SurfComp
				for(SurfComposition.SurfLayer.SurfComponent sc : sComp)
				{
					if( numComps>0)
						s.append( "; ");

					s.append(Global.format(sc.d_massFraction) + " " + sanitizeNameIfNeeded(sc.d_material.getName()));
					numComps += 1;
				}
			}
			return( s.toString());
		}

		/** Checks if a string has any special characters and include quotes if necessary.
		 * @param toSanitize string to be processed
		 * @return the string, quoted if it contains a space, semicolon or comma
		 */

		private String sanitizeNameIfNeeded(String toSanitize) {

			// Needs to be sanitized?
			boolean needsSanitize = false;

			// Space and semicolon are the separators parseSCCollection splits on; a comma also
			// triggers quoting.
			String specialCharacters = " ;,";

			char[] charArray = specialCharacters.toCharArray();

			for(char c : charArray) {
				if(toSanitize.indexOf(c) != -1) {
					needsSanitize = true;
					break;
				}
			}

			if(needsSanitize) {
				toSanitize = "\"" + toSanitize + "\"";
			}

			return(toSanitize);
		}


		/** Sets the edit column in the table.
		 */

		private void setEditColumn()
		{
			// Expects no more rows than d_rowLimit, since row js takes d_compEditButtons[js].
			for( int js=0; js<d_table.getRowCount(); js++)
			{
				d_table.setValueAt(d_compEditButtons[js], js, 2);
			}
		}

		/**
		 * Non-null cells are drawn as the row's own button; null cells fall back to an empty
		 * default rendering.
		 */
		private class EditCompRenderer
		extends DefaultTableCellRenderer
		{

			public EditCompRenderer() {}

			public Component
			getTableCellRendererComponent
			(
					JTable table,
					Object value,
					boolean isSelected, boolean hasFocus, int row, int column
					)
			{
				Component r;
				if( value!=null)
					r = d_compEditButtons[row];
				else
					r = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
				return( r);
			}

		}

		/**
		 * Returns the row's button as the editor component so a click on the cell reaches the
		 * button and its CompositionEditAction; the cell value stays that same button.
		 */
		private class EditCompEditor
		extends AbstractCellEditor
		implements TableCellEditor
		{
			private int d_row;

			public EditCompEditor()
			{
			}

			public java.awt.Component
			getTableCellEditorComponent
			(
					JTable table,
					Object value,
					boolean isSelected, int row, int column
					)
			{
				d_row = row;
				return( d_compEditButtons[row]);
			}

			public Object getCellEditorValue()
			{
				return( d_compEditButtons[d_row]);
			}

		}

		/**
		 * Opens the composition dialog for its fixed row, starting from that row's current
		 * collection, and writes the result back only on OK.
		 */
		private class CompositionEditAction
		implements java.awt.event.ActionListener
		{
			private int d_row;
			private MaterialManager d_matMgr;
			private guiTable d_table;
			public
			CompositionEditAction
			(
					MaterialManager matMgr,
					guiTable table,
					int row
					)
			{
				d_matMgr = matMgr;
				d_table = table;
				d_row = row;
			}
			public void
			actionPerformed( java.awt.event.ActionEvent ae)
			{
				SurfacePanelEditCompDlg dlg = new
				SurfacePanelEditCompDlg(
						(Collection<SurfComposition.SurfLayer.SurfComponent>)d_table.getValueAt(d_row, 1),
						d_matMgr);
				if(dlg.doModal() == guiDialog.OK)
				{
					// If returning a list and its empty, return null.
					//otherwise, return result.
					Collection<SurfComposition.SurfLayer.SurfComponent> result
					= dlg.getSurfComponent();
					if( result.size()>0)
						d_table.setValueAt( result, d_row, 1);
					else
						d_table.setValueAt( null, d_row, 1);
					d_table.revalidate();
				}
			}
		}

		/** Checks if the values and materials are properly entered
		 *
		 */
		public boolean validateData()
		{
			if(super.validateData() == false)
				return( false);

			// If any changes remain uncommitted, they cannot be validated and the
			//  editor must stay in edit mode
			if(d_table.commitEditing() == false)
			{
				d_tabs.setSelectedComponent( d_layersPanel);
				return( false);
			}

			// Clears old messages before checking the rows; wholly empty rows pass.
			d_messageLabel.setText("");
			// Checks if the thickness table and materials are is valid
			for(int row = 0; row < d_table.getRowCount() ; row++)
			{
				if( ((d_table.getValueAt(row, 0)!=null) &&
						(d_table.getValueAt( row, 1)==null) ) ||
					((d_table.getValueAt(row, 0)==null) &&
							(d_table.getValueAt( row, 1)!=null) ))
				{
					// a row must have both a thickness and a composition, or neither
					d_tabs.setSelectedComponent( d_layersPanel);
					d_messageLabel.setText(Intl.__("Blank fields are not allowed"));
					return( false);
				}
			}
			return(true);
		}
	}


	/**
	 * A backing choice plus a gap temperature field and unit label that the layers panel places
	 * beside it; those three are shown only while Air Gap is selected.
	 */
	private static class BackingComboBox extends guiComboBox<String> {
		private final static String AIR_GAP = Intl.__("Air Gap (Default)");
		private final static String EXPOSED = Intl.__("Exposed");
		private final static String INSULATED = Intl.__("Insulated");
		public final guiLabel d_airTempLab;
		public final guiConstUnitDoubleField d_airTempFld;
		public final guiLabel d_tempLab;

		public BackingComboBox(UnitSystem d_currentUS) {
			super(new String[] {AIR_GAP, EXPOSED, INSULATED});

			// The minimum size is set to the preferred size so GridBagLayout does not shrink the
			// combo and the field when space is short.
			setMinimumSize(getPreferredSize());

			d_airTempLab = new guiLabel("Gap Temperature:");
			d_airTempFld = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_airTempFld.aliasValue(null, "TMPA", "");
			d_airTempFld.setMinimumSize(d_airTempFld.getPreferredSize());

			d_tempLab = new guiLabel(d_currentUS.getTempUnit().toString());

			addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateVisibility();
				}
			});
		}

		/**
		 * Showing or hiding the combo re-applies the Air Gap rule to the temperature field and
		 * labels.
		 */
		public void setVisible(boolean flag) {
			super.setVisible(flag);

			updateVisibility();
		}

		public void updateVisibility() {
			String selection = getSelectedItem();

			// Reference comparison with the AIR_GAP constant held in the list.
			boolean visible = (selection == AIR_GAP);

			d_airTempLab.setVisible(visible);
			d_airTempFld.setVisible(visible);
			d_tempLab.setVisible(visible);
		}

		/**
		 * Air Gap carries the field's temperature; anything besides Air Gap and Exposed returns
		 * INSULATED.
		 */
		public Backing getBacking() {
			String bToSave = getSelectedItem();

			if(bToSave == AIR_GAP) {
				return(new Backing.AirGap(d_airTempFld.getValue()));
			} else if(bToSave == EXPOSED) {
				return(Backing.EXPOSED);
			} else { // Default to insulated if something goes awry
				return(Backing.INSULATED);
			}
		}

		/**
		 * Null, or any backing other than AirGap and Exposed, selects Insulated. Only an AirGap
		 * updates the gap temperature, so otherwise the field keeps its last value.
		 */
		public void setBacking(Backing backing) {
			if(backing instanceof Backing.AirGap) {
				setSelectedItem(AIR_GAP);
				d_airTempFld.setValue(((Backing.AirGap)backing).d_airTemp);
			} else if(backing instanceof Backing.Exposed) {
				setSelectedItem(EXPOSED);
			} else {
				setSelectedItem(INSULATED);
			}
		}
	}
	// --------------------------------------------------------------------------------
	//                            HRPanel
	// --------------------------------------------------------------------------------

	private class HRPanel
	extends guiPanel
	{
		/**
		 * Heat release rate or mass loss rate, chosen by two radio buttons in one group; one ramp
		 * and the extinguishing coefficient apply to whichever is chosen.
		 */
		private JRadioButton d_hrrpuaRB;
		private JRadioButton d_mlrpuaRB;
		private guiConstUnitDoubleField d_hrrpua;
		private guiConstUnitDoubleField d_mlrpua;
		private guiConstUnitDoubleField d_extCoeff;
		private final TimeFunctionEditor d_RampTimeEditor;

		public HRPanel(String title)
		{
			setLayout(new GridBagLayout());

			int row = 0;
			GridBagUtil.add(	this, new TitleSeparator(title),
								0, row++, 4, 1,
								12, 12, 6, 0,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);

			d_hrrpuaRB = new JRadioButton(Intl.__("Heat Release Rate (HRR)") + ":");
			d_hrrpuaRB.setToolTipText("HRRPUA");
			d_hrrpua = new guiConstUnitDoubleField(d_currentUS.getHRRPUAUnit());

			guiLabel hrrUnitLab = new guiLabel(d_currentUS.getHRRPUAUnit().toString());

			GridBagUtil.add(	this, d_hrrpuaRB,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_hrrpua,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, hrrUnitLab,
								3, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);

			d_mlrpuaRB = new JRadioButton(Intl.__("Mass Loss Rate") + ":");
			d_mlrpuaRB.setToolTipText("MLRPUA");
			d_mlrpua = new guiConstUnitDoubleField(d_currentUS.getMLRPUA());

			guiLabel mlrpuaUnitLab = new guiLabel(d_currentUS.getMLRPUA().toString());

			GridBagUtil.add(	this, d_mlrpuaRB,
								0, row, 2, 1,
								0, 30, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_mlrpua,
								2, row, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.HORIZONTAL, 0.0, 0.0,
								GridBagConstraints.WEST);
			GridBagUtil.add(	this, mlrpuaUnitLab,
								3, row++, 1, 1,
								0, 0, 6, 12,
								GridBagConstraints.NONE, 0.0, 0.0,
								GridBagConstraints.WEST);

			d_RampTimeEditor = newTimeFuncEditor();

			d_RampTimeEditor.addToPanel(this, 0, row++, 0, 30, 6, 0);
			
			// extinguishing coefficient
			guiLabel extLab = new guiLabel(Intl.__("Extinguishing Coefficient") + ":");
			extLab.setToolTipText("E_COEFFICIENT");
			d_extCoeff = new guiConstUnitDoubleField(d_currentUS.getExtinguishingCoefficientUnit());
			guiLabel extUnitLab = new guiLabel(d_currentUS.getExtinguishingCoefficientUnit().toString());
			GridBagUtil.add(	this, extLab,
			                    0, row,2,1,
			                    0, 30, 6, 12,
			                    GridBagConstraints.NONE,0.0,0.0,
			                    GridBagConstraints.WEST);
			GridBagUtil.add(	this, d_extCoeff, 
			                    2, row,1,1, 
			                    0,0,6,12, 
			                    GridBagConstraints.HORIZONTAL,0.0,0.0, 
			                    GridBagConstraints.WEST);
			GridBagUtil.add(	this, extUnitLab, 
			                    3, row++,1,1, 
			                    0,0,6,12, 
			                    GridBagConstraints.NONE,0.0,0.0, 
			                    GridBagConstraints.WEST);
			
			GridBagUtil.addGlue(this);

			d_hrrpuaRB.setSelected(true);
			// The mass loss field starts disabled because HRR is selected.
			d_mlrpua.setEnabled(false);

			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(d_hrrpuaRB);
			buttonGroup.add(d_mlrpuaRB);

			LinkStatus.link(d_mlrpuaRB, d_mlrpua);
			LinkStatus.link(d_hrrpuaRB, d_hrrpua);
		}

		/**
		 * Resets both fields, the coefficient and the ramp to defaults, with HRR selected. Any
		 * data type other than HRRType is shown as mass loss rate.
		 */
		public void loadData(HeatRelease data)
		{
			d_hrrpuaRB.setSelected(true);
			d_hrrpua.setValue(new HeatRelease.HRRType().val);
			d_mlrpua.setValue(new HeatRelease.MLRType().val);
			d_extCoeff.setValue(new HeatRelease().d_extingCoeff);
			d_RampTimeEditor.loadFunction(new HeatRelease.HRRType().func);

			if(data == null)
				return;

			if(data.d_type instanceof HeatRelease.HRRType)
			{
				d_hrrpuaRB.setSelected(true);
				d_hrrpua.setValue(data.d_type.val);
			}
			else
			{
				d_mlrpuaRB.setSelected(true);
				d_mlrpua.setValue(data.d_type.val);
			}

			d_RampTimeEditor.loadFunction(data.d_type.func);
			d_extCoeff.setValue(data.d_extingCoeff);
		}

		/**
		 * The ramp goes into the chosen type; the value in the unselected field is not saved.
		 */
		public HeatRelease saveData()
		{
			TimeFunction ramp = d_RampTimeEditor.saveFunction();

			if(d_hrrpuaRB.isSelected())
			{
				return( new HeatRelease(new HeatRelease.HRRType(d_hrrpua.getValue(), ramp), 
						d_extCoeff.getValue()));
			}
			else
			{
				return( new HeatRelease(new HeatRelease.MLRType(d_mlrpua.getValue(), ramp), 
						d_extCoeff.getValue()));
			}
		}
	}
}
