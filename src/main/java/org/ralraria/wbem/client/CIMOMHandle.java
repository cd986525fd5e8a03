package org.ralraria.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;

/**
 * The object manager as providers and request handlers see it.
 */
public interface CIMOMHandle {

	public Enumeration enumClass(CIMObjectPath op, boolean deep, boolean localOnly)
		throws CIMException;

	public Enumeration enumInstances(CIMObjectPath op, boolean deep, boolean localOnly)
		throws CIMException;

	public CIMClass getClass(CIMObjectPath op, boolean localOnly) throws CIMException;

	public CIMInstance getInstance(CIMObjectPath op, boolean localOnly)
		throws CIMException;

	/**
	 * The method's output parameters are added to outParams.
	 */
	public CIMValue invokeMethod(CIMObjectPath op, String methodName,
		Vector inParams, Vector outParams) throws CIMException;
}
