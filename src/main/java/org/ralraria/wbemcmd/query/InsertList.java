/*
 * Wraps the property-name vector from an INSERT column list, keeping the caller's vector and
 * logging each entry.
 */
package org.ralraria.wbemcmd.query;

import java.util.Vector;

public class InsertList {

    private Vector vList = null;

    public InsertList(Vector list) {

        vList = list;
        System.err.println("insert list members:");
        // Each element is cast to String, so a non-String entry throws ClassCastException.
        for (int i=0; i<vList.size(); i++)
            System.err.println((String)vList.elementAt(i));
    }

    public Vector getList(){
        return vList;
    }
}
