/*
 * Holds the title of a HEAD record, read through getTitle.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;


/**
 * The HEAD record.
 */
public class HeadRecord implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_title;

  public String getTitle() { return d_title; }
}
