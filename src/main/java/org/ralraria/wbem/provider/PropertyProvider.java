package org.ralraria.wbem.provider;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Supplies and stores the value of single properties that carry a provider qualifier.
 */
public interface PropertyProvider extends CIMProvider {

	public CIMValue getPropertyValue(CIMObjectPath op, String originClass,
		String propertyName) throws CIMException;

	public void setPropertyValue(CIMObjectPath op, String originClass,
		String propertyName, CIMValue value) throws CIMException;
}
