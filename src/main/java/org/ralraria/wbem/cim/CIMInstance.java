package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * An instance: class name, alias, properties (Vector of CIMProperty) and qualifiers.
 */
public class CIMInstance extends CIMElement {

	private static final long serialVersionUID = 3014L;

	String className;
	String alias;
	Vector properties = new Vector();

	public CIMInstance() {
	}

	public CIMInstance(String _className) {
		className = _className;
	}

	/**
	 * Reads an INSTANCE element: its qualifiers and properties.
	 */
	public CIMInstance(XMLNode node) {
		className = node.getAttribute("CLASSNAME");
		for (XMLNode c = node.getChild(); c != null; c = c.getNext()) {
			CIMProperty p = CIMProperty.fromXml(c);
			if (p != null) {
				properties.addElement(p);
			} else {
				readQualifier(c);
			}
		}
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String _className) {
		className = _className;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String _alias) {
		alias = _alias;
	}

	/**
	 * The stored vector itself; changes to its elements change this instance.
	 */
	public Vector getProperties() {
		return properties;
	}

	public void setProperties(Vector _properties) {
		properties = _properties;
	}

	public CIMProperty getProperty(String propertyName) {
		return (CIMProperty) find(properties, propertyName);
	}

	/**
	 * Sets the value of the named property, adding the property when there is none.
	 */
	public void setProperty(String propertyName, CIMValue value) {
		CIMProperty p = getProperty(propertyName);
		if (p == null) {
			properties.addElement(new CIMProperty(propertyName, value));
		} else {
			p.setValue(value);
		}
	}

	/**
	 * Copies of the key properties (those with a Key qualifier), as CIMObjectPath keys.
	 */
	public Vector getKeyValuePairs() {
		Vector keys = new Vector();
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.elementAt(i);
			if (p.isKey()) {
				CIMProperty key = new CIMProperty(p.getName(), p.getValue());
				key.setType(p.getType());
				keys.addElement(key);
			}
		}
		return keys;
	}

	static boolean listed(String[] propertyList, String propertyName) {
		if (propertyList == null) {
			return true;
		}
		for (int i = 0; i < propertyList.length; i++) {
			if (propertyList[i].equalsIgnoreCase(propertyName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy with only the listed properties (all for a null list), without qualifiers or
	 * origin classes when they are not wanted.
	 */
	public CIMInstance filterProperties(String[] propertyList, boolean includeQualifiers, boolean includeClassOrigin) {
		CIMInstance ci = new CIMInstance(className);
		ci.name = name;
		ci.alias = alias;
		if (includeQualifiers) {
			ci.qualifiers = (Vector) qualifiers.clone();
		}
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = ((CIMProperty) properties.elementAt(i)).copy();
			if (listed(propertyList, p.getName())) {
				if (!includeQualifiers) {
					p.qualifiers = new Vector();
				}
				if (!includeClassOrigin) {
					p.originClass = null;
				}
				ci.properties.addElement(p);
			}
		}
		return ci;
	}

	/**
	 * "instance of Class { Name = value; ... }"
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("instance of " + className + " {");
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.elementAt(i);
			sb.append(" " + p.getName() + " = " + p.getValue() + ";");
		}
		return sb.append(" }").toString();
	}

	/**
	 * The INSTANCE element with qualifiers and class origins.
	 */
	public String toXml() throws java.net.MalformedURLException {
		return toXml(null, false, true, true, null);
	}

	/**
	 * INSTANCE with the properties of the list (all for a null list). The class and localOnly
	 * are not used: the instance given is written as it is.
	 */
	public String toXml(CIMClass cimClass, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer("<INSTANCE CLASSNAME=\"" + className + "\">");
		sb.append(qualifiersXml(includeQualifiers));
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.elementAt(i);
			if (listed(propertyList, p.getName())) {
				sb.append(p.toXml(includeQualifiers, includeClassOrigin));
			}
		}
		return sb.append("</INSTANCE>").toString();
	}
}
