/*
 * Holds a named argument and returns its value either as given or wrapped in a VALUE element,
 * depending on the mode.
 */
package org.ralraria.wbemcmd.xml;

class Param {
/** Holds a named parameter value. */

    static final int VALUENOTSET = 0;
    static final int VALUESET = 1;
    
    String argName;
    String argValue;
    int argMode;
    
    String getArgName() { return argName; }
    
    String getArgValue() {
        if(argValue != null) {
            // In VALUENOTSET mode the text is wrapped, so "5" becomes <VALUE>5</VALUE>; a null
            // value yields an empty string.
            if(argMode == VALUENOTSET) {
                return (new StringBuffer()).append("<VALUE>").append(argValue).append("</VALUE>").toString();
            } else return argValue;
        } else return "";
    }
    
    Param(String n, int m, String v)
    {
        argName = n;
        argValue = v;
        argMode = m;
    }
    
    Param(String n, String v)
    {
        argName = n;
        argValue = v;
        argMode = VALUENOTSET;
    }
 
    Param(String n, boolean boolval)
    {
      argName = n;
      if(boolval)
	argValue="TRUE";
      else
	argValue="FALSE";
      argMode = VALUENOTSET;
    }
    
}
