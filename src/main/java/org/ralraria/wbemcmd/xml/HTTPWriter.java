package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;

/**
 * Collects the body of one HTTP message line by line and writes it with its headers on flush().
 * The server form answers a request; the client form (with an operation) posts a CIM request.
 */
public class HTTPWriter {
    public static final String XML_CIM_HEADER1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    public static final String XML_CIM_HEADER2 = "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">";
    public static final String CIM_HTTP_OP_METHODCALL = "MethodCall";

    private OutputStream out;
    private String host;
    private String operation;
    private boolean http11 = true;
    private Vector options = new Vector();
    private StringBuffer body = new StringBuffer();
    private String methodName = "";
    private String objectPath = "";
    private String auth;

    /** Server side: answers on out. */
    public HTTPWriter(OutputStream out, String host) throws IOException {
        this.out = out;
        this.host = host;
    }

    /** Client side: sends requests of the given CIM operation to host. */
    public HTTPWriter(OutputStream out, String operation, String host) throws IOException {
        this.out = out;
        this.operation = operation;
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void println(String line) {
        body.append(line).append("\r\n");
    }

    /** The body length so far, for truncate. */
    int length() {
        return body.length();
    }

    /** Drops what was written to the body after length() gave len. */
    void truncate(int len) {
        body.setLength(len);
    }

    public void setUseHTTP11ForResponse(boolean http11) {
        this.http11 = http11;
    }

    /** Adds one header line ("Name: value") to the next message. */
    public void addOption(String headerLine) {
        options.addElement(headerLine);
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setObjectPath(String objectPath) {
        this.objectPath = objectPath;
    }

    /** The Base64 token of "user:password" sent as Basic authorization. */
    public void setAuth(String base64Token) {
        auth = base64Token;
    }

    /**
     * Writes and flushes an empty response with the given status and the added headers.
     */
    public void sendError(int status) {
        body.setLength(0);
        try {
            write(status);
        } catch (IOException e) {
            reset();
        }
    }

    public void flush() throws HTTPException {
        try {
            write(200);
        } catch (IOException e) {
            reset();
            throw new HTTPException("HTTP_ERR_WRITE", 500);
        }
    }

    private void write(int status) throws IOException {
        byte[] data = body.toString().getBytes("UTF-8");
        StringBuffer head = new StringBuffer();
        String version = http11 ? "HTTP/1.1" : "HTTP/1.0";
        if (operation == null) {
            head.append(version + " " + status + " " + reason(status) + "\r\n");
            if (data.length > 0) {
                head.append("Content-Type: application/xml; charset=\"utf-8\"\r\n");
                head.append("CIMOperation: MethodResponse\r\n");
            }
            if (GlobalConfig.useContentLength) {
                head.append("Content-Length: " + data.length + "\r\n");
            }
            // HTTPInput closes the connection after this answer in these cases.
            if (GlobalConfig.disconnectAfterTransfer || !GlobalConfig.useContentLength) {
                head.append("Connection: close\r\n");
            }
        } else {
            // The client always posts to the server's "/cimom" path.
            head.append("POST /cimom " + version + "\r\n");
            head.append("Host: " + host + "\r\n");
            head.append("Content-Type: application/xml; charset=\"utf-8\"\r\n");
            head.append("Content-Length: " + data.length + "\r\n");
            head.append("CIMOperation: " + operation + "\r\n");
            head.append("CIMMethod: " + methodName + "\r\n");
            head.append("CIMObject: " + objectPath + "\r\n");
            if (auth != null) {
                head.append("Authorization: Basic " + auth + "\r\n");
            }
        }
        for (int i = 0; i < options.size(); i++) {
            head.append(options.elementAt(i)).append("\r\n");
        }
        head.append("\r\n");
        reset();
        out.write(head.toString().getBytes("ISO-8859-1"));
        out.write(data);
        out.flush();
    }

    private void reset() {
        body.setLength(0);
        options.removeAllElements();
    }

    private static String reason(int status) {
        switch (status) {
        case 200: return "OK";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        default: return "Error";
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
