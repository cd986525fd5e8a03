/*
 * Holds the name and value of one XMLNode attribute as two strings given to the constructor.
 */
package org.ralraria.wbemcmd.xml;

/**
 * One attribute of an XMLNode.
 */
public class XMLAttribute {

	String name;
	String value;

	public XMLAttribute(String _name, String _value) {
		name = _name;
		value = _value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
