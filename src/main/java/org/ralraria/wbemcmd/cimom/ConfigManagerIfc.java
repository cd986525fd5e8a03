package org.ralraria.wbemcmd.cimom;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The RMI face of the running CIM server's configuration, bound at
 * InternalRMIPropertyOwner.getConfigServerURL() and called by cimconfig.
 */
public interface ConfigManagerIfc extends Remote
{
    /**
     * Changes a property of the running server. Names are not case sensitive.
     *
     * @param name  the property name
     * @param value the new value, or null to go back to the default
     */
    public void updateProperty(String name, String value)
	throws RemoteException, UnrecognizedPropertyException,
	       InvalidPropertyValueException, NonUpdatablePropertyException;
}
