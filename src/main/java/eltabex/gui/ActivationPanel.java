/*
 * Builds the Swing panel that edits which signal drives a set of logic input pins, either as a
 * standard combination or in custom mode. load walks the signal graph feeding the pins through
 * loadInput. That walk peels latch, negation and delay wrappers and fills three sub-panels: a
 * clock schedule table, a table of logic output pins, and a table of threshold comparisons on
 * quantity output pins. Any node it cannot map switches the panel to custom mode. save has each
 * sub-panel rebuild its wrapper chains, joins them with an OR or AND op chosen by the Any/All
 * buttons, and reconnects every target pin to the result. Shared label strings are compared by
 * reference, so cell values must be those exact instances.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.INamed;
import eltabex.domain.controls.ADblCompareOp;
import eltabex.domain.controls.ALogicOp;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DblLessThanOp;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.FilteredCollection;
import melvotra.util.SortCache;

/**
 * Top-level editor: the standard/custom radio pair picks the mode, and the Any/All pair picks
 * whether standard-mode terms are ORed or ANDed. Call load before editing and save afterwards.
 */
@SuppressWarnings("serial")
public class ActivationPanel extends guiPanel
{

  /**
   * Model whose device manager supplies the pins listed in the detector and device tables.
   */
  private final PyroMod d_model;
  /**
   * Unit system used to show comparison values and times. The inner panels read it, which is why
   * they are non-static inner classes.
   */
  private final UnitSystem d_us;

  private final guiRadioButton d_customActBtn;
  private final guiRadioButton d_standardActBtn;

  private final TimeActivationPanel d_timePanel;
  private final DetectorActivationPanel d_detPanel;
  private final DeviceActivationPanel d_devcPanel;
  private final CustomActivationPanel d_customPanel;

  private final guiRadioButton d_anyBtn;
  private final guiRadioButton d_allBtn;

  /**
   * toBoolean compares by reference against these instances. Table cells only ever hold values
   * taken from the option lists built from these same constants, so the identity test holds.
   */
  private static final String YES = __("Yes");
  private static final String NO = __("No");

  private static final String ACTIVATE = __("Activate");
  private static final String DEACTIVATE = __("Deactivate");

  private static String toYesNo(boolean yes)
  {
    return yes ? YES : NO;
  }

  private static String toActDeact(boolean activate)
  {
    return activate ? ACTIVATE : DEACTIVATE;
  }

  /**
   * Identity comparison, so a String with equal text but from another source reads as false. Only
   * the shared constants YES and ACTIVATE give true.
   */
  private static boolean toBoolean(String string)
  {
    if (string == YES || string == ACTIVATE)
    {
      return true;
    }
    return false;
  }

  /**
   * Builds the label shown in the tables and used for sorting. The base is the source's name when
   * it is INamed, else its toString. The pin name is appended only when the source has more than
   * one output. For example, a source "Det1" with outputs "Alarm" and "Fault" yields
   * "Det1->Alarm", while a single-output source yields just "Det1".
   */
  private static String getFullPinName(final IOutPin pin)
  {
    String baseName = "";
    if (pin.getAttachedSource() instanceof INamed)
    {
      baseName = ((INamed)pin.getAttachedSource()).getName();
    }
    else
    {
      baseName = pin.getAttachedSource().toString();
    }
    if (pin.getAttachedSource().getOutputPins().size() > 1)
    {
      baseName += "->" + pin.getName();
    }
    return baseName;
  }

