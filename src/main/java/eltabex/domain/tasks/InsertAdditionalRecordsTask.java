/*
 * Appends a block of text to the model's unprocessed records and takes it out again on undo,
 * raising EVT_UNPROC_RECS_CHANGED after each actual change. d_added tells undo whether run changed
 * anything, so undo removes text only when this task inserted it.
 */
package eltabex.domain.tasks;

import eltabex.Intl;
import eltabex.PyroMod;

import melvotra.util.Task;

public class InsertAdditionalRecordsTask implements Task {

  private final String d_toAdd ;
  private final PyroMod d_pyroMod ;
  /**
   * Set when run appends; cleared when run finds the text already present or undo removes it.
   */
  private boolean d_added ;

  public InsertAdditionalRecordsTask(PyroMod pyroMod, String toAdd)
  {
    d_pyroMod = pyroMod ;
    d_toAdd = toAdd ;
  }

  public boolean canUndo()
  {
    return true ;
  }

  public int getEst()
  {
    return 0;
  }

  public void undo() 
  {
    // Blank or whitespace-only text is ignored, matching run.
    if( d_toAdd.trim().length() == 0 )
      return ;
    if( !d_added )
      return ;
    String curUnprocRecs = d_pyroMod.getUnprocessedRecords() ;
    if( curUnprocRecs.contains(d_toAdd) )
    {
      // replace removes every occurrence of the text, not only the one appended.
      String newVal = curUnprocRecs.replace(d_toAdd, "") ;
      d_pyroMod.setUnprocessedRecords(newVal) ;
      d_added = false ;
      d_pyroMod.getEvents().changed(d_pyroMod,
                                    PyroMod.EVT_UNPROC_RECS_CHANGED) ;
    } else {
      // Reached when the records were edited so the text no longer appears; nothing is changed.
      System.out.println(Intl.__("Unable to undo changes to modified additional records.")) ;
    }
  }
  
  public void run()
  {
    if( d_toAdd.trim().length() == 0 )
      return ;
    String curUnprocRecs = d_pyroMod.getUnprocessedRecords() ;
    // Text already present leaves the records as they are, and d_added stays false so undo will
    // not remove it.
    if( curUnprocRecs.contains(d_toAdd) )
    {
      System.out.println("proposed unprocessed records already present " +
                         "in this model") ;
      d_added = false ;
      return ;
    }

    StringBuilder unprocRecs = new StringBuilder(curUnprocRecs) ;

    // A separator goes in only between existing non-empty text and the new block, e.g. "A" plus
    // "B" gives "A", separator, "B", while empty records plus "B" give just "B".
    if( curUnprocRecs.length() > 0 &&
        !curUnprocRecs.endsWith(System.getProperty("line.separator")) )
    {
      unprocRecs.append(System.getProperty("line.separator")) ;
    }

    unprocRecs.append(d_toAdd) ;
    d_pyroMod.setUnprocessedRecords(unprocRecs.toString()) ;
    d_added = true ;
    d_pyroMod.getEvents().changed(d_pyroMod, PyroMod.EVT_UNPROC_RECS_CHANGED) ;
  }
}
