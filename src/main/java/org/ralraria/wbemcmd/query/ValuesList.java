/*
 * Wraps a Vector of value strings and prints each member to standard error when it is constructed.
 * The constructor casts every element to String, so every element must be a String.
 */
package org.ralraria.wbemcmd.query;

import java.util.Vector;

public class ValuesList {
  
  private Vector vList = null;
  
  public ValuesList(Vector vList) {
    System.err.println("ValuesList() reached...");

    this.vList = vList;
    System.err.println("ValuesList members: ");
    for(int i=0;i<this.vList.size();i++) System.err.println((String)this.vList.elementAt(i));
  }

  public void setList(Vector vList) {
    this.vList = vList;
  }

  public Vector getList() {
    return(this.vList);
  }
}
