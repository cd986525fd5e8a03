/*
 * Base expression that holds raw query text. Subclasses such as ValuesExp override setExpression
 * so that it also parses the text.
 */
package org.ralraria.wbemcmd.query;

public class WQLExp {

  protected String strExpression = null;

  public String getExpression() {
    return(strExpression);
  }

  public void setExpression(String strExpression) throws ParseException {
    this.strExpression = strExpression;
  }
}
