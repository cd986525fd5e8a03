/*
 * Answers an AssociatorNames request. It reads ObjectName as a class or instance path in the
 * request's name space, asks the server for the names of associated objects, and prints each one
 * as an OBJECTPATH with host and name space.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves AssociatorNames: an OBJECTPATH for each object associated with ObjectName.
 */
public class XMLAssociatorNames extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		// A missing ObjectName throws CIM_ERR_INVALID_PARAMETER. An absent AssocClass or
		// ResultClass reaches the server as null through getClassName.
		CIMObjectPath ref = getObjectName(parsedDoc, XMLParameters.XMLP_OBJECTNAME, p);
		printObjectPaths(H, server().associatorNames(ref,
				getClassName(parsedDoc, XMLParameters.XMLP_ASSOCCLASS),
				getClassName(parsedDoc, XMLParameters.XMLP_RESULTCLASS),
				parsedDoc.extractParameterValue(XMLParameters.XMLP_ROLE, (String) null),
				parsedDoc.extractParameterValue(XMLParameters.XMLP_RESULTROLE, (String) null)), p);
	}
}
