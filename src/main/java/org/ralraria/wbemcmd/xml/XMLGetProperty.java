package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import org.ralraria.wbem.cim.CIMValue;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves GetProperty: the VALUE (or VALUE.ARRAY) of PropertyName in the instance InstanceName.
 */
public class XMLGetProperty extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		CIMObjectPath ref = getObjectName(parsedDoc, XMLParameters.XMLP_INSTANCENAME, p);
		String name = parsedDoc.mustExtractParameterValue(XMLParameters.XMLP_PROPERTYNAME);
		CIMValue v = server().getProperty(ref, name);
		// A NULL value gives an empty IRETURNVALUE.
		if( v == null || v.getValue() == null) return;
		if( v.isArrayValue()) {
			H.println("<VALUE.ARRAY>" + v.toXml() + "</VALUE.ARRAY>");
		} else {
			H.println(v.toXml());
		}
	}
}
