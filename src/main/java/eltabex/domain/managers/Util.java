/*
 * Returns a name the manager does not yet hold by appending a counter padded to at least two
 * digits.
 */
package eltabex.domain.managers;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import eltabex.domain.INamed;

public class Util
{
    private static final NumberFormat FMT =
        new DecimalFormat ("###00");

    public static <T extends INamed> String getUniqueName (
        IUniquePyroManager<T> mgr, String name)
    {
        // A null manager or a free name returns the name unchanged.
        if (mgr == null || mgr.get(name) == null)
            return name;

        String newName;

        // If "Foo" is taken, the tries are "Foo02", then "Foo03", and so on. The pattern ###00
        // gives 100 as "Foo100".
        int suffix = 2;
        newName = name + FMT.format (suffix++);

        while (mgr.get(newName) != null)
        {
            newName = name + FMT.format (suffix++);
        }

        return newName;
    }
}
