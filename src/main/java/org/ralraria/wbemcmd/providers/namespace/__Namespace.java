/*
 * Keeps no state of its own. Each read rebuilds its answer from the server's full list of name
 * space names, and create and delete go straight to CIMServer. children does the filtering shared
 * by both enumerations and getInstance. keyValue takes the Name from an object path, and child
 * joins a parent path with a name into the CIMNameSpace that create and delete pass on.
 */
package org.ralraria.wbemcmd.providers.namespace;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * Provider of the class __Namespace that every name space holds. Its instances in name space "a"
 * are the name spaces directly below it: "a/b" is the instance with Name "b". Creating or deleting
 * an instance creates or removes (with its children) that name space.
 */
public class __Namespace implements InstanceProvider {

	public void initialize(CIMOMHandle cimom) throws CIMException {
	}

	public void cleanup() throws CIMException {
	}

	/**
	 * Keeps a name only if it starts with the parent plus a slash (compared without case), is
	 * longer than that prefix and has no further slash after it. With parent "root", "root/cimv2"
	 * yields "cimv2", while "root" and "root/cimv2/x" are skipped.
	 */
	private Vector children(CIMObjectPath op) {
		Vector names = new Vector();
		String prefix = op.getNameSpace() + "/";
		Vector all = CIMServer.CIMServerGetNameSpaces();
		for (int i = 0; i < all.size(); i++) {
			String ns = (String) all.elementAt(i);
			if (ns.length() > prefix.length()
				&& ns.substring(0, prefix.length()).equalsIgnoreCase(prefix)
				&& ns.indexOf('/', prefix.length()) < 0)
				names.addElement(ns.substring(prefix.length()));
		}
		return names;
	}

	private static CIMValue name(String name) {
		return new CIMValue(name, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	private String keyValue(CIMObjectPath op) throws CIMException {
		Vector keys = op.getKeys();
		if (keys == null || keys.size() == 0)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "No Name in " + op);
		// Only the first key is read, whatever its name, and its value is turned into text with
		// toString.
		return ((CIMProperty) keys.elementAt(0)).getValue().toString();
	}

	private CIMNameSpace child(CIMObjectPath op, String name) {
		return new CIMNameSpace(op.getHost(), op.getNameSpace() + "/" + name);
	}

	public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc)
		throws CIMException {
		Vector names = children(op);
		Vector v = new Vector();
		for (int i = 0; i < names.size(); i++) {
			// Each child becomes an object path of class cc with Name as its only key; deep plays
			// no part.
			CIMObjectPath path = new CIMObjectPath(cc.getName());
			path.addKey("Name", name((String) names.elementAt(i)));
			v.addElement(path);
		}
		return v;
	}

	public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc,
		boolean localOnly) throws CIMException {
		Vector names = children(op);
		Vector v = new Vector();
		for (int i = 0; i < names.size(); i++) {
			CIMInstance ci = cc.newInstance();
			ci.setProperty("Name", name((String) names.elementAt(i)));
			v.addElement(ci);
		}
		return v;
	}

	/**
	 * Null when there is no such name space.
	 */
	public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
		throws CIMException {
		String key = keyValue(op);
		Vector names = children(op);
		for (int i = 0; i < names.size(); i++)
			if (key.equalsIgnoreCase((String) names.elementAt(i))) {
				CIMInstance ci = cc.newInstance();
				ci.setProperty("Name", name((String) names.elementAt(i)));
				return ci;
			}
		return null;
	}

	public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci)
		throws CIMException {
		CIMProperty cp = ci.getProperty("Name");
		if (cp == null || cp.getValue() == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "No Name in " + op);
		// The new name space is the parent's path plus "/" plus the Name value; the caller's op is
		// returned unchanged, not a path to the new instance.
		CIMServer.addNameSpace(child(op, cp.getValue().toString()));
		return op;
	}

	public void deleteInstance(CIMObjectPath op) throws CIMException {
		// Builds the path with the same parent-plus-slash-plus-Name rule as createInstance, with
		// the Name taken from the first key of op.
		CIMServer.removeNameSpace(child(op, keyValue(op)));
	}

	public void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException {
		throw new CIMException("CIM_ERR_NOT_SUPPORTED", "A name space has nothing to modify");
	}

	public Vector execQuery(CIMObjectPath op, String query, int ql, CIMClass cc)
		throws CIMException {
		throw new CIMException("CIM_ERR_NOT_SUPPORTED", "execQuery");
	}
}
