/*
 * Splits a line into trimmed fields at any delimiter character outside quotes, dropping quote
 * characters and empty fields.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.List;

public class CSVLineParser {
	public static List<String> parse(String s, String list_delimiter, String quote_list) {
		List<String> parts = new ArrayList<String>();
		if (s == null) {
			return parts;
		}
		
		char[] chars = s.toCharArray();
		StringBuffer buf = new StringBuffer();
		boolean inString = false;
		for (int i=0;i<chars.length;i++) {
			char c = chars[i];
			if (list_delimiter.indexOf(c) != -1) {
				if (!inString) {
					String str = buf.toString().trim();
					// Empty fields are skipped, so "a,,b" with delimiter "," gives [a, b].
					if (str.length() > 0) {
						parts.add(str);
					}
					buf.delete(0, buf.length());
				} else {
					buf.append(c);
				}
			} else if (quote_list.indexOf(c) != -1) {
				// Quote characters only toggle quoting and are never copied, so an unclosed quote
				// makes every later delimiter part of the last field.
				inString = !inString;
			} else {
				buf.append(c);
			}
		}
		if (buf.toString().trim().length() > 0) {
			parts.add(buf.toString().trim());
		}
		
		return parts;
	}
}
