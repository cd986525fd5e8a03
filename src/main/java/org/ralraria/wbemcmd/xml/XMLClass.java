package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * Base of the CIM-XML operation classes, with the readers and writers they share. The handler of
 * IMETHODCALL NAME="X" is the class XMLX; its execute gets the first IPARAMVALUE, the name space
 * path and a handle on the name space, and prints the content of the IRETURNVALUE.
 */
public abstract class XMLClass {

	public abstract void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
		throws CIMException, MalformedURLException, RemoteException;

	/**
	 * The NAME attributes of the NAMESPACE element and its NAMESPACE siblings, joined with "/".
	 */
	public static String getNameSpace(XMLNode node) throws CIMException {
		String ns = null;
		for (; node != null; node = node.getNext()) {
			if (node.getToken() == XMLNode.XML_ELEMENT_NAMESPACE) {
				String part = node.mustGetAttribute("NAME");
				ns = ns == null ? part : ns + "/" + part;
			}
		}
		return ns;
	}

	/**
	 * Sets the class name and adds one key per KEYBINDING of an INSTANCENAME element. A KEYVALUE
	 * gives a String, a Boolean (VALUETYPE boolean) or a Long or Double (numeric); a
	 * VALUE.REFERENCE gives a path.
	 */
	public static void getInstanceName(XMLNode node, CIMObjectPath ref) throws CIMException {
		node.mustElement(XMLNode.XML_ELEMENT_INSTANCENAME);
		ref.setObjectName(node.mustGetAttribute("CLASSNAME"));
		for (XMLNode kb = node.getChild(); kb != null; kb = kb.getNext()) {
			if (kb.getToken() != XMLNode.XML_ELEMENT_KEYBINDING) {
				continue;
			}
			XMLNode kv = kb.mustGetChild();
			CIMValue value;
			if (kv.getToken() == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
				value = new CIMValue(kv);
			} else {
				kv.mustElement(XMLNode.XML_ELEMENT_KEYVALUE);
				String text = kv.getUnescapeText() == null ? "" : kv.getUnescapeText();
				String type = kv.getAttribute("VALUETYPE");
				if ("boolean".equalsIgnoreCase(type)) {
					value = new CIMValue(Boolean.valueOf(text.trim()), CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
				} else if ("numeric".equalsIgnoreCase(type)) {
					try {
						value = new CIMValue(Long.valueOf(text.trim()), CIMDataType.getPredefinedType(CIMDataType.SINT64));
					} catch (NumberFormatException e) {
						value = new CIMValue(Double.valueOf(text.trim()), CIMDataType.getPredefinedType(CIMDataType.REAL64));
					}
				} else {
					value = new CIMValue(text, CIMDataType.getPredefinedType(CIMDataType.STRING));
				}
			}
			ref.addKey(kb.mustGetAttribute("NAME"), value);
		}
	}

	/** The INSTANCENAME element of ref. */
	public static String instanceNameToKey(CIMObjectPath ref, String host) throws MalformedURLException {
		return ref.toXml();
	}

	/** The object path the IPARAMVALUE name holds: a class (CLASSNAME) or an instance (INSTANCENAME). */
	static CIMObjectPath getObjectName(XMLNode parsedDoc, String name, CIMObjectPath p) throws CIMException {
		XMLNode n = parsedDoc.findElementAndParameter(name);
		if (n == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Missing " + name);
		CIMObjectPath ref = new CIMObjectPath(null, p.getNameSpace());
		if (n.getToken() == XMLNode.XML_ELEMENT_CLASSNAME) {
			ref.setObjectName(n.mustGetAttribute("NAME"));
		} else {
			getInstanceName(n, ref);
		}
		return ref;
	}

	/** The NAME of the CLASSNAME element the IPARAMVALUE name holds, or null. */
	static String getClassName(XMLNode parsedDoc, String name) throws CIMException {
		XMLNode n = parsedDoc.findElementAndParameter(name);
		return n == null ? null : n.mustGetAttribute("NAME");
	}

	/** The server that serves the operation. */
	static CIMServer server() throws CIMException {
		return CIMServer.CIMServerLocate();
	}

	/**
	 * Writes each path as OBJECTPATH with the full INSTANCEPATH (host, name space and instance name).
	 */
	static void printObjectPaths(HTTPWriter H, Enumeration e, CIMObjectPath p) throws MalformedURLException {
		while (e.hasMoreElements()) {
			H.println("<OBJECTPATH>" + instancePath((CIMObjectPath) e.nextElement(), H, p) + "</OBJECTPATH>");
		}
	}

	/**
	 * Writes each instance as VALUE.OBJECTWITHPATH: its INSTANCEPATH, then the INSTANCE. The
	 * instances may come without qualifiers, so the class tells which properties are keys.
	 */
	static void printObjectsWithPath(HTTPWriter H, Enumeration e, CIMObjectPath p, boolean qual,
		boolean origin, String[] pl) throws CIMException, MalformedURLException, RemoteException {
		while (e.hasMoreElements()) {
			CIMInstance ci = (CIMInstance) e.nextElement();
			CIMObjectPath ref = new CIMObjectPath(ci.getClassName(), p.getNameSpace());
			Vector props = server().getClass(ref, false).getAllProperties();
			for (int i = 0; i < props.size(); i++) {
				CIMProperty cp = (CIMProperty) props.elementAt(i);
				if (cp.isKey() && ci.getProperty(cp.getName()) != null) {
					ref.addKey(cp.getName(), ci.getProperty(cp.getName()).getValue());
				}
			}
			H.println("<VALUE.OBJECTWITHPATH>" + instancePath(ref, H, p)
				+ ci.toXml(null, false, qual, origin, pl) + "</VALUE.OBJECTWITHPATH>");
		}
	}

	/**
	 * The properties of given set on base, or on a new instance of the class when base is null.
	 * An instance read from XML knows nothing of its class; the result has the class's keys,
	 * types and defaults.
	 */
	static CIMInstance fromClass(CIMInstance given, CIMInstance base, CIMObjectPath p)
		throws CIMException, RemoteException {
		if (base == null) {
			base = server().getClass(new CIMObjectPath(given.getClassName(), p.getNameSpace()), false).newInstance();
		}
		Vector props = given.getProperties();
		for (int i = 0; props != null && i < props.size(); i++) {
			CIMProperty cp = (CIMProperty) props.elementAt(i);
			base.setProperty(cp.getName(), cp.getValue());
		}
		return base;
	}

	static String instancePath(CIMObjectPath ref, HTTPWriter H, CIMObjectPath p) throws MalformedURLException {
		String ns = ref.getNameSpace();
		if (ns == null || ns.length() == 0) ns = p.getNameSpace();
		return "<INSTANCEPATH><NAMESPACEPATH><HOST>" + XMLCIM.xmlCIMEscape.XMLEscape(H.getHost())
			+ "</HOST>" + new CIMNameSpace(null, ns).toXml(true) + "</NAMESPACEPATH>" + ref.toXml() + "</INSTANCEPATH>";
	}
}
