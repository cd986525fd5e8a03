package org.ralraria.wbemcmd.cimom;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * InternalRMIPropertyOwner - owns the configuration properties of the server's RMI
 * services. The fields carry the property names of cim.properties; ConfigManager
 * sets them when the server starts. The config URL is the one cimconfig builds:
 * rmi://<local host name>:<INTERNAL_RMI_PORT>/<RMISERVER_CONFIG>.
 */
public class InternalRMIPropertyOwner {

	/** port of the rmiregistry the services are bound in */
	public static int INTERNAL_RMI_PORT = 49151;

	/** binding name of the ConfigManagerImpl */
	public static String RMISERVER_CONFIG = "ConfigManager";

	/** binding name of the XMLRMIInputImpl */
	public static String RMISERVER_XML = "XMLRMIInput";

	/** true: CIM-XML is served over RMI instead of HTTP */
	public static boolean XMLRMI_ENABLED = false;

	public static int getRMIPortNumber() {
		return INTERNAL_RMI_PORT;
	}

	public static boolean getXMLRMIEnabled() {
		return XMLRMI_ENABLED;
	}

	public static String getConfigServerURL() throws UnknownHostException {
		return getURL(RMISERVER_CONFIG);
	}

	public static String getXMLRMIServerURL() throws UnknownHostException {
		return getURL(RMISERVER_XML);
	}

	private static String getURL(String name) throws UnknownHostException {
		return "rmi://" + InetAddress.getLocalHost().getHostName() + ":" + INTERNAL_RMI_PORT + "/" + name;
	}
}
