package org.ralraria.wbem.cim;

import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;
import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.w3c.dom.Node;

/**
*  CIMObjectPath.  Implements the InstanceName format from the WBEM standard.
*/

public class CIMObjectPath implements java.io.Serializable {

	/**
	 * Holds namespace and host together; while null, getNameSpace and getHost return null.
	 */
	CIMNameSpace nameSpace = null;
	String objectName = null;
	/**
	 * CIMProperty key bindings; stays null until keys are added, set or parsed, and setKeys stores
	 * the caller's Vector itself.
	 */
	Vector keys = null;


	public CIMObjectPath() {
	}


	public CIMObjectPath(String _objectName) {
		objectName = _objectName;
	}


	/**
	 * The only string constructor that creates a namespace; the host stays unset.
	 */
	public CIMObjectPath(String _objectName, String _nameSpace) {
		nameSpace = new CIMNameSpace();
		nameSpace.setNameSpace(_nameSpace);
		objectName = _objectName;
	}


	public CIMObjectPath(String _objectName, Vector _keys) {
		objectName = _objectName;
		keys = _keys;
	}



	/**
	 * Accepts CLASSPATH, LOCALCLASSPATH, INSTANCEPATH or LOCALINSTANCEPATH; any other element, and
	 * any CIMException from the must* checks, surfaces as an unchecked InstantiationError.
	 */
	public CIMObjectPath(Node fromNode) {
		XMLNode node = XMLNode.getXMLNode(fromNode);
		int type = node.getToken();
		try {

			if ( type == XMLNode.XML_ELEMENT_LOCALCLASSPATH || type == XMLNode.XML_ELEMENT_CLASSPATH) {
				boolean hasHost = type != XMLNode.XML_ELEMENT_LOCALCLASSPATH;
				// CLASSPATH holds NAMESPACEPATH (HOST, LOCALNAMESPACEPATH), LOCALCLASSPATH the
				// LOCALNAMESPACEPATH itself; CLASSNAME follows either.
				XMLNode pathNode = node.mustGetChild();
				XMLNode nsNode = pathNode;
				String host = null;
				if (hasHost) {
					nsNode = node.mustChildElementChild(XMLNode.XML_ELEMENT_NAMESPACEPATH);
					nsNode.mustElement(XMLNode.XML_ELEMENT_HOST);
					// The host text is only held here, because setNameSpace below creates a fresh
					// CIMNameSpace and would drop a host set earlier.
					host = nsNode.getUnescapeText();
					nsNode = nsNode.mustNextElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
				}
				nsNode.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);

				// setHost runs after this line, so the host survives the namespace replacement.
				setNameSpace(XMLClass.getNameSpace(nsNode.getChild()));
				if (hasHost) {
					setHost(host);
				}
				setObjectName(pathNode.mustNextElement(XMLNode.XML_ELEMENT_CLASSNAME).mustGetAttribute("Name"));

			}

			else if (type == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH || type == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				boolean local = false;
				String hostName = null;
				XMLNode child = node;
				XMLNode namepath = null;
				// In a local instance path the first child is LOCALNAMESPACEPATH, and INSTANCENAME
				// follows it as its sibling.
				if (type == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
					local = true;
					child = node.getChild();
					namepath = child;
				} else if (type == XMLNode.XML_ELEMENT_INSTANCEPATH) {
					local = false;
					// In a full instance path NAMESPACEPATH holds HOST then LOCALNAMESPACEPATH,
					// and INSTANCENAME follows NAMESPACEPATH.
					namepath = node.mustChildElement(XMLNode.XML_ELEMENT_NAMESPACEPATH);
					child = namepath.getChild();
					child.mustElement(XMLNode.XML_ELEMENT_HOST);
					hostName = child.getUnescapeText();
					child = child.getNext();   /* Next after host is LOCALNAMESPACEPATH */
				}

				/* Verify we got the required child elements: LOCALNAMESPACEPATH and INSTANCENAME */
				if (child == null) {
					throw new CIMException("CIM_ERR_FAILED", "Required <LOCALNAMESPACEPATH>");
				} else if (namepath == null) {
					throw new CIMException("CIM_ERR_FAILED", "Required <INSTANCENAME>");
				}

				child.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
				/* Fill the object */
				setNameSpace(XMLClass.getNameSpace(child.getChild()));
				if (hostName != null) {
					setHost(hostName);
				}
				// Hands this object and the INSTANCENAME element following namepath to
				// XMLClass.getInstanceName.
				XMLClass.getInstanceName(namepath.mustNextElement(XMLNode.XML_ELEMENT_INSTANCENAME), this);

			} else {
				/* Required INSTANCEPATH or CLASSPATH */
				throw new InstantiationError("Required <INSTANCEPATH> or  <CLASSPATH>");
			}

		} catch (CIMException e) {
			// The CIMException text is carried over into the error message.
			throw new InstantiationError(e.toString());
		}
	}


	/**
	 * Creates the Vector on first use; the key's type is copied from the value so that
	 * outputKEYVALUE can choose its VALUETYPE, and value must not be null.
	 */
	public void addKey( String name, CIMValue value) {
		if (keys == null) {
			keys = new Vector();
		}

		CIMProperty key = new CIMProperty( name, value);
		key.setType(value.getType());

		keys.addElement(key);
	}


	public Vector getKeys() {
		return keys;
	}


	public void setKeys(Vector _keys) {
		keys = _keys;
	}


	public String getNameSpace() {
		if (nameSpace == null) {
			return null;
		}
		return nameSpace.getNameSpace();
	}

	public String getHost() {
		if (nameSpace == null) {
			return null;
		}
		return nameSpace.getHost();
	}


	public String getObjectName() {
		return objectName;
	}


	public void parse( String objectPath) throws CIMException {
		/*
		*  This routine takes a string representing an object path and
		*  parses it.
		*/
		char [] name = objectPath.toCharArray();
		int start = 0, current = 0;
		Vector tmpKeys = new Vector();
		// While still true, a bare value with no '=' is accepted as a single unnamed key.
		boolean lookForDot = true;   /* until a named key is found */
		boolean collectingString = false;
		boolean protocolFound = false;
		boolean colonFound = false;
		int valueStart = 0;   /* index just after the '=' of the current key, 0 if none */

		String className = null;
		String protocol = null;
		String host = null;

		while(current < name.length) {
			// colonFound means a protocol was seen but the host has not been closed by a second
			// ':', so dots inside the host part do not end the class scan.
			if (name[current] != '.' || colonFound == true) {
				if (name[current] == ':') {

					if (protocolFound != true) {
						protocol = new String(name, 0, current);
						start = current + 1;
						protocolFound = true;
						colonFound = true;
					} else {
						host = new String(name, start, current - start);
						start = current + 1;
						colonFound = false;
					}
				}
				current++;
			} else {
				break;
			}
		}


		// Reaching the end means no class delimiter was found.
		if (current == name.length) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			"Instance name \"" + objectPath + "\" did not have a '.' as a class delimeter");
		}

		// A protocol was given but no second ':' closed the host part.
		if (protocolFound == true && colonFound) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			"Instance name \"" + objectPath + "\" did not have a namespace handle");
		}

		if (protocol != null && ! protocol.equalsIgnoreCase("HTTP")) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			"Instance name \"" + objectPath + "\" does not represent a HTTP namespace");
		}

		// The class name runs from after the last colon, or from index 0, up to the '.'.
		className = new String(name, start, current - start);
		current++;
		start = current;

		while(current < name.length) {
			// A backslash skips the next character, so an escaped quote cannot toggle
			// collectingString.
			if (name[current] == '\\' && current < name.length - 1) {
				current++;
				current++;
			} else {
				if (name[current] == '"') {
					// Quotes toggle the state, so '=' and ',' inside a quoted value are ignored.
					collectingString = ! collectingString;
				}

				if (! collectingString) {
					if (name[current] == '=') {
						valueStart = current + 1;
					}
					// A key ends at a comma or at the last character of the string.
					if (name[current] == ',' || current + 1 == name.length ) {

						/*  Found the last sub-string of the component.*/
						if (current + 1 == name.length && valueStart == 0 && lookForDot == true) {
							/*   A single key value without a key name  */
							CIMProperty tmpProperty = new CIMProperty();
							tmpProperty.setName("test it");

							String value = null;
							if (name[start] != '"') {
								// Includes the last character; for CIM_X.abc, start and current
								// point at 'a' and 'c', giving length 3.
								value = new String(name, start, current - start + 1);
							} else {
								value = new String(name, start + 1, current - start + 1 - 2);  /* Drop quotes */
							}

							tmpProperty.setValue(new CIMValue(value, CIMDataType.getPredefinedType(CIMDataType.STRING) ) );
							tmpProperty.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
							tmpKeys.addElement(tmpProperty);
							break;  /* All done! */
						}
						// Moves current one past the end so it serves as the exclusive end; for
						// Name="a" the closing quote is then included, and the -2 below drops both
						// quotes.
						if ( current + 1 == name.length) {
							current++;
						}


						if ( valueStart == 0 ) {
							throw new CIMException("CIM_ERR_NOT_FOUND",
							"Bad key in string (" + objectPath + ")");
						}


						// The key name runs from start up to, but not including, the '='.
						String keyName = new String(name, start, valueStart - start - 1);
						String keyValue = null;
						// Only quoted values are unescaped with CIMOMEscape; unquoted values are
						// taken as written.
						if (name[valueStart] != '"') {
							/* The value runs from after the '=' up to the delimiter */
							keyValue = new String(name, valueStart, current - valueStart);
						} else {
							/* Unescape string */
							keyValue = CIMOMEscape.unEscape(new String(name, valueStart + 1, current - valueStart - 2));
						}
						// Skips the comma so the next key starts after it.
						current++;
						valueStart = 0;
						start = current;

						/*   create a property for the found key and value */
						CIMProperty tmpProperty = new CIMProperty();
						tmpProperty.setName(keyName);
						// Keys are stored with type STRING, which outputKEYVALUE writes as
						// VALUETYPE "string".
						tmpProperty.setValue(new CIMValue(keyValue, CIMDataType.getPredefinedType(CIMDataType.STRING)));
						tmpProperty.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
						tmpKeys.addElement(tmpProperty);
						/*  go get the next one  */

						lookForDot = false;
					}
				}

				current++;
			}
		}

		/*   Fix our name space info  */
		if (host != null) {

			/*  add host to object path  */
			/*  Pull apart the host into a namespace & hostname */
			String hostName = null;
			String tmpNameSpace = null;

			// The host part must begin with "//".
			if (! host.substring(0,2).equals("//")) {
				throw new CIMException("CIM_ERR_INVALID_PARAMETER",
				"Instance name \"" + objectPath + "\" does not specify a host");
			}

			// Empty tokens are dropped, so //h/root/cimv2 yields h, root, cimv2: host h and
			// namespace root/cimv2.
			StringTokenizer hostTokenizer = new StringTokenizer(host, "/", false);
			int i = 0;
			while (hostTokenizer.hasMoreTokens()) {
				String tmpToken = hostTokenizer.nextToken();

				if (i == 0) {
					/*   this is the host name  */
					hostName = tmpToken;
				} else if (i == 1) {
					tmpNameSpace = tmpToken;
					/*   This is the namespace, first part  */
				} else {
					/*  The rest go to namespace  */
					tmpNameSpace = tmpNameSpace.concat("/" + tmpToken);
				}
				i++;
			}
			if (hostName == null) {
				throw new CIMException("CIM_ERR_INVALID_PARAMETER",
				"Instance name \"" + objectPath + "\" does not specify a host");
			}

			if (tmpNameSpace == null) {
				throw new CIMException("CIM_ERR_INVALID_PARAMETER",
				"Instance name \"" + objectPath + "\" does not specify a namespace");
			}

			// The namespace is set first because setNameSpace replaces the CIMNameSpace that
			// setHost then writes into.
			setNameSpace(tmpNameSpace);
			setHost(hostName);
		} else {
			// A path without a host clears any namespace left from earlier.
			nameSpace = null;
		}

		// Every CIMException in parse is thrown before a field is written, so a failed parse
		// leaves the object as it was.
		objectName = className;
		keys = tmpKeys;
	}


	/**
	 * Creates the namespace if missing and keeps any namespace name already set.
	 */
	public void setHost(String host) {
		if (nameSpace == null) {
			nameSpace = new CIMNameSpace();
		}
		nameSpace.setHost(host);
	}


	public void setNameSpace(String _nameSpace) {
		nameSpace = new CIMNameSpace();
		nameSpace.setNameSpace(_nameSpace);
	}


	public void setObjectName(String _objectName) {
		objectName = _objectName;
	}


	/**
	 * The first key follows a '.', the rest a ','; values are always quoted and escaped, and
	 * namespace and host are left out. Keys Name=a and Id=1 on CIM_X give CIM_X.Name="a",Id="1".
	 */
	public String toString() {

		if (keys != null) {
			String path = objectName;

			for(int i = 0; i < keys.size(); i++) {
				CIMProperty key = (CIMProperty) keys.elementAt(i);

				if (i > 0) {
					path = path.concat("," + key.getName() + "=\"" + CIMOMEscape.escape(key.getValue().getValue().toString()) + "\"");
				} else {
					path = path.concat("." + key.getName() + "=\"" + CIMOMEscape.escape(key.getValue().getValue().toString()) + "\"");
				}
			}
			return path;
		} else {
			return objectName;
		}

	}


	/**
	 * Namespace and class names are compared ignoring case and the host is not compared; key names
	 * ignore case, but values are compared exactly through toString.
	 */
	public boolean equals( Object obj) {
		if (!(obj instanceof CIMObjectPath)) {
			return false;
		}

		CIMObjectPath cmp = (CIMObjectPath) obj;

		if (nameSpace != null || cmp.nameSpace != null) {
			if (nameSpace == null || cmp.nameSpace == null) {
				return false;
			}


			if ( ! nameSpace.getNameSpace().equalsIgnoreCase(cmp.nameSpace.getNameSpace()) ) {
				return false;
			}
		}

		if (objectName != null && cmp.objectName == null ||
			objectName == null && cmp.objectName != null) {
			return false;
		}

		if (objectName != null && cmp.objectName != null) {
			if (! objectName.equalsIgnoreCase(cmp.objectName)) {
				return false;
			}
		}

		if (keys != null && cmp.keys == null || keys == null && cmp.keys != null) {
			return false;
		}

		// Paths whose keys are null never compare equal, even to each other.
		if (keys == null || cmp.keys == null) {
			return false;
		}

		/*   We have keys, they must have keys.  */

		if (keys.size() != cmp.keys.size()) {
			return false;
		}

		if (keys.size() == 1) {
			/*  If there's only one key, we don't need to check the property names. */
			CIMProperty key1, key2;

			key1 = (CIMProperty) keys.elementAt(0);
			key2 = (CIMProperty) cmp.keys.elementAt(0);

			// With one key only the values are compared, so differing key names still match.
			return key1.getValue().toString().equals(key2.getValue().toString());
		} else {
			int size = keys.size();

			/*  Now walk the keys in object 1 & compare them against
			 *  the keys in object 2 (cmp).
			 */
			for (int i = 0; i < size; i++) {
				CIMProperty key1, key2;

				key1 = (CIMProperty) keys.elementAt(i);
				key2 = (CIMProperty) cmp.keys.elementAt(i);


				// Tries the key at the same index first, then searches all of cmp's keys by name.
				if (! key1.getName().equalsIgnoreCase(key2.getName())) {
					int j = 0;
					for( j = 0; j < size; j++) {
						key2 = (CIMProperty) cmp.keys.elementAt(j);

						/*  If we find the key in the list, everything is jake.  */
						if (key1.getName().equalsIgnoreCase(key2.getName())) {
							break;
						}
					}

					/* time to return a false, the keynames were not the same */
					if (j == size) {
						// j reaching size means no key in cmp has this name.
						return false;
					}

				}

				/*  rats!  bad match!  */
				if (!key1.getValue().toString().equals(key2.getValue().toString())) {
					return false;
				}
			}

			/*  All the keys must have been found, the vectors must be the same.  */
			return true;
		}

	}

	/**
	 * Delegates to equals(Object); the flag does not change the result.
	 */
	public boolean equals(Object obj, boolean ignoreCase) {
		return equals(obj);
	}


	/**
	* method to output a CIMObjectPath as XML
	* per the InstanceName format in the CIM-XML Specification.
	*/

	public String toXml() throws java.net.MalformedURLException {
		StringBuffer sb = new StringBuffer("<INSTANCENAME CLASSNAME=\"" +objectName+"\">");

		// Null or empty keys throw before any key is written.
		if (keys == null || keys.size() == 0) {
			throw new java.net.MalformedURLException("Bad path to object");
		}

		int nKeys = keys.size();

		if (nKeys > 0) {

			for (int ix=0; ix < nKeys; ix++) {

				CIMProperty p = (CIMProperty) keys.elementAt(ix);
				String keyName = p.getName();
				// Each key becomes a KEYBINDING named after the property and wrapping its KEYVALUE
				// or reference XML.
				sb = sb.append("<KEYBINDING NAME=\"" + keyName + "\">" + outputKEYVALUE(p) + "</KEYBINDING>");
			}

		} else if (nKeys == 1) { // Only output the value:

			CIMProperty p = (CIMProperty) keys.elementAt(0);
			sb = sb.append(outputKEYVALUE(p) );

		} else {
			throw new java.net.MalformedURLException("No instance path because no keys");
		}

		sb = sb.append("</INSTANCENAME>");
		return sb.toString();
	}



	/**
	 * helper method to build KEYVALUE XML from CIMProperty instance
	 * contained in the CIMObject
	 */
	private String outputKEYVALUE(CIMProperty p) throws java.net.MalformedURLException {

		// The property must carry a type; keys made by parse or addKey have one.
		CIMDataType type = p.getType();

		if (type.isArrayType()) {
			throw new java.net.MalformedURLException("An array cannot be a KEY");
		}

		// Reference-typed keys are written by the value's own toXml instead of as a KEYVALUE.
		if (type.isReferenceType()) {
			return p.getValue().toXml();
		}

		String valueType;
		// CHAR16, DATETIME and STRING map to "string", BOOLEAN to "boolean", and every other type
		// to "numeric"; keys created by parse are STRING.
		switch (type.getType()) {
			case CIMDataType.CHAR16 :
			case CIMDataType.DATETIME :
			case CIMDataType.STRING :
				valueType = "string"; break;
			case CIMDataType.BOOLEAN :
				valueType = "boolean"; break;
			default :
				valueType = "numeric";
		}

		CIMValue v = p.getValue();
		if (v == null) {
			throw new java.net.MalformedURLException("No key value");
		}

		String value = v.getValue().toString();
		// The value text is XML-escaped before it is placed inside KEYVALUE.
		return "<KEYVALUE VALUETYPE=\""+valueType+"\">"+XMLCIM.xmlCIMEscape.XMLEscape(value) +"</KEYVALUE>";
	}


	/**
	 * Never returns null; it creates an empty namespace when none is set and returns the object
	 * held by this path, so changes made through it change the path.
	 */
	public CIMNameSpace getFullNameSpace() {
		if (nameSpace == null) {
			nameSpace = new CIMNameSpace();
		}
		return nameSpace;
	}


/*   TEST CODE for CIMObjectPath  */

public static void main(String args[]) {
	int i;

	// Each argument is parsed on its own; a failure is printed and the loop goes on to the next
	// one.
	for(i = 0; i < args.length; i++) {
		System.err.println("Processing arg#" + i + " : " + args[i]);

		try {

			CIMObjectPath cmp = new CIMObjectPath();
			cmp.parse(args[i]);

			System.err.println("PATH=" + cmp.toString());
			// Prints a namespace even when parse cleared it, because getFullNameSpace creates an
			// empty one.
			CIMNameSpace nameSpace = cmp.getFullNameSpace();
			System.err.println("NAMESPACE=" + nameSpace.toString());

		} catch (CIMException ce) {
			ce.printStackTrace(System.err);
			System.err.println("XML parse failed:"+ce);
		}

	}
}

}
