/*
 * Lists instance names: ClassName goes into path p, the server enumerates the instances, and each
 * path found is written as XML on its own line.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves EnumerateInstanceNames: the INSTANCENAME of every instance of ClassName and its subclasses.
 */
public class XMLEnumerateInstanceNames extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		String className = getClassName(parsedDoc, XMLParameters.XMLP_CLASSNAME);
		// Unlike EnumerateClassNames, a class name is required here.
		if( className == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need ClassName");
		p.setObjectName(className);
		// The second argument true requests the deep enumeration that includes subclasses.
		Enumeration e = server().enumInstances(p, true);
		while(e.hasMoreElements()) {
			// Each element is cast to CIMObjectPath before toXml writes it.
			H.println(((CIMObjectPath) e.nextElement()).toXml());
		}
	}
}
