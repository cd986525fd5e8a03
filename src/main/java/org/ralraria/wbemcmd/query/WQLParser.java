/*
 * Runs a WQL query against a CIM server through a CIMClient. A Query is parsed from the text,
 * either in the constructor or in parse(String). executeQuery then fetches every instance of the
 * target class, filters them with the WHERE tree and acts according to the query type. SELECT
 * keeps and projects instances, INSERT creates a new instance from the class definition, UPDATE
 * sets property values and writes the instances back, and DELETE removes them. Every server call
 * uses an object path built from the class name plus the instance's key names and values. Each
 * value written is first checked against its property's CIM type.
 */
package org.ralraria.wbemcmd.query;

import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class WQLParser implements WQLParserConstants {

  /**
   * Client used for every server call; the helper methods also receive it as an explicit
   * parameter.
   */
  private CIMClient cc = null;

  /**
   * The current parsed query. parse(String) replaces it, and every execution step reads it.
   */
  private Query query = null;

  /**
   * Token manager built once from the lexical state. Every Query created by this parser shares it,
   * and it also tests whether the first selected item is the ALL token.
   */
  private WQLParserTokenManager tokenMgr = null;

  /**
   * Optional path. When both it and its object name are non-null, it replaces the query's class
   * name as the target of the enumeration.
   */
  private CIMObjectPath objectPath = null;

  /**
   * Unfiltered instances from the latest executeQuery run; each run overwrites them.
   */
  private Vector vAllInstances = null;

  public WQLParser(CIMObjectPath objectPath, String queryString, int iLexState, CIMClient cc) throws ParseException {
    System.err.println("WQLParser("+queryString+", "+iLexState+") reached...");

    this.cc = cc;
    // The token manager must exist before the Query is built, because the Query receives both it
    // and this parser.
    tokenMgr = new WQLParserTokenManager(iLexState);
    query = new Query(queryString, tokenMgr, this);
    this.objectPath = objectPath;

    if (this.objectPath != null) System.err.println("objectpath used: "+this.objectPath);

    System.err.println("WQLParser() done...");
  }

  public Vector parse() throws ParseException {
    System.err.println("parse() reached...");

    return(executeQuery());
  }

  /**
   * Parses new query text with the existing token manager and runs it, replacing the previous
   * query.
   */
  public Vector parse(String queryString) throws ParseException {
    System.err.println("parse("+queryString+") reached...");

    query = new Query(queryString, tokenMgr, this);
    return(executeQuery());
  }

  public CIMClient getClient() {
    return(this.cc);
  }

  /**
   * The return value depends on the query type. SELECT returns the projected instances, INSERT a
   * one-element vector holding the new instance, UPDATE the filtered instances whose properties
   * were set in place, and DELETE the instances that were deleted.
   */
  private Vector executeQuery() throws ParseException {
    System.err.println("executeQuery() reached...");

    System.err.println("classname: "+query.getClassName());

    // Instances are fetched for every query type, including INSERT, before the type is checked.
    vAllInstances = getInstancesFromCIMOM(cc);

    System.err.println("instances fetched: "+vAllInstances);
    System.err.println("apply WHERE clause");

    // Apply the WHERE clause
    Vector vInstances = null;
    // Only SELECT passes the select list's aliases to the WHERE tree; other types pass null.
    // Without a WHERE clause, every fetched instance is kept.
    if (null != query.getBinaryRelQueryExp() && query.getQueryType() == SELECT)
      vInstances = query.getBinaryRelQueryExp().applyTree(vAllInstances, query.getSelectExp().getSelectList().getAliases());
    else if (null != query.getBinaryRelQueryExp() && query.getQueryType() != SELECT)
      vInstances = query.getBinaryRelQueryExp().applyTree(vAllInstances, null);
    else
      vInstances = vAllInstances;

    System.err.println("WHERE clause is applied");

    if (query.getQueryType() == SELECT) {
      System.err.println("SELECT type");
      // sortOut must run first: it drops instances that lack every selected property, and
      // buildReturnEnum then projects the survivors.
      vInstances = sortOut(vInstances);
      vInstances = buildReturnEnum(vInstances);
    } else if (query.getQueryType() == INSERT) {
      System.err.println("INSERT type");
      // INSERT ignores the filtered instances and builds a new one from the INSERT and VALUES
      // lists.
      vInstances = insertInstance();
    } else if (query.getQueryType() == UPDATE) {
      System.err.println("UPDATE type");
      updateInstances(vInstances, cc);
    } else if (query.getQueryType() == DELETE) {
      System.err.println("DELETE type");
      deleteInstancesInCIMOM(vInstances, cc);
    } else throw new ParseException("there is an unsupported type of query");

    return(vInstances);
  }

  public Query getQuery() {
    return(this.query);
  }

  /**
   * Creates one instance of the query's class by pairing the i-th insert property name with the
   * i-th value. The values list must therefore have at least as many entries as the insert list,
   * and any extra values are ignored. The insert fails if the class is unknown or a named property
   * is not defined in it.
   */
  private Vector insertInstance() throws ParseException {
     Vector vInstances = new Vector();
     Vector vInsertList = query.getInsertExp().getInsertList().getList();
     Vector vValuesList = query.getValuesExp().getValuesList().getList();
     String strClassName = query.getClassName();

     // get the classdefinition from CIMOM
     CIMClass cimClass = getClassDefFromCIMOM(strClassName, cc);

     // getClassDefFromCIMOM only wraps exceptions, so a null class returned by the server is
     // caught here.
     if (null == cimClass)
        throw new ParseException("there is no classdefinition into the server: "+strClassName);
  
     // generate a instance of this class
     CIMInstance cimInstance = cimClass.newInstance();
  
     String strValue;
     for(int i=0; i<vInsertList.size(); i++)
     {
        // A value wrapped in double quotes has the quotes removed, so "abc" in quotes is stored as
        // abc.
        strValue = (String)vValuesList.elementAt(i);
        if (strValue.startsWith("\"") && strValue.endsWith("\""))
           strValue = strValue.substring(1,strValue.length()-1);
  
        CIMProperty cimProp = cimInstance.getProperty((String)vInsertList.elementAt(i));
  
        if (null == cimProp) {
           throw new ParseException("malformed query-all properties must be defined in the class: "+(String)vInsertList.elementAt(i));
        } 
  
        // The value is validated against the property's CIM type. setPropertyByDataType modifies
        // cimProp and returns it, and its name and value are then copied into the instance.
        CIMProperty tmpCimProp = setPropertyByDataType(cimProp, strValue); 
        cimInstance.setProperty(tmpCimProp.getName(), tmpCimProp.getValue());
     }
  
     // give every key without a value a default value
     Vector vKeys = cimInstance.getKeyValuePairs();
     // setDefault is applied only to key properties that still have no value. For example, an
     // unset uint32 key becomes "0" and an unset string key becomes "DEFAULT"; an unset key of any
     // other type aborts the insert.
     for (int i=0;i<vKeys.size();i++){
       CIMProperty tmpCimProp = (CIMProperty)vKeys.elementAt(i);
       if (null == tmpCimProp.getValue()) {
         CIMProperty cimProperty = setDefault(tmpCimProp);
         cimInstance.setProperty(cimProperty.getName(), cimProperty.getValue());
       }
     }
  
     // build es objectpath and insert the instance
     CIMObjectPath cimObjectPath = new CIMObjectPath(query.getClassName()); 
     // Keys are read again after the defaults were applied, so the object path holds the final key
     // values.
     Vector vNewKeys = cimInstance.getKeyValuePairs(); 
     for (int i=0;i<vNewKeys.size();i++){
       CIMProperty tmpCimProp = (CIMProperty)vNewKeys.elementAt(i);
       cimObjectPath.addKey(tmpCimProp.getName(), tmpCimProp.getValue());
     }
  
     try {
        // A server failure is wrapped in ParseException, and the new instance is then not added to
        // the result.
        cc.createInstance(cimObjectPath, cimInstance);
     } catch (CIMException e) {
        throw new ParseException("failed to create instance: "+e);
     }
  
     vInstances.addElement(cimInstance);
     return(vInstances);
  }

  /**
   * Modifies the given property and returns it. Integer and real types get "0", STRING, DATETIME and
   * CHAR16 get "DEFAULT", BOOLEAN gets "TRUE", and anything else throws.
   */
  private CIMProperty setDefault(CIMProperty cimProperty) throws ParseException {
    // set the default
    int iDataType = cimProperty.getType().getType();

    // if key is int then set value to 0
    if (iDataType == CIMDataType.UINT8 ||
        iDataType == CIMDataType.SINT8 ||
        iDataType == CIMDataType.UINT16 ||
        iDataType == CIMDataType.SINT16 ||
        iDataType == CIMDataType.UINT32 ||
        iDataType == CIMDataType.SINT32 ||
        iDataType == CIMDataType.UINT64 ||
        iDataType == CIMDataType.SINT64) {
          // The value is stored as the string "0"; the REAL32 and REAL64 branch below stores the
          // same string.
          cimProperty.setValue(new CIMValue("0"));
    }
  
    // if key is string then set value to DEFAULT
    else if (iDataType == CIMDataType.STRING ||
             iDataType == CIMDataType.DATETIME ||
             iDataType == CIMDataType.CHAR16) {
               cimProperty.setValue(new CIMValue("DEFAULT"));
    } 
  
    // if key is boolean then set value to TRUE
    else if (iDataType == CIMDataType.BOOLEAN) {
      cimProperty.setValue(new CIMValue("TRUE"));
    } 
  
    // if key is float 
    else if (iDataType == CIMDataType.REAL32 ||
             iDataType == CIMDataType.REAL64){
      cimProperty.setValue(new CIMValue("0"));
    } 
    else throw new ParseException("there is an unsupported datatype into the query");
  
    return(cimProperty);
  }

  /**
   * Looks up the class of the given instance through a path built from its class name and key
   * values, and returns that class's superclass name. It returns null when the server returns no
   * class, and a server error becomes ParseException.
   */
  public String getSuperclassFromCIMOM(CIMInstance inst, CIMClient cc) throws ParseException {
     CIMClass cimClass = null;
     String strSuperClassName = null;
  
     // build es objectpath
     CIMObjectPath cimObjectPath = new CIMObjectPath(inst.getClassName());
     Vector vKeys = inst.getKeyValuePairs();
     for (int i=0;i<vKeys.size();i++){
        CIMProperty cimProp = (CIMProperty)vKeys.elementAt(i);
        cimObjectPath.addKey(cimProp.getName(), cimProp.getValue());
     }
  
     // get the class definition of the instance
     try {
        cimClass = cc.getClass(cimObjectPath, false);
     } catch(CIMException ce) {
        throw new ParseException("failed to get classdefinition: "+ce);
     }
  
     if (null != cimClass)
        strSuperClassName = cimClass.getSuperClass();
  
     return(strSuperClassName);
  }

  /**
   * Fetches a class definition by its bare class name. The result may be null, so callers must
   * check it.
   */
  private CIMClass getClassDefFromCIMOM(String strClassName, CIMClient cc) throws ParseException {
     CIMClass cimClass = null;
  
     // build es objectpath
     CIMObjectPath cimObjectPath = new CIMObjectPath(strClassName);
  
     // get the class definition
     try {
        cimClass = cc.getClass(cimObjectPath, false);
     } catch(CIMException ce) {
        throw new ParseException("error while try to get class definition: "+ce);
     }
  
     return(cimClass);
  }

  /**
   * Deletes the instances one at a time in vector order, each through a path of class name plus
   * keys. A failure stops the loop, and instances deleted before it stay deleted.
   */
  private void deleteInstancesInCIMOM(Vector vCIMInst, CIMClient cc) throws ParseException {
     System.err.println("deleteInstancesInCIMOM() reached...");
  
     for(int i=0;i<vCIMInst.size();i++)
     {
        CIMInstance cimInstance = (CIMInstance)vCIMInst.elementAt(i);
  
        CIMObjectPath cimObjectPath = new CIMObjectPath(cimInstance.getClassName());
        Vector vKeys = cimInstance.getKeyValuePairs();
        for (int j=0;j<vKeys.size();j++){
           CIMProperty cimProp = (CIMProperty)vKeys.elementAt(j);
           cimObjectPath.addKey(cimProp.getName(), cimProp.getValue());
        }
  
        try {
           cc.deleteInstance(cimObjectPath);
        } catch(CIMException ce) {
           throw new ParseException("failed to delete instance (the database is possible left in an undefined state): "+ce);
        }
     }
  }

  /**
   * Uses the constructor's objectPath when it and its object name are set, and otherwise the
   * query's class name. The enumeration is cast to SimpleEnum and drained into a new Vector.
   */
  private Vector getInstancesFromCIMOM(CIMClient cc) throws ParseException {
     System.err.println("getInstancesFromCIMOM() reached...");
     SimpleEnum se = null;
     Vector vCIMInstances = new Vector();
  
     try {
        if (null != objectPath && null != objectPath.getObjectName()) 
           se = (SimpleEnum)cc.enumInstances(objectPath, true, false);
        else
           se = (SimpleEnum)cc.enumInstances(new CIMObjectPath(query.getClassName()), true, false);
     } catch(CIMException ce) {
        throw new ParseException("error while enum instances: "+ce);
     }
  
     while(se.hasMoreElements()) {
        vCIMInstances.addElement((CIMInstance)se.nextElement());
     }
  
     return(vCIMInstances);
  }

  /**
   * Works in two passes. The first pass sets every SET property on every matched instance in
   * memory, checking each value's type and refusing key properties. The second pass writes the
   * instances back, but only if every SET property was found in every instance. An empty SET list
   * writes nothing.
   */
  private void updateInstances(Vector vCIMInst, CIMClient cc) throws ParseException {
     System.err.println("updateInstances() reached...");
  
     String strValue = null;
    
     Vector vPropList = query.getSetExp().getSetList().getPropertyList();
     Vector vValueList = query.getSetExp().getSetList().getValueList();

     boolean bFoundAll = true;
     Vector vInstances = new Vector();

     for(int i=0;i<vCIMInst.size();i++)
     {
        CIMInstance cimInstance = (CIMInstance)vCIMInst.elementAt(i);
  
        // build es objectpath
        CIMObjectPath cimObjectPath = new CIMObjectPath(cimInstance.getClassName());
        Vector vKeys = cimInstance.getKeyValuePairs();
        for (int j=0;j<vKeys.size();j++){
           CIMProperty tmpCimProp = (CIMProperty)vKeys.elementAt(j);
           cimObjectPath.addKey(tmpCimProp.getName(), tmpCimProp.getValue());
        }
  
        // set instance or instances 
        for (int k=0;k<vPropList.size();k++){
           String strPropName = (String)vPropList.elementAt(k);
           strValue = (String)vValueList.elementAt(k);
           if (strValue.startsWith("\"") && strValue.endsWith("\""))
              strValue = strValue.substring(1,strValue.length()-1);

           CIMProperty cimPropObj = null;
           cimPropObj = cimInstance.getProperty(strPropName);

           if (cimPropObj != null) {
              // A property carrying the key qualifier, compared ignoring case, cannot be changed.
              // The whole update then aborts before any write to the server.
              Vector vPropQualifiers = cimPropObj.getQualifiers();
              for (int j=0;j<vPropQualifiers.size();j++) {
                 CIMQualifier tmpCimQualifier = (CIMQualifier)vPropQualifiers.elementAt(j);
                 if (tmpCimQualifier.getName().equalsIgnoreCase(CIMQualifier.CIM_QUAL_KEY)) {
                    throw new ParseException("you cannot change the keyvalue:  "+cimPropObj.getName()+" in the class: "+cimInstance.getClassName());
                 }
              }
  
              CIMProperty cimProperty = setPropertyByDataType(cimPropObj, strValue);
              cimInstance.setProperty(cimProperty.getName(), cimProperty.getValue());
              // Adding the instance only at k == 0 lists each instance once for writing, even when
              // there are several SET properties.
              if (k == 0) vInstances.addElement(cimInstance);
           } else  { 
              // A missing property does not stop the scan. The failure is reported only after all
              // instances are processed, and before any write.
              bFoundAll = false;
           }
        }
     }
  
     if (bFoundAll == true) { 
        int j = 0; 
        while(j<vInstances.size()) {
           CIMInstance cimInstance = (CIMInstance)vInstances.elementAt(j);
  
           // build a objectpath of the instance
           CIMObjectPath cimObjectPath = new CIMObjectPath(cimInstance.getClassName());
           Vector vKeys = cimInstance.getKeyValuePairs();
           for (int m=0;m<vKeys.size();m++) {
              CIMProperty tmpCimProperty = (CIMProperty)vKeys.elementAt(m);
              cimObjectPath.addKey(tmpCimProperty.getName(), tmpCimProperty.getValue());
           }
  
           // update the instance 
           try {
              // Writing stops at the first failure, and instances written before it keep their new
              // values.
              cc.setInstance(cimObjectPath, cimInstance);
           } catch(CIMException ce) {
              throw new ParseException("failed to update property (the database is possible left in an undefined state): "+ce);
           }
  
           j++;
  
        }
  
     } else throw new ParseException("there must be all properties in every instance");
  }

  /**
   * Modifies and returns the same property. The value is always stored as the original string; the
   * Long and Double parses only validate it. For integer types "12" passes, while "1.5" and
   * out-of-range values like "99999999999999999999" throw. For REAL32 and REAL64, "1e3" passes.
   */
  private CIMProperty setPropertyByDataType(CIMProperty cimPropObj, String strValue) throws ParseException {
  
     int iDataType = cimPropObj.getType().getType(); 
  
     if (iDataType == CIMDataType.UINT8 ||
         iDataType == CIMDataType.SINT8 ||
         iDataType == CIMDataType.UINT16 ||
         iDataType == CIMDataType.SINT16 ||
         iDataType == CIMDataType.UINT32 ||
         iDataType == CIMDataType.SINT32 ||
         iDataType == CIMDataType.UINT64 ||
         iDataType == CIMDataType.SINT64) {
  
	  try{
             // The same Long check is used for all eight integer types, so a value is accepted
             // whenever it fits in a signed 64-bit number.
             Long lngTmp = new Long(strValue);
             cimPropObj.setValue(new CIMValue(strValue));
          } catch(NumberFormatException nfe) {
             throw new ParseException("there is no integer datatype: "+strValue+" "+nfe);
          }
     } else if (iDataType == CIMDataType.STRING ||
                iDataType == CIMDataType.DATETIME ||
                iDataType == CIMDataType.CHAR16) {
                   // String, datetime and char16 values are stored without any check.
                   cimPropObj.setValue(new CIMValue(strValue));
     } else if (iDataType == CIMDataType.BOOLEAN) {
  
        // The words true, false and unknown are matched ignoring case, and the value keeps its
        // original spelling, so "True" is stored as "True".
        if (strValue.equalsIgnoreCase("true") || 
            strValue.equalsIgnoreCase("false") || 
            strValue.equalsIgnoreCase("unknown")) {
     
           cimPropObj.setValue(new CIMValue(strValue));
        } else throw new ParseException("there is no boolean datatype: "+strValue);
     } else if (iDataType == CIMDataType.REAL32 ||
                iDataType == CIMDataType.REAL64) {
  
          try {
             Double dblTmp = new Double(strValue);
             cimPropObj.setValue(new CIMValue(strValue));
          } catch(NumberFormatException nfe) {
             throw new ParseException("there is no real datatype: "+strValue+" "+nfe);
          }
     } else {
        throw new ParseException("there is an unsupported datatype into the query: "+strValue);
     }

     return(cimPropObj);
  }

  /**
   * Projects each instance onto the SELECT list. A new instance copies the class name, qualifiers,
   * alias and name, then receives the key properties first and the selected properties after them
   * in select order. Names already added and names the instance lacks are skipped. For example,
   * keys [Id] with the select list (Size, Id, Size) yield the properties Id, Size. When the first
   * selected item is the ALL token, the input vector is returned unchanged.
   */
  private Vector buildReturnEnum(Vector vInstances) throws ParseException {
     Vector vReturnEnum = new Vector();
  
     Vector vProperties = query.getSelectExp().getSelectList().getSelectList();
  
     // if * is set then we do not need to sort out any propertys
     if (tokenMgr.checkExp((String)vProperties.elementAt(0)).getTokenType() == ALL)
        vReturnEnum = vInstances;
     else if (vInstances.size() > 0) {
     
        for(int i=0;i<vInstances.size();i++)
        {
           CIMInstance cimInstOld = null;
  
           try {
              cimInstOld = (CIMInstance)vInstances.elementAt(i);
           } catch(ArrayIndexOutOfBoundsException aioobe) {
              throw new ParseException("while traverse return vector in buildReturnEnum(): "+aioobe);
           }
  
           CIMInstance cimInstToRet = new CIMInstance(cimInstOld.getClassName());
           cimInstToRet.setQualifiers(cimInstOld.getQualifiers());
           cimInstToRet.setClassName(cimInstOld.getClassName());
           cimInstToRet.setAlias(cimInstOld.getAlias());
           cimInstToRet.setName(cimInstOld.getName());
  
           Hashtable hstTmp = new Hashtable();

           // add the keyvalues to the return Instance at first
           Vector vKeys = cimInstOld.getKeyValuePairs();
           Vector vNewProperties = new Vector();
           for (int j=0;j<vKeys.size(); j++){
              CIMProperty cimProperty = (CIMProperty)vKeys.elementAt(j);
              // The Hashtable acts as a set of property names already added; its values are never
              // read.
              hstTmp.put(cimProperty.getName(), "");
              vNewProperties.addElement(cimProperty);
           }
  
           // create a new property vector from old instance and the select statement
           for(int j=0;j<vProperties.size();j++)
           {
              CIMProperty cimProp = null;
  
              try {
                 cimProp = cimInstOld.getProperty((String)vProperties.elementAt(j));
              } catch(ArrayIndexOutOfBoundsException aioobe) {
                 throw new ParseException("while traverse selected properties in buildReturnEnum(): "+aioobe);
              }
  
              // filter out any duplicate properties and then add cimProp to the vector
              if ((cimProp != null) && !hstTmp.containsKey(cimProp.getName())) {
                 hstTmp.put(cimProp.getName(), "");
                 vNewProperties.addElement(cimProp);
              }
           }
  
           // set the property vector to the vector-enum for return
           cimInstToRet.setProperties(vNewProperties);

           vReturnEnum.addElement(cimInstToRet);
        }
     }
  
     return(vReturnEnum);
  }

  /**
   * Keeps, in input order, the instances that have at least one selected property. With the select
   * list (A, B), an instance having only B is kept and one having neither is dropped. If the first
   * selected item tokenises as ALL, the input vector itself is returned.
   */
  private Vector sortOut(Vector vInstances) throws ParseException {
     System.err.println("sortOut() reached...");
  
     Vector vResultingInstances = new Vector();
     boolean bFoundProperty = false;
     // get the property list from query
     Vector vPropertyList = query.getSelectExp().getSelectList().getSelectList();
  
     // if * is set then we do not need to sort out any propertys
     if (tokenMgr.checkExp((String)vPropertyList.elementAt(0)).getTokenType() == ALL)
        vResultingInstances = vInstances;
     else {
        for(int i=0;i<vInstances.size();i++) {
           bFoundProperty = false;
           CIMInstance cimInstance = (CIMInstance)vInstances.elementAt(i);
           // The loop continues after a match; it only sets the flag, so every selected name is
           // looked up.
           for(int j=0;j<vPropertyList.size();j++) {
              try{
                 if (cimInstance.getProperty((String)vPropertyList.elementAt(j)) != null)
                    bFoundProperty = true;
              } catch(ArrayIndexOutOfBoundsException aioobe) {
                 throw new ParseException("vector exception sort out properties: "+aioobe);
              }
           }
  
           if (bFoundProperty == true)
              vResultingInstances.addElement(cimInstance);
        }
     } 
  
     return(vResultingInstances);
  }


}
