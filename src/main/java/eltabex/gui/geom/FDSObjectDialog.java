/*
 * Builds and runs a Swing dialog that adds or edits a selection of FDS geometry objects. It has a
 * tabbed form: description, group, color and option checkboxes, coordinate fields and per-face
 * surface combos on one tab, and activation events on the other. The constructor wraps the passed
 * objects and decides whether every object is unaligned (wall) or every object is aligned (block).
 * It then lays out the matching coordinate fields and calls loadValues to fill the widgets.
 * validateData checks min/max pairs before saveValues writes the widgets back through
 * FDSDialogsUtil, with mediator updates paused around the writes. The nested Field classes adapt
 * wall and block coordinates to those generic load/save helpers, and CoordsFocusTP fixes the tab
 * order of the coordinate fields.
 */
package eltabex.gui.geom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.AAlignedFDSObject;
import eltabex.domain.geom.AUnalignedFDSObject;
import eltabex.domain.geom.AbstractFDSObject;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.geom.IFace;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ActivationPanel;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiSeparator;
import melvotra.gui.guiTextField;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;
import melvotra.util.CollectionMetrics;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

/**
 * Lays out fields in the constructor and fills them from the selection in loadValues; callers run
 * validateData and then saveValues. The behaviour depends on d_type (ADD or EDIT) and on the
 * d_allWalls/d_allBlocks flags, which are computed once and never recomputed.
 */
