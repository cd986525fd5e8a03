package org.ralraria.wbemtests;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.provider.InstanceProvider;

/**
 * Test instance provider: builds the requested instance from the class, with the key values of
 * the path. Provider2 adds the rest of the interface.
 */
public abstract class Provider1 implements InstanceProvider {

	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
		throws CIMException {
		CIMInstance cix = cc.newInstance();
		Vector keys = op.getKeys();
		if (keys != null)
			for (int i = 0; i < keys.size(); i++) {
				CIMProperty key = (CIMProperty) keys.elementAt(i);
				cix.setProperty(key.getName(), key.getValue());
			}
		cix.setProperty("LastLoadInfo", new CIMValue("Set by provider 1"));
		return cix;
	}

	/**
	 * Any query answers every instance of the class.
	 */
	public Vector execQuery(CIMObjectPath op, String query, int ql, CIMClass cc)
		throws CIMException {
		return enumInstances(op, false, cc, false);
	}
}
