package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * The static instances of one name space, found by their normalized object path.
 */
interface CIMOMInstanceStore
{
  public void createInstance(CIMObjectPath op, CIMInstance instance) throws CIMException;

  public void deleteInstance(CIMObjectPath op) throws CIMException;

  /** Fails with CIM_ERR_NOT_FOUND if the instance is not there. */
  public CIMInstance getCIMInstance(CIMObjectPath op) throws CIMException;

  /** The instances of the class itself, not of its subclasses. */
  public Enumeration getCIMInstances(String className) throws CIMException;

  public boolean instanceExists(CIMObjectPath op) throws CIMException;

  public void setInstance(CIMObjectPath op, CIMInstance instance) throws CIMException;
}
