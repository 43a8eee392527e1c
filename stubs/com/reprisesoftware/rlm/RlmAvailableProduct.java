package com.reprisesoftware.rlm;

/**
 * Stand-in for a product the licence manager offers (com.reprisesoftware.rlm, not served).
 * RlmHandle serves no products, so none is ever made.
 */
public class RlmAvailableProduct
{
  private RlmAvailableProduct()
  {
  }

  public int getCount()
  {
    throw new IllegalStateException();
  }

  public int getCurrentInUse()
  {
    throw new IllegalStateException();
  }
}
