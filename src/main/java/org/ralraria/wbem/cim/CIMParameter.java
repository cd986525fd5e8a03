/*
 * Models a method parameter's name, type and qualifiers and maps it to and from the three CIM-XML
 * parameter elements, the element kind following the type.
 */
package org.ralraria.wbem.cim;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A method parameter; its qualifiers IN and OUT give the direction.
 */
public class CIMParameter extends CIMElement {

	private static final long serialVersionUID = 3011L;

	CIMDataType type;

	public CIMParameter() {
	}

	public CIMParameter(String _name) {
		name = _name;
	}

	public CIMDataType getType() {
		return type;
	}

	public void setType(CIMDataType _type) {
		type = _type;
	}

	/**
	 * PARAMETER, PARAMETER.ARRAY or PARAMETER.REFERENCE.
	 */
	String toXml(boolean quals) throws java.net.MalformedURLException {
		String kind = "PARAMETER";
		String typeAttr = " TYPE=\"" + (type == null ? "string" : type.toString()) + "\"";
		// Reference is checked first, so a reference array still becomes PARAMETER.REFERENCE and,
		// like any reference, gets no TYPE attribute.
		if (type != null && type.isReferenceType()) {
			kind = "PARAMETER.REFERENCE";
			typeAttr = "";
		} else if (type != null && type.isArrayType()) {
			kind = "PARAMETER.ARRAY";
		}
		return "<" + kind + " NAME=\"" + name + "\"" + typeAttr + ">" + qualifiersXml(quals) + "</" + kind + ">";
	}

	static CIMParameter fromXml(XMLNode node) {
		int token = node.getToken();
		CIMParameter p = new CIMParameter(node.getAttribute("NAME"));
		if (token == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE) {
			// A reference parameter always reads as a scalar reference, whatever attributes it
			// carries.
			p.type = new CIMDataType(CIMDataType.REFERENCE);
		} else if (token == XMLNode.XML_ELEMENT_PARAMETER || token == XMLNode.XML_ELEMENT_PARAMETER_ARRAY) {
			p.type = CIMDataType.getDataType(node.getAttribute("TYPE"), token == XMLNode.XML_ELEMENT_PARAMETER_ARRAY);
		} else {
			// Null tells CIMMethod.fromXml to skip a non-parameter child.
			return null;
		}
		for (XMLNode c = node.getChild(); c != null; c = c.getNext()) {
			// Non-qualifier children are ignored.
			p.readQualifier(c);
		}
		return p;
	}
}
