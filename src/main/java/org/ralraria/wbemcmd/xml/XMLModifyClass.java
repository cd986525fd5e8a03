/*
 * Replaces a class, both as a server handler and as a client. execute builds a CIMClass from the
 * ModifiedClass element and stores it under its own name. setClass sends a class as ModifyClass.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import org.ralraria.wbem.cim.CIMClass;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves ModifyClass: replaces the class with the CLASS ModifiedClass.
 */
public class XMLModifyClass extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		XMLNode n = parsedDoc.findElementAndParameter(XMLParameters.XMLP_MODIFIEDCLASS);
		// A missing ModifiedClass is rejected before any CIMClass is built.
		if( n == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need ModifiedClass");
		CIMClass cl = new CIMClass(n);
		// The target class is named by the NAME inside the sent CLASS element, not by any
		// ClassName parameter.
		p.setObjectName(cl.getName());
		server().setClass(p, cl);
	}

	/**
	 * Client side: sends the elements cl declares itself as ModifiedClass.
	 */
	public static void setClass(HTTPOutput H, CIMObjectPath ref, CIMClass cl) throws CIMException {
		try {
			// The arguments to toXml are LocalOnly, IncludeQualifiers and IncludeClassOrigin, all
			// true, and no property list. So only the elements the class declares itself are sent,
			// with their qualifiers and origins.
			XMLOperationGeneric.intrinsicMethod(H, ref, "ModifyClass", XMLParameters.XMLP_MODIFIEDCLASS, cl.toXml(true, true, true, null));
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e.getMessage());
		}
	}
}
