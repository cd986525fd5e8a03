package org.ralraria.wbemcmd.cimom;

/**
 * Decides whether an operation may run. CIMServer asks opImplementation only while requiresCheck
 * is set. The id is "config" for name space operations, else category[:namespace[:class[:item]]];
 * the operation is read, write, create, delete or execute. This one allows everything; a
 * subclass put into opImplementation decides otherwise.
 */
public class OperationPermission
{
  public static boolean requiresCheck = false;
  public static OperationPermission opImplementation = new OperationPermission();

  public boolean checkPermission(String id, String operation)
  {
    return true;
  }
}
