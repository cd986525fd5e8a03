package org.ralraria.wbem.provider;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Base of every provider. The object manager calls initialize once, with the handle of the name
 * space, before the first request, and cleanup when it shuts down.
 */
public interface CIMProvider {

	public void initialize(CIMOMHandle cimom) throws CIMException;

	public void cleanup() throws CIMException;
}
