/*
 * Gives remote callers one CIMServer, built when this object is constructed, and forwards each
 * call to it with the arguments unchanged. Single results such as classes, instances, values and
 * paths come back from the server as they are. Each enumeration result is first read to the end by
 * copy. Any CIMException the server throws passes straight back to the caller.
 */
package org.ralraria.wbemcmd.cimom;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * CIMServerRemote - the RMI face of a CIMServer, bound under CIMOMHandleGeneric.CIMOMName
 * in -r mode. Each operation is the CIMServer's; enumerations are copied into a SimpleEnum,
 * which RMI can carry.
 */
public class CIMServerRemote extends UnicastRemoteObject implements CIMImplementation {

	/**
	 * Set once in the constructor and never reassigned, so every remote call and every
	 * getCIMServer caller reaches this same instance.
	 */
	private CIMServer server;

	/**
	 * The implicit UnicastRemoteObject constructor exports this object for RMI before this line
	 * runs, which is why RemoteException is declared. A CIMException thrown while building the
	 * CIMServer passes to whoever creates this object.
	 */
	public CIMServerRemote() throws RemoteException, CIMException {
		server = new CIMServer();
	}

	/**
	 * Gives local code the same backing server the remote calls use, so changes made through
	 * either path are seen by the other.
	 */
	public CIMServer getCIMServer() {
		return server;
	}

	/**
	 * Reads e to exhaustion and returns a new SimpleEnum holding its elements, so e is used up
	 * afterwards. A null or empty e yields an empty SimpleEnum rather than null, and remote
	 * callers never receive null from the enumeration methods.
	 */
	private static Enumeration copy(Enumeration e) {
		SimpleEnum copy = new SimpleEnum();
		// The null test comes first in the condition, so hasMoreElements is never called on a null
		// enumeration.
		while (e != null && e.hasMoreElements())
			copy.addElement(e.nextElement());
		return copy;
	}

	public void authenticate(String userName, String password) throws RemoteException, CIMException {
		server.authenticate(userName, password);
	}

	public void createNameSpace(CIMNameSpace nameSpace) throws RemoteException, CIMException {
		server.createNameSpace(nameSpace);
	}

	public void deleteNameSpace(CIMNameSpace nameSpace) throws RemoteException, CIMException {
		server.deleteNameSpace(nameSpace);
	}

	public Enumeration enumNameSpace(CIMObjectPath objectPath, boolean deep) throws RemoteException, CIMException {
		// The whole namespace listing is gathered before this method returns. A large result is
		// therefore read in full before any of it goes back to the caller.
		return copy(server.enumNameSpace(objectPath, deep));
	}

	public void createClass(CIMObjectPath objectPath, CIMClass cimClass) throws RemoteException, CIMException {
		server.createClass(objectPath, cimClass);
	}

	public void setClass(CIMObjectPath objectPath, CIMClass cimClass) throws RemoteException, CIMException {
		server.setClass(objectPath, cimClass);
	}

	public void deleteClass(CIMObjectPath objectPath) throws RemoteException, CIMException {
		server.deleteClass(objectPath);
	}

	public CIMClass getClass(CIMObjectPath objectPath, boolean localOnly) throws RemoteException, CIMException {
		// Returned without wrapping. What the caller gets over RMI is whatever RMI's serialization
		// of this object produces.
		return server.getClass(objectPath, localOnly);
	}

	public Enumeration enumClass(CIMObjectPath objectPath, boolean deep) throws RemoteException, CIMException {
		return copy(server.enumClass(objectPath, deep));
	}

	public Enumeration enumClass(CIMObjectPath objectPath, boolean deep, boolean localOnly)
		throws RemoteException, CIMException {
		return copy(server.enumClass(objectPath, deep, localOnly));
	}

	public CIMObjectPath createInstance(CIMObjectPath objectPath, CIMInstance cimInstance)
		throws RemoteException, CIMException {
		// Returns the path the server reports for the new instance, passed back unchanged.
		return server.createInstance(objectPath, cimInstance);
	}

