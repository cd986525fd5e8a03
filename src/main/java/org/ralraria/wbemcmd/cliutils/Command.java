package org.ralraria.wbemcmd.cliutils;

import java.io.PrintWriter;

/**
 * Represents a command that can be executed via the wbem command.
 */
public abstract class Command
{
    /**
     * The usage string is a simple text string describing the command format.
     * The implementor of the Command class is responsible for setting the
     * usage string.
     */
    private String usage;

    /**
     * A leading "-" in a getopt option string returns non-option arguments in command-line order,
     * each reported with code GETOPT_NON_OPTION.
     */
    protected static final String GETOPT_OPTION_RETURN_IN_ORDER =
        "-";
    protected static final char GETOPT_RETURN_CHAR_FOR_NON_OPTION =
        ':';
    protected static final String GETOPT_ARGUMENT_DESIGNATOR =
        ":";
    /**
     * In the option string "::" after a letter marks an optional argument, while ":" marks a
     * required one.
     */
    protected static final String GETOPT_OPTIONAL_ARGUMENT_DESIGNATOR =
        "::";
    protected static final int GETOPT_NON_OPTION = 1;
    protected static final char GETOPT_MISSING_ARG_VALUE = ':';
    /**
     * 63 is the character code of '?', which getopt returns for an unknown option.
     */
    protected static final int GETOPT_INVALID_OPTION = (int) '?';
    protected static final int RC_SUCCESS = 0;
    protected static final int RC_ERROR = 1;

    /**
     * Executes the requested command.
     *
     * @param infoStream the printstream used for information text
     * @param errorStream - the printstream used for error text
     *
     * @return the return code of the command
     */
    public abstract int execute(PrintWriter infoStream,
                            PrintWriter errorStream);

    /**
     * Returns the usage string for this command.
     * @return the usage string.
     */
    public String getUsage()
    {
        // Stays null until the subclass calls setUsage.
        return usage;
    }

    /**
     * Sets the command line arguments. This method will parse the members
     * of the command and update option and argument lists.
     *
     * @param args - an array of the command line arguments for this command
     * @throws CommandFormatException - if there is an error in the
     *  format of the command arguments
     */
    public abstract void setCommand(String[] args) throws
        CommandFormatException;

    /**
     * Sets the usage string for this command. This method is protected,
     * so it can only be called by objects implementing Command.
     *
     * @param usage - the usage string
     */
    protected void setUsage(String usage)
    {
        this.usage = usage;
    }

}
