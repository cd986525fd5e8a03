/*
 * Declares every operation a caller can ask of the object manager: authentication, name spaces,
 * classes, instances, single properties, extrinsic methods, qualifier declarations and association
 * traversal. Because it extends Remote, each method declares RemoteException beside CIMException,
 * so a caller must handle a transport failure apart from a CIM error. The class and instance
 * enumerations come in pairs: the form without localOnly yields names or paths, the form with it
 * yields full objects. The association calls name their class filters as strings rather than
 * paths.
 */
package org.ralraria.wbemcmd.cimom;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

/**
 * The operations of an object manager. The name space of each object path chooses the name space
 * that serves the call. CIMServerRemote offers them over RMI.
 */
public interface CIMImplementation extends Remote {

    /**
     * Returns nothing, so a rejected user or password can surface only as one of the declared
     * exceptions.
     */
    public void authenticate(String userName, String password)
	throws RemoteException, CIMException;

    public void createNameSpace(CIMNameSpace nameSpace) throws RemoteException, CIMException;

    public void deleteNameSpace(CIMNameSpace nameSpace) throws RemoteException, CIMException;

    /** Enumeration of String */
    public Enumeration enumNameSpace(CIMObjectPath objectPath, boolean deep)
	throws RemoteException, CIMException;

    public void createClass(CIMObjectPath objectPath, CIMClass cimClass)
	throws RemoteException, CIMException;

    public void setClass(CIMObjectPath objectPath, CIMClass cimClass)
	throws RemoteException, CIMException;

    public void deleteClass(CIMObjectPath objectPath) throws RemoteException, CIMException;

    public CIMClass getClass(CIMObjectPath objectPath, boolean localOnly)
	throws RemoteException, CIMException;

    /** Enumeration of String (class names) */
    public Enumeration enumClass(CIMObjectPath objectPath, boolean deep)
	throws RemoteException, CIMException;

    /** Enumeration of CIMClass */
    public Enumeration enumClass(CIMObjectPath objectPath, boolean deep, boolean localOnly)
	throws RemoteException, CIMException;

    /**
     * Unlike createClass, it returns the path under which the new instance can be addressed.
     */
    public CIMObjectPath createInstance(CIMObjectPath objectPath, CIMInstance cimInstance)
	throws RemoteException, CIMException;

    public void setInstance(CIMObjectPath objectPath, CIMInstance cimInstance)
	throws RemoteException, CIMException;

    public void deleteInstance(CIMObjectPath objectPath) throws RemoteException, CIMException;

    public CIMInstance getInstance(CIMObjectPath objectPath, boolean localOnly)
	throws RemoteException, CIMException;

    /** Enumeration of CIMObjectPath */
    public Enumeration enumInstances(CIMObjectPath objectPath, boolean deep)
	throws RemoteException, CIMException;

    /** Enumeration of CIMInstance */
    public Enumeration enumInstances(CIMObjectPath objectPath, boolean deep, boolean localOnly)
	throws RemoteException, CIMException;

    /**
     * Reads one property of the instance that objectPath names, rather than the whole instance.
     */
    public CIMValue getProperty(CIMObjectPath objectPath, String propertyName)
	throws RemoteException, CIMException;

    public void setProperty(CIMObjectPath objectPath, String propertyName, CIMValue value)
	throws RemoteException, CIMException;

    /**
     * outParams is filled by the call, and the returned CIMValue is the method's result.
     */
    public CIMValue invokeMethod(CIMObjectPath objectPath, String methodName,
	Vector inParams, Vector outParams) throws RemoteException, CIMException;

    public void createQualifierType(CIMObjectPath objectPath, CIMQualifierType qualifierType)
	throws RemoteException, CIMException;

    public void setQualifierType(CIMObjectPath objectPath, CIMQualifierType qualifierType)
	throws RemoteException, CIMException;

    public void deleteQualifierType(CIMObjectPath objectPath)
	throws RemoteException, CIMException;

    /**
     * objectPath names the declaration; the result carries its type, default value, scopes and
     * flavors.
     */
    public CIMQualifierType getQualifierType(CIMObjectPath objectPath)
	throws RemoteException, CIMException;

    /** Enumeration of CIMQualifierType */
    public Enumeration enumQualifierTypes(CIMObjectPath objectPath)
	throws RemoteException, CIMException;

    /**
     * assocClass and resultClass narrow the association and far-end classes; role and resultRole
     * narrow the reference properties on each side.
     */
    public Enumeration associatorNames(CIMObjectPath objectPath, String assocClass,
	String resultClass, String role, String resultRole) throws RemoteException, CIMException;

    /**
     * propertyList limits the properties of each returned object; the two flags ask for qualifiers
     * and class origins too.
     */
    public Enumeration associators(CIMObjectPath objectPath, String assocClass,
	String resultClass, String role, String resultRole, boolean includeQualifiers,
	boolean includeClassOrigin, String[] propertyList) throws RemoteException, CIMException;

    /**
     * Has no resultClass or resultRole, as the results are the association objects themselves.
     */
    public Enumeration referenceNames(CIMObjectPath objectPath, String assocClass,
	String role) throws RemoteException, CIMException;

    public Enumeration references(CIMObjectPath objectPath, String assocClass, String role,
	boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
	throws RemoteException, CIMException;
}
