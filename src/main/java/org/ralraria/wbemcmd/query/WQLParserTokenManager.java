/*
 * Classifies one WQL token string as a Token holding a type code from WQLParserConstants and a
 * normalised image. The constructor and setLevel fill a table that maps upper-case reserved words
 * and operator symbols to their codes, and only some levels get the data-changing words. checkExp
 * then tests the string in a fixed order: empty, reserved word, double-quoted string, signed or
 * decimal number, b'...' binary literal, h'...' hex literal, and finally identifier. Binary and
 * hex literals become decimal text through the private converters, which throw ParseException on a
 * bad digit.
 */
package org.ralraria.wbemcmd.query;

import java.util.Hashtable;

/**
 *  Parser Token Manager.
 */
public class WQLParserTokenManager implements WQLParserConstants
{
  private static final char PLUS  = '+';
  private static final char MINUS = '-';
  private static final char PERIOD = '.';

  
  /**
   * Current level; buildTokenSet uses it to decide whether the INSERT/UPDATE/DELETE group of words
   * is recognised.
   */
  private int            iLevel  = 0;
  /**
   * Keys are upper-case words or symbols and values are Integer type codes; checkExp upper-cases
   * its input before lookup, so matching ignores case.
   */
  private Hashtable      htToken = null;

  /**
   *  Constructor.
   *
   */
  public WQLParserTokenManager(int levelType) 
  { 
    System.err.println("WQLParserTokenManager("+levelType+") reached...");    
    this.iLevel  = levelType;
    this.htToken = new Hashtable();

    buildTokenSet(this.iLevel);
  }

  /**
   * set Level.
   */
  public void setLevel(int levelType) 
  { 
    this.iLevel = levelType;
    // Cleared before rebuilding so that words valid only at the old level are dropped; moving from
    // level 2 to level 1 removes INSERT, for example.
    htToken.clear();
    buildTokenSet(iLevel);
  }
 
  /**
   * get Level.
   */
  public int getLevel() 
  { 
    return this.iLevel ;
  }

  private void buildTokenSet(int levelType) 
  { 
    System.err.println("buildTokenSet("+levelType+") reached...");    
    htToken.put("SELECT", new Integer(SELECT));
    htToken.put("FROM",   new Integer(FROM));
    htToken.put("WHERE",  new Integer(WHERE));
    htToken.put("OR",     new Integer(OR));
    htToken.put("AND",    new Integer(AND));
    htToken.put("NOT",    new Integer(NOT));
    htToken.put("IS",     new Integer(IS));
    htToken.put("NULL",   new Integer(NULL));
    htToken.put("*",      new Integer(ALL));
    htToken.put("<",      new Integer(LT));
    htToken.put(">",      new Integer(GT));
    htToken.put("=",      new Integer(EQ));
    htToken.put("<>",     new Integer(NE));
    htToken.put("<=",     new Integer(LE));
    htToken.put(">=",     new Integer(GE));
    htToken.put("TRUE",   new Integer(TRUE));
    htToken.put("FALSE",  new Integer(FALSE));
    htToken.put("UNKNOWN",new Integer(UNKNOWN));
    htToken.put("__CLASS",new Integer(CLASS));
    htToken.put("__SUPERCLASS",new Integer(SUPERCLASS));
    htToken.put("AS",     new Integer(AS));
    htToken.put("(",      new Integer(LPAREN));
    htToken.put(")",      new Integer(RPAREN));

    // Level 0 and every level above 1 add the data-changing words; level 1 and negative levels get
    // only the query words above.
    if(levelType > 1 || levelType == 0)
    {
        htToken.put("INSERT", new Integer(INSERT));
        htToken.put("INTO",   new Integer(INTO));
        htToken.put("VALUES", new Integer(VALUES));
        htToken.put("UPDATE", new Integer(UPDATE));
        htToken.put("SET",    new Integer(SET));
        htToken.put("DELETE", new Integer(DELETE));
    }
  
  }

