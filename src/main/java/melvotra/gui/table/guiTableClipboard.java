package melvotra.gui.table;

/**
 * Decides how a pasted value goes into a cell of a guiTable.
 */
public interface guiTableClipboard
{
	/**
	 * Puts candidate into view cell (r, c) if it is a valid value there.
	 * @return false if the value was refused
	 */
	public boolean pasteObject(guiTable table, Object candidate, int r, int c);
}
