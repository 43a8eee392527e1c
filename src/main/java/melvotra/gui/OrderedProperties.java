package melvotra.gui;

import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties that store their entries sorted by key, so a saved preferences file reads in the
 * same order every time. Holds the entries set in the given properties, not their defaults, as
 * store() would write them.
 */
public class OrderedProperties extends Properties
{
  public OrderedProperties(Properties props)
  {
    putAll(props);
  }

  /**
   * store() writes the entries in the order of this set.
   */
  public Set<Map.Entry<Object, Object>> entrySet()
  {
    Set<Map.Entry<Object, Object>> sorted = new TreeSet<Map.Entry<Object, Object>>(
      new Comparator<Map.Entry<Object, Object>>() {
        public int compare(Map.Entry<Object, Object> a, Map.Entry<Object, Object> b) {
          return a.getKey().toString().compareTo(b.getKey().toString());
        }
      });
    sorted.addAll(super.entrySet());
    return sorted;
  }
}
