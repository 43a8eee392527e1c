package eltabex.io.fds.v5.renderers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

public class FDSNameMap
{
    // manages mapping PyroObjects to unique FDS IDs

    private final Map<IPyroObject, String> d_objNameMap;
    /**
     * Key is the FDS record type; value is the set of IDs already handed out for that type.
     */
    private final Map<String, Set<String>> d_fdsTypeUsedNameMap;


    public FDSNameMap()
    {
        d_objNameMap = new theHashMap<IPyroObject, String>(new PtrHasher());
        d_fdsTypeUsedNameMap = new HashMap<String, Set<String>>();

        // DEVC and CTRL share one set object, so an ID used by a device can't be reused by a
        // control and vice versa; every other type gets its own set.
        Set<String> initLiterals = new HashSet<String>();
        d_fdsTypeUsedNameMap.put("DEVC", initLiterals);
        d_fdsTypeUsedNameMap.put("CTRL", initLiterals);
    }


    public String
    mapToName(String fdsType, INamed namedObj)
    {
        return mapToName(fdsType, namedObj, namedObj.getName());
    }
    // INamed version


    public String
    mapToName(String fdsType, IPyroObject obj, String baseName)
    {
        // The first name generated for an object is kept, so later calls return it even if fdsType
        // or baseName differ.
        String name = d_objNameMap.get(obj);
        if(name != null) {
            return name;
        }

        name = generateName(fdsType, baseName);
        d_objNameMap.put(obj, name);
        return name;
    }
    // non-INamed version
    // this version takes a base name explicitly (useful when calls to obj.getName() are making
    // things uglier than they need to be).


    public String
    generateName(String fdsType, String base)
    {
        Set<String> usedLiterals = d_fdsTypeUsedNameMap.get(fdsType);
        if(usedLiterals == null) {
            usedLiterals = new HashSet<String>();
            d_fdsTypeUsedNameMap.put(fdsType, usedLiterals);
        }

        // Collisions get a numeric suffix starting at 2 with no separator: "TC", then "TC2",
        // "TC3".
        int ix = 2;
        String lit = base;
        while(usedLiterals.contains(lit)) {
            lit = base + (ix++);
        }

        usedLiterals.add(lit);
        return lit;
    }
    // generate name for fdsType and base name but doesn't add to obj-to-name mapping


    public String
    getName(IPyroObject obj)
    {
        String name = d_objNameMap.get(obj);
        // Only valid after mapToName has been called for obj; with assertions off an unmapped
        // object returns null.
        assert(name != null);
        return name;
    }
}
