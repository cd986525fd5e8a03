/*
 * Holds numeric literal text in the inherited expression field, and construction logs it to
 * standard error.
 */
package org.ralraria.wbemcmd.query;

public class NumericValueExp extends WQLExp{

    public NumericValueExp(String strExpression) {
        System.err.println("NumericValueExp("+strExpression+") reached...");
        this.strExpression = strExpression;
    }

}
