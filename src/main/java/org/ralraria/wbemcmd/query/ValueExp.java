/*
 * Holds a property name and an operator name, each wrapped as an IdentExp, plus the right-hand
 * token converted into a string or numeric value expression. Getters expose the three parts, and
 * setOpExp replaces the operator after construction.
 */
package org.ralraria.wbemcmd.query;

/**
 * One comparison: property name, operator and a typed right-hand value.
 */
public class ValueExp extends WQLExp implements WQLParserConstants {

  private IdentExp prop = null;
  private IdentExp op = null;
  private WQLExp value = null;

  /**
   * Leaves prop, op and value all null.
   */
  public ValueExp(){
    System.err.println("ValueExp() reached");
  }

  public ValueExp(String propName, String opName, Token token) 
  {
    System.err.println("ValueExp(" + propName + ", " + opName + ", " + token + ") reached...");
		
    prop = new IdentExp(propName);
    op = new IdentExp(opName);
		
    // string-like tokens become string values, numeric literals numeric values
    if (token.getTokenType() == STRING_LITERAL ||
	token.getTokenType() == TRUE ||
	token.getTokenType() == FALSE ||
	token.getTokenType() == UNKNOWN ||
	token.getTokenType() == NULL) {
      value  = new StringValueExp(token.getTokenValue());
    } else if (token.getTokenType() == NUMERIC_LITERAL){
      value  = new NumericValueExp(token.getTokenValue());
    }
  }

  public IdentExp getIdentExp() {
    return(prop);
  }

  public IdentExp getOpExp() {
    return(op);
  }

  public void setOpExp(IdentExp op) {
    this.op = op;
  }

  public WQLExp getValueExp() {
    return(value);
  }
}
