/*
 * Writes the qualifier declaration named by QualifierName, which is first set as the object name
 * of path p.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves GetQualifier: the QUALIFIER.DECLARATION named by QualifierName.
 */
public class XMLGetQualifier extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		p.setObjectName(parsedDoc.mustExtractParameterValue(XMLParameters.XMLP_QUALIFIERNAME));
		CIMQualifierType qt = server().getQualifierType(p);
		// A null result becomes a CIM_ERR_NOT_FOUND error carrying the name, so the reply holds an
		// ERROR rather than an empty value.
		if( qt == null) throw new CIMException("CIM_ERR_NOT_FOUND", p.getObjectName());
		H.println(qt.toXml());
	}
}
