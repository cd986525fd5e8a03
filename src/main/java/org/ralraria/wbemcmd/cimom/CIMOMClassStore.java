package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;

/**
 * The classes of one name space. Names are matched without regard to case.
 */
interface CIMOMClassStore
{
  /** Fails with CIM_ERR_ALREADY_EXISTS if the class is there. */
  public void createClass(CIMClass cc) throws CIMException;

  /** Creates or replaces the class. */
  public void setClass(CIMClass cc) throws CIMException;

  public void deleteClass(String className) throws CIMException;

  /** Fails with CIM_ERR_NOT_FOUND if the class is not there. */
  public CIMClass getCIMClass(String className) throws CIMException;

  /** The names of the classes whose superclass is className. */
  public Vector getClassChildren(String className) throws CIMException;

  public Enumeration getAllClasses() throws CIMException;
}
