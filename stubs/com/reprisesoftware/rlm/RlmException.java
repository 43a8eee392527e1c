package com.reprisesoftware.rlm;

/**
 * Stand-in for the licence-manager client's exception (com.reprisesoftware.rlm, not served):
 * a licence request that failed, with its status code.
 */
public class RlmException extends Exception
{
  static final long serialVersionUID = 1L;

  public RlmException( String message, int status )
  {
    super( message );
  }
}
