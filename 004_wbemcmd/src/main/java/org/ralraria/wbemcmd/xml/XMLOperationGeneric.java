package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Client side of the CIM-XML operations: wraps an intrinsic or extrinsic call in a SIMPLEREQ,
 * sends it through an HTTPOutput and returns the nodes of the reply. An ERROR reply is thrown
 * as a CIMException with the server's id.
 */
public class XMLOperationGeneric {

	/**
	 * Returns the first child of IRETURNVALUE, or null when the reply has none.
	 */
	public static XMLNode intrinsicMethod(HTTPOutput H, CIMObjectPath ref, String opName, Vector params)
	throws CIMException {
		StringBuffer sb = new StringBuffer("<SIMPLEREQ><IMETHODCALL NAME=\"" + opName + "\">");
		sb.append(nameSpaceXml(ref));
		for (int i = 0; i < params.size(); i++) {
			Param p = (Param) params.elementAt(i);
			sb.append("<IPARAMVALUE NAME=\"" + p.getArgName() + "\">" + p.getArgValue() + "</IPARAMVALUE>");
		}
		sb.append("</IMETHODCALL></SIMPLEREQ>");
		XMLNode r = send(H, ref, opName, sb.toString(), XMLNode.XML_ELEMENT_IMETHODRESPONSE);
		if (r == null || r.getToken() != XMLNode.XML_ELEMENT_IRETURNVALUE) {
			return null;
		}
		return r.getChild();
	}

	/**
	 * pathAndParams holds the LOCALINSTANCEPATH or LOCALCLASSPATH and the PARAMVALUEs. Returns
	 * the return VALUE, whose next siblings are the out PARAMVALUEs.
	 */
	public static XMLNode extrinsicMethod(HTTPOutput H, CIMObjectPath ref, String method, String pathAndParams)
	throws CIMException {
		String body = "<SIMPLEREQ><METHODCALL NAME=\"" + method + "\">" + pathAndParams + "</METHODCALL></SIMPLEREQ>";
		return send(H, ref, method, body, XMLNode.XML_ELEMENT_METHODRESPONSE);
	}

	static String nameSpaceXml(CIMObjectPath ref) throws CIMException {
		try {
			return ref.getFullNameSpace().toXml(true);
		} catch (java.net.MalformedURLException e) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", e);
		}
	}

	/**
	 * Sends one message and returns the first child of the response element (token), or null.
	 */
	private static XMLNode send(HTTPOutput H, CIMObjectPath ref, String method, String body, int token)
	throws CIMException {
		H.setMethod(method);
		H.setObjectPath(ref.getNameSpace());
		H.makeHeader("" + HTTPOutputHTTPClient.globalHeaderNumber.getCounter());
		XMLNode root = H.sendRequest(body);
		XMLNode r = root.mustElementChild(XMLNode.XML_ELEMENT_CIM)
			.mustElementChild(XMLNode.XML_ELEMENT_MESSAGE)
			.mustElementChild(XMLNode.XML_ELEMENT_SIMPLERSP);
		r.mustElement(token);
		r = r.getChild();
		if (r != null && r.getToken() == XMLNode.XML_ELEMENT_ERROR) {
			throw new CIMException(errorId(r.getAttribute("CODE")), r.getAttribute("DESCRIPTION"));
		}
		return r;
	}

	static String errorId(String code) {
		return code;
	}
}
