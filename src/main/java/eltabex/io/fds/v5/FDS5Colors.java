/*
 * Loads named RGBA colors from a comma-separated resource file once, when the class is first
 * initialized, and answers lookups in both directions: name to Color and Color to name. readColors
 * opens the file and calls readColor once per line until end of input. Each usable line is passed
 * to add, which fills both static maps, so the two lookups always come from the same entries.
 */
package eltabex.io.fds.v5;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import eltabex.EltaBex;

/**
 * A class that manages a list of fds colors.
 */
public class FDS5Colors
{
  //=====================================================================
  //                               PUBLIC
  //                    (CONSTANT MEMBERS AND ENUMERATIONS)
  //=====================================================================
  
  public static final String INVISIBLE = "INVISIBLE";
  //=====================================================================
  //                   (CONSTRUCTORS AND FACTORY METHODS)
  //=====================================================================
  
  //=====================================================================
  //                           (PUBLIC METHODS)
  //=====================================================================

  public static Color getColor(String name)
  {
    // Returns null for a name the file does not list, and for every name if the file could not be
    // read.
    return s_nameColorMap.get(name);
  }

  public static String getName(Color color)
  {
    // Color equality compares all four RGBA components, so a color that differs only in alpha
    // finds no name. When several names share one color, the name read last wins.
    return s_colorNameMap.get(color);
  }

  //=====================================================================
  //                         (PROTECTED METHODS)
  //=====================================================================

  //=====================================================================
  //                          (PRIVATE METHODS)
  //=====================================================================

  private static void readColors()
  {
    String filename = EltaBex.getApp().getResourceFile("fds/fdscolors.csv");
    
    // Try-with-resources closes the reader even when a line fails to parse partway through the
    // file.
    try (BufferedReader reader = new BufferedReader(new FileReader(filename)))
    {
      while (readColor(reader)) {}
    }
    catch (Exception e)
    {
      // Any read or parse failure stops loading at that line. Entries added before it stay in the
      // maps, and class initialization still completes.
      e.printStackTrace();
    }
  }

  private static boolean readColor(BufferedReader reader) throws Exception
  {
    String line = reader.readLine();

    if (line == null)
      return false;

    // For example, "N,255,0,0" gives four tokens and alpha 255, while "N,255,0,0,128" gives alpha
    // 128. A blank line splits to a single empty token, so it is skipped and reading continues.
    String[] tokens = line.split("\\,");

    if (tokens != null && tokens.length >= 4)
    {
      String name = tokens[0];
      int r = Integer.parseInt(tokens[1]);
      int g = Integer.parseInt(tokens[2]);
      int b = Integer.parseInt(tokens[3]);

      // Lines without a fifth column give a fully opaque color.
      int alpha = 255;

      if (tokens.length > 4)
        alpha = Integer.parseInt(tokens[4]);

      add(name, r, g, b, alpha);
    }

    return true;
  }

  private static void add(String name, int r, int g, int b, int alpha)
  {
    // Components outside 0..255 make the Color constructor throw IllegalArgumentException, which
    // ends loading through the catch in readColors.
    Color color = new Color(r, g, b, alpha);

    s_nameColorMap.put(name, color);
    s_colorNameMap.put(color, name);
  }

  //=====================================================================
  //                        (STATIC MEMBER DATA)
  //=====================================================================

  private static final Map<String, Color> s_nameColorMap = new HashMap<>();
  /**
   * Reverse index keyed by the Color value; it is filled alongside the forward map in add.
   */
  private static final Map<Color, String> s_colorNameMap = new HashMap<>();

  // Must follow the map declarations so the maps exist when colors are read.
  static
  {
    readColors();
  }

}
