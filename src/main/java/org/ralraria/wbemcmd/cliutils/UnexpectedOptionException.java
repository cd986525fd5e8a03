package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and an
 * option is unexpected.
 */
public class UnexpectedOptionException extends CommandFormatException
{

    private static final String MESSAGE_UNEXPECTED_OPT1 = "option \"-";
    private static final String MESSAGE_UNEXPECTED_OPT2 =
        "\" was unexpected";

    /**
     * @param option the unexpected option
     */
    public UnexpectedOptionException(char option)
    {
        // For option 'q' the message reads: option "-q" was unexpected.
        super(MESSAGE_UNEXPECTED_OPT1 + String.valueOf(option) +
                    MESSAGE_UNEXPECTED_OPT2);
    }
}
