/*
 * Package-private InstanceProvider whose every callback does nothing. Void methods return
 * immediately, and each method that would produce an instance, path or Vector returns null, so no
 * instance data is produced or stored and call order has no effect.
 */
package com.alderia.cimProvider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;

class ExtensionProviderController implements InstanceProvider {

  public void cleanup() throws CIMException {}

  public void deleteInstance(CIMObjectPath cop) 
    throws CIMException 
  {}

  /**
   * Returns null for any query text and language, never an empty result Vector, so callers must
   * test for null before iterating.
   */
  public Vector execQuery (CIMObjectPath op, String queryStatement, int ql, CIMClass cimClass) 
    throws CIMException 
  { return null; }

  public void initialize(CIMOMHandle ch) 
    throws CIMException {}

  public CIMObjectPath createInstance(
		CIMObjectPath cop, CIMInstance cimInstance)
    throws CIMException 
  { return null; }

  public void setInstance(CIMObjectPath cop, CIMInstance cimInstance)
    throws CIMException 
  {}

  public CIMInstance getInstance(
		CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
    throws CIMException  
  { return null; }

  public Vector enumInstances(
		CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
    throws CIMException 
  { return null; }

  public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass)
    throws CIMException 
  { return null; }
}
