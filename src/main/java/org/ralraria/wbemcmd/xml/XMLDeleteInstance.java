/*
 * Deletes an instance on either side of the wire. execute builds the instance path from
 * InstanceName and p and deletes it on the server. deleteInstance sends the same operation as a
 * DeleteInstance call, with the path written as XML.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves DeleteInstance: deletes the instance InstanceName.
 */
public class XMLDeleteInstance extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		server().deleteInstance(getObjectName(parsedDoc, XMLParameters.XMLP_INSTANCENAME, p));
	}

	/**
	 * Client side: deletes the instance ref names.
	 */
	public static void deleteInstance(HTTPOutput H, CIMObjectPath ref) throws CIMException {
		try {
			// The reply content is ignored; an ERROR in the reply arrives as a CIMException from
			// intrinsicMethod. A path that cannot be written as XML becomes an invalid-parameter
			// CIMException, so callers see one exception type.
			XMLOperationGeneric.intrinsicMethod(H, ref, "DeleteInstance", XMLParameters.XMLP_INSTANCENAME, ref.toXml());
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e.getMessage());
		}
	}
}
