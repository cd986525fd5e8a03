/*
 * Handles CIM-XML extrinsic method calls on both sides. On the serving side, extrinsicMethod reads
 * a local class or instance path and opens a local CIMOM handle for its namespace. It finds the
 * class and method and matches the PARAMVALUE siblings to the declared parameters through
 * getParameters. It then invokes the method and prints the return value and out parameters. On the
 * client side, methodCall writes the path and parameters as XML and sends them through
 * XMLOperationGeneric.extrinsicMethod. It reads the out parameters back through getOutParameters
 * and returns the result. outputParameter formats one PARAMVALUE for both sides.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMOMCast;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;

public class XMLMethodCall extends XMLClass {

	static int[ ] allowedElements = {
		XMLNode.XML_ELEMENT_PARAMVALUE
	};

	static Vector allowedAttrs = new Vector();

	static {
		allowedAttrs.addElement(new XMLAttribute(XMLParameters.paramName, XMLParameters.XMLP_PROPERTYNAME));
	}

	/**
	 * Walks parsedDoc and its siblings. For each named PARAMVALUE with a value child, it finds the
	 * declared parameter of that name, ignoring case, and casts the value to its type. IN
	 * parameters go into in as CIMProperty and OUT-only ones into out as bare CIMValue. Each is
	 * placed at an index equal to the number of same-kind parameters declared before it. IN is
	 * tested first, so a parameter with both qualifiers lands only in in. Gaps are padded with
	 * null, and the returned node is always null.
	 */
	private static XMLNode getParameters( 
			XMLNode 					parsedDoc, 
			Vector 						declared, 
			Vector 						in, 
			Vector 						out) throws CIMException {
		String							paramName;

		int								x = 0, max =  declared.size();

		XMLNode _p = parsedDoc;

		while(_p != null) {
			if( _p.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE) {
				paramName = _p.getAttribute(XMLParameters.paramName);
				if( paramName == null) throw new CIMException("can't find parameterName Name");
				x++;
				XMLNode np = _p.getChild();
				// A PARAMVALUE with no value child is skipped, leaving its slot null or absent.
				if( np != null) {
					CIMValue defValue = new CIMValue(np);
					int l = 0, k = 0;
					CIMParameter found = null;
					// Example: declared a (IN), b (OUT), c (IN) and a PARAMVALUE named c. Passing
					// a raises l to 1 and passing b raises k to 1. c then matches, so in is padded
					// to two entries and c is set at index 1.
					for(int j = 0; j < max; j++) {
						found = (CIMParameter)declared.elementAt(j);
						if( found.getQualifier("IN") != null) {
							if( found.getName().equalsIgnoreCase(paramName)) {
								while( l >= in.size()) {in.addElement(null);}
								CIMValue castValue = CIMOMCast.castDataType(defValue, found.getType());
								in.setElementAt(new CIMProperty(paramName, castValue), l);
								break;
							} 
							l++;
						} else if( found.getQualifier("OUT") != null) {
							if( found.getName().equalsIgnoreCase(paramName)) {
								while( k >= out.size()) {out.addElement(null);}
								CIMValue castValue = CIMOMCast.castDataType(defValue, found.getType());
								out.setElementAt(castValue, k);
								break;
							} 
							k++;

						};
					}

				}
			}
			_p = _p.getNext();
		}
		return _p;
	}


	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException {
		// Method calls are served by extrinsicMethod
		throw new CIMException("CIM_ERR_NOT_SUPPORTED");
	}


	/**
	 * parsedDoc must be a LOCALCLASSPATH or LOCALINSTANCEPATH element whose following siblings are
	 * the PARAMVALUE elements; Method is looked up in the target's class.
	 */
	public void extrinsicMethod(HTTPWriter H, XMLNode parsedDoc, String Method)
	throws CIMException, MalformedURLException {

		Vector							in, out;
		CIMObjectPath					ref = null;
		CIMClass						cl = null;
		CIMOMHandle						cimom=null;

		in = new Vector();
		out = new Vector();
		XMLNode _p = null;
		
		int targetType = parsedDoc.getToken();
		if( targetType == XMLNode.XML_ELEMENT_LOCALCLASSPATH) {
			CIMNameSpace nameSpace = null;
			XMLNode np;
			np = parsedDoc.getChild();
			if( np == null) {throw new CIMException("CIM_ERR_FAILED", "no class path");}
			np.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
			ref  = new CIMObjectPath();
			ref.setNameSpace(XMLClass.getNameSpace(np.getChild()));
			XMLNode cp = np.mustNextElement(XMLNode.XML_ELEMENT_CLASSNAME);
			// The path is rebuilt with the class name while keeping the namespace read from
			// LOCALNAMESPACEPATH.
			ref = new CIMObjectPath(cp.mustGetAttribute("NAME"),ref.getNameSpace());
			nameSpace =  new CIMNameSpace();
			nameSpace.setNameSpace(ref.getNameSpace());
			// The local handle is bound to the namespace named in the request path, so the class
			// lookup and the invocation are resolved there.
			cimom =  new CIMOMHandleLocal(nameSpace);
			cl = cimom.getClass(ref,false);
			// The parameter values follow the path
			_p = parsedDoc.getNext();
		} else if( targetType == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
			XMLNode np;
			np = parsedDoc.getChild();
			if( np == null) {throw new CIMException("CIM_ERR_FAILED", "no localinstance path");}
			np.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
			ref  = new CIMObjectPath();
			ref.setNameSpace(XMLClass.getNameSpace(np.getChild()));

			XMLClass.getInstanceName(np.mustNextElement(XMLNode.XML_ELEMENT_INSTANCENAME), ref);

			CIMNameSpace nameSpace = new CIMNameSpace();
			nameSpace.setNameSpace(ref.getNameSpace());
			cimom =  new CIMOMHandleLocal(nameSpace);
			// Get the class itself from the name and the generated instance
			CIMInstance i = cimom.getInstance(ref, false);
			cl = cimom.getClass(new CIMObjectPath(i.getClassName(),ref.getNameSpace()), false);
			_p = parsedDoc.getNext();
		} else {
			throw new CIMException("CIM_ERR_FAILED", "Bad path for method invoke, found " + 
					targetType);
		}
		if( cl == null) {
			throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");
		}

		CIMMethod m = cl.getMethod(Method);
		if( m == null) {
			throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", "Looking for method " + Method);
		}
		Vector params = m.getParameters();

		_p = getParameters(_p, params, in, out);

		// in and out are passed in the declaration order getParameters built them in.
		CIMValue result = cimom.invokeMethod(ref, Method, in, out);

		// A null return value prints nothing, but out parameters are still written below.
		if( null!= result) {
			String value = result.toXml();
			H.println(value);
		}
		if( params == null) return;
		// Copy out the values
		int y = 0;
		// out holds one entry per parameter carrying the "out" qualifier, in declaration order,
		// up to the last one the caller or the provider gave. y counts only those parameters.
		for(int i = 0; i < params.size(); i++) {
			CIMParameter p = (CIMParameter)params.elementAt(i);
			if( p.getQualifier("out") != null && y < out.size()) {
				String value = outputParameter(p.getName(), (CIMValue)out.elementAt(y));
				H.println(value);
				y++;
			}
		}

	}

	/**
	 * A path with keys is sent as a LOCALINSTANCEPATH, otherwise as a LOCALCLASSPATH with the
	 * path's object name. in and out must both hold CIMProperty entries, and both are sent as
	 * PARAMVALUE elements; out is then refilled from the reply.
	 */
	public static CIMValue methodCall(
			HTTPOutput								H,
			CIMObjectPath							ref,
			String									Method,
			Vector									in, 
			Vector									out)
	throws CIMException{
		String 								pathAndParams;
		CIMClass							cl = null;

		try {
			if( ref.getKeys() != null) {
				// The instance is fetched first, so a missing one fails before the call is sent
				// and its class name is known.
				CIMInstance i = XMLGetInstance.getInstance(H, ref, false);
				if( i == null) {throw new CIMException("CIM_ERR_NOT_FOUND", "Looking for instance " + ref);}
				pathAndParams = "<LOCALINSTANCEPATH>";
				pathAndParams += ref.getFullNameSpace().toXml(true);
				pathAndParams += XMLClass.instanceNameToKey(ref, null);
				pathAndParams += "</LOCALINSTANCEPATH>";
				cl = XMLGetClass.getClass(H, ref, false);
				// The class is fetched with the path as given; only then is the object name
				// replaced by the instance's class name, which the send below uses.
				ref.setObjectName(i.getClassName());
			} else {
				cl = XMLGetClass.getClass(H, ref, false);
				pathAndParams = "<LOCALCLASSPATH>";
				pathAndParams += ref.getFullNameSpace().toXml(true);
				pathAndParams += "<CLASSNAME NAME=\"";
				pathAndParams += ref.getObjectName();
				pathAndParams += "\"/>";
				pathAndParams += "</LOCALCLASSPATH>";
			}
		} catch(java.net.MalformedURLException E) {
			throw new CIMException("Failed to build request for execution");
		}
		H.setMethod(Method);
		String value;

		if( in != null) {
			for(int i = 0; i < in.size(); i++) {
				CIMProperty p = (CIMProperty)in.elementAt(i);
				value = outputParameter(p.getName(), p.getValue());
				pathAndParams += value;
			}
		}
		if( out != null) {
			for(int i = 0; i < out.size(); i++) {
				CIMProperty p = (CIMProperty)out.elementAt(i);
				value = outputParameter(p.getName(), p.getValue());
				pathAndParams += value;
			}
		}
		XMLNode np = XMLOperationGeneric.extrinsicMethod(H, ref, Method, pathAndParams);

		// Get the out parameter from the XML nodes, using the class definiton for
		// the class case sensitive names
		Vector parameters= cl.getMethod(Method).getParameters();
		if( out != null) {
			getOutParameters(np,parameters,out);
		}

		if( np != null) {
			// Out parameters have already been parsed by the time a reply that does not start with
			// VALUE, or an empty reply, is refused with CIM_ERR_FAILED.
			if( np.getToken() != XMLNode.XML_ELEMENT_VALUE) {
				throw new CIMException("CIM_ERR_FAILED");
			}
			// The return value is always built with type STRING, whatever the
			// method's declared return type.
			return new CIMValue(np.getUnescapeText(), 
					CIMDataType.getPredefinedType(CIMDataType.STRING));
		} else {
			throw new CIMException("CIM_ERR_FAILED");
		}
	}

	/**
	 * Matches the reply's PARAMVALUE siblings to the declared parameters by name, ignoring case,
	 * and stores each as a CIMProperty with its value cast to the declared type. The index counts
	 * the OUT-qualified parameters declared before the match. Example: for x (IN), y (OUT), z
	 * (OUT) and a reply PARAMVALUE z, x leaves l at 0 and y raises it to 1, so z lands at index 1.
	 * The returned node is always null.
	 */
	private static XMLNode getOutParameters( 
			XMLNode 					parsedDoc, 
			Vector 						declared, 
			Vector 						out) throws CIMException {
		String							paramName;

		int								max =  declared.size();

		XMLNode _p = parsedDoc;

		while(_p != null) {
			if( _p.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE) {
				paramName = _p.getAttribute(XMLParameters.paramName);
				if( paramName == null) throw new CIMException("can't find parameterName Name");
				XMLNode np = _p.getChild();
				if( np != null) {
					CIMValue defValue = new CIMValue(np);
					int l = 0;
					CIMParameter found = null;
					for(int j = 0; j < max; j++) {
						found = (CIMParameter)declared.elementAt(j);
						// The name test comes before the qualifier test, so a matching parameter
						// is stored even if it lacks the OUT qualifier.
						if( found.getName().equalsIgnoreCase(paramName)) {
							while( l >= out.size()) {out.addElement(null);}
							CIMValue castValue = CIMOMCast.castDataType(defValue, found.getType());
							out.setElementAt(new CIMProperty(paramName, castValue), l);
							break;
						} else  if( found.getQualifier("OUT") != null) {
							l++;
						};
					}

				}
			}
			_p = _p.getNext();
		}
		return _p;
	}


	/**
	 * Wraps the value's XML in a PARAMVALUE of the given name, adding a VALUE.ARRAY wrapper for
	 * array values; a MalformedURLException from toXml becomes CIM_ERR_FAILED.
	 */
	private static String outputParameter(
			String name, 
			CIMValue value) throws CIMException {
		String paramValue;
		try {
			if( value.isArrayValue()) {
				paramValue = "<PARAMVALUE NAME=\"" + name + "\"><VALUE.ARRAY>"+ 
				value.toXml() + "</VALUE.ARRAY></PARAMVALUE>";
			} else {
				paramValue = "<PARAMVALUE NAME=\"" + name + "\">"+ value.toXml() + "</PARAMVALUE>";
			}
		} catch( java.net.MalformedURLException E) {
			throw new CIMException("CIM_ERR_FAILED");
		}
		return paramValue;
	}

}
