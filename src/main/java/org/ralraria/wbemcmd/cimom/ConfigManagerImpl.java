package org.ralraria.wbemcmd.cimom;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * ConfigManagerImpl - the RMI server object through which cimconfig changes
 * the settings of the running CIM server.
 */
public class ConfigManagerImpl extends UnicastRemoteObject implements ConfigManagerIfc {

	private ConfigManager configManager;

	public ConfigManagerImpl(ConfigManager cm) throws RemoteException {
		configManager = cm;
	}

	public void updateProperty(String name, String value)
		throws UnrecognizedPropertyException, InvalidPropertyValueException,
		       NonUpdatablePropertyException {
		configManager.updateProperty(name, value);
	}
}
