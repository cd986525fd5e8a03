/*
 * Sends CIM requests from the client side over its own socket through HTTPWriter and HTTPReader.
 * getWriter() opens the socket, reader and writer lazily. setMethod(), setObjectPath() and
 * println() write straight through that writer while also remembering the method, the object path
 * and each printed line. sendRequest() finishes the message, flushes it and parses the reply. On a
 * 401 it reconnects, adds the token from authenticate(), replays what it remembered and sends
 * again, up to RETRY_MAX times. Setting out and reader to null is how the code forces a new
 * connection on the next call.
 */
package org.ralraria.wbemcmd.xml;

import com.alderia.cimProvider.PromiseProviderLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * Implements communications between the client and server by using
 * an internal interface.
 */
public class HTTPOutputSimple implements HTTPOutput {

    private int port;
    private String hostName;
    private int retryCount = 0;
    private final int RETRY_MAX = 5;
    private String authToken ;
    private String lastMethod;
    private String lastObjectPath;
    /**
     * Lines printed since the last completed request, kept so a 401 retry can write them again on
     * a new connection.
     */
    private Vector lastPrinted = new Vector();
    HTTPWriter out = null;

    Socket clientSocket = null;
    HTTPReader reader;

    public HTTPOutputSimple() {
        super();
    }

    public void setHostAndPort(String hostOnly,int portVal) {
         port = portVal;
         hostName = new String(hostOnly);
    }

    public void authenticate(String userName,String password) {
         // Encodes "user:password" as Base64; the token is attached only when a 401 forces a
         // retry.
         String authKey = userName + ":" + password;
          Base64Encoder e = new Base64Encoder(authKey);
         authToken = e.processString();
    }

    public void close() {
         try {
            HTTPWriter o = out;
            if (o != null) {
               o.close();
            }
        } catch (Exception ee) {
        }
        // Clearing these makes the next getWriter call open a new socket.
        out = null;
        clientSocket = null;
        reader = null;
    }

    private HTTPWriter getWriter() throws CIMException {
        String host  = "localhost";
        try {
            if (out == null) {
                  if (hostName == null) {
                    // With no host set, the local host is used and host stays "localhost" for the
                    // writer.
                    this.clientSocket = SocketProvider.getProvider().createSocket(InetAddress.getLocalHost(), port);
                } else {
                    this.clientSocket = SocketProvider.getProvider().createSocket(InetAddress.getByName(hostName), port);
                    host = hostName;
                }
                 reader = new HTTPReader(this.clientSocket);
                out = new HTTPWriter(clientSocket.getOutputStream(), HTTPWriter.CIM_HTTP_OP_METHODCALL, host);
             }
        } catch (IOException e) {
            PromiseProviderLog.log("HTTPOutputSimple=" + e); 
            throw new CIMException("CIM_ERR_FAILED", e.toString());
        }
        return out;
    }     

    public HTTPReader getReader() throws CIMException {
          getWriter();
         return reader;
    }

    public void setMethod(String name) {
        try {
            // Remembered before writing so a 401 retry can set it again on the new writer.
            lastMethod = name;
            getWriter().setMethodName(name);
        } catch (Exception ee) {
        }
    }

    public void setObjectPath(String objectPath) throws CIMException {
        try {
            lastObjectPath = objectPath;
            getWriter().setObjectPath(objectPath);
        } catch (Exception ee) {
        }
    }

        public XMLNode sendRequest(String ctype) throws CIMException {
            return sendRequest(ctype,false);
    }

        public XMLNode sendEvent(String ctype) throws CIMException {
            return sendRequest(ctype,false);
    }

    private XMLNode sendRequest(String ctype,boolean option) throws CIMException {
        HTTPWriter o = getWriter();
        if (ctype != null) {
            o.println(ctype);
        }                                                               // now print the end of parameter portion of document
        // and end the method call.
        o.println("</MESSAGE></CIM>");

        try {
            o.flush();
        } catch (HTTPException hex) {
            throw new CIMException("CIM_ERR_FAILED", hex.toString());
        }

        if (GlobalConfig.forceYield) {
            Thread.yield();
        }
        XMLNode ret;
        try {
            // reader was set by the getWriter call above, so it reads from the socket just written
            // to.
            ret = reader.parseRequest(null, true);
            retryCount = 0;
            lastPrinted.removeAllElements();

            // When the server asks to close, the writer and reader are dropped so the next request
            // opens a new socket.
            if (reader.isForceClose()) {
                if (out != null) {
                  out.close();
                }
                out = null;
                reader = null;
            }
            return ret;
        } catch (IOException e) {
            Log.println("Failed to read return, exception:" + e);
            // Dropping the writer makes the next request reconnect.
            out = null;
            clearRetry();
            throw new CIMException("CIM_ERR_FAILED");
        } catch (HTTPException httpE) {
            if (httpE.getErrorCode() == 401) {
                // retryCount++ < RETRY_MAX lets counts 0 through 4 retry, five retries in all; on
                // the sixth 401 the test sees 5 and gives up.
                if (retryCount++ < RETRY_MAX) {

                    // reset out information on a new connection, as the server may have closed
                    // the refused one...
                    // authenticate
                    close();
                    HTTPWriter o1 = getWriter();
                    o1.setAuth(authToken);
                    o1.setMethodName(lastMethod);
                    o1.setObjectPath(lastObjectPath);
                    // The replay uses o1.println rather than this.println, so the lines are not
                    // added to lastPrinted a second time.
                    for (int i = 0; i < lastPrinted.size(); i++) {
                        o1.println((String) lastPrinted.elementAt(i));
                    }
                    // The recursive call appends ctype and the closing tags again after the
                    // replayed lines, then reads the new reply.
                    return sendRequest(ctype,option);
                }
                Log.println("Authorization failed, retry count exceeded.");
                clearRetry();
                throw new CIMException("CIM_ERR_ACCESS_DENIED");
            }
            Log.println("Failed to read return, exception:" + httpE);
            out = null;
            clearRetry();
            throw new CIMException("CIM_ERR_FAILED");
        }
    }

    /**
     * A failed or refused request leaves no lines or retry count behind for the next one.
     */
    private void clearRetry() {
        retryCount = 0;
        lastPrinted.removeAllElements();
    }

    public void println(String line) {
        try {
            lastPrinted.add(line);
            getWriter().println(line);
        } catch (Exception ee) {
        }
    }

    public void makeHeader(String messageId) {
        println(HTTPWriter.XML_CIM_HEADER1);
        println(HTTPWriter.XML_CIM_HEADER2);
        println("<MESSAGE ID=\"" + messageId + "\" PROTOCOLVERSION=\"1.0\">");
    }

    public String getFeatures() throws CIMException {
        // Sends the buffered message with no extra content; the parsed reply is discarded and an
        // empty string is returned.
        sendRequest(null,true);
        return "";
    }



}
