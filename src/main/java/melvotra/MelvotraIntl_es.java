/*
 * Supplies Spanish text for the English message keys looked up under the melvotra.MelvotraIntl
 * base name, as a ResourceBundle subclass whose name lets ResourceBundle.getBundle pick it for a
 * Spanish locale. The static block fills one flat array with key/value pairs. Each key sits at an
 * even index, its translation at the next odd index, and the position comes from the same hash
 * rule that handleGetObject repeats. handleGetObject probes that array by double hashing, getKeys
 * walks its even slots, and getParent exposes the fallback bundle.
 */
package melvotra;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MelvotraIntl_es extends ResourceBundle {
    /**
     * Holds 121 slots in 242 cells, where slot k keeps its key at 2k and its value at 2k+1 and a
     * null key marks an empty slot; a pair moved to another index without redoing the hash
     * placement can no longer be found.
     */
    private static final String[] table;
    static {
        // The length 242 is repeated as a literal in every bound check and wrap below, and the
        // first-probe modulus 121 is half of it, so all of them change together.
        String[] t = new String[242];
        // The pair at indices 0 and 1 is keyed by the empty string and carries catalog header
        // metadata, not a message shown to users.
        t[0] = "";
        t[1] = "Project-Id-Version: melvotra package 1.0\nReport-Msgid-Bugs-To: \nPOT-Creation-Date: 2008-07-29 10:49-0500\nPO-Revision-Date: 2006-09-13 14:15-0600\nLast-Translator:\nLanguage-Team: Localization Team <support@vendor.example>\nMIME-Version: 1.0\nContent-Type: text/plain; charset=UTF-8\nContent-Transfer-Encoding: 8bit\nX-Poedit-Language: Spanish\nX-Poedit-Country: Mexico\n";
        t[2] = "Move Down";
        t[3] = "Mover Hac\u00eda Abajo";
        t[10] = "Insert Row";
        t[11] = "Insertar Fila";
        // Worked placement: "Cut" has hashCode 68130, and 68130 % 121 = 7, doubled to 14, so the
        // key is at t[14] and the translation at t[15].
        t[14] = "Cut";
        t[15] = "Cortar";
        t[16] = "Can't find selected file. Please select an existing file.";
        t[17] = "No se encuentra el archivo selecionado. Seleccione un archivo existente. ";
        t[20] = "Cannot create the specified path because it contains any of the following illegal characters:\n: * ? \" < > |";
        t[21] = "No puede crear el sendero especificado porque contiene cualquiera de los siguientes  simbolos ilegales: N: \u00bf*?  \" < > |";
        t[22] = "Palette";
        t[23] = "Paleta";
        t[28] = "Copy";
        t[29] = "Copiar ";
        t[30] = "Save to File";
        t[31] = "Guardar al Archivo";
        t[32] = "Can't find file";
        t[33] = "No se encuentra el archivo.";
        t[36] = "Cancel";
        t[37] = "Cancelar";
        t[42] = "Exit";
        t[43] = "Salir";
        t[44] = "Surface Color";
        t[45] = "Color de Superficie";
        t[48] = "Blue";
        t[49] = "Azul";
        t[52] = "Move Up";
        t[53] = "Mover Hac\u00eda Arriba";
        t[58] = "integer";
        t[59] = "entero";
        t[60] = "Green";
        t[61] = "Verde";
        t[64] = "Directory does not exist";
        t[65] = "Directorio no existe";
        t[74] = ">= ";
        t[75] = ">= ";
        t[78] = "Close";
        t[79] = "Cerrar";
        t[82] = "Paste";
        t[83] = "Pegar";
        t[96] = "and";
        t[97] = "y";
        // Keys are matched with equals, so the trailing space is part of the key and text passed
        // without it gets no match here.
        t[98] = "The entry ";
        t[99] = "El ingreso ";
        t[102] = "<= ";
        t[103] = "<= ";
        t[114] = "Tool Properties";
        t[115] = "Propiedades de Herramienta";
        t[116] = "Read-only";
        t[117] = "Solamente-leer";
        t[118] = "is invalid.";
        t[119] = "es invalido.";
        t[134] = "The specified path does not exist. Please create the directory or save to an existing directory.";
        t[135] = "El sendero especificado no existe. Por favor cree un directorio o guarde a un directorio existente. ";
        t[136] = "All Supported Types";
        t[137] = "Todos los Tipos Sostenido";
        t[138] = "> ";
        t[139] = "> ";
        t[152] = "Help";
        t[153] = "Ayuda";
        t[154] = "< ";
        t[155] = "< ";
        t[158] = "Apply";
        t[159] = "Aplicar";
        t[166] = "Invalid Entry";
        t[167] = "Dato No Valido";
        t[168] = "Could not create path";
        t[169] = "No puede crear sendero.";
        t[170] = "File already exists. Overwrite?";
        t[171] = "El archivo existe. Sobrescribir?";
        t[172] = "Overwrite existing file?";
        t[173] = "Sobre-escribir el archivo existente?";
        t[174] = "File is read-only. Please choose another file name.";
        t[175] = "El archivo es s\u00f3lo para leer. Por favor elija otro nombre para el archivo. ";
        t[182] = "Illegal Characters";
        t[183] = "Simbolos Ilegales";
        t[208] = "OK";
        t[209] = "Aceptar";
        t[210] = "floating-point number";
        t[211] = "n\u00famero de punto flotante";
        t[214] = "Copy to Clipboard";
        t[215] = "Copiar al Portapapeles";
        t[220] = "Remove Row";
        t[221] = "Remover Fila";
        t[224] = "Could not create the specified path. Please enter a valid pathname where you have write access.";
        t[225] = "No puede crear el sendero especificado. Ingrese un nombre del sendero v\u00e1lido donde usted tiene acceso para escribir. ";
        t[232] = "Red";
        t[233] = "Rojo";
        t[238] = "Sliders";
        t[239] = "Resbaladeros";
        table = t;
    }

    /**
     * A null return tells ResourceBundle.getObject to try the parent bundle and, failing that,
     * throw MissingResourceException; a null key throws NullPointerException at key.hashCode.
     */
    public Object handleGetObject(String key) throws MissingResourceException {
        // The implementation of a closed hashtable.
        int idx = (key.hashCode() & 0x7FFFFFFF) % 121 << 1;
        {
            // The mask clears the sign bit so the remainder is never negative, and because % binds
            // tighter than <<, the slot number 0..120 is doubled into an even key index.
            String oval = table[idx];
            if (oval == null)
                return null;
            if (key.equals(oval))
                return table[idx+1];
        }
        // The step is (hash % 119) + 1, from 1 to 119 slots, doubled so it stays on key indices
        // and is never zero; for "Cut", 68130 % 119 = 62, giving step 126, so a busy t[14] would
        // send the next probe to 140.
        int idx2 = ((key.hashCode() & 0x7FFFFFFF) % 119 + 1) << 1;
        for (;;) {
            idx += idx2;
            // One subtraction is enough because idx is below 242 and the step is at most 238; for
            // example 140 + 126 = 266 wraps to 24.
            if (idx >= 242)
                idx -= 242;
            String oval = table[idx];
            // The loop has no probe limit and stops only on a matching key or an empty key slot.
            if (oval == null)
                return null;
            if (key.equals(oval))
                return table[idx+1];
        }
    }

    /**
     * Enumerates only the keys stored in this table, in index order, not the parent's keys or any
     * values.
     */
    public Enumeration getKeys() {
        return
            new Enumeration() {
                private int idx = 0;
                {
                    // Moving to the first filled key slot up front keeps hasMoreElements correct
                    // before the first nextElement call.
                    while (idx < 242 && table[idx] == null)
                        idx += 2;
                }
                public boolean hasMoreElements() {
                    return (idx < 242);
                }
                public Object nextElement() {
                    Object key = table[idx];
                    // Skips the current and any following empty slots so idx rests on the next
                    // key, or on 242 once all keys are returned.
                    do idx += 2; while (idx < 242 && table[idx] == null);
                    return key;
                }
            };
    }

    /**
     * Returns the inherited parent field, which ResourceBundle assigns through setParent when it
     * chains bundles for a locale.
     */
    public ResourceBundle getParent() {
        return parent;
    }
}
