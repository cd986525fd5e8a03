package org.ralraria.wbemcmd.cimom;

import com.lsilogic.provider.LsiProvider;
import com.lsilogic.provider.SCMEvent.ShutDownService;
import com.lsilogic.provider.cim.IntelCimClassVector;
import com.lsilogic.provider.cim.LsiClassVector;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.indication.IndicationProcessor;
import org.ralraria.wbemcmd.mof.MOFMOFStatus;
import org.ralraria.wbemcmd.mof.MOFParse;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;
import org.ralraria.wbemcmd.xml.HTTPInput;

/**
CIMServer - Supplies CIMOM services to client.

This class implements a Common Information Model Object Manager.
It keeps a list of server name spaces that hold the CIMClasses and
CIMInstances of the model.
 @see CIMServerRemote
*/
public class  CIMServer implements CIMImplementation {

    /**
       the registered server name spaces
     */
    private static Vector nameSpaces = new Vector();

    /**
       The local CIMServer, a singleton
     */
    private static CIMServer localServer = null;

    /**
       will contain username of the logged in person. May be null.
     */
    private String userName;

    /**
       will contain password of the logged in person. May be null.
     */
    private String password;

    /**
       the defined cimom url key.
     */
    public static String url = "/cimom";

    /**
       the key given with -sk, may be null.
     */
    private static String secretKey = null;

    public static String getSecretKey() {
	return secretKey;
    }

    /**
       Create a CIMServer with no initial CIMNameSpace
     */
    public CIMServer() throws CIMException, RemoteException {
    }

    /**
       Create a CIMServer with an initial CIMNameSpace
       specified.  This is equivalent to
       <pre>s = new CIMServer();
       s.addNameSpace(nameSpace);
       </pre>
     */
    public CIMServer(CIMNameSpace nameSpace)
	throws CIMException, RemoteException {
	addNameSpace(nameSpace);
    }

    /*
      Create a CIMServer with an initial CIMNameSpace specified.
      The username and password are ignored.
     */
    public CIMServer(CIMNameSpace nameSpace,String username, String password)
	throws CIMException, RemoteException {
	addNameSpace(nameSpace);
    }

    /*
      Create a CIMServer without adding a CIMNameSpace.
      All arguments are ignored.
     */
    public CIMServer(CIMNameSpace nameSpace,String username, String password, int
		     timeout)
	throws CIMException, RemoteException {
    }

    /**
      Registers again the name spaces below parent that persistence keeps on disk, one
      folder each under the classes folder of the persistence directory.
    */
    static void reloadNameSpaces(String parent) throws CIMException {
	java.io.File[] dirs = new java.io.File(GlobalConfig.persistenceDir + "classes"
	    + java.io.File.separator + parent).listFiles();
	for (int i = 0; dirs != null && i < dirs.length; i++) {
	    if (dirs[i].isDirectory()) {
		addNameSpace(new CIMNameSpace(null, parent + "/" + dirs[i].getName()));
		reloadNameSpaces(parent + "/" + dirs[i].getName());
	    }
	}
    }

    /**
     With persistence, removes what is kept on disk for the name space and its children (their
     folders lie inside its own), so that reloadNameSpaces does not bring it back.
    */
    static void removeStoredNameSpace(String nameSpace) {
	if (!GlobalConfig.usePersistence)
	    return;
	String[] stores = { "classes", "instances", "qualifiers" };
	for (int i = 0; i < stores.length; i++)
	    removeFiles(new java.io.File(GlobalConfig.persistenceDir + stores[i]
		+ java.io.File.separator + nameSpace));
    }

    private static void removeFiles(java.io.File file) {
	java.io.File[] files = file.listFiles();
	for (int i = 0; files != null && i < files.length; i++)
	    removeFiles(files[i]);
	file.delete();
    }

    static public synchronized void addNameSpace(CIMNameSpace nameSpace)
	throws CIMException {

        permit("config", "create", "addNameSpace("+nameSpace+")");

	for (int x = 0; x < nameSpaces.size(); x++) {
	    if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
		equalsIgnoreCase(nameSpace.getNameSpace()))
		throw new CIMException("NameSpace " + nameSpace +
				       " is already created in manager");
	}

	ServerNameSpace sns = new ServerNameSpace(nameSpace);
	nameSpaces.addElement(sns);

	// Add the __Namespace class to the new name space.
	CIMClass cimClass = new CIMClass();
	cimClass.setName("__Namespace");

	CIMQualifier qualifier = new CIMQualifier("provider");
	qualifier.setValue(new CIMValue(
	    "org.ralraria.wbemcmd.providers.namespace.__Namespace",CIMDataType.getPredefinedType(CIMDataType.STRING)));
	CIMQualifier keyQualifier = new CIMQualifier("Key");
	keyQualifier.setValue(new CIMValue("true",
	    CIMDataType.getPredefinedType(CIMDataType.STRING)));