  /**
   * check if is a reserved word of WQL query
   */
   public Token checkExp(String strToken) throws ParseException
   {
      System.err.println("checkToken("+strToken+") reached...");    
      Integer typ = null;
      String newToken= new String();
      int i=0;
      boolean isDouble = false;

      // check if strToken is empty
      if(strToken.length()==0)
        { return new Token(INVALID, ""); }

      // check if strToken is a reserve WQL word
      if(htToken.containsKey(strToken.toUpperCase())) 
      {
        // The returned image is upper-cased, so "select" yields a SELECT token with image
        // "SELECT".
        typ = (Integer)htToken.get(strToken.toUpperCase());
        return new Token(typ.intValue(), strToken.toUpperCase());
      }

      // check if strToken is a stringLiteral 
      if (strToken.startsWith("\"") && strToken.endsWith("\""))
      {
        // The surrounding quotes are kept in the image.
        return new Token(STRING_LITERAL, strToken);
      }
      
      // check if strToken is a doubleLiteral
      if (Character.isDigit(strToken.charAt(0))||
           strToken.charAt(0)==PLUS||strToken.charAt(0)==MINUS||
           strToken.charAt(0)==PERIOD) 
      {
         isDouble = false;
         newToken = new String();
         i=0;
         
         // A leading sign is copied as is; a leading period becomes "0." and counts as a fraction
         // already seen, so ".5" ends as "0.5".
         if(strToken.charAt(i) == MINUS || strToken.charAt(i) == PLUS)
          {
            newToken = newToken + strToken.charAt(i);
            i++;
          }
         else if(strToken.charAt(i)== PERIOD)
          {
              newToken = "0.";
              i++; 
              isDouble = true;
          }
         
         // Copies characters while they are digits, '.', 'e', 'E', '+' or '-'; copying stops at
         // the first other character and the rest is dropped, so "12x" becomes "12".
         while(i<strToken.length() && (Character.isDigit(strToken.charAt(i)) 
                 || strToken.charAt(i)==PERIOD  || strToken.charAt(i)== 'e' 
                 || strToken.charAt(i)== 'E'  || strToken.charAt(i)== PLUS
                 || strToken.charAt(i)== MINUS )) 
         {
            if(strToken.charAt(i)==PERIOD || 
               strToken.charAt(i)=='e' || strToken.charAt(i)=='E' ||
               strToken.charAt(i)=='+' || strToken.charAt(i)=='-' )
            {
                // isDouble is true once a '.' or a sign has been taken since the last exponent, so
                // a second one before an 'e' is rejected; "1.2.3" fails at its second period.
                if(isDouble && strToken.charAt(i)!='e' && strToken.charAt(i)!='E')
                   return
                      new Token(INVALID, null);

               // An exponent letter is normalised to 'E' and clears isDouble, which lets one sign
               // follow it, so "1e-5" becomes "1E-5".
               if(strToken.charAt(i) == 'e' || strToken.charAt(i) == 'E')
               {
                  newToken = newToken + 'E' ;
                  isDouble = false;
               }
               else
               {
                  newToken = newToken + strToken.charAt(i);
                  isDouble = true;
               }
               i++; 
            }
            else
            {
              newToken = newToken + strToken.charAt(i);
              i++; 
            }
         }

         // Final shape checks reject a trailing sign, exponent or period, "E." or "EE", and a
         // first sign past index 0 that does not follow an 'E'. So "+" alone and "1-2" give
         // INVALID, while "-12.5" passes because its '-' is at index 0.
         if(newToken.endsWith("-") || newToken.endsWith("+") || 
             newToken.endsWith("E") || newToken.endsWith(".") ||
             newToken.indexOf("E.") > -1 || newToken.indexOf("EE") > -1 ||
           ((newToken.indexOf("-") > 0) && 
            (newToken.indexOf("E-")<0)) ||
           ((newToken.indexOf("+") > 0) && 
            (newToken.indexOf("E+")<0))) 
         {
           return new Token(INVALID, null); 
         }
         else
         {     
           return new Token(NUMERIC_LITERAL, newToken); 
         }  
      }
       
      // check if strToken is a binLiteral
      if ((strToken.startsWith("b'") && strToken.endsWith("'")) ||
         (strToken.startsWith("B'") && strToken.endsWith("'")))
      {
        // The prefix and quotes are stripped and the digits converted to decimal text, so "b'101'"
        // yields NUMERIC_LITERAL "5".
        newToken = binToString(strToken.substring(2, strToken.length()-1));
        return new Token(NUMERIC_LITERAL, newToken);
      }

      // check if strToken is a hexLiteral
      if ((strToken.startsWith("h'") && strToken.endsWith("'")) ||
         (strToken.startsWith("H'") && strToken.endsWith("'")))
      {
        // Likewise "h'1F'" yields NUMERIC_LITERAL "31".
        newToken = hexToString(strToken.substring(2, strToken.length()-1));
        return new Token(NUMERIC_LITERAL, newToken);
      }

      // Anything not matched above, such as a property or class name, becomes an identifier with
      // its original case.
      return new Token(IDENTIFIER, strToken);

   }
  
