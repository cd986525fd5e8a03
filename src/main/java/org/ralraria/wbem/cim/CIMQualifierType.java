package org.ralraria.wbem.cim;

import java.util.Vector;

/**
 * A qualifier declaration: name, type, default value, scopes and flavors (the last two as the
 * MOF keywords, e.g. "class", "property", "DisableOverride").
 */
public class CIMQualifierType extends CIMElement {

	private static final long serialVersionUID = 3007L;

	CIMDataType type;
	CIMValue defaultValue;
	Vector scope = new Vector();
	Vector flavor = new Vector();

	public CIMQualifierType() {
	}

	public CIMQualifierType(String _name) {
		name = _name;
	}

	public CIMDataType getType() {
		return type;
	}

	public void setType(CIMDataType _type) {
		type = _type;
	}

	public CIMValue getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(CIMValue _defaultValue) {
		defaultValue = _defaultValue;
	}

	public Vector getScope() {
		return scope;
	}

	public void addScope(String _scope) {
		scope.addElement(_scope);
	}

	public Vector getFlavor() {
		return flavor;
	}

	public void addFlavor(String _flavor) {
		flavor.addElement(_flavor);
	}

	/**
	 * QUALIFIER.DECLARATION with a SCOPE element listing the scopes as true attributes.
	 */
	public String toXml() throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer("<QUALIFIER.DECLARATION NAME=\"" + name + "\" TYPE=\"" + (type == null ? "string" : type.toString()) + "\"");
		if (type != null && type.isArrayType()) {
			sb.append(" ISARRAY=\"true\"");
		}
		sb.append("><SCOPE");
		for (int i = 0; i < scope.size(); i++) {
			sb.append(" " + scope.elementAt(i).toString().toUpperCase() + "=\"true\"");
		}
		return sb.append("/>" + CIMValue.xml(defaultValue) + "</QUALIFIER.DECLARATION>").toString();
	}
}
