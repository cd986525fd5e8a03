/*
 * Stand-in for another maker's HBA provider library (com.lsilogic.provider), which is not
 * part of this project. Only what CIMServer.main and the CIMOM call: the singleton the main
 * loads, and an instance provider for the classes LsiClassVector and IntelCimClassVector
 * list. There is no HBA here, so it serves no instances.
 */
package com.lsilogic.provider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

public class LsiProvider implements InstanceProvider {
    private static LsiProvider lsiProvider;

    public static synchronized LsiProvider getLsiProvider() {
	if (lsiProvider == null)
	    lsiProvider = new LsiProvider();
	return lsiProvider;
    }

    public void initialize(CIMOMHandle ch) throws CIMException { }

    public void cleanup() throws CIMException { }

    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {
	throw new CIMException("CIM_ERR_NOT_SUPPORTED", "No HBA present");
    }

    public void setInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {
	throw new CIMException("CIM_ERR_NOT_SUPPORTED", "No HBA present");
    }

    public void deleteInstance(CIMObjectPath cop) throws CIMException {
	throw new CIMException("CIM_ERR_NOT_SUPPORTED", "No HBA present");
    }

    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cc, boolean localOnly) throws CIMException {
	throw new CIMException("CIM_ERR_NOT_FOUND", cop.toString());
    }

    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cc) throws CIMException {
	return new Vector();
    }

    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cc, boolean localOnly) throws CIMException {
	return new Vector();
    }

    public Vector execQuery(CIMObjectPath cop, String query, int ql, CIMClass cc) throws CIMException {
	return new Vector();
    }
}
