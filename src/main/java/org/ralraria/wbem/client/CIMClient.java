package org.ralraria.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.xml.HTTPOutput;
import org.ralraria.wbemcmd.xml.XMLCreateClass;
import org.ralraria.wbemcmd.xml.XMLCreateInstance;
import org.ralraria.wbemcmd.xml.XMLDeleteInstance;
import org.ralraria.wbemcmd.xml.XMLEnumerateInstances;
import org.ralraria.wbemcmd.xml.XMLGetClass;
import org.ralraria.wbemcmd.xml.XMLGetInstance;
import org.ralraria.wbemcmd.xml.XMLMethodCall;
import org.ralraria.wbemcmd.xml.XMLModifyClass;
import org.ralraria.wbemcmd.xml.XMLModifyInstance;

/**
 * Talks CIM-XML to a CIM server over the HTTPOutput class that GlobalConfig.httpClient names.
 * The name space's host is "http://host:port" (or a bare host, port 5988); a path without a name
 * space gets the client's.
 */
public class CIMClient {

	CIMNameSpace nameSpace;
	HTTPOutput output;

	/**
	 * protocol 2 is CIM-XML over HTTP, the only one this client speaks. No request is sent here;
	 * the first call opens the connection.
	 */
	public CIMClient(CIMNameSpace ns, String user, String password, int protocol) throws CIMException {
		nameSpace = ns;
		String host = ns.getHost();
		int port = 5988;
		if (host == null || host.length() == 0) {
			host = "localhost";
		}
		int i = host.indexOf("://");
		if (i != -1) {
			host = host.substring(i + 3);
		}
		i = host.indexOf(':');
		try {
			if (i != -1) {
				port = Integer.parseInt(host.substring(i + 1));
				host = host.substring(0, i);
			}
			output = (HTTPOutput) Class.forName(GlobalConfig.httpClient).newInstance();
		} catch (Exception e) {
			throw new CIMException("CIM_ERR_FAILED", e.toString());
		}
		output.setHostAndPort(host, port);
		if (user != null) {
			output.authenticate(user, password);
		}
	}

	private CIMObjectPath path(CIMObjectPath op) {
		if (op.getNameSpace() == null || op.getNameSpace().length() == 0) {
			op.setNameSpace(nameSpace.getNameSpace());
		}
		return op;
	}

	public CIMClass getClass(CIMObjectPath op, boolean localOnly) throws CIMException {
		return XMLGetClass.getClass(output, path(op), localOnly);
	}

	public void createClass(CIMObjectPath op, CIMClass cc) throws CIMException {
		XMLCreateClass.createClass(output, path(op), cc);
	}

	public void setClass(CIMObjectPath op, CIMClass cc) throws CIMException {
		XMLModifyClass.setClass(output, path(op), cc);
	}

	/**
	 * Throws when the server holds no such instance.
	 */
	public CIMInstance getInstance(CIMObjectPath op, boolean localOnly) throws CIMException {
		return XMLGetInstance.getInstance(output, path(op), localOnly);
	}

	public void createInstance(CIMObjectPath op, CIMInstance ci) throws CIMException {
		XMLCreateInstance.createInstance(output, path(op), ci);
	}

	public void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException {
		XMLModifyInstance.setInstance(output, path(op), ci);
	}

	public void deleteInstance(CIMObjectPath op) throws CIMException {
		XMLDeleteInstance.deleteInstance(output, path(op));
	}

	/**
	 * The result is a utils.SimpleEnum of CIMInstance.
	 */
	public Enumeration enumInstances(CIMObjectPath op, boolean deep, boolean localOnly) throws CIMException {
		return XMLEnumerateInstances.enumInstances(output, path(op), deep, localOnly);
	}

	/**
	 * in and out hold CIMProperty entries; out is filled from the reply.
	 */
	public CIMValue invokeMethod(CIMObjectPath op, String name, Vector in, Vector out) throws CIMException {
		return XMLMethodCall.methodCall(output, path(op), name, in, out);
	}

	/** Closes the connection that the calls opened; a later call opens a new one. */
	public void close() {
		output.close();
	}
}
