package org.ralraria.wbemcmd.cliutils;

/**
 * Exception thrown when command is set for a command and an
 * argument value is missing for the option.
 */
public class MissingOptionArgumentException extends CommandFormatException
{
    private static final String MESSAGE_MISSING_OPTARG1 =
        "missing argument value for \"-";
    private static final String MESSAGE_MISSING_OPTARG2 = "\" option";

    /**
     * @param optionWithoutOptArg the single character option that was missing
     *  its argument
     */
    public MissingOptionArgumentException(char optionWithoutOptArg)
    {
        // For option 'f' the message reads: missing argument value for "-f" option.
        super(MESSAGE_MISSING_OPTARG1 + String.valueOf(optionWithoutOptArg) +
            MESSAGE_MISSING_OPTARG2);
    }
}
