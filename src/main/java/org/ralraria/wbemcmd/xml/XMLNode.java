package org.ralraria.wbemcmd.xml;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.dom.NodeImpl;
import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.Attributes;

/*******************************************************
 * Represents a single XML element.
 */
public class XMLNode extends NodeImpl {
    public static int XML_ELEMENT_UNKNOWN         =  0;

    public static int XML_ELEMENT_CIM         =  1;
    public static int XML_ELEMENT_MESSAGE         =  2;
    public static int XML_ELEMENT_SIMPLEREQ       =  3;
    public static int XML_ELEMENT_IMETHODCALL       =  4;
    public static int XML_ELEMENT_LOCALNAMESPACEPATH      =  5;
    public static int XML_ELEMENT_NAMESPACE       =  6;

    // Multi
    public static int XML_ELEMENT_MULTIREQ        =  7;
    public static int XML_ELEMENT_IMETHODRESPONSE = 8;

    public static int XML_ELEMENT_IRETURNVALUE      = 10;

    public static int XML_ELEMENT_CLASS       = 12;
    public static int XML_ELEMENT_QUALIFIER       = 13;

    public static int XML_ELEMENT_SIMPLERSP       = 15;
    public static int XML_ELEMENT_PROPERTY        = 16;
    public static int XML_ELEMENT_PROPERTY_ARRAY    = 17;

    public static int XML_ELEMENT_PARAMETER_REFERENCE = 19;
    public static int XML_ELEMENT_PARAMETER_ARRAY   = 20;
    public static int XML_ELEMENT_PARAMETER_REFARRAY  = 21;
    public static int XML_ELEMENT_PARAMETER       = 22;

    public static int XML_ELEMENT_METHOD        = 23;
    public static int XML_ELEMENT_INSTANCE        = 24;

    public static int XML_ELEMENT_INSTANCENAME      = 25;

    public static int XML_ELEMENT_KEYBINDING        = 26;
    public static int XML_ELEMENT_KEYVALUE        = 27;
    public static int XML_ELEMENT_IMPLICITKEY       = 30;

    public static int XML_ELEMENT_METHODCALL        = 33;
    public static int XML_ELEMENT_RETURNVALUE       = 34;
    public static int XML_ELEMENT_METHODRESPONSE    = 35;
    public static int XML_ELEMENT_PROPERTY_REF      = 36;
    public static int XML_ELEMENT_ERROR       = 37;

    public static int XML_ELEMENT_QUALIFIER_DECLARATION = 38;

    public static int XML_ELEMENT_SCOPE       = 39;

    public static int XML_ELEMENT_DECLARATION     = 40;
    public static int XML_ELEMENT_DECLGROUP       = 2000;
    public static int XML_ELEMENT_DECLGROUP_WITHNAME    = 2001;

    // Special "alias"
    public static int XML_ELEMENT_PARAMVALUE      = 7;
    public static int XML_ELEMENT_IPARAMVALUE       = 42;

    public static int XML_ELEMENT_CLASSPATH       = 1000;
    public static int XML_ELEMENT_LOCALCLASSPATH    = 1001;
    public static int XML_ELEMENT_CLASSNAME       = 1002;
    public static int XML_ELEMENT_INSTANCEPATH      = 1003;
    public static int XML_ELEMENT_LOCALINSTANCEPATH   = 1004;
    public static int XML_ELEMENT_HOST        = 1005;

    public static int XML_ELEMENT_NAMESPACEPATH   = 1006;

    /**
     * This has the same value as XML_ELEMENT_NAMESPACEPATH, so NAMESPACEPATH and OBJECTPATH
     * elements share one token.
     */
    public static int XML_ELEMENT_OBJECTPATH      = 1006;

    public static int XML_ELEMENT_VALUE       = 4000;

    public static int XML_ELEMENT_VALUE_ARRAY     = 4001;
    public static int XML_ELEMENT_VALUE_NAMEDOBJECT   = 4002;

