package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;

/**
 * The qualifier types of one name space; the object name of a path is the qualifier's name.
 */
interface CIMOMQualifierStore
{
  public void createQualifier(CIMQualifierType qt) throws CIMException;

  public void deleteQualifier(CIMObjectPath op) throws CIMException;

  public CIMQualifierType getQualifier(CIMObjectPath op) throws CIMException;

  public Enumeration getQualifiers() throws CIMException;

  /** Creates or replaces the qualifier type. */
  public void setQualifier(CIMQualifierType qt) throws CIMException;
}
