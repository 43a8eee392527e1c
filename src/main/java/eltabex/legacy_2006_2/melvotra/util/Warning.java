package eltabex.legacy_2006_2.melvotra.util;

/**
 * A problem found while reading, with the action taken for it.
 */
public class Warning {
  private final String d_warning;
  private final String d_actionTaken;

  public Warning(String warning, String actionTaken) {
    d_warning = warning;
    d_actionTaken = actionTaken;
  }

  public String getWarning() { return d_warning; }
  public String getActionTaken() { return d_actionTaken; }
}
