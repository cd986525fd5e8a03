package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.CIMProvider;
import org.ralraria.wbemcmd.utils.Log;

/**
 * Loads the providers of one name space. The value of a provider qualifier is the name of a Java
 * class with a public no-argument constructor; it is loaded once, initialized with the name
 * space's handle and kept for later requests.
 */
class ProviderMapper
{
  private Hashtable providers = new Hashtable();

  String getProviderName(CIMQualifier cq)
  {
    if (cq.getValue() == null || cq.getValue().getValue() == null)
      return null;
    return cq.getValue().getValue().toString().trim();
  }

  synchronized CIMProvider getProvider(CIMOMHandle handle, CIMQualifier cq)
    throws CIMException
  {
    String name = getProviderName(cq);
    if (name == null)
      throw new CIMException("CIM_ERR_FAILED", "Provider qualifier without a class name");
    CIMProvider cp = (CIMProvider) providers.get(name);
    if (cp != null)
      return cp;
    try {
      cp = (CIMProvider) Class.forName(name).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      Log.println("Cannot load provider " + name + ": " + e);
      throw new CIMException("CIM_ERR_FAILED", "Cannot load provider " + name + ": " + e);
    }
    cp.initialize(handle);
    providers.put(name, cp);
    return cp;
  }

  /**
   * Calls cleanup on every loaded provider and forgets them. A failing cleanup is logged.
   */
  synchronized void cleanupAllProviders()
  {
    for (Enumeration e = providers.elements(); e.hasMoreElements(); ) {
      CIMProvider cp = (CIMProvider) e.nextElement();
      try {
        cp.cleanup();
      } catch (Exception ex) {
        Log.println("Provider cleanup failed: " + ex);
      }
    }
    providers.clear();
  }
}
