package org.ralraria.wbemcmd.indication;

import java.util.Collections;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;

/**
 * Keys of filter, handler and subscription paths.
 */
class IndHandler
{
	/**
	 * prefix:class.key=value,... with class and key names in lower case and the keys sorted,
	 * so that paths naming the same instance give the same string.
	 */
	static String normalizePathToString(String prefix, CIMObjectPath cop)
	{
		Vector keys = new Vector();
		if (cop.getKeys() != null)
			for (int i = 0; i < cop.getKeys().size(); i++) {
				CIMProperty p = (CIMProperty) cop.getKeys().elementAt(i);
				keys.addElement(p.getName().toLowerCase() + "=" + p.getValue());
			}
		Collections.sort(keys);
		String s = prefix + ":" + cop.getObjectName().toLowerCase();
		for (int i = 0; i < keys.size(); i++)
			s = s + (i == 0 ? "." : ",") + keys.elementAt(i);
		return s;
	}
}
