/*
 * Reads a class, both as a server handler and as a client. execute gathers ClassName, PropertyList
 * and three flags, fetches the class, and writes it filtered by those flags. getClass builds the
 * same request as a list of Params, sends it through XMLOperationGeneric.intrinsicMethod, and
 * turns the CLASS element of the reply into a CIMClass.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves GetClass: writes the CLASS named by ClassName.
 */
public class XMLGetClass extends XMLClass {

	/**
	 * Used both for H.setMethod and as the IMETHODCALL name, so the two stay the same.
	 */
	static String commandName = "GetClass";

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		String className = getClassName(parsedDoc, XMLParameters.XMLP_CLASSNAME);
		if( className == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need ClassName");
		String[] pl = parsedDoc.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);
		// Defaults: LocalOnly true, IncludeQualifiers true, IncludeClassOrigin false.
		boolean local = parsedDoc.extractParameterValue(XMLParameters.XMLP_LOCAL, true);
		boolean qualifierFlag = parsedDoc.extractParameterValue(XMLParameters.XMLP_QUAL, true);
		boolean classOrigin = parsedDoc.extractParameterValue(XMLParameters.XMLP_ORIGIN, false);
		p.setObjectName(className);
		// Only LocalOnly reaches the server. The qualifier and class-origin flags and the property
		// list only shape the XML that toXml writes.
		CIMClass cl = server().getClass(p, local);
		H.println(cl.toXml(local, qualifierFlag, classOrigin, pl));
	}

	/**
	 * Client side: the class named by ref, or null when the reply holds no CLASS.
	 */
	public static CIMClass getClass(HTTPOutput H, CIMObjectPath ref, boolean localOnly)
	throws CIMException {
		Vector params = new Vector();
		H.setMethod(commandName);
		// The class name is sent as a CLASSNAME element built from the object name of ref.
		params.addElement(new Param(XMLParameters.XMLP_CLASSNAME, Param.VALUESET,
				"<CLASSNAME NAME=\"" + ref.getObjectName() + "\"/>"));
		params.addElement(new Param(XMLParameters.XMLP_LOCAL, localOnly));
		// IncludeClassOrigin is always requested as true; the caller cannot turn it off.
		params.addElement(new Param(XMLParameters.XMLP_ORIGIN, true));
		XMLNode result = XMLOperationGeneric.intrinsicMethod(H, ref, commandName, params);
		// A null result means an empty IRETURNVALUE, so the method returns null rather than
		// throwing.
		XMLNode np = result == null ? null : result.findElement(XMLNode.XML_ELEMENT_CLASS);
		return np == null ? null : new CIMClass(np);
	}
}