  /**
   * Builds every widget, groups the radio buttons, then lays the rows out top to bottom. Standard
   * button, combination row, time, detectors and devices follow, with custom mode last.
   */
  public ActivationPanel(PyroMod model)
  {
    super(new GridBagLayout());
    d_model = model;
    d_us = EltaBex.getApp().getUnitSystem();

    // Radio buttons selecting standard or custom mode:
    d_standardActBtn = new guiRadioButton(__("Standard"));
    d_customActBtn = new guiRadioButton(__("Custom"));

    // These panels provide GUIs for individual sub-components
    // of standard mode:
    d_timePanel = new TimeActivationPanel();
    // Both table panels read the model's devices once, here. Devices added later do not appear
    // until a new panel is built.
    d_detPanel = new DetectorActivationPanel(model);
    d_devcPanel = new DeviceActivationPanel(model);
    d_customPanel = new CustomActivationPanel();

    d_anyBtn = new guiRadioButton(__("Any"));
    d_allBtn = new guiRadioButton(__("All"));

    // Any is the default so that an empty or unconnected pin loads as an OR combination.
    ButtonGroup grp = new ButtonGroup();
    grp.add(d_anyBtn);
    grp.add(d_allBtn);
    d_anyBtn.setSelected(true);

    // Separate group so the mode choice and the Any/All choice are independent.
    ButtonGroup grp2 = new ButtonGroup();
    grp2.add(d_standardActBtn);
    grp2.add(d_customActBtn);

    guiLabel lblComb = new guiLabel(__("Combination Logic:"));
    TitleSeparator sepTime = new TitleSeparator(__("Time"));
    TitleSeparator sepDevc = new TitleSeparator(__("Quantity Output Devices"));
    TitleSeparator sepDet = new TitleSeparator(__("Detectors"));

    // LinkStatus.link associates each mode button with the widgets belonging to that mode.
    LinkStatus.link(
      d_standardActBtn,
      new Component[]{
        lblComb,
        d_anyBtn, d_allBtn,
        d_timePanel, d_detPanel, d_devcPanel,
        sepTime, sepDevc, sepDet
      });

    LinkStatus.link(d_customActBtn, new Component[]{ d_customPanel });

    // Full-width rows span numCols grid columns so they stretch past the three-column combination
    // row above them.
    int numCols = 10;
    int cur_row = 0;
    GridBagUtil.add(this, d_standardActBtn,
                    0, cur_row, 1, 1,
                    12, 12, 6, 0,
                    GridBagConstraints.NONE,
                    0, 0,
                    GridBagConstraints.WEST);
    cur_row++;

    GridBagUtil.add(this, lblComb,
                    0, cur_row, 1, 1,
                    0, 24, 6, 6,
                    GridBagConstraints.NONE,
                    0, 0,
                    GridBagConstraints.WEST);
    GridBagUtil.add(this, d_anyBtn,
                    1, cur_row, 1, 1,
                    0, 0, 6, 6,
                    GridBagConstraints.NONE,
                    0, 0,
                    GridBagConstraints.WEST);
    GridBagUtil.add(this, d_allBtn,
                    2, cur_row, 1, 1,
                    0, 0, 6, 0,
                    GridBagConstraints.NONE,
                    0, 0,
                    GridBagConstraints.WEST);


    cur_row++;
    GridBagUtil.add(this, sepTime,
                    0, cur_row, numCols, 1,
                    0, 24, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);

    cur_row++;
    GridBagUtil.add(this, d_timePanel,
                    0, cur_row, numCols, 1,
                    0, 36, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);

    cur_row++;
    GridBagUtil.add(this, sepDet,
                    0, cur_row, numCols, 1,
                    0, 24, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);
    cur_row++;

    GridBagUtil.add(this, d_detPanel,
                    0, cur_row, numCols, 1,
                    0, 36, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);

    cur_row++;
    GridBagUtil.add(this, sepDevc,
                    0, cur_row, numCols, 1,
                    0, 24, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);
    cur_row++;
    GridBagUtil.add(this, d_devcPanel,
                    0, cur_row, numCols, 1,
                    0, 36, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);

    cur_row++;
    GridBagUtil.add(this, d_customActBtn,
                    0, cur_row, 1, 1,
                    0, 12, 6, 0,
                    GridBagConstraints.NONE,
                    0, 0,
                    GridBagConstraints.WEST);
    cur_row++;
    GridBagUtil.add(this, d_customPanel,
                    0, cur_row, numCols, 1,
                    0, 24, 6, 0,
                    GridBagConstraints.HORIZONTAL,
                    1, 0,
                    GridBagConstraints.WEST);


    // Glue absorbs the extra space so the rows stay packed at the top.
    GridBagUtil.addGlue(this);

    // Standard mode is selected last, after all widgets are linked to their buttons.
    d_standardActBtn.setSelected(true);
  }

  /**
   * Reads the current wiring of the pins into the widgets and clears the modified flag. Pins may
   * only be loaded together if they compare equal. For an empty collection or differing pins, the
   * panel just shows standard mode with whatever the sub-panels already hold.
   */
  public void load(final Collection<? extends OneLogicInPin> pins)
  {
    if (pins.isEmpty())
    {
      d_standardActBtn.setSelected(true);
      setModified(false);
      return;
    }
    // Check all pins are the same.
    Iterator<? extends OneLogicInPin> it = pins.iterator();
    // The first pin stands for the whole collection; only it is inspected below.
    IInPin dlgPin = it.next();
    while(it.hasNext())
    {
      IInPin other = it.next();
      if (!other.equals(dlgPin))
      {
        // Pins are *not* all the same; therefore
        // only enable the standard panel.
        d_standardActBtn.setSelected(true);
        setModified(false);
        return;
      }
    }

    // These defaults apply when the pin has no connection: standard mode with Any.
    boolean standardOkay = true;
    boolean anyCombine = true;
    // Check the pin's input to see what's going on.
    Set<?> conns = dlgPin.getConnectedSources();
    if (!conns.isEmpty())
    {
      // Starting delay for the recursive walk, which adds each TimeDelayCtrl it passes onto this
      // value.
      final UnitDouble zeroDelay = new UnitDouble(0, SI.SECOND);
      // Only the first connected source is examined.
      ISignalSource inputSrc = (ISignalSource)conns.iterator().next();
      // A top-level OR/AND is taken to be the combination built by save, so its inputs become the
      // individual terms. Any other source is treated as a single term by walking the pin itself.
      if (inputSrc instanceof OrOp || inputSrc instanceof AndOp)
      {
        ALogicOp logicOp = (ALogicOp)inputSrc;
        standardOkay = loadInput(logicOp.getInputPin(), false, false, zeroDelay);
        // Any/All is restored from the op's type: OrOp gives Any, AndOp gives All.
        anyCombine = (logicOp instanceof OrOp);
      }
      else
      {
        standardOkay = loadInput(dlgPin, false, false, zeroDelay);
      }
    }
    // Otherwise, the dialog pin is not connect
    // to anything (therefore, things in the standard
    // panels have a good chance of working).

    if (standardOkay)
    {
      d_standardActBtn.setSelected(true);
      if (anyCombine) d_anyBtn.setSelected(true);
      else d_allBtn.setSelected(true);
    }
    else
    {
      // At least one term could not be mapped, so the wiring is handed to the custom panel
      // instead.
      d_customActBtn.setSelected(true);
      d_customPanel.load(dlgPin);
    }
    setModified(false);
  }