    public static int XML_ELEMENT_VALUE_REFERENCE     = 4003;
    public static int XML_ELEMENT_VALUE_OBJECT      = 4004;
    public static int XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH = 4005;
    public static int XML_ELEMENT_VALUE_OBJECTWITHPATH    = 4006;

    public static int XML_ELEMENT_DECLGROUP_WITHPATH    = 10000;

    public static int XML_ELEMENT_VALUE_NAMEDINSTANCE   = 4007;

    public static int XML_ELEMENT_SIMPLEIND       = 3999;
    public static int XML_ELEMENT_INDICATIONRESPONSE    = 3998;

    /**
     * 26 buckets for the first letters A to Z, plus a last bucket for names that start with any
     * other character.
     */
    static int MAX_ARR_SIZE = 27;
    static int MAX_HITS = 10;

    static String stringMap[][] = new String[MAX_ARR_SIZE][MAX_HITS];
    static int stringMapTokens[][] = new int[MAX_ARR_SIZE][MAX_HITS];
    static int stringMapIndex[] = new int[MAX_ARR_SIZE];


    static {
    	addToMap("CIM", XML_ELEMENT_CIM);

    	addToMap("MESSAGE", XML_ELEMENT_MESSAGE);

    	addToMap("SIMPLEREQ", XML_ELEMENT_SIMPLEREQ);

    	addToMap("MULTIREQ", XML_ELEMENT_MULTIREQ);

    	addToMap("IMETHODCALL", XML_ELEMENT_IMETHODCALL);

    	addToMap("LOCALNAMESPACEPATH", XML_ELEMENT_LOCALNAMESPACEPATH);


    	addToMap("NAMESPACEPATH", XML_ELEMENT_NAMESPACEPATH);

    	addToMap("NAMESPACE", XML_ELEMENT_NAMESPACE);

    	addToMap("PARAMVALUE", XML_ELEMENT_PARAMVALUE);


    	addToMap("IMETHODRESPONSE", XML_ELEMENT_IMETHODRESPONSE);


    	addToMap("VALUE", XML_ELEMENT_VALUE);

    	addToMap("IRETURNVALUE", XML_ELEMENT_IRETURNVALUE);

    	addToMap("VALUE.NAMEDOBJECT", XML_ELEMENT_VALUE_NAMEDOBJECT);


    	addToMap("CLASS", XML_ELEMENT_CLASS);

    	addToMap("QUALIFIER", XML_ELEMENT_QUALIFIER);

    	addToMap("VALUE.ARRAY", XML_ELEMENT_VALUE_ARRAY);


    	addToMap("SIMPLERSP", XML_ELEMENT_SIMPLERSP);

    	addToMap("PROPERTY.ARRAY", XML_ELEMENT_PROPERTY_ARRAY);

    	addToMap("PROPERTY", XML_ELEMENT_PROPERTY);


    	addToMap("PARAMETER.REFERENCE", XML_ELEMENT_PARAMETER_REFERENCE);

    	addToMap("PARAMETER.ARRAY", XML_ELEMENT_PARAMETER_ARRAY);

    	addToMap("PARAMETER.REFARRAY", XML_ELEMENT_PARAMETER_REFARRAY);

    	addToMap("PARAMETER", XML_ELEMENT_PARAMETER);


    	addToMap("METHOD", XML_ELEMENT_METHOD);

    	addToMap("INSTANCE", XML_ELEMENT_INSTANCE);



    	addToMap("INSTANCENAME", XML_ELEMENT_INSTANCENAME);


    	addToMap("KEYBINDING", XML_ELEMENT_KEYBINDING);

    	addToMap("KEYVALUE", XML_ELEMENT_KEYVALUE);

    	addToMap("IMPLICITKEY", XML_ELEMENT_IMPLICITKEY);


    	addToMap("METHODCALL", XML_ELEMENT_METHODCALL);

    	addToMap("RETURNVALUE", XML_ELEMENT_RETURNVALUE);

    	addToMap("METHODRESPONSE", XML_ELEMENT_METHODRESPONSE);

    	addToMap("PROPERTY.REFERENCE", XML_ELEMENT_PROPERTY_REF);

    	addToMap("ERROR", XML_ELEMENT_ERROR);


    	addToMap("QUALIFIER.DECLARATION", XML_ELEMENT_QUALIFIER_DECLARATION);


    	addToMap("SCOPE", XML_ELEMENT_SCOPE);


    	addToMap("VALUE.OBJECT", XML_ELEMENT_VALUE_OBJECT);

    	addToMap("IPARAMVALUE", XML_ELEMENT_IPARAMVALUE);


    	addToMap("VALUE.REFERENCE", XML_ELEMENT_VALUE_REFERENCE);


    	addToMap("CLASSPATH", XML_ELEMENT_CLASSPATH);

    	addToMap("LOCALCLASSPATH", XML_ELEMENT_LOCALCLASSPATH);

    	addToMap("CLASSNAME", XML_ELEMENT_CLASSNAME);


    	addToMap("INSTANCEPATH", XML_ELEMENT_INSTANCEPATH);

    	addToMap("LOCALINSTANCEPATH", XML_ELEMENT_LOCALINSTANCEPATH);

    	addToMap("HOST", XML_ELEMENT_HOST);

    	addToMap("VALUE.OBJECTWITHLOCALPATH", XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH);

    	addToMap("VALUE.OBJECTWITHPATH", XML_ELEMENT_VALUE_OBJECTWITHPATH);



    	addToMap("DECLARATION", XML_ELEMENT_DECLARATION);

    	addToMap("DECLGROUP", XML_ELEMENT_DECLGROUP);


    	addToMap("DECLGROUP.WITHNAME", XML_ELEMENT_DECLGROUP_WITHNAME);

    	addToMap("DECLGROUP.WITHPATH", XML_ELEMENT_DECLGROUP_WITHPATH);

    	addToMap("OBJECTPATH", XML_ELEMENT_OBJECTPATH);


    	addToMap("VALUE.NAMEDINSTANCE", XML_ELEMENT_VALUE_NAMEDINSTANCE);


    	addToMap("SIMPLEIND", XML_ELEMENT_SIMPLEIND);

    	addToMap("INDICATIONRESPONSE", XML_ELEMENT_INDICATIONRESPONSE);
    }


