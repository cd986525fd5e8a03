package org.ralraria.wbem.provider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Runs the extrinsic methods of a class. The provider fills outParams and returns the result.
 */
public interface MethodProvider extends CIMProvider {

	public CIMValue invokeMethod(CIMObjectPath op, String methodName,
		Vector inParams, Vector outParams) throws CIMException;
}
