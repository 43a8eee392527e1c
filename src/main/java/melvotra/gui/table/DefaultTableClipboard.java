/*
 * Converts a pasted value to the class of the target column and writes it into the table model.
 * pasteObject looks up the class of view column c: a value already of that class passes through,
 * column classes that accept a String take the value's toString form, and Number columns get a
 * string parse or a numeric conversion from the two helper methods. A value that cannot be
 * converted, or any exception, returns false and nothing is written.
 */
package melvotra.gui.table;

import java.text.ParseException;

import melvotra.util.Global;

public class DefaultTableClipboard implements guiTableClipboard
{
	// try to interpret whatever is in the clipboard to match
	// the appropriate guiTable column, then store it in the table's model
	public boolean pasteObject(guiTable table, Object candidate, int r, int c)
	{
		try
		{
			// A null candidate skips conversion and is written to the cell as null.
			if(candidate != null)
			{
				Class cellTypeClass = table.getColumnClass(c);
				if (!cellTypeClass.isAssignableFrom(candidate.getClass()))
				{
					// True for column classes a String can be assigned to; e.g. an Integer 5
					// pasted there becomes "5".
					if (cellTypeClass.isAssignableFrom(String.class))
					{
						candidate = candidate.toString();
					}
					else if (Number.class.isAssignableFrom(cellTypeClass))
					{
						if (candidate instanceof String)
						{
							try
							{
								candidate = getStringAsNumber(cellTypeClass, (String)candidate);
							} catch (NumberFormatException ex) // not a number string
							{
								return false;
							}
						}
						else if (candidate instanceof Number)
						{
							// e.g. an Integer 7 into a Double column becomes 7.0, and a Double 3.9
							// into an Integer column becomes 3 through intValue.
							candidate = castNumberToDesiredNumberType(cellTypeClass, (Number)candidate);
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
			}
			
			// Row and column are view indices; converting them keeps the write on the right cell
			// when the view is sorted or its columns are moved.
			table.getModel().setValueAt(candidate, table.convertRowIndexToModel(r), table.convertColumnIndexToModel(c));
			return true;
		}
		catch(Exception x)
		{
			return false;
		}
		
	}
	
	private Object getStringAsNumber(Class cellTypeClass, String candidate) throws NumberFormatException
	{
		// A column typed Number also matches here, since Number is assignable from Double. A
		// ParseException falls back to the Double constructor, whose NumberFormatException on
		// non-numeric text is caught in pasteObject.
		if (cellTypeClass.isAssignableFrom(Double.class))
		{
			try
			{
				return Global.parseDouble(candidate);
			}
			catch (ParseException ex) // try old way
			{
				return new Double(candidate);
			}
		}
		else if (cellTypeClass.isAssignableFrom(Float.class))
		{
			return new Float(candidate);
		}
		else if (cellTypeClass.isAssignableFrom(Integer.class))
		{
			return new Integer(candidate);
		}
		else if (cellTypeClass.isAssignableFrom(Long.class))
		{
			return new Long(candidate);
		}
		else if (cellTypeClass.isAssignableFrom(Short.class))
		{
			return new Short(candidate);
		}
		else if (cellTypeClass.isAssignableFrom(Byte.class))
		{
			return new Byte(candidate);
		}
		// A Number column class matching no branch above ends here, with null returned when
		// assertions are off.
		assert (false);
		return null;
	}

	public Object castNumberToDesiredNumberType(Class cellTypeClass, Number number)
	{
		if (cellTypeClass.isAssignableFrom(Double.class))
		{
			return new Double(number.doubleValue());
		}
		else if (cellTypeClass.isAssignableFrom(Float.class))
		{
			return new Float(number.floatValue());
		}
		else if (cellTypeClass.isAssignableFrom(Integer.class))
		{
			return new Integer(number.intValue());
		}
		else if (cellTypeClass.isAssignableFrom(Long.class))
		{
			return new Long(number.longValue() );
		}
		else if (cellTypeClass.isAssignableFrom(Short.class))
		{
			return new Short(number.shortValue() );
		}
		else if (cellTypeClass.isAssignableFrom(Byte.class))
		{
			return new Byte(number.byteValue() );
		}
		assert (false);
		return null;
	}
}
