/*
 * Serves CIM instances of XML/HTTP indication handlers. Each created instance's path and instance
 * go into two parallel vectors, and an IndXMLHTTPDataHandler for it is registered in the shared
 * IndicationProcessor.handlrHt table under the path string. Creating at a path already in that
 * table first deletes the old entry. Deleting drops the vector entries, calls remove on the
 * handler and clears its table entry. getInstance reads from the table, while the enumerations
 * hand back the vectors.
 */
package org.ralraria.wbemcmd.indication;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

/**
 * InstanceProvider for XML/HTTP indication handler instances
 */
public class IndHandlerXMLHTTP implements InstanceProvider
{
	/**
	 * paths and insts line up by index, since createInstance appends to both and deleteInstance
	 * removes the same index from both.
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
		// Returns the live vector, so later creates and deletes show through it.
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
		// Handlers are keyed by cop.toString(), the same key that createInstance uses.
		IndXMLHTTPDataHandler xmlHdl = (IndXMLHTTPDataHandler) IndicationProcessor.handlrHt.get(cop.toString());
		if (xmlHdl == null)
			return null;
		return xmlHdl.ci;
	}

    public CIMObjectPath createInstance( CIMObjectPath cop, CIMInstance ci )
																throws CIMException
	{
		// Deleting first keeps one handler per path key in the shared table and vectors.
		if (IndicationProcessor.handlrHt.get(cop.toString()) != null)
			deleteInstance(cop);

		IndXMLHTTPDataHandler dh;
		dh = new IndXMLHTTPDataHandler(cop, ci);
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
		// The handler's remove runs before its table entry is dropped.
		IndicationHandler ih = (IndicationHandler) IndicationProcessor.handlrHt.get(path);
		if (ih != null)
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
