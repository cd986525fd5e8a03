package org.ralraria.wbemcmd.xml;

/**
 * An HTTP level failure: an id such as HTTP_ERR_AUTHENTICATE and the HTTP status code for it.
 */
public class HTTPException extends Exception {
    private String id;
    private int errorCode;

    public HTTPException(String id, int errorCode) {
        super(id);
        this.id = id;
        this.errorCode = errorCode;
    }

    public String getId() {
        return id;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String toString() {
        return "HTTPException " + id + " (" + errorCode + ")";
    }
}
