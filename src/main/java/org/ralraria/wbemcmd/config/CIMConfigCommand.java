package org.ralraria.wbemcmd.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.ralraria.wbemcmd.cimom.ConfigManagerIfc;
import org.ralraria.wbemcmd.cimom.InvalidPropertyValueException;
import org.ralraria.wbemcmd.cimom.NonUpdatablePropertyException;
import org.ralraria.wbemcmd.cimom.UnrecognizedPropertyException;
import org.ralraria.wbemcmd.cliutils.Command;
import org.ralraria.wbemcmd.cliutils.CommandException;
import org.ralraria.wbemcmd.cliutils.CommandFormatException;
import org.ralraria.wbemcmd.cliutils.GetOpt;
import org.ralraria.wbemcmd.cliutils.InvalidOptionArgumentException;
import org.ralraria.wbemcmd.cliutils.InvalidOptionException;
import org.ralraria.wbemcmd.cliutils.MissingOptionArgumentException;
import org.ralraria.wbemcmd.cliutils.UnexpectedArgumentException;
import org.ralraria.wbemcmd.cliutils.UnexpectedOptionException;

/**
 *
 * The CIMConfigCommand class is a command line entry point for a stand alone
 * application to manipulate CIM configuration properties.
 *
 **/
public class CIMConfigCommand
    extends Command
{
    // Command
    private static final String COMMAND_NAME = "cimconfig";

    // Options
    private static final char OPTION_GET = 'g';
    /**
     * These characters also build GETOPT_OPTSTRING, which comes out as "-:g:s:u:l". GetOpt then
     * gives '-', 'g', 's' and 'u' an argument and treats 'l' as a flag. The switch cases in
     * setCommand must match these characters.
     */
    private static final char OPTION_SET = 's';
    private static final char OPTION_UNSET = 'u';
    private static final char OPTION_LIST = 'l';

    // Usage message
    private static final String USAGE =
      (
       new StringBuffer("usage: ")
       .append(COMMAND_NAME).append(" -")
       .append(OPTION_GET).append(" name\n")
       .append("       ").append(COMMAND_NAME).append(" -")
       .append(OPTION_SET)
       .append(" name=value\n")
       .append("       ").append(COMMAND_NAME).append(" -")
       .append(OPTION_UNSET)
       .append(" name\n")
       .append("       ").append(COMMAND_NAME).append(" [ -")
       .append(OPTION_LIST)
       .append(" ]")
       .toString()
      );

    // GetOpt parsing directives
    private static final String GETOPT_OPTSTRING =
      new StringBuffer()
      .append(GETOPT_OPTION_RETURN_IN_ORDER)
      .append(GETOPT_RETURN_CHAR_FOR_NON_OPTION)
      .append(OPTION_GET).append(GETOPT_ARGUMENT_DESIGNATOR)
      .append(OPTION_SET).append(GETOPT_ARGUMENT_DESIGNATOR)
      .append(OPTION_UNSET).append(GETOPT_ARGUMENT_DESIGNATOR)
      .append(OPTION_LIST).toString();

    // Operation command types
    protected static final int OPERATION_TYPE_UNINITIALIZED = 0;
    /**
     * 0 means no command line has been parsed yet, and execute refuses to run in that state.
     */
    protected static final int OPERATION_TYPE_GET = 1;
    protected static final int OPERATION_TYPE_SET = 2;
    protected static final int OPERATION_TYPE_UNSET = 3;
    protected static final int OPERATION_TYPE_LIST = 4;

    // Instance variables
    private int operationType;
    private String propertyName;
    private String propertyValue;

    /**
     * CIM configuration command constructor.
     *
     */
    public CIMConfigCommand ()
    {
	setUsage(USAGE);
    }

    /**
     * Method to initialize and set command parameters.
     *
     * @param args
     *        command options/arguments in argc/argv format
     *
     * @return
     *        none
     */
    public void setCommand(String[] args)
	throws CommandFormatException
    {
	// Reset so that a second setCommand on the same object does not inherit values from an earlier
	// parse.
	operationType = OPERATION_TYPE_UNINITIALIZED;
	propertyName = null;
	propertyValue = null;

	// Parse the command line
	GetOpt getOptParser = new GetOpt(args, GETOPT_OPTSTRING);
	int getOptReturnValue;
	while ((getOptReturnValue = getOptParser.getOpt())
	       != GetOpt.GETOPT_NO_MORE_OPTIONS)
	{
	    // The error codes 1, ':' and '?' share this switch with the option characters, so no
	    // option may use those values.
	    switch (getOptReturnValue)
	    {
		/* Error cases */
		case GetOpt.GETOPT_NON_OPTION:
		{
		    // Stray words are rejected, since every operation takes its value through an option.
		    String ArgStr = getOptParser.getOptArg();
		    throw new UnexpectedArgumentException(ArgStr);
		}
		case GetOpt.GETOPT_MISSING_ARG_VALUE:
		{
		    char opt = getOptParser.getOptOpt();
		    throw new MissingOptionArgumentException(opt);
		}
		case GetOpt.GETOPT_INVALID_OPTION:
		{
		    char opt = getOptParser.getOptOpt();
		    throw new InvalidOptionException(opt);
		}

		/* Operation arguments */
		case OPTION_GET:
                {
                    // Only one operation is allowed per command line. For example, "-g a -l" fails
                    // on the -l.
                    if (OPERATION_TYPE_UNINITIALIZED != operationType)
                    {
                        throw new UnexpectedOptionException(OPTION_GET);
                    }
                    operationType = OPERATION_TYPE_GET;
                    String getName = getOptParser.getOptArg();
                    // A name containing '=' is rejected, so "-g a=b" cannot pass as a set request.
                    if (getName.indexOf("=") >= 0)
                    {
                        throw new InvalidOptionArgumentException(getName,
                                                                 OPTION_GET);
                    }
                    propertyName = getName;
                    break;
                }
		case OPTION_SET:
		{
		    if (OPERATION_TYPE_UNINITIALIZED != operationType)
		    {
			throw new UnexpectedOptionException(OPTION_SET);
		    }
		    operationType = OPERATION_TYPE_SET;
		    String setPair = getOptParser.getOptArg();
		    // The split happens at the first '='. "a=b=c" gives name "a" and value "b=c", "=x"
		    // gives an empty name, and "a=" gives an empty value.
		    int index = setPair.indexOf("=");
		    // There must be a property and a value
		    if (index < 0)
		    {
			throw new InvalidOptionArgumentException(setPair,
								 OPTION_SET);
		    }
		    propertyName = setPair.substring(0, index);
		    propertyValue = setPair.substring(index + 1);
		    break;
		}
		case OPTION_UNSET:
                {
                    if (OPERATION_TYPE_UNINITIALIZED != operationType)
                    {
                        throw new UnexpectedOptionException(OPTION_UNSET);
                    }
                    operationType = OPERATION_TYPE_UNSET;
                    String unsetName = getOptParser.getOptArg();
                    if (unsetName.indexOf("=") >= 0)
                    {
                        throw new InvalidOptionArgumentException(unsetName,
                                                                 OPTION_UNSET);
                    }
                    propertyName = unsetName;
                    break;
                }
		case OPTION_LIST:
                {
                    if (OPERATION_TYPE_UNINITIALIZED != operationType)
                    {
                        throw new UnexpectedOptionException(OPTION_LIST);
                    }
                    operationType = OPERATION_TYPE_LIST;
                    break;
                }
		// Any other return value is ignored, including '-' from a "--" token, which also consumes
		// the following word.
		default:
                    break;
	    }
	}

	// Listing is the default operation
	if (OPERATION_TYPE_UNINITIALIZED == operationType)
	{
	    // With no options at all, the command lists the properties.
	    operationType = OPERATION_TYPE_LIST;
	}
    }

    /**
     *
     * This private utility method acts as a CIM client calling into
     * the CIM Server via RMI to update the value of a CIM property
     * without requiring a server restart. If it is unable to do so
     * an appropriate error message will be sent to the error writer.
     *
     * Use of RMI requires that the org.ralraria.wbemcmd.cimom.*Ifc classes
     * and interfaces are available in the CLASSPATH.
     *
     * @param configPropertyName
     *          The name of the CIM Server configuration property.
     *
     * @param configPropertyValue
     *          The new value of the CIM Server configuration property,
     *          or null to remove it.
     *
     * @return
     *        none
     */
    private void updatePropertyInCIMServer(PrintWriter cliOutWriter,
                                           PrintWriter cliErrWriter,
                                           String configPropertyName,
                                           String configPropertyValue,
                                           ConfigFile configFile)
        throws UnrecognizedPropertyException,
                     InvalidPropertyValueException
    {
        ConfigManagerIfc cimManager = null;
        String serverName = null;
        String bindingURL = null;

        // Try to get a references to the ConfigManagerIfc server

        // Determine the CIM Server side internal RMI registry port
        //   1) Read from properties file
        //   2) Hardcoded default value

        // Determine the ConfigManagerIfc name used for binding it
        // with the RMI registry
        //   1) Read from properties file
        //   2) Hardcoded default value

        // Try to bind to the remote object via RMI
        try
        {
            // Determine the local host name
            try
            {
                // The registry is always looked up on the local host, so this works only with a
                // server on the same machine.
                serverName =
                    InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e)
            {
                cliErrWriter.println("Unable to connect to the CIM server: "
                                     + "Could not determine the server hostname.");
                cliErrWriter.println("Changes will not take effect until the CIM server is restarted.");
                // Connection failures only print a message and return normally, so the caller
                // still writes the file and the change applies after a restart.
                return;
            }
	    String rmiPort = configFile.getProperty("INTERNAL_RMI_PORT");
	    if (rmiPort == null)
	    {
		// The port comes from the file and falls back to 49151. The same pattern applies to the
		// binding name below.
		rmiPort = "49151";
	    }
            String configManagerName =
		configFile.getProperty("RMISERVER_CONFIG");
            if (configManagerName == null)
            {
                configManagerName = "ConfigManager";
            }
            bindingURL="rmi://"+serverName+":"+rmiPort+"/"+configManagerName;
            cimManager  = (ConfigManagerIfc) Naming.lookup(bindingURL);
        }
        catch (AccessException e)
        {
            cliErrWriter.println("Unable to connect to the CIM server: "
                             + "Access Exception.");
            cliErrWriter.println("Changes will not take effect until the "
                             + "CIM server is restarted.");
            return;
        }
        catch (RemoteException e)
        {
            cliErrWriter.println("Unable to connect to the CIM server.");
            cliErrWriter.println("Changes will not take effect "
                                 + "until the CIM server is restarted.");
            return;
        }
        catch (MalformedURLException e)
        {
            cliErrWriter.println("Unable to connect to the CIM server: "
                             + "Internal Error.");
            cliErrWriter.println("Changes will not take effect until "
                                 + "the CIM server is restarted.");
            return;
        }
        catch (NotBoundException e)
        {
            cliErrWriter.println("Unable to connect to the CIM server.");
            cliErrWriter.println("Changes will not take effect "
                                 + "until the CIM server is restarted.");
            return;
        }

        // Lookup has succeeded. Pass the property change to the server.
	try
	{
	    // A null value asks the server to remove the property.
	    cimManager.updateProperty(configPropertyName, configPropertyValue);
	}
        catch (RemoteException e)
	{
	    // Server Issues.
	    cliErrWriter.println("Unable to connect to the CIM Server.");
            cliErrWriter.println("Changes will not take effect until the "
				 + "CIM server is restarted.");
	}
        catch (UnrecognizedPropertyException e)
        {
            // If caller was remove continue to try to remove it from config file.
            if (configPropertyValue != null) {
                // This is fatal only for a set. For an unset, control falls through so the entry
                // can still be removed from the file.
                cliErrWriter.println(e.getMessage());
                throw e;
            }
                
        }
        catch (InvalidPropertyValueException e)
        {
            // Rethrown so that execute returns an error without writing the file.
            cliErrWriter.println(e.getMessage());
            throw e;
        }        
        catch (NonUpdatablePropertyException e)
	{
            // Reported but not thrown, so the file is still updated and the value takes effect
            // after a restart.
            cliErrWriter.println(e.getMessage());
	}        
    }

    /**
     * execute implements the command functionality
     *
     * Execute a CIM client operation
     *
     * @param cliOutWriter
     *        writer for normal output
     *
     * @param cliErrWriter
     *        writer for error output
     *
     * @return int
     *        Operation return code (0=success, else failure)
     *
     */
    public int execute (PrintWriter cliOutWriter,
			PrintWriter cliErrWriter )
    {
	ConfigFile configFile = null;

	// Guards against execute being called without a successful setCommand.
	if (OPERATION_TYPE_UNINITIALIZED == operationType)
	{
	    return RC_ERROR;
	}

	// Load the configuration file
	configFile = new ConfigFile();

	try
        {
            // A missing file is only a warning. The command continues with no properties, and a
            // later save creates the file.
            configFile.load();
        }
        catch (FileNotFoundException e)
        {
            // This is not an error, it simply means that the cim
            // configuration file has not been created yet.
            cliErrWriter.println(
                "Warning: The CIM configuration file does not exist.");
        }
	catch (IOException e)
        {
            cliErrWriter.println("Failed to read the CIM configuration "
                                 + "file: " + e.getMessage());
           return RC_ERROR;
        }

	String configPropertyValue = null;
	switch (operationType)
	{
	    case OPERATION_TYPE_GET:
	    {
		// The lookup is case-insensitive because ConfigFile upper-cases names.
		configPropertyValue =
		    configFile.getProperty(propertyName);
		if (configPropertyValue == null)
		{
		    cliErrWriter.println("Property '" + propertyName +
					 "' is not set.");
		}
		else
		{
		    cliOutWriter.println(configPropertyValue);
		}
		// Success is returned even when the property is unset; only the message differs.
		return RC_SUCCESS;
	    }
	    case OPERATION_TYPE_SET:
	    {
                try {
                    // The server is asked first. If it rejects the name or value, the file is left
                    // unchanged.
                    updatePropertyInCIMServer(cliOutWriter, cliErrWriter,
                                                  propertyName,
                                                  propertyValue, configFile);
                } catch (UnrecognizedPropertyException e) {
                        return RC_ERROR;
                } catch (InvalidPropertyValueException e) {
                    return RC_ERROR;
                }
                
                // The name is stored in upper case.
                configFile.setProperty(propertyName, propertyValue);
		try
                {
                    configFile.save();
                }
                catch (IOException e)
                {
                    cliErrWriter.println("Failed to write properties to "
                                         + "file: " + e.getMessage());
                    return RC_ERROR;
                }
		cliOutWriter.println(
		    "Property '" + propertyName + "' updated in configuration file.");
		break;
	    }
	    case OPERATION_TYPE_UNSET:
	    {
                try {
                    updatePropertyInCIMServer(cliOutWriter, cliErrWriter,
                                              propertyName,
                                              null, configFile);
                } catch (UnrecognizedPropertyException e) {
                } catch (InvalidPropertyValueException e) {
                    return RC_ERROR;
                }
                
		// If the property was absent from the file, nothing is saved or printed and the result is
		// still success.
		String prevValue = configFile.removeProperty(propertyName);
		if (prevValue != null)
		{
		    try
	   	    {
			configFile.save();
	    	    }
	    	    catch (IOException e)
	    	    {
                        cliErrWriter.println("Failed to write properties "
						+ "to file: " + e.getMessage());
			return RC_ERROR;
	    	    }
		    cliOutWriter.println(
			"Property '" + propertyName +
			"' removed from configuration file.");
		}
		break;
	    }
	    case OPERATION_TYPE_LIST:
	    {
		 configFile.listProperties(cliOutWriter);
		 return RC_SUCCESS;
	    }
	}

	return RC_SUCCESS;
    }

    /**
     *
     * Main entry point to the stand alone command mode
     * configuration command.
     *
     * @param  args
     *         Arguments in the Java String array form
     *
     *         usage: cimconfig -g name
     *
     *         or: cimconfig -s name=value
     *
     *         or: cimconfig -u name
     *
     *         or: cimconfig [-l]
     *
     *                -g name  get the value of a property
     *                -l       list all properties (default)
     *                -s name=value set a property name to a value
     *                -u name unset a property name
     *
     * @return void
     *
    **/
    public static void main(String[] args)
    {
	// Both writers below use autoflush, so output is written before System.exit ends the process.
	int returnCode = RC_SUCCESS;

	// Create out and err print writers
	PrintWriter cliOutWriter = new PrintWriter(System.out, true);
	PrintWriter cliErrWriter = new PrintWriter(System.err, true);

	// Create CIM command class instance
	CIMConfigCommand cimCommand = new CIMConfigCommand();

	// Set command line arguments in command object
	try
	{
	    cimCommand.setCommand(args);
	}
	catch(CommandException e)
	{
	    cliErrWriter.println(
		new StringBuffer().append(COMMAND_NAME)
                            .append(": ")
			    .append(e.getMessage()).toString());
	    cliErrWriter.println(cimCommand.getUsage());
	    // Parse errors exit with RC_ERROR after printing the message and the usage text.
	    System.exit(RC_ERROR);
	}

	// Execute the command
	returnCode =
	    cimCommand.execute(cliOutWriter, cliErrWriter);
	System.exit(returnCode);
    }
}
