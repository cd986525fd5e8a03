package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves EnumerateClassNames: a CLASSNAME for the class named by ClassName and its subclasses, or for every class.
 */
public class XMLEnumerateClassNames extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		String className = getClassName(parsedDoc, XMLParameters.XMLP_CLASSNAME);
		boolean deep = parsedDoc.extractParameterValue(XMLParameters.XMLP_DEEP, false);
		p.setObjectName(className);
		Enumeration e = server().enumClass(p, deep);
		while(e.hasMoreElements()) {
			H.println("<CLASSNAME NAME=\"" + e.nextElement() + "\"/>");
		}
	}
}
