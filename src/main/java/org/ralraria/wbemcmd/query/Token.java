/*
 * Holds one lexical token as a mutable pair: an integer type code and its string text. Both are
 * set by the constructor and can be replaced through the setters.
 */
package org.ralraria.wbemcmd.query;

public class Token {

  private int iTokenType = 0;
  private String strTokenValue = null;

  public Token(int iTokenType, String strTokenValue) {
    this.iTokenType = iTokenType;
    this.strTokenValue = strTokenValue;
  }

  public void setTokenType(int iTokenType) {
    this.iTokenType = iTokenType;
  }

  public void setTokenValue(String strTokenValue) {
    this.strTokenValue = strTokenValue;
  }

  public int getTokenType() {
    return(this.iTokenType);
  }

  public String getTokenValue() {
    return(this.strTokenValue);
  }
}
