package org.ralraria.wbemcmd.cimom;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The RMI face of the CIM-XML service, bound at InternalRMIPropertyOwner.getXMLRMIServerURL()
 * when XMLRMI_ENABLED is set.
 */
public interface XMLRMIInput extends Remote {

	/**
	 * @param request a CIM-XML request (a CIM element holding one MESSAGE)
	 * @return the CIM-XML answer, the body the HTTP transport would send
	 */
	public String execute(String request) throws RemoteException;
}
