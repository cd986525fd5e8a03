/*
 * Expression node that stores its raw text without parsing it and logs that text to standard
 * error.
 */
package org.ralraria.wbemcmd.query;

public class StringValueExp extends WQLExp {
  
  public StringValueExp(String strExpression) {
    System.err.println("StringValueExp("+strExpression+") reached...");
    
    this.strExpression = strExpression;
  }
}
