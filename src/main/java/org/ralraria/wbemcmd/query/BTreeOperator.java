/*
 * Pair of an operator code and an expression value with no setters; the one-argument constructor
 * sets the value to -1.
 */
package org.ralraria.wbemcmd.query;

public class BTreeOperator {

    private int iOperator;
    private int iExpValue;

    public BTreeOperator(int iOp) {
       iOperator = iOp;
       iExpValue = -1;
    }
    public BTreeOperator(int iOp, int iExp) {
       iOperator = iOp;
       iExpValue = iExp;
    }

    public int getOp(){
       return iOperator;
    }

    public int getExpValue(){
       return iExpValue;
    }
}
