package org.ralraria.wbemcmd.cimom;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Converts a value read from a request to the declared type: text (or each text of an array)
 * becomes the Java object of the type; other values keep their object.
 */
public class CIMOMCast
{
  /**
   * A null value or type gives the value unchanged. Text that does not read as the type fails
   * with CIM_ERR_INVALID_PARAMETER.
   */
  public static CIMValue castDataType(CIMValue value, CIMDataType type)
    throws CIMException
  {
    if (value == null || type == null || value.getValue() == null)
      return value;
    Object o = value.getValue();
    int t = type.getElementType();
    try {
      if (o instanceof Vector) {
        Vector v = new Vector();
        for (int i = 0; i < ((Vector) o).size(); i++)
          v.addElement(cast(((Vector) o).elementAt(i), t));
        o = v;
      } else
        o = cast(o, t);
    } catch (RuntimeException e) {
      throw new CIMException("CIM_ERR_INVALID_PARAMETER",
          "Cannot convert \"" + value + "\" to type " + type.getType());
    }
    return new CIMValue(o, type);
  }

  private static Object cast(Object o, int t)
  {
    return o instanceof String ? CIMValue.parse((String) o, t) : o;
  }
}
