package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMOMCast;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves SetProperty: sets PropertyName of the instance InstanceName to NewValue (NULL when absent).
 */
public class XMLSetProperty extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		CIMObjectPath ref = getObjectName(parsedDoc, XMLParameters.XMLP_INSTANCENAME, p);
		String name = parsedDoc.mustExtractParameterValue(XMLParameters.XMLP_PROPERTYNAME);
		XMLNode n = parsedDoc.findElementAndParameter(XMLParameters.XMLP_NEWVALUE);
		CIMValue v = null;
		if( n != null) {
			// The text of the value is converted to the type the class declares.
			v = new CIMValue(n);
			CIMProperty cp = server().getClass(new CIMObjectPath(ref.getObjectName(), p.getNameSpace()), false).getProperty(name);
			if( cp != null) v = CIMOMCast.castDataType(v, cp.getType());
		}
		server().setProperty(ref, name, v);
	}
}
