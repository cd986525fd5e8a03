/*
 * Keeps each qualifier type in one Hashtable under the result of normalizeQualPath, taking the
 * name from the type when storing and from the path when deleting or reading.
 */
package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;

/**
 * The qualifier types of a name space held in memory, keyed by normalized name.
 */
class CIMOMQualifierStoreMemory extends UtilNormalize implements CIMOMQualifierStore
{
  private Hashtable qualStore = new Hashtable();

  public synchronized void createQualifier(CIMQualifierType qt) throws CIMException
  {
    if (qualStore.containsKey(normalizeQualPath(qt.getName())))
      throw new CIMException("CIM_ERR_ALREADY_EXISTS",
            "Qualifier " + qt.getName() + " already in store");
    // The check and the put run under the same lock, so two creates of one name cannot both
    // succeed.
    setQualifier(qt);
  }

  public synchronized void setQualifier(CIMQualifierType qt) throws CIMException
  {
    qualStore.put(normalizeQualPath(qt.getName()), qt);
  }

  public synchronized void deleteQualifier(CIMObjectPath op) throws CIMException
  {
    if (qualStore.remove(normalizeQualPath(op)) == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Qualifier " + op + " not found");
  }

  public synchronized CIMQualifierType getQualifier(CIMObjectPath op) throws CIMException
  {
    CIMQualifierType q = (CIMQualifierType) qualStore.get(normalizeQualPath(op));
    if (q == null)
      throw new CIMException("CIM_ERR_NOT_FOUND",
            "Qualifier " + op + " not found");
    return q;
  }

  public synchronized Enumeration getQualifiers() throws CIMException
  {
    // Enumerates a shallow copy, so later creates and deletes do not affect it.
    return ((Hashtable) qualStore.clone()).elements();
  }
}
