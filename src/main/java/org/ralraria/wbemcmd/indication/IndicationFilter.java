/*
 * Parses a WQL-style query from a filter instance's "query" property and later tests event
 * instances against its where condition. Parsing runs in a fixed chain: the constructor requires
 * SELECT, parseSelect reads the projection list and requires FROM, and parseFrom reads the event
 * class name and requires WHERE. doFilter binds the current instance, previous instance and class
 * name while execute runs, and getIdentValue reads those bindings to resolve identifiers.
 * Subscriptions registered through addSubscription receive forwarded indications through their
 * handlers.
 */
package org.ralraria.wbemcmd.indication;

import com.alderia.cimProvider.PromiseProviderLog;

import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

public class IndicationFilter extends IndFilter
{
  CIMInstance ci;
  CIMInstance cc;
  CIMInstance pcc = null;
  String cn;
  Vector sbr = new Vector();
  public int filterFrom;
  public final static int INSTCREATION = 1;
  public final static int INSTDELETION = 2;
  public final static int INSTMODIFICATION = 3;


  /**
   * The lock keeps concurrent calls from seeing each other's instances, and the fields are cleared
   * afterwards because they are only meaningful during execute.
   */
  boolean doFilter(CIMInstance cc_, CIMInstance pcc_, String cn_)
  {
    boolean rc;
    synchronized (this) {
      cc = cc_;
      pcc = pcc_;
      cn = cn_;
      rc = execute();
      cc = null;
      pcc = null;
      cn = null;
    }
    return rc;
  }

  /**
   * Bare "sourceinstance" or "previousinstance" yields a reference operand carrying the class
   * name; "sourceinstance.X" or "previousinstance.X" yields property X of the current or previous
   * instance; any other first component, or more than two components, throws.
   */
  IndFilterTokenizer.Operand getIdentValue(IndFilterTokenizer.Operand nm) throws IndIdentNotFoundException
  {
    int size;
    boolean isPrevious = false;

    size = nm.comp.size();

    if (((String) nm.comp.elementAt(0)).equalsIgnoreCase("sourceinstance")
            || (isPrevious = ((String) nm.comp.elementAt(0)).equalsIgnoreCase("previousinstance"))) {
      if (size == 1)
        return new IndFilterTokenizer.Operand(tkRef, cn);
      else if (size == 2) {
        String name = (String) nm.comp.elementAt(1);
        CIMProperty property = null;

        if (isPrevious)
          property = pcc == null ? null : pcc.getProperty(name);
        else
          property = cc.getProperty(name);

        if (property == null || property.getValue() == null) {
          PromiseProviderLog.log("getIdentValue:" + name);
          PromiseProviderLog.log("getIdentValue: p is null.");
          throw new IndIdentNotFoundException(name);
        }
        CIMValue v = property.getValue();
        int vt = v.getType().getType();
        switch (vt) {
          case CIMDataType.BOOLEAN:
            return new IndFilterTokenizer.Operand(tkBool, (Boolean) v.getValue());
          case CIMDataType.STRING:
            return new IndFilterTokenizer.Operand(tkStr, (String) v.getValue());
          case CIMDataType.SINT8:
          case CIMDataType.SINT16:
          case CIMDataType.SINT32:
            // These types are cast directly, which relies on the value object already being a
            // Long.
            return new IndFilterTokenizer.Operand(tkNum, (Long) v.getValue());
          case CIMDataType.UINT8:
          case CIMDataType.UINT16:
          case CIMDataType.UINT32:
          case CIMDataType.UINT64:
          case CIMDataType.SINT64:
            // Other integer types go through the value's string form, so a value printing as "42"
            // becomes Long 42.
            Long l = new Long(v.getValue().toString());
            return new IndFilterTokenizer.Operand(tkNum, l);
          default:
            PromiseProviderLog.log("getIdentValue(): Unsupported data type");
            throw new IndIdentNotFoundException(name);
        }
      }
    }

    throw new IndIdentNotFoundException(nm.toString());
  }

  void parseFrom() throws IndWqlParsingException
  {
    String className = null;

    if (getTokenAndType() == tkVar) {
      className = token;
      // The where clause is parsed before the class name is checked; a missing WHERE or an
      // unrecognized class both end in the same exception.
      if (getTokenAndType() == tvWhere) {
        try {
          parseWhere();
        } catch (IndWqlParsingException e) {
          throw e;
        }
        if (className.equalsIgnoreCase("cim_instcreation")) {
          filterFrom = INSTCREATION;
          return;
        }
        if (className.equalsIgnoreCase("cim_instdeletion")) {
          filterFrom = INSTDELETION;
          return;
        }
        if (className.equalsIgnoreCase("cim_instmodification")) {
          filterFrom = INSTMODIFICATION;
          return;
        }
      }
    }
    throw new IndWqlParsingException("where clause expected");
  }

  void parseSelect() throws CIMException
  {
    int i = 0;
    int n;
    String ident;

    selVars = new IndSelVariables();

    for (; ;) {
      i = getTokenAndType();

      if (i == tkVar) {
        ident = token;
        n = 0;

        // only a single "ident.property" level is allowed
        while ((i = getTokenAndType()) == tkPeriod) {
          // The n check rejects a second period, so "a.b.c" fails on its second level.
          if ((i = getTokenAndType()) != tkVar || n != 0)
            throw new CIMException("Invalid pojection");
          selVars.add(ident, token);
          n++;
        }
      } else if (i == tkAst) {
        // "*" is recorded with an empty property name.
        selVars.add("*", "");
        i = getTokenAndType();
      }

      // A comma starts another projection; any other token ends the list and must be FROM.
      if (i == tkComma)
        continue;
      break;
    }

    selVars.convert();

    try {
      if (tokenTv == tvFrom)
        parseFrom();
      else
        throw new CIMException("from clause expected");
    } catch (CIMException e) {
      throw e;
    }
  }

  public IndicationFilter(CIMObjectPath cop, CIMInstance ci) throws CIMException
  {
    // The filter instance must carry a "query" property holding a String.
    String condition = (String) ci.getProperty("query").getValue().getValue();

    st = new StringTokenizer(conditionString(condition), delim, true);

    try {
      if (getTokenAndType() != tvSelect)
        throw new CIMException("Select clause expected");
      parseSelect();
      // filterFrom is 1 to 3 after a successful parse, giving indType 8, 9 or 10 for creation,
      // deletion or modification.
      indType = 7 + filterFrom;
    } catch (CIMException e) {
      throw e;
    }
    // ci is stored only after the whole query parsed without error.
    this.ci = ci;
  }

  void addSubscription(IndicationSubscription s)
  {
    sbr.addElement(s);
  }

  void remSubscription(IndicationSubscription s)
  {
    for (int i = 0; i < sbr.size(); i++)
      if (sbr.elementAt(i) == s)
        sbr.removeElementAt(i);
  }

  void forwardIndication(CIMInstance i)
  {
    for (int j = 0; j < sbr.size(); j++) {
      IndicationHandler h = ((IndicationSubscription) sbr.elementAt(j)).getHandler();
      // Subscriptions that have no handler are skipped.
      if (h != null)
        h.handleIndication(i);
    }
  }

  boolean remove()
  {
    for (int i = 0; i < sbr.size(); i++)
      ((IndicationSubscription) sbr.elementAt(i)).removeFilter();
    return drop();
  }
}
