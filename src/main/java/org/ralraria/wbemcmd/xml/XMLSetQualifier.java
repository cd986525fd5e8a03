/*
 * Creates or replaces a qualifier type from a QUALIFIER.DECLARATION. It reads the NAME and TYPE
 * attributes, maps the flavor attributes to MOF keywords, collects the scopes and the default
 * value from the child elements, and stores the result under its name in the name space of path p.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMOMCast;

/**
 * Serves SetQualifier: creates or replaces the qualifier QualifierDeclaration
 * (QUALIFIER.DECLARATION: name, type, SCOPE, default VALUE and flavor attributes).
 */
public class XMLSetQualifier extends XMLClass {

	public void execute(HTTPWriter H, XMLNode parsedDoc, CIMObjectPath p, CIMOMHandle cimom)
	throws CIMException, MalformedURLException, RemoteException {
		XMLNode n = parsedDoc.findElementAndParameter(XMLParameters.XMLP_QUALIFIERDECLARATION);
		// The parameter must be present and must be a QUALIFIER.DECLARATION element; anything else
		// is an invalid parameter.
		if( n == null || n.getToken() != XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Need QualifierDeclaration");
		}
		CIMQualifierType qt = new CIMQualifierType(n.mustGetAttribute("NAME"));
		// ISARRAY counts as true only when its value reads true, in any case; when it is absent,
		// the type is scalar.
		qt.setType(CIMDataType.getDataType(n.mustGetAttribute("TYPE"), "true".equalsIgnoreCase(n.getAttribute("ISARRAY"))));
		// Flavors as the MOF keywords: the defaults (overridable, to subclass) are not listed.
		if( "false".equalsIgnoreCase(n.getAttribute("OVERRIDABLE"))) qt.addFlavor("DisableOverride");
		// An absent attribute adds no flavor. OVERRIDABLE and TOSUBCLASS add one only when false,
		// and TRANSLATABLE only when true.
		if( "false".equalsIgnoreCase(n.getAttribute("TOSUBCLASS"))) qt.addFlavor("Restricted");
		if( "true".equalsIgnoreCase(n.getAttribute("TRANSLATABLE"))) qt.addFlavor("Translatable");
		// The children are walked in document order, and any element other than SCOPE, VALUE or
		// VALUE.ARRAY is skipped.
		for(XMLNode c = n.getChild(); c != null; c = c.getNext()) {
			if( c.getToken() == XMLNode.XML_ELEMENT_SCOPE) {
				Vector attrs = c.getAttrs();
				// A SCOPE element with no attributes adds no scope.
				for(int i = 0; attrs != null && i < attrs.size(); i++) {
					XMLAttribute a = (XMLAttribute) attrs.elementAt(i);
					// Each attribute set to true adds its lower-cased name as a scope; for
					// example, CLASS="true" adds class.
					if( "true".equalsIgnoreCase(a.getValue())) qt.addScope(a.getName().toLowerCase());
				}
			} else if( c.getToken() == XMLNode.XML_ELEMENT_VALUE || c.getToken() == XMLNode.XML_ELEMENT_VALUE_ARRAY) {
				// The default value is cast to the type set above, so the type must be set first.
				// If several values appear, the last one wins.
				qt.setDefaultValue(CIMOMCast.castDataType(new CIMValue(c), qt.getType()));
			}
		}
		// The qualifier is stored under its own NAME, not under any QualifierName parameter.
		p.setObjectName(qt.getName());
		server().setQualifierType(p, qt);
	}
}
