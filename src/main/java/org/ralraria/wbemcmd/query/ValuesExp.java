/*
 * Parses a parenthesised, comma-separated list of values into a ValuesList of trimmed strings.
 * Parsing runs both when the object is constructed and when the expression is replaced through
 * setExpression.
 */
package org.ralraria.wbemcmd.query;

import java.util.StringTokenizer;
import java.util.Vector;

public class ValuesExp extends WQLExp {

  private ValuesList valuesList = null;
  
  public ValuesExp(String strExpression) throws ParseException {
    System.err.println("ValuesExp("+strExpression+") reached...");
    
    this.strExpression = strExpression;
    // Parsing happens in the constructor, so a malformed list makes construction fail with
    // ParseException.
    this.valuesList = parseExpression();
  }
  
  public void setExpression(String strExpression) throws ParseException {
    this.strExpression = strExpression;
    this.valuesList = parseExpression();
  }

  /**
   * Checks only that the text starts with "(" and ends with ")". For "( 1 , x )" the inner text "
   * 1 , x " splits into "1" and "x". StringTokenizer skips empty fields, so "(a,,b)" gives two
   * entries and "()" gives an empty list. Quotes around an entry are kept.
   */
  private ValuesList parseExpression() throws ParseException {
    
    ValuesList valuesList = null;
    
    // clean up string
    if (strExpression.startsWith("(") && strExpression.endsWith(")")) {
      String strTmp = strExpression.substring(1,strExpression.length()-1);
      
      // make vector from list
      Vector vList = new Vector();
      StringTokenizer stringTokenizer = new StringTokenizer(strTmp,",");
      while(stringTokenizer.hasMoreElements()) vList.addElement(stringTokenizer.nextToken().trim());
      
      valuesList = new ValuesList(vList);
    } else throw new ParseException("you must enclose a list of values with parenthesis: "+strExpression);
    return(valuesList);
  }

  public ValuesList getValuesList() {
    return(this.valuesList);
  }       
}
