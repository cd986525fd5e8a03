package org.ralraria.wbemcmd.query;

/**
 * Node of the WHERE expression tree: an inner node (operator) or a leaf (ValueExp).
 */
public abstract class BTreeNode {

    public abstract void setLeft(BTreeNode node);
    public abstract void setRight(BTreeNode node);
    public abstract void setOp(int op);
    public abstract BTreeNode getLeft();
    public abstract BTreeNode getRight();
    public abstract int getOp();
    public abstract void setExp(ValueExp exp);
    public abstract ValueExp getExp();
}
