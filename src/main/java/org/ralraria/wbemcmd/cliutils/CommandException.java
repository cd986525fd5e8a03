package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when there's a problem with the command operation.
 */
public class CommandException extends Exception
{
    /**
     * @param message - the exception message
     */
    public CommandException(String message)
    {
        // The message is what getMessage() returns.
        super(message);
    }
}