    /**
     * Files the name under the bucket of its upper-cased first letter but stores it as given. The
     * name must be non-empty, and its bucket must still have a free slot.
     */
    static void addToMap(String str, int token) {
	char x[] = str.toUpperCase().toCharArray();
	if (str.length() < 0) return;
	char y = x[0];

	int index;

	if (y >= 'A' && y <= 'Z') {
	    index = y - 'A';
	} else {
	    index = MAX_ARR_SIZE - 1;
	}

	stringMap[index][stringMapIndex[index]] = str;
	stringMapTokens[index][stringMapIndex[index]] = token;
	stringMapIndex[index]++;
    }

    public void assignText(String txt) {
	text = txt;
    }


    /**
     * Attribute names are compared ignoring case, and the first match wins.
     */
    public String getAttribute(String name) {
	if (attrs == null) return null;
	int max = attrs.size();
	for(int i = 0;i < max;i++) {
	    XMLAttribute att = (XMLAttribute)attrs.elementAt(i);
	    if (att.getName().equalsIgnoreCase(name))
		return att.getValue();
	}
	return null;
    }

    public String mustGetAttribute(String name) throws CIMException {
	if (attrs != null) {
	    int max = attrs.size();
	    for(int i = 0;i < max;i++) {
		XMLAttribute att = (XMLAttribute)attrs.elementAt(i);
		if (att.getName().equalsIgnoreCase(name))
		    return att.getValue();
	    }
	}
	throw new CIMException("CIM_ERR_NOT_FOUND", name);
    }

    public Vector getAttrs() {
	return attrs;
    }

    public String getText() {
	return text;
    }

    public String getUnescapeText() {
	if (text == null) return text;
	return XMLCIM.xmlCIMEscape.xmlCIMUnescape(text);
    }

    public int getToken() {
	return token;
    }

