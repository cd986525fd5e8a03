/*
 * Holds the strings that name IPARAMVALUE parameters. The handlers use them to read incoming
 * requests, and the client methods use them to write the NAME of outgoing IPARAMVALUEs, so both
 * directions agree.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Names of the IPARAMVALUE parameters and of their NAME attribute.
 */
public class XMLParameters {

	/**
	 * This is the attribute that carries a parameter's name; it is not a parameter itself.
	 */
	public static final String paramName = "NAME";
	/**
	 * Each value is the exact parameter name that appears on the wire. Changing one breaks reading
	 * requests and writing them alike.
	 */
	public static final String XMLP_CLASSNAME = "ClassName";
	public static final String XMLP_PROPERTYLIST = "PropertyList";
	/**
	 * The flags LocalOnly, DeepInheritance, IncludeQualifiers and IncludeClassOrigin are read as
	 * booleans, with a default that each handler chooses.
	 */
	public static final String XMLP_LOCAL = "LocalOnly";
	public static final String XMLP_DEEP = "DeepInheritance";
	public static final String XMLP_QUAL = "IncludeQualifiers";
	public static final String XMLP_ORIGIN = "IncludeClassOrigin";
	public static final String XMLP_PROPERTYNAME = "PropertyName";
	public static final String XMLP_INSTANCENAME = "InstanceName";
	public static final String XMLP_NEWVALUE = "NewValue";
	public static final String XMLP_NEWCLASS = "NewClass";
	public static final String XMLP_MODIFIEDCLASS = "ModifiedClass";
	public static final String XMLP_NEWINSTANCE = "NewInstance";
	public static final String XMLP_MODIFIEDINSTANCE = "ModifiedInstance";
	public static final String XMLP_QUALIFIERNAME = "QualifierName";
	public static final String XMLP_QUALIFIERDECLARATION = "QualifierDeclaration";
	/**
	 * ObjectName, ResultClass and Role are the association parameters read by the References and
	 * ReferenceNames handlers.
	 */
	public static final String XMLP_OBJECTNAME = "ObjectName";
	public static final String XMLP_ASSOCCLASS = "AssocClass";
	public static final String XMLP_RESULTCLASS = "ResultClass";
	public static final String XMLP_ROLE = "Role";
	public static final String XMLP_RESULTROLE = "ResultRole";
}
