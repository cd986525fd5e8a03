/*
 * On the server side, reads NewInstance and lays its properties onto a new instance of its class.
 * It builds the path from the class name and key values in the request's name space, creates the
 * instance, and prints the XML of the path the server returns. On the client side, sends an
 * instance through the generic intrinsic call.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import org.ralraria.wbem.cim.CIMInstance;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves CreateInstance: stores NewInstance and writes the INSTANCENAME it got.
 */
public class XMLCreateInstance extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		XMLNode n = parsedDoc.findElementAndParameter(XMLParameters.XMLP_NEWINSTANCE);
		if( n == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need NewInstance");
		// With a null base, fromClass fetches the class from the server, so the instance gains the
		// class's key flags, types and defaults.
		CIMInstance ci = fromClass(new CIMInstance(n), null, p);
		// Keys are read after the merge, so the path uses the merged key properties and not only
		// those in the request.
		CIMObjectPath ref = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
		ref.setNameSpace(p.getNameSpace());
		H.println(server().createInstance(ref, ci).toXml());
	}

	/**
	 * Client side: sends ci as NewInstance.
	 */
	public static void createInstance(HTTPOutput H, CIMObjectPath ref, CIMInstance ci) throws CIMException {
		try {
			// A MalformedURLException is reported as CIM_ERR_INVALID_PARAMETER, the same way as in
			// createClass.
			XMLOperationGeneric.intrinsicMethod(H, ref, "CreateInstance", XMLParameters.XMLP_NEWINSTANCE, ci.toXml());
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e.getMessage());
		}
	}
}
