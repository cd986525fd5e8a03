package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and the command
 * is incorrectly formatted.
 */
public abstract class CommandFormatException  extends CommandException
{
    /**
     * @param message - the exception message
     */
    public CommandFormatException(String message)
    {
        // This class is abstract, so callers catch it, but only a subclass is ever thrown.
        super(message);
    }
}
