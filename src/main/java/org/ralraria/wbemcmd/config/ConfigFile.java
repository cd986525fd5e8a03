package org.ralraria.wbemcmd.config;

import com.alderia.cimProvider.PromiseProviderLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 *
 *  The ConfigFile class is responsible for managing access to a
 *  properties file or other external configuration data source.
 *
 **/
public class ConfigFile
{
    // Class constants
    private static final String DEFAULT_CONFIG_FILE_NAME = "cim.properties";
    private static final String PROPERTY_FILE_HEADER =
	"------ CIM Configuration Properties ------";

    // Configuration file location and contents
    private String configFilePath = null;
    /**
     * Names are stored in upper case, by setProperty and by load alike, so getProperty and
     * removeProperty find them in any case.
     */
    private Properties configProperties = null;

    /**
     * ConfigFile constructor (Uses the file specified in the org.ralraria.wbem.cimom.properties system property.
     */
    public ConfigFile()
    {
	this(null);
    }

    /**
     * ConfigFile constructor.  Takes the path of the file to use as the config file.  If null, the
     * org.ralraria.wbem.cimom.properties system property is used, or else the default file name.
     */
    public ConfigFile(String filePath)
    {
	// Set the config file location
	if (filePath == null)
	{
	    configFilePath =
		System.getProperty("org.ralraria.wbem.cimom.properties");

	    if (configFilePath == null)
	    {
		configFilePath = DEFAULT_CONFIG_FILE_NAME;
	    }
	}
	else
	{
	    configFilePath = filePath;
	}

	// Setup internal data structures
	configProperties = new Properties();
    }

 
    /**
     *
     * Loads the config file contents. If the specified file is not found,
     * a FileNotFoundException is thrown. Additional problems with reading
     * the file result in an IOException being thrown.
     *
     * @param none
     *
     * @return none
     */
    public void load()
        throws FileNotFoundException, IOException
    {
	FileInputStream propertiesInputStream = null;
	try
	{
	    // A relative path is resolved against the process's working directory.
	    propertiesInputStream = new FileInputStream(configFilePath);
	    // Entries are merged into the existing table, and a key already present is overwritten.
	    Properties loaded = new Properties();
	    loaded.load(propertiesInputStream);
	    for (Enumeration e = loaded.keys(); e.hasMoreElements(); )
	    {
		String name = (String) e.nextElement();
		setProperty(name, loaded.getProperty(name));
	    }
	}
	catch (FileNotFoundException e)
	{
            PromiseProviderLog.log("ConfigFile="+e);
	    throw e;
	}
	catch (IOException e)
	{
            PromiseProviderLog.log("ConfigFile="+e);
	    throw e;
	}
	finally
	{
	    if (propertiesInputStream != null)
	    {
		propertiesInputStream.close();
	    }
	}
    }

    /**
     * Gets the value of a property
     *
     * @param propertyName the property name
     *
     * @return the value of the specified property
     */
    public String getProperty(String propertyName)
    {
	// A null name throws NullPointerException from toUpperCase.
	return configProperties.getProperty(propertyName.toUpperCase());
    }

    /**
     *
     * Sets a property.  Property names are not case sensitive.  To make
     * this work with properties objects, property names are changed
     * to upper case before storing them.
     *
     * @param  propertyName the property name
     * @param  propertyValue the property value
     *
     * @return String the previous value set for 'propertyName'
     */
    public String setProperty(String propertyName, String propertyValue)
    {
	// Properties rejects a null value with NullPointerException.
	return (String) configProperties.setProperty(
	    propertyName.toUpperCase(), propertyValue);
    }

    /**
     *
     * Lists properties to a PrintWriter
     *
     */
    public void listProperties(PrintWriter cliOutWriter)
    {
	// Properties.list shortens values longer than 40 characters, so a listing is not an exact copy
	// of the file.
	configProperties.list(cliOutWriter);
    }

    /**
     *
     * Lists properties to a PrintStream
     *
     */
    public void listProperties(PrintStream cliOut)
    {
	configProperties.list(cliOut);
    }

    /**
     *
     * Remove a property
     *
     * @param propertyName the property name
     *
     * @return String the previous value set for 'propertyName'
     */
    public String removeProperty(String propertyName)
    {
	return (String)
	    configProperties.remove(propertyName.toUpperCase());
    }

    /**
     *
     * Get an enumeration of property names
     *
     * @param none
     *
     * @return Enumeration value containing all property names
     */
    public Enumeration getAllPropertyNames()
    {
	return configProperties.keys();
    }

    /**
     *
     * Save config file.  The configFilePath field contains the file name.
     *
     * @param  none
     *
     * @return none
     */
    public void save()
        throws IOException
    {
        FileOutputStream propertiesOutputStream = null;
	try
	{
	    // Opening the file truncates it. Comments and key order from the old file are not kept,
	    // and store writes the header plus a timestamp line.
	    propertiesOutputStream = new FileOutputStream(configFilePath);
	    configProperties.store(propertiesOutputStream,
				   PROPERTY_FILE_HEADER);
	}
	catch (IOException e)
        {
            PromiseProviderLog.log("ConfigFile="+e);
            throw e;
        }
	catch (ClassCastException e)
        {
	     // Logged only; the caller sees a normal return.
	     PromiseProviderLog.log("Internal error:  non-String property encountered.");
            return;
        }
	finally
	{
	    if (propertiesOutputStream != null)
	    {
	        propertiesOutputStream.close();
	    }
	}
    }
}
