package org.ralraria.wbemcmd.xml;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64FormatException extends Exception {
    public Base64FormatException(String msg) {
        super(msg);
    }
}
