/*
 * Deletes a qualifier declaration: QualifierName becomes the object name of path p, which is then
 * passed to deleteQualifierType.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves DeleteQualifier: deletes the qualifier declaration QualifierName.
 */
public class XMLDeleteQualifier extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		// p is changed in place, so the server call reads the qualifier name from it.
		p.setObjectName(parsedDoc.mustExtractParameterValue(XMLParameters.XMLP_QUALIFIERNAME));
		server().deleteQualifierType(p);
	}
}
