package org.ralraria.wbemcmd.query;

/**
 * Thrown for a malformed or failing WQL statement; the id is the message text.
 */
public class ParseException extends Exception {

    public ParseException(String strID) {
        super(strID);
    }

    public String getID() {
        return getMessage();
    }
}
