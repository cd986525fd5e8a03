/*
 * Pairs UPDATE assignments as two vectors, where the property at index i takes the value at index
 * i. Both vectors are stored and returned as given.
 */
package org.ralraria.wbemcmd.query;

import java.util.Vector;

public class SetList {

    private Vector vProperties = null;
    private Vector vValues = null;

    public SetList(Vector vProperties, Vector vValues) {
        System.err.println("SetList() reached...");

        this.vProperties = vProperties;
        this.vValues = vValues;
    }

    public Vector getPropertyList(){
        return vProperties;
    }

    public Vector getValueList(){
        return vValues;
    }
}
