package org.ralraria.wbemcmd.cimom;

import java.util.Arrays;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Canonical forms of class names, qualifier names and instance paths. They serve as table keys and
 * the name forms also as file and directory names, so they hold only lower-case letters, digits,
 * '_', '-' and '.'; any other character is written as '%' and four hex digits.
 */
class UtilNormalize
{
  /** Null stays null. */
  static String normalizeClassPath(String className)
  {
    if (className == null)
      return null;
    String s = className.toLowerCase();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.')
        sb.append(c);
      else
        sb.append('%').append(Integer.toHexString(0x10000 | c).substring(1));
    }
    return sb.toString();
  }

  static String normalizeQualPath(String qualifierName)
  {
    return normalizeClassPath(qualifierName);
  }

  static String normalizeQualPath(CIMObjectPath op)
  {
    return normalizeClassPath(op.getObjectName());
  }

  /**
   * The normalized class name, then the keys in name order as name="value" (name in lower case,
   * value escaped). The name space and host are left out.
   */
  static String normalizePath(CIMObjectPath op)
  {
    StringBuffer sb = new StringBuffer(normalizeClassPath(op.getObjectName()));
    Vector keys = op.getKeys();
    if (keys == null)
      return sb.toString();
    String[] pairs = new String[keys.size()];
    for (int i = 0; i < pairs.length; i++) {
      CIMProperty key = (CIMProperty) keys.elementAt(i);
      CIMValue v = key.getValue();
      pairs[i] = key.getName().toLowerCase() + "=\""
        + CIMOMEscape.escape(v == null ? "" : v.toString()) + "\"";
    }
    Arrays.sort(pairs);
    for (int i = 0; i < pairs.length; i++)
      sb.append(i == 0 ? '.' : ',').append(pairs[i]);
    return sb.toString();
  }
}
