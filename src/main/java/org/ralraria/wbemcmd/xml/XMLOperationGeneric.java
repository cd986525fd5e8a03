package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Client side of the handlers: sends one CIM-XML request through an HTTPOutput and returns the
 * content of the reply. An ERROR in the reply is thrown as a CIMException.
 */
public class XMLOperationGeneric {

	static HTTPCounter messageIds = new HTTPCounter(Integer.MAX_VALUE);

	/**
	 * Calls the intrinsic method opName with the given Params; returns the first child of the
	 * IRETURNVALUE, or null when it is empty.
	 */
	public static XMLNode intrinsicMethod(HTTPOutput H, CIMObjectPath ref, String opName, Vector params)
	throws CIMException {
		H.makeHeader(String.valueOf(messageIds.getCounter()));
		H.println("<SIMPLEREQ>");
		H.println("<IMETHODCALL NAME=\"" + opName + "\">");
		try {
			H.println(ref.getFullNameSpace().toXml(true));
		} catch (MalformedURLException e) {
			throw new CIMException("CIM_ERR_FAILED", e);
		}
		for(int i = 0; i < params.size(); i++) {
			Param p = (Param) params.elementAt(i);
			H.println("<IPARAMVALUE NAME=\"" + p.getArgName() + "\">" + p.getArgValue() + "</IPARAMVALUE>");
		}
		H.println("</IMETHODCALL>");
		XMLNode ret = answer(H.sendRequest("</SIMPLEREQ>"), XMLNode.XML_ELEMENT_IMETHODRESPONSE);
		return ret == null ? null : ret.getChild();
	}

	/**
	 * Calls the intrinsic method opName with one raw XML parameter.
	 */
	public static XMLNode intrinsicMethod(HTTPOutput H, CIMObjectPath ref, String opName, String name, String xml)
	throws CIMException {
		Vector params = new Vector();
		params.addElement(new Param(name, Param.VALUESET, xml));
		return intrinsicMethod(H, ref, opName, params);
	}

	/**
	 * Calls the extrinsic method; pathAndParams is the LOCALCLASSPATH or LOCALINSTANCEPATH and
	 * the PARAMVALUEs. Returns the first element of the METHODRESPONSE (the VALUE returned).
	 */
	public static XMLNode extrinsicMethod(HTTPOutput H, CIMObjectPath ref, String method, String pathAndParams)
	throws CIMException {
		H.makeHeader(String.valueOf(messageIds.getCounter()));
		H.println("<SIMPLEREQ>");
		H.println("<METHODCALL NAME=\"" + method + "\">");
		H.println(pathAndParams);
		H.println("</METHODCALL>");
		return answer(H.sendRequest("</SIMPLEREQ>"), XMLNode.XML_ELEMENT_METHODRESPONSE);
	}

	private static XMLNode answer(XMLNode root, int responseToken) throws CIMException {
		XMLNode rsp = root.mustElementChild(XMLNode.XML_ELEMENT_CIM).mustChildElementChild(XMLNode.XML_ELEMENT_SIMPLERSP);
		rsp.mustElement(responseToken);
		XMLNode n = rsp.getChild();
		if( n != null && n.getToken() == XMLNode.XML_ELEMENT_ERROR) {
			int code = Integer.parseInt(n.mustGetAttribute("CODE"));
			String id = code > 0 && code < WBEMInput.errorIds.length ? WBEMInput.errorIds[code] : "CIM_ERR_FAILED";
			throw new CIMException(id, n.getAttribute("DESCRIPTION"));
		}
		return n;
	}
}
