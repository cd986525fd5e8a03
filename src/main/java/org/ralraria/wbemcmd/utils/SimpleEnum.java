/*
 * Enumeration over a growable Vector: addElement appends items, and a cursor that only moves
 * forward returns them in insertion order.
 */
package org.ralraria.wbemcmd.utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SimpleEnum implements Enumeration, Serializable
{
    Vector vector = new Vector();
    int offset = 0;

    public void addElement(Object obj)
    {
        vector.addElement(obj);
    }
    public boolean hasMoreElements()
    {
        return offset < vector.size();
    }
    public Object nextElement()
    {
        return vector.elementAt(offset++);
    }
}
