package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and an
 * option is specified with an invalid argument.
 */
public class InvalidOptionArgumentException extends CommandFormatException
{
    private static final String MESSAGE_INVALID_ARG1 = "argument \"";
    private static final String MESSAGE_INVALID_ARG2 =
        "\" is not valid for option \"-";
    private static final String MESSAGE_INVALID_ARG3 = "\"";

    /**
     * @param argument the argument specified for the option
     * @param option the option name
     */
    public InvalidOptionArgumentException(String argument, char option)
    {
        // For argument "abc" and option 'n' the message reads: argument "abc" is not valid for
        // option "-n".
        super(MESSAGE_INVALID_ARG1 + argument + MESSAGE_INVALID_ARG2 +
              option + MESSAGE_INVALID_ARG3);
    }
}
