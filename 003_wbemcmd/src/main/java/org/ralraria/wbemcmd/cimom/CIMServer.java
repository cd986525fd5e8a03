package org.ralraria.wbemcmd.cimom;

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
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;
import org.ralraria.wbemcmd.xml.HTTPInput;

/**
 * Implementation of the CIM Server object.
 */

public class CIMServer implements CIMImplementation 
	{
	private static CIMServer localServer = null;
	private static Vector nameSpaces = new Vector();
	public static String url = "/cimom";
	private static String secretKey = null;


	public static String getSecretKey()
		{
		return secretKey;
		}

	/**
	 *  Method CIMServerLocate
	 */

	public static synchronized CIMServer CIMServerLocate( ) throws CIMException
		{
		return localServer;
		}

	/**
	 *  Method CIMServerGetNameSpaces
	 */

	public static synchronized Vector CIMServerGetNameSpaces( )
		{
		Vector	rv = new Vector();
		int 	i;

		for (i = 0; i < nameSpaces.size(); i++)
			rv.addElement(((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace());
		return (rv);
		}

	/**
	 *  Method findNameSpace
	 */

	static synchronized ServerNameSpace findNameSpace( CIMObjectPath path)
						throws CIMException
		{
		String		 name;
		int 		 i;

		name = path.getNameSpace( );
		for (i = 0; i < nameSpaces.size(); i++)
			if (((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(name))
				return ((ServerNameSpace)nameSpaces.elementAt(i));
		throw new CIMException("NameSpace " + name + " not in manager");
		}

	/**
	 *  Method findNameSpace
	 */

	private synchronized ServerNameSpace findNameSpace( CIMNameSpace ns)
						throws CIMException
		{
		String		 name;
		int 		 i;

		name = ns.getNameSpace( );
		for (i = 0; i < nameSpaces.size(); i++)
			if (((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(name))
				return ((ServerNameSpace)nameSpaces.elementAt(i));
		throw new CIMException("NameSpace " + name + " not in manager");
		}

	/**
	 * Method removeNameSpace
	 */
	public static synchronized void removeNameSpace(CIMNameSpace ns) throws CIMException {
		String name = ns.getNameSpace();
	
		CIMServer.permit("config", "delete", "removeNameSpace(" + name + ")");
		for (int i = 0; i < nameSpaces.size(); i++) {
		    if (((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(name)) {
			nameSpaces.removeElementAt(i);
			String nameSpaceToDelete = ns.getNameSpace();
			int 	len = nameSpaceToDelete.length();
			Vector deeperNameSpaces = null;
			// Remove nested namespaces ("name/...") one at a time until none is left
			do {
			    deeperNameSpaces = CIMServer.CIMServerGetNameSpaces();
			    for (i = 0; i < deeperNameSpaces.size(); i++) {
				String nsname = (String)deeperNameSpaces.elementAt(i);
				int nslen = nsname.length();
				if ((nslen > len) &&
				    nsname.substring(0, len).equalsIgnoreCase(nameSpaceToDelete) && 
				    (nsname.charAt(len) == '/')) {
				    CIMServer.removeNameSpace(new CIMNameSpace(ns.getHost(), nsname));
				    break;
				}
			    }
			} while (i != deeperNameSpaces.size());
			
			return;
		    }
		}
		throw new CIMException("NameSpace "+name+" not found");
	}

	/**
	 * Method addNameSpace
	 *
	 * Handle provider qualifier replacement
	 */
	public static synchronized void addNameSpace(CIMNameSpace ns)throws CIMException {
		ServerNameSpace sns = new ServerNameSpace(ns);
		String name = sns.getNameSpace();

		CIMServer.permit("config", "create", "addNameSpace(" + name + ")");
		for (int i = 0; i < nameSpaces.size(); i++) {
			if (((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(name))
				throw new CIMException("NameSpace " + name + " is already created in manager");
		}
		nameSpaces.addElement(sns);

		CIMClass c = new CIMClass();
		c.setName("__Namespace");
		CIMQualifier isProvider = new CIMQualifier("provider");
		CIMValue cv = new CIMValue("org.ralraria.wbemcmd.providers.namespace.__Namespace", 
			CIMDataType.getPredefinedType(9));
		isProvider.setValue(cv);

		CIMQualifier key = new CIMQualifier("Key");
		cv = new CIMValue("true", CIMDataType.getPredefinedType(9));
		key.setValue(cv);

		CIMProperty cp = new CIMProperty();
		CIMDataType type = CIMDataType.getPredefinedType(9);
		cp.setType(type);
		cp.setName("Name");
		cp.addQualifier(key);

		c.addQualifier(isProvider);
		c.addProperty(cp);
		CIMObjectPath cop = new CIMObjectPath("__Namespace", ns.getNameSpace());
		try {
			sns.deleteClass(cop);
		} catch (CIMException ce) {
		}
		sns.addCIMClass(cop, c);
		sns.makeHandle( );
	}

	/**
	 *  Method authenticate
	 */

	private String		 userName;
	private String		 password;
	public void authenticate(String user, String pwd)
	       				throws RemoteException, CIMException
		{
		userName = user;
		password = pwd;
		}

	/**
	 *  Method createNameSpace
	 */

	public synchronized void createNameSpace(CIMNameSpace ns)
	       				throws RemoteException, CIMException
		{
		addNameSpace(ns);
		}

	/**
	 *  Method deleteNameSpace
	 */

	public synchronized void deleteNameSpace(CIMNameSpace cns)
	       				throws RemoteException, CIMException
		{
		String 		name;
		int 		i;

		name = cns.getNameSpace( );
		permit("config", "delete", "deleteNameSpace(" + name + ")");
		for (i = 0; i < nameSpaces.size(); i++)
			{
			if (((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(name))
				{
				nameSpaces.removeElementAt(i);
				return;
				}
			}
		throw new CIMException("NameSpace " + name + " could not be found");
		}

	/**
	 *  Method deleteClass
	 */

	public void deleteClass(CIMObjectPath cop)
	       				throws RemoteException, CIMException
		{
		permit(buildID("class", cop, null), "delete", "deleteClass(" + cop.getObjectName() + ")");
		findNameSpace(cop).deleteClass(cop);
		}

	/**
	 *  Method deleteInstance
	 */

	public void deleteInstance(CIMObjectPath cop)
	       				throws RemoteException, CIMException
		{
		permit(buildID("instance", cop, null), "delete", "deleteInstance(" + cop.getObjectName() + ")");
		findNameSpace(cop).deleteInstance(cop);
		}

	/**
	 *  Method deleteQualifierType
	 */

	public synchronized void deleteQualifierType(CIMObjectPath cop)
	       				throws RemoteException, CIMException
		{
		permit(buildID("qualifier", cop, null), "delete", "deleteQualifier(" + cop.getObjectName() + ")");
		findNameSpace(cop).deleteQualifierType(cop);
		}

	/**
	 *  Method enumNameSpace
	 */

	public Enumeration enumNameSpace(CIMObjectPath cop, boolean recurse)
	       				throws RemoteException, CIMException
		{
		SimpleEnum	res;
		int		i;

		CIMServer.permit("config", "read", "enumerateNameSpace(" + cop.getNameSpace() + ")");
		// recurse is ignored; all namespaces are returned
		res = new SimpleEnum();
		for (i = 0; i < nameSpaces.size(); i++)
			{
			res.addElement(((ServerNameSpace)nameSpaces.elementAt(i)).getNameSpace());
			}
		return (res);
		}

	/**
	 *  Method enumClass
	 */

	public Enumeration enumClass(CIMObjectPath cop,
						 boolean localOnly, boolean deep)
	       				throws RemoteException, CIMException
		{
		permit(buildID("class", cop, null), "read", "enumerateClass(" + cop.getObjectName() + ")");
		return (findNameSpace(cop).enumClass(cop, localOnly, deep));
		}

	/**
	 *  Method enumClass
	 */

	public Enumeration enumClass(CIMObjectPath cop, boolean localOnly)
	       				throws RemoteException, CIMException
		{
		permit(buildID("class", cop, null), "read", "enumerateClass(" + cop.getObjectName() + ")");
		return (findNameSpace(cop).enumClass(cop, localOnly));
		}

	/**
	 *  Method enumInstances
	 */

	public Enumeration enumInstances(CIMObjectPath cop, boolean deep)
	       				throws RemoteException, CIMException
		{
		permit(buildID("instance", cop, null), "read", "enumerateInstance(" + cop.getObjectName() + ")");
		return (findNameSpace(cop).enumInstances(cop, deep));
		}

	/**
	 *  Method enumInstances
	 */

	public Enumeration enumInstances(CIMObjectPath cop, boolean localOnly,
						 boolean deep)
	       				throws RemoteException, CIMException
		{
		permit(buildID("instance", cop, null), "read", "enumerateInstance(" + cop.getObjectName() + ")");
		return (findNameSpace(cop).enumInstances(cop, localOnly, deep));
		}

	/**
	 *  Method enumQualifierTypes
	 */

	public Enumeration enumQualifierTypes(CIMObjectPath cop)
	       				throws RemoteException, CIMException
		{
		permit(buildID("qualifier", cop, null), "read", "enumerateQualifiers(" + cop.getNameSpace() + ")");
		return (findNameSpace(cop).enumQualifierTypes());
		}

	/**
	 * Method getClass
	 */
	public CIMClass getClass(CIMObjectPath cop, boolean localOnly)
	       				throws RemoteException, CIMException {
		permit(buildID("class", cop, null), "read", "getClass(" + cop.getObjectName() + ")");
		CIMClass cc;
		if (localOnly) {
			cc = findNameSpace(cop).getCIMClass(cop).localElements();
		} else {
			cc = findNameSpace(cop).getCIMClass(cop);
		}
		return cc;
	}

	/**
	 *  Method getInstance
	 */

	public CIMInstance getInstance(CIMObjectPath cop,
						   boolean localOnly)
	       				throws RemoteException, CIMException
		{
		permit(buildID("instance", cop, null), "read", "getInstance(" + cop.getObjectName() + ")");
		return (findNameSpace(cop).getInstance(cop, localOnly));
		}

	/**
	 *  Method invokeMethod
	 */

	public CIMValue invokeMethod(CIMObjectPath cop, String name,
						 Vector vv, Vector params)
	       				throws RemoteException, CIMException
		{
		permit(buildID("method", cop, "methodName"), "execute",
			"invokeMethod" + cop.getObjectName() + "." + name + "()");
		return (findNameSpace(cop).invokeMethod(cop, name, vv, params));
		}

	/**
	 *  Method getQualifierType
	 */

	public CIMQualifierType getQualifierType(CIMObjectPath cop)
	       				throws RemoteException, CIMException
		{
		permit(buildID("qualifier", cop, null), "read", "getQualifierType(" + cop.getObjectName() + ")");
		return (findNameSpace(cop).getQualifierType(cop));
		}

	/**
	 *  Method createQualifierType
	 */

	public void createQualifierType(CIMObjectPath cop, CIMQualifierType cqt)
	       				throws RemoteException, CIMException
		{
		permit(buildID("qualifier", cop, null), "create", "createQualifierType(" + cqt.getName()+")!");
		findNameSpace(cop).createQualifierType(cop, cqt);
		}

	/**
	 *  Method setQualifierType
	 */

	public void setQualifierType(CIMObjectPath cop, CIMQualifierType cqt)
	       				throws RemoteException, CIMException
		{
		permit(buildID("qualifier", cop, null), "write", "setQualifierType(" + cqt.getName() + ")");
		findNameSpace(cop).setQualifierType(cop, cqt);
		}

	/**
	 *  Method createClass
	 */

	public void createClass(CIMObjectPath cop, CIMClass cc)
	       				throws RemoteException, CIMException
		{
		permit(buildID("class", cop, null), "create", "createClass(" + cc.getName() + ")");
		findNameSpace(cop).addCIMClass(cop, cc);
		}

	/**
	 *  Method setClass
	 */

	public void setClass(CIMObjectPath cop, CIMClass cc)
	       				throws RemoteException, CIMException
		{
		permit(buildID("class", cop, null), "write", "setClass(" + cc.getName() + ")");
		findNameSpace(cop).setCIMClass(cop, cc);
		}

	/**
	 *  Method createInstance
	 */

	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance ci)
	       				throws RemoteException, CIMException
		{
		permit(buildID("instance", cop, null), "create", "createInstance(" + ci.getName() + ")");
		return (findNameSpace(cop).addCIMInstance(cop, ci));
		}

	/**
	 *  Method setInstance
	 */

	public void setInstance(CIMObjectPath cop, CIMInstance ci)
	       				throws RemoteException, CIMException
		{
		permit(buildID("instance", cop, null), "write", "setInstance(" + ci.getName() + ")");
		findNameSpace(cop).setInstance(cop, ci);
		}

	/**
	 *  Method getProperty
	 */

	public CIMValue getProperty(CIMObjectPath cop, String name)
	       				throws RemoteException, CIMException
		{
		permit(buildID("property", cop, name), "read",
			"getProperty(" + cop.getObjectName()+","+name+")");
		return (findNameSpace(cop).getProperty(cop, name));
		}

	/**
	 *  Method setProperty
	 */

	public void setProperty(CIMObjectPath cop, String name, CIMValue cv)
	       				throws RemoteException, CIMException
		{
		permit(buildID("property", cop, name), "write",
			"setProperty(" + cop.getObjectName()+","+name+")");
		findNameSpace(cop).setProperty(cop, name, cv);
		}

	/**
	 *  Method AssociatorNames
	 */

	public Enumeration associatorNames(CIMObjectPath cop, String cls, String assocCls,
						String ref, String role)
		throws CIMException
		{
		permit(buildID("instance", cop, null), "read",	"associatorNames("+cop.getObjectName()+")");
		return (findNameSpace(cop).associatorNames(cop, cls, assocCls, ref, role));
		}

	/**
	 *  Method associators
	 */

	public Enumeration associators(CIMObjectPath cop, String cls,
		String assocCls, String ref, String role, boolean includeQualifiers,
		boolean includeClassOrigin, String proplist[])
		throws CIMException
		{
		permit(buildID("instance", cop, null), "read",	"associators("+cop.getObjectName()+")");
		return (findNameSpace(cop).associators(cop, cls, assocCls, ref, role, includeQualifiers,
			includeClassOrigin, proplist));
        }

	/**
	 *  Method referenceNames
	 */

	public Enumeration referenceNames(CIMObjectPath cop, String ref, String role)
		throws CIMException
		{
		permit(buildID("instance", cop, null), "read",	"referenceNames("+cop.getObjectName()+")");
		return (findNameSpace(cop).referenceNames(cop, ref, role));
		}

	/**
	 *  Method references
	 */

	public Enumeration references(CIMObjectPath cop, String ref, String role,
		boolean includeQualifiers, boolean includeClassOrigin, String proplist[])
		throws CIMException
		{
		permit(buildID("instance", cop, null), "read",	"references("+cop.getObjectName()+")");
		return (findNameSpace(cop).references(cop, ref, role, includeQualifiers, includeClassOrigin,
			proplist));
		}

	/**
	 *  Method createLocalServer
	 */

	public static void createLocalServer(CIMNameSpace ns)
		throws CIMException, RemoteException
		{
		localServer = new CIMServer();
		addNameSpace(ns);
		}
	
	/** 
	 * Initializes the ConfigManager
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


	private void initXmlRmiInterface() {
		XMLRMIInputImpl xmlInput = null;
		String urlName = null;

		try {
			xmlInput = new XMLRMIInputImpl();
			urlName = InternalRMIPropertyOwner.getXMLRMIServerURL(); 
			Naming.rebind(urlName, xmlInput);
		} catch( AccessException ae ) {
			System.err.println("XML RMI connection did not start: Access Exception.");
			Log.println("XML RMI connection did not start: Access Exception.");
		} catch( RemoteException re ) {
			System.err.println("Could not start XML RMI server.");
			Log.println("Could not start XML RMI server.");
			System.err.println("Run 'rmiregistry "+InternalRMIPropertyOwner.getRMIPortNumber()+"' to enable the RMI connection before " +
				"starting the CIM server.");
			Log.println("Run 'rmiregistry "+InternalRMIPropertyOwner.getRMIPortNumber()+"' to enable the RMI connection before " +
				"starting the CIM server.");
		} catch( MalformedURLException mue ) {
			System.err.println(" MalformedURLException encountered while trying to bind to " + urlName);
			Log.println(" MalformedURLException encountered while trying to bind to " + urlName);
		} catch (UnknownHostException uhe) {
			System.err.println("XML RMI connection did not start: "+ uhe.getMessage());
			Log.println("XML RMI connection did not start: "+ uhe.getMessage());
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

	public static void main(String args[]) {
		boolean runAsWindowsService = false;
		int port = 5988;

	for (int i = 0; i < args.length; i++) {
	    if (args[i].equalsIgnoreCase("-r"))
		runAsWindowsService = true;
	    if (args[i].equalsIgnoreCase("-p")) {
		i++;
		if (i >= args.length) {
		    System.err.println("A port is required");
		    break;
		} else {
		    port = new Integer(args[i]).intValue();
		}
	    }
	    if (args[i].equalsIgnoreCase("-sk")) {
		i++;
		if (i >= args.length) {
		    System.err.println("A key is required");
		    break;
		} else {
		    secretKey = args[i];
		}
	    }
	    if (args[i].equalsIgnoreCase("-svc")) {
		CIMServer.loadConsoleControlHandler();
	    }
	    if (args[i].equalsIgnoreCase("-addr")) {
		i++;
		if (i >= args.length) {
		    System.err.println("An IP address is required");
		} else {
		    try {
			GlobalConfig.preferredInterfaceIPAddress = InetAddress.getByName(args[i]);
		    } catch (UnknownHostException uhe) {
			System.err.println("Host cannot be found in DNS.  Use dotted quad notation.");
		    }
		}
	    }
	}

	GlobalConfig.listenPort = port;
	setInetAddressCacheTTL();
	Log.assignLogFileName(GlobalConfig.serverDebugFile);	
	try {
	    if (runAsWindowsService) {
		try {
		    CIMServerRemote csr = new CIMServerRemote();
		    localServer = csr.getCIMServer();
		    localServer.initConfigManager();
		    localServer.createNameSpace(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), "root"));
		    Naming.rebind(CIMOMHandleGeneric.CIMOMName, csr);
		} catch (ConnectException re) {
		    System.err.println("Failed to start RMI:" + re.getMessage());
		    Log.println("Failed to start RMI:" + re.getMessage());
		}
	    } else {
		localServer = new CIMServer();
		localServer.initConfigManager();
		localServer.createNameSpace(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), "root"));
	    }
	    
		if( InternalRMIPropertyOwner.getXMLRMIEnabled() ) {
			System.out.println("CIMOM XML RMI service starting");
			Log.println("CIMOM XML RMI service starting");
			localServer.initXmlRmiInterface();
		} else {
			System.out.println("CIMOM service starting on port " + port + ".");
			Log.println("CIMOM  service starting on port " + port + ".");
			new HTTPInput(port).process();
		}

			Enumeration enm = nameSpaces.elements();
			while (enm.hasMoreElements()) {
				ServerNameSpace ns = (ServerNameSpace)enm.nextElement( );
				ns.cleanupAllProviders();
			}
        } catch (CIMException ce) {
			ce.printStackTrace(System.err);
			System.err.println("CIMOM did not start:" +
					   ce.getMessage());
			Log.println("CIMOM did not start:" +
				    ce.getMessage());
        } catch (RemoteException re) {
			re.printStackTrace(System.err);
			System.err.println("CIMOM did not start:" +
					   re.getMessage());
			Log.println("CIMOM did not start:" +
				    re.getMessage());
        } catch (MalformedURLException mue) {
			mue.printStackTrace(System.err);
			System.err.println("CIMOM did not start:" +
					   mue.getMessage());
			Log.println("CIMOM did not start:" +
				    mue.getMessage());
        } catch (UnknownHostException uhe) {
			System.err.println("Could not find hostname");
			Log.println("Could not find hostname" +
				    uhe.getMessage());
	} catch (Exception ce) { 
		System.err.println("Java Exception:" + ce.getMessage());
		Log.println("Java Exception:" + ce.getMessage());
	}
	System.exit(GlobalConfig.processExitCode);
    }

	static String buildID(String cat, CIMObjectPath cop, String item) {
	String ret;
	String nameSpace;
	String className;
	
	if (cat != null && cat.length() > 0) {
	    StringBuffer id = new StringBuffer(cat);
	    if (cop != null) {
		nameSpace = cop.getNameSpace();
		className = cop.getObjectName();
		if (cop.getNameSpace() != null) {
		    id.append(":" + cop.getNameSpace());
		if (cop.getObjectName() != null) {
		    id.append(":" + cop.getObjectName());
		    if (item != null)
			id.append(":" + item);
		}
	    }
	}
	ret = id.toString();
    } else {
	ret = new String("");
    }
	return ret;
    }

    static void permit(String name, String operation, String reason) throws CIMException {
		if (OperationPermission.requiresCheck == true) {
	
			if (OperationPermission.opImplementation.checkPermission(name, operation) == false)
				throw new CIMException("CIM_ERR_ACCESS_DENIED", "Insufficient permissions for " + reason);
		}
	}

    /**
     *  Constructor CIMServer
     */
    
   public CIMServer() throws CIMException, RemoteException
    {
    }
    
    /**
     *  Constructor CIMServer
     */
    
    public CIMServer(CIMNameSpace ns) throws CIMException, RemoteException
    {
	addNameSpace(ns);
    }
    
    /**
     *  Constructor CIMServer
     */
    
    public CIMServer(CIMNameSpace ns, String user, String pwd)
		throws CIMException, RemoteException
    {
	addNameSpace(ns);
    }
    
    /**
     *  Constructor CIMServer
     */
    
    public CIMServer(CIMNameSpace ns, String user, String pwd, int lev)
		throws CIMException, RemoteException
    {
    }
    
}
