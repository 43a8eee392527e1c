/*
 * Supplies Spanish translations of English interface texts as a ResourceBundle whose only data is
 * one static string array used as an open-addressing hash table. The static initializer fills the
 * array once: each English key goes in an even slot and its Spanish text in the odd slot after it.
 * Each slot is chosen by the key's hash and by collision steps. handleGetObject rebuilds the same
 * probe sequence from a requested key and returns the paired text, or null so ResourceBundle can
 * try a parent bundle. getKeys walks the even slots in array order, and getParent exposes the
 * inherited parent field.
 */
package eltabex;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Extends ResourceBundle directly and answers lookups by probing a fixed array, so no map is built
 * at load or lookup time. Every instance reads the same static table. The _es suffix on the class
 * name is what ResourceBundle.getBundle matches when it resolves a bundle for a Spanish locale.
 */
public class EltaBexIntl_es extends ResourceBundle {
    /**
     * Holds 2338 slots, which is 1169 key/value pairs. Only the static block below writes to it,
     * and both methods only read it. Slots that are never assigned stay null. A null key slot is
     * what ends a lookup's probe chain and what the key enumeration skips over, so the null slots
     * carry meaning.
     */
    private static final String[] table;
    static {
        // The array is filled in a local and stored in the final field once, at the end. A static
        // final field may be assigned only once, while the local can take about a thousand
        // separate assignments first. The length here must stay equal to the 2338 used in
        // handleGetObject and getKeys, and to twice the 1169 modulus.
        String[] _table = new String[2338];
        // Slot 0 holds a key whose translation in slot 1 is a block of metadata lines in the
        // gettext header style (project, language, content type and encoding), not interface text.
        // getKeys still returns this key, because it sits in an even slot.
        _table[0] = "";
        _table[1] =
            "Project-Id-Version: eltabex package 1.0\nReport-Msgid-Bugs-To: \nPOT-Creation-Date: 2008-07-29 14:21-0500\nPO-Revision-Date: 2006-09-13 14:15-0600\nLast-Translator:\nLanguage-Team: Acme Modeling <support@acme-modeling.example>\nMIME-Version: 1.0\nContent-Type: text/plain; charset=UTF-8\nContent-Transfer-Encoding: 8bit\nX-Poedit-Language: Spanish\nX-Poedit-Country: Mexico\n";
        // Every assignment from here on follows one rule. The even index is the slot where the
        // probe sequence for the English key stops, and the next odd index holds the Spanish text.
        // Indices are not sequence numbers, and gaps such as 8 and 9 are deliberately empty slots.
        // This entry is also the first stop for "Axis", whose hash gives start slot 6 before it
        // steps on.
        _table[6] = "Revision";
        _table[7] = "Revisión";
        _table[10] = "Clear Selection";
        _table[11] = "Vacíe la Selección";
        // The ampersand is part of the stored key, so a caller must ask for "F&DS" with the
        // ampersand in exactly this position. The Spanish value places its ampersand before a
        // different letter, and the bundle returns it unchanged.
        _table[12] = "F&DS";
        _table[13] = "&FDS";
        _table[20] = "Ramping Function Values";
        _table[21] = "Valores de Función Inclinada ";
        _table[22] = "Left View";
        _table[23] = "Vista Izquierda";
        _table[24] = "Slices";
        _table[25] = "Partes";
        _table[28] = "All Floors";
        _table[29] = "Todos los Pisos";
        _table[36] = "Opens";
        _table[37] = "Abre";
        // This pair sits on the probe path of "Axis". That key starts at slot 6, steps by 38 to
        // this slot, finds a different key, and steps another 38 to slot 82. Moving or nulling
        // this entry would end that chain here at a null, and "Axis" would no longer be found.
        _table[44] = "Run smokeview when finished";
        _table[45] = "Correr smokeview al terminar";
        _table[46] = "Show Origin";
        _table[47] = "Mostrar Origen";
        _table[48] = "Image";
        _table[49] = "Imagen";
        _table[50] = "Error on Row";
        _table[51] = "Error en Fila";
        // Several keys end in a newline or a space. String.equals compares those characters too,
        // so a lookup that drops the trailing newline misses this pair and falls through to the
        // parent bundle, or to MissingResourceException if there is none.
        _table[52] = "results of its use, and for any actions taken or not taken as a result of\n";
        _table[53] =
            "los resultados de su uso, y para cualqier acción tomado o no tomado como resultado de\n";
        _table[56] = "Error importing texture";
        _table[57] = "Error en importación de textura";
        _table[58] = "Surface Properties";
        _table[59] = "Propiedades de Superficie";
        _table[60] = "Error: Blank cell values are not permitted.";
        _table[61] = "Error: Células en blanco no se permiten.";
        _table[62] = "Rotation";
        _table[63] = "Rotación";
        _table[64] = "Choose a Location to Save the FDS Data File";
        _table[65] =
            "Escoja una ubicación para guardar el archivo de datos de FDS";
        _table[68] = "Width";
        _table[69] = "Anchura";
        _table[70] = "New Group";
        _table[71] = "Nuevo Grupo";
        _table[72] = "Browse";
        _table[73] = "Explorar";
        _table[74] = "Create Group";
        _table[75] = "Crear un Grupo";
        _table[80] = "New Vent";
        _table[81] = "Respiradero Nuevo";
        // Worked collision: "Axis" has hashCode 2055105. 2055105 % 1169 = 3, doubled to 6, where
        // "Revision" is stored. The step is ((2055105 % 1167) + 1) << 1 = (18 + 1) * 2 = 38.
        // Probing gives 6, then 44 (another key), then 82, where the key matches.
        _table[82] = "Axis";
        _table[83] = "Eje";
        _table[84] = "Show Object Outlines";
        _table[85] = "Mostrar el contorno de el objeto";
        _table[86] = "Import 3DFACEs";
        _table[87] = "Importar 3DFACEs";
        _table[90] = "Duplicate Texture";
        _table[91] = "Duplicar la Textura";
        // Worked placement: "." has hashCode 46. 46 % 1169 = 46, and doubling gives index 92. The
        // first probe lands here and matches, so no step is taken.
        _table[92] = ".";
        _table[93] = ".";
        _table[96] = "Simulation Type";
        _table[97] = "Tipo de Simulación";
        _table[102] = "must be less than or equal to ";
        _table[103] = "debe ser menos que o iguala a ";
        _table[108] = "Import Empty Layers";
        _table[109] = "Importar Capas Vacías";
        _table[122] = "Model X";
        _table[123] = "Modelo X";
        _table[124] = "Model Y";
        _table[125] = "Modelo Y";
        // Worked placement: "?" has hashCode 63. 63 % 1169 = 63, doubled to 126, a direct hit.
        // Keys of one character always hash to their char value, so each lands at twice that value
        // if the slot is free.
        _table[126] = "?";
        _table[127] = "?";
        _table[130] = "Reaction Database";
        _table[131] = "Base de Datos de Reacciónes";
        _table[132] =
            "Please enter a unique name for the new material or choose another option.";
        _table[133] =
            "Ingrese por favor un nombre sin igual para la nueva materia o escoja otra opción.";
        _table[146] = "Invalid Entry";
        _table[147] = "Dato no valido";
        // The hash is case-sensitive, so "YES" and "Yes" are separate keys in separate slots.
        // "YES" has hashCode 87751, 87751 % 1169 = 76, doubled to 152. "Yes" comes out at 2200. A
        // lookup in one case never returns the other's translation.
        _table[152] = "YES";
        _table[153] = "SÍ";
        _table[154] = "Mesh axis length";
        _table[155] = "Longitud del eje de malla";
        _table[156] = "Time Remaining";
        _table[157] = "Tiempo Restante";
        _table[158] = "Show Textures";
        _table[159] = "Mostrar Texturas";
        _table[160] =
            "Hardware accelerated drawing (uncheck if there are display problems)";
        _table[161] =
            "Dibujar con aceleración con equipo (no compruebe si hay problemas del despliegue)";
        _table[172] = "Template Reaction";
        _table[173] = "Reacción de Plantilla";
        _table[174] = "Specification";
        _table[175] = "Especificación";
        _table[176] = "Surface name already in use.";
        _table[177] = "El nombre de superficie ya está en uso.";
        _table[180] =
            "Error: At least one point must be entered for the function.";
        _table[181] =
            "Error: Por lo menos un punto debe ser puesto para la función.";
        _table[184] = "Import LWPOLYLINEs";
        _table[185] = "Importar LWPOLYLINEs";
        _table[186] = "Specify Prandtl Number";
        _table[187] = "Especifique el Número Prandtl";
        _table[196] = "You must name the reaction.";
        _table[197] = "Usted debe denominar la reacción.";
        _table[198] = "Settings";
        _table[199] = "Escenarios";
        _table[202] = "Radiation";
        _table[203] = "Radiación";
        _table[208] = "Run Smokeview when FDS simulation completes";
        _table[209] =
            "Correr Smokeview cuando termina la simulación de FDS";
        _table[210] =
            "Reaction name already in use.\nEach reaction must have a unique name.";
        _table[211] =
            "El nombre de la reacción ya está en uso.\nCada reacción debe tener un nombre sin igual.";
        // Slot 220 is also the first probe for "Open". That key's hash gives 110 * 2 = 220, finds
        // "&View" here, and steps by 1652 to slot 1872. This entry must stay in place for that
        // chain to reach "Open".
        _table[220] = "&View";
        _table[221] = "&Ver";
        _table[224] = "Isosurface";
        _table[225] = "Isosuperficie";
        // The order of statements does not matter. Each index is fixed by the key's hash and probe
        // steps, so a pair written after higher indices, such as 214 after 224, ends up exactly
        // where a lookup will look.
        _table[214] = "EltaBex to crash during or after import.";
        _table[215] =
            "EltaBex a chocar durante o después de la importación. ";
        _table[242] = "Vents Selected";
        _table[243] = "Respiraderos Seleccionados";
        _table[244] = "Direct Numerical (DNS)";
        _table[245] = "Numérico Directo (DNS)";
        _table[248] = "Max Z";
        _table[249] = "Máx Z";
        _table[250] = "Fraction";
        _table[251] = "Fracción";
        _table[252] = "Show Record View";
        _table[253] = "Mostrar la Vista de Registro";
        _table[254] =
            "All cell sizes must be greater than 0.";
        _table[255] =
            "Todos los tamaños de celdas deben ser más que 0.";
        _table[256] = "Num Cells";
        _table[257] = "Numero de Celdas";
        _table[260] = "Tolerance";
        _table[261] = "Tolerancia";
        _table[266] = "Color";
        _table[267] = "Color";
        // Worked placement: "Line" has hashCode 2368532. 2368532 % 1169 = 138, doubled to 276, a
        // first-probe hit.
        _table[276] = "Line";
        _table[277] = "Línea";
        _table[284] = "Particle";
        _table[285] = "Partícula";
        _table[288] = "Radiative Loss Fraction";
        _table[289] = "Fracción de Pérdida Radial";
        _table[290] = "Simulator";
        _table[291] = "Simulador";
        _table[294] = "Fatal Error";
        _table[295] = "Error Fatal";
        _table[296] = "Heskestad Model";
        _table[297] = "Modelo de Heskestad";
        _table[298] = "Max Z:";
        _table[299] = "Máx Z:";
        _table[302] = "Millimeters";
        _table[303] = "Milímetros";
        _table[306] = "Max Particles per Mesh";
        _table[307] = "Máx Partículas por Malla";
        // Another pair written out of index order (234 after 306). Only the numeric index counts
        // for lookups and for getKeys, which walks slots from 0 upward.
        _table[234] =
            "Setting A and B to the same location causes an undefined scale factor.";
        _table[235] =
            "La colocación de A y B en la misma ubicación causa un factor de escala indefinido. ";
        _table[316] = "Time Step Increment";
        _table[317] = "Incremento de Paso del tiempo";
        // "Model" occupies slot 318, which is also where "NO" first probes. If this pair were
        // removed, the lookup for "NO" would meet a null at 318 and return null even though "NO"
        // is stored at 646. Removing any entry can cut chains like this.
        _table[318] = "Model";
        _table[319] = "Modelo";
        _table[326] = "Default";
        _table[327] = "Configuración Predeterminada";
        _table[328] = "Import Colors";
        _table[329] = "Importar Colores";
        _table[334] = "Snapshot";
        _table[335] = "Fotografía";
        _table[340] = "Surface Name";
        _table[341] = "Nombre de la Superficie";
        _table[342] = "Developed by";
        _table[343] = "Desarrollado por";
        _table[344] = "Recent FDS Files";
        _table[345] = "Archivos Reciente de FDS";
        _table[346] = "Specify Schmidt Number";
        _table[347] = "Especifique el Número Schmidt";
        _table[348] = "Boiling Temperature";
        _table[349] = "Temperatura Hirviente";
        _table[356] = "Bounding Box";
        _table[357] = "Caja de Límites";
        _table[358] = "Obstruction Properties";
        _table[359] = "Propiedades de Obstrucción";
        _table[360] = "Incomplete CSV File";
        _table[361] = "Archivo Incompleto de CSV";
        _table[362] = "Choose a Smokeview File to Open";
        _table[363] = "Escojer un Archivo de SmokeView para Abrir";
        _table[364] = "You must name the material.";
        _table[365] = "Debe que nombrar el material.";
        _table[366] = "New Block Properties";
        _table[367] = "Propiedades del Nuevo Bloque";
        _table[368] = "Snap-to Grid";
        _table[369] = "Colocar-en Cuadricula";
        _table[372] = "Critical Flame Temperature";
        _table[373] = "Temperatura Crítica de Flama";
        _table[374] = "File";
        _table[375] = "Archivo";
        _table[378] = "Smokeview Preview";
        _table[379] = "Presentación Previa en SmokeView";
        // Written among the 380s but stored at 1532. The index comes from the probe sequence of
        // this long key, not from its position in the code.
        _table[1532] =
            "The following table lists the problems and how they were resolved by EltaBex.";
        _table[1533] =
            "La siguiente tabla enumera los problemas y cómo ellos fueron resueltos por EltaBex. ";
        // Worked placement: "No" has hashCode 78 * 31 + 111 = 2529. 2529 % 1169 = 191, doubled to
        // 382, a first-probe hit. "NO" has a different hash and lives elsewhere.
        _table[382] = "No";
        _table[383] = "No";
        _table[396] = "Characteristic Length";
        _table[397] = "Longitud Típica";
        _table[398] = "Import 3DFACEs (Beta)";
        _table[399] = "Importar 3DFACEs (Beta)";
        _table[410] = "Constant Absorption Coefficient";
        _table[411] = "Coeficiente Constante de Absorción";
        _table[412] = "Tiled";
        _table[413] = "Embaldosado";
        // Worked placement: "Min" has hashCode 77362. 77362 % 1169 = 208, doubled to 416. "Max"
        // (hashCode 77124) gives 1139 * 2 = 2278, so the two lie far apart despite similar text.
        _table[416] = "Min";
        _table[417] = "Mín";
        _table[422] = "Min X:";
        _table[423] = "Mín X:";
        _table[426] = "Default Wall Width:";
        _table[427] = "Anchura Predefinida de Pared: ";
        _table[428] = "Min Z must be less than Max Z.";
        _table[429] = "Z Mín debe ser menos que Z Máx.";
        _table[432] = "Mirror";
        _table[433] = "Espejo";
        _table[438] = "Unknown";
        _table[439] = "Desconocido";
        _table[440] = "Maximum Visibility";
        _table[441] = "Visibilidad Máxima";
        _table[446] = "Set Defaults";
        _table[447] = "Fijar Configuración Predeterminada";
        _table[450] = "Rasterization Options";
        _table[451] = "Opciones para Rasterizar";
        _table[452] = "Error While Executing FDS";
        _table[453] = "Error al Ejecutar FDS";
        _table[454] = "FDS File";
        _table[455] = "Archivo de FDS ";
        _table[456] = "Size (snapping off)";
        _table[457] = "Size (snapping off)";
        // Worked placement: "Type" has hashCode 2622298. 2622298 % 1169 = 231, doubled to 462.
        _table[462] = "Type";
        _table[463] = "Tipo";
        _table[464] = "Format FDS file for easy reading";
        _table[465] = "Formatear el archivo de FDS para la lectura fácil";
        _table[466] = "Properties";
        _table[467] = "Propiedades";
        _table[474] = "Location";
        _table[475] = "Ubicación";
        _table[480] = "2. Set Anchor Point:";
        _table[481] = "2. Fijar el Punto de Ancla:";
        _table[484] = "&Help";
        _table[485] = "&?";
        _table[486] = "Perspective View";
        _table[487] = "Vista en Perspectiva";
        _table[488] = "Show All Objects";
        _table[489] = "Mostrar Todos los Objetos";
        _table[490] = "Temporary File Error";
        _table[491] = "Error Temporario de Archivo";
        _table[492] = "Rotate View";
        _table[493] = "Girar Vista";
        _table[494] =
            "The location specified for FDS is invalid.  Please specify a valid file by";
        _table[495] =
            "La ubicación especificada para FDS es inválida. Especifique por favor un archivo válido por";
        _table[496] = "Quantity";
        _table[497] = "Cantidad";
        _table[500] = "Draw a Block";
        _table[501] = "Dibujar un Bloque";
        _table[502] = "Parent Group";
        _table[503] = "Padre del Grupo";
        _table[504] = "Confirm Remove";
        _table[505] = "Confirme Quite";
        _table[510] = "Surface Database";
        _table[511] = "Base de Datos de Superficies";
        _table[512] = "Mass Fraction of Fuel in Burner";
        _table[513] = "Fracción de Masa del Combustible en el Quemador";
        _table[534] = "New Triangle";
        _table[535] = "Nuevo Triángulo";
        // Worked wrap-around: "Show" has hashCode 2576157. 2576157 % 1169 = 850, doubled to 1700,
        // where "Pan View" is stored. The step is (588 + 1) * 2 = 1178, and 1700 + 1178 = 2878,
        // minus 2338 gives 540, where this key matches.
        _table[540] = "Show";
        _table[541] = "Mostrar";
        _table[544] = "Save Defaults";
        _table[545] = "Guardar Configuración Predeterminada";
        _table[546] = "Mirror Plane";
        _table[547] = "Plano de Espejo";
        _table[548] = "Export Surface Database";
        _table[549] = "Exportar la Base de Datos de Superficies";
        // Stored at 2096 though written here. Both the key and the translation end in two
        // newlines, which a lookup must supply exactly.
        _table[2096] =
            "EltaBex has encountered an unknown error and must shut down.\n\n";
        _table[2097] =
            "EltaBex ha encontrado un error desconocido y debe cerrar.\n\n";
        _table[552] = "English";
        _table[553] = "Inglés";
        _table[554] = "Set Sketch Grid Spacing";
        _table[555] = "Fijar Espaciamiento en Dibujo Cuadriculado ";
        _table[556] = "Choose Point A";
        _table[557] = "Elija el Punto A";
        _table[558] = "Choose Point B";
        _table[559] = "Elija el Punto B";
        _table[568] = "Current License";
        _table[569] = "Licencia Actual";
        _table[570] = "Change Group";
        _table[571] = "Cambiar de Grupo";
        _table[572] = "Show 2D View";
        _table[573] = "Mostrar en Vista 2d";
        _table[574] = "Thicken";
        _table[575] = "Espesar";
        _table[586] = "Zoom Box";
        _table[587] = "Caja de Zoom";
        _table[588] = "What is the length unit in this file?";
        _table[589] = "¿Cual es la unidad de longitud en este archivo? ";
        _table[594] = "Animated Isosurfaces";
        _table[595] = "Isosuperficies Animados";
        _table[596] = "Background Image";
        _table[597] = "Imagen de Fondo";
        _table[600] = "File Error";
        _table[601] = "Error de Archivo";
        _table[608] =
            "3DFACE and POLYLINE entities will be imported.  This feature has been";
        _table[609] =
            "Las entidades 3DFACE se importarán. Esta característica ha sido";
        _table[612] = "Max X";
        _table[613] = "Máx X";
        _table[614] = "Max Y";
        _table[615] = "Máx Y";
        _table[616] = "No to All";
        _table[617] = "No a Todo";
        _table[626] = "Invalid group destination.";
        _table[627] = "La destinación del grupo es inválido";
        _table[628] = "Delete";
        _table[629] = "Borrar";
        _table[630] = "Mode";
        _table[631] = "Modo";
        _table[634] =
            "direction must be greater than 1.";
        _table[635] = "debe ser más que 1. ";
        _table[638] = "Reset View to All Objects";
        _table[639] = "Reestablecer la Vista a Todos Objetos";
        _table[642] = "Activate ";
        _table[643] = "Activar ";
        _table[644] = "Simulation Parameters";
        _table[645] = "Parámetros de Simulación";
        // Worked collision: "NO" has hashCode 2497. 2497 % 1169 = 159, doubled to 318, but slot
        // 318 holds "Model". The step is ((2497 % 1167) + 1) << 1 = (163 + 1) * 2 = 328, so the
        // second probe is 318 + 328 = 646, which matches.
        _table[646] = "NO";
        _table[647] = "NO";
        // Worked placement: "Cut" has hashCode 68130. 68130 % 1169 = 328, doubled to 656, a
        // first-probe hit.
        _table[656] = "Cut";
        _table[657] = "Cortar";
        _table[658] = "Density";
        _table[659] = "Densidad";
        _table[660] = "Use Additional Fuel Bands";
        _table[661] = "Utilizar Bandas Adicionales del Combustible";
        _table[668] = "Draw an Obstruction";
        _table[669] = "Dibujar una obstrucción";
        _table[670] = "Image Position";
        _table[671] = "Posición de Imagen ";
        _table[672] = "Show 3D View";
        _table[673] = "Mostrar en Vista 3d";
        _table[678] = "Illegal Name";
        _table[679] = "Nombre Ilegal";
        _table[1270] =
            "Thunderhead Engineering makes no warranty, expressed or \n";
        _table[1271] =
            "Acme Modeling no hace garantía, expresado ni \n";
        _table[688] = "Cleary Model";
        _table[689] = "Modelo de Cleary";
        _table[690] = "New Reaction";
        _table[691] = "Nueva Reacción";
        _table[692] = "Droplets Disappear at Floor";
        _table[693] = "Las Gotitas Desaparecen en el Suelo";
        _table[694] =
            "There are currently no grids to rasterize the selected objects against.";
        _table[695] =
            "No hay actualmente cuadrículas a rasterizar los objetos escogidos contra";
        _table[696] = "General";
        _table[697] = "General";
        _table[700] = "Deactivate ";
        _table[701] = "Desactivar ";
        _table[702] = "&New";
        _table[703] = "&Nuevo";
        _table[708] = "Scale Objects";
        _table[709] = "Escalar Objetos";
        _table[712] = "Reaction";
        _table[713] = "Reacción";
        _table[716] = "New Vent Properties";
        _table[717] = "Propiedades del Nuevo Respiradero";
        _table[718] = "Close";
        _table[719] = "Cerrar";
        _table[724] =
            "The US Department of Commerce makes no warranty, expressed or \n";
        _table[725] =
            "El Departamento de Comercio de los EEUU del no hace garantía, expresado ni \n";
        _table[726] = "Centimeters";
        _table[727] = "Centímetros";
        _table[730] = "Group";
        _table[731] = "Grupo";
        _table[734] = "Activates";
        _table[735] = "Activa";
        _table[742] = "Inches";
        _table[743] = "Pulgadas";
        _table[750] = "&Edit";
        _table[751] = "&Edición";
        _table[752] = "Due to high memory requirements, large models may cause";
        _table[753] =
            "Debido a los altos requisitos de la memoria, los modelos grandes pueden causar";
        _table[758] = "Large Eddy (LES)";
        _table[759] = "Remolino Grande (LES)";
        // Worked placement: "Undo" has hashCode 2641156. 2641156 % 1169 = 385, doubled to 770.
        // "Redo" (hashCode 2543134) gives 559 * 2 = 1118, where it is stored.
        _table[770] = "Undo";
        _table[771] = "Deshacer";
        _table[772] = "Vent Properties";
        _table[773] = "Propiedades de Respiradero ";
        _table[778] = "Blocks";
        _table[779] = "Bloques";
        _table[780] = "Simulation in Progress";
        _table[781] = "Simulación en Progreso";
        _table[786] = "Sort by Name";
        _table[787] = "Clasifique por el Nombre";
        _table[790] = "Animated Boundary Quantities";
        _table[791] = "Cantidades de Limite Animadas";
        _table[792] = "Translate";
        _table[793] = "Traducir";
        _table[796] = "Height";
        _table[797] = "Altura";
        _table[808] = "Burning Rate";
        _table[809] = "Velocidad Quemadura ";
        _table[812] = "Filter Object(s)";
        _table[813] = "Filtrar Objeto(s)";
        _table[820] = "No Texture";
        _table[821] = "Sin Textura";
        _table[826] =
            "Please enter all data for each time point of the function.";
        _table[827] =
            "Por favor ingrese todos los datos para cada punto de tiempo de la función.";
        _table[830] = "Reactions";
        _table[831] = "Reacciones";
        _table[832] = "Sketch Grid";
        _table[833] = "Esbozo Cuadriculado";
        _table[838] = "Use Vector?";
        _table[839] = "¿Utilizar Vector? ";
        _table[840] = "Non-uniform";
        _table[841] = "No-uniforme";
        _table[846] = "Obstruction";
        _table[847] = "Obstrucción";
        _table[852] =
            "Please enter a unique name for the new reaction or choose another option.";
        _table[853] =
            "Ingrese por favor un nombre sin igual para la nueva reacción o escoja otra opción.";
        _table[854] = "Sprinkler";
        _table[855] = "Rociador";
        _table[856] = "Output";
        _table[857] = "Producción";
        _table[858] = "Rotate Objects";
        _table[859] = "Girar Objetos";
        _table[874] = "Confirm Delete";
        _table[875] = "Confirmar Eliminación";
        _table[878] =
            "The number of cells in the x direction is potentially inefficient: ";
        _table[879] =
            "El número de celdas en la dirección X es potencialmente ineficaz: ";
        _table[882] = "Yes to All";
        _table[883] = "Sí a Todo";
        _table[886] = "3D Orbit Navigation";
        _table[887] = "Navegación de Orbita 3D";
        _table[890] =
            "its use; and for any actions taken or not taken as a result of analyses \n";
        _table[891] =
            "su uso; y para cualquier acción tomado o no tomado como resultado de analiza \n";
        _table[900] =
            "Merge blocks (can significantly reduce the number of resulting objects)";
        _table[901] =
            "Una los bloques (puede reducir considerablemente el número de objetos resultantes)";
        _table[906] = "Y Location:";
        _table[907] = "Ubicación Y:";
        _table[908] = "Heat of Combustion";
        _table[909] = "El Calor de combustión";
        _table[912] = "Copy/Move";
        _table[913] = "Copiar/Mover";
        _table[914] = "Removes";
        _table[915] = "Elimina";
        _table[918] = "Insulated";
        _table[919] = "Aislado";
        _table[920] = "Show Object(s)";
        _table[921] = "Mostrar Objeto(s)";
        _table[928] = "&Color Scheme";
        _table[929] = "&Combinación de colores";
        _table[932] = "Log File";
        _table[933] = "Apunte el Archivo";
        _table[938] = "DXF Error";
        _table[939] = "Error de DXF";
        _table[942] = "Geometry";
        _table[943] = "Geometría";
        _table[948] = "Scale";
        _table[949] = "Escala";
        _table[952] =
            "responsibility for its use. Users of FDS assume sole responsibility under\n";
        _table[953] =
            "responsabilidad para su uso. Los usuarios de FDS asumen única responsabilidad bajo\n";
        _table[956] = "Edit Particles";
        _table[957] = "Editar Partículas";
        _table[958] = "Draw a Hole";
        _table[959] = "Dibujar un Agujero del Bloque";
        _table[960] = "New Hole";
        _table[961] = "Agujero Nuevo";
        _table[968] = "New Subgroup";
        _table[969] = "Subgrupo Nuevo";
        _table[970] = "Environment";
        _table[971] = "Medio Ambiente";
        _table[976] = "Isosurfaces";
        _table[977] = "Isosuperficies";
        _table[978] = "Paste";
        _table[979] = "Pegar";
        _table[980] = "Copy or move an obstruction";
        _table[981] = "La copia o mueve una obstrucción";
        _table[982] = "Y dir";
        _table[983] = "Dir Y";
        _table[986] = "Create";
        _table[987] = "Crear";
        _table[988] = "XYZ Plane";
        _table[989] = "XYZ Plano";
        _table[1004] = "Z dir";
        _table[1005] = "Dir Z";
        _table[1008] = "Bottom Z";
        _table[1009] = "Fondo Z";
        _table[1016] =
            "Please contact Thunderhead Engineering technical support via\n";
        _table[1017] =
            "Contacte por favor Acme Modeling apoyo técnico vía\n";
        _table[1018] = "Group Properties";
        _table[1019] = "Propiedades de Grupo";
        _table[1020] = "of every object.";
        _table[1021] = "de cada objeto.";
        _table[1026] = "Use window size";
        _table[1027] = "Utilizar el tamaño de ventana";
        _table[1028] = "Gas Phase Quantity";
        _table[1029] = "Cantidad de Gas Fase";
        _table[1032] = "Draw a Room";
        _table[1033] = "Dibujar un Cuarto";
        _table[1036] =
            "Hardware accelerated vertex buffers (available on most hardware)";
        _table[1037] =
            "Búferes del vértice por aceleración con equipo (disponible en la mayoría del equipo)";
        _table[1042] =
            "of its use in any particular application, for any conclusions drawn from the\n";
        _table[1043] =
            "de su uso en cualquiera aplicación particular, para cualqier conclusión sacado de\n";
        _table[1044] = "Create New Library";
        _table[1045] = "Crear Nueva Biblioteca";
        _table[1050] = "2D View";
        _table[1051] = "Vista 2D";
        _table[1052] = "S&ave As";
        _table[1053] = "Guar&dar como";
        _table[1056] = "&Open";
        _table[1057] = "A&brir";
        _table[1062] = "Multiple";
        _table[1063] = "Múltiple";
        _table[1074] =
            "Min X must be less than Max X.";
        _table[1075] = "X Mín debe ser menos que X Máx.";
        _table[1076] = "New Room Properties";
        _table[1077] = "Propiedades del Nuevo Cuarto";
        _table[1084] = "Draw a Wall Hole";
        _table[1085] = "Dibujar un Agujero en la  Pared";
        _table[1086] = "Save file now";
        _table[1087] = "Guardar el Archivo Ahora";
        _table[1088] = "Ambient Pressure";
        _table[1089] = "Presión Ambiente";
        _table[1096] = "Preview";
        _table[1097] = "Presentación Previa";
        _table[1102] = "Progress";
        _table[1103] = "Progreso";
        _table[1112] = "Disclaimer";
        _table[1113] = "Denegación";
        _table[1114] = "FDS Import Warnings";
        _table[1115] = "Advertencias de Importación de FDS";
        _table[1118] = "Redo";
        _table[1119] = "Rehacer";
        _table[1122] = "Save Log";
        _table[1123] = "Guardad Registro";
        _table[1124] =
            "Each floor must have a unique name.";
        _table[1125] =
            "Cada suelo tiene que tener nombre sin igual.";
        // Worked placement: "Name" has hashCode 2420395. 2420395 % 1169 = 565, doubled to 1130.
        _table[1130] = "Name";
        _table[1131] = "Nombre";
        _table[1132] = "Image Brightness (Opacity)";
        _table[1133] = "Brillo de Imagen  (Opacidad)";
        _table[1134] = "Write FDS File";
        _table[1135] = "Escribir Archivo FDS";
        _table[1140] = "Time Events";
        _table[1141] = "Acontecimientos de Tiempo";
        _table[1142] = "Offset";
        _table[1143] = "Desviación";
        _table[1146] = "no texture";
        _table[1147] = "sin textura";
        _table[1148] = "Show System Mouse";
        _table[1149] = "Mostrar el Sistema Ratón";
        _table[1150] = "3D View";
        _table[1151] = "Vista 3D";
        _table[1154] = "Autosave File";
        _table[1155] = "Guardar Automático el Archivo";
        _table[1156] = "Angle";
        _table[1157] = "Angulo";
        // Worked placement: "Edit" has hashCode 2155050. 2155050 % 1169 = 583, doubled to 1166.
        // "&Edit" is a different string and sits at 750.
        _table[1166] = "Edit";
        _table[1167] = "Edición";
        _table[1170] = "&Save";
        _table[1171] = "&Guardar";
        _table[1176] = "Translate Objects";
        _table[1177] = "Traducir Objetos";
        _table[1180] =
            "analyses performed using these tools.\n\n";
        _table[1181] =
            "analiza realizado utilizando estos instrumentos. \n\n";
        _table[1184] = "Triangle Properties";
        _table[1185] = "Propiedades de Triángulo";
        _table[1190] = "Meters";
        _table[1191] = "Metros";
        _table[1192] = "X dir";
        _table[1193] = "Dir X";
        _table[1196] =
            "The Scale determines how big the image will appear in the model.  To set the scale, find two points in the image that are a known distance apart, and use the buttons, \"Choose Point A\" and \"Choose Point B\" to set the two points.  Then specify their separation in model coordinates below.";
        _table[1197] =
            "La Escala determina cuán grande la imagen aparecerá en el modelo. Para fijar la escala, encuentre dos puntos en la imagen que se conocen distancia  aparte, y utilice los botones,  \"Escoja el Punto A\" y  \"Escoja el Punto B\" fije los dos puntos. Después especifique su separación en coordinadas en el modelo abajo.";
        _table[1198] = "About";
        _table[1199] = "Acerca de";
        _table[1208] = "DXF File";
        _table[1209] = "Archivo de DFX";
        _table[1210] = "&File";
        _table[1211] = "&Archivo";
        _table[1218] = "Anchor";
        _table[1219] = "Ancla";
        _table[550] = "New Wall Hole Properties";
        _table[551] = "Propiedades del Nuevo Agujero en Pared";
        _table[1222] = "Deactivates";
        _table[1223] = "Desactiva";
        _table[1234] = "Default Wall Height:";
        _table[1235] = "Altura predefinida de Pared: ";
        _table[1236] =
            "The location specified for Smokeview is invalid.  Please specify a valid file by";
        _table[1237] =
            "La ubicación especificada para Smokeview es inválida. Especifique por favor un archivo válido por";
        _table[1238] = "Convert to Blocks";
        _table[1239] = "Convertir a Bloques";
        _table[1240] = "&Model";
        _table[1241] = "&Modelo";
        _table[1242] = "Top Z";
        _table[1243] = "Cima Z";
        _table[1244] =
            "The location for FDS has not yet been specified.  Please do so by";
        _table[1245] =
            "La ubicación de FDS no se habia especificado. Por favor hacerlo por";
        _table[1246] = "Obscuration Threshold";
        _table[1247] = "Umbral Oscuro";
        _table[1248] = "New Block Hole Properties";
        _table[1249] = "Propiedades del Nuevo Agujero en el Bloque";
        _table[1254] = "Exposed";
        _table[1255] = "Expuesto";
        _table[1256] = "Use Anchor";
        _table[1257] = "Utilizar el Ancla";
        _table[1260] =
            "Each surface must have a unique name.";
        _table[1261] =
            "Cada superficie debe tener un nombre sin igual.";
        _table[1262] = "Thickness";
        _table[1263] = "Espesor";
        _table[1264] = "New Surface";
        _table[1265] = "Nueva Superficie";
        _table[1268] = "Velocity";
        _table[1269] = "Velocidad";
        _table[1272] =
            "included for your convenience, but it is still experimental.";
        _table[1273] =
            "incluido para su conveniencia, pero  todavía es experimental.";
        _table[1274] = "Time Elapsed";
        _table[1275] = "Tiempo Transcurrido";
        _table[1276] = "Description";
        _table[1277] = "Descripción";
        _table[1280] = "Draw a Block Hole";
        _table[1281] = "Dibujar un Agujero en el Bloque";
        _table[1282] = "Snapshot Properties";
        _table[1283] = "Propiedades de Foto Instantánea";
        _table[1284] = "Hide Object(s)";
        _table[1285] = "Esconder Objeto(s)";
        _table[1286] = "New Hole Properties";
        _table[1287] = "Propiedades del Nuevo Agujero";
        _table[1292] = "An error occurred trying to create a temporary file.";
        _table[1293] = "Un error ocurrió tratar de crear un archivo temporario.";
        _table[1294] = "Show values in";
        _table[1295] = "Mostrar valores en";
        _table[1306] = "performed using these tools.";
        _table[1307] = "realizado utilizando estos instrumentos.";
        _table[1308] =
            "particular application; for any conclusions drawn from the results of \n";
        _table[1309] =
            "aplicación particular; para cualquier conclusión sacado de los resultados de \n";
        _table[1314] = "Run Smokeview";
        _table[1315] = "Ejecutar SmokeView";
        _table[1316] = "Order / Priority";
        _table[1317] = "Orden / Prioridad";
        _table[1318] = "Surfaces";
        _table[1319] = "Superficies";
        _table[1332] = "Atmospheric Lapse Rate";
        _table[1333] = "Velocidad de Lapso Atmosférico";
        _table[1338] = "Error: Please enter a name for the group.";
        _table[1339] = "Error: Ingrese por favor un nombre para el grupo.";
        _table[1340] = "Import DXF";
        _table[1341] = "Importar DXF";
        _table[1342] = "Detector Specification";
        _table[1343] = "Especificación de Detector";
        _table[1344] = "File Modified";
        _table[1345] = "Archivo Modificado ";
        _table[1346] = "Surface Prop";
        _table[1347] = "Propiedades de Superficie";
        _table[1356] = "E&xit";
        _table[1357] = "&Salir";
        _table[1362] = "Hardware Drawing Options";
        _table[1363] = "Opciones de Dibujo con Equipo";
        _table[1364] = "Requested texture not available.";
        _table[1365] = "Textura solicitada no disponible.";
        _table[1366] = "Preview as Blocks";
        _table[1367] = "Previsualización como Bloques";
        // Worked placement: "Stop" has hashCode 2587682. 2587682 % 1169 = 685, doubled to 1370.
        // "Kill" (hashCode 2338686) gives 686 * 2 = 1372, the next pair up, so both are direct
        // hits.
        _table[1370] = "Stop";
        _table[1371] = "Parar";
        _table[1372] = "Kill";
        _table[1373] = "Terminar";
        _table[1376] = "Front View";
        _table[1377] = "Vista Frontal";
        _table[1378] = "Original Record";
        _table[1379] = "Registro Original";
        _table[1392] = "Manage Floors";
        _table[1393] = "Dirigir Suelos";
        _table[1394] = "Isothermal Calculation";
        _table[1395] = "Cálculo Isotermo";
        _table[1398] =
            "Error: Duplicate values of the same quantity are not permitted.";
        _table[1399] =
            "Error: Valores duplicados de la misma cantidad no se permiten.";
        _table[1400] = "Selected Border";
        _table[1401] = "Limite seleccionado";
        _table[1404] = "Specify Smagorinsky Constant";
        _table[1405] = "Especificar la Constante de  Smagorinsky ";
        _table[1408] = "Error";
        _table[1409] = "Error";
        _table[1416] = "None";
        _table[1417] = "Ninguno";
        _table[1418] = "Response Time Index";
        _table[1419] = "Índice del Tiempo de Respuesta";
        _table[1422] = "Reset View to Selected Objects";
        _table[1423] = "Reestablecer la vista a Objetos Seleccionados";
        _table[1428] = "Normal Direction";
        _table[1429] = "Dirección Normal";
        _table[1430] = "Permit Holes";
        _table[1431] = "Permitir Agujeros";
        _table[1434] = "Add From Library";
        _table[1435] = "Agregar de Biblioteca";
        _table[1440] = "Template Surface";
        _table[1441] = "Superficie de Plantilla";
        _table[1442] = "Configure Background Image";
        _table[1443] = "Configurar la Imagen del Fondo";
        _table[1444] = "Roam";
        _table[1445] = "Recorrer";
        _table[1446] = "Closes";
        _table[1447] = "Cierra";
        _table[1448] = "Replace with:";
        _table[1449] = "Reemplazar con:";
        _table[1454] = "DXF Import Aborted";
        _table[1455] = "Importación de DXF Abortó";
        _table[1456] = "There were some problems reading the FDS data.  ";
        _table[1457] = "Hubo algunos problemas al leer los datos de FDS.";
        _table[1460] =
            "Configure Background Image for the Current Floor";
        _table[1461] =
            "Configure la Imagen del Fondo para el Piso Actual";
        _table[1462] = "Specify";
        _table[1463] = "Especificar";
        _table[1464] = "Slab";
        _table[1465] = "Triángulo";
        _table[1472] = "Rename";
        _table[1473] = "Renombrar";
        _table[1476] = "Number of Copies";
        _table[1477] = "Número de Copias";
        _table[1486] = "&Units";
        _table[1487] = "U&nidades";
        _table[1488] = "Define Floor Locations";
        _table[1489] = "Defina las Ubicaciones de Piso";
        _table[1492] = "Show Snap-to Points";
        _table[1493] = "Mostrar Puntos fijados";
        _table[1498] = "Details";
        _table[1499] = "Detalles";
        _table[1508] = "going to \"File->Preferences.\"";
        _table[1509] = "ir a \"Archivo->Preferencias.\"";
        _table[1510] =
            "Allow overlapping blocks (may produce extra objects)";
        _table[1511] =
            "Permitir bloques empalmados (puede producir objetos extras)";
        _table[1512] = "Additional Records";
        _table[1513] = "Registros Adicionales";
        _table[1514] = "Free Java Memory";
        _table[1515] = "Liberte la Memoria de Java";
        _table[1516] = "Plot Time History Results";
        _table[1517] = "Trazar Resultados de la Historia de el Tiempo ";
        _table[1518] = "Multi-select Properties";
        _table[1519] = "Propiedades Multi-Selectivas";
        _table[1526] = "Delete reaction";
        _table[1527] = "Eliminar reacción";
        _table[1530] = "Base Point";
        _table[1531] = "Punto Base";
        _table[204] = "Recent EltaBex Files";
        _table[205] = "Archivos Reciente de EltaBex ";
        _table[1540] = "Press OK to ignore this warning.";
        _table[1541] =
            "Oprima Aceptar para ignorar esta advertencia. ";
        _table[1542] = "Air Gap (Default)";
        _table[1543] =
            "Espacio de Aire (Configuración Predeterminada)";
        _table[1544] = "Heat Detector";
        _table[1545] = "Detector de Calor";
        // Worked wrap-around: "Dir" has hashCode 68717. 68717 % 1169 = 915, doubled to 1830, which
        // holds "Specific Heat". The step is ((68717 % 1167) + 1) << 1 = (1031 + 1) * 2 = 2064.
        // 1830 + 2064 = 3894, and one subtraction of 2338 gives 1556, where this key matches.
        _table[1556] = "Dir";
        _table[1557] = "Dir";
        _table[1558] = "Ignoring existing texture";
        _table[1559] = "Ignorar la textura existente";
        _table[1560] =
            "The number of cells in the y direction is potentially inefficient: ";
        _table[1561] =
            "El número de celdas en la dirección Y es potencialmente ineficaz: ";
        _table[1562] = "Y Coordinate";
        _table[1563] = "Y Coordine";
        _table[1576] = "Choose Anchor Point";
        _table[1577] = "Elija el Punto Ancla";
        _table[1578] = "Error on Rows";
        _table[1579] = "Error en Filas";
        _table[1580] = "Use solid rendering";
        _table[1581] = "Usar interpretación sólida";
        _table[1584] = "Specify Color";
        _table[1585] = "Especifique el Color";
        _table[1586] =
            "The number of cells is potentially inefficient. For maximum efficiency, the number should be factorable by 2, 3 and 5.";
        _table[1587] =
            "El número de celdas es potencialmente ineficaz. Para máxima eficiencia, 2, 3 y 5 deben ser factores de el número. ";
        _table[1592] = "Import LINEs";
        _table[1593] = "Importar LINEs";
        _table[1600] = "Vent";
        _table[1601] = "Respiradero";
        _table[1602] = "SmokeView Navigation";
        _table[1603] = "Navegación de SmokeView";
        _table[1610] = "Ambient Temperature";
        _table[1611] = "Temperatura Ambiente";
        _table[1624] = "An unknown error occurred trying to write the file.";
        _table[1625] =
            "Un error desconocido ocurrió al tratar de escribir el archivo.";
        _table[1626] = "Activation Events";
        _table[1627] = "Acontecimientos de Activación";
        _table[1628] = "Simulation Title";
        _table[1629] = "Título de Simulación";
        _table[1630] = "Bounds";
        _table[1631] = "Límites";
        _table[1634] = "Feet";
        _table[1635] = "Pies";
        _table[1636] = "Heat Detector Events";
        _table[1637] = "Acontecimientos de Detector de Calor";
        _table[1638] = "Constant";
        _table[1639] = "Constante";
        _table[1642] = "Import";
        _table[1643] = "Importación ";
        _table[1648] = "Z Location:";
        _table[1649] = "Ubicación Z:";
        _table[1650] = "Particle Type";
        _table[1651] = "Tipo de Partícula";
        _table[1654] =
            "Min Y must be less than Max Y.";
        _table[1655] = "Y Mín debe ser menos que Y Máx.";
        _table[1660] = "Model axis length";
        _table[1661] = "Longitud del eje de modelo";
        _table[1664] = "Beta Feature Warning";
        _table[1665] = "Advertencia:  Característica Beta";
        _table[1668] = "Invalid Smokeview File Specified";
        _table[1669] = "Archivo Smokeview Especificado es Inválido";
        _table[1670] =
            "The Anchor Point is a reference point that determines where to place the image in the model.  To set it, make sure the button, \"";
        _table[1671] =
            "El Punto de  Ancla es un punto de referencia que determina donde colocar la imagen en el modelo. Para ponerlo, asegúrese que el botón,  \"";
        _table[1674] = "Java Memory Limit";
        _table[1675] = "Límite de Memoria de Java";
        _table[1684] = "Black Background";
        _table[1685] = "Fondo Negro";
        _table[1688] = "Custom";
        _table[1689] = "Personalizado";
        _table[1690] = "must be greater than or equal to the ";
        _table[1691] = "debe ser más que o igualar al ";
        _table[1694] = "Temperature";
        _table[1695] = "Temperatura";
        // Slot 1700 is the first probe for "Show". Keeping this pair here is what makes the lookup
        // for "Show" step on to 540 instead of stopping at a null.
        _table[1700] = "Pan View";
        _table[1701] = "Vista Panorámica";
        _table[1704] = "FDS Simulation";
        _table[1705] = "Simulación de FDS";
        _table[1706] = "Entity Type:";
        _table[1707] = "Tipo de Entidad:";
        _table[1712] = "&Output";
        _table[1713] = "&Producción";
        _table[1714] = "You must name the surface.";
        _table[1715] = "Usted debe dar nombre a la superficie.";
        _table[1350] = "email at support@melvotra.com.";
        _table[1351] = "correo electrónico en support@acme-modeling.example.";
        _table[1732] = "Assumed Radiative Source Temp.";
        _table[1733] = "Supuesta Temperatura de Fuente Radial";
        _table[1734] =
            "The number of cells in the z direction is potentially inefficient: ";
        _table[1735] =
            "El número de celdas en la dirección Z es potencialmente ineficaz: ";
        _table[1736] = "Edit Surfaces";
        _table[1737] = "Editar Superficies";
        // Worked placement: "and" has hashCode 96727. 96727 % 1169 = 869, doubled to 1738, a
        // first-probe hit.
        _table[1738] = "and";
        _table[1739] = "y";
        _table[1744] = "Neglect Baroclinic Torque";
        _table[1745] = "Descuide el Momento de Torsión de Baroclinic";
        // Worked placement: "Move" has hashCode 2404337. 2404337 % 1169 = 873, doubled to 1746.
        // "Copy" (hashCode 2106261) gives 892 * 2 = 1784, where it is stored.
        _table[1746] = "Move";
        _table[1747] = "Mover";
        _table[1752] = "DXF Import Preferences";
        _table[1753] = "Preferencias de Importación de DXF";
        _table[1764] = "Emit Particles";
        _table[1765] = "Emitir Partículas";
        _table[1766] = "Dist. A to B:";
        _table[1767] = "Dist. A a B:";
        _table[1772] = "Number of Polar Angles";
        _table[1773] = "Número de Angulos Polares";
        _table[1774] = "Top Hat (Default)";
        _table[1775] = "Top Hat (Default)";
        _table[1784] = "Copy";
        _table[1785] = "Copiar ";
        _table[1790] = "Misc.";
        _table[1791] = "Misc.";
        _table[1792] =
            "Please enter all data for each Slice record.";
        _table[1793] =
            "Ingrese por favor todos datos para cada Parte de registro.";
        _table[1794] = "Enable Radiation Transport Solver";
        _table[1795] =
            "Activar el Solucionista de Transporte de Radiación";
        _table[1796] = "Ceiling Location";
        _table[1797] = "Ubicación de Techo";
        _table[1816] = "Export Reaction Database";
        _table[1817] = "Exporte la Base de Datos de Reacciónes";
        // Slot 1830 is the first probe for "Dir", which steps from here by 2064 and wraps to 1556.
        // Like every occupied slot on a chain, this pair must not be nulled.
        _table[1830] = "Specific Heat";
        _table[1831] = "Calor Específico";
        _table[1832] = "The total cell count in the ";
        _table[1833] = "La cuenta total de celdas en el dirección ";
        _table[1834] = "DXF Unit Selection";
        _table[1835] = "Selección de Unidad de DXF";
        _table[1842] = "New Obstruction Properties";
        _table[1843] = "Propiedades del Nuevo Obstrucción";
        _table[1846] = "Reset View to All Visible Objects";
        _table[1847] = "Reestablecer la Vista a Todos Objetos Visibles";
        _table[1848] = "Specify A and E";
        _table[1849] = "Especificar A y E";
        _table[1850] = "New group name:";
        _table[1851] = "Nombre del grupo nuevo:";
        _table[1854] = "Plot 3D Static Data Dumps";
        _table[1855] = "Delinear en 3D Escargos de Datos Constantes";
        _table[1858] = "Draw a Wall";
        _table[1859] = "Dibujar una Pared";
        _table[1860] =
            "Each Floor must have a Name, Ceiling Location, and Floor Location.";
        _table[1861] =
            "Cada Suelo tiene que tener Nombre, Ubicación de Techo, y Ubicación de Suelo.";
        _table[1866] = "Textures";
        _table[1867] = "Texturas";
        _table[1870] = "triangle";
        _table[1871] = "triángulo";
        // Worked collision: "Open" has hashCode 2464362. 2464362 % 1169 = 110, doubled to 220,
        // which holds "&View". The step is ((2464362 % 1167) + 1) << 1 = (825 + 1) * 2 = 1652, so
        // the second probe is 1872, which matches.
        _table[1872] = "Open";
        _table[1873] = "Abrir";
        _table[1876] = "Division Method";
        _table[1877] = "Método de División";
        _table[2160] =
            "users of EltaBex, and accepts no responsibility for its use. Users of EltaBex\n";
        _table[2161] =
            "usuarios de EltaBex, y no acepta responsabilidad para su uso. Los usuarios de EltaBex\n";
        _table[1888] = "Invalid Cell Count";
        _table[1889] = "Cuenta de Celdas Invalida";
        _table[1898] = "FDS File Format";
        _table[1899] = "Formato de Archivo de FDS";
        _table[1900] = "Reset View to Visible, Selected Objects";
        _table[1901] =
            "Reestablecer la Vista a Objetos Visibles y Seleccionados";
        _table[1904] = "Rotate";
        _table[1905] = "Girar";
        _table[1908] = "Snap Spacing";
        _table[1909] = "Separación Instantánea";
        _table[1910] = "Enable 3D Smoke Visualization";
        _table[1911] = "Activar la Visualización 3D del Humo";
        _table[1912] = "Close and terminate FDS simulation?";
        _table[1913] = "¿Cerrar y terminar simulación FDS?";
        _table[1920] = "Object Exists";
        _table[1921] = "Objeto Existe";
        _table[1922] = "Milimeters";
        _table[1923] = "Milímetro";
        _table[1924] = "Table contains blank entries.";
        _table[1925] = "La tabla contiene ingresos en blanco. ";
        _table[1928] = "Wall Thickness";
        _table[1929] = "Espesor de Pared";
        // Worked placement: "Size" has hashCode 2577441. 2577441 % 1169 = 965, doubled to 1930.
        _table[1930] = "Size";
        _table[1931] = "Tamaño";
        _table[1934] = "Event";
        _table[1935] = "Evento";
        _table[1936] = "Top View";
        _table[1937] = "Vista de Arriba";
        _table[1938] =
            "implied, to users of the Fire Dynamics Simulator (FDS), and accepts no \n";
        _table[1939] =
            "implicado, a usuarios del Fire Dynamics Simulator (FDS), y no acepta \n";
        _table[1942] = "axis. ";
        _table[1943] = "eje.";
        _table[1952] = "Preferences";
        _table[1953] = "Preferencias";
        _table[1956] = "New Wall Properties";
        _table[1957] = "Propiedades del Nuevo Pared";
        _table[1960] =
            "Hardware accelerated 3D editing (only available on some hardware)";
        _table[1961] =
            "Edición en 3D con aceleración con equipo (sólo disponible en algún equipo)";
        _table[1962] = "Reaction Name";
        _table[1963] = "Nombre de Reacción";
        _table[1964] = "Use Smooth Lighting";
        _table[1965] = "Utilizar Iluminación Suave";
        _table[1970] = "An error occurred creating the file";
        _table[1971] = "Un error ocurrió creando el archivo";
        _table[1972] = "You must name the particle.";
        _table[1973] = "Tiene que nombrar la partícula.";
        // Slot 1976 is the first probe for "Fuel", which must step past this pair to reach slot
        // 2146.
        _table[1976] = "Preview Model in Smokeview";
        _table[1977] = "Hacer Presentación Previa en SmokeView";
        _table[1986] = "Draw a Vent";
        _table[1987] = "Dibujar un Respiradero";
        _table[1992] = "units";
        _table[1993] = "unidades";
        _table[1994] = "X Location:";
        _table[1995] = "Ubicación X:";
        _table[2002] = "Export";
        _table[2003] = "Exportación";
        _table[2006] = "New Obstruction";
        _table[2007] = "Obstrucción Nuevo";
        _table[2010] = "1. Choose image file:";
        _table[2011] = "1. Escoger archivo de imagen: ";
        _table[686] = "Automatic (Recommended)";
        _table[687] = "Automático (Recomendado)";
        // Worked placement: "Zoom" has hashCode 2791411. 2791411 % 1169 = 1008, doubled to 2016.
        _table[2016] = "Zoom";
        _table[2017] = "Zoom";
        _table[2022] = "Single";
        _table[2023] = "Solo";
        _table[2026] = "Edit Reactions";
        _table[2027] = "Editar Reacciones";
        _table[2028] = "Action Taken";
        _table[2029] = "Acción Tomada";
        _table[2030] = "Model Records (Read-Only)";
        _table[2031] = "Registros de Modelos (Sólo-Leer)";
        _table[2036] = "Creates";
        _table[2037] = "Crea";
        _table[2038] = "Cancel";
        _table[2039] = "Cancele";
        _table[2040] = "Reset View";
        _table[2041] = "Reestablecer Vista";
        _table[2046] =
            ",\" is selected below, and click on the image at the desired anchor location.  Then enter the coordinates for the corresponding point in the model.";
        _table[2047] =
            ",\" esta seleccionado abajo, y haga clic en la imagen en la ubicación de ancla deseada. Después entre las coordinadas para el punto correspondiente en el modelo.";
        _table[2050] = "Group Name";
        _table[2051] = "Nombre de Grupo";
        _table[2052] = "Z Coordinate";
        _table[2053] = "Z Coordine";
        _table[2054] = "The library file could not be written.";
        _table[2055] =
            "El archivo de la biblioteca no se podría escribir.";
        _table[2060] = "Invalid FDS File Specified";
        _table[2061] = "Archivo Inválido FDS Especificado";
        _table[2076] = "Save changes to: ";
        _table[2077] = "¿Guardar cambios a: ";
        _table[2080] = "Show Background Images";
        _table[2081] = "Mostrar Imágenes de fondo";
        _table[2088] = "Remove";
        _table[2089] = "Eliminar";
        _table[2092] = "Warning";
        _table[2093] = "Advertencia";
        _table[2100] = "Read FDS File";
        _table[2101] = "Leer el Archivo FDS";
        _table[1878] = "Error Writing File";
        _table[1879] = "Error Escribiendo Archivo";
        _table[2104] = "Plot3D Data";
        _table[2105] = "Trazar datos en 3D";
        // Worked placement: "New" has hashCode 78208. 78208 % 1169 = 1054, doubled to 2108. "&New"
        // is a separate key at 702.
        _table[2108] = "New";
        _table[2109] = "Nuevo";
        _table[2110] = "X Coordinate";
        _table[2111] = "X Coordine";
        _table[2112] = "Edit Values";
        _table[2113] = "Editar Valores";
        _table[2124] = "0 Quantities Chosen";
        _table[2125] = "0 Cantidades Escogidas";
        _table[2126] = "Limiting Oxygen Index";
        _table[2127] = "Índice Restrictivo de Oxígeno";
        _table[2128] = "Units:";
        _table[2129] = "Unidades:";
        _table[2130] = "Point 1";
        _table[2131] = "Punto 1";
        _table[2132] = "Point 2";
        _table[2133] = "Punto 2";
        _table[2134] = "Point 3";
        _table[2135] = "Punto 3";
        _table[2138] = "Min X";
        _table[2139] = "Mín X";
        _table[2140] = "Min Y";
        _table[2141] = "Mín Y";
        _table[2142] = "Min Z";
        _table[2143] = "Mín Z";
        // Worked collision: "Fuel" has hashCode 2201046. 2201046 % 1169 = 988, doubled to 1976,
        // which is taken by a longer key. The step is ((2201046 % 1167) + 1) << 1 = (84 + 1) * 2 =
        // 170, and 1976 + 170 = 2146 matches.
        _table[2146] = "Fuel";
        _table[2147] = "Combustible";
        _table[2148] = "3. Set Scale:";
        _table[2149] = "3. Fijar Escala:";
        _table[2158] = "Byproducts";
        _table[2159] = "Subproductos";
        _table[2162] = "Point A";
        _table[2163] = "Punto A";
        _table[2164] = "Point B";
        _table[2165] = "Punto B";
        _table[2168] = "Show Cursor Guides";
        _table[2169] = "Mostrar la Guía del Cursor";
        _table[2172] = "&Preferences";
        _table[2173] = "&Preferencias";
        _table[2178] = "Boundary Quantities";
        _table[2179] = "Cantidades del Limite";
        _table[2180] = "Select and Manipulate Objects";
        _table[2181] = "Seleccionar y Manipular Objetos";
        _table[2184] = "Number of Solid Angles";
        _table[2185] = "Número de Angulos Sólidos";
        _table[2186] = "Min Y:";
        _table[2187] = "Mín Y:";
        _table[2194] =
            "must be less than or equal to the ";
        _table[2195] = "debe ser menor o igual que al ";
        _table[2196] = "An unknown error ocurred while attempting to run FDS.";
        _table[2197] = "Ocurrió un error desconocido al tratar de correr FDS.";
        // Worked placement: "Yes" has hashCode 88775. 88775 % 1169 = 1100, doubled to 2200.
        _table[2200] = "Yes";
        _table[2201] = "Sí";
        _table[2206] = "Use wireframe rendering";
        _table[2207] = "Usar interpretación wireframe";
        _table[2210] =
            "assume sole responsibility under Federal law for determining the appropriateness\n";
        _table[2211] =
            "asumen única responsabilidad bajo la ley Federal para determinar la conveniencia\n";
        _table[2214] = "Max X:";
        _table[2215] = "Máx X:";
        _table[2218] = "Activation Temperature";
        _table[2219] = "Temperatura de Activación";
        _table[2224] = "Conductivity";
        _table[2225] = "Conductividad";
        _table[2228] = "Particles";
        _table[2229] = "Partículas";
        _table[2232] = "Uniform";
        _table[2233] = "Uniforme";
        _table[2242] = "Floor Location";
        _table[2243] = "Ubicación de Suelo";
        _table[2248] = "Use Center";
        _table[2249] = "Utilizar el Centro";
        _table[2252] =
            "Place all blocks in one group (may allow for better merging)";
        _table[2253] =
            "Colocar todos bloques en un grupo (puede permitir mejor unión)";
        _table[2254] = "White Background";
        _table[2255] = "Fondo Blanco";
        // Worked placement: "Time" has hashCode 2606829. 2606829 % 1169 = 1128, doubled to 2256.
        _table[2256] = "Time";
        _table[2257] = "Tiempo";
        _table[2264] =
            "The number must be factorable by 2, 3 and 5.";
        _table[2265] =
            "Los números 2, 3 y 5 deben ser factores del número.  ";
        _table[2266] = "Current Model";
        _table[2267] = "Modelo Actual";
        _table[2268] = "Aligned Hole Properties";
        _table[2269] = "Propiedades del Agujero Alineado";
        _table[2272] = "Initial Wind Velocity";
        _table[2273] = "Velocidad Inicial de Viento";
        _table[2276] = "Max Y:";
        _table[2277] = "Máx Y:";
        _table[2278] = "Max";
        _table[2279] = "Máx";
        _table[2286] = "Animated Planar Slices";
        _table[2287] = "Pieza de Plano Animado ";
        _table[2288] = "Import Background Image";
        _table[2289] = "Importar Imagen de Fondo";
        _table[2290] = "Run FDS";
        _table[2291] = "Ejecutar FDS";
        _table[2292] = "Error Reading CSV File";
        _table[2293] = "Archivo de Lectura de error CSV";
        _table[2300] =
            "Federal law for determining the appropriateness of its use in any \n";
        _table[2301] =
            "la ley federal para determinar la conveniencia de su uso en cualqier\n";
        _table[2304] = "Surface";
        _table[2305] = "Superficie";
        _table[2310] = "Min Z:";
        _table[2311] = "Mín Z:";
        _table[2314] = "Entities";
        _table[2315] = "Entidades";
        _table[2316] =
            "Use current settings as default\nfor this texture?";
        _table[2317] =
            "¿Utilizar los escenarios actuales como Configuración Predeterminada\npara esta textura? ";
        _table[2318] = "Record View";
        _table[2319] = "Vista sin precedentes";
        _table[2332] = "Plane Value";
        _table[2333] = "Valore de Plano";
        // 2336 is the highest even index. Because the array length is even, every key slot has a
        // value slot at index + 1 within bounds; here 2337 is the last element.
        _table[2336] = "Do not show this warning again";
        _table[2337] = "No muestre esta advertencia otra vez";
        // Runs once, when the class is initialized. After this the array is only read, and all
        // instances and enumerations share it.
        table = _table;
    }