  // NOTE: This function can be called recursively!
  public boolean loadInput(final IInPin pin, final boolean latched, final boolean negated, final UnitDouble time_delay)
  {
    // Walks every output pin connected to pin, carrying the latched flag, negation parity and
    // accumulated delay down through wrapper nodes until a leaf fills a table row. It returns
    // false as soon as any branch contains a node it cannot represent. For example, TimeDelay(2 s)
    // ← NotOp ← LatchCtrl ← detector pin loads that detector with latched true, negated true and
    // delay 2 s.
    for (final IOutPin src : pin.getConnections())
    {
      final ISignalSource sig_src = src.getAttachedSource();
      // A latch anywhere in the chain marks the leaf as latched.
      if (sig_src instanceof LatchCtrl)
      {
        if (!loadInput(((LatchCtrl)sig_src).getInputPin(),
                       true, negated, time_delay))
        {
          return false;
        }
      }
      else if (sig_src instanceof NotOp)
      {
        // Negation toggles, so two NotOps in a row cancel out.
        if(!loadInput(((NotOp)sig_src).getInputPin(),
                      latched, !negated, time_delay))
        {
          return false;
        }
      }
      else if (sig_src instanceof TimeDelayCtrl)
      {
        // Nested delays add up; 2 s outside 3 s loads as 5 s.
        final UnitDouble new_delay = time_delay.add(((TimeDelayCtrl)sig_src).getTimeDelay());
        if (!loadInput(((TimeDelayCtrl)sig_src).getInputPin(), latched, negated, new_delay))
        {
          return false;
        }
      }
      else if (sig_src instanceof CustomCtrl)
      {
        final CustomCtrl clk_ctrl = (CustomCtrl)sig_src;
        final Collection<? extends IOutPin> ctrl_inputs = clk_ctrl.getInputPin().getConnections();
        // A CustomCtrl with no input is skipped without loading anything. One fed by a clock is a
        // time schedule. One fed by anything else cannot be shown.
        if (ctrl_inputs.isEmpty() == false)
        {
          final IOutPin ctrl_in_pin = ctrl_inputs.iterator().next();
          if (Clock.isClock(ctrl_in_pin.getAttachedSource()))
          {
            d_timePanel.load(clk_ctrl, negated, time_delay);
            continue;
          }
          else
          {
            return false;
          }
        }
      }
      else if (src instanceof ILogicOutPin && sig_src instanceof IDevice)
      {
        // A logic output of a device is a detector row. This test comes after the wrapper and
        // CustomCtrl tests, so those nodes are peeled first.
        d_detPanel.loadOne((ILogicOutPin)src, latched, negated, time_delay);
      }
      else if (sig_src instanceof ADblCompareOp)
      {
        final ADblCompareOp function_op = (ADblCompareOp)sig_src;
        final Collection<? extends IOutPin> ctrl_inputs = function_op.getInputPin().getConnections();
        if (ctrl_inputs.isEmpty() == false)
        {
          final IOutPin ctrl_in_pin = ctrl_inputs.iterator().next();
          // A comparison on the clock is a single time switch shown in the time table. A
          // comparison on any other quantity becomes a device row. A comparison with no input is
          // skipped.
          if (Clock.isClock(ctrl_in_pin.getAttachedSource()))
          {
            d_timePanel.load(function_op, negated, time_delay);
            continue;
          }
          else
          {
            d_devcPanel.loadOne((ADblCompareOp)sig_src, latched, negated, time_delay);
          }
        }
      }
      else
      {
        // Unknown device, cannot load.
        return false;
      }
    }
    return true;
  }

  /**
   * Writes the edited wiring back, but only when something changed, and returns whether it wrote.
   * In standard mode each sub-panel builds fresh node chains, which feed a new OR or AND op.
   */
  public boolean save(final Collection<OneLogicInPin> pins)
  {
    if (!isModified()) return false;

    LogicOutPin chosen = null;
    // Package up dev's into combination.
    if (d_standardActBtn.isSelected())
    {
      // The op is built even when it ends up unused (zero or one input); only its inputs decide
      // what is chosen below.
      ALogicOp combination = null;
      if (d_anyBtn.isSelected())
      {
        combination = new OrOp();
      }
      else
      {
        combination = new AndOp();
      }

      // Connect TimePanel:
      final LogicOutPin ret_time_pin = d_timePanel.save();
      // A null time pin means the schedule table had no complete rows.
      if(ret_time_pin != null)
      {
        combination.getInputPin().connect(ret_time_pin);
      }

      // Connect DevcPanel:
      final Collection<ILogicOutPin> devcs = d_devcPanel.save();
      for (ILogicOutPin pin : devcs)
      {
        combination.getInputPin().connect(pin);
      }

      // Connect DetPanel:
      final Collection<ILogicOutPin> dets = d_detPanel.save();
      for (ILogicOutPin pin : dets)
      {
        combination.getInputPin().connect(pin);
      }

      // Choose an output pin for the combination so we
      // don't necessarily have to use it:
      final Collection<? extends IOutPin> allDets = combination.getInputPin().getConnections();
      // With no terms, chosen stays null, so the targets end up disconnected. With exactly one
      // term, the targets connect straight to it and skip the combination op. For example, a
      // single enabled detector with no latch, delay or negation connects each target directly to
      // the detector's own pin.
      if (allDets.isEmpty())
      {
        chosen = null;
      }
      else if (allDets.size() == 1)
      {
        // If there is only one input, just return
        // that.
        chosen = (LogicOutPin)allDets.iterator().next();
      }
      else
      {
        // Two or more terms: the combination's first output pin is used.
        chosen = (LogicOutPin)combination.getOutputPins().iterator().next();
      }
    }
    else
    {
      chosen = d_customPanel.save();
    }
    // Each target loses all previous sources before the new one is attached. A null choice
    // therefore leaves every target unconnected.
    for (OneLogicInPin targetPin : pins)
    {
      targetPin.disconnectAll();
      if (chosen != null)
      {
        targetPin.connect(chosen);
      }
    }

    return true;
  }

