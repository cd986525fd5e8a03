/*
 * Gives providers and the indication code a handle bound to one name space. enumClass,
 * enumInstances, getClass, getInstance and invokeMethod fill in a missing name space, pass the
 * path to the CIMServer method of the same name and turn a RemoteException into CIM_ERR_FAILED.
 * getChildClassNames and the inner InternalProvider instead go straight to the ServerNameSpace
 * found for the path, so they skip the server's permit checks. The static lifeCycle field is
 * shared by every handle and is read by the server's create, set and delete methods to raise
 * life-cycle indications.
 */
package org.ralraria.wbemcmd.cimom;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.client.ProviderCIMOMHandle;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider20.EventProvider;
import org.ralraria.wbemcmd.indication.IndicationProcessor;
import org.ralraria.wbemcmd.query.SelectExp;

/**
 * The handle of one registered name space on the local CIMServer. Calls go through the server,
 * permission checks included; a path without a name space gets this handle's.
 */
public class CIMOMHandleLocal implements ProviderCIMOMHandle
{
  private CIMNameSpace nameSpace;
  private CIMServer server;

  /**
   * Fails while the name space is not registered in the server.
   */
  public CIMOMHandleLocal(CIMNameSpace ns) throws CIMException
  {
    nameSpace = ns;
    // Called only for its check: it throws CIMException when no registered name space matches,
    // which ends construction before server is set.
    CIMServer.findNameSpace(new CIMObjectPath(null, ns.getNameSpace()));
    server = CIMServer.CIMServerLocate();
    try {
      // The no-argument CIMServer registers no name space of its own; its methods still search the
      // static list shared by all servers.
      if (server == null)
        server = new CIMServer();
    } catch (RemoteException e) {
      throw failed(e);
    }
  }

  private CIMObjectPath fill(CIMObjectPath op)
  {
    // The path object given is itself changed, so the caller sees the name space set on it
    // afterwards.
    if (op.getNameSpace() == null)
      op.setNameSpace(nameSpace.getNameSpace());
    return op;
  }

  private static CIMException failed(RemoteException e)
  {
    return new CIMException("CIM_ERR_FAILED", e.toString());
  }

  public Enumeration enumClass(CIMObjectPath op, boolean deep, boolean localOnly)
    throws CIMException
  {
    try {
      return server.enumClass(fill(op), deep, localOnly);
    } catch (RemoteException e) {
      throw failed(e);
    }
  }

  public Enumeration enumInstances(CIMObjectPath op, boolean deep, boolean localOnly)
    throws CIMException
  {
    try {
      return server.enumInstances(fill(op), deep, localOnly);
    } catch (RemoteException e) {
      throw failed(e);
    }
  }

  public CIMClass getClass(CIMObjectPath op, boolean localOnly) throws CIMException
  {
    try {
      return server.getClass(fill(op), localOnly);
    } catch (RemoteException e) {
      throw failed(e);
    }
  }

  public CIMInstance getInstance(CIMObjectPath op, boolean localOnly) throws CIMException
  {
    try {
      return server.getInstance(fill(op), localOnly);
    } catch (RemoteException e) {
      throw failed(e);
    }
  }

  public CIMValue invokeMethod(CIMObjectPath op, String methodName,
    Vector inParams, Vector outParams) throws CIMException
  {
    try {
      return server.invokeMethod(fill(op), methodName, inParams, outParams);
    } catch (RemoteException e) {
      throw failed(e);
    }
  }

  public HashSet getChildClassNames(String className) throws CIMException
  {
    CIMObjectPath op = new CIMObjectPath(className, nameSpace.getNameSpace());
    ServerNameSpace sns = CIMServer.findNameSpace(op);
    // The result is unused; any CIMException this lookup throws ends the method before the
    // enumeration.
    sns.getCIMClass(className);
    HashSet names = new HashSet();
    // Names are lowercased so the set drops case-only duplicates; for CIM_A with subclass CIM_B,
    // an enumeration giving CIM_A and CIM_B leaves {"cim_b"} after the remove below.
    for (Enumeration e = sns.enumClass(op, true); e.hasMoreElements(); )
      names.add(((String) e.nextElement()).toLowerCase());
    names.remove(className.toLowerCase());
    return names;
  }

  /**
   * The processor the name spaces tell of changes; null while indications are off.
   */
  static IndicationProcessor lifeCycle = null;

  /**
   * Sets the static field, so it takes effect for every handle and every CIMServer call, not only
   * this handle's name space.
   */
  public void enableLifeCycleIndications(IndicationProcessor ip)
  {
    lifeCycle = ip;
  }

  public void disableLifeCycleIndications()
  {
    lifeCycle = null;
  }

  /**
   * No provider of the tree raises indications itself: the object manager gives the
   * life-cycle indications of every class, without polling.
   */
  public EventProvider getEventProvider(String className)
  {
    return new EventProvider() {
      public void initialize(CIMOMHandle cimom) {
      }

      public void cleanup() {
      }

      public boolean mustPoll(SelectExp f, String type, CIMObjectPath op) {
        return false;
      }

      public void authorizeFilter(SelectExp f, String type, CIMObjectPath op, String owner) {
      }

      public void activateFilter(SelectExp f, String type, CIMObjectPath op, boolean first) {
      }
    };
  }

  public InstanceProvider getInternalProvider()
  {
    return new InternalProvider();
  }

  /**
   * Reads and writes the instances of the name space as stored, without permission checks.
   */
  class InternalProvider implements InstanceProvider
  {
    public void initialize(CIMOMHandle cimom) throws CIMException {
    }

    public void cleanup() throws CIMException {
    }

    /**
     * fill sets a missing name space on op before the lookup, so the ServerNameSpace calls below
     * get a complete path.
     */
    private ServerNameSpace sns(CIMObjectPath op) throws CIMException {
      return CIMServer.findNameSpace(fill(op));
    }

    public CIMObjectPath createInstance(CIMObjectPath op, CIMInstance ci)
      throws CIMException {
      return sns(op).addCIMInstance(op, ci);
    }

    public void deleteInstance(CIMObjectPath op) throws CIMException {
      sns(op).deleteInstance(op);
    }

    /**
     * The cc argument is ignored here and in the other InternalProvider methods; only the path
     * picks the instances.
     */
    public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc)
      throws CIMException {
      return toVector(sns(op).enumInstances(op, deep));
    }

    public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc,
      boolean localOnly) throws CIMException {
      return toVector(sns(op).enumInstances(op, deep, localOnly));
    }

    public Vector execQuery(CIMObjectPath op, String query, int ql, CIMClass cc)
      throws CIMException {
      // Queries are refused outright, whatever the query language number ql.
      throw new CIMException("CIM_ERR_NOT_SUPPORTED", "execQuery");
    }

    public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly)
      throws CIMException {
      return sns(op).getInstance(op, localOnly);
    }

    public void setInstance(CIMObjectPath op, CIMInstance ci) throws CIMException {
      sns(op).setInstance(op, ci);
    }

    /**
     * Drains the enumeration once into a new Vector; the source is used up afterwards.
     */
    private Vector toVector(Enumeration e) {
      Vector v = new Vector();
      while (e.hasMoreElements())
        v.addElement(e.nextElement());
      return v;
    }
  }
}
