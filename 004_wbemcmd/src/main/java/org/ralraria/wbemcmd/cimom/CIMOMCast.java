package org.ralraria.wbemcmd.cimom;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt16;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.cim.UnsignedInt64;
import org.ralraria.wbem.cim.UnsignedInt8;

/**
 * Converts a value read from a request (text) to the Java object of the declared type.
 */
public class CIMOMCast
{
  /**
   * A null value or type, an array or a type without a conversion gives the value with the type
   * attached, unconverted. Text that does not parse fails with CIM_ERR_INVALID_PARAMETER.
   */
  public static CIMValue castDataType(CIMValue value, CIMDataType type)
    throws CIMException
  {
    if (value == null || type == null || value.getValue() == null)
      return value;
    Object o = value.getValue();
    if (o instanceof java.util.Vector)
      return new CIMValue(o, type);
    String s = o.toString().trim();
    try {
      switch (type.getType()) {
      case 1: o = new UnsignedInt8(s); break;
      case 2: o = Byte.valueOf(s); break;
      case 3: o = new UnsignedInt16(s); break;
      case 4: o = Short.valueOf(s); break;
      case 5: o = new UnsignedInt32(s); break;
      case 6: o = Integer.valueOf(s); break;
      case 7: o = new UnsignedInt64(s); break;
      case 8: o = Long.valueOf(s); break;
      case 9: o = o.toString(); break;
      case 10: o = Boolean.valueOf(s); break;
      case 11: o = Float.valueOf(s); break;
      case 12: o = Double.valueOf(s); break;
      default: break;
      }
    } catch (NumberFormatException e) {
      throw new CIMException("CIM_ERR_INVALID_PARAMETER",
          "Cannot convert \"" + s + "\" to type " + type.getType());
    }
    return new CIMValue(o, type);
  }
}