  private static class CustomActivationPanel extends guiPanel
  {
    public CustomActivationPanel()
    {
    }

    public void load(final IInPin pin)
    {
    }

    public LogicOutPin save()
    {
      return null;
    }
  }

  /**
   * Orders pins by their display name, ignoring case, so table rows come out alphabetical, for
   * example "alarm" before "Beacon". The name comes from getFullPinName, so pins of one
   * multi-output source sort together.
   */
  private static class PinSorter<T extends IOutPin> implements Comparator<T>
  {
    @Override
    public int compare(final T o1, final T o2)
    {
      final String name1 = getFullPinName(o1);
      final String name2 = getFullPinName(o2);
      final int ret = name1.compareToIgnoreCase(name2);
      return ret;
    }
  }

  /**
   * Table of threshold tests on quantity output pins. Each enabled row becomes comparison →
   * optional latch → optional delay → optional NotOp. Inner class because the model needs the
   * outer unit system.
   */
  private class DeviceActivationPanel extends guiPanel
  {
    /**
     * Instance strings compared by reference in the model, as with the outer YES/NO.
     */
    private final String LESSTHAN = __("less than");
    private final String GREATERTHAN = __("greater than");

    private final DevcTableModel d_tableModel;
    private guiTable d_table; 

    public DeviceActivationPanel(final PyroMod mod)
    {
      super(new BorderLayout());

      final DeviceManager man = mod.getDevices();
      d_tableModel = new DevcTableModel(man);
      // The table exists only when there is at least one row; otherwise d_table stays null and
      // loadOne and save become no-ops.
      if (d_tableModel.getRowCount() > 0)
      {
        d_table = new guiTable(d_tableModel, 0);
        final guiTableEditor tbl_ed = new guiTableEditor(d_table, 0);

        // Set up modes:
        d_table.setColumnOptions(DevcTableModel.COL_COMPARISON, new String[] { LESSTHAN, GREATERTHAN } );
        d_table.setColumnOptions(DevcTableModel.COL_LATCH, new String[] { YES, NO } );

        // Set up sizes:
        final int width = d_table.autoSizeColumns(true, 100);
        tbl_ed.setPreferredSize(new Dimension(width, 100));

        add(tbl_ed, BorderLayout.CENTER);
      }
      else
      {
        add(new guiLabel(__("There are currently no devices in the model that output a quantity.")), BorderLayout.CENTER);
      }
    }

    @Override
    public boolean validateData()
    {
      // Pushes a cell still being edited into the model, so validation and save see the typed
      // value.
      if (d_table != null)
      {
        d_table.commitEditing();
      }
      return super.validateData();
    }

    public void loadOne(final ADblCompareOp comp_op, 
                        final boolean latched, 
                        final boolean negated, 
                        final UnitDouble time_delay)
    {
      if (d_table == null) return;

      d_tableModel.loadOne(comp_op, latched, negated, time_delay);
    }

    /**
     * Returns one chain output per enabled row with a value, or an empty list when there is no
     * table.
     */
    public List<ILogicOutPin> save()
    {
      final List<ILogicOutPin> pins;
      if (d_table != null)
      {
        pins = d_tableModel.save();
      }
      else
      {
        // No table; zero output pins:
        pins = new ArrayList<ILogicOutPin>(0);
      }
      return pins;
    }

    /**
     * Row i of every array below describes the pin at position i of d_pinCache. All arrays have
     * the cache's size and never change length.
     */
    private class DevcTableModel extends AbstractTableModel
    {
      /**
       * Column order here must match getColumnName, getColumnClass, getValueAt and setValueAt.
       */
      private static final int COL_ENABLED = 0;
      private static final int COL_DEVICE = 1;
      private static final int COL_COMPARISON = 2;
      private static final int COL_VALUE = 3;
      private static final int COL_UNIT = 4;
      private static final int COL_DELAY = 5;
      private static final int COL_LATCH = 6;
      private static final int NUM_COLS = 7;

      /**
       * Sorted view of the double-valued output pins. Its indices are the table's row numbers.
       */
      private final SortCache<IDoubleOutPin> d_pinCache;
      private final boolean[] d_enabled;
      private final String[] d_compareType;
      private final Double[] d_compareVal;
      private final Double[] d_delays;
      private final String[] d_latch;
      private final Unit d_delayUnit;

