/*
 * Serves one demonstration instance of the requested class and answers every method call with a
 * fixed string. It builds on Provider1's getInstance and adds LastLoadInfo on top. The two
 * enumInstances overloads build the same instance: one returns only its object path and the other
 * returns the instance itself. Create, set and delete do no work.
 */
package org.ralraria.wbemtests;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.MethodProvider;

public class Provider2 extends Provider1 implements MethodProvider {

	/**
	 * Static, so it is shared by all objects of this class; its value is appended to "Test" to
	 * form the Name property, e.g. 0 gives Test0.
	 */
	static int count = 0;

	public void initialize(CIMOMHandle ch) throws CIMException {
	}

	public void cleanup() throws CIMException {
	}

	public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc)
		throws CIMException {
		Vector retval = new Vector();
		CIMInstance cix = cc.newInstance();
		cix.setName("example");
		cix.setProperty("Name", new CIMValue("Test" + count));
		cix.setProperty("CreationClassName",
						new CIMValue("EXP_DemoComputerSystem"));
		// The path is built from the class name plus the instance's key/value pairs, so callers of
		// this overload receive references rather than instances.
		CIMObjectPath cop = new CIMObjectPath(cc.getName(), cix.getKeyValuePairs());
		retval.addElement(cop);
		return retval;
	}

	public Vector enumInstances(
		CIMObjectPath op,
		boolean deep,
		CIMClass cc,
		boolean localOnly)
		throws CIMException {
		Vector retval = new Vector();
		CIMInstance cix = cc.newInstance();
		cix.setName("example");
		cix.setProperty("Name", new CIMValue("Test" + count));
		cix.setProperty("CreationClassName", new CIMValue("EXP_DemoComputerSystem"));
		retval.addElement(cix);
		return retval;
	}

	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
		throws CIMException {
		// Properties set below replace whatever the parent provider put under the same names.
		CIMInstance cix = super.getInstance(op, cc,	localOnly);

		cix.setProperty("Name", new CIMValue("Test" + count));
		cix.setProperty("CreationClassName", new CIMValue("EXP_DemoComputerSystem"));
		cix.setProperty("LastLoadInfo", new CIMValue("Set by provider 2"));
		return cix;
	}

	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cix)
		throws CIMException {
		// Nothing is stored; the caller's path is handed back as the new instance's path.
		return cop;
	}

	public void setInstance(CIMObjectPath cop, CIMInstance cix)
		throws CIMException {
	}

	public void deleteInstance(CIMObjectPath cop) throws CIMException {
	}

	public CIMValue invokeMethod(
		CIMObjectPath cop,
		String methodName,
		Vector inParams,
		Vector outParams)
		throws CIMException {
		// The same value is returned for every method name; inParams are not read and outParams
		// are left as given.
		return new CIMValue("this was returned from Provider2 for methods");
	}
}
