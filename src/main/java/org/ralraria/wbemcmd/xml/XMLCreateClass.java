/*
 * On the server side, builds a CIMClass from the NewClass parameter, names the request path after
 * it, and asks the server to create it. On the client side, sends a class through the generic
 * intrinsic call.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import org.ralraria.wbem.cim.CIMClass;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves CreateClass: adds the CLASS NewClass.
 */
public class XMLCreateClass extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		XMLNode n = parsedDoc.findElementAndParameter(XMLParameters.XMLP_NEWCLASS);
		if( n == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need NewClass");
		CIMClass cl = new CIMClass(n);
		// This sets the name on the path passed in, so createClass receives the class name
		// together with the request's name space.
		p.setObjectName(cl.getName());
		server().createClass(p, cl);
	}

	/**
	 * Client side: sends the elements cl declares itself as NewClass.
	 */
	public static void createClass(HTTPOutput H, CIMObjectPath ref, CIMClass cl) throws CIMException {
		try {
			// A MalformedURLException from building the XML is reported as
			// CIM_ERR_INVALID_PARAMETER with its message.
			XMLOperationGeneric.intrinsicMethod(H, ref, "CreateClass", XMLParameters.XMLP_NEWCLASS, cl.toXml(true, true, true, null));
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e.getMessage());
		}
	}
}