      /**
       * Collects every output pin of every signal source known to the device manager, then keeps
       * only the IDoubleOutPin ones.
       */
      public DevcTableModel(final DeviceManager man)
      {
        // Run through all of the devices; look for any scalar
        // output pins. Add those to the cache.
        final Collection<IOutPin> allOuts = new ArrayList<IOutPin>(man.size());

        for (ISignalSource device : man.toCollection(ISignalSource.class))
        {
          allOuts.addAll(device.getOutputPins());
        }

        // Filter out non-scalar output pins:
        final Collection<IDoubleOutPin> scalarOuts = new FilteredCollection<IDoubleOutPin>(allOuts, IDoubleOutPin.class);
        d_pinCache = new SortCache<IDoubleOutPin>(scalarOuts, new PinSorter<IDoubleOutPin>());

        d_enabled = new boolean[d_pinCache.size()];
        d_compareType = new String[d_pinCache.size()];
        d_compareVal = new Double[d_pinCache.size()];
        d_delays = new Double[d_pinCache.size()];
        d_latch = new String[d_pinCache.size()];

        // Row defaults: disabled, "greater than", no threshold, no delay, latched. A row the user
        // only ticks stays out of save until a value is entered.
        Arrays.fill(d_enabled, false);
        Arrays.fill(d_compareType, GREATERTHAN);
        Arrays.fill(d_compareVal, null);
        Arrays.fill(d_delays, Double.valueOf(0.0));
        Arrays.fill(d_latch, YES);

        // Delays are stored as plain numbers in this unit; save and loadOne convert through it.
        d_delayUnit = EltaBex.getApp().getUnitSystem().getTimeUnit();
      }

      public void loadOne(final ADblCompareOp comp_op, 
                          final boolean latched, 
                          final boolean negated, 
                          final UnitDouble time_delay)
      {
        // The comparison's first input connection is the measured pin and must be one of the
        // cached pins for its row to be found.
        final IDoubleOutPin pin = (IDoubleOutPin)comp_op.getInputPin().getConnections().iterator().next();
        final int index = d_pinCache.indexOf(pin);
        d_enabled[index] = true;
        // Negation flips the comparison: a NotOp over DblGreaterThanOp(5) reads as "less than 5",
        // and a NotOp over DblLessThanOp reads as "greater than".
        d_compareType[index] = (comp_op instanceof DblLessThanOp && !negated ||
                                comp_op instanceof DblGreaterThanOp && negated) ? LESSTHAN : GREATERTHAN;
        // The threshold is shown in the unit system's unit for this pin's quantity type, matching
        // the Unit column.
        d_compareVal[index] = comp_op.getN().getValue(d_us.getUnit(pin.getUnitType()));
        d_latch[index] = latched ? YES : NO;
        d_delays[index] = time_delay != null ? time_delay.getValue(d_delayUnit) : 0.0;
      }

      /**
       * Rebuilds one chain per usable row: comparison, then latch, then delay, then NotOp. This is
       * the order loadInput can peel back. A latched "less than 10" with delay 3 becomes Not(Delay
       * 3(Latch(GreaterThan 10))). Reloading that sees negated, delay 3, latched and GreaterThan,
       * which shows again as "less than". An unlatched "less than" is a plain DblLessThanOp.
       */
      public List<ILogicOutPin> save()
      {
        final List<ILogicOutPin> pins = new ArrayList<ILogicOutPin>();
        for (int row = 0; row < d_table.getRowCount(); row++)
        {
          if (!d_enabled[row])
          {
            continue;
          }
          IDoubleOutPin pin = d_pinCache.get(row);
          final Double compVal = d_compareVal[row];
          // Enabled rows with no threshold yet are left out rather than built with a missing
          // value.
          if (compVal == null)
          {
            continue;
          }
          final UnitDouble uCompVal = new UnitDouble(compVal.doubleValue(), d_us.getUnit(pin.getUnitType()));
          final boolean latched = toBoolean(d_latch[row]);
          // A latched "less than" is built as a negated "greater than".
          final boolean has_negation;
          final ADblCompareOp comp_op;

          if (d_compareType[row] == LESSTHAN && latched)
          {
            has_negation = true;
            comp_op = new DblGreaterThanOp(uCompVal);
          }
          else
          {
            has_negation = false;
            if (d_compareType[row] == LESSTHAN)
            {
              comp_op = new DblLessThanOp(uCompVal);
            }
            else
            {
              comp_op = new DblGreaterThanOp(uCompVal);
            }
          }

          // The comparison reads the row's pin; each following wrapper takes the previous output
          // as its input.
          comp_op.getInputPin().connect(pin);
          ILogicOutPin last_out_pin = (ILogicOutPin)comp_op.getOutputPins().get(0);
          final Double time_delay = d_delays[row];

          if (latched)
          {
            // Wrap a LatchCtrl around the pin:
            final LatchCtrl wrap_ctrl = new LatchCtrl();
            wrap_ctrl.getInputPin().connect(last_out_pin);
            last_out_pin = (ILogicOutPin)wrap_ctrl.getOutputPins().get(0);
          }

          // A zero or null delay adds no node, so it round-trips as delay 0.
          if (time_delay != null && time_delay.doubleValue() > 0)
          {
            final TimeDelayCtrl wrap_ctrl = new TimeDelayCtrl(new UnitDouble(time_delay.doubleValue(), d_delayUnit));
            wrap_ctrl.getInputPin().connect(last_out_pin);
            last_out_pin = (ILogicOutPin)wrap_ctrl.getOutputPins().get(0);
          }

          if (has_negation)
          {
            // Wrap the time delay around with a NotOp:
            final NotOp not_op = new NotOp();
            not_op.getInputPin().connect(last_out_pin);
            last_out_pin = (ILogicOutPin)not_op.getOutputPins().get(0);
          }
          // Take the last pin and put it into the pins:
          pins.add(last_out_pin);
        }
        return pins;
      }

      @Override
      public int getColumnCount()
      {
        return NUM_COLS;
      }

      @Override
      public int getRowCount()
      {
        return d_pinCache.size();
      }

