package org.ralraria.wbemcmd.cimom;

/**
 * CIMOMHandleGeneric - what the RMI face of the CIM server is known by.
 */
public class CIMOMHandleGeneric {

	/**
	 * The URL the CIMServer binds its CIMServerRemote at in -r mode: the registry
	 * of the config manager (InternalRMIPropertyOwner), read when this class is
	 * first used, which the server does after loading its configuration.
	 */
	public static String CIMOMName = "//localhost:" + InternalRMIPropertyOwner.getRMIPortNumber() + "/CIMOM";
}
