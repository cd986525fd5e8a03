package org.ralraria.wbemcmd.cimom;

/**
 * Escapes quoted key values in object path text: a backslash or a double quote gets a backslash
 * in front. unEscape is the inverse.
 */
public class CIMOMEscape
{
  public static String escape(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"')
        sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }

  public static String unEscape(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length())
        c = s.charAt(++i);
      sb.append(c);
    }
    return sb.toString();
  }
}
