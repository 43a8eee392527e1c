/*
 * Wraps one RLM license handle and one checked-out EltaBex license for the application. startLM
 * opens the handle and checks out the license, the query methods read host IDs, authorization,
 * expiry and usage from them, and closeLM releases both. When the license has an empty host ID,
 * startLM also starts a daemon timer. Its task polls license health each minute and, after
 * repeated failures, checks the license in and out again or quits the application. The timer
 * thread and the caller share d_rlm and d_eltabex, so starting, polling, check-in and closing are
 * synchronized on this object.
 */
package eltabex;

import com.reprisesoftware.rlm.RlmAvailableProduct;
import com.reprisesoftware.rlm.RlmException;
import com.reprisesoftware.rlm.RlmHandle;
import com.reprisesoftware.rlm.RlmLicense;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JOptionPane;

import melvotra.gui.Application;

/**
 * Interface to Host ID's as needed by RLM.
 *
 */
public class EltaBexLM {

  /**
   * Null until startLM creates the handle and again after closeLM; getHostID calls it without a
   * null check.
   */
  private RlmHandle   d_rlm = null;
  /**
   * Null until a checkout succeeds and again after checkin; most queries return a default when it
   * is null, but getDaysRemaining calls it directly.
   */
  private RlmLicense  d_eltabex = null;
  public static final String VERSION = "2008.11";
  private String      d_licLoc = ".";
  /**
   * Message from the latest RLM failure, which getDescription reports when the handle or license
   * is missing; empty until a failure occurs.
   */
  private String      d_lastError = "";
  private Timer       d_timer;
  /**
   * Count of consecutive failed health polls; a healthy poll resets it to 0, and so does each
   * startLM that starts the timer.
   */
  private int         d_strikes = 0;

  /**
   * Creates the RLM handle and checks out one EltaBex license. If either step fails it returns
   * false and keeps the message in d_lastError. A null location is passed on as an empty string.
   */
  public synchronized boolean startLM( String licLoc )
  {
    if( licLoc == null )
      licLoc = "";
    try {
      // -- start up the license handle.
      d_rlm = new RlmHandle(licLoc, ".", "<>");

    } catch( RlmException e ) {
      System.out.println("RLM Handle Exception...");
      System.out.println(e.getMessage());
      d_lastError = e.getMessage();
      return false;

    } catch( UnsatisfiedLinkError e ) {
      // This one probably means that the RLM shared library was not found.
      System.out.println("RLM Handle Exception...");
      System.out.println(e.getMessage());
      d_lastError = e.getMessage();
      return false;
    }

    try {
      // -- try to check out EltaBex
      d_eltabex = new RlmLicense(d_rlm,"EltaBex",VERSION,1);

    } catch( RlmException e ) {
      System.out.println("RLM License Exception...");
      System.out.println(e.getMessage());
      d_lastError = e.getMessage();
      return false;
    }
    
    // An empty host ID, the case getDescription labels Floating, is the only one that starts
    // polling. The first poll runs 60 seconds after this call and then every 60 seconds, and the
    // daemon timer does not keep the JVM alive.
    if ( d_eltabex.getHostID().equals("") ) {
      System.out.println( "Starting timer" );
      d_strikes = 0;
      d_timer = new Timer(true);
      TimerTask task = new TimerTask() {
        public void run() {
          checkServerStatus();
        }
      };
      // check the server every minute
      d_timer.schedule(task,60000L,60000L);
    }
    
    return true;
  }

  private synchronized void checkServerStatus() {
    // Stays -1 when there is no license or getAttrHealth throws, so both cases count as a failed
    // poll just like a nonzero health value.
    int status = -1;
    if ( d_eltabex != null ) {
      try {
        status = d_eltabex.getAttrHealth();
      } catch( RlmException e ) {
        System.out.println("RLM License Exception...");
        System.out.println(e.getMessage());
      }
    }
    if ( status != 0 ) {
      System.out.println( "License Server Down" );
      d_strikes++;
      // With one poll per minute, three failures in a row take about three minutes before the
      // license is re-checked; any healthy poll in between resets the count.
      if ( d_strikes >= 3 ) {
        
        // The old license is released and d_eltabex set to null before a new checkout is tried. If
        // that checkout fails, d_eltabex stays null, the error is kept and the user is told before
        // the application quits.
        checkin();
        try {
          // -- try to check out EltaBex
          d_eltabex = new RlmLicense(d_rlm, "EltaBex", VERSION, 1);
    
        } catch( RlmException e ) {
          System.out.println( "RLM License Exception...");
          System.out.println( e.getMessage() );
          d_lastError = e.getMessage();
          JOptionPane.showMessageDialog( null,
                                         Intl.__( "Lost floating license -- closing program."),
                                         Intl.__( "EltaBex (Unlicensed)"),
                                         JOptionPane.ERROR_MESSAGE );
          Application.getApp().quit();
        }
      }
    } else {
      System.out.println( "License Server OK" );
      d_strikes = 0;
    }     
  }


