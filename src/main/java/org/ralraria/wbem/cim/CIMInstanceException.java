/*
 * A CIMException carrying only an ID, with no description text.
 */
package org.ralraria.wbem.cim;

public class CIMInstanceException extends CIMException {

	private static final long serialVersionUID = 3002L;

	public CIMInstanceException(String id) {
		super(id);
	}
}