   /**
    * Reads digits from the rightmost one, adding digit times 16 to the power of its position: "1F"
    * gives 15*1 + 1*16 = 31. An empty string gives "0", and a non-hex character throws
    * ParseException from returnIntHex.
    */
   private String hexToString(String hexDigits)
    throws ParseException
   {
     int counter = 0;
     long value = 0;
     int exp = hexDigits.length()-1;
     
     while(exp >= 0)
     {
       try
       {
         // Math.pow returns a double, so each step is computed in floating point and cast back to
         // long.
         value = (long)(value + returnIntHex(hexDigits.charAt(exp)) * Math.pow(16,counter));
         counter++;
         exp--;
       }
       catch (StringIndexOutOfBoundsException e)
       {
       throw new ParseException("string exception in hexToInt(): " + e);
       }
     }
     return (new Long(value)).toString();
   }
    
   /**
    * Maps '0'-'9' and 'a'-'f' in either case to 0..15; any other character throws ParseException.
    */
   private int returnIntHex(char hex)
     throws ParseException
   {
    if (hex == '0')
    {
      return 0;
    }
    else if (hex == '1')
    {
      return 1;
    }
    else if (hex == '2')
    {
      return 2;
    }
    else if (hex == '3')
    {
      return 3;
    }
    else if (hex == '4')
    {
      return 4;
    }
    else if (hex == '5')
    {
      return 5;
    }
    else if (hex == '6')
    {
      return 6;
    }
    else if (hex == '7')
    {
      return 7;
    }
    else if (hex == '8')
    {
      return 8;
    }
    else if (hex == '9')
    {
      return 9;
    }
    else if ((hex == 'a')
    || (hex == 'A'))
    {
      return 10;
    }
    else if ((hex == 'b')
    || (hex == 'B'))
    {
      return 11;
    }
    else if ((hex == 'c')
    || (hex == 'C'))
    {
      return 12;
    }
    else if ((hex == 'd')
    || (hex == 'D'))
    {
      return 13;
    }
    else if ((hex == 'e')
    || (hex == 'E'))
    {
      return 14;
    }
    else if ((hex == 'f')
    || (hex == 'F'))
    {
      return 15;
    }
    else
    {
      throw new ParseException("there is no valid hexdigit: " + hex);
    }
   }
  
  /**
   * Uses the same right-to-left scheme as hexToString with base 2: "101" gives 1*1 + 0*2 + 1*4 =
   * 5.
   */
  private String binToString(String binDigits)
    throws ParseException
 {
    int counter = 0;
    long value = 0;
    int exp = binDigits.length()-1;
    
    while(exp >= 0)
    {
      try
      {
        value = (long)(value + returnIntBin(binDigits.charAt(exp)) * Math.pow(2,counter));
        counter++;
        exp--;
     }
     catch (StringIndexOutOfBoundsException e)
     {
        throw new ParseException("string exception in binToInt(): " + e);
     }
    }
    return (new Long(value)).toString();
  }
  
  /**
   * Accepts only '0' and '1'; anything else throws ParseException.
   */
  private int returnIntBin(char binary)
    throws ParseException
  {
    if (binary == '0')
    {
      return 0;
    }
    else if (binary == '1')
    {
      return 1;
    }
    else
    {
      throw new ParseException("there is no valid binary digit: " + binary);
    }
  }

} // End TokenManager
