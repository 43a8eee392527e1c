/*
 * Tracks what is selected in the model edited through PyroMod, using two stores. FDSObject
 * obstructions hold their own selected flag in the obstruction tree. Every other object is kept in
 * a SetMetrics set, and each change to it fires an EVT_SEL event on PyroMod. Queries such as
 * getSelected and isExclusive merge the two by walking the tree from PyroMod.getObstructions. The
 * bulk methods wrap their work in paired pauseUpdates and resumeUpdates calls.
 */
package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

import melvotra.util.SetMetrics;

/** Class keeping track of the currently selected items.
 *
 */
public class EltaBexSelectionModel{
  
  /**
   * Holds only non-FDSObject selections; obstructions are never added here.
   */
  private final SetMetrics d_selData = new SetMetrics();
  private final PyroMod d_pyMod;
  
  
  public EltaBexSelectionModel(PyroMod mod){
    d_pyMod = mod;
  }
  
  /**
   * An FDSObject only gets its flag set and fires no EVT_SEL event from here; any other object is
   * added to the set and an event is fired.
   */
  public void select( Object obj ){
    if( obj instanceof FDSObject )
      ((FDSObject)obj).setSelected( true );
    else{
      d_selData.add( obj );
      d_pyMod.getEvents().changed( obj, PyroMod.EVT_SEL );
    }      
  }
  
  public void selectAll( Collection<?> objs ){
    d_pyMod.pauseUpdates();
    for( Object obj : objs )
      select( obj );   
    d_pyMod.resumeUpdates();
  }
  
  public void deselect( Object obj ){
    if( obj instanceof FDSObject )
      ((FDSObject)obj).setSelected( false );
    else{
      d_selData.remove( obj );
      d_pyMod.getEvents().changed( obj, PyroMod.EVT_SEL );
    }
  }
  
  public void deselectAll( Collection<?> objs ){
    d_pyMod.pauseUpdates();    
    for( Object obj : objs )
      deselect( obj );
    
    d_pyMod.resumeUpdates();  
  }
  
  public void clearSelection(){
    d_pyMod.pauseUpdates();
    // Passing Object.class gathers both the set entries and the selected obstructions, so both
    // kinds are deselected.
    deselectAll( getSelected( Object.class ) );    
    // deselect all obstructions
    d_pyMod.getObstructions().setSelected( false );
    d_pyMod.resumeUpdates();
  }
  
  public boolean isSelected( Object obj ){
    boolean selectState = false;
    
    if( obj instanceof FDSObject )
      selectState = ((FDSObject)obj).isSelected();
    else 
      selectState = d_selData.contains( obj );   
      
    return selectState;
    
  }
  
 
  public Set getSelected( Class matchClass ){
    final Set selected = d_selData.filter( matchClass );
    // Obstructions are added only when matchClass is FDSObject or one of its supertypes, such as
    // Object.class; a narrower class like Grid returns set entries only.
    if( matchClass.isAssignableFrom(FDSObject.class)  )
      getSelObst( d_pyMod.getObstructions(), selected );      
    return selected;
  }
  
  public void setSelection( Collection<?> items ){
    d_pyMod.pauseUpdates();
    clearSelection();
    selectAll( items );
    d_pyMod.resumeUpdates();
  }
  
  
  public Set<Object> getSelection(){
    return getSelected( Object.class );
  }

  
  /**
   * True if a single item, or multiple items of the supplied type is selected; 
   * false otherwise. Note that you are guaranteed that only items of the supplied
   * type are selected if you call getSelected( theType ).
   */
  public boolean isExclusive( Class theType ){
    // There are three cases. For FDSObject or a subtype, the set must be empty and at least one
    // obstruction selected. For a supertype such as Object, it is enough to have obstructions
    // alone or d_selData.isExclusive(theType). For any other type, d_selData must be exclusive and
    // no obstruction selected.
    if( FDSObject.class.isAssignableFrom( theType ) )
      return d_selData.isEmpty() && !getSelObst().isEmpty();
    else if( theType.isAssignableFrom( FDSObject.class) ){
      final int numObj = getSelObst().size();
      return ( d_selData.isEmpty() && numObj > 0 ) || d_selData.isExclusive( theType );
    }else
      return (d_selData.isExclusive( theType ) && getSelObst().isEmpty() );
  }
  
  /** returns the selected obstructions
   * @return the selected obstructions
   */
  public List<FDSObject> getSelObst()
  {
    ArrayList<FDSObject> selObst = new ArrayList<FDSObject>();
    getSelObst( d_pyMod.getObstructions(), selObst );
    return selObst;
  }
  
  /** gets selected obstructions in this node
   */
  private void getSelObst( FDSObject obst, Collection selList )
  {
    // Depth-first walk that stops at a selected node, so the children of a selected composite are
    // not listed; unselected composites are searched child by child.
    if( obst.isSelected() )
    {
      selList.add( obst );
      return;
    }
    if( obst instanceof FDSComposite )
    {
	     FDSComposite parent = (FDSComposite) obst;
	     for( FDSObject child : parent )
	       getSelObst( child, selList );      
    }
  }
  
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append( "EltaBexSelectionModel:" + hashCode() +" {\n" );
    buff.append( "   Object.class         -->> " + d_selData.getNum( Object.class ) + "\n" );
    buff.append( "   GridList.class       -->> " + d_selData.getNum( GridList.class ) + "\n" );
    buff.append( "   Grid.class           -->> " + d_selData.getNum( Grid.class ) + "\n" );
    buff.append( "   MaterialManager.class-->> " + d_selData.getNum( MaterialManager.class ) + "\n" );
    buff.append( "   Material.class       -->> " + d_selData.getNum( Material.class ) + "\n" );
    buff.append( "   SurfaceManager.class -->> " + d_selData.getNum( SurfaceManager.class ) + "\n" );
    buff.append( "   ISurface.class       -->> " + d_selData.getNum( Surface.class ) + "\n" );
    buff.append( "   ReactionList.class   -->> " + d_selData.getNum( ReactionList.class ) + "\n" );
    buff.append( "   Reaction.class       -->> " + d_selData.getNum( Reaction.class ) + "\n" );
    // The obstruction count comes from walking the tree, since obstructions are never stored in
    // d_selData.
    buff.append( "   FDSObject.class      -->> " + getSelObst().size() + "\n" );
    buff.append( "}\n" );
    
    return buff.toString();
  }
}
