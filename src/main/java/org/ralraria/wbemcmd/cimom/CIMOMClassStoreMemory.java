/*
 * Keeps every class in one Hashtable under its normalized name; all methods are synchronized on
 * the store, so a check followed by a change is not split by another thread.
 */
package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;

/**
 * The classes of a name space held in memory, keyed by normalized class name.
 */
class CIMOMClassStoreMemory extends UtilNormalize implements CIMOMClassStore
{
  /**
   * The disk store's constructor fills this straight from its files, which bypasses setClass and
   * so writes nothing back to disk.
   */
  protected Hashtable classStore = new Hashtable();

  public synchronized void createClass(CIMClass cc) throws CIMException
  {
    if (classStore.containsKey(normalizeClassPath(cc.getName())))
      throw new CIMException("CIM_ERR_ALREADY_EXISTS",
            "Class " + cc.getName() + " already exists");
    // Dispatches to the overriding setClass, so in the disk store a created class is also written
    // to its file.
    setClass(cc);
  }

  public synchronized void setClass(CIMClass cc) throws CIMException
  {
    classStore.put(normalizeClassPath(cc.getName()), cc);
  }

  public synchronized void deleteClass(String className) throws CIMException
  {
    if (classStore.remove(normalizeClassPath(className)) == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Class " + className + " not found");
  }

  public synchronized CIMClass getCIMClass(String className) throws CIMException
  {
    CIMClass cc = null;
    if (className != null)
      cc = (CIMClass) classStore.get(normalizeClassPath(className));
    if (cc == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Class " + className + " not found");
    return cc;
  }

  public synchronized Vector getClassChildren(String className) throws CIMException
  {
    Vector children = new Vector();
    for (Enumeration e = classStore.elements(); e.hasMoreElements(); ) {
      CIMClass cc = (CIMClass) e.nextElement();
      String superClass = cc.getSuperClass();
      // Only direct subclasses match, by a case-blind compare; a null className matches nothing
      // and gives an empty Vector.
      if (superClass != null && superClass.equalsIgnoreCase(className))
        children.addElement(cc.getName());
    }
    return children;
  }

  public synchronized Enumeration getAllClasses() throws CIMException
  {
    // The shallow copy makes the enumeration a snapshot: classes added or removed later do not
    // change it.
    return ((Hashtable) classStore.clone()).elements();
  }
}
