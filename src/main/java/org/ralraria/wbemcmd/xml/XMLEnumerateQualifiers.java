/*
 * Writes a QUALIFIER.DECLARATION for each qualifier type the server holds in the name space of
 * path p.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves EnumerateQualifiers: a QUALIFIER.DECLARATION for each qualifier of the name space.
 */
public class XMLEnumerateQualifiers extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		// No request parameter is read; only p selects the name space.
		Enumeration e = server().enumQualifierTypes(p);
		while(e.hasMoreElements()) {
			// Each element is cast to CIMQualifierType and written on its own line.
			H.println(((CIMQualifierType) e.nextElement()).toXml());
		}
	}
}
