/*
 * Reads an instance, both as a server handler and as a client. execute builds the instance path
 * from InstanceName and p, fetches the instance with LocalOnly, and writes it filtered by the
 * flags and the property list. getInstance sends GetInstance with the path and LocalOnly, and
 * builds a CIMInstance from the INSTANCE element of the reply.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves GetInstance: writes the INSTANCE named by InstanceName.
 */
public class XMLGetInstance extends XMLClass {

	/**
	 * Serves both as the argument of H.setMethod and as the IMETHODCALL name.
	 */
	static String commandName = "GetInstance";

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		CIMObjectPath ref = getObjectName(parsedDoc, XMLParameters.XMLP_INSTANCENAME, p);
		String[] pl = parsedDoc.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);
		// Defaults: LocalOnly true, IncludeQualifiers false, IncludeClassOrigin false.
		boolean local = parsedDoc.extractParameterValue(XMLParameters.XMLP_LOCAL, true);
		// Unlike GetClass, IncludeQualifiers is false when absent.
		boolean qualifierFlag = parsedDoc.extractParameterValue(XMLParameters.XMLP_QUAL, false);
		boolean classOrigin = parsedDoc.extractParameterValue(XMLParameters.XMLP_ORIGIN, false);
		CIMInstance ci = server().getInstance(ref, local);
		// local is used twice: it goes to the server fetch and again to the output filter,
		// together with the other flags.
		H.println(ci.toXml(null, local, qualifierFlag, classOrigin, pl));
	}

	/**
	 * Client side: the instance named by ref, or null when the reply holds no INSTANCE.
	 */
	public static CIMInstance getInstance(HTTPOutput H, CIMObjectPath ref, boolean localOnly)
	throws CIMException {
		Vector params = new Vector();
		H.setMethod(commandName);
		try {
			// ref.toXml can throw MalformedURLException, which is rethrown as an invalid-parameter
			// CIMException.
			params.addElement(new Param(XMLParameters.XMLP_INSTANCENAME, Param.VALUESET, ref.toXml()));
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e.getMessage());
		}
		// Only LocalOnly is sent, so the handler above falls back to false for IncludeQualifiers
		// and IncludeClassOrigin.
		params.addElement(new Param(XMLParameters.XMLP_LOCAL, localOnly));
		XMLNode result = XMLOperationGeneric.intrinsicMethod(H, ref, commandName, params);
		XMLNode np = result == null ? null : result.findElement(XMLNode.XML_ELEMENT_INSTANCE);
		return np == null ? null : new CIMInstance(np);
	}
}
