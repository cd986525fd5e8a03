package org.ralraria.wbem.cim;

/**
 * A qualifier on a class, property, method, parameter or instance.
 */
public class CIMQualifier extends CIMElement {

	private static final long serialVersionUID = 3006L;

	/** Compared with qualifier names ignoring case. */
	public static final String CIM_QUAL_KEY = "key";

	CIMValue value;

	public CIMQualifier() {
	}

	public CIMQualifier(String _name) {
		name = _name;
	}

	public CIMValue getValue() {
		return value;
	}

	public void setValue(CIMValue _value) {
		value = _value;
	}
}