	public void setInstance(CIMObjectPath objectPath, CIMInstance cimInstance) throws RemoteException, CIMException {
		server.setInstance(objectPath, cimInstance);
	}

	public void deleteInstance(CIMObjectPath objectPath) throws RemoteException, CIMException {
		server.deleteInstance(objectPath);
	}

	public CIMInstance getInstance(CIMObjectPath objectPath, boolean localOnly) throws RemoteException, CIMException {
		return server.getInstance(objectPath, localOnly);
	}

	public Enumeration enumInstances(CIMObjectPath objectPath, boolean deep) throws RemoteException, CIMException {
		// Same eager copy as the other enumeration methods. The localOnly overload below differs
		// only in the extra flag it forwards.
		return copy(server.enumInstances(objectPath, deep));
	}

	public Enumeration enumInstances(CIMObjectPath objectPath, boolean deep, boolean localOnly)
		throws RemoteException, CIMException {
		return copy(server.enumInstances(objectPath, deep, localOnly));
	}

	public CIMValue getProperty(CIMObjectPath objectPath, String propertyName) throws RemoteException, CIMException {
		return server.getProperty(objectPath, propertyName);
	}

	public void setProperty(CIMObjectPath objectPath, String propertyName, CIMValue value)
		throws RemoteException, CIMException {
		server.setProperty(objectPath, propertyName, value);
	}

	/** Over RMI the caller's outParams is a copy, so the output parameters are lost to it. */
	public CIMValue invokeMethod(CIMObjectPath objectPath, String methodName, Vector inParams, Vector outParams)
		throws RemoteException, CIMException {
		return server.invokeMethod(objectPath, methodName, inParams, outParams);
	}

	public void createQualifierType(CIMObjectPath objectPath, CIMQualifierType qualifierType)
		throws RemoteException, CIMException {
		server.createQualifierType(objectPath, qualifierType);
	}

	public void setQualifierType(CIMObjectPath objectPath, CIMQualifierType qualifierType)
		throws RemoteException, CIMException {
		server.setQualifierType(objectPath, qualifierType);
	}

	public void deleteQualifierType(CIMObjectPath objectPath) throws RemoteException, CIMException {
		server.deleteQualifierType(objectPath);
	}

	public CIMQualifierType getQualifierType(CIMObjectPath objectPath) throws RemoteException, CIMException {
		return server.getQualifierType(objectPath);
	}

	public Enumeration enumQualifierTypes(CIMObjectPath objectPath) throws RemoteException, CIMException {
		// Qualifier types for the namespace in objectPath, copied in full before returning.
		return copy(server.enumQualifierTypes(objectPath));
	}

	public Enumeration associatorNames(CIMObjectPath objectPath, String assocClass, String resultClass,
		String role, String resultRole) throws RemoteException, CIMException {
		// The filter strings are handed to the server unchanged, so how a null filter is read
		// depends on the server.
		return copy(server.associatorNames(objectPath, assocClass, resultClass, role, resultRole));
	}

	public Enumeration associators(CIMObjectPath objectPath, String assocClass, String resultClass, String role,
		String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws RemoteException, CIMException {
		// propertyList and both include flags go to the server as given; this method does no
		// filtering of its own.
		return copy(server.associators(objectPath, assocClass, resultClass, role, resultRole,
			includeQualifiers, includeClassOrigin, propertyList));
	}

	public Enumeration referenceNames(CIMObjectPath objectPath, String assocClass, String role)
		throws RemoteException, CIMException {
		return copy(server.referenceNames(objectPath, assocClass, role));
	}

	public Enumeration references(CIMObjectPath objectPath, String assocClass, String role,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
		throws RemoteException, CIMException {
		// Works like associators but takes no resultClass or resultRole. The result is copied in
		// full before returning.
		return copy(server.references(objectPath, assocClass, role, includeQualifiers,
			includeClassOrigin, propertyList));
	}
}
