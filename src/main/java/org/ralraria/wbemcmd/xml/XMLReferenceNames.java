/*
 * Lists the paths of the associations that refer to ObjectName, optionally narrowed by ResultClass
 * and Role, and writes them with printObjectPaths.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves ReferenceNames: an OBJECTPATH for each association instance that refers to ObjectName.
 */
public class XMLReferenceNames extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		CIMObjectPath ref = getObjectName(parsedDoc, XMLParameters.XMLP_OBJECTNAME, p);
		// ResultClass and Role are optional; when absent, null is passed to referenceNames.
		printObjectPaths(H, server().referenceNames(ref,
				getClassName(parsedDoc, XMLParameters.XMLP_RESULTCLASS),
				parsedDoc.extractParameterValue(XMLParameters.XMLP_ROLE, (String) null)), p);
	}
}
