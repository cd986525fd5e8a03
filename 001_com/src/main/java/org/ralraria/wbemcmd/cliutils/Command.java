package org.ralraria.wbemcmd.cliutils;

import java.io.PrintWriter;

/**
 *
 * This class is the base class for a standalone application command
 * (which may be a WBEM supported sub command).
 *
**/
public abstract class Command
{
    private String usage;

    // Constants used for GetOpt
    protected static final String GETOPT_OPTION_RETURN_IN_ORDER = "-";
    /**
     * Put right after the leading "-" of an option string; GetOpt turns that pair into an entry
     * for '-' that takes an argument.
     */
    protected static final char GETOPT_RETURN_CHAR_FOR_NON_OPTION = ':';
    protected static final String GETOPT_ARGUMENT_DESIGNATOR = ":";
    protected static final String GETOPT_OPTIONAL_ARGUMENT_DESIGNATOR = "::";
    protected static final int GETOPT_NON_OPTION = 1;
    protected static final char GETOPT_MISSING_ARG_VALUE = ':';
    protected static final int GETOPT_INVALID_OPTION = (int) '?';

    // Constants used for return codes
    protected static final int RC_SUCCESS = 0;
    protected static final int RC_ERROR = 1;

    /**
     * Holds the text getUsage returns; it stays null until a subclass sets it.
     */
    protected void setUsage (String usage)
    {
	this.usage = usage;
    }

    public String getUsage()
    {
        return usage;
    }

    /**
     * Must run before execute, which relies on the state this method parses.
     */
    public abstract void setCommand(String[] args)
	throws CommandFormatException;

    public abstract int execute (PrintWriter cliOutWriter,
			PrintWriter cliErrWriter );

 }
