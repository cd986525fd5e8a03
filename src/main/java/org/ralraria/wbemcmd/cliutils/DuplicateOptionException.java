package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and a duplicate
 * option is specified on the command line.
 */
public class DuplicateOptionException extends CommandFormatException
{

    private static final String MESSAGE_DUPLICATE_OPTION1 =
        "duplicate \"-";
    private static final String MESSAGE_DUPLICATE_OPTION2 =
        "\" option";

    /**
     * @param option the option that was on MORE than one time
     */
    public DuplicateOptionException(char option)
    {
        // For option 'v' the message reads: duplicate "-v" option.
        super(MESSAGE_DUPLICATE_OPTION1 + String.valueOf(option) +
            MESSAGE_DUPLICATE_OPTION2);
    }
}
