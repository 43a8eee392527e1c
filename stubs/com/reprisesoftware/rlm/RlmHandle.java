package com.reprisesoftware.rlm;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the licence-manager client's handle (com.reprisesoftware.rlm, not served). It
 * names this machine by its host IDs, serves no products, and so every licence checked out
 * through it is refused (see RlmLicense).
 */
public class RlmHandle
{
  private final String d_licLoc;
  private boolean d_open = true;

  public RlmHandle( String licLoc, String appPath, String license ) throws RlmException
  {
    d_licLoc = licLoc;
  }

  String getLicenseLocation()
  {
    return d_licLoc;
  }

  /** Type 1 is the first network address of this machine; any other type is its host name. */
  public String getHostID( int type )
  {
    if ( type == 1 )
    {
      final String[] ids = getAllHostIDs( 1 );
      return ids.length == 0 ? "" : ids[0];
    }
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch ( final Exception e )
    {
      return "";
    }
  }

  /** The hardware addresses of the network interfaces, as hex strings, at most max of them. */
  public String[] getAllHostIDs( int max )
  {
    final List<String> ids = new ArrayList<String>();
    try
    {
      for ( final NetworkInterface ni : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
      {
        final byte[] mac = ni.getHardwareAddress();
        if ( mac == null || mac.length == 0 || ids.size() >= max )
          continue;
        final StringBuilder b = new StringBuilder();
        for ( final byte x : mac )
          b.append( String.format( "%02x", x ) );
        ids.add( b.toString() );
      }
    }
    catch ( final Exception e )
    {
      // no readable interfaces: no IDs
    }
    return ids.toArray( new String[ids.size()] );
  }

  /** No product is served here; null tells the caller there is none. */
  public Vector getAvailableProducts( String product, String version )
  {
    return null;
  }

  boolean isOpen()
  {
    return d_open;
  }

  public void close()
  {
    d_open = false;
  }
}
