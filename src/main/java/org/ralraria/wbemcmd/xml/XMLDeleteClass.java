/*
 * Handles a DeleteClass request: the ClassName parameter becomes the object name of the request
 * path p, which is then passed to the server's deleteClass.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves DeleteClass: deletes the class ClassName.
 */
public class XMLDeleteClass extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		String className = getClassName(parsedDoc, XMLParameters.XMLP_CLASSNAME);
		// A missing ClassName fails here, before p is changed.
		if( className == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need ClassName");
		p.setObjectName(className);
		server().deleteClass(p);
	}
}
