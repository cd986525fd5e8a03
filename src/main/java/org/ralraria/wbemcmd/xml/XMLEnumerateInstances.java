/*
 * Carries the CIM-XML EnumerateInstances operation in both directions. execute reads the class
 * name, property list and flags from a parsed request, looks the class up through the CIMOM
 * handle, and prints each instance as its object path followed by its XML. enumInstances builds
 * the request for a named class and sends it through XMLOperationGeneric.intrinsicMethod. It
 * parses the reply nodes into CIMInstance objects returned in a SimpleEnum. Both sides refuse a
 * missing class name with CIM_ERR_NOT_FOUND.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateInstances extends XMLClass {

    static String	 commandName = "EnumerateInstances";

    public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
            throws CIMException, MalformedURLException {

        String					 								className;
        String[]                                                pl;
        boolean 												local, deep, qualifierFlag, classOrigin;

        className = parsedDoc.extractParameterValueAttr(
                XMLParameters.XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName);

        // Unlike class enumeration, a class name is required here, since instances are enumerated
        // under a class.
        if( className == null) throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");


        pl = parsedDoc.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);
        local = parsedDoc.extractParameterValue(XMLParameters.XMLP_LOCAL, true);
        deep = parsedDoc.extractParameterValue(XMLParameters.XMLP_DEEP, true);
        qualifierFlag = parsedDoc.extractParameterValue(XMLParameters.XMLP_QUAL, true); 
        classOrigin = parsedDoc.extractParameterValue(XMLParameters.XMLP_ORIGIN, false);
        p.setObjectName(className);
        cimom.getClass(p, false);
        p.setObjectName(className);
        Enumeration _it;
        _it = cimom.enumInstances(p, deep, local);
        while(_it.hasMoreElements()) {
            CIMInstance instance = (CIMInstance) _it.nextElement();
            // Each instance's path is rebuilt from its class name and key values and given the
            // request's namespace, so every INSTANCE in the output is preceded by the name that
            // identifies it.
            CIMObjectPath ref = new CIMObjectPath(instance.getClassName(), 
                    instance.getKeyValuePairs());
            ref.setNameSpace(p.getNameSpace());
            H.println(ref.toXml());
            H.println(instance.toXml(null, local, qualifierFlag, classOrigin, pl));
        }
    }


    /**
     * The path must carry a class name. The reply may list instances as named objects or
     * instances, as bare objects, or as plain INSTANCENAME and INSTANCE siblings.
     */
    public static Enumeration enumInstances(HTTPOutput H, CIMObjectPath ref, boolean deep, boolean local) 
    throws CIMException {
        String _cl;
        _cl = ref.getObjectName();
        SimpleEnum ret = new SimpleEnum();
        Vector params = new Vector();
        H.setMethod(commandName);
        XMLNode result;
        // Without a class name no request is sent and CIM_ERR_NOT_FOUND is thrown, although the
        // method name has already been set on the output.
        if( _cl != null) {
            String xml = "<CLASSNAME NAME=\"" + _cl + "\"/>";
            params.addElement(new Param(XMLParameters.XMLP_CLASSNAME, 1, xml));
            params.addElement(new Param(XMLParameters.XMLP_DEEP, deep));
            params.addElement(new Param(XMLParameters.XMLP_LOCAL,local));
            // Qualifiers are always requested and class origin never; only deep and local come
            // from the caller.
            params.addElement(new Param(XMLParameters.XMLP_QUAL,true));
            params.addElement(new Param(XMLParameters.XMLP_ORIGIN,false));
            result = XMLOperationGeneric.intrinsicMethod(H,ref,commandName,params);
            if( result == null) {return ret;}
        } else {
            throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");

        }
        XMLNode np, cp;
        // In the named forms a malformed entry throws XMLERROR. In the other two forms a node with
        // no INSTANCE quietly ends the walk and keeps what was gathered.
        while( result != null) {
            if( (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT)
                    ||(result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE))  {
                // A named entry must start with INSTANCENAME, and the INSTANCE is looked for from
                // the sibling after it; the name itself is not attached to the instance in this
                // branch.
                cp = result.getChild();
                if( (cp == null) 
                        ||(cp.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME)) {
                    throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCENAME>");
                }
                np = cp.getNext();
                if( np == null) {
                    throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node");
                }
                np = np.findElement(XMLNode.XML_ELEMENT_INSTANCE);
                if( np == null) {
                    throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node found");
                }
                CIMInstance i = new CIMInstance(np);
                ret.addElement(i);
                result = result.getNext();
            } else if( result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
                np = result.getChild();
                np = np.findElement(XMLNode.XML_ELEMENT_INSTANCE);
                if( np == null) {
                    break;
                }
                    CIMInstance i = new CIMInstance(np);
                ret.addElement(i);
                result = result.getNext();
            } else {
                // Plain form: the INSTANCE is searched for from the current node, which may be its
                // INSTANCENAME.
                np = result.findElement(XMLNode.XML_ELEMENT_INSTANCE);
                if( np == null) {break;}
                CIMInstance i = new CIMInstance(np);
                // an INSTANCENAME before the INSTANCE is the instance's name (its path)
                if (result.getToken() == XMLNode.XML_ELEMENT_INSTANCENAME) {
                    CIMObjectPath name = new CIMObjectPath();
                    getInstanceName(result, name);
                    // The name is stored as the string form of the path parsed from INSTANCENAME.
                    i.setName(name.toString());
                }
                ret.addElement(i);
                // The walk resumes after the INSTANCE rather than after the current node, so an
                // INSTANCENAME and its INSTANCE are consumed as one pair. For example, siblings
                // INSTANCENAME, INSTANCE, INSTANCENAME, INSTANCE give two named instances in two
                // passes.
                result = np.getNext();
            }
        }
        return ret;
    }

}
