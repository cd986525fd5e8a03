/*
 * Carries the CIM-XML EnumerateClasses operation in both directions. On the serving side, execute
 * reads the class name, property list and flags from the parsed request. It asks the CIMOM handle
 * for the classes and prints each one as XML to the writer. On the client side, enumClass turns a
 * path and two flags into request parameters and sends them through
 * XMLOperationGeneric.intrinsicMethod. It then turns the reply nodes back into CIMClass objects
 * held in a SimpleEnum.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateClasses extends XMLClass {

	static String commandName = "EnumerateClasses";
		
	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException {

		String						 								className;
		String[]	 												pl;
		boolean 													local, deep, qualifierFlag, classOrigin;

		className = parsedDoc.extractParameterValueAttr(
				XMLParameters.XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName);
		pl = parsedDoc.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);
		local = parsedDoc.extractParameterValue(XMLParameters.XMLP_LOCAL, true);
		deep = parsedDoc.extractParameterValue(XMLParameters.XMLP_DEEP, false);
		qualifierFlag = parsedDoc.extractParameterValue(XMLParameters.XMLP_QUAL, true); // output
		classOrigin = parsedDoc.extractParameterValue(XMLParameters.XMLP_ORIGIN, false); // output

		p.setObjectName(className);
		Enumeration _it;
		_it = cimom.enumClass(p, deep, local);
		// A null enumeration is reported as CIM_ERR_NOT_FOUND naming the path; an empty one simply
		// prints nothing.
		if( _it == null ) {
			throw new CIMException("CIM_ERR_NOT_FOUND", "Path=" + p);
		}
		while(_it.hasMoreElements()) {
			CIMClass cc = (CIMClass) _it.nextElement();
			// The qualifier and class-origin flags shape only this XML output; the enumeration
			// itself is driven by deep and local alone.
			H.println(cc.toXml(local, qualifierFlag, classOrigin, pl));
		}
	}

	public static Enumeration enumClass(HTTPOutput H, CIMObjectPath ref, boolean deep, boolean local) 
	throws CIMException { 

		Vector				params = new Vector();
		String _cl = ref.getObjectName();
		SimpleEnum ret = new SimpleEnum();

		H.setMethod(commandName);

		XMLNode result;
		// The CLASSNAME parameter is sent only when the path names a class.
		if( _cl != null) {
			String xml = "<CLASSNAME NAME=\"" + _cl + "\"/>";
			params.addElement(new Param(XMLParameters.XMLP_CLASSNAME, 1, xml));
		}
		params.addElement(new Param(XMLParameters.XMLP_LOCAL,local));
		params.addElement(new Param (XMLParameters.XMLP_DEEP,deep));
		// Qualifiers are always requested and class origin never; only deep and local come from
		// the caller.
		params.addElement(new Param(XMLParameters.XMLP_QUAL,true));
		params.addElement(new Param(XMLParameters.XMLP_ORIGIN,false));
		result = XMLOperationGeneric.intrinsicMethod(H,ref,commandName,params);
		// A null reply gives an empty enumeration rather than an exception.
		if( result == null) {return ret;}
		XMLNode np;
		// Three reply shapes are accepted. VALUE.NAMEDOBJECT and VALUE.OBJECT hold the CLASS below
		// them, and the walk moves to the next wrapper. Any other node is searched for a CLASS,
		// and the walk resumes after that class. The first node without a CLASS ends the loop and
		// keeps what was gathered.
		while(result != null) {
			if( result.getToken()  == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
				np = result.getChild().findElement(XMLNode.XML_ELEMENT_CLASS);
				if( np == null) {break;}
				ret.addElement(new CIMClass(np));
				result = result.getNext();
			} else if( result.getToken()  == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
				np = result.getChild().findElement(XMLNode.XML_ELEMENT_CLASS);
				if( np == null) {break;}
				ret.addElement(new CIMClass(np));
				result = result.getNext();
			} else {
				np = result.findElement(XMLNode.XML_ELEMENT_CLASS);
				if( np == null) {break;}
				ret.addElement(new CIMClass(np));
				result = np.getNext();
			}
		}
		return ret;
	}




}
