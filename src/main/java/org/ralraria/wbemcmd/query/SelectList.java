/*
 * Result holder built by select parsing. The constructor keeps the vector and table it is given,
 * not copies, and logs their entries to standard error. Each list entry is cast to String, so a
 * non-String element throws ClassCastException. The getters return those same references, so
 * changes made through them reach this object.
 */
package org.ralraria.wbemcmd.query;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Property names in select order, plus an alias table that maps alias to property. The table is
 * null for the ALL case.
 */
public class SelectList {

    private Vector vList = null;
    private Hashtable htAliases = null;

    public SelectList(Vector list, Hashtable aliases) {
        System.err.println("SelectList() reached...");

        vList = list;
        htAliases = aliases;
        System.err.println("SelectList vector members:");
        for (int i=0; i<vList.size(); i++)
            System.err.println((String)vList.elementAt(i));

        if (htAliases != null){
            System.err.println("SelectList alias members");
            for (int i=0;i<htAliases.size();i++) {
                Enumeration e = htAliases.elements();
                Enumeration k = htAliases.keys();

                while (e.hasMoreElements())
                System.err.println("key: "+(String)k.nextElement()+" value: "+(String)e.nextElement());
            }
        }
    }

    public Hashtable getAliases(){
        return htAliases;
    }

    public Vector getSelectList(){
        return vList;
    }
}
