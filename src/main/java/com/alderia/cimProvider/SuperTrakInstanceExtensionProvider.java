/*
 * Satisfies the InstanceProvider interface without providing any behaviour. Every void method does
 * nothing, and every method that returns a value returns null, so no instances or paths are ever
 * produced.
 */
package com.alderia.cimProvider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

class SuperTrakInstanceExtensionProvider implements InstanceProvider {

    public void cleanup() throws CIMException {

    }

    public void deleteInstance(CIMObjectPath cop) throws CIMException {

    }

    public Vector execQuery(CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass) throws CIMException {
        return null;
    }

    public void initialize(CIMOMHandle ch) throws CIMException {

    }

    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
        // This class does not support creating instances.
        return null;
    }

    public void setInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
        // This class does not support setting instances.

    }

    /**
     * Always returns null, whatever path is asked for.
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException {
        return null;
    }

    /**
     * Both enumInstances overloads always return null rather than an empty vector.
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
            throws CIMException {
        return null;
    }

    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass) throws CIMException {
        return null;
    }

}
