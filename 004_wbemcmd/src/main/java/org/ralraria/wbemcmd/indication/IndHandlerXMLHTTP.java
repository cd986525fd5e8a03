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
public class IndHandlerXMLHTTP implements InstanceProvider {


	/**
	 * paths and insts are parallel: the same index describes the same handler.
	 */
	Vector paths = new Vector();
	Vector insts = new Vector();
	CIMOMHandle ch = null;


	public void initialize(CIMOMHandle cimom) throws CIMException {
		ch = cimom;
	}

	public void cleanup() throws CIMException {
	}

	public Vector enumInstances (
		CIMObjectPath path, boolean deep, CIMClass theClass) 
	throws CIMException {
		// This returns the live Vector, so callers see later additions and removals.
		return paths;
	}

	public Vector enumInstances (
		CIMObjectPath path, boolean deep, CIMClass theClass,
		boolean localOnly) 
	throws CIMException {
		return insts;
	}

	public CIMInstance getInstance (
		CIMObjectPath path, CIMClass theClass,
		boolean localOnly)
	throws CIMException {
		// Handlers are keyed by path.toString(), the same key that createInstance uses.
		IndXMLHTTPDataHandler ndh = (IndXMLHTTPDataHandler)IndicationProcessor.handlrHt.get(path.toString()); 
		if( ndh == null)
			return null;
		return ndh.ci;
	}

	public CIMObjectPath createInstance (
		CIMObjectPath path, CIMInstance inst)
	throws CIMException {
		// create a handler
		IndicationHandler ir = new IndXMLHTTPDataHandler(path,inst);
		// remember in hash table
		IndicationProcessor.handlrHt.put(path.toString(),ir);
		// Creating the same path twice replaces the table entry but adds second entries to both
		// vectors.
		paths.addElement(path);
		insts.addElement(inst);
		return path;
	}

	public void setInstance (
		CIMObjectPath path, CIMInstance inst)
	throws CIMException {
		// Handler instances can only be created or deleted.
		throw new CIMException("set not supported");
	}
	
	public void deleteInstance (
			CIMObjectPath path) throws CIMException {

		String s = path.toString();

		for (int x=0;x<paths.size();x++) {
			if (s.equals(((CIMObjectPath)paths.elementAt(x)).toString())) {
				// Entries are removed from both vectors at the same index to keep them aligned.
				paths.removeElementAt(x);
				insts.removeElementAt(x);
			}
		}

		IndicationHandler handler = 
			(IndicationHandler)IndicationProcessor.handlrHt.get(s);
		// The handler is detached from its subscriptions before its table entry is dropped.
		handler.remove();
		IndicationProcessor.handlrHt.remove(s);
	}

	public Vector execQuery(
		CIMObjectPath path, String query, int queryLang, CIMClass theClass)
	throws CIMException {
		// Queries are not supported, and callers get null rather than an empty Vector.
		return null;
	}
}
