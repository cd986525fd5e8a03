package org.ralraria.wbemcmd.xml;

/**
 * Names of the IPARAMVALUE parameters and of their NAME attribute.
 */
public class XMLParameters {

	public static final String paramName = "NAME";
	public static final String XMLP_CLASSNAME = "ClassName";
	public static final String XMLP_PROPERTYLIST = "PropertyList";
	public static final String XMLP_LOCAL = "LocalOnly";
	public static final String XMLP_DEEP = "DeepInheritance";
	public static final String XMLP_QUAL = "IncludeQualifiers";
	public static final String XMLP_ORIGIN = "IncludeClassOrigin";
	public static final String XMLP_PROPERTYNAME = "PropertyName";
}
