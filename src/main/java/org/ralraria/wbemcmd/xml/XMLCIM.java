/*
 * Converts text to and from XML escapes. The arrays chars and entities are kept in step, so the
 * character at index k of chars is written as entities[k]. One shared instance, xmlCIMEscape,
 * serves all callers.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Escapes text for XML content and attributes, and reverses it.
 */
public class XMLCIM {

	public static final XMLCIM xmlCIMEscape = new XMLCIM();

	static final String chars = "&<>\"'";
	static final String[] entities = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

	public String XMLEscape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			// For example, "a<b" finds '<' at index 1 and becomes "a&lt;b".
			int k = chars.indexOf(s.charAt(i));
			if (k < 0) {
				sb.append(s.charAt(i));
			} else {
				sb.append(entities[k]);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five entities and numeric character references; anything else is kept.
	 */
	public String xmlCIMUnescape(String s) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			int end = s.indexOf(';', i);
			// end is the first ';' at or after i. A character that is not '&', or an '&' with no
			// ';' after it, is copied unchanged.
			if (s.charAt(i) != '&' || end < 0) {
				sb.append(s.charAt(i++));
				continue;
			}
			String entity = s.substring(i, end + 1);
			int k = java.util.Arrays.asList(entities).indexOf(entity);
			if (k >= 0) {
				sb.append(chars.charAt(k));
			} else if (entity.startsWith("&#x")) {
				// For example, "&#x41;" parses the hex digits "41" to code point 65, which is 'A'.
				sb.appendCodePoint(Integer.parseInt(entity.substring(3, entity.length() - 1), 16));
			} else if (entity.startsWith("&#")) {
				sb.appendCodePoint(Integer.parseInt(entity.substring(2, entity.length() - 1)));
			} else {
				// An unknown entity is kept whole, and scanning resumes after its ';'.
				sb.append(entity);
			}
			i = end + 1;
		}
		return sb.toString();
	}
}
