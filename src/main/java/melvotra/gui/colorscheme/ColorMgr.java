/*
 * Holds named color schemes in a table keyed by scheme name and tracks one of them as the current
 * scheme, through which getColor and setColor work. Each registered listener receives a new
 * ColorChangedEvent when the current scheme is set, a scheme is removed or a color in the current
 * scheme is set. load reads schemes from Properties keys of the form prefix.scheme.rest, merging
 * them into stored schemes of the same name, then picks the current scheme from
 * prefix.DefaultScheme. store writes every scheme and that current-scheme key back, so setPrefix
 * must be called before load or store for both to use the same prefix.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
  *  Management of color schemes for the system. Can hold a number
  *  of schemes, one of which is the current scheme. The schemes
  *  provide a name and a way to retrieve a color based on a key.
  */

public class ColorMgr
{
   private Hashtable       d_schemes; // String name --> ColorScheme
   private ColorScheme     d_currScheme;
   private Set<ColorChangedListener>   d_listeners;
   private String          d_prefix = DEFAULT_PREFIX;

   private static final String DEFAULT_PREFIX = "Colors";
   private static final String CURR_SCHEME_KEY = "DefaultScheme";

   public ColorMgr()
   {
      d_schemes = new Hashtable();
      d_listeners = new theHashSet<ColorChangedListener>(new PtrHasher());
   }
   /**
    * Replaces any scheme already stored under the same name.
    */
   private void putScheme(ColorScheme scheme)
   {
      d_schemes.put(scheme.getName(), scheme);
   }
   /**
    * Unlike removeScheme, adding a scheme fires no event.
    */
   public void addScheme(ColorScheme scheme)
   {
      putScheme(scheme);
   }
   /**
    * Fires the event even when no scheme of that name was stored.
    */
   public void removeScheme(String name)
   {
      d_schemes.remove(name);
      fireColorChangedEvent();
   }
   /**
    * An unknown name is ignored, and no event is fired.
    */
   public void setCurrentColorScheme(String scheme)
   {
      ColorScheme cs = (ColorScheme)d_schemes.get(scheme);
      if (cs != null) {
         d_currScheme = cs;
         fireColorChangedEvent();
      }
   }
   /**
    * Also stores the scheme under its name, replacing any scheme with the same name.
    */
   public void setCurrentColorScheme(ColorScheme scheme)
   {
      if (scheme != null) {
         putScheme(scheme);
         d_currScheme = scheme;
         fireColorChangedEvent();
      }
   }
   public ColorScheme getCurrentColorScheme()
   {
      return d_currScheme;
   }
   /**
    * Names come in Hashtable enumeration order, not sorted.
    */
   public String[] getAvailableSchemes()
   {
      String[] names = new String[d_schemes.size()];
      Enumeration enumr = d_schemes.keys();
      for (int i=0; enumr.hasMoreElements(); ++i) {
         names[i] = (String)enumr.nextElement();
      }
      return names;
   }
   /**
    * Returns null when no scheme is current.
    */
   public Color getColor(String key)
   {
      ColorScheme scheme = getCurrentColorScheme();
      if (scheme == null) return null;
      return scheme.getColor(key);
   }
   /**
    * Does nothing, and fires nothing, when no scheme is current.
    */
   public void setColor(String key, Color c)
   {
      ColorScheme scheme = getCurrentColorScheme();
      if (scheme != null) {
         scheme.setColor(key,c);
         fireColorChangedEvent();
      }
   }
   public void setPrefix(String prefix)
   {
      d_prefix = prefix;
   }
   public void addColorChangedListener(ColorChangedListener l)
   {
      d_listeners.add(l);
   }
   public void removeColorChangedListener(ColorChangedListener l)
   {
      d_listeners.remove(l);
   }
   protected void fireColorChangedEvent()
   {
      fireColorChangedEvent( new ColorChangedEvent() );
   }
   protected void fireColorChangedEvent(ColorChangedEvent evt)
   {
      for (ColorChangedListener l: d_listeners) {
         l.colorChanged(evt);
      }
   }

   public void load(Properties props)
   {
      Enumeration enumr = props.keys();
      String prefix = d_prefix + ".";

      Set<ColorScheme> loadedSchemes = new theHashSet<ColorScheme>(new PtrHasher());
      while (enumr.hasMoreElements()) {
         String key = (String)enumr.nextElement();
         if (key.startsWith(prefix)) {
            // Look for a key with enough `.'s
            int firstPos = prefix.length();
            // Searching from firstPos+1 needs a scheme name of at least one character. With prefix
            // "Colors." and key "Colors.Dark.bg", firstPos is 7 and secondPos is 11, giving
            // "Dark"; "Colors.DefaultScheme" has no second dot and is skipped.
            int secondPos = key.indexOf(".", firstPos + 1);
            if (secondPos < 0)  continue;
            String schemeName = key.substring(firstPos, secondPos);
            ColorScheme scheme = (ColorScheme)d_schemes.get(schemeName);
            // Have we loaded this one before?
            if (loadedSchemes.contains(scheme)) continue;
            if (scheme == null) {
               // Need to create
               scheme = new ColorScheme(schemeName);
            }
            // Load it
            scheme.load(props, prefix + schemeName + ".");
            // Save it if it has something in it
            if (scheme.getColorNames().length > 0) {
               putScheme(scheme);
               loadedSchemes.add(scheme);
               System.out.println("Added scheme: " + scheme.toString());
            }
         }
      }
      // Now, set up the default scheme
      String name = props.getProperty(d_prefix + "." + CURR_SCHEME_KEY);
      // The current scheme changes, and the event fires, only if the named scheme is present after
      // loading.
      if (name != null) {
         ColorScheme scheme = (ColorScheme)d_schemes.get(name);
         if (scheme != null) {
            d_currScheme = scheme;
            fireColorChangedEvent();
         }
      }
   }
   public void store(Properties props)
   {
      for (ColorScheme scheme: (Collection<ColorScheme>)d_schemes.values()) {
         // Each scheme writes its own entries under the prefix plus dot.
         scheme.store(props, d_prefix + ".");
      }
      if (d_currScheme != null) {
         // Written under the same key that load reads back.
         props.setProperty(d_prefix + "." + CURR_SCHEME_KEY, d_currScheme.getName());
      }
   }
}
