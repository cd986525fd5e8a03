package org.ralraria.wbem.provider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Serves the instances of the classes whose provider qualifier names it.
 */
public interface InstanceProvider extends CIMProvider {

	public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci)
		throws CIMException;

	public void deleteInstance(CIMObjectPath op) throws CIMException;

	/**
	 * Returns the object paths of the instances.
	 */
	public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc)
		throws CIMException;

	/**
	 * Returns the instances themselves.
	 */
	public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc,
		boolean localOnly) throws CIMException;

	public Vector execQuery(CIMObjectPath op, String query, int ql, CIMClass cc)
		throws CIMException;

	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
		throws CIMException;

	public void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException;
}