  public String getHostID()
  {
    String id = d_rlm.getHostID(1);
    return id.trim();
  }

  public String getHostIDs()
  {
    
    if ( d_rlm == null ) {
      return Intl.__( "unavailable");
    }
    
    // Joins the trimmed entries with single spaces, so ["a1 ", "b2"] gives "a1 b2". The result
    // holds the hostid and ether lines, each ending in a newline, followed by one more host ID
    // with no label.
    String hostids[] = d_rlm.getAllHostIDs(3);
    String ether = "";
    for( int i = 0; i < hostids.length; i++ ) {
      if ( i > 0 )
        ether += " ";
      ether = ether + hostids[i].trim();
    }

    String s = "hostid=" + d_rlm.getHostID(1).trim() + "\n" ;
    s += "ether=" + ether + "\n";
    s += d_rlm.getHostID(6).trim();
    return s;
  }

  public String getLicenseLocation()
  {
    if (d_eltabex == null)
      return "";
    return d_eltabex.getLFPath();
  }

  public boolean isAuthorized()
  {
    if (d_eltabex == null)
      return false;
    return d_eltabex.goodOnce();
  }

  public boolean inQueue()
  {
    if (d_eltabex == null)
      return false;
    try
    {
      return d_eltabex.status() == -25; 
    }
    catch( RlmException e )
    {
      System.out.println("RLM License Exception...");
      System.out.println(e.getMessage());
      return false;
    }
  }
  
  public int getDaysRemaining()
  {
    return d_eltabex.daysToExpiration(); 
  }
  
  public class NoAvailableProductsException extends Exception
  {
    
  }
  
  private RlmAvailableProduct getEltaBexProduct() throws NoAvailableProductsException
  {
    // Only a null result becomes NoAvailableProductsException; otherwise the first product in the
    // vector is used.
    Vector products = d_rlm.getAvailableProducts( "EltaBex", VERSION );
    if ( products == null ) throw new NoAvailableProductsException();
    return (RlmAvailableProduct) products.get(0);
  }
  
  
  public String getDescription() 
  {    
    String desc = Intl.__( "unknown error");
    
    // Without a handle or license, the last RLM error is shown; when the license is neither
    // authorized nor queued, the "unknown error" text is returned.
    if( d_rlm == null || d_eltabex == null )
      desc = getLastError();
    else if( isAuthorized() || inQueue() ) {
      try
      {
        RlmAvailableProduct product = getEltaBexProduct();
        desc = "";
        
        // report usage
        {
          int count = product.getCount();
          System.out.println( "Host ID: " + d_eltabex.getHostID() );
          String typeDesc = d_eltabex.getHostID().equals("") ? Intl.__("Floating") : Intl.__("Node-Locked");          
          // A count of 0 is shown as Unlimited; otherwise in-use and total fill the pattern, so 2
          // in use of 5 gives "2 of 5".
          String usageDesc = count == 0 ? Intl.__("Unlimited") : String.format( Intl.__("%1$d of %2$d"), product.getCurrentInUse(), count);
          desc += String.format(Intl.__("Usage: %1$s, %2$s\n"), typeDesc, usageDesc );
        }
  
        // report days remaining
        {
          int days = d_eltabex.daysToExpiration();
          // A 0 from daysToExpiration is reported as Unlimited rather than as zero days.
          String daysDesc = ( days == 0) ? Intl.__("Unlimited") : Integer.toString(days);
          desc += String.format(Intl.__("Days Remaining: %s\n"), daysDesc );
        }
        
      }
      catch( NoAvailableProductsException e )
      {
        desc = Intl.__("Unable to communicate with license server.");
      }
      
    }    
    return desc;
  }
  
  public String getLastError() {
    return d_lastError;
  }

  private synchronized void checkin()
  {
    if( d_eltabex != null ) {
      d_eltabex.checkin();
      d_eltabex = null;
    }
  }

  public synchronized void closeLM()
  {
    // The timer is cancelled before the license and handle are released; because this method and
    // checkServerStatus are both synchronized, closing cannot interleave with a poll in progress.
    if ( d_timer != null ) {
      d_timer.cancel();
    }
    checkin();
    if( d_rlm != null ) {
      d_rlm.close();
      d_rlm = null;
    }
  }

}
