/*
 * Returns the association instances that refer to ObjectName, with their paths. The filters
 * ResultClass and Role, the two flags and the property list go to the server, and the same flags
 * and list shape the output of printObjectsWithPath.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves References: a VALUE.OBJECTWITHPATH for each association instance that refers to ObjectName.
 */
public class XMLReferences extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		CIMObjectPath ref = getObjectName(parsedDoc, XMLParameters.XMLP_OBJECTNAME, p);
		String[] pl = parsedDoc.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);
		// Both flags are false when absent.
		boolean qualifierFlag = parsedDoc.extractParameterValue(XMLParameters.XMLP_QUAL, false);
		boolean classOrigin = parsedDoc.extractParameterValue(XMLParameters.XMLP_ORIGIN, false);
		// qualifierFlag, classOrigin and pl are passed twice: once to filter on the server and
		// once to the printer.
		printObjectsWithPath(H, server().references(ref,
				getClassName(parsedDoc, XMLParameters.XMLP_RESULTCLASS),
				parsedDoc.extractParameterValue(XMLParameters.XMLP_ROLE, (String) null),
				qualifierFlag, classOrigin, pl), p, qualifierFlag, classOrigin, pl);
	}
}
