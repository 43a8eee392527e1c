package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A named set of colors, each under a key. Stored in properties as
 * prefix + name + "." + key = #rrggbb.
 */
public class ColorScheme
{
   private final String d_name;
   private final Map<String, Color> d_colors = new TreeMap<String, Color>();

   public ColorScheme(String name)
   {
      d_name = name;
   }
   public String getName()
   {
      return d_name;
   }
   public Color getColor(String key)
   {
      return d_colors.get(key);
   }
   public void setColor(String key, Color c)
   {
      d_colors.put(key, c);
   }
   public String[] getColorNames()
   {
      return d_colors.keySet().toArray(new String[d_colors.size()]);
   }
   /**
    * Reads every key that starts with prefix; the rest of the key names the color. Values that
    * are no color are skipped.
    */
   public void load(Properties props, String prefix)
   {
      Enumeration enumr = props.keys();
      while (enumr.hasMoreElements()) {
         String key = (String)enumr.nextElement();
         if (key.startsWith(prefix) && key.length() > prefix.length()) {
            try {
               setColor(key.substring(prefix.length()), Color.decode(props.getProperty(key)));
            }
            catch (NumberFormatException e) {
               System.out.println("Bad color " + key + "=" + props.getProperty(key));
            }
         }
      }
   }
   public void store(Properties props, String prefix)
   {
      for (Map.Entry<String, Color> e: d_colors.entrySet()) {
         props.setProperty(prefix + d_name + "." + e.getKey(),
                           String.format("#%06x", e.getValue().getRGB() & 0xffffff));
      }
   }
   public String toString()
   {
      return d_name;
   }
}
