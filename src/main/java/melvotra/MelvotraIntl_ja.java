/*
 * Supplies Japanese text for English message keys under the melvotra.MelvotraIntl base name, as a
 * ResourceBundle subclass named so ResourceBundle.getBundle selects it for a Japanese locale. The
 * static block lays out key/value pairs in a single array of 91 two-cell slots at hash-chosen
 * positions. handleGetObject recomputes the hash to find a key, stepping by a second hash on a
 * clash and stopping at an empty slot. getKeys walks the filled key cells, and getParent hands
 * back the bundle used for fallback.
 */
package melvotra;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MelvotraIntl_ja extends ResourceBundle {
    /**
     * Keys live at even indices and their translations at the odd index right after; a null key
     * cell is an empty slot and ends a probe chain.
     */
    private static final String[] table;
    static {
        // The size 182 appears again as a literal in the lookup wrap and the enumerator bounds,
        // and the primary modulus 91 is half of it.
        String[] t = new String[182];
        // Indices 0 and 1 hold a pair keyed by the empty string whose value is catalog header
        // metadata rather than interface text.
        t[0] = "";
        t[1] = "Project-Id-Version: melvotra package 1.0\nReport-Msgid-Bugs-To: \nPOT-Creation-Date: 2008-07-29 10:49-0500\nPO-Revision-Date: 2008-07-29 15:54-0600\nLast-Translator: Jane Doe <translator@vendor.example>\nLanguage-Team: Localization Team <support@vendor.example>\nMIME-Version: 1.0\nContent-Type: text/plain; charset=UTF-8\nContent-Transfer-Encoding: 8bit\nX-Poedit-Language: Japanese\nX-Poedit-Country: Japan\n";
        t[2] = "The entry ";
        t[3] = "\u5165\u529b\u5024";
        t[4] = "Insert Row";
        t[5] = "\u884c\u3092\u633f\u5165";
        t[6] = "Tool Properties";
        t[7] = "\u30c4\u30fc\u30eb\u7279\u6027";
        t[8] = "Read-only";
        t[9] = "\u8aad\u307f\u53d6\u308a\u5c02\u7528";
        t[10] = "Palette";
        t[11] = "\u30d1\u30ec\u30c3\u30c8";
        t[12] = "Redo";
        t[13] = "\u7e70\u308a\u8fd4\u3057";
        t[14] = "Exit";
        t[15] = "\u7d42\u4e86";
        t[22] = "Overwrite existing file?";
        t[23] = "\u65e2\u5b58\u306e\u30d5\u30a1\u30a4\u30eb\u3092\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f";
        t[24] = "Save to File";
        t[25] = "\u30d5\u30a1\u30a4\u30eb\u306b\u4fdd\u5b58";
        t[28] = "Blue";
        t[29] = "\u9752";
        t[30] = "Green";
        t[31] = "\u7dd1";
        t[34] = "is invalid.";
        t[35] = "\u306f\u4e0d\u6b63\u3067\u3059\u3002";
        t[38] = "floating-point number";
        t[39] = "\u5b9f\u6570\u5024";
        t[54] = "Sliders";
        t[55] = "\u30b9\u30e9\u30a4\u30c0";
        t[64] = "Cancel";
        t[65] = "\u30ad\u30e3\u30f3\u30bb\u30eb";
        t[66] = "> ";
        t[67] = "> ";
        t[76] = "Move Up";
        t[77] = "\u4e0a\u306b\u79fb\u52d5";
        t[80] = "Can't find selected file. Please select an existing file.";
        t[81] = "\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002\u5b9f\u5728\u3059\u308b\u30d5\u30a1\u30a4\u30eb\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
        t[84] = "Red";
        t[85] = "\u8d64";
        // A value identical to its key still needs its own entry, otherwise the lookup falls
        // through to the parent bundle.
        t[86] = "Alpha";
        t[87] = "Alpha";
        // The translated value keeps the %s placeholder of its key, so a format argument applied
        // to the looked-up text still has a place to go.
        t[92] = "Redo %s";
        t[93] = "\u7e70\u308a\u8fd4\u3057 %s";
        t[94] = "Surface Color";
        t[95] = "\u8868\u9762\u306e\u8272";
        t[96] = "Help";
        t[97] = "\u30d8\u30eb\u30d7";
        t[102] = "connector";
        t[103] = "\u306e";
        t[104] = "Remove Row";
        t[105] = "\u884c\u3092\u524a\u9664";
        t[108] = "Apply";
        t[109] = "\u9069\u7528";
        t[118] = "Invalid Entry";
        t[119] = "\u7121\u52b9\u306a\u5165\u529b";
        // Worked placement: "Cut" hashes to 68130, and 68130 % 91 = 62, doubled to 124, matching
        // t[124] with the value at t[125].
        t[124] = "Cut";
        t[125] = "\u5207\u308a\u53d6\u308a";
        t[126] = "Undo";
        t[127] = "\u5143\u306b\u623b\u3059";
        t[128] = "Undo %s";
        t[129] = "\u5143\u306b\u623b\u3059 %s";
        t[132] = "Copy";
        t[133] = "\u30b3\u30d4\u30fc";
        t[134] = "OK";
        t[135] = "OK";
        t[138] = "<= ";
        t[139] = "\u4ee5\u4e0b";
        t[142] = "File already exists. Overwrite?";
        t[143] = "\u30d5\u30a1\u30a4\u30eb\u306f\u3059\u3067\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002\u4e0a\u66f8\u304d\u3057\u307e\u3059\u304b\uff1f";
        t[144] = "< ";
        t[145] = "< ";
        t[154] = "Copy to Clipboard";
        t[155] = "\u30af\u30ea\u30c3\u30d7\u30dc\u30fc\u30c9\u306b\u30b3\u30d4\u30fc";
        t[158] = "Close";
        t[159] = "\u9589\u3058\u308b";
        t[160] = ">= ";
        t[161] = "\u4ee5\u4e0a";
        t[162] = "Move Down";
        t[163] = "\u4e0b\u306b\u79fb\u52d5";
        t[164] = "integer";
        t[165] = "\u6574\u6570";
        t[166] = "Paste";
        t[167] = "\u8cbc\u308a\u4ed8\u3051";
        t[170] = "and";
        t[171] = ", ";
        t[172] = "Can't find file";
        t[173] = "\u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093";
        t[178] = "File is read-only. Please choose another file name.";
        t[179] = "\u3053\u306e\u30d5\u30a1\u30a4\u30eb\u306f\u8aad\u307f\u53d6\u308a\u5c02\u7528\u3067\u3059\u3002\u5225\u306e\u30d5\u30a1\u30a4\u30eb\u540d\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
        table = t;
    }

    /**
     * Gives null for any key absent from this table so ResourceBundle.getObject can continue with
     * the parent and throw MissingResourceException only when none has it; a null key fails at
     * hashCode.
     */
    public Object handleGetObject(String key) throws MissingResourceException {
        // The implementation of a closed hashtable.
        int idx = (key.hashCode() & 0x7FFFFFFF) % 91 << 1;
        {
            // The sign-bit mask keeps the remainder in 0..90, and since % is applied before <<,
            // the result is doubled to an even key cell.
            String oval = table[idx];
            if (oval == null)
                return null;
            if (key.equals(oval))
                return table[idx+1];
        }
        // The secondary step is (hash % 89) + 1 slots, doubled to stay on key cells and never
        // zero; for "Cut", 68130 % 89 = 45, so the step is 92.
        int idx2 = ((key.hashCode() & 0x7FFFFFFF) % 89 + 1) << 1;
        for (;;) {
            idx += idx2;
            // Subtracting 182 once suffices since idx stays below 182 and the step is at most 178;
            // with "Cut", 124 + 92 = 216 wraps to 34.
            if (idx >= 182)
                idx -= 182;
            String oval = table[idx];
            // Reaching an empty key cell ends the search, because insertion never left a pair past
            // a gap in its own probe chain.
            if (oval == null)
                return null;
            if (key.equals(oval))
                return table[idx+1];
        }
    }

    /**
     * Returns this table's own keys in ascending index order, without values and without the
     * parent's keys.
     */
    public Enumeration getKeys() {
        return
            new Enumeration() {
                private int idx = 0;
                {
                    // Advancing to the first non-null key here lets hasMoreElements answer
                    // correctly from the start.
                    while (idx < 182 && table[idx] == null)
                        idx += 2;
                }
                public boolean hasMoreElements() {
                    return (idx < 182);
                }
                public Object nextElement() {
                    Object key = table[idx];
                    // Stepping in twos past empty cells leaves idx on the next key, or at 182 when
                    // the keys are used up, which ends hasMoreElements.
                    do idx += 2; while (idx < 182 && table[idx] == null);
                    return key;
                }
            };
    }

    /**
     * Hands back the inherited parent field that ResourceBundle fills via setParent when it builds
     * the locale chain.
     */
    public ResourceBundle getParent() {
        return parent;
    }
}
