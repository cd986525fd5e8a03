package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Base of the CIM-XML operation classes, with the readers of name space and instance name
 * elements they share.
 */
public abstract class XMLClass {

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
}
