/*
 * Leaf of the condition tree, holding one ValueExp. The operator and child setters do nothing and
 * the child getters return null, so only the expression can be read or replaced.
 */
package org.ralraria.wbemcmd.query;

public class BTreeLeaf extends BTreeNode{

    private ValueExp value = null;

    public BTreeLeaf(ValueExp exp) {
        value = exp;
    }

    public void setExp(ValueExp exp){
        value = exp;
    }

    public ValueExp getExp(){
        return value;
    }

    /**
     * Every leaf reports operator INVALID, whatever it holds.
     */
    public int getOp(){
        return WQLParserConstants.INVALID;
    }

    public void setLeft(BTreeNode node){}
    public void setRight(BTreeNode node){}
    public void setOp(int Operator){}
    public BTreeNode getLeft(){return null;}
    public BTreeNode getRight(){return null;}
}
