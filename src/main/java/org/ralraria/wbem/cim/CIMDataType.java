package org.ralraria.wbem.cim;

/**
 * A CIM data type code. Array codes are the scalar code plus ARRAY_OFFSET (UINT32_ARRAY = 25).
 */
public class CIMDataType implements java.io.Serializable {

	private static final long serialVersionUID = 3004L;

	public static final int NULL = 0;
	public static final int UINT8 = 1;
	public static final int SINT8 = 2;
	public static final int UINT16 = 3;
	public static final int SINT16 = 4;
	public static final int UINT32 = 5;
	public static final int SINT32 = 6;
	public static final int UINT64 = 7;
	public static final int SINT64 = 8;
	public static final int STRING = 9;
	public static final int BOOLEAN = 10;
	public static final int REAL32 = 11;
	public static final int REAL64 = 12;
	public static final int DATETIME = 13;
	public static final int CHAR16 = 14;
	public static final int REFERENCE = 15;

	public static final int ARRAY_OFFSET = 20;
	public static final int UINT32_ARRAY = UINT32 + ARRAY_OFFSET;
	public static final int STRING_ARRAY = STRING + ARRAY_OFFSET;

	public static final int INSTANCE = 42;
	public static final int CLASS = 44;

	/** CIM-XML TYPE names, indexed by scalar code. */
	static final String[] names = { null, "uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
		"uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16", "reference" };

	int type;

	public CIMDataType(int _type) {
		type = _type;
	}

	public static CIMDataType getPredefinedType(int type) {
		return new CIMDataType(type);
	}

	public int getType() {
		return type;
	}

	public boolean isArrayType() {
		return type > ARRAY_OFFSET && type <= REFERENCE + ARRAY_OFFSET;
	}

	public boolean isReferenceType() {
		return type == REFERENCE || type == REFERENCE + ARRAY_OFFSET;
	}

	/**
	 * The code of an array's elements; a scalar code is returned as is.
	 */
	public int getElementType() {
		return isArrayType() ? type - ARRAY_OFFSET : type;
	}

	/**
	 * The CIM-XML TYPE name of the type, or of the array's elements. Embedded instances and
	 * classes travel as strings.
	 */
	public String toString() {
		int t = getElementType();
		if (t > NULL && t < names.length) {
			return names[t];
		}
		return "string";
	}

	/**
	 * The type named by a CIM-XML TYPE attribute; an unknown or missing name gives STRING.
	 */
	public static CIMDataType getDataType(String name, boolean array) {
		int t = STRING;
		for (int i = 1; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) {
				t = i;
			}
		}
		return new CIMDataType(array ? t + ARRAY_OFFSET : t);
	}

	public boolean equals(Object o) {
		return o instanceof CIMDataType && ((CIMDataType) o).type == type;
	}

	public int hashCode() {
		return type;
	}
}