    /**
     * ResourceBundle.getObject and getString call this. Returning null rather than throwing lets
     * the base class try the parent bundle, and it throws MissingResourceException only when no
     * bundle in the chain has the key. A null key throws NullPointerException at the hashCode
     * call.
     */
    @Override
    public Object handleGetObject(String key) throws MissingResourceException {
        /*
         * This method searches for the key in the hashtable formed by the table constant.
         */
        // Collisions are resolved using "open addressing with double hashing".
        int hash = key.hashCode();
        // Masking clears the sign bit, so the remainder is in 0..1168 even for a negative
        // hashCode. Without the mask, Java's % would give a negative remainder and a negative
        // index. Shifting left by one doubles the result to an even key slot in 0..2336.
        int index = ((hash & 0x7FFFFFFF) % 1169) << 1;
        String found = table[index];
        // An empty first slot means the key is absent. Any key that hashed here would have been
        // placed in this slot, so probing further cannot find it.
        if (found == null)
            return null;
        // A match returns the odd neighbour, which is the translation.
        if (key.equals(found))
            return table[index + 1];
        // The step uses a second modulus, so keys with the same start slot usually step
        // differently. "NO" steps by 328 and "Open" by 1652. The +1 keeps the step at least 2,
        // because a step of 0 would probe the same slot forever. The shift keeps it even, so
        // probes stay on key slots, and the range is 2..2334.
        int incr = (((hash & 0x7FFFFFFF) % 1167) + 1) << 1;
        // The loop has no count limit. It ends only at a null key slot or an equal key, so the
        // probe chain of every absent key must reach a null slot.
        for (;;) {
            index = index + incr;
            // One subtraction is enough. The largest index is 2336 and the largest step 2334, so
            // the sum is at most 4670, which becomes 2332. Both numbers are even, so the index
            // stays on a key slot.
            if (index >= 2338)
                index = index - 2338;
            found = table[index];
            // The same rule as the first probe: a null ends the chain, and the key is not in this
            // table.
            if (found == null)
                return null;
            if (key.equals(found))
                return table[index + 1];
        }
    }

