/*
 * Declares the association queries a provider answers: the objects associated with a source and
 * the association objects that refer to it, each in a names-only and a full form.
 */
package org.ralraria.wbem.provider20;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.provider.CIMProvider;

/**
 * Serves an association class. assocName is the path of the association class, objectName the
 * path of the source object.
 */
public interface AssociatorProvider extends CIMProvider {

	/**
	 * role and resultRole narrow which reference properties of the association point at the source
	 * and at the result.
	 */
	public Vector associatorNames(CIMObjectPath assocName, CIMObjectPath objectName,
		String role, String resultRole) throws CIMException;

	/**
	 * propertyList limits the properties of each returned object; the two flags ask for qualifiers
	 * and class origins too.
	 */
	public Vector associators(CIMObjectPath assocName, CIMObjectPath objectName,
		String role, String resultRole, boolean includeQualifiers,
		boolean includeClassOrigin, String[] propertyList) throws CIMException;

	/**
	 * Takes no resultRole, since the results are the association objects themselves.
	 */
	public Vector referenceNames(CIMObjectPath assocName, CIMObjectPath objectName,
		String role) throws CIMException;

	public Vector references(CIMObjectPath assocName, CIMObjectPath objectName,
		String role, boolean includeQualifiers, boolean includeClassOrigin,
		String[] propertyList) throws CIMException;
}
