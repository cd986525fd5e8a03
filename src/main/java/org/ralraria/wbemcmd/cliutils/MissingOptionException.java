package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and a required
 * option is missing.
 */
public class MissingOptionException extends CommandFormatException
{
    private static final String MESSAGE_MISSING_OPTION1 = "the \"-";
    private static final String MESSAGE_MISSING_OPTION2 =
        "\" option is required";

    /**
     * @param option the required option
     */
    public MissingOptionException(char option)
    {
        // For option 'c' the message reads: the "-c" option is required.
        super(MESSAGE_MISSING_OPTION1 + String.valueOf(option) +
                    MESSAGE_MISSING_OPTION2);
    }
}
