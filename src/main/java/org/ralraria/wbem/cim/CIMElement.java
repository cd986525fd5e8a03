package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * Common base of the named model elements; it also holds their qualifiers.
 */
public class CIMElement implements java.io.Serializable {

	private static final long serialVersionUID = 3003L;

	String name;
	Vector qualifiers = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public Vector getQualifiers() {
		return qualifiers;
	}

	public void setQualifiers(Vector _qualifiers) {
		qualifiers = _qualifiers == null ? new Vector() : _qualifiers;
	}

	public void addQualifier(CIMQualifier qualifier) {
		qualifiers.addElement(qualifier);
	}

	/**
	 * The name is compared ignoring case ("KEY" finds "Key").
	 */
	public CIMQualifier getQualifier(String qualifierName) {
		return (CIMQualifier) find(qualifiers, qualifierName);
	}

	/**
	 * The element of the vector whose name matches, ignoring case, or null.
	 */
	static CIMElement find(Vector elements, String name) {
		if (elements == null || name == null) {
			return null;
		}
		for (int i = 0; i < elements.size(); i++) {
			CIMElement e = (CIMElement) elements.elementAt(i);
			if (name.equalsIgnoreCase(e.getName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The QUALIFIER elements, or "" when qualifiers are not wanted.
	 */
	String qualifiersXml(boolean wanted) throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; wanted && i < qualifiers.size(); i++) {
			CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
			CIMValue v = q.getValue();
			sb.append("<QUALIFIER NAME=\"" + q.getName() + "\" TYPE=\"" + (v == null || v.getType() == null ? "string" : v.getType().toString()) + "\">");
			sb.append(CIMValue.xml(v) + "</QUALIFIER>");
		}
		return sb.toString();
	}

	/**
	 * Adds the qualifier a QUALIFIER child describes; other children are left to the caller.
	 */
	boolean readQualifier(XMLNode node) {
		if (node.getToken() != XMLNode.XML_ELEMENT_QUALIFIER) {
			return false;
		}
		CIMQualifier q = new CIMQualifier(node.getAttribute("NAME"));
		XMLNode v = node.getChild();
		if (v != null) {
			q.setValue(CIMValue.fromXml(v, CIMDataType.getDataType(node.getAttribute("TYPE"), v.getToken() == XMLNode.XML_ELEMENT_VALUE_ARRAY)));
		}
		addQualifier(q);
		return true;
	}
}
