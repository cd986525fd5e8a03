package org.ralraria.wbem.cim;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A property of a class or instance. It is a key when it has the qualifier Key.
 */
public class CIMProperty extends CIMElement {

	private static final long serialVersionUID = 3009L;

	CIMDataType type;
	CIMValue value;
	String originClass;
	String overridingProperty;

	public CIMProperty() {
	}

	public CIMProperty(String _name, CIMValue _value) {
		name = _name;
		value = _value;
	}

	/**
	 * The declared type, or the value's type when none was set.
	 */
	public CIMDataType getType() {
		if (type == null && value != null) {
			return value.getType();
		}
		return type;
	}

	public void setType(CIMDataType _type) {
		type = _type;
	}

	public CIMValue getValue() {
		return value;
	}

	public void setValue(CIMValue _value) {
		value = _value;
	}

	public String getOriginClass() {
		return originClass;
	}

	public void setOriginClass(String _originClass) {
		originClass = _originClass;
	}

	public String getOverridingProperty() {
		return overridingProperty;
	}

	public void setOverridingProperty(String _overridingProperty) {
		overridingProperty = _overridingProperty;
	}

	/**
	 * True when the property has a Key qualifier whose value is not false.
	 */
	public boolean isKey() {
		CIMQualifier q = getQualifier(CIMQualifier.CIM_QUAL_KEY);
		return q != null && (q.getValue() == null || !"false".equalsIgnoreCase(q.getValue().toString()));
	}

	/**
	 * A copy whose value, qualifiers vector and strings can be replaced without touching this one.
	 */
	CIMProperty copy() {
		CIMProperty p = new CIMProperty(name, value);
		p.type = type;
		p.originClass = originClass;
		p.overridingProperty = overridingProperty;
		p.qualifiers = (java.util.Vector) qualifiers.clone();
		return p;
	}

	/**
	 * PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE.
	 */
	String toXml(boolean quals, boolean origin) throws java.net.MalformedURLException {
		CIMDataType t = getType();
		String kind = "PROPERTY";
		String typeAttr = " TYPE=\"" + (t == null ? "string" : t.toString()) + "\"";
		if (t != null && t.isReferenceType()) {
			kind = "PROPERTY.REFERENCE";
			typeAttr = "";
		} else if (t != null && t.isArrayType() || value != null && value.isArrayValue()) {
			kind = "PROPERTY.ARRAY";
		}
		StringBuffer sb = new StringBuffer("<" + kind + " NAME=\"" + name + "\"" + typeAttr);
		if (origin && originClass != null) {
			sb.append(" CLASSORIGIN=\"" + originClass + "\"");
		}
		sb.append(">" + qualifiersXml(quals) + CIMValue.xml(value));
		return sb.append("</" + kind + ">").toString();
	}

	/**
	 * The property a PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE element describes, or null
	 * for any other element.
	 */
	static CIMProperty fromXml(XMLNode node) {
		int token = node.getToken();
		CIMProperty p = new CIMProperty();
		if (token == XMLNode.XML_ELEMENT_PROPERTY_REF) {
			p.type = new CIMDataType(CIMDataType.REFERENCE);
		} else if (token == XMLNode.XML_ELEMENT_PROPERTY || token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY) {
			p.type = CIMDataType.getDataType(node.getAttribute("TYPE"), token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY);
		} else {
			return null;
		}
		p.name = node.getAttribute("NAME");
		p.originClass = node.getAttribute("CLASSORIGIN");
		for (XMLNode c = node.getChild(); c != null; c = c.getNext()) {
			if (!p.readQualifier(c)) {
				p.value = CIMValue.fromXml(c, p.type);
			}
		}
		return p;
	}
}
