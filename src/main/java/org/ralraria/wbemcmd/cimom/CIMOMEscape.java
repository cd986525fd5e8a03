package org.ralraria.wbemcmd.cimom;

/**
 * Escapes key values for the quoted form of object paths: a backslash goes before '\' and '"'.
 */
public class CIMOMEscape {

	public static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Drops each escaping backslash and keeps the character after it.
	 */
	public static String unEscape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
