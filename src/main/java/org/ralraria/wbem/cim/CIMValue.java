package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * A value held as a plain Java object (String, Boolean, Long, UnsignedInt32, Vector for arrays,
 * CIMObjectPath for references...) with its CIMDataType.
 */
public class CIMValue implements java.io.Serializable {

	private static final long serialVersionUID = 3008L;

	/** The classes whose index + 1 is their type code when no type is given. */
	static final Class[] typeClasses = { UnsignedInt8.class, Byte.class, UnsignedInt16.class,
		Short.class, UnsignedInt32.class, Integer.class, UnsignedInt64.class, Long.class,
		String.class, Boolean.class, Float.class, Double.class, CIMDateTime.class, Character.class,
		CIMObjectPath.class };

	Object value;
	CIMDataType type;

	/**
	 * The type is taken from the value's class.
	 */
	public CIMValue(Object _value) {
		this(_value, (CIMDataType) null);
	}

	/**
	 * An int[] becomes a Vector of Integer, and an integral value of a signed type a Long.
	 */
	public CIMValue(Object _value, CIMDataType _type) {
		if (_value instanceof int[]) {
			int[] ints = (int[]) _value;
			Vector v = new Vector();
			for (int i = 0; i < ints.length; i++) {
				v.addElement(Integer.valueOf(ints[i]));
			}
			_value = v;
		}
		type = _type != null ? _type : typeOf(_value);
		int t = type == null ? CIMDataType.NULL : type.getType();
		if ((t == CIMDataType.SINT8 || t == CIMDataType.SINT16 || t == CIMDataType.SINT32 || t == CIMDataType.SINT64)
				&& (_value instanceof Byte || _value instanceof Short || _value instanceof Integer)) {
			_value = Long.valueOf(((Number) _value).longValue());
		}
		value = _value;
	}

	/**
	 * Reads a VALUE (a String), VALUE.ARRAY (a Vector of String) or VALUE.REFERENCE element; the
	 * receiver casts the text to the declared type. A null node gives a null value.
	 */
	public CIMValue(XMLNode node) {
		this(node, (CIMDataType) null);
	}

