package org.ralraria.wbemcmd.cimom;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * The index of the stored instances of one class: normalized object path to the number of the
 * file that holds the instance. File numbers are never given out twice.
 */
class InstanceList implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Hashtable fileIDs = new Hashtable();
  private int nextID = 0;
  private transient boolean dirty = false;

  /** Returns the file number of the new entry. */
  int addInstance(String normPath, CIMObjectPath op)
  {
    int id = nextID++;
    fileIDs.put(normPath, new Integer(id));
    return id;
  }

  Integer getFileID(String normPath) throws CIMException
  {
    Integer id = (Integer) fileIDs.get(normPath);
    if (id == null)
      throw new CIMException("CIM_ERR_NOT_FOUND", normPath);
    return id;
  }

  boolean instanceExists(String normPath)
  {
    return fileIDs.containsKey(normPath);
  }

  void removeInstance(String normPath)
  {
    fileIDs.remove(normPath);
  }

  /** The file numbers. */
  Enumeration elements()
  {
    return fileIDs.elements();
  }

  boolean isEmpty()
  {
    return fileIDs.isEmpty();
  }

  void setDirty()
  {
    dirty = true;
  }

  void setClean()
  {
    dirty = false;
  }
}
