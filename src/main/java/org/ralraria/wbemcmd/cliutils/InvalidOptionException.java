package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and an
 * option is not valid for the command.
 */
public class InvalidOptionException extends CommandFormatException
{
    private static final String MESSAGE_INVALID_OPTION1 = "option \"-";
    private static final String MESSAGE_INVALID_OPTION2 =
        "\" is not valid for this command";

    /**
     * @param option the invalid option
     */
    public InvalidOptionException(char option)
    {
        // For option 'x' the message reads: option "-x" is not valid for this command.
        super(MESSAGE_INVALID_OPTION1 + String.valueOf(option) +
                    MESSAGE_INVALID_OPTION2);
    }
}
