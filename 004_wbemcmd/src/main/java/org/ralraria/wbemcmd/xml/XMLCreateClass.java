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
		p.setObjectName(cl.getName());
		server().createClass(p, cl);
	}
}
