package melvotra.gui.table;

/**
 * A check on the contents of a guiTable's model. A table holds none until one is given.
 */
public interface TableModelValidator
{
}
