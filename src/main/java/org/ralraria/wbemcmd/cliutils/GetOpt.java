package org.ralraria.wbemcmd.cliutils;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 *  GetOpt Java implementation
 *
 *  This class implements a Java version of POSIX getopt(), which
 *  provides for parsing of command line options commonly used
 *  in UNIX commands.
 *
 **/
public class GetOpt
{
   // Constants used for GetOpt
   public static final String GETOPT_ARGUMENT_DESIGNATOR = ":";
   /**
    * Chosen to differ from every printable option character, so callers can switch on the int that
    * getOpt returns without clashes.
    */
   public static final int GETOPT_NON_OPTION = 1;
   public static final char GETOPT_MISSING_ARG_VALUE = ':';
   public static final int  GETOPT_INVALID_OPTION = (int) '?';
   public static final int  GETOPT_NO_MORE_OPTIONS = -1;

   // Internal constants
   private static final String GETOPT_START_CHAR = "-";
   private static final char GETOPT_NULL_CHAR = '\0';
   private static final char GETOPT_CHAR_FOR_REQUIRED_ARGUMENT = ':';
   /**
    * Internal marker stored in argsTable for options without an argument; it is never returned to
    * callers.
    */
   private static final char GETOPT_CHAR_FOR_NO_ARGUMENT = '#';

   // Variables
   private String[] myArgs;
   private int index;
   private Hashtable argsTable;
   private char currentOption;
   private String currentArgument;

   /**
    *
    * Constructor for GetOpt. This is POSIX getopt() analogous.
    *
    * @param args
    *        The command line arguments provided by the Java main()
    *        entry point.
    *
    * @param argumentPattern
    *        A string which specifies the valid option characters.
    *        To designate an option taking an argument, follow the
    *        option character with a colon (":"):
    *
    *        - a:b will be used to designate that option 'a' takes an
    *              argument which may be in either a separate
    *              command-line argument or as part of a single argument
    *              as described below. Option 'b' will not be expected to
    *              have a corresponding argument.
    *
    **/
   public GetOpt(String[] args,
                 String argumentPattern)
   {
      // Kept by reference, but permuteArg replaces myArgs with a new array, so splitting bundled
      // options never changes the caller's array.
      myArgs = args;

      buildArgsTable(argumentPattern);

      // Initialize instance variables
      currentOption = GETOPT_NULL_CHAR;
      currentArgument = null;
      index = 0;
   }


    /**
     *
     * Extracts next option character. This is POSIX getopt() analogous.
     *
     * @return
     *         GETOPT_NO_MORE_OPTIONS when the command line has been
     *         fully processed.
     *
     *         GETOPT_NON_OPTION (1) for a command line argument that is
     *         not an option; the argument is available from getOptArg().
     *
     *         The option character as an integer value for a valid
     *         option.
     *
     *         GETOPT_INVALID_OPTION for an option character that is not
     *         in the argument pattern.
     *
     *         GETOPT_MISSING_ARG_VALUE (":") for an option whose
     *         required argument is missing.
     *
     */
    public int getOpt()
    {
       // Initialize instance variables
       currentOption = GETOPT_NULL_CHAR;
       // Cleared on every call so that getOptArg and getOptOpt describe only the latest result.
       currentArgument = null;

       // If there are no arguments there can be no options
       if (myArgs == null)
       {
	  return GETOPT_NO_MORE_OPTIONS;
       }

       // Exit if there are no more command line arguments
       if (index >= myArgs.length)
       {
          return GETOPT_NO_MORE_OPTIONS;
       }

       // Get the next command line argument
       String currentToken = myArgs[index++];

       // Handle non-option
       if (!currentToken.startsWith(GETOPT_START_CHAR)
            ||
           currentToken.length() <= 1)
       {
          // Covers plain words and a lone "-". A "--" token is not handled here and is looked up
          // as option '-'.
          currentArgument = currentToken;
          return GETOPT_NON_OPTION;
       }

       // Process option character. At this point we know that
       // currentToken is an option
       currentOption = currentToken.charAt(1);

       // Determine if the option is found in hashtable for arguments
       // An entry will be returned only if the command option is valid.
       Character hashValue =
         (Character)argsTable.get(new Character(currentOption));

       // Return the invalid option character
       if (hashValue == null)
       {
          // currentOption is already set, so getOptOpt reports the unknown character.
          return GETOPT_INVALID_OPTION;
       }

       // Handle options that don't take a required argument
       if (hashValue.charValue() == GETOPT_CHAR_FOR_NO_ARGUMENT)
       {
          // Bundled flags such as "-ab" are split into "-a" and "-b". The step-back makes
          // permuteArg work on the current slot, and the increment leaves index on "-b" for the
          // next call. Example: {"-ab","x"} becomes {"-a","-b","x"} with index 1.
          if (currentToken.length() > 2)
          {
             // Multiple options. Split into multiple arguments.
             permuteArg(--index, currentToken.length() - 2);
             index++;
          }
          return (int) currentOption;
       }

   // Handle option which takes a required argument
       if (hashValue.charValue() == GETOPT_CHAR_FOR_REQUIRED_ARGUMENT)
       {
          // Attached form: "-gfoo" yields argument "foo".
          if (currentToken.length() > 2)
          {
             // Argument for option was not separated by a space
             currentArgument = currentToken.substring(2,currentToken.length());
             return (int) currentOption;
          }

          // Argument for option was likely separated by a space.
          if (index == myArgs.length)
          {
             // Missing argument for option
             return (int)(GETOPT_MISSING_ARG_VALUE);
          }

          // Next word should be the argument for the option
          currentArgument = myArgs[index++];
          // The next word is taken even when it starts with '-', so "-g -l" gives option g the
          // argument "-l".
          return (int) currentOption;
       }


       // buildArgsTable stores only the two markers, so tables it builds never lead here.
       return GETOPT_NO_MORE_OPTIONS;
    }