	/**
	 * As CIMValue(XMLNode), with the text converted to the given type.
	 */
	CIMValue(XMLNode node, CIMDataType _type) {
		if (node == null) {
			return;
		}
		int token = node.getToken();
		int t = _type == null ? CIMDataType.STRING : _type.getElementType();
		if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
			value = reference(node.getChild());
			type = new CIMDataType(CIMDataType.REFERENCE);
		} else if (token == XMLNode.XML_ELEMENT_VALUE_ARRAY) {
			Vector v = new Vector();
			for (XMLNode e = node.getChild(); e != null; e = e.getNext()) {
				if (e.getToken() == XMLNode.XML_ELEMENT_VALUE) {
					v.addElement(parse(e.getUnescapeText(), t));
				}
			}
			value = v;
			type = new CIMDataType(t + CIMDataType.ARRAY_OFFSET);
		} else {
			value = parse(node.getUnescapeText(), t);
			type = new CIMDataType(t);
		}
	}

	static CIMValue fromXml(XMLNode node, CIMDataType _type) {
		return node == null ? null : new CIMValue(node, _type);
	}

	static CIMDataType typeOf(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Vector) {
			Vector vec = (Vector) v;
			CIMDataType t = vec.isEmpty() ? null : typeOf(vec.elementAt(0));
			return new CIMDataType((t == null ? CIMDataType.STRING : t.getType()) + CIMDataType.ARRAY_OFFSET);
		}
		for (int i = 0; i < typeClasses.length; i++) {
			if (typeClasses[i].isInstance(v)) {
				return new CIMDataType(i + 1);
			}
		}
		if (v instanceof CIMInstance) {
			return new CIMDataType(CIMDataType.INSTANCE);
		}
		return new CIMDataType(v instanceof CIMClass ? CIMDataType.CLASS : CIMDataType.STRING);
	}

	/**
	 * The Java value of a text for a scalar type code (for casting received text to a declared
	 * type); signed integers become Long.
	 */
	public static Object parse(String s, int t) {
		if (s == null) {
			s = "";
		}
		switch (t) {
			case CIMDataType.UINT8 : return new UnsignedInt8(s.trim());
			case CIMDataType.UINT16 : return new UnsignedInt16(s.trim());
			case CIMDataType.UINT32 : return new UnsignedInt32(s.trim());
			case CIMDataType.UINT64 : return new UnsignedInt64(s.trim());
			case CIMDataType.SINT8 :
			case CIMDataType.SINT16 :
			case CIMDataType.SINT32 :
			case CIMDataType.SINT64 : return Long.valueOf(s.trim());
			case CIMDataType.BOOLEAN : return Boolean.valueOf(s.trim());
			case CIMDataType.REAL32 : return Float.valueOf(s.trim());
			case CIMDataType.REAL64 : return Double.valueOf(s.trim());
			case CIMDataType.DATETIME : return new CIMDateTime(s.trim());
			default : return s;
		}
	}

	/**
	 * The path held by the child of a VALUE.REFERENCE: INSTANCENAME, CLASSNAME or one of the
	 * path elements CIMObjectPath reads.
	 */
	static CIMObjectPath reference(XMLNode node) {
		if (node == null) {
			return null;
		}
		if (node.getToken() == XMLNode.XML_ELEMENT_CLASSNAME) {
			return new CIMObjectPath(node.getAttribute("NAME"));
		}
		if (node.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME) {
			return new CIMObjectPath(node);
		}
		CIMObjectPath path = new CIMObjectPath();
		try {
			XMLClass.getInstanceName(node, path);
		} catch (CIMException e) {
			throw new InstantiationError(e.toString());
		}
		return path;
	}

	/**
	 * The VALUE.REFERENCE body: INSTANCENAME or CLASSNAME, inside a LOCALINSTANCEPATH or
	 * LOCALCLASSPATH when the path has a name space.
	 */
	static String referenceXml(CIMObjectPath path) throws MalformedURLException {
		boolean instance = path.getKeys() != null && path.getKeys().size() > 0;
		String xml = instance ? path.toXml() : "<CLASSNAME NAME=\"" + path.getObjectName() + "\"/>";
		if (path.getNameSpace() == null) {
			return xml;
		}
		String kind = instance ? "LOCALINSTANCEPATH" : "LOCALCLASSPATH";
		return "<" + kind + ">" + path.getFullNameSpace().toXml(true) + xml + "</" + kind + ">";
	}

	static String valueXml(Object o) throws MalformedURLException {
		String text;
		if (o instanceof CIMInstance) {
			text = ((CIMInstance) o).toXml();
		} else if (o instanceof CIMClass) {
			text = ((CIMClass) o).toXml(false, true, true, null);
		} else {
			text = String.valueOf(o);
		}
		return "<VALUE>" + XMLCIM.xmlCIMEscape.XMLEscape(text) + "</VALUE>";
	}

	/**
	 * toXml() with an array wrapped in VALUE.ARRAY; a null value gives "".
	 */
	static String xml(CIMValue v) throws MalformedURLException {
		if (v == null) {
			return "";
		}
		return v.isArrayValue() ? "<VALUE.ARRAY>" + v.toXml() + "</VALUE.ARRAY>" : v.toXml();
	}

	public Object getValue() {
		return value;
	}

	public CIMDataType getType() {
		return type;
	}

	public boolean isArrayValue() {
		return value instanceof Vector;
	}

	/**
	 * VALUE, or VALUE.REFERENCE; an array gives only its VALUE elements (the caller adds
	 * VALUE.ARRAY), and a null value gives "".
	 */
	public String toXml() throws MalformedURLException {
		if (value == null) {
			return "";
		}
		if (value instanceof CIMObjectPath) {
			return "<VALUE.REFERENCE>" + referenceXml((CIMObjectPath) value) + "</VALUE.REFERENCE>";
		}
		if (!(value instanceof Vector)) {
			return valueXml(value);
		}
		Vector v = (Vector) value;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			sb.append(valueXml(v.elementAt(i)));
		}
		return sb.toString();
	}

	/**
	 * The bare value text ("12", "true", "name"), which callers parse back.
	 */
	public String toString() {
		return String.valueOf(value);
	}

	/**
	 * Values are equal when their texts are, whatever their types (a key read as a string
	 * equals the stored number).
	 */
	public boolean equals(Object o) {
		if (!(o instanceof CIMValue)) {
			return false;
		}
		Object v = ((CIMValue) o).value;
		return value == null ? v == null : v != null && value.toString().equals(v.toString());
	}

	public int hashCode() {
		return value == null ? 0 : value.toString().hashCode();
	}
}
