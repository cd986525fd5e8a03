package org.ralraria.wbemcmd.cimom;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.config.ConfigFile;

/**
 * ConfigManager - loads the CIM configuration file into the server's settings
 * and changes them while the server runs. The file is cim.properties in the
 * working directory, or the file the org.ralraria.wbem.cimom.properties system
 * property names. A property is a public static boolean, int or String
 * field of GlobalConfig or InternalRMIPropertyOwner; names are not case
 * sensitive (cimconfig writes them in upper case). GlobalConfig has already read
 * its own settings from the file; loading again checks every name and value and
 * sets InternalRMIPropertyOwner's.
 */
public class ConfigManager {

	/** settings the server reads only when it starts */
	private static final String NON_UPDATABLE = " LISTENPORT USEPERSISTENCE PERSISTENCEDIR"
		+ " SERVERDEBUGFILE MAXTHREADCOUNTER LSIINTELSOLUTION INTERNAL_RMI_PORT"
		+ " RMISERVER_CONFIG RMISERVER_XML XMLRMI_ENABLED ";

	/** upper-case property name -> Field */
	private static Hashtable fields = new Hashtable();

	static {
		addFields(GlobalConfig.class);
		addFields(InternalRMIPropertyOwner.class);
	}

	private static void addFields(Class c) {
		Field[] f = c.getFields();
		for (int i = 0; i < f.length; i++) {
			int mod = f[i].getModifiers();
			Class type = f[i].getType();
			if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || !(type == String.class
				|| type == Boolean.TYPE || type == Integer.TYPE))
				continue;
			fields.put(f[i].getName().toUpperCase(), f[i]);
		}
	}

	/**
	 * Loads the configuration file. A name the server does not know or a bad
	 * value is reported and skipped.
	 */
	public void loadConfigProperties() throws FileNotFoundException, IOException {
		ConfigFile file = new ConfigFile();
		file.load();
		Enumeration names = file.getAllPropertyNames();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			String value = file.getProperty(name);
			try {
				setProperty(name, value, false);
			} catch (Exception e) {
				System.err.println("Configuration property ignored: " + e.getMessage());
			}
		}
	}

	/**
	 * Changes a setting of the running server. A null value (unset) is taken
	 * when the server restarts, since the file was read over the defaults.
	 */
	public void updateProperty(String name, String value)
		throws UnrecognizedPropertyException, InvalidPropertyValueException,
		       NonUpdatablePropertyException {
		setProperty(name, value, true);
	}

	private void setProperty(String name, String value, boolean running)
		throws UnrecognizedPropertyException, InvalidPropertyValueException,
		       NonUpdatablePropertyException {
		String key = name.toUpperCase();
		Field f = (Field)fields.get(key);
		if (f == null)
			throw new UnrecognizedPropertyException("Property '" + name + "' is not recognized.");
		if (running && value == null)
			throw new NonUpdatablePropertyException("Property '" + name
				+ "' goes back to its default when the CIM server restarts.");
		Object v = toValue(f.getType(), value);
		if (v == null)
			throw new InvalidPropertyValueException("Value '" + value + "' is not valid for property '" + name + "'.");
		if (running && NON_UPDATABLE.indexOf(" " + key + " ") >= 0)
			throw new NonUpdatablePropertyException("Property '" + name
				+ "' cannot be changed while the CIM server runs; the new value takes effect after a restart.");
		try {
			f.set(null, v);
		} catch (IllegalAccessException e) {
		}
	}

	/** the value as the field's type, or null if it does not convert */
	private static Object toValue(Class type, String value) {
		try {
			if (type == String.class)
				return value;
			if (type == Integer.TYPE)
				return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))
			return Boolean.valueOf(value.trim());
		return null;
	}
}
