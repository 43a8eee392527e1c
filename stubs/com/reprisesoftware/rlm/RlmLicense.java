package com.reprisesoftware.rlm;

/**
 * Stand-in for a checked-out licence of the licence-manager client (com.reprisesoftware.rlm,
 * not served). No licence server or licence file is consulted and every checkout is refused:
 * the constructor always throws, so no instance ever exists.
 */
public class RlmLicense
{
  /** The licence-manager status for "no licence for this product". */
  public static final int RLM_EL_NO_SERV_SUPP = -18;

  public RlmLicense( RlmHandle handle, String product, String version, int count ) throws RlmException
  {
    if ( !handle.isOpen() )
      throw new RlmException( "License handle closed", RLM_EL_NO_SERV_SUPP );
    throw new RlmException( "No license for " + product + " v" + version + " found in \""
      + handle.getLicenseLocation() + "\"", RLM_EL_NO_SERV_SUPP );
  }

  public String getHostID()
  {
    throw new IllegalStateException();
  }

  public int getAttrHealth() throws RlmException
  {
    throw new RlmException( "No license", RLM_EL_NO_SERV_SUPP );
  }

  public String getLFPath()
  {
    throw new IllegalStateException();
  }

  public boolean goodOnce()
  {
    return false;
  }

  public int status() throws RlmException
  {
    throw new RlmException( "No license", RLM_EL_NO_SERV_SUPP );
  }

  public int daysToExpiration()
  {
    throw new IllegalStateException();
  }

  public void checkin()
  {
    throw new IllegalStateException();
  }
}
