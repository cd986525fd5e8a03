/*
 * Exposes RMI indication handlers as CIM instances. createInstance builds an IndRMIDataHandler for
 * the path, stores it in the shared IndicationProcessor.handlrHt table under the path's string
 * form, and appends the path and instance to two parallel vectors. getInstance reads that table,
 * and the two enumInstances variants return the vectors. deleteInstance clears matching vector
 * entries, calls remove() on the registered handler and drops it from the table. initialize must
 * run before createInstance, because new handlers get the stored CIMOMHandle.
 */
package org.ralraria.wbemcmd.indication;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

public class IndHandlerRMI implements InstanceProvider
{
	/**
	 * paths and insts are parallel: index i in each belongs to the same created handler, so every
	 * add and removal touches both.
	 */
	Vector paths = new Vector();
	Vector insts = new Vector();
	CIMOMHandle ch = null;

    public void initialize( CIMOMHandle ch ) throws CIMException
    {
		this.ch = ch;
    }

    public void cleanup() throws CIMException
    {
    }

    public Vector enumInstances( CIMObjectPath cop,
												boolean deep,
												CIMClass cimClass )
											throws CIMException
	{
		// Returns the field itself, so callers see later creations and deletions through the same
		// vector.
		return paths;
	}

    public Vector enumInstances( CIMObjectPath cop,
												boolean deep,
												CIMClass cimClass,
												boolean clocal )
											throws CIMException
	{
		return insts;
	}

    public CIMInstance getInstance( CIMObjectPath cop,
												CIMClass cimClass,
												boolean clocal )
											throws CIMException
	{
		// The key must match the string form that createInstance used; a path that was never
		// created, or was deleted, yields null.
		IndRMIDataHandler ic = (IndRMIDataHandler) IndicationProcessor.handlrHt.get(cop.toString());
		if (ic == null)
			return null;
		return ic.ci;
	}

    public CIMObjectPath createInstance( CIMObjectPath cop, CIMInstance ci )
																throws CIMException
	{
		IndRMIDataHandler dh;
		// If the receiver lookup fails, the constructor throws and nothing below runs, so no table
		// entry or vector element is added.
		dh = new IndRMIDataHandler(ch, cop, ci);
		IndicationProcessor.handlrHt.put(cop.toString(), dh);
		paths.addElement(cop);
		insts.addElement(ci);
		return (cop);
	}

    public void setInstance( CIMObjectPath cop, CIMInstance ci )
															throws CIMException
	{
		throw new CIMException("set not supported");
	}

	public void deleteInstance( CIMObjectPath cop ) throws CIMException
	{
		String path = cop.toString();
		for (int i = 0; i < paths.size(); i++) {
			String path0 = ((CIMObjectPath) paths.elementAt(i)).toString();
			if (path.equals(path0)) {
				paths.removeElementAt(i);
				insts.removeElementAt(i);
			}
		}
		// The handler is found by the same string key that createInstance stored it under.
		IndicationHandler ih = (IndicationHandler) IndicationProcessor.handlrHt.get(path);
		ih.remove();
		IndicationProcessor.handlrHt.remove(path);
	}

    public Vector execQuery( CIMObjectPath cop, String q,
								  	 int qt,
								  	 CIMClass cc )
								throws CIMException
	{
		return null;
	}
}
