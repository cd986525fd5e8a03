package org.ralraria.wbem.cim;

/**
 * CIMException.  The ID is a CIM_ERR_* name, or free text where the caller gave only a message.
 */
public class CIMException extends Exception {

	private static final long serialVersionUID = 3001L;

	public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
	public static final String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
	public static final String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
	public static final String CIM_ERR_INVALID_PARAMETER = "CIM_ERR_INVALID_PARAMETER";
	public static final String CIM_ERR_NOT_SUPPORTED = "CIM_ERR_NOT_SUPPORTED";
	public static final String CIM_ERR_ALREADY_EXISTS = "CIM_ERR_ALREADY_EXISTS";
	public static final String CIM_ERR_METHOD_NOT_FOUND = "CIM_ERR_METHOD_NOT_FOUND";
	public static final String CIM_ERR_MISSING_KEY = "CIM_ERR_MISSING_KEY";
	public static final String CIM_ERR_KEY_CANNOT_MODIFY = "CIM_ERR_KEY_CANNOT_MODIFY";
	public static final String CIM_ERR_NO_KEYS = "CIM_ERR_NO_KEYS";
	public static final String CIM_ERR_KEYS_NOT_UNIQUE = "CIM_ERR_KEYS_NOT_UNIQUE";

	String id;
	String description;

	public CIMException() {
		this(CIM_ERR_FAILED);
	}

	public CIMException(String _id) {
		this(_id, (String) null);
	}

	public CIMException(String _id, String _description) {
		super(_description == null ? _id : _id + ": " + _description);
		id = _id;
		description = _description;
	}

	public CIMException(String _id, Exception e) {
		this(_id, e.toString());
		initCause(e);
	}

	/**
	 * The middle argument names where the error was found.
	 */
	public CIMException(String _id, String where, String _description) {
		this(_id, where + ": " + _description);
	}

	public String getID() {
		return id;
	}

	/**
	 * The text given after the ID, or null.
	 */
	public String getDescription() {
		return description;
	}
}
