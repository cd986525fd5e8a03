/*
 * Keeps a two-level table: normalized class name to a table of instances keyed by normalized
 * object path. Every method is synchronized and reaches the inner table through instances, which
 * adds an empty table for a class the first time it is named, even by a read.
 */
package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * The static instances of a name space held in memory: one table per normalized class name, keyed
 * by normalized object path. As in the disk store, create and set take the class from the
 * instance, the other calls from the path.
 */
class CIMOMInstanceStoreMemory extends UtilNormalize implements CIMOMInstanceStore
{
  /**
   * Inner tables are never removed, even when their last instance is deleted.
   */
  private Hashtable classes = new Hashtable();

  private Hashtable instances(String className)
  {
    String cn = normalizeClassPath(className);
    Hashtable h = (Hashtable) classes.get(cn);
    if (h == null) {
      h = new Hashtable();
      classes.put(cn, h);
    }
    return h;
  }

  public synchronized void createInstance(CIMObjectPath op, CIMInstance instance)
    throws CIMException
  {
    Hashtable h = instances(instance.getClassName());
    String key = normalizePath(op);
    // A duplicate path fails only within one class table; the same path stored under a different
    // instance class name goes to another table and is accepted.
    if (h.containsKey(key))
      throw new CIMException("CIM_ERR_ALREADY_EXISTS",
                             "The instance " + op + " already exists");
    h.put(key, instance);
  }

  public synchronized void setInstance(CIMObjectPath op, CIMInstance instance)
    throws CIMException
  {
    Hashtable h = instances(instance.getClassName());
    String key = normalizePath(op);
    // Replaces only an existing entry; a missing one fails rather than being created.
    if (!h.containsKey(key))
      throw new CIMException("CIM_ERR_NOT_FOUND",
                             "The instance " + op + " was not found");
    h.put(key, instance);
  }

  public synchronized void deleteInstance(CIMObjectPath op) throws CIMException
  {
    if (instances(op.getObjectName()).remove(normalizePath(op)) == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
                             "Could not find " + op + " in instance list");
  }

  public synchronized CIMInstance getCIMInstance(CIMObjectPath op) throws CIMException
  {
    CIMInstance ci = (CIMInstance) instances(op.getObjectName()).get(normalizePath(op));
    if (ci == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
                             "Could not find " + op + " in instance list");
    return ci;
  }

  public synchronized Enumeration getCIMInstances(String className) throws CIMException
  {
    SimpleEnum e = new SimpleEnum();
    // Copied under the lock into a new SimpleEnum, so later changes do not show through; instances
    // of subclasses sit in their own tables and are left out.
    for (Enumeration i = instances(className).elements(); i.hasMoreElements(); )
      e.addElement(i.nextElement());
    return e;
  }

  public synchronized boolean instanceExists(CIMObjectPath op) throws CIMException
  {
    // Like the reads, this leaves an empty table behind for an unknown class.
    return instances(op.getObjectName()).containsKey(normalizePath(op));
  }
}
