package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and an
 * argument is unexpected.
 */
public class UnexpectedArgumentException extends CommandFormatException
{
    private static final String MESSAGE_UNEXPECTED_ARG1 = "argument \"";
    private static final String MESSAGE_UNEXPECTED_ARG2 = "\" was unexpected";

    /**
     * @param argument the unexpected argument value
     */
    public UnexpectedArgumentException(String argument)
    {
        // A null argument appears as the text "null" in the message.
        super(MESSAGE_UNEXPECTED_ARG1 + argument + MESSAGE_UNEXPECTED_ARG2);
    }
}
