package org.ralraria.wbem.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.ralraria.wbem.cim.CIMInstance;

/**
 * The listener an RMI indication handler delivers to; it is bound under the handler's
 * destination.
 */
public interface IndicationReceiverRMI extends Remote {

	public void takeIndication(CIMInstance indication) throws RemoteException;
}
