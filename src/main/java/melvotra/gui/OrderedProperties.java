package melvotra.gui;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties that store their keys in sorted order, so a saved preferences file reads in the same
 * order every time. Holds the given properties and their defaults.
 */
public class OrderedProperties extends Properties
{
  public OrderedProperties(Properties props)
  {
    for (String key : props.stringPropertyNames())
      setProperty(key, props.getProperty(key));
  }

  public synchronized Enumeration<Object> keys()
  {
    return Collections.enumeration(new TreeSet<Object>(keySet()));
  }
}