      @Override
      public String getColumnName(final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
            return __("Enabled");
          case COL_DEVICE:
            return __("Device");
          case COL_COMPARISON:
            return __("Comparison");
          case COL_VALUE:
            return __("Value");
          case COL_UNIT:
            return __("Unit");
          // The header names the unit that the delay cells are read and written in.
          case COL_DELAY:
          {
            final String fmt = __("Delay (%s)");
            final String out = String.format(fmt, d_delayUnit.toString());
            return out;
          }
          case COL_LATCH:
            return __("Latch");
          default:
            return "";
        }
      }

      @Override
      public boolean isCellEditable(final int row, final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
          case COL_COMPARISON:
          case COL_VALUE:
          case COL_DELAY:
          case COL_LATCH:
            return true;
          default:
            return false;
        }
      }

      @Override
      public Class<?> getColumnClass(final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
            return Boolean.class;
          case COL_DEVICE:
            return String.class;
          case COL_COMPARISON:
            return String.class;
          case COL_VALUE:
            return Double.class;
          case COL_UNIT:
            // Shown only for reference; the unit column is not editable, and setValueAt has no
            // case for it.
            return Unit.class;
          case COL_DELAY:
            return Double.class;
          case COL_LATCH:
            return String.class;
          default:
            return null;
        }
      }

      @Override
      public Object getValueAt(final int row, final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
            return d_enabled[row];
          case COL_DEVICE:
            return getFullPinName(d_pinCache.get(row));
          case COL_COMPARISON:
            return d_compareType[row];
          case COL_VALUE:
            return d_compareVal[row];
          case COL_UNIT:
            return d_us.getUnit(d_pinCache.get(row).getUnitType());
          case COL_DELAY:
            return d_delays[row];
          case COL_LATCH:
            return d_latch[row];
          default:
            return null;
        }
      }

      @Override
      public void setValueAt(Object val, 
                             final int row, 
                             final int col)
      {
        // A null edit is ignored and the old value stays. Because of this, the delay cells, which
        // start at 0.0, never hold null.
        if (val == null) return;

        switch(col)
        {
          case COL_ENABLED:
            d_enabled[row] = (Boolean)val;
            break;
          case COL_COMPARISON:
            d_compareType[row] = (String)val;
            break;
          case COL_VALUE:
            d_compareVal[row] = (Double)val;
            break;
          case COL_DELAY:
            d_delays[row] = (Double)val;
            break;
          case COL_LATCH:
            d_latch[row] = (String)val;
            break;
          default:
            assert(false);
        }
        // Notifies listeners that this one row changed.
        this.fireTableChanged(new TableModelEvent(this, row));
      }
    }
  }

  /**
   * Table of logic output pins. Each enabled row becomes pin → optional latch → optional delay →
   * optional NotOp. Static because it only uses the outer static strings; its table model is inner
   * to it.
   */
  private static class DetectorActivationPanel extends guiPanel
  {
    private final DetTableModel d_tableModel;
    private guiTable d_table;

    public DetectorActivationPanel(final PyroMod mod)
    {
      super(new BorderLayout());

      final DeviceManager man = mod.getDevices();
      d_tableModel = new DetTableModel(man);
      // As in the device panel, no rows means no table, and loadOne and save do nothing.
      if (d_tableModel.getRowCount() > 0)
      {
        d_table = new guiTable(d_tableModel, 0);
        final guiTableEditor tbl_ed = new guiTableEditor(d_table, 0);

        // Set up modes:
        d_table.setColumnOptions(DetTableModel.COL_FOLLOW, new String[] { ACTIVATE, DEACTIVATE } );
        d_table.setColumnOptions(DetTableModel.COL_LATCH, new String[] { YES, NO } );

        // Set up sizes:
        final int width = d_table.autoSizeColumns(true, 100);
        tbl_ed.setPreferredSize(new Dimension(width, 100));

        add(tbl_ed, BorderLayout.CENTER);
      }
      else
      {
        add(new guiLabel(__("There are currently no detectors in the model.")), BorderLayout.CENTER);
      }
    }

    @Override
    public boolean validateData()
    {
      if (d_table != null)
      {
        d_table.commitEditing();
      }
      return super.validateData();
    }

    public void loadOne(final ILogicOutPin pin, final boolean latched, final boolean negated, final UnitDouble time_delay)
    {
      if (d_table == null) return;

      d_tableModel.loadOne(pin, latched, negated, time_delay);
    }

    public List<ILogicOutPin> save()
    {
      final List<ILogicOutPin> pins;
      if (d_table != null)
      {
        pins = d_tableModel.save();
      }
      else
      {
        // No table: zero output pins.
        pins = new ArrayList<ILogicOutPin>(0);
      }
      return pins;
    }

    /**
     * Parallel arrays indexed like d_pinCache, as in the device table, with a follow column
     * instead of comparison settings.
     */
    private class DetTableModel extends AbstractTableModel
    {
      private static final int COL_ENABLED = 0;
      private static final int COL_DETECTOR = 1;
      private static final int COL_FOLLOW = 2;
      private static final int COL_DELAY = 3;
      private static final int COL_LATCH = 4;
      private static final int NUM_COLS = 5;

      private final SortCache<ILogicOutPin> d_pinCache;
      private final boolean[] d_enabled;
      private final String[] d_follow;
      private final Double[] d_delays;
      private final String[] d_latch;
      private final Unit d_delayUnit;

      /**
       * Takes every ILogicOutPin of every signal source in the device manager, whether or not that
       * source is a detector.
       */
      public DetTableModel(final DeviceManager man)
      {
        // Run through all of the devices; look for any logic
        // output pins. Add those to the cache.
        final Collection<IOutPin> allOuts = new ArrayList<IOutPin>(man.size());

        for (ISignalSource device : man.toCollection(ISignalSource.class))
        {
          allOuts.addAll(device.getOutputPins());
        }

        // Filter out non-logic output pins:
        final Collection<ILogicOutPin> scalarOuts = new FilteredCollection<ILogicOutPin>(allOuts, ILogicOutPin.class);
        d_pinCache = new SortCache<ILogicOutPin>(scalarOuts, new PinSorter<ILogicOutPin>());

        d_enabled = new boolean[d_pinCache.size()];
        d_follow = new String[d_pinCache.size()];
        d_delays = new Double[d_pinCache.size()];
        d_latch = new String[d_pinCache.size()];

        Arrays.fill(d_enabled, false);
        // Defaults: disabled, follow the signal (Activate), no delay, latched.
        Arrays.fill(d_follow, ACTIVATE);
        Arrays.fill(d_delays, Double.valueOf(0.0));
        Arrays.fill(d_latch, YES);

        d_delayUnit = EltaBex.getApp().getUnitSystem().getTimeUnit();
      }

      public void loadOne(final ILogicOutPin pin,
                          final boolean latched,
                          final boolean negated,
                          final UnitDouble time_delay)
      {
        // The pin must be one of the cached pins for its row to be found.
        final int index = d_pinCache.indexOf(pin);
        d_enabled[index] = true;
        // A negated chain shows as Deactivate, meaning the target follows the inverted signal.
        d_follow[index] = toActDeact(!negated);
        // time_delay must be non-null here; loadInput always passes a value derived from its zero
        // start.
        d_delays[index] = time_delay.getValue(d_delayUnit);
        d_latch[index] = toYesNo(latched);
      }

      public List<ILogicOutPin> save()
      {
        final List<ILogicOutPin> pins = new ArrayList<ILogicOutPin>();
        // Same wrapper order as the device table (latch, delay, NotOp), so loadInput reads the
        // settings back unchanged.
        for (int row = 0; row < d_table.getRowCount(); row++)
        {
          if (!d_enabled[row])
          {
            continue;
          }
          ILogicOutPin pin = d_pinCache.get(row);
          final boolean follow = toBoolean(d_follow[row]);
          final boolean latched = toBoolean(d_latch[row]);
          final Double time_delay = d_delays[row];

          if (latched)
          {
            // Wrap a LatchCtrl around the pin:
            final LatchCtrl wrap_ctrl = new LatchCtrl();
            wrap_ctrl.getInputPin().connect(pin);
            pin = (ILogicOutPin)wrap_ctrl.getOutputPins().get(0);
          }

          // Unboxing is fine here: delay cells start at 0.0 and setValueAt drops nulls.
          if (time_delay > 0)
          {
            final TimeDelayCtrl wrap_ctrl = new TimeDelayCtrl(new UnitDouble(time_delay, d_delayUnit));
            wrap_ctrl.getInputPin().connect(pin);
            pin = (ILogicOutPin)wrap_ctrl.getOutputPins().get(0);
          }

          // Deactivate inverts the whole chain, outside the latch and delay.
          if (!follow)
          {
            // Wrap the time delay around with a NotOp:
            final NotOp not_op = new NotOp();
            not_op.getInputPin().connect(pin);
            pin = (ILogicOutPin)not_op.getOutputPins().get(0);
          }
          pins.add(pin);
        }
        return pins;
      }

      @Override
      public int getColumnCount()
      {
        return NUM_COLS;
      }

      @Override
      public int getRowCount()
      {
        return d_pinCache.size();
      }

      @Override
      public String getColumnName(final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
            return __("Enabled");
          case COL_DETECTOR:
            return __("Detector");
          case COL_FOLLOW:
            return __("Event");
          case COL_DELAY:
          {
            final String fmt = __("Delay (%s)");
            final String out = String.format (fmt, d_delayUnit.toString());
            return out;
          }
          case COL_LATCH:
            return __("Latch");
          default:
            return "";
        }
      }

      @Override
      public boolean isCellEditable(final int row, final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
          case COL_FOLLOW:
          case COL_DELAY:
          case COL_LATCH:
            return true;
          default:
            return false;
        }
      }

      @Override
      public Class<?> getColumnClass(final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
            return Boolean.class;
          case COL_DETECTOR:
            return String.class;
          case COL_FOLLOW:
            return String.class;
          case COL_DELAY:
            return Double.class;
          case COL_LATCH:
            return String.class;
          default:
            return null;
        }
      }

      @Override
      public Object getValueAt(final int row, final int col)
      {
        switch(col)
        {
          case COL_ENABLED:
            return d_enabled[row];
          case COL_DETECTOR:
            return getFullPinName(d_pinCache.get(row));
          case COL_FOLLOW:
            return d_follow[row];
          case COL_DELAY:
            return d_delays[row];
          case COL_LATCH:
            return d_latch[row];
          default:
            return null;
        }
      }

      @Override
      public void setValueAt(Object val,
                             final int row,
                             final int col)
      {
        // A null edit keeps the previous cell value.
        if (val == null) return;

        switch(col)
        {
          case COL_ENABLED:
            d_enabled[row] = (Boolean)val;
            break;
          case COL_FOLLOW:
            d_follow[row] = (String)val;
            break;
          case COL_DELAY:
            d_delays[row] = (Double)val;
            break;
          case COL_LATCH:
            d_latch[row] = (String)val;
            break;
          default:
            assert(false);
        }
        this.fireTableChanged(new TableModelEvent(this, row));
      }
    }
  }

  /**
   * Time schedule table. Each row is a time and the state the output switches to then. load fills
   * it from a clock-driven CustomCtrl or a clock comparison. save turns it into a CustomCtrl fed
   * by the clock.
   */
  private class TimeActivationPanel extends guiPanel
  {
    /**
     * These shadow the outer ACTIVATE/DEACTIVATE inside this class. Both the option list and the
     * identity test in save use these instances.
     */
    private final String ACTIVATE = __("Activate");
    private final String DEACTIVATE = __("Deactivate");

    private final guiTable d_table;

    public TimeActivationPanel()
    {
      // The header names the time unit, which is also the unit the cells are read in.
      String time_fmt = __("Time (%s)");
      String time_title = String.format(time_fmt, d_us.getTimeUnit());
      d_table = guiTableUtil.fixedColumnTable(
                  new String[]{
                    time_title,
                    __("Event") 
                  },
                  new Class[]{
                    Double.class,
                    String.class
                  });
      
      final guiTableEditor tbl_ed = new guiTableEditor(d_table, 0);
      d_table.setColumnOptions(1, new String[]{ ACTIVATE, DEACTIVATE });
      tbl_ed.setPreferredSize(new Dimension(300, 100));
      setLayout(new BorderLayout());
      add(tbl_ed, BorderLayout.CENTER);
    }

    @Override
    public boolean validateData()
    {
      // Commits a pending edit so save sees it.
      d_table.commitEditing();
      return super.validateData();
    }

    public void load(final CustomCtrl ctrl, 
                     final boolean negated,
                     final UnitDouble time_delay)
    {
      // The state toggles before each trip, so every row shows the state after that trip. With
      // initial false, not negated, and trips 10 and 20, the rows are 10 Activate and 20
      // Deactivate. A delay of 5 shifts them to 15 and 25. Rows are written from index 0 on each
      // call.
      boolean state = ctrl.getInitialState() ^ negated;
      int row_index = 0;
      final Unit tUnit = d_us.getTimeUnit();
      for (final UnitDouble trip_val : ctrl.getTripValues())
      {
        state = !state;
        final String show = state ? ACTIVATE : DEACTIVATE;
        // The accumulated chain delay is folded into the displayed times.
        final UnitDouble ev_time = trip_val.add(time_delay);
        d_table.getModel().setValueAt(ev_time.getValue(tUnit), row_index, 0);
        d_table.getModel().setValueAt(show, row_index, 1);
        row_index++;
      }
    }

    public void load(final ADblCompareOp comp_op,
                     final boolean negated,
                     final UnitDouble time_delay)
    {
      // "time less than N" is true until N and false after, so it becomes a CustomCtrl starting
      // true with one trip at N. For example, DblGreaterThanOp(30) starts false and shows as "30
      // Activate".
      final boolean initial_state = comp_op instanceof DblLessThanOp;
      final CustomCtrl ctrl = new CustomCtrl(initial_state, Arrays.asList(comp_op.getN()));
      load(ctrl, negated, time_delay);
    }

    public LogicOutPin save()
    {
      // Use a sorted map (supplied by Tree map) to return
      // a mapping of times to their correct states.
      // I can then use this mapping to massage the values.
      final Map<UnitDouble, Boolean> timeMap = new TreeMap<UnitDouble, Boolean>();
      // The TreeMap sorts entries by time, so rows may be typed in any order. A repeated time
      // keeps the later row's state.
      for (int i = 0; i < d_table.getRowCount(); i++)
      {
        final Double dbl = (Double)d_table.getValueAt(i, 0);
        final String state = (String)d_table.getValueAt(i, 1);
        // Rows missing either cell are skipped.
        if (dbl == null || state == null) continue;
        final boolean flag = state == ACTIVATE;
        timeMap.put(new UnitDouble(dbl, d_us.getTimeUnit()), flag);
      }
      // With no complete rows there is no time term.
      if (timeMap.isEmpty()) return null;

      Iterator<Map.Entry<UnitDouble, Boolean>> entryIt = timeMap.entrySet().iterator();
      // Drops each entry whose state equals the previous kept one. For example, 10 Activate, 20
      // Activate, 30 Deactivate keeps only 10 and 30, so every remaining trip is a real toggle.
      boolean curState = entryIt.next().getValue();
      // Filter out consecutive repeats of the same state:
      while(entryIt.hasNext())
      {
        Map.Entry<UnitDouble, Boolean> entry = entryIt.next();
        if (entry.getValue().booleanValue() == curState)
        {
          entryIt.remove();
        }
        else
        {
          curState = entry.getValue();
        }
      }
      // The initial state is the opposite of the first kept state, so the first trip switches into
      // it. Keeping 10 Activate and 30 Deactivate gives initial false with trips {10, 30}, which
      // load shows as the same two rows.
      boolean initial_state = !timeMap.values().iterator().next().booleanValue();
      final CustomCtrl ctrl = new CustomCtrl(initial_state, timeMap.keySet());
      final Clock clk = Clock.INSTANCE;
      // Driving the control from the clock lets loadInput recognise it as a time schedule on
      // reload.
      ctrl.getInputPin().connect((IOutPin)clk.getOutputPins().get(0));
      return (LogicOutPin)ctrl.getOutputPins().get(0);
    }
  }
}