    /**
     * Searches this node and its following siblings only, never their children.
     */
    public XMLNode findElement(int token) {
	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == token) return ret;
	    ret = ret.nextNode;
	}
	return null;
    }

    public XMLNode mustFindElement(int token) throws CIMException {
	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == token) return ret;
	    ret = ret.nextNode;
	}
	throw new CIMException("CIM_ERR_FAILED", "Token id ="+token);
    }


    /**
     * Checks only the immediate next sibling.
     */
    public XMLNode nextElement(int token) throws CIMException {
	XMLNode ret = nextNode;

	if (ret == null) return null;

	if (ret.token == token) {
	    return ret;
	}
	return null;
    }

    /**
     * Returns null when there is no next sibling; it throws only when a sibling exists with a
     * different token.
     */
    public XMLNode mustNextElement(int token) throws CIMException{
	XMLNode ret = nextNode;

	if (ret == null) {
	    return null;
	}

	if (ret.token == token) {
	    return ret;
	}
	throw new CIMException("CIM_ERR_FAILED", "Needed tokenid="+token+",found tokenid="+ret.token);
    }


    public void mustElement(int tok) throws CIMException{
	if (token != tok) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok+", found="+token);
	}
    }

    /**
     * Checks this node's own token, then returns its first child.
     */
    public XMLNode mustElementChild(int tok) throws CIMException{
	if (token != tok) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok+", found="+getToken());
	}

	if (childNode == null) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok);
	}
	return childNode;
    }

    public XMLNode mustChildElement(int tok) throws CIMException{
	if (childNode == null) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok);
	}
	if (childNode.token != tok) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok+", found="+childNode.getToken());
	}
	return childNode;
    }

    public XMLNode mustChildElementChild(int tok) throws CIMException{
	if (childNode == null) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok);
	}
	if (childNode.token != tok) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok+", found="+childNode.getToken());
	}
	if (childNode.childNode == null) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+tok);
	}
	return childNode.childNode;
    }

    /**
     * Searches this node's children, starting at the first child.
     */
    public XMLNode mustChildFindElement(int token) throws CIMException {
	XMLNode ret = childNode;
	if (ret == null) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+token);
	}


	while (ret != null) {
	    if (ret.token == token) return ret;
	    ret = ret.nextNode;
	}
	throw new CIMException("CIM_ERR_FAILED", "Token id ="+token);
    }

    /**
     * Returns the first child of the first matching sibling, which may be null even when a match
     * exists.
     */
    XMLNode findElementChild(int token) {
	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == token) return ret.childNode;
	    ret = ret.nextNode;
	}
	return null;
    }

    XMLNode mustFindElementChild(int token) throws CIMException {
	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == token) return ret.childNode;
	    ret = ret.nextNode;
	}
	throw new CIMException("CIM_ERR_FAILED", "Token id ="+token);
    }

    XMLNode mustChildFindElementChild(int token) throws CIMException {

	XMLNode ret = childNode;
	if (ret == null) {
	    throw new CIMException("CIM_ERR_FAILED", "Token id ="+token);
	}

	while (ret != null) {
	    if (ret.token == token) return ret.childNode;
	    ret = ret.nextNode;
	}
	throw new CIMException("CIM_ERR_FAILED", "Token id ="+token);
    }

    /**
     * A null result means either no matching parameter or a matching one with no child.
     */
    protected XMLNode findElementAndParameter(String name) throws CIMException {
	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == XML_ELEMENT_IPARAMVALUE) {
		Vector att = ret.getAttrs();
		if (att != null) {
		    for(int i = 0;i < att.size();i++) {
			XMLAttribute oneAtt = (XMLAttribute)att.elementAt(i);
			if (oneAtt.getName().equalsIgnoreCase(XMLParameters.paramName)) {
			    if (oneAtt.getValue().equalsIgnoreCase(name)) return ret.childNode;
			}
		    }
		}
	    }
	    ret = ret.nextNode;
	}
	return null;
    }

    /**
     * The first IPARAMVALUE sibling whose parameter name matches, ignoring case, decides the
     * result. A match with no child yields the default, and a match whose children hold no VALUE
     * throws.
     */
    protected String extractParameterValue(String name,String defaultValue) throws CIMException {

	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == XML_ELEMENT_IPARAMVALUE) {
		Vector att = ret.getAttrs();
		if (att != null) {
		    for(int i = 0;i < att.size();i++) {
			XMLAttribute oneAtt = (XMLAttribute)att.elementAt(i);
			if (oneAtt.getName().equalsIgnoreCase(XMLParameters.paramName)) {
			    if (oneAtt.getValue().equalsIgnoreCase(name)) {
				XMLNode child = ret.childNode;
				if (child == null) return defaultValue;

				XMLNode node = child.findElement(XML_ELEMENT_VALUE);
				if (node == null)
				    throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find <VALUE> element for parameter " +name);

				return node.getUnescapeText();
			    }
			}
		    }
		}
	    }
	    ret = ret.nextNode;
	}
	return defaultValue;

    }

    /**
     * Throws both when the parameter is absent and when it is present but has no child.
     */
    protected String mustExtractParameterValue(String name) throws CIMException {
	String str = extractParameterValue(name, null);
	if (str == null) throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Missing required parameter");

	return str;
    }

    /**
     * Only "TRUE", in any case, gives true. Any other text gives false, and a missing parameter or
     * one with no child gives the default.
     */
    protected boolean extractParameterValue(String name,boolean defaultValue) throws CIMException {
	String str = extractParameterValue(name, null);
	if (str == null) return defaultValue;

	if (str.equalsIgnoreCase("TRUE")) return true;
	return false;
    }


    /**
     * Returns null when the parameter is absent or has no child. An empty VALUE.ARRAY gives a
     * zero-length array.
     */
    protected String[] extractParameterStringArray(String name) throws CIMException {

	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == XML_ELEMENT_IPARAMVALUE) {
		Vector att = ret.getAttrs();
		if (att != null) {
		    for(int i = 0;i < att.size();i++) {
			XMLAttribute oneAtt = (XMLAttribute)att.elementAt(i);
			if (oneAtt.getName().equalsIgnoreCase(XMLParameters.paramName)) {
			    if (oneAtt.getValue().equalsIgnoreCase(name)) {
				XMLNode child = ret.childNode;
				if (child == null) return null;

				XMLNode node = child.findElement(XML_ELEMENT_VALUE_ARRAY);
				if (node == null)
				    throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Missing paramter 2");

				// Collect the text of every VALUE element inside the VALUE.ARRAY
				Vector vec = new Vector();

				node = node.childNode;
				while(true) {
				    // Skips siblings that are not VALUE elements, so for VALUE, KEYVALUE, VALUE
				    // the result has 2 entries.
				    if (node != null) node = node.findElement(XML_ELEMENT_VALUE);
				    if (node == null) break;
				    vec.addElement(node.getUnescapeText());
				    node = node.nextNode;
				}
				String arr[] = new String[vec.size()];
				vec.copyInto(arr);
				return arr;
			    }
			}
		    }
		}
	    }
	    ret = ret.nextNode;
	}
	return null;
    }

    String extractParameterValueAttr(String name,int token,String attrName) throws CIMException {


	XMLNode ret = this;

	while (ret != null) {
	    if (ret.token == XML_ELEMENT_IPARAMVALUE) {
		String cname = ret.getAttribute(XMLParameters.paramName);

		if (cname == null || !cname.equalsIgnoreCase(name)) {
		}
		else {
		    // From here on the scan walks the first child's siblings. If that child does not carry
		    // the wanted token, the remaining IPARAMVALUE siblings are never checked.
		    ret = ret.childNode;
		    if (ret == null) throw new CIMException("CIM_ERR_FAILED", "Needed a child for <IPARAMVALUE>");

		    // A match requires a NAME attribute; without one, CIMException is thrown.
		    if (ret.token == token) return ret.mustGetAttribute("NAME");
		}
	    }
	    ret = ret.nextNode;

	}
	return null;
    }

    public void setNext(XMLNode nd) {
	nextNode = nd;
    }

    public XMLNode getNext() {
	return nextNode;
    }

    /**
     * Children form a singly linked list through nextNode. lastChildNode must stay the tail for
     * appends to work, so calling setNext on the last child directly would be overwritten by the
     * next setChild.
     */
    public void setChild(XMLNode nd) {
	if (childNode == null) {
	    childNode = nd;
	    lastChildNode = nd;
	}
	else {
	    lastChildNode.nextNode = nd;
	    lastChildNode = nd;
	}

    }

    public XMLNode mustGetChild() throws CIMException {
	if (childNode == null)
	    throw new CIMException("CIM_ERR_FAILED", "Could not find child element");

	return childNode;
    }

    public XMLNode getChild() {
	return childNode;
    }


    /**
     * 0 is none of the DOM node type constants, which start at 1.
     */
    public short getNodeType() {
	return 0;
    }

    /**
     * Null maps to null, and any other Node implementation throws InternalError.
     */
    public static XMLNode getXMLNode(Node nd) {
	if (nd instanceof XMLNode) return (XMLNode)nd;

	if (nd == null) return null;

	throw new InternalError("Regular org.w3c.dom.Node instances not supported");
    }

    public String getNodeName() {
	return null;
    }

    XMLNode nextNode = null;
    XMLNode childNode = null;
    XMLNode lastChildNode = null;
    int token = XML_ELEMENT_UNKNOWN;
    Vector attrs = null;
    String text;


    public XMLNode(String name,Attributes attr) {
	if (attr != null) {
	    int max = attr.getLength();
	    if (max != 0) {
		// attrs stays null when there are no attributes, so getAttrs() may return null.
		attrs = new Vector();
		for(int i = 0;i < max;i++) {
		    attrs.addElement(new XMLAttribute(attr.getQName(i), attr.getValue(i)));
		}
	    }
	}

	// An empty name skips the lookup and leaves the token as XML_ELEMENT_UNKNOWN. A null name
	// throws NullPointerException here.
	if (name.length() < 1) return;

	// Fast char lookup

	char x[] = name.toCharArray();

	char y = x[0];

	int index;

	if (y >= 'A' && y <= 'Z') {
	    index = y - 'A';
	} else {
	    index = MAX_ARR_SIZE - 1;
	}

    	String bucket[] = stringMap[index];

	int indexHit = stringMapIndex[index];
	int z = 0;

	// Matching is exact and case-sensitive. A lower-case name starts outside A to Z, so it is
	// looked up in the last bucket, misses every entry and stays XML_ELEMENT_UNKNOWN.
	for(;z < indexHit;z++) {
	    if (bucket[z].equals(name)) {
		token = stringMapTokens[index][z];
		break;
	    }
	}
    }

    /*
     * DOM level 3 members, which xerces 1.4.4's NodeImpl predates. The text content is the
     * element's own text; name spaces and positions are not tracked. The user data table is
     * made on first use, so parsed nodes do not each carry one.
     */
    Hashtable userData;

    public Object getUserData(String key) {
	return userData == null ? null : userData.get(key);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
	if (userData == null) {
	    userData = new Hashtable();
	}
	return data == null ? userData.remove(key) : userData.put(key, data);
    }

    public String getBaseURI() {
	return null;
    }

    public short compareDocumentPosition(Node other) {
	return other == this ? 0 : DOCUMENT_POSITION_DISCONNECTED;
    }

    public String getTextContent() {
	return text;
    }

    public void setTextContent(String textContent) {
	text = textContent;
    }

    public boolean isSameNode(Node other) {
	return other == this;
    }

    public String lookupPrefix(String namespaceURI) {
	return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
	return false;
    }

    public String lookupNamespaceURI(String prefix) {
	return null;
    }

    public boolean isEqualNode(Node other) {
	return other == this;
    }

    public Object getFeature(String feature, String version) {
	return null;
    }

}
