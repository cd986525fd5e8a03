/*
 * Stores identifier text in the inherited expression field after logging it to standard error.
 */
package org.ralraria.wbemcmd.query;

public class IdentExp extends WQLExp {

    public IdentExp(String strExpression) {
        System.err.println("IdentExp("+strExpression+") reached...");
        this.strExpression = strExpression;
    }

}
