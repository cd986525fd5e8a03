/*
 * Models a class method with its return type, parameters and origin class, and converts it to and
 * from a CIM-XML METHOD element; fromXml offers each child to readQualifier first and hands the
 * rest to CIMParameter.fromXml, while toXml writes the qualifiers, then the parameters in stored
 * order.
 */
package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A method of a class: return type, parameters (Vector of CIMParameter) and qualifiers.
 */
public class CIMMethod extends CIMElement {

	private static final long serialVersionUID = 3012L;

	CIMDataType type;
	Vector parameters = new Vector();
	String originClass;

	public CIMMethod() {
	}

	public CIMMethod(String _name) {
		name = _name;
	}

	public CIMDataType getType() {
		return type;
	}

	public void setType(CIMDataType _type) {
		type = _type;
	}

	public Vector getParameters() {
		return parameters;
	}

	public void setParameters(Vector _parameters) {
		parameters = _parameters;
	}

	public void addParameter(CIMParameter parameter) {
		parameters.addElement(parameter);
	}

	public String getOriginClass() {
		return originClass;
	}

	public void setOriginClass(String _originClass) {
		originClass = _originClass;
	}

	/**
	 * Methods are equal when their names are, ignoring case.
	 */
	public boolean equals(Object o) {
		// Ignores type and parameters; a method with a null name equals nothing, not even itself.
		return o instanceof CIMMethod && name != null && name.equalsIgnoreCase(((CIMMethod) o).name);
	}

	public int hashCode() {
		// Lowercasing keeps the hash in step with the case-blind equals.
		return name == null ? 0 : name.toLowerCase().hashCode();
	}

	String toXml(boolean quals, boolean origin) throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer("<METHOD NAME=\"" + name + "\" TYPE=\"" + (type == null ? "string" : type.toString()) + "\"");
		if (origin && originClass != null) {
			sb.append(" CLASSORIGIN=\"" + originClass + "\"");
		}
		sb.append(">" + qualifiersXml(quals));
		for (int i = 0; i < parameters.size(); i++) {
			sb.append(((CIMParameter) parameters.elementAt(i)).toXml(quals));
		}
		return sb.append("</METHOD>").toString();
	}

	static CIMMethod fromXml(XMLNode node) {
		CIMMethod m = new CIMMethod(node.getAttribute("NAME"));
		// A return type is never read as an array here; an unknown or missing TYPE becomes string.
		m.type = CIMDataType.getDataType(node.getAttribute("TYPE"), false);
		m.originClass = node.getAttribute("CLASSORIGIN");
		for (XMLNode c = node.getChild(); c != null; c = c.getNext()) {
			if (!m.readQualifier(c)) {
				CIMParameter p = CIMParameter.fromXml(c);
				// Children that are neither qualifiers nor parameter elements are dropped.
				if (p != null) {
					m.addParameter(p);
				}
			}
		}
		return m;
	}
}
