/*
 * Inner node of a binary condition tree. It holds an operator code and two child references, both
 * null until setLeft and setRight are called. The expression accessors do nothing here: setExp
 * discards its argument and getExp returns null.
 */
package org.ralraria.wbemcmd.query;

public class BTreeInnerNode extends BTreeNode{

    private int iOperator;
    private BTreeNode btnLeft;
    private BTreeNode btnRight;

    public BTreeInnerNode(int Operator) {
        iOperator = Operator;
        btnLeft = null;
        btnRight = null;
    }

    public void setLeft(BTreeNode node){
        btnLeft = node;
    }

    public void setRight(BTreeNode node){
        btnRight = node;
    }

    public void setOp(int newOp){
        iOperator = newOp;
    }

    public BTreeNode getLeft(){
        return btnLeft;
    }

    public BTreeNode getRight(){
        return btnRight;
    }

    public int getOp(){
        return iOperator;
    }
    public void setExp(ValueExp exp){
        //do nothing
    }

    public ValueExp getExp(){
        return null;
    }
}
