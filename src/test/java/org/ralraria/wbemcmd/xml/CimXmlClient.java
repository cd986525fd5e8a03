/*
 * Sends raw HTTP/1.1 over one socket the caller supplies, so tests can control each byte of a
 * CIM-XML request and inspect the status, headers and body of the reply. request puts an intrinsic
 * call in the root namespace, message wraps any call in the CIM envelope, and head builds the
 * request head. post writes a head and a body and then calls read, which parses exactly one reply
 * into the status, headers and body fields. Those fields hold only the latest reply and are
 * overwritten on each read, so replies must be read in the order the requests were sent.
 */
package org.ralraria.wbemcmd.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small HTTP/1.1 client for the tests: writes CIM-XML POSTs on one socket and reads the replies.
 */
public class CimXmlClient implements AutoCloseable {
    final Socket socket;
    final InputStream in;
    final OutputStream out;
    int status;
    /**
     * read lower-cases the keys, so a lookup such as "content-length" matches whatever case the
     * server used; the map is cleared for each reply.
     */
    Map<String, String> headers = new LinkedHashMap<>();
    String body;

    public CimXmlClient(Socket socket) throws IOException {
        this.socket = socket;
        // A 20 second read timeout makes a server that never answers end the test with an
        // exception instead of hanging it.
        socket.setSoTimeout(20000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /**
     * op and params are pasted in without escaping, so they must already be well-formed XML
     * fragments.
     */
    static String request(String op, String params) {
        return message("<IMETHODCALL NAME=\"" + op + "\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/>"
            + "</LOCALNAMESPACEPATH>" + params + "</IMETHODCALL>");
    }

    static String message(String call) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>" + call + "</SIMPLEREQ></MESSAGE></CIM>";
    }

    public static String param(String name, String xml) {
        return "<IPARAMVALUE NAME=\"" + name + "\">" + xml + "</IPARAMVALUE>";
    }

    /**
     * A negative length leaves out Content-Length. extra must be complete header lines, each
     * ending in CRLF, because the last CRLF only closes the head; head("POST", 12, "") ends with
     * "Content-Length: 12\r\n\r\n".
     */
    static String head(String method, int length, String extra) {
        return method + " /cimom HTTP/1.1\r\nHost: localhost\r\nContent-Type: application/xml; charset=\"utf-8\"\r\n"
            + "CIMOperation: MethodCall\r\n" + (length < 0 ? "" : "Content-Length: " + length + "\r\n")
            + extra + "\r\n";
    }

    /** Posts the intrinsic call and returns the reply body. */
    public String call(String op, String params) throws IOException {
        return post(request(op, params));
    }

    String post(String xml) throws IOException {
        // Content-Length counts the UTF-8 bytes of the body, not its chars, so any non-ASCII text
        // still gets the right length.
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        out.write(head("POST", b.length, "").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
        read();
        return body;
    }

    /** Reads one reply: status line, headers, then Content-Length bytes of body. */
    void read() throws IOException {
        String line = line();
        // The status code is the second space-separated token, so "HTTP/1.1 200 OK" gives 200.
        status = Integer.parseInt(line.split(" ")[1]);
        headers.clear();
        while (!(line = line()).isEmpty()) {
            int c = line.indexOf(':');
            // The line is split at its first colon only, so a value that contains colons stays
            // whole.
            headers.put(line.substring(0, c).toLowerCase(), line.substring(c + 1).trim());
        }
        // With no Content-Length the body is taken as empty, and no bytes are read after the blank
        // line.
        int n = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] b = in.readNBytes(n);
        body = new String(b, StandardCharsets.UTF_8);
    }

    private String line() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time up to LF and drops each CR, so the line is returned without its
        // CRLF or LF ending.
        while ((c = in.read()) != '\n') {
            // End of stream before LF raises this message, which tests match when the server
            // closes the connection.
            if (c == -1) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString("ISO-8859-1");
    }

    public void close() throws IOException {
        socket.close();
    }
}