    /**
     *
     * Method to get argument for options that have them.
     *
     * @return
     *        The argument which always will be a String. Therefore
     *        the argument must be converted into a Java int, long, float,
     *        or double when it represents an int, long, float, or
     *        double variable.
     *
     */
    public String getOptArg()
    {
        return currentArgument;
    }

    /**
     *
     * If an invalid option character was read, this method can be
     * called to determine its value.
     *
     * @return
     *   The character value corresponding to the invalid option
     *   character.
     *
     */
    public char getOptOpt()
    {
        // Holds the offending character after GETOPT_INVALID_OPTION or GETOPT_MISSING_ARG_VALUE.
        // After a non-option it is '\0'.
        return currentOption;
    }


  // *****************
  //  Private methods
  // *****************

    // Parses the argument pattern string (provided on calls to
    // the GetOpt constructor) to build arguments hashtable
    private void buildArgsTable(String argumentPattern)
    {
       // Create hashtable used for parsing a set of command
       // line arguments.
       argsTable = new Hashtable();

       // Parse argument pattern to determine which characters
       // are valid options, and whether they require arguments.
       // Use a StringTokenizer to split the argument pattern string
       // at the argument designators, returning the designators too.
       StringTokenizer st =
          new StringTokenizer(argumentPattern,
                              GETOPT_ARGUMENT_DESIGNATOR,true);
       // Example: "a:bc" is split into the tokens "a", ":" and "bc". This gives 'a' a required
       // argument and makes 'b' and 'c' flags. An empty pattern leaves the table empty, so every
       // option is then invalid.
       String token = null;
       int i = 0;
       while (st.hasMoreTokens())
       {
          token = st.nextToken();

          // Put all preceeding characters in the hash table
          // with no arguments
          int tokenLength = token.length();
          int lastIndex = tokenLength - 1;
          for (i = 0 ; i < lastIndex ; i++)
          {
             argsTable.put(new Character(token.charAt(i)),
                           new Character(GETOPT_CHAR_FOR_NO_ARGUMENT));
          }

          // Put the last character in the hash table based
          // on whether or not it takes an argument
          if (st.hasMoreTokens())
          {
             // A token followed by a designator marks only its last character as taking an
             // argument. The designator token is then skipped.
             argsTable.put(new Character(token.charAt(lastIndex)),
                           new Character(GETOPT_CHAR_FOR_REQUIRED_ARGUMENT));
             // Throw it away
             token = st.nextToken();
          }
          else
          {
             // The final token has no designator after it, so all of its characters are flags.
             argsTable.put(new Character(token.charAt(lastIndex)),
                           new Character(GETOPT_CHAR_FOR_NO_ARGUMENT));
          }
       }
    }

    // Splits the current argument into separate arguments,
    // one for each of the options it contains
    private void permuteArg(int currentArgIndex, int numArgsToInsert)
    {
      String[] newArgs = null;

      // The array grows by one slot per extra option character. Example: "-abc" at index 0 with 2
      // extra slots gives "-a", "-b", "-c".
      newArgs = new String[myArgs.length + numArgsToInsert];

      // Copy arguments preceeding the one to be split
      if (currentArgIndex > 0)
      {
          System.arraycopy(myArgs,0,newArgs,0,currentArgIndex);
      }

      // place first option in current location
      newArgs[currentArgIndex]  =
            myArgs[currentArgIndex].substring(0,2);

      // place each remaining option character in its own argument
      for (int i = 1 ; i <= numArgsToInsert ; i++)
      {
          // Slot i receives the character at position i+1 of the bundled token, prefixed with "-".
          newArgs[currentArgIndex + i] =
              new StringBuffer().append(GETOPT_START_CHAR).append(
                    myArgs[currentArgIndex].substring(i + 1 , i + 2)).toString();
      }

      // Copy arguments following the one which was split
      if (myArgs.length > currentArgIndex + 1)
      {
          // The arguments that follow are shifted right by numArgsToInsert so that their order is
          // kept.
          System.arraycopy(myArgs,
                           currentArgIndex +  1,
                           newArgs,
                           currentArgIndex + numArgsToInsert + 1,
                           myArgs.length - (currentArgIndex +  1));
      }

      myArgs = newArgs;

   }

}