	CIMProperty prop = new CIMProperty();
	prop.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
	prop.setName("Name");
	prop.addQualifier(keyQualifier);

	cimClass.addQualifier(qualifier);
	cimClass.addProperty(prop);

	CIMObjectPath cimObjectPath = new CIMObjectPath("__Namespace",
	    nameSpace.getNameSpace());
	try {
	    sns.deleteClass(cimObjectPath);
	} catch (CIMException e) {
	    // Ignored; the class may not exist yet
	}
	sns.addCIMClass(cimObjectPath, cimClass);
	sns.makeHandle();
    }

    public Enumeration associatorNames(CIMObjectPath objectPath,
				       String assocClass,
				       String resultClass,
				       String role,
				       String resultRole)
	throws CIMException {

	permit(CIMServer.buildID("instance",objectPath,null),
	    "read", "associatorNames("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return ns.associatorNames(objectPath,
				  assocClass,
				  resultClass,
				  role,
				  resultRole);
    }

    public Enumeration associators(CIMObjectPath objectPath,
				   String assocClass,
				   String resultClass,
				   String role,
				   String resultRole,
				   boolean includeQualifiers,
				   boolean includeClassOrigin,
				   String[] propertyList)
	throws CIMException {

	permit(CIMServer.buildID("instance",objectPath,null),
	    "read", "associators("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return ns.associators(objectPath,
			      assocClass,
			      resultClass,
			      role,
			      resultRole,
			      includeQualifiers,
			      includeClassOrigin,
			      propertyList);
    }

    /**
       Authenticate with the server.
    */
    public void authenticate(String username, String password)
	    throws RemoteException, CIMException
    {
	    this.userName = username;
	    this.password = password;
    }

    /**
       Build the permission id "operation[:namespace[:object[:property]]]".
    */
    static String buildID(String operation, CIMObjectPath cop, String propertyName)
    {
      if (operation != null && operation.length() > 0) {
	StringBuffer sb = new StringBuffer(operation);

	if (cop != null) {
	  if (cop.getNameSpace() != null) {
	    sb.append(":" + cop.getNameSpace());

	    if (cop.getObjectName() != null) {
	      sb.append(":" + cop.getObjectName());

	      if (propertyName != null) {
	        sb.append(":" + propertyName);
	      }
	    }
	  }
	}
	return sb.toString();

      } else {
	return new String("");
      }
    }

    public static void CIMServerCleanup() {
	System.exit(0);
    }

    /**
       List all the currently registered CIMNameSpaces
     */
    static public synchronized Vector CIMServerGetNameSpaces() {
	Vector ret = new Vector();
	for (int x = 0; x < nameSpaces.size(); x++) {
	    ret.addElement(((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace());
	}
	return ret;
    }

    /**
       Return the local CIMServer.
    */
    static public synchronized CIMServer CIMServerLocate()
	    throws CIMException {
	return localServer;
    }

    /**
     Create an entry for a CIMClass.
     @param objectPath the object path to the class
     @param cimClass the class to create
     @return void
    */
    public void createClass(CIMObjectPath objectPath, CIMClass
	    cimClass)
	throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("class",objectPath,null),
            "create", "createClass("+cimClass.getName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	ns.addCIMClass(objectPath, cimClass);
	IndicationProcessor ip = CIMOMHandleLocal.lifeCycle;
	if (ip != null) ip.processClsCreation(cimClass);
    }

    /**
    Create an instance of a CIMClass
     @param objectPath the object path to the class
     @param cimInstance the instance to create (must be an instance of the class)
     @return the object path of the created instance
    */
    public CIMObjectPath createInstance(CIMObjectPath objectPath, CIMInstance cimInstance)
	    throws RemoteException, CIMException
    {
	permit(buildID("instance",objectPath,null),
	    "create", "createInstance("+cimInstance.getName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	CIMObjectPath op = ns.addCIMInstance(objectPath, cimInstance);
	IndicationProcessor ip = CIMOMHandleLocal.lifeCycle;
	try {
	    if (ip != null) ip.processCreation(cimInstance);
	} catch (CIMException e) {
	    // a refused instance (e.g. a subscription whose query does not parse) is not kept
	    ns.deleteInstance(op);
	    throw e;
	}
	return op;
    }


    /**
      Make a local copy of the server handle.
    */
    static public void createLocalServer(CIMNameSpace nameSpace)
	throws CIMException, RemoteException {
	localServer = new CIMServer();
	addNameSpace(nameSpace);
    }

    /**
    Creates and registers a namespace in the object manager
    */
    public synchronized void createNameSpace(CIMNameSpace nameSpace)
	    throws RemoteException, CIMException
    {
	    addNameSpace(nameSpace);
    }

    /**
       Create a CIMQualifier.
     @param objectPath the object path to the qualifier
     @param qualifierType the qualifier to create
     @return void
    */
    public void createQualifierType(CIMObjectPath objectPath, CIMQualifierType
	    qualifierType)
	throws RemoteException, CIMException
    {
	permit(buildID("qualifier",objectPath,null),
	    "create", "createQualifierType("+qualifierType.getName()+")!");

	ServerNameSpace ns = findNameSpace(objectPath);
	ns.createQualifierType(objectPath, qualifierType);
    }


    /**
    Deletes a CIMClass
    */
    public void deleteClass(CIMObjectPath objectPath)
	    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("class",objectPath,null),
            "delete", "deleteClass("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	IndicationProcessor ip = CIMOMHandleLocal.lifeCycle;
	if (ip != null) ip.processClsDeletion(ns.getCIMClass(objectPath), objectPath.getObjectName());
	ns.deleteClass(objectPath);
    }

    /**
     Delete an instance of a CIMClass
     @param objectPath the object path to the instance
     @return void
    */
    public void deleteInstance(CIMObjectPath objectPath)
	throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("instance",objectPath,null),
            "delete", "deleteInstance("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	IndicationProcessor ip = CIMOMHandleLocal.lifeCycle;
	if (ip != null) ip.processDeletion(objectPath);
	ns.deleteInstance(objectPath);
    }

    /**
    Deletes a namespace from the object manager.
    */
    public synchronized void deleteNameSpace(CIMNameSpace nameSpace)
	    throws RemoteException, CIMException
    {
	    String nameSpaceStr = nameSpace.getNameSpace();

	    permit("config", "delete", "deleteNameSpace("+nameSpaceStr+")");

	    for (int x = 0; x < nameSpaces.size(); x++) {
		if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
		    equalsIgnoreCase(nameSpaceStr)) {
		    nameSpaces.removeElementAt(x);
		    removeStoredNameSpace(nameSpaceStr);
		    return;
		}
	    }
	    throw new CIMException("NameSpace " + nameSpaceStr +
		   " could not be found");
    }

    /**
    Deletes a CIMQualifierType
     @return void
    */
    public synchronized void deleteQualifierType(CIMObjectPath objectPath)
	    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("qualifier",objectPath,null),
	    "delete", "deleteQualifier("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	ns.deleteQualifierType(objectPath);
    }

    /**
       Enumerate the classes in the NameSpace of objectPath.
      */
    public Enumeration enumClass(CIMObjectPath objectPath, boolean deep)
	    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("class",objectPath,null),
	    "read", "enumerateClass("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return (ns.enumClass(objectPath, deep));
    }

    /**
       Enumerate the classes in the NameSpace of objectPath.
    */
    public Enumeration enumClass(CIMObjectPath objectPath,
				 boolean deepInheritance,
				 boolean localOnly)
    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("class",objectPath,null),
	    "read", "enumerateClass("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return (ns.enumClass(objectPath, deepInheritance, localOnly));
    }

    /**
     Enumerate the CIMInstances of the class named by objectPath.
     @param objectPath
     @param deep
     @return java.util.Enumeration
    */
    public Enumeration enumInstances(CIMObjectPath objectPath, boolean deep)
	    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("instance",objectPath,null),
            "read", "enumerateInstance("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return (ns.enumInstances(objectPath, deep));
    }

    /**
       Enumerate the CIMInstances of the class named by objectPath.
       @param objectPath the object path to the class
       @param deepInheritance true to return the full derivation
       @param localOnly true to only return local property overrides
       @return Enumeration of CIMInstance's
     */
    public Enumeration enumInstances(CIMObjectPath objectPath,
				     boolean deepInheritance,
				     boolean localOnly)
	throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("instance",objectPath,null),
	    "read", "enumerateInstance("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return (ns.enumInstances(objectPath, deepInheritance, localOnly));
    }

    /**
       Enumerate all registered NameSpaces.
    */
    public Enumeration enumNameSpace(CIMObjectPath objectPath, boolean deepInheritance)
	    throws RemoteException, CIMException
    {
	permit("config", "read", "enumerateNameSpace("+objectPath.getNameSpace()+")");
	// deepInheritance is ignored
	SimpleEnum v = new SimpleEnum();
	for (int x = 0; x < nameSpaces.size(); x++) {
	    v.addElement(((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace());
	}
	return v;
    }

    /**
       Return the qualifier types defined in this NameSpace.
    */
    public Enumeration enumQualifierTypes(CIMObjectPath objectPath)
	    throws RemoteException, CIMException
    {
        permit(CIMServer.buildID("qualifier",objectPath,null),
            "read", "enumerateQualifiers("+objectPath.getNameSpace()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return (ns.enumQualifierTypes());
    }

    /**
     Locates the registered NameSpace with the name of nameSpace
    @param nameSpace a nameSpace such as root/cimv2
    @return ServerNameSpace the registered NameSpace
    */
    synchronized private ServerNameSpace findNameSpace(CIMNameSpace nameSpace)
	throws CIMException
    {
	String nameSpaceStr = nameSpace.getNameSpace();
	for (int x = 0; x < nameSpaces.size(); x++) {
	    if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
		equalsIgnoreCase(nameSpaceStr))
		   return (ServerNameSpace)nameSpaces.elementAt(x);
	}

	throw new CIMException("NameSpace " + nameSpaceStr + " not in manager");
    }

    static synchronized ServerNameSpace findNameSpace(CIMObjectPath objectPath)
	throws CIMException
    {
	String nameSpaceStr = objectPath.getNameSpace();
	for (int x = 0; x < nameSpaces.size(); x++) {
	  if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
		equalsIgnoreCase(nameSpaceStr))
		   return (ServerNameSpace)nameSpaces.elementAt(x);
	}
	throw new CIMException("NameSpace " + nameSpaceStr + " not in manager");
    }

    /**

     Return the named CIMClass, from the named NameSpace.
     @param objectPath the object path to the class
     @param localOnly true to only return local CIMProperty's
     @return CIMClass the CIMClass with the given name
     @exception RemoteException
     @exception CIMException
    */
    public CIMClass getClass(CIMObjectPath objectPath, boolean localOnly)
	    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("class",objectPath,null),
            "read", "getClass("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	if (localOnly == false) {
	    return ns.getCIMClass(objectPath);
	} else {
	    return ns.getCIMClass(objectPath).localElements();
	}
    }

    /**
       Return the instance named by objectPath.
    */
    public CIMInstance getInstance(CIMObjectPath objectPath,
				   boolean localOnly)
    throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("instance",objectPath,null),
            "read", "getInstance("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return ns.getInstance(objectPath, localOnly);
    }

    /**
       Return the propertyName value from the instance
       given the instance name.
    */
    public CIMValue getProperty(CIMObjectPath objectPath, String property)
	throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("property",objectPath,property),
	    "read", "getProperty("+objectPath.getObjectName()+","+property+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return ns.getProperty(objectPath, property);
    }

    /**
     * Returns the CIMQualifierType.
     @param cop the object path to the qualifier
     @exception RemoteException
     @exception CIMException
    */
    public CIMQualifierType getQualifierType(CIMObjectPath cop)
	throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("qualifier",cop,null),
            "read", "getQualifierType("+cop.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(cop);
	return (ns.getQualifierType(cop));
    }

    /*
     Creates a XML-RMI connection to cimom
    */
    private void initXmlRmiInterface()
    {

	String urlString = null;
	try {

	  XMLRMIInputImpl instance = new XMLRMIInputImpl();

          urlString = InternalRMIPropertyOwner.getXMLRMIServerURL();

	  Naming.rebind (urlString, instance);
	} catch (AccessException e) {
	  System.err.println("XML RMI connection did not start: Access Exception.");
	  Log.println("XML RMI connection did not start: Access Exception.");
	} catch (RemoteException e) {
	  System.err.println("Could not start XML RMI server.");
	  Log.println("Could not start XML RMI server.");
	  System.err.println("Run 'rmiregistry " +
	    InternalRMIPropertyOwner.getRMIPortNumber() +
	    "' to enable the RMI connection before " +
	    "starting the CIM server.");
	  Log.println("Run 'rmiregistry " +
	    InternalRMIPropertyOwner.getRMIPortNumber() +
	    "' to enable the RMI connection before " +
	    "starting the CIM server.");
	} catch (java.net.MalformedURLException e) {
	  System.err.println(" MalformedURLException encountered while trying to bind to "+ urlString);
	  Log.println(" MalformedURLException encountered while trying to bind to "+ urlString);
	} catch (java.net.UnknownHostException e) {
	  System.err.println("XML RMI connection did not start: "+e.getMessage());
	  Log.println("XML RMI connection did not start: "+e.getMessage());
	}
    }

    /**
     Invoke the named method upon the named CIMInstance.
     @param cop the object path to the instance
     @param methodName the name of the method to invoke
     @param inParams the input parameters to the method
     @param outParams the output parameters of the method
     @return CIMValue the result
     @exception RemoteException
     @exception CIMException
    */
    public CIMValue invokeMethod(CIMObjectPath cop,
				  String methodName,
				  Vector inParams,
				  Vector outParams)
	throws RemoteException, CIMException
    {
        permit(CIMServer.buildID("method",cop,methodName),
            "execute", "invokeMethod"+cop.getObjectName()+"."+methodName+"()");

	ServerNameSpace ns = findNameSpace(cop);
	return (ns.invokeMethod(cop, methodName, inParams, outParams));
    }

    /**
       Initializes the ConfigManager
    */
    private void initConfigManager( ) {
	ConfigManager cm = new ConfigManager();
	try {
		cm.loadConfigProperties();	// Loading a local config file
	} catch (FileNotFoundException fnf) {
		System.err.println("Configuration File could not be found: "+
				   fnf.getMessage());
		System.err.println("Default configuration will be used.");
	} catch (IOException ioe) {
		System.err.println("IOException: "+ioe.getMessage());
		System.err.println("Default configuration will be used.");
	}
	String urlName = null;
	ConfigManagerImpl cmi = null;

	try {
		cmi = new ConfigManagerImpl(cm);
	} catch (RemoteException re) {
		System.err.println("WARNING:Could not start configuration RMI server.");
		System.err.println("Configuration properties may not be updated dynamically.");
		return;
	}

	try {
		urlName = InternalRMIPropertyOwner.getConfigServerURL();
	} catch (UnknownHostException uhe) {
		System.err.println("Config RMI connection did not start: Could not determine server hostname.");
		System.err.println("Configuration properties may not be updated dynamically.");
		return;
	}

	try {
		Naming.rebind(urlName, cmi);
	} catch( AccessException ae ) {
		System.err.println("Config RMI connection did not start: Access Exception.");
		System.err.println("Configuration properties may not be updated dynamically.");
	} catch( RemoteException re ) {
		System.err.println("Could not start configuration RMI server.");
		System.err.println("Configuration properties may not be updated dynamically.");
		System.err.println("Run 'rmiregistry "+InternalRMIPropertyOwner.getRMIPortNumber()+"' to enable the RMI connection before " +
			"starting the CIM server.");
	} catch( MalformedURLException mue ) {
		System.err.println("Config RMI connection did not start: "+mue.getMessage());
		System.err.println("Configuration properties may not be updated dynamically.");
	}
    }

    private static void loadConsoleControlHandler() {
	try {
		String osname = System.getProperty("os.name").toLowerCase().trim();

		String libname = "Sesa-NTSvcHlpr";	// Service helper, loaded on NT-family Windows only
		if ((osname.startsWith("windows xp")) || (osname.startsWith("windows 2000")) || (osname.startsWith("windows nt"))) {
			try {
				System.loadLibrary(libname);
			} catch( UnsatisfiedLinkError ule ) {
				System.err.println( "Failed to load "+ libname );
			}
		}
	} catch( Exception e ) {
		e.printStackTrace(System.err);
	}
    }

    private static void setInetAddressCacheTTL() { 
	String ttl = null; 
	ttl = System.getProperty("networkaddress.cache.ttl"); 

	if(ttl != null) {
		String javaVersion = System.getProperty("java.version", "unknown");
		if(javaVersion.startsWith("1.3")) {
			System.setProperty("sun.net.inetaddr.ttl", ttl);
		}
		if(javaVersion.startsWith("1.2")) {
			System.setProperty("java.net.namelookup.cache", ttl);
		}
	}
    }

    /**
     * Main method for the CIMServer application
     */
    public static void main(String args[]) {
	final String nameSpace = "root";
	int x;
	boolean runningRemote = false; // if true, run through CIMServerRemote
	int cimomHttpPort = 5988;
        boolean doPrintDebug = org.ralraria.wbemcfg.GlobalConfig.cimomPrintDebug;

	for (x = 0; x < args.length; x++) {
	    if (args[x].equalsIgnoreCase("-r")) runningRemote = true;

	    if (args[x].equalsIgnoreCase("-p")) {
		x++;
		if (x >= args.length) {
		    System.err.println("A port is required");
		    break;
		} else
		    cimomHttpPort = new Integer(args[x]).intValue();
	    }
	    if (args[x].equalsIgnoreCase("-sk")) {
		x++;
		if (x >= args.length) {
		    System.err.println("A key is required");
		    break;
		} else {
		    secretKey = args[x];
		}
	    }
	    if (args[x].equalsIgnoreCase("-svc")) {
		CIMServer.loadConsoleControlHandler();
	    }
	    if (args[x].equalsIgnoreCase("-addr")) {
		x++;
		if (x >= args.length) {
		    System.err.println("An IP address is required");
		} else {
		    try {
			GlobalConfig.preferredInterfaceIPAddress = InetAddress.getByName(args[x]);
		    } catch (UnknownHostException uhe) {
			System.err.println("Host cannot be found in DNS.  Use dotted quad notation.");
		    }
		}
	    }
	}

	GlobalConfig.listenPort = cimomHttpPort;
	setInetAddressCacheTTL();
	Log.assignLogFileName(org.ralraria.wbemcfg.GlobalConfig.serverDebugFile);
	try {
	    if (runningRemote) {
		try {
		    CIMServerRemote csr = new CIMServerRemote();
		    localServer = csr.getCIMServer();
		    localServer.initConfigManager();
		    localServer.createNameSpace(new CIMNameSpace(
			InetAddress.getLocalHost().getHostName(), nameSpace));
		    if (GlobalConfig.usePersistence) {
			reloadNameSpaces(nameSpace);
		    }
		    Naming.rebind(CIMOMHandleGeneric.CIMOMName, csr);

		} catch (ConnectException e) {
		    System.err.println("Failed to start RMI:"+e.getMessage());
		    Log.println("Failed to start RMI:"+e.getMessage());
		}
	    } else {

		localServer = new CIMServer();
		localServer.initConfigManager();
		localServer.createNameSpace(new CIMNameSpace(
		    InetAddress.getLocalHost().getHostName(), nameSpace));
		// With persistence, the name spaces kept on disk are registered again
		if (GlobalConfig.usePersistence) {
		    reloadNameSpaces(nameSpace);
		}
		String cimomHttpHost = null;
		boolean nsFound = false;

		try {
		    cimomHttpHost = (InetAddress.getLocalHost().
				     getHostName()).toUpperCase();
                    if (doPrintDebug) {
		       System.out.println();
		       System.out.println("CIMServer main()");
		       System.out.println("InetAddress: " +
			  InetAddress.getLocalHost());
		       System.out.println("Connection HostName: "+
			  cimomHttpHost);
		       System.out.println();
                    }
		} catch (java.net.UnknownHostException e) { }

		// Without the Intel solution, create the LSI_HBA and LARA name spaces
		if(org.ralraria.wbemcfg.GlobalConfig.lsiIntelSolution==false)
		{

		    // With persistence, skip name spaces that already exist
		    String halNameSpace = "root/LSI_HBA";
		    if (org.ralraria.wbemcfg.GlobalConfig.usePersistence) {
			permit("config", "create", "addNameSpace("+halNameSpace+")");

			for (x = 0; x < nameSpaces.size(); x++) {
			    if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
				equalsIgnoreCase(halNameSpace)) {
				// The name space exists, so skip creating it
                                nsFound = true;
				break;
			    }
			}
		    }

		    if (nsFound == false){
			try {
			    if (doPrintDebug) {
			      System.err.println("CIMOM - createNameSpace " + halNameSpace);
                            }  
			    localServer.createNameSpace(new CIMNameSpace(cimomHttpHost,halNameSpace));
			} catch (CIMException e) {
			    System.err.println("CIMOM - error creating NameSpace " + e);
			    throw e;
			}
		    }

		    // With persistence, skip name spaces that already exist
		    nsFound = false;
		    String laraNameSpace = halNameSpace + "/LARA";
		    if (org.ralraria.wbemcfg.GlobalConfig.usePersistence) {
			permit("config", "create", "addNameSpace("+laraNameSpace+")");

			for (x = 0; x < nameSpaces.size(); x++) {
			    if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
				equalsIgnoreCase(laraNameSpace)) {
				nsFound = true;
				break;
			    }
			}
		    }

		    if (nsFound == false) 
		    {
			try {
			    if (doPrintDebug) {
		              System.err.println("CIMOM - createNameSpace " + laraNameSpace);
                            }  
			    localServer.createNameSpace(new CIMNameSpace(cimomHttpHost,laraNameSpace));
			} catch (CIMException e) {
			    System.err.println("CIMOM - error creating NameSpace " + e);
			    throw e;
			}
                        
			// Load MOF file
			CIMNameSpace cns = new CIMNameSpace(cimomHttpHost, laraNameSpace);
			MOFMOFStatus status = new MOFMOFStatus(true);
			MOFParse mp = new MOFParse();
			mp.mofParse(localServer, cns, "."+java.io.File.separator+"mofs"+
			  java.io.File.separator, "LSI_Schema27.mof", status);
			if (doPrintDebug) {
			   System.err.println("CIMOM - Done parsing MOF file");
                        }

			if (doPrintDebug) {
                           System.out.println("Add provider qualifiers to classes");
                        }

	                // Add the provider qualifier to every listed class
	  		String providerName = "com.lsilogic.provider.LsiProvider";
	  		CIMQualifier providerQual = new CIMQualifier("provider");
	  		providerQual.setValue(new CIMValue(providerName,
	    			CIMDataType.getPredefinedType(CIMDataType.STRING)));

          		LsiClassVector cis = new LsiClassVector();
                        int i = 0;
                        while (i < cis.getSize())
                        {
                   	    String className = cis.getClassName(i);
                            if (doPrintDebug) {
		               System.out.println("Process " + className);
                            }
	           	    CIMObjectPath cop = new CIMObjectPath(className,cns.getNameSpace());
	           	    CIMClass classValue = localServer.getClass(cop,true);

	           	    classValue.addQualifier(providerQual);
	           	    localServer.setClass(cop, classValue);
                            i++;
                        }
                    }
               }

		// Load the provider after the MOF
		LsiProvider lsiProvider = com.lsilogic.provider.LsiProvider.getLsiProvider();
		// Start the events provider
		ShutDownService sdService = new ShutDownService();
		sdService.start();

		// Only if the Intel solution is configured, load its name space and data
		if(org.ralraria.wbemcfg.GlobalConfig.lsiIntelSolution==true)
		{
		        // With persistence, skip name spaces that already exist
		        nsFound = false;
		        String intelNameSpace = "root/cimv2";
		        if (org.ralraria.wbemcfg.GlobalConfig.usePersistence) {
				permit("config", "create", "addNameSpace("+intelNameSpace+")");
	
				for (x = 0; x < nameSpaces.size(); x++) {
				    if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
				        equalsIgnoreCase(intelNameSpace)) {
				        nsFound = true;
			        	break;
				    }
				}
                        }
		        if (nsFound == false) {
			    try {
			        if (doPrintDebug) {
		                    System.err.println("CIMOM - createNameSpace " + intelNameSpace);
                                }  
			        localServer.createNameSpace(new CIMNameSpace(cimomHttpHost,intelNameSpace));
			   } catch (CIMException e) {
			    	System.err.println("CIMOM - error creating NameSpace " + e);
			    	throw e;
			   }
			   CIMNameSpace cns = new CIMNameSpace(cimomHttpHost, intelNameSpace);
			   MOFMOFStatus status = new MOFMOFStatus(true);

			   MOFParse mp = new MOFParse();
			   mp.mofParse(localServer, cns, "."+java.io.File.separator+"mofs"+
		         	java.io.File.separator, "LSI_IntelSchema27.mof", status);
			   if (doPrintDebug) {
		           	System.err.println("CIMOM - Done parsing Intel MOF file");
                           }
	
			   if (doPrintDebug) {
                              System.out.println("Add provider qualifiers to intel classes");
                           }

	                   // Add the provider qualifier to every listed class
	  		   String providerName = "com.lsilogic.provider.LsiProvider";
	  		   CIMQualifier providerQual = new CIMQualifier("provider");
	  		   providerQual.setValue(new CIMValue(providerName,
	    			CIMDataType.getPredefinedType(CIMDataType.STRING)));

          		   IntelCimClassVector cis = new IntelCimClassVector();
	
			   int i = 0;
                           while (i < cis.getSize()) {
				String className = cis.getIntelClassName(i);
                                if (doPrintDebug) {
		            	   System.out.println("Process " + className);
                                }
				CIMObjectPath cop = new CIMObjectPath(className,cns.getNameSpace());
				CIMClass classValue = localServer.getClass(cop,true);
	
				classValue.addQualifier(providerQual);
				localServer.setClass(cop, classValue);
                                i = i + 1;
                           } // while
			   if (doPrintDebug) {
                              System.out.println("Finished adding provider qualifier to all Intel classes");
                           }
		        } // if the name space was not found
		}
	    }

	    // The classes of the Promise RAID-controller providers, in root
	    CIMNameSpace indNameSpace = new CIMNameSpace(null, nameSpace);
	    new MOFParse().mofParse(localServer, indNameSpace, "."+java.io.File.separator+"mofs"+
		java.io.File.separator, "Promise.mof", new MOFMOFStatus(true));

	    // Indications: their classes in root, and the processor told of every change
	    new MOFParse().mofParse(localServer, indNameSpace, "."+java.io.File.separator+"mofs"+
		java.io.File.separator, "Indication.mof", new MOFMOFStatus(true));
	    IndicationProcessor.cimomHdl = new CIMOMHandleLocal(indNameSpace);
	    IndicationProcessor.make(indNameSpace);

	    if (InternalRMIPropertyOwner.getXMLRMIEnabled()) {
	      System.out.println("CIMOM XML RMI service starting");
	      Log.println("CIMOM XML RMI service starting");
	      localServer.initXmlRmiInterface();
	      return;	// the RMI runtime serves the requests and keeps the process running
	    } else {
	      System.out.println("CIMOM service starting on port "+cimomHttpPort+".");
	      Log.println("CIMOM  service starting on port "+cimomHttpPort+".");
	      HTTPInput httpInput = new HTTPInput(cimomHttpPort);
	      httpInput.process();
	    }

	    // The service has stopped: let every provider clean up
	    Enumeration enm = nameSpaces.elements();
	    while (enm.hasMoreElements()) {
		ServerNameSpace ns = (ServerNameSpace)enm.nextElement();
		ns.cleanupAllProviders();
	    }
	} catch (org.ralraria.wbem.cim.CIMException e) {
	    e.printStackTrace(System.err);
	    System.err.println("CIMOM did not start:" + e.getMessage());
	    Log.println("CIMOM did not start:" + e.getMessage());
	} catch (java.rmi.RemoteException e) {
	    e.printStackTrace(System.err);
	    System.err.println("CIMOM did not start:" + e.getMessage());
	    Log.println("CIMOM did not start:" + e.getMessage());
	} catch (MalformedURLException e) {
	    e.printStackTrace(System.err);
	    System.err.println("CIMOM did not start:" + e.getMessage());
	    Log.println("CIMOM did not start:" + e.getMessage());
	} catch (java.net.UnknownHostException e) {
	    System.err.println("Could not find hostname");
	    Log.println("Could not find hostname" + e.getMessage());
	} catch (java.lang.Exception e) {
	    System.err.println("Java Exception:" + e.getMessage());
	    Log.println("Java Exception:" + e.getMessage());
	}
	System.exit(GlobalConfig.processExitCode);
    }

    /**
       cry if we don't have this permission.
       If the category and operation are allowed by the current
       operation permission handler then execution continues silently.
       else a CIMException is thrown
     */
    static void permit(String category, String operation, String operationMsg)
	throws CIMException
    {
	if (OperationPermission.requiresCheck &&
	    !OperationPermission.opImplementation.checkPermission(category,operation))
	    {
		throw new CIMException("CIM_ERR_ACCESS_DENIED",
	                               "Insufficient permissions for "+operationMsg);
	    }
    }

    public Enumeration referenceNames(CIMObjectPath objectPath,
				  String assocClass,
				  String role)
	throws CIMException {

	permit(CIMServer.buildID("instance",objectPath,null),
	    "read", "referenceNames("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return ns.referenceNames(objectPath, assocClass, role);
    }

    public Enumeration references(CIMObjectPath objectPath,
				  String assocClass,
				  String role,
				  boolean includeQualifiers,
				  boolean includeClassOrigin,
				  String[] propertyList)
	throws CIMException {

	permit(CIMServer.buildID("instance",objectPath,null),
	    "read", "references("+objectPath.getObjectName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	return ns.references(objectPath, assocClass, role,
			     includeQualifiers, includeClassOrigin,
			     propertyList);
    }

    static synchronized public void removeNameSpace(CIMNameSpace nameSpace)
	throws CIMException {

	String nameSpaceStr = nameSpace.getNameSpace();

	permit("config", "delete", "removeNameSpace("+nameSpaceStr+")");

	for (int x = 0; x < nameSpaces.size(); x++) {
	    if (((ServerNameSpace)nameSpaces.elementAt(x)).getNameSpace().
		equalsIgnoreCase(nameSpaceStr)) {

		nameSpaces.removeElementAt(x);
		removeStoredNameSpace(nameSpaceStr);

		// remove child name spaces
		boolean allRemoved;
		String rootSpace = nameSpace.getNameSpace();
		int rootLength = rootSpace.length();
		do {
		    Vector names = CIMServer.CIMServerGetNameSpaces();

		    int y;
		    for (y = 0; y < names.size(); y++) {
			String currentName = (String)names.elementAt(y);
			if (currentName.length() > rootLength) {
			    String currentPart = currentName.
				substring(0, rootLength);

			    if (currentPart.
				equalsIgnoreCase(rootSpace)
				&& currentName.
				charAt(rootLength) == '/') {

				removeNameSpace(new CIMNameSpace(
				    nameSpace.getHost(), currentName));
				break;
			    }
			}
		    }
		    allRemoved = (y == names.size());
		} while (allRemoved == false);

		return;
	    }
	}

	throw new CIMException("NameSpace " + nameSpaceStr +
	    " not found");
    }

    /**
     Set (create or replace) a CIMClass.
    */
    public void setClass(CIMObjectPath objectPath, CIMClass cimClass)
	throws RemoteException, CIMException
    {

	permit(buildID("class",objectPath,null),
	    "write", "setClass("+cimClass.getName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	IndicationProcessor ip = CIMOMHandleLocal.lifeCycle;
	CIMClass prev = null;
	try {
	    if (ip != null) prev = ns.getCIMClass(objectPath);
	} catch (CIMException e) { }	// a new class
	ns.setCIMClass(objectPath, cimClass);
	if (prev != null) ip.processClsModification(cimClass, prev);
	else if (ip != null) ip.processClsCreation(cimClass);
    }

    /**
       Set (create or replace) a CIMInstance.
    */
    public void setInstance(CIMObjectPath objectPath, CIMInstance instance)
	throws RemoteException, CIMException
    {
	permit(buildID("instance",objectPath, null),
            "write", "setInstance("+instance.getName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	IndicationProcessor ip = CIMOMHandleLocal.lifeCycle;
	CIMInstance prev = ip == null ? null : ns.getInstance(objectPath, false);
	ns.setInstance(objectPath, instance);
	if (ip != null) ip.processModification(ns.getInstance(objectPath, false), prev);
    }

    /**
       Set the value of the named property of the named instance.
    */
    public void setProperty(CIMObjectPath objectPath,
			    String propertyName, CIMValue value)
	throws RemoteException, CIMException
    {
	permit(CIMServer.buildID("property",objectPath,propertyName),
	    "write", "setProperty("+objectPath.getObjectName()+","+propertyName+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	ns.setProperty(objectPath, propertyName, value);
    }

    /**
     Set a CIMQualifierType.
    */
    public void setQualifierType(CIMObjectPath objectPath,
				 CIMQualifierType qualifierType)
	throws RemoteException, CIMException
    {
    	permit(CIMServer.buildID("qualifier",objectPath,null),
	    "write", "setQualifierType("+qualifierType.getName()+")");

	ServerNameSpace ns = findNameSpace(objectPath);
	ns.setQualifierType(objectPath, qualifierType);
    }
}
