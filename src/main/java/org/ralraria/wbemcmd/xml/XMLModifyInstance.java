package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import org.ralraria.wbem.cim.CIMInstance;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Serves ModifyInstance: ModifiedInstance is a VALUE.NAMEDINSTANCE; its properties replace those of the stored instance.
 */
public class XMLModifyInstance extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		XMLNode n = parsedDoc.findElementAndParameter(XMLParameters.XMLP_MODIFIEDINSTANCE);
		if( n == null || n.getToken() != XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need ModifiedInstance");
		}
		XMLNode name = n.mustChildElement(XMLNode.XML_ELEMENT_INSTANCENAME);
		CIMObjectPath ref = new CIMObjectPath(null, p.getNameSpace());
		getInstanceName(name, ref);
		XMLNode inst = name.mustNextElement(XMLNode.XML_ELEMENT_INSTANCE);
		if( inst == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need <INSTANCE>");
		// A copy: the stored instance stays as it was until setInstance (its previous state)
		server().setInstance(ref, fromClass(new CIMInstance(inst), server().getInstance(ref, false).filterProperties(null, true, true), p));
	}

	/**
	 * Client side: sends ci, named by ref, as ModifiedInstance.
	 */
	public static void setInstance(HTTPOutput H, CIMObjectPath ref, CIMInstance ci) throws CIMException {
		try {
			XMLOperationGeneric.intrinsicMethod(H, ref, "ModifyInstance", XMLParameters.XMLP_MODIFIEDINSTANCE, "<VALUE.NAMEDINSTANCE>" + ref.toXml() + ci.toXml() + "</VALUE.NAMEDINSTANCE>");
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e.getMessage());
		}
	}
}
