package org.ralraria.wbem.client;

import java.util.HashSet;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.provider.InstanceProvider;

/**
 * The handle the object manager gives to its own internal services.
 */
public interface ProviderCIMOMHandle extends CIMOMHandle {

	/**
	 * The provider that reads and writes the stored instances of the name space.
	 */
	public InstanceProvider getInternalProvider();

	/**
	 * The lower-case names of the class and of every class derived from it.
	 */
	public HashSet getChildClassNames(String className) throws CIMException;
}