public class FDSObjectDialog
  extends guiDialog
{
  /**
   * Taken from the running application in the constructor, not from the constructor's mediator
   * argument. It supplies the obstruction tree, the surface manager, the default surface and the
   * pause/resume of updates.
   */
  private final PyroMod                   d_mediator;
  /**
   * The selection as passed in. It is used for name loading, title choice and bounds, where the
   * top-level objects matter.
   */
  private final Collection<? extends FDSObject> d_shallowObjs;
  /**
   * FDSObjectCollection view of the same selection. It is used for type metrics, validation,
   * option loading and per-face surface lookup.
   */
  private final FDSObjectCollection<FDSObject> d_objs;
  /**
   * Group preselected in the group combo by loadValues.
   */
  private final FDSComposite              d_parent;
  private final FDSCompositeComboBox      d_group;
  private final guiTextField              d_desc;
  private final guiDoubleField            d_minX;
  private final guiDoubleField            d_minY;
  private final guiDoubleField            d_minZ;
  private final guiDoubleField            d_maxX;
  private final guiDoubleField            d_maxY;
  private final guiDoubleField            d_maxZ;
  /**
   * The seven wall fields (points A and B, bottom, top, thickness) are created only when
   * d_allWalls is true. Otherwise they stay null, so any code that touches them must be guarded by
   * d_allWalls or by a null check.
   */
  private guiDoubleField            d_ptAX;
  private guiDoubleField            d_ptAY;
  private guiDoubleField            d_ptBX;
  private guiDoubleField            d_ptBY;
  private guiDoubleField            d_bottomZ;
  private guiDoubleField            d_topZ;
  private guiDoubleField            d_thickness;
  /**
   * Surface used for every face when "Single" is chosen; d_faces holds one combo per face, indexed
   * by X_MIN..Z_MAX.
   */
  private final SurfaceComboBox           d_allFaces;
  private final SurfaceComboBox[]         d_faces;
  private final guiRadioButton            d_allSame;
  private final guiRadioButton            d_eachFace;
  private final ColorButton               d_cbColor = new ColorButton();
  private final guiMultiStateCheckBox     d_cbSpecifyColor =
    new guiMultiStateCheckBox( Intl.__("Specify Color"), false );
  private final guiMultiStateCheckBox     d_cbSmooth =
    new guiMultiStateCheckBox( Intl.__("Smooth"), true );
  private final guiMultiStateCheckBox     d_cbThicken =
    new guiMultiStateCheckBox( Intl.__("Thicken"), false );
  private final guiMultiStateCheckBox     d_cbPermitHoles =
    new guiMultiStateCheckBox( Intl.__("Permit Holes"), true );
  private final guiPanel                  d_obstPanel;
  private final TexOriginPanel            d_texOriginPanel;
  private final ActivationPanel           d_eventPanel;
  /**
   * Shown only while Smooth is checked and a selected surface has a layered description flagged to
   * burn away (see updateWarningVis).
   */
  private final MultiLineLabel            d_smoothBurnAwayWarning;
  
  private static final String   REMOVE = Intl.__("Remove");
  private static final String   CREATE = Intl.__("Create");
  
  /**
   * Values for d_type; they choose editable group, saving of the name and whether saveValues adds
   * a new object.
   */
  public static final int ADD = 0;
  public static final int EDIT = 1;
  
  private int                   d_type;
  
  /**
   * Face indices into d_faces, in the order the face labels are filled. MinMaxField and
   * Point2dField reuse X_MIN and X_MAX to mean the min/start point and the max/end point. ALL
   * equals the number of faces.
   */
  private static final int X_MIN = 0;
  private static final int X_MAX = 1;
  private static final int Y_MIN = 2;
  private static final int Y_MAX = 3;
  private static final int Z_MIN = 4;
  private static final int Z_MAX = 5;
  private static final int ALL = 6;
  private static final int[] FACES = new int[] { X_MIN, 
                                                 X_MAX, 
                                                 Y_MIN, 
                                                 Y_MAX, 
                                                 Z_MIN, 
                                                 Z_MAX,  
                                                 ALL };  
  
  /**
   * Set in the constructor. Both are false for an empty selection or for a mix of aligned and
   * unaligned objects, and in that case no coordinate checks or saves happen.
   */
  private boolean               d_allWalls; 
  private boolean               d_allBlocks;
  
  /**
   * The type argument is ADD or EDIT. The collection may hold a single object, several objects or
   * a composite, and the title set by loadValues reflects which.
   */
  public FDSObjectDialog( JFrame owner, 
                          PyroMod mediator, 
                          Collection<? extends FDSObject> objs, 
                          FDSComposite parent, 
                          int type )
  {
    super( owner, null, 9 );
    d_shallowObjs = objs;
    // The second constructor argument is true, and d_objs is later iterated both shallowly and
    // deeply (deepIterator).
    d_objs = new FDSObjectCollection<FDSObject>( d_shallowObjs, true, FDSObject.class );
    d_parent = parent;
    d_type = type;
    d_mediator = ( (EltaBex)Application.getApp() ).getMediator();

    d_smoothBurnAwayWarning = 
       new MultiLineLabel( Intl.__("FDS does not allow smoothed obstructions to burn away.  Uncheck \"Smooth\" or change the surface to fix.") );
    d_smoothBurnAwayWarning.setForeground( Color.RED );
    
    // Column count shared by every coordinate field so the grid lines up.
    int textWidth = 8;

    d_group = new FDSCompositeComboBox( d_mediator.getObstructions() );
    d_desc = new guiTextField();

    // Defaults describe the box (0,0,0)–(1,1,1). In ADD mode loadValues loads min/max only for
    // EDIT, so a new block keeps these values unless the user types others.
    d_minX = new guiDoubleField( 0.0 );
    d_minY = new guiDoubleField( 0.0 );
    d_minZ = new guiDoubleField( 0.0 );
    d_maxX = new guiDoubleField( 1.0 );
    d_maxY = new guiDoubleField( 1.0 );
    d_maxZ = new guiDoubleField( 1.0 );

    d_minX.setColumns( textWidth );
    d_minY.setColumns( textWidth );
    d_minZ.setColumns( textWidth );
    d_maxX.setColumns( textWidth );
    d_maxY.setColumns( textWidth );
    d_maxZ.setColumns( textWidth );

    d_allSame = new guiRadioButton( Intl.__("Single"), true );
    d_eachFace = new guiRadioButton( Intl.__("Multiple") );

    // Seven combos in total: one for all faces and six per-face ones. Each is built from the same
    // surface manager and the mediator's default surface.
    d_allFaces = createSurfCombo( d_mediator.getSurfaceMgr() );
    d_faces = new SurfaceComboBox[ 6 ];
    for( int i=0; i<d_faces.length; i++ )
    {
      d_faces[i] = createSurfCombo( d_mediator.getSurfaceMgr() );
    }
    

    // Groups the two radio buttons so exactly one of Single and Multiple stays selected.
    ButtonGroup surfOrFace = new ButtonGroup();
    surfOrFace.add( d_allSame );
    surfOrFace.add( d_eachFace );

    guiLabel groupLabel = new guiLabel( Intl.__("Group") + ":" );
    guiLabel descLabel = new guiLabel( Intl.__("Description") + ":" );
    
    JLabel minXLabel = new JLabel( Intl.__("Min X") + ":" );
    JLabel minYLabel = new JLabel( Intl.__("Min Y") + ":" );
    guiLabel minZLabel = new guiLabel( Intl.__("Min Z") + ":" );
    JLabel maxXLabel = new JLabel( Intl.__("Max X") + ":" );
    guiLabel maxYLabel = new guiLabel( Intl.__("Max Y") + ":" );
    guiLabel maxZLabel = new guiLabel( Intl.__("Max Z") + ":" );

    d_texOriginPanel = new TexOriginPanel();
    
    LinkStatus.link( d_cbSpecifyColor, new Component[] { d_cbColor } );

    guiPanel obstPanel = new guiPanel(  );

    obstPanel.setLayout( new GridBagLayout() );

    // Running grid row in descPanel; each add that uses y++ moves to the next row.
    int y = 0;

    guiPanel descPanel = new guiPanel( new GridBagLayout() );
    GridBagUtil.add( descPanel, descLabel, 0, y, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
    GridBagUtil.add( descPanel, d_desc, 1, y++, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL,
                     1.0, 1.0 );

    GridBagUtil.add( descPanel, groupLabel, 0, y, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
    GridBagUtil.add( descPanel, d_group, 1, y++, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 1.0, 1.0 );

    GridBagUtil.add( descPanel, d_cbSpecifyColor, 0, y, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

    GridBagUtil.add( descPanel, d_cbColor, 1, y++, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
    
    // Description (row 0), group (row 1) and color (row 2) are in place, so the extras start at
    // row 3. The returned row is the next free one (6 with the base implementation).
    y = addExtraOptionsComponents( descPanel, y );

    guiPanel coordsPanel = new guiPanel( new GridBagLayout() );
    // The custom policy (CoordsFocusTP) orders tabbing through the coordinate fields; making the
    // panel a policy provider makes Swing use it inside this panel.
    coordsPanel.setFocusTraversalPolicy( new CoordsFocusTP() );
    coordsPanel.setFocusTraversalPolicyProvider( true );
    // determine if all objects are walls or blocks
    final CollectionMetrics metrics = new CollectionMetrics(d_objs);
    // The isEmpty guard keeps both flags false for an empty selection, so no type-specific fields
    // are built or cast later.
    d_allWalls = !d_objs.isEmpty() && metrics.isExclusive( AUnalignedFDSObject.class );
    d_allBlocks = !d_objs.isEmpty() && metrics.isExclusive( AAlignedFDSObject.class );
    
    // populate coordsPanel with fields based on the types of the selected objs
    y = 0;
    // when only wall objects are selected, add the Wall-specific fields
    if(d_allWalls)
    {
      // start point (x,y)
      d_ptAX = new guiDoubleField();
      // Every wall field may be left empty. areExtentsValid treats an empty bound as inheriting
      // each object's own value.
      d_ptAX.setEmptyAllowed(true);
      d_ptAY = new guiDoubleField();
      d_ptAY.setEmptyAllowed(true);
      
      // end point (x,y)
      d_ptBX = new guiDoubleField();
      d_ptBX.setEmptyAllowed( true );
      d_ptBY = new guiDoubleField();
      d_ptBY.setEmptyAllowed( true );
      
      // bottom, top, thickness
      d_bottomZ = new guiDoubleField();
      d_bottomZ.setEmptyAllowed( true );
      d_topZ = new guiDoubleField();
      d_topZ.setEmptyAllowed( true );
      d_thickness = new guiDoubleField();
      d_thickness.setEmptyAllowed( true );
      
      // set the text fields to the width we want
      d_ptAX.setColumns( textWidth );
      d_ptAY.setColumns( textWidth );
      d_ptBX.setColumns( textWidth );
      d_ptBY.setColumns( textWidth );
      d_bottomZ.setColumns( textWidth );
      d_topZ.setColumns( textWidth );
      d_thickness.setColumns( textWidth );
      
      // Each point gets its own left-aligned row of x and y fields with 6-pixel horizontal gaps.
      guiPanel ptAPanel = new guiPanel(new FlowLayout( FlowLayout.LEFT , 6 , 0));
      ptAPanel.add( new JLabel( "x:" ) );
      ptAPanel.add(d_ptAX);
      ptAPanel.add( new JLabel( "y:" ) );
      ptAPanel.add(d_ptAY);
      
      guiPanel ptBPanel = new guiPanel(new FlowLayout( FlowLayout.LEFT , 6 , 0));
      ptBPanel.add( new JLabel( "x:" ) );
      ptBPanel.add(d_ptBX );
      ptBPanel.add( new JLabel( "y:" ) );
      ptBPanel.add(d_ptBY);
      
      // Pre-increment puts the wall rows at 1 to 5 (Point A, Point B, Bottom Z, Top Z, Thickness),
      // leaving row 0 unused.
      GridBagUtil.add( coordsPanel, new JLabel( Intl.__("Point A") + ":" ), 0, ++y, 1, 1, 0, 0, 6, 0,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      GridBagUtil.add( coordsPanel, ptAPanel, 1, y, 5, 1, 0, 0, 6, 0, 
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );

      GridBagUtil.add( coordsPanel, new JLabel( Intl.__("Point B") + ":" ), 0, ++y, 1, 1, 0, 0, 12, 0,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      GridBagUtil.add( coordsPanel, ptBPanel, 1, y, 5, 1, 0, 0, 12, 0, 
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      
      GridBagUtil.add( coordsPanel, new JLabel( Intl.__("Bottom Z") + ":" ), 0, ++y, 1, 1, 0, 0, 6, 6,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      GridBagUtil.add( coordsPanel, d_bottomZ, 1, y, 1, 1, 0, 6, 6, 0,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      
      GridBagUtil.add( coordsPanel, new JLabel( Intl.__("Top Z") + ":" ), 0, ++y, 1, 1, 0, 0, 12, 6,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      GridBagUtil.add( coordsPanel, d_topZ, 1, y, 1, 1, 0, 6, 12, 0,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      
      GridBagUtil.add( coordsPanel, new JLabel( Intl.__("Thickness") + ":" ), 0, ++y, 1, 1, 0, 0, 12, 12,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      GridBagUtil.add( coordsPanel, d_thickness, 1, y, 1, 1, 0, 6, 12, 0,
                       GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
      
      // With walls y ends at 6, so the bounding box title goes to row 6 and the min/max rows to 7
      // and 8. Without walls they land at rows 0, 1 and 2.
      y++;
    }
    
    // when editing aligned objects, the min/max fields may be left empty
    if( d_type == 1 && d_allBlocks ) 
    {
      // set min and max fields that are always present to be nullable
      d_minX.setEmptyAllowed( true );
      // Reached only for EDIT (type 1) with an all-block selection. A blank min/max field then
      // passes validation through the inherit-from-object branch of areExtentsValid.
      d_maxX.setEmptyAllowed( true );
      d_minY.setEmptyAllowed( true );
      d_maxY.setEmptyAllowed( true );
      d_minZ.setEmptyAllowed( true );
      d_maxZ.setEmptyAllowed( true );
    }
    
    Unit lengthUnit = ( (EltaBex)Application.getApp() ).getUnitSystem().getLengthUnit();
    // The title spans all six grid columns and shows the current length unit in parentheses, the
    // unit in which every coordinate field is read and written.
    GridBagUtil.add( coordsPanel, new TitleSeparator( Intl.__("Bounding Box") + " (" + lengthUnit + ")" ),0, y++, 6, 1, 0, 0, 12, 6 );

    GridBagUtil.add( coordsPanel, minXLabel, 0, y, 1, 1, 0, 0, 6, 0, 
                     GridBagConstraints.NONE,
                     0.5, 0.5, GridBagConstraints.WEST );
    GridBagUtil.add( coordsPanel, d_minX, 1, y, 1, 1, 0, 0, 6, 0, 
                     GridBagConstraints.NONE, 0.5, 0.5, GridBagConstraints.WEST );

    GridBagUtil.add( coordsPanel, minYLabel, 2, y, 1, 1, 0, 0, 6, 0, 
                     GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
    GridBagUtil.add( coordsPanel, d_minY, 3, y, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

    GridBagUtil.add( coordsPanel, minZLabel, 4, y, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
    GridBagUtil.add( coordsPanel, d_minZ, 5, y++, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );

    GridBagUtil.addGlue( coordsPanel );

    GridBagUtil.add( coordsPanel, maxXLabel, 0, y, 1, 1, 0, 0, 6, 12, 
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
    GridBagUtil.add( coordsPanel, d_maxX, 1, y, 1, 1, 0, 0, 6, 12, 
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );

    GridBagUtil.add( coordsPanel, maxYLabel, 2, y, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
    GridBagUtil.add( coordsPanel, d_maxY, 3, y, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );

    GridBagUtil.add( coordsPanel, maxZLabel, 4, y, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.NONE, 1.0, 1.0, GridBagConstraints.WEST );
    GridBagUtil.add( coordsPanel, d_maxZ, 5, y, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 1.0, 1.0 );

    GridBagUtil.addGlue( coordsPanel );
    
    // Descriptive options go in row 0 and coordinates in row 1 of obstPanel; addMaterialComponents
    // is told to start at row 2.
    GridBagUtil.add( obstPanel, descPanel, 0, 0, 2, 1, 0, 0, 12, 0, GridBagConstraints.BOTH, 1, 0 );
    GridBagUtil.add( obstPanel, coordsPanel, 0, 1, 2, 1, 0, 0, 12, 0, GridBagConstraints.BOTH, 1, 0 );

    // Must run after d_allWalls and d_allBlocks are set, because the face labels depend on them.
    addMaterialComponents( obstPanel, 2 );

    // Created before loadValues, which loads the selection's input pins into it.
    d_eventPanel = new ActivationPanel( d_mediator );

    d_obstPanel = obstPanel;
    d_obstPanel.setBorder( new EmptyBorder( 12, 12, 12, 12 ) );

    GridBagUtil.addGlue( d_obstPanel );

    // Two tabs: the specification panel built above and the activation-events panel.
    guiPanel dialogPane = getDialogPane();
    dialogPane.setLayout( new GridBagLayout() );

    JTabbedPane tabs = new JTabbedPane();

    tabs.add( Intl.__("Specification"), d_obstPanel );
    tabs.add( Intl.__("Activation Events"), d_eventPanel );
    dialogPane.add( tabs );
    
    GridBagUtil.addGlue( dialogPane );

    // Runs only after all widgets and the wall/block flags exist, because it writes to them and
    // branches on them.
    loadValues( d_shallowObjs, d_objs );

    // Each time the dialog window gains focus, the cursor goes to the description field.
    addWindowFocusListener( new WindowFocusListener()
    {
      public void windowGainedFocus(WindowEvent e)
      {
        d_desc.requestFocusInWindow();
      }

      public void windowLostFocus(WindowEvent e)
      {
      }
    } );

    // Size to the filled contents first, then forbid shrinking below that packed size.
    pack();
    
    setMinimumSize( getPreferredSize() );
    
    // Sets the initial warning state from the loaded values, because the listeners below are
    // registered only afterwards.
    updateWarningVis();
    
    // One shared listener re-evaluates the warning whenever Smooth, the Single/Multiple choice or
    // any surface combo changes.
    ItemListener il = new ItemListener()
    {
      public void itemStateChanged( ItemEvent e )
      {
        updateWarningVis();
      }
    };
    
    d_cbSmooth.addItemListener( il );
    d_allSame.addItemListener( il );
    d_eachFace.addItemListener( il );
    d_allFaces.addItemListener( il );
    for( SurfaceComboBox s : d_faces )
    {
      s.addItemListener( il );
    }
  }
  
  /**
   * Visibility equals Smooth checked AND a burn-away surface selected. For example, Smooth on and
   * a non-layered surface keeps the warning hidden.
   */
  private void updateWarningVis()
  {
    d_smoothBurnAwayWarning.setVisible( d_cbSmooth.isSelected() && isBurnAway() );
  }
  
  /**
   * Protected, so subclasses can change what counts as burning away.
   */
  protected boolean isBurnAway()
  {
    // In Single mode only the all-faces combo counts. In Multiple mode any one of the six face
    // combos suffices: a single burn-away face among six makes the result true.
    if( d_allSame.isSelected() )
    {
      return isBurnAway( d_allFaces );
    }
    else
    {
      for( SurfaceComboBox face : d_faces )
      {
        if( isBurnAway( face ) )
        {
          return true;
        }
      }
      return false;
    }
  }
  
  /**
   * A null selection or a surface whose description is not a LayeredSurfDesc counts as not burning
   * away; otherwise the layered description's d_burnAway flag decides.
   */
  private boolean isBurnAway( SurfaceComboBox face )
  {
    Surface s = face.getSelectedItem();
    if( s == null || !(s.getSurfDesc() instanceof LayeredSurfDesc) )
    {
      return false;
    }
    else
    {
      return ((LayeredSurfDesc)s.getSurfDesc()).d_burnAway;  
    }
  }
  
  /**
   * Runs the base dialog's validation first and stops if that fails. It then checks extent pairs
   * only for an all-block or all-wall selection; mixed or empty selections pass here. The first
   * failing pair stops validation after a message is shown and focus is moved.
   */
  public boolean validateData()
  {
    if( !super.validateData() )
    {
      return false;
    }
      
    Unit lengthUnit = ( (EltaBex)Application.getApp() ).getUnitSystem().getLengthUnit();
    
    // make sure min is less than max for all fields
    if( d_allBlocks )
    {
      // The arrays are sized once from d_objs and refilled for each axis: X, then Y, then Z. The
      // cast holds because d_allBlocks means the collection is exclusively AAlignedFDSObject.
      UnitDouble[] mins = new UnitDouble[ d_objs.size() ];
      UnitDouble[] maxs = new UnitDouble[ d_objs.size() ];
      
      // min x, max x
      int i = 0;
      for( FDSObject obj : d_objs )
      {
        AAlignedFDSObject obs = (AAlignedFDSObject)obj;
        mins[i] = obs.getMinPoint().xu();
        maxs[i] = obs.getMaxPoint().xu();
        i++;
      }
      // X is checked before Y and Z, so only the first bad axis is reported.
      if( !areExtentsValid( d_minX, d_maxX, Intl.__("Min X"), Intl.__("Max X"), mins, maxs ) )
      {
        return false;
      }
      
      // min y, max y
      i = 0;
      // Resets the index so the same arrays are overwritten with the Y extents of each object.
      for( FDSObject obj : d_objs )
      {
        AAlignedFDSObject obs = (AAlignedFDSObject)obj;
        mins[i] = obs.getMinPoint().yu();
        maxs[i] = obs.getMaxPoint().yu();
        i++;
      }
      if( !areExtentsValid( d_minY, d_maxY, Intl.__("Min Y"), Intl.__("Max Y"), mins, maxs ) )
      {
        return false;
      }
      
      // min z, max z
      i = 0;
      for( FDSObject obj : d_objs )
      {
        AAlignedFDSObject obs = (AAlignedFDSObject)obj;
        mins[i] = obs.getMinPoint().zu();
        maxs[i] = obs.getMaxPoint().zu();
        i++;
      }
      if( !areExtentsValid( d_minZ, d_maxZ, Intl.__("Min Z"), Intl.__("Max Z"), mins, maxs ) )
      {
        return false;
      }
    }
    else if( d_allWalls )
    {
      // bottom Z, top Z
      UnitDouble[] mins = new UnitDouble[ d_objs.size() ];
      // For walls only the vertical range is checked, against each wall's own bottom and top.
      UnitDouble[] maxs = new UnitDouble[ d_objs.size() ];
      
      int i = 0;
      for( FDSObject obj : d_objs )
      {
        AUnalignedFDSObject obs = (AUnalignedFDSObject)obj;
        mins[i] = obs.getBottom();
        maxs[i] = obs.getTop();
        i++;
      }
      // Points and thickness are not range-checked here.
      if( !areExtentsValid( d_bottomZ, d_topZ, Intl.__("Bottom Z"), Intl.__("Top Z"), mins, maxs ) )
      {
        return false;
      }   
    }

    return true;
  }
  
  /**
   * Compares one min/max field pair against each other or, when one side is blank, against every
   * object's own opposite bound converted to the current length unit. Both blank means the pair is
   * valid.
   */
  private boolean areExtentsValid( guiDoubleField min, guiDoubleField max, String minName, String maxName, UnitDouble[] mins, UnitDouble[] maxs )
  {
    // if both values are empty, send it off to the next phase of validation
    if( min.isEmpty() && max.isEmpty() )
      return true;

    // if one of the values are empty, that value will be inherited from the
    // object(s); first get the value used to compare against (min or max) and
    // then loop through each object's applicable value and compare those from
    // each object to min or max
    Unit lengthUnit = ( (EltaBex)Application.getApp() ).getUnitSystem().getLengthUnit();
    // Exactly one field is blank here; the blank side keeps each object's own value.
    if( min.isEmpty() || max.isEmpty() )
    {
      // Example: min typed as 2.0 with max blank, and one object's max is 1.5, gives 2.0 > 1.5, so
      // validation fails and focus moves to the min field.
      if( max.isEmpty() )
      {
        double minValue = min.getValue();
        for ( UnitDouble m : maxs )
        {
          if( minValue > m.getValue( lengthUnit ) )
          {
            min.requestFocus();
            showMessageBox( minName + Intl.__("must be less than or equal to the ") + maxName + Intl.__("of every object.") );
            return false;
          }
        }
      }
      else
      {
        // Mirror case: a typed max of 1.0 fails if any object's min exceeds 1.0.
        double maxValue = max.getValue();
        for ( UnitDouble m : mins )
        {
          if( m.getValue( lengthUnit ) > maxValue )
          {
            max.requestFocus();
            showMessageBox( maxName + Intl.__("must be greater than or equal to the ") + minName + Intl.__("of every object.") );
            return false;
          }
        }
      }
    }
    // both values are non-empty, so be sure that min <= max
    else
    {
      // Both filled: equal values are accepted (min 2, max 2), while min 3 with max 2 fails.
      if( min.getValue() > max.getValue() )
      {
        min.requestFocus();
        showMessageBox( minName + Intl.__("must be less than or equal to ") + maxName + Intl.__(".") );
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Protected hook that adds the option widgets to descPanel starting at row y and returns the
   * next free row. An override must keep that contract because the caller carries on from the
   * returned row.
   */
  protected int addExtraOptionsComponents( guiPanel descPanel, int y )
  {
    guiPanel extrasPanel = new guiPanel( new GridBagLayout() );
    // Smooth, Thicken and Permit Holes share one row with equal weights of one third each.
    GridBagUtil.add( extrasPanel, d_cbSmooth, 0, 0, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.HORIZONTAL, .3333, 0 );
    GridBagUtil.add( extrasPanel, d_cbThicken, 1, 0, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.HORIZONTAL, .3333, 0 );
    GridBagUtil.add( extrasPanel, d_cbPermitHoles, 2, 0, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.HORIZONTAL, .3333, 0 );
    
    // The extras row spans three columns so it stays under both the label and the field columns.
    GridBagUtil.add( descPanel, extrasPanel, 0, y++, 3, 1, 0, 0, 0, 0, GridBagConstraints.WEST, 1.0, 0 );
    
    // The warning gets its own full-width row directly under the Smooth checkbox row; its
    // visibility is toggled later.
    GridBagUtil.add( descPanel, d_smoothBurnAwayWarning, 0, y++, 3, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0 );
    
    // The texture-origin panel takes the last row added here.
    GridBagUtil.add( descPanel, d_texOriginPanel, 0, y++, 10, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 1.0, 1.0, GridBagConstraints.WEST );
    return y;
  }

  /**
   * Builds the surface section: a Single row with one combo and a Multiple block of six face
   * combos in a 2×3 grid. The radio buttons are linked so each governs its own widgets.
   */
  protected int addMaterialComponents( guiPanel obstPanel, int y )
  {
    // Face labels start as axis names. For an all-wall or all-block selection they are replaced by
    // the first object's face names.
    guiPanel surfPanel = new guiPanel( new GridBagLayout() );
    
    // create label names for the coordinate extents differently if we are adding
    // walls vs blocks
    guiLabel minXLabel = new guiLabel(Intl.__("Min X")+":");
    guiLabel maxXLabel = new guiLabel(Intl.__("Max X")+":");
    guiLabel minYLabel = new guiLabel(Intl.__("Min Y")+":");
    guiLabel maxYLabel = new guiLabel(Intl.__("Max Y")+":");
    guiLabel minZLabel = new guiLabel(Intl.__("Min Z")+":");
    guiLabel maxZLabel = new guiLabel(Intl.__("Max Z")+":");
    // Requires the first object's face iterator to yield at least six faces. Their names go in
    // order to the min X, max X, min Y, max Y, min Z and max Z labels, matching the d_faces
    // indices.
    if( d_allWalls || d_allBlocks )
    {
      // use the face names of the first object
      Iterator i = ((AbstractFDSObject)d_objs.iterator().next()).getFaceIterator();
      minXLabel.setText( ((IFace)i.next()).getName() + ":" );
      maxXLabel.setText( ((IFace)i.next()).getName() + ":" );
      minYLabel.setText( ((IFace)i.next()).getName() + ":" );
      maxYLabel.setText( ((IFace)i.next()).getName() + ":" );
      minZLabel.setText( ((IFace)i.next()).getName() + ":" );
      maxZLabel.setText( ((IFace)i.next()).getName() + ":" );
    }
    
    guiSeparator separator = new guiSeparator();
    guiLabel surfPropsLabel = new guiLabel( Intl.__("Surface Properties") );

    // Each radio button is linked to the widgets it controls: Single to the all-faces combo,
    // Multiple to the six labels and face combos.
    LinkStatus.link( d_allSame, new Component[] { d_allFaces } );
    LinkStatus.link( d_eachFace, new Component[] { minXLabel, maxXLabel,
                                                   minYLabel, maxYLabel,
                                                   minZLabel, maxZLabel,
                                                   d_faces[ X_MIN ],
                                                   d_faces[ X_MAX ],
                                                   d_faces[ Y_MIN ],
                                                   d_faces[ Y_MAX ],
                                                   d_faces[ Z_MIN ], 
                                                   d_faces[ Z_MAX ] } );

    // Single sits in grid row 1; the Multiple rows use 4 to 6, with min faces in columns 1–2 and
    // max faces in columns 3–4.
    GridBagUtil.add( surfPanel, d_allSame, 0, 1, 1, 1, 0, 0, 6, 12 );
    GridBagUtil.add( surfPanel, d_allFaces, 2, 1, 1, 1, 0, 0, 6, 12,
                     GridBagConstraints.NONE, 0, 0 );


    GridBagUtil.add( surfPanel, d_eachFace, 0, 4, 1, 1, 0, 0, 6, 12 );
    GridBagUtil.add( surfPanel, minXLabel, 1, 4, 1, 1,
                     3, 0, 6, 12 );
    GridBagUtil.add( surfPanel, d_faces[ X_MIN ], 2, 4, 1, 1, 0, 0, 6, 12 );
    GridBagUtil.add( surfPanel, maxXLabel, 3, 4, 1, 1, 
                     3, 0, 6, 12 );
    GridBagUtil.add( surfPanel, d_faces[ X_MAX ], 4, 4, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 0, 0 );
    GridBagUtil.add( surfPanel, minYLabel, 1, 5, 1, 1, 
                     3, 0, 6, 12 );
    GridBagUtil.add( surfPanel, d_faces[ Y_MIN ], 2, 5, 1, 1, 0, 0, 6, 12 );
    GridBagUtil.add( surfPanel, maxYLabel, 3, 5, 1, 1, 
                     3, 0, 6, 12 );
    GridBagUtil.add( surfPanel, d_faces[ Y_MAX ], 4, 5, 1, 1, 0, 0, 6, 0,
                     GridBagConstraints.NONE, 0, 0 );
    GridBagUtil.add( surfPanel, minZLabel, 1, 6, 1, 1, 
                     3, 0, 0, 12 );
    GridBagUtil.add( surfPanel, d_faces[ Z_MIN ], 2, 6, 1, 1, 0, 0, 0, 12 );
    GridBagUtil.add( surfPanel, maxZLabel, 3, 6, 1, 1, 
                     3, 0, 0, 12 );
    GridBagUtil.add( surfPanel, d_faces[ Z_MAX ], 4, 6, 1, 1, 0, 0, 0, 0,
                     GridBagConstraints.NONE, 1.0, 1.0 );

    // Header and separator use row y and the surface panel row y+1.
    GridBagUtil.add( obstPanel, surfPropsLabel, 0, y, 1, 1, 0, 0, 12, 0 );
    GridBagUtil.add( obstPanel, separator, 1, y, 1, 1, 8, 0, 12, 0 );
    y++;
    GridBagUtil.add( obstPanel, surfPanel, 0, y, 2, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1, 0 );

    return 2;
  }  
  
  /**
   * Fills every widget from the selection. A null or empty selection returns at once and leaves
   * the constructor defaults. Order matters: invalid surfaces are stripped and the combo filter is
   * installed before any surface is selected.
   */
  private void loadValues( Collection<? extends FDSObject> objs, 
                           FDSObjectCollection<FDSObject> obstructions )
  {
    if( objs == null || objs.isEmpty() )
    {
      return;
    }

    // The group can be changed only when adding; in EDIT mode it is shown but disabled.
    d_group.setSelectedComposite( d_parent );

    if( d_type == EDIT )
    {
      d_group.setEnabled( false );
    }
    else
    {
      d_group.setEnabled( true );
    }

    // ensure that all surfaces are allowable by the surface manager
    final Set s_allowableSurfs = new theHashSet(new PtrHasher());
    // The allowed set is every surface the manager holds, hashed with PtrHasher.
    s_allowableSurfs.addAll( d_mediator.getSurfaceMgr().toCollection() );
    
    // Each selected object drops surfaces outside the allowed set, so the surface loading below
    // sees only surfaces the combos can show.
    for( FDSObject obj : objs )
    {
      obj.removeInvalidSurfs( s_allowableSurfs );
    }
    
    // create and apply a filter that filters out surfs like the one above that
    // aren't allowable
    IObjectFilter filter = new IObjectFilter<Surface>()
    {
      // The filter hides from all seven combos any surface not in the allowed set.
      @Override
      public boolean shouldFilter( Surface o )
      {
        return !s_allowableSurfs.contains(o);
      }
    };
    
    d_allFaces.setFilter( filter );
    for( SurfaceComboBox d_face : d_faces )
    {
      d_face.setFilter( filter );
    }

    // load state from selected objects
    FDSDialogsUtil.loadName( objs, d_desc );
    // The option checkboxes, color and texture origin load from the wrapped collection; the name
    // loads from the raw selection.
    FDSDialogsUtil.loadIsSmoothed( obstructions, d_cbSmooth );
    FDSDialogsUtil.loadIsThickened( obstructions, d_cbThicken );
    FDSDialogsUtil.loadPermitsHoles( obstructions, d_cbPermitHoles );
    FDSDialogsUtil.loadColor( obstructions, d_cbSpecifyColor, d_cbColor );
    
    FDSDialogsUtil.loadTextureOrigin( obstructions, d_texOriginPanel);
    
    // Coordinates are loaded only when editing; in ADD mode the fields keep their constructor
    // defaults.
    if(d_type==EDIT)
    {
      // Used only by the bounds display below, which converts the box corners into this unit.
      Unit lengthUnit = ( (EltaBex)Application.getApp() ).getUnitSystem().getLengthUnit();
      if( d_allWalls )
      {
        // DoubleField types 0, 1 and 2 map thickness, bottom and top. Point2dField X_MIN and X_MAX
        // map start and end points into the A and B fields.
        FilteredCollection<AUnalignedFDSObject> coll = new FilteredCollection<AUnalignedFDSObject>(obstructions, AUnalignedFDSObject.class);
        FDSDialogsUtil.loadDouble( coll, new DoubleField(0), d_thickness );
        FDSDialogsUtil.loadDouble( coll, new DoubleField(1), d_bottomZ );
        FDSDialogsUtil.loadDouble( coll, new DoubleField(2), d_topZ );
        FDSDialogsUtil.loadDoubles( coll, new Point2dField(X_MIN), d_ptAX, d_ptAY );
        FDSDialogsUtil.loadDoubles( coll, new Point2dField(X_MAX), d_ptBX, d_ptBY );
      }
      // if all objects are aligned, load the min and max fields from them
      if( d_allBlocks )
      {
        // Each MinMaxField fills three fields (x, y, z) from the block's min or max corner.
        FilteredCollection<AAlignedFDSObject> coll = new FilteredCollection<AAlignedFDSObject>(obstructions, AAlignedFDSObject.class);
        FDSDialogsUtil.loadDoubles( coll, new MinMaxField(X_MIN), d_minX, d_minY, d_minZ );
        FDSDialogsUtil.loadDoubles( coll, new MinMaxField(X_MAX), d_maxX, d_maxY, d_maxZ );
      }
      else
      {
        // disable editing
        boolean editable = false;
        // Any selection that is not all blocks, walls included, shows min/max as read-only.
        d_minX.setEditable(editable);
        d_minY.setEditable(editable);
        d_minZ.setEditable(editable);
        d_maxX.setEditable(editable);
        d_maxY.setEditable(editable);
        d_maxZ.setEditable(editable);
        
        // show the bounding box of the objects in the read-only min and max
        // fields
        UnitAABox bounds = FDSComposite.getBounds( objs.iterator() );
        // The fields show the combined bounds from FDSComposite.getBounds over the raw selection,
        // converted to the current length unit.
        UnitPoint3D min = bounds.getMin();
        UnitPoint3D max = bounds.getMax();
        
        d_minX.setValue( min.x(lengthUnit) );
        d_minY.setValue( min.y(lengthUnit) );
        d_minZ.setValue( min.z(lengthUnit) );
        d_maxX.setValue( max.x(lengthUnit) );
        d_maxY.setValue( max.y(lengthUnit) );
        d_maxZ.setValue( max.z(lengthUnit) );
      }
    }

    // Surface to show in the all-faces combo; in Multiple mode it is the first non-null face
    // surface.
    Surface surf = null;

    // loadSurface returns whether the selection shares a single surface, and the branch below
    // follows that result.
    final boolean allFacesSameSurf = FDSDialogsUtil.loadSurface( obstructions, 
                                                                 d_allFaces );

    if( allFacesSameSurf )
    {
      d_allSame.setSelected( true );
      // Shared case: every per-face combo is preset to the first object's surface, so switching to
      // Multiple starts from it.
      surf = objs.iterator().next().getSurface();

      for( int i=0; i<d_faces.length; i++ )
      {
        d_faces[i].setSelectedItem( surf );
      }
    }
    else
    {
      d_eachFace.setSelected( true );

      for( int i=0; i<d_faces.length; i++ )
      {
        // Face i is looked up over the deep iteration of the selection, with i following the
        // X_MIN..Z_MAX order.
        Surface s = FDSComposite.getSurface( obstructions.deepIterator(), i );
        d_faces[i].setSelectedItem( s );
        
        // Example: faces 0 and 1 give null and S, so surf becomes S and the all-faces combo shows
        // S.
        if( surf == null )
        {
          surf = s;
        }
      }

      if( surf != null )
      {
        d_allFaces.setSelectedItem( surf );
      }
      else if( d_allFaces.getModel().getSize() > 0 )
      {
        // With no face surface found, the all-faces combo falls back to its first entry when the
        // list is not empty.
        d_allFaces.setSelectedIndex( 0 );   
      }
    }

    // One non-composite object gets a wall or obstruction title, several objects get the
    // multi-select title, and a single composite gets the group title.
    if( objs.size() == 1 && !( objs.iterator().next() instanceof FDSComposite ) )
    {
      if( objs.iterator().next() instanceof AUnalignedFDSObject )
      {
        // A single wall's min/max fields are locked in both ADD and EDIT mode.
        setTitle( "Wall Properties" );
        boolean editable = false;
        d_minX.setEditable(editable);
        d_minY.setEditable(editable);
        d_minZ.setEditable(editable);
        d_maxX.setEditable(editable);
        d_maxY.setEditable(editable);
        d_maxZ.setEditable(editable);
      }
      else
      {
        setTitle( Intl.__("Obstruction Properties") );
      }
    }
    else if( objs.size() > 1 )
    {
      // Reached for any selection of more than one object, composite or not.
      setTitle( Intl.__("Multi-select Properties") );
    }
    else
    {
      // Left only for a single FDSComposite, since the empty case returned earlier.
      setTitle( Intl.__("Group Properties") );
    }

    // Activation events
    d_eventPanel.load( getEventPins( obstructions ) );
  }

  /**
   * All surface combos share the mediator's default surface.
   */
  private SurfaceComboBox createSurfCombo( SurfaceManager surfMgr )
  {
    return new SurfaceComboBox( surfMgr, d_mediator.getDefaultSurface() );
  }
  
  /**
   * Writes the widgets back to absoluteObjs between pauseUpdates and resumeUpdates. It builds its
   * own wrapper around that collection, but the wall/block choice still comes from the flags
   * computed in the constructor. Name, color and texture origin use the raw collection; the other
   * settings use the wrapper.
   */
  public void saveValues( Collection<? extends FDSObject> absoluteObjs )
  {
    FDSObjectCollection<FDSObject> obstructions = new FDSObjectCollection<FDSObject>( absoluteObjs, true, FDSObject.class );
    Collection<? extends FDSObject> rawObjs = absoluteObjs;
    Unit lengthUnit = ( (EltaBex)Application.getApp() ).getUnitSystem().getLengthUnit();
    // Paused so the many property setters below run without intermediate updates; resumed at the
    // end.
    d_mediator.pauseUpdates();
    
    // saveName receives whether this is an add.
    FDSDialogsUtil.saveName( d_type == ADD, rawObjs, d_desc );
    FDSDialogsUtil.saveColor( d_mediator, rawObjs, d_cbSpecifyColor, d_cbColor );
    FDSDialogsUtil.saveIsSmoothed( d_mediator, obstructions, d_cbSmooth );
    FDSDialogsUtil.saveIsThickened( d_mediator, obstructions, d_cbThicken );
    FDSDialogsUtil.savePermitsHoles( d_mediator, obstructions, d_cbPermitHoles );
    
    // Only the active mode's combos are saved. In Single mode the per-face choices are not
    // written.
    if( d_allSame.isSelected() )
    {
      FDSDialogsUtil.saveSurface( d_mediator, obstructions, d_allFaces );
    }
    else
    {
      FDSDialogsUtil.saveFaceSurfaces( d_mediator, obstructions, d_faces );
    }
    
    FDSDialogsUtil.saveTexOrigin( d_mediator, rawObjs, d_texOriginPanel );
    
    // apply the extents fields to the walls or blocks
    if( d_allWalls )
    {
      // The FilteredCollection narrows the wrapper to objects of the wall type before the field
      // adapters cast them.
      FilteredCollection<AUnalignedFDSObject> coll = new FilteredCollection<AUnalignedFDSObject>(obstructions, AUnalignedFDSObject.class);
      FDSDialogsUtil.saveDouble( d_mediator, coll, new DoubleField(0), d_thickness );
      FDSDialogsUtil.saveDouble( d_mediator, coll, new DoubleField(1), d_bottomZ );
      FDSDialogsUtil.saveDouble( d_mediator, coll, new DoubleField(2), d_topZ );
      FDSDialogsUtil.saveDoubles( d_mediator, coll, new Point2dField(X_MIN), d_ptAX, d_ptAY );
      FDSDialogsUtil.saveDoubles( d_mediator, coll, new Point2dField(X_MAX), d_ptBX, d_ptBY );
    }
    else if( d_allBlocks )
    {
      // Two MinMaxField adapters write the min corner from the three min fields and the max corner
      // from the three max fields.
      FilteredCollection<AAlignedFDSObject> coll = new FilteredCollection<AAlignedFDSObject>(obstructions, AAlignedFDSObject.class);
      FDSDialogsUtil.saveDoubles( d_mediator, coll, new MinMaxField(X_MIN), d_minX, d_minY, d_minZ );
      FDSDialogsUtil.saveDoubles( d_mediator, coll, new MinMaxField(X_MAX), d_maxX, d_maxY, d_maxZ );
    }

    // Read from the group combo; in EDIT mode it is disabled and holds the loaded parent.
    FDSComposite comp = d_group.getSelectedComposite();

    if( d_type == ADD )
    {
      // Only the first top-level object is added. The add task is attached to a SelectTask and run
      // through it, so the object is added to the group and selected.
      FDSObject obs = obstructions.shallowIterator().next();
      Task addTask = comp.taskAdd( obs );
      SelectTask selectTask = new SelectTask( d_mediator, obs );
      selectTask.addTask( addTask );
      selectTask.run();
    }

    // Each object gets changedEvt only when the event panel's save returns true.
    if( d_eventPanel.save( getEventPins( obstructions ) ) )
    {
      for( FDSObject obs : obstructions )
      {
        obs.changedEvt();
      }      
    }

    d_mediator.resumeUpdates();
  }

  /**
   * Collects input pins through FDSComposite.getInputPins, using the same collection for load and
   * save.
   */
  private Collection<OneLogicInPin> getEventPins( Collection<? extends FDSObject> obstructions )
  {
    return FDSComposite.getInputPins( obstructions.iterator() );
  }  
  
  /**
   * Adapts an aligned object's min (X_MIN) or max (X_MAX) corner to a three-value array in the
   * current length unit. Any other type reads null and writes nothing.
   */
  private static class MinMaxField implements FDSDialogsUtil.Field<double[],AAlignedFDSObject>
  {
    private final int       d_type;
    /**
     * getValue returns this same array each call, so each call overwrites the values returned by
     * the previous one.
     */
    private final double[]  d_data = new double[3];
    
    public MinMaxField( int type )
    {
      d_type = type;
    }
    
    @Override
    public double[] getValue( AAlignedFDSObject obj )
    {
      switch( d_type )
      {
        case X_MIN:
        {
          // Fills d_data with the min corner's x, y and z in the current length unit.
          obj.getMinPoint().getData( d_data, EltaBex.getApp().getUnitSystem().getLengthUnit() );
          return d_data;
        }
        case X_MAX:
        {
          obj.getMaxPoint().getData( d_data, EltaBex.getApp().getUnitSystem().getLengthUnit() );
          return d_data;
        }
        default:
        {
          return null;
        }
      }
    }
    
    @Override
    public void setValue( AAlignedFDSObject obj, double[] val )
    {
      switch( d_type )
      {
        case X_MIN:
        {
          // Builds a new point from the three values, read in the current length unit.
          obj.setMinPoint( new UnitPoint3D( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
        case X_MAX:
        {
          obj.setMaxPoint( new UnitPoint3D( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
      }
    }
  }
  
  /**
   * Same pattern as MinMaxField for a wall's start (X_MIN) and end (X_MAX) points as two-value
   * arrays in the current length unit.
   */
  private static class Point2dField implements FDSDialogsUtil.Field<double[],AUnalignedFDSObject>
  {
    private final int       d_type;
    /**
     * Reused across getValue calls, like MinMaxField's buffer.
     */
    private final double[]  d_data = new double[2];
    
    public Point2dField( int type )
    {
      d_type = type;
    }
    
    @Override
    public double[] getValue( AUnalignedFDSObject obj )
    {
      switch( d_type )
      {
        case X_MIN:
        {
          obj.getStartPoint().getData( d_data, EltaBex.getApp().getUnitSystem().getLengthUnit() );
          return d_data;
        }
        case X_MAX:
        {
          obj.getEndPoint().getData( d_data, EltaBex.getApp().getUnitSystem().getLengthUnit() );
          return d_data;
        }
        default:
        {
          return null;
        }
      }
    }
    
    /**
     * Writes the start or end point from two values in the current length unit; other types are
     * ignored.
     */
    @Override
    public void setValue( AUnalignedFDSObject obj, double[] val )
    {
      switch( d_type )
      {
        case X_MIN:
        {
          obj.setStartPoint( new UnitPoint2D( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
        case X_MAX:
        {
          obj.setEndPoint( new UnitPoint2D( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
      }
    }
  }
  
  // type 0 is thickness, 1 is bottom, 2 is top
  private static class DoubleField implements FDSDialogsUtil.Field<Double, AUnalignedFDSObject>
  {
    /**
     * Selects which wall measure the instance reads and writes.
     */
    private final int                  d_type;
    
    public DoubleField( int type )
    {
      d_type = type;
    }
    
    /**
     * Converts the stored measure to the current length unit. A type other than 0, 1 or 2 reaches
     * the final null.
     */
    @Override
    public Double getValue( AUnalignedFDSObject obj )
    {
      switch( d_type )
      {
        case 0:
        {
          return obj.getThickness().getValue( EltaBex.getApp().getUnitSystem().getLengthUnit() );
        }
        case 1:
        {
          return obj.getBottom().getValue( EltaBex.getApp().getUnitSystem().getLengthUnit() );
        }
        case 2:
        {
          return obj.getTop().getValue( EltaBex.getApp().getUnitSystem().getLengthUnit() );
        }
      }
      return null;
    }
    
    /**
     * The Double is taken to be in the current length unit and wrapped as a UnitDouble before it
     * is set.
     */
    @Override
    public void setValue( AUnalignedFDSObject obj, Double val )
    {
      switch( d_type )
      {
        case 0:
        {
          obj.setThickness( new UnitDouble( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
        case 1:
        {
          obj.setBottom( new UnitDouble( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
        case 2:
        {
          obj.setTop( new UnitDouble( val, EltaBex.getApp().getUnitSystem().getLengthUnit() ) );
          break;
        }
      }
    }
  }
  
  /**
   * Tab order runs down the wall fields (A.x, A.y, B.x, B.y, bottom, top, thickness), then pairs
   * min and max per axis: minX, maxX, minY, maxY, minZ, maxZ. That is column-wise rather than the
   * grid's min-row then max-row order.
   */
  private class CoordsFocusTP extends FocusTraversalPolicy
  {
    @Override
    public Component getComponentAfter(Container owner, Component c)
    {
      // When no wall fields exist these references are null; c.equals(null) is false, so the chain
      // falls through to the min/max branches.
      if( c.equals( d_ptAX ) )
      {
        return d_ptAY;
      }
      else if( c.equals( d_ptAY ) )
      {
        return d_ptBX;
      }
      else if( c.equals( d_ptBX ) )
      {
        return d_ptBY;
      }
      else if( c.equals( d_ptBY ) )
      {
        return d_bottomZ;
      }
      else if( c.equals( d_bottomZ ) )
      {
        return d_topZ;
      }
      else if( c.equals( d_topZ ) )
      {
        return d_thickness;
      }
      else if( c.equals( d_thickness ) )
      {
        // Thickness leads into the bounding box at minX.
        return d_minX;
      }
      else if( c.equals( d_minX ) )
      {
        return d_maxX;
      }
      else if( c.equals( d_maxX ) )
      {
        return d_minY;
      }
      else if( c.equals( d_minY ) )
      {
        return d_maxY;
      }
      else if( c.equals( d_maxY ) )
      {
        return d_minZ;
      }
      else if( c.equals( d_minZ ) )
      {
        return d_maxZ;
      }
      else if( c.equals( d_maxZ ) )
      {
        // maxZ has no next component in this policy.
        return null;
      }
      else
      {
        // An unknown component restarts the cycle at minX.
        return d_minX;
      }
    }
    
    /**
     * Walks the same order backwards; ptAX has no previous component.
     */
    @Override
    public Component getComponentBefore(Container owner, Component c)
    {
      if( c.equals( d_ptAX ) )
      {
        return null;
      }
      else if( c.equals( d_ptAY ) )
      {
        return d_ptAX;
      }
      else if( c.equals( d_ptBX ) )
      {
        return d_ptAY;
      }
      else if( c.equals( d_ptBY ) )
      {
        return d_ptBX;
      }
      else if( c.equals( d_bottomZ ) )
      {
        return d_ptBY;
      }
      else if( c.equals( d_topZ ) )
      {
        return d_bottomZ;
      }
      else if( c.equals( d_thickness ) )
      {
        return d_topZ;
      }
      else if( c.equals( d_minX ) )
      {
        return d_thickness;
      }
      else if( c.equals( d_maxX ) )
      {
        return d_minX;
      }
      else if( c.equals( d_minY ) )
      {
        return d_maxX;
      }
      else if( c.equals( d_maxY ) )
      {
        return d_minY;
      }
      else if( c.equals( d_minZ ) )
      {
        return d_maxY;
      }
      else if( c.equals( d_maxZ ) )
      {
        return d_minZ;
      }
      else
      {
        return d_minX;
      }
    }
    
    @Override
    public Component getFirstComponent(Container owner)
    {
      // First and default component: point A's x when wall fields exist, otherwise minX.
      return d_ptAX != null ? d_ptAX : d_minX;
    }
    
    /**
     * maxZ is last in both cases.
     */
    @Override
    public Component getLastComponent(Container owner)
    {
      return d_maxZ;
    }
    
    @Override
    public Component getDefaultComponent(Container owner)
    {
      return d_ptAX != null ? d_ptAX : d_minX;
    }
  }
}
