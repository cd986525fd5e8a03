package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A class: name, superclass, properties, methods and qualifiers.
 */
public class CIMClass extends CIMElement {

	private static final long serialVersionUID = 3015L;

	String superClass;
	Vector properties = new Vector();
	Vector methods = new Vector();
	boolean keyed;

	public CIMClass() {
	}

	/**
	 * Reads a CLASS element: its qualifiers, properties and methods.
	 */
	public CIMClass(XMLNode node) {
		name = node.getAttribute("NAME");
		superClass = node.getAttribute("SUPERCLASS");
		for (XMLNode c = node.getChild(); c != null; c = c.getNext()) {
			CIMProperty p = CIMProperty.fromXml(c);
			if (p != null) {
				properties.addElement(p);
			} else if (c.getToken() == XMLNode.XML_ELEMENT_METHOD) {
				methods.addElement(CIMMethod.fromXml(c));
			} else {
				readQualifier(c);
			}
		}
	}

	public String getSuperClass() {
		return superClass;
	}

	public void setSuperClass(String _superClass) {
		superClass = _superClass;
	}

	public Vector getAllProperties() {
		return properties;
	}

	public void setProperties(Vector _properties) {
		properties = _properties;
	}

	public void addProperty(CIMProperty property) {
		properties.addElement(property);
	}

	public CIMProperty getProperty(String propertyName) {
		return (CIMProperty) find(properties, propertyName);
	}

	public Vector getAllMethods() {
		return methods;
	}

	public void setMethods(Vector _methods) {
		methods = _methods;
	}

	public void addMethod(CIMMethod method) {
		methods.addElement(method);
	}

	public CIMMethod getMethod(String methodName) {
		return (CIMMethod) find(methods, methodName);
	}

	public boolean isKeyed() {
		return keyed;
	}

	public void setIsKeyed(boolean _keyed) {
		keyed = _keyed;
	}

	/**
	 * An instance holding a copy of every property with its default value; a property without
	 * origin class gets this class's name. The class qualifiers are copied too.
	 */
	public CIMInstance newInstance() {
		CIMInstance ci = new CIMInstance(name);
		ci.qualifiers = (Vector) qualifiers.clone();
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = ((CIMProperty) properties.elementAt(i)).copy();
			if (p.originClass == null) {
				p.originClass = name;
			}
			ci.properties.addElement(p);
		}
		return ci;
	}

	static boolean local(String origin, String className) {
		return origin == null || origin.equalsIgnoreCase(className);
	}

	/**
	 * A copy holding only the properties and methods this class declares itself (origin class
	 * unset or this class).
	 */
	public CIMClass localElements() {
		CIMClass cc = new CIMClass();
		cc.name = name;
		cc.superClass = superClass;
		cc.keyed = keyed;
		cc.qualifiers = qualifiers;
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.elementAt(i);
			if (local(p.getOriginClass(), name)) {
				cc.properties.addElement(p);
			}
		}
		for (int i = 0; i < methods.size(); i++) {
			CIMMethod m = (CIMMethod) methods.elementAt(i);
			if (local(m.getOriginClass(), name)) {
				cc.methods.addElement(m);
			}
		}
		return cc;
	}

	/**
	 * CLASS with the listed properties (all for a null list) and the methods; localOnly keeps
	 * only the elements this class declares itself.
	 */
	public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer("<CLASS NAME=\"" + name + "\"");
		if (superClass != null) {
			sb.append(" SUPERCLASS=\"" + superClass + "\"");
		}
		sb.append(">" + qualifiersXml(includeQualifiers));
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.elementAt(i);
			if (CIMInstance.listed(propertyList, p.getName()) && (!localOnly || local(p.getOriginClass(), name))) {
				sb.append(p.toXml(includeQualifiers, includeClassOrigin));
			}
		}
		for (int i = 0; i < methods.size(); i++) {
			CIMMethod m = (CIMMethod) methods.elementAt(i);
			if (!localOnly || local(m.getOriginClass(), name)) {
				sb.append(m.toXml(includeQualifiers, includeClassOrigin));
			}
		}
		return sb.append("</CLASS>").toString();
	}
}
