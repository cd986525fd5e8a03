/*
 * Stores class-name text in the inherited field, logging it to standard error.
 */
package org.ralraria.wbemcmd.query;

public class FromExp extends WQLExp{

    public FromExp(String strExp) {
        System.err.println("FromExp("+strExp+") reached...");
        strExpression = strExp;
    }

}