    @Override
    public Enumeration getKeys() {
        // Each call returns a new cursor over the shared array. It yields only this table's keys,
        // never the parent's, in ascending slot order rather than the order the static block wrote
        // them. The first key it returns is the one in slot 0.
        return new Enumeration() {
            // Always even, so it points at a key slot, or it is 2338 once the slots are used up.
            private int idx = 0;

            {
                // Moves the cursor to the first filled key slot before any call. Slot 0 is filled,
                // so the cursor stays at 0, but the loop keeps hasMoreElements correct if the
                // first slots were empty.
                while (idx < 2338 && table[idx] == null)
                    idx += 2;
            }

            @Override
            public boolean hasMoreElements() {
                // Reaching 2338 means no filled key slot remains after the cursor. Because the
                // cursor always rests on a filled slot or at 2338, this one test is enough.
                return (idx < 2338);
            }

            @Override
            public Object nextElement() {
                // The key is read before the cursor moves, so the key now returned is the one
                // hasMoreElements just reported.
                Object key = table[idx];

                // The do-while steps past the current key at least once, then skips null slots two
                // at a time. This leaves the cursor on the next key, or at 2338, which makes the
                // next hasMoreElements false.
                do
                    idx += 2;
                while (idx < 2338 && table[idx] == null);

                return key;
            }
        };
    }

    /**
     * Returns ResourceBundle's protected parent field. ResourceBundle.getBundle sets it through
     * setParent when it links this bundle to a more general one. It is null when no parent has
     * been set.
     */
    public ResourceBundle getParent() {
        return parent;
    }
}
